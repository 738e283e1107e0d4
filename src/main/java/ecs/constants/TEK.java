package ecs.constants;

/**
 * These codes are ints, so a char read from the stream compares to them directly. FF is 12, CR 13
 * and ESC 27. TEXT (0) is not a control code.
 */
@SuppressWarnings("MagicNumber")
public final class TEK {
    // control-characters used by Tek 4014 emulator
    public static final int LF = '\n',    // Line Feed ('\x0a')
            FF = '\014',   // Form Feed
            CR = '\015',   // Carriage Return ('\x0d')
            CAN = '\u0018',   // '\030'   cancel
            ESC = 27,   // '\033'   escape ('\x1b')
            FS = '\u001C',   // '\034'   enter graphics
            GS = '\u001D',   // '\035'   activate graphics with line-drawing
            RS = '\u001E',   // '\036'   activate graphics with point-plotting
            US = '\u001F',   // '\037'   activate alpha mode
            TEXT = 0;

    /**
     * TEXT, ALPHA, GRAPHICS and POINT_PLOT take the distinct values 0 to 3.
     */
    public static final int ALPHA = 1;
    public static final int GRAPHICS = 2;
    public static final int POINT_PLOT = 3;
    public static final int DRAW_MODE_MOVE = 0;
    public static final int DRAW_MODE_LINE = 1;
    public static final int LINETYPE_SOLID = 0;
    public static final int LINETYPE_LONGDASH = 1;
    public static final int LINETYPE_SHORTDASH = 2;

    // constants for the Tek Panel
    public static final int HEIGHT = 768;
    /**
     * 1024 by 768 is a 4:3 area. PREF_WIDTH and PREF_HEIGHT ask for less.
     */
    public static final int WIDTH = 1024;
    public static final int PREF_HEIGHT = 520;
    public static final int PREF_WIDTH = 740;
}
