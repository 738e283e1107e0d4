/*
 * Holds the shared palette as static java.awt.Color fields, a few built from RGB values and the
 * rest taken from Color's named constants or from other fields here, so related roles such as OFF
 * and UNUSED_BG resolve to one object.
 */
package ecs.constants;

import java.awt.Color;

public class COLOR {
    /**
     * Components are red, green and blue from 0 to 255, fully opaque; these come first because
     * static fields initialise in textual order and later fields read them.
     */
    public static final Color LightBlue = new Color(205, 205, 255);
    public static final Color LightGray = new Color(204, 204, 204);
    public static final Color MediumGray = new Color(154, 154, 154);

    public static final Color ACTIVE_COLUMN = Color.magenta;
    public static final Color ALARM = Color.red.brighter();
    public static final Color ALARM_BORDER = Color.yellow;
    public static final Color BORDER = Color.black;
    public static final Color CURSOR = Color.magenta;
    public static final Color COOL = Color.blue;
    public static final Color HEAT = Color.red;
    public static final Color ERROR = Color.red;
    public static final Color NO_SENSOR_BG = Color.orange;
    public static final Color NORMAL = Color.green;
    public static final Color NORMAL_TEXT = Color.black;
    public static final Color OFF = LightGray;
    public static final Color ON = Color.green;
    public static final Color SELECTED = LightBlue;
    public static final Color UNSELECTED = MediumGray;
    public static final Color EDITABLE = Color.white;
    public static final Color UNEDITABLE = Color.gray;
    public static final Color UNUSED_FG = Color.gray;
    public static final Color UNUSED_BG = LightGray;
    public static final Color WARNING_BG = Color.yellow;

    /**
     * Both aliases copy references, so GARISH_BORDER == ALARM and INVALID == NO_SENSOR_BG hold.
     */
    public static final Color GARISH_BORDER = ALARM;
    public static final Color INVALID = NO_SENSOR_BG;
}
