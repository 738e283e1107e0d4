package ecs.tools;

import ecs.data.ChartData;
import ecs.data.ChartSeries;
import ecs.funcs.JDateChooser;
import ecs.funcs.JFreeChartGraphPanel;
import ecs.funcs.SimpleJson;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The ECS Chart Viewer. A standalone frame that draws an ECS chart with JFreeChart (via
 * {@link JFreeChartGraphPanel}) in its own window. The chart is described by a JSON file of chart data:
 * <pre>
 *   java -jar EcsChartViewer.jar &lt;jfreechart_json-file&gt; [control-fifo [data-fifo]]</pre>
 * <p>
 * The optional <i>control-fifo</i> named pipe receives the viewer's commands: PREV, NEXT, QUAD, DATE:&lt;date&gt; and
 * CLOSE lines. The optional <i>data-fifo</i> named pipe carries LEN:&lt;bytes&gt; + JSON updates pushed back from the
 * ECS, each replacing the chart shown. Day paging, the overlay toggle and date changes are only enabled when both pipes
 * are given. Closing the viewer with the close button, ENTER, or the window's close box sends CLOSE.
 * <p>
 * Look: the chart and the button row scale with the screen width at start.
 */
public class EcsChartViewer {

    // Command pipe back to the ECS (PREV/NEXT/QUAD/DATE:/CLOSE, one per line). Null when no control-fifo was given or
    // it couldn't be opened — the paging buttons grey out and no commands are sent.
    private static PrintStream ctl;

    public static void main(String[] args) {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: java -jar EcsChartViewer.jar <jfreechart_json-file> [control-fifo [data-fifo]]");
            System.exit(2);
        }

        final ChartData data;
        try {
            data = parseJson(readFile(new File(args[0])));
        } catch (Exception ex) {
            System.err.println("EcsChartViewer: failed to load " + args[0] + ": " + ex);
            System.exit(1);
            return; // keeps the compiler happy that data is definitely assigned
        }
        // An empty file parses to a ChartData that is not valid, so it is rejected here rather
        // than opening an empty window.
        if (!data.isValid()) {
            System.err.println("EcsChartViewer: " + args[0] + " did not contain a valid chart");
            System.exit(1);
        }

        // Open the control pipe up front, before the window appears. ctl stays null when there's no control-fifo or
        // it can't be opened, and the paging buttons grey out and send nothing.
        if (args.length >= 2) {
            // The PrintStream autoflushes on println, and sendCommand and closeWindow also flush
            // after each line. On POSIX systems, opening a named pipe for writing blocks until a
            // reader opens it, so the window does not appear until the ECS end is listening. Any
            // failure here leaves ctl null, which turns off paging.
            try { ctl = new PrintStream(new FileOutputStream(args[1]), true); }
            catch (Exception ignored) { ctl = null; }
        }

        final String dataPath = (args.length == 3) ? args[2] : null;
        // The window is built on the Swing event thread. Only the control pipe is opened
        // beforehand; the data pipe is opened later, on its own thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { showWindow(data, dataPath); } });
    }

    /**
     * Close the viewer: write CLOSE to the control pipe (if any) before dismissing the frame and exiting. Used by the
     * Close button, ENTER, and the window's close box alike.
     */
    private static void closeWindow(JFrame frame) {
        // CLOSE must be written and flushed before System.exit, or the ECS may never see it.
        if (ctl != null) { ctl.println("CLOSE"); ctl.flush(); }
        frame.dispose();
        System.exit(0);
    }

    /** Bind keystrokes to an action on the frame's root pane, active whenever the window has the focus. */
    private static void bindKey(JFrame frame, Action action, String... strokes) {
        JRootPane root = frame.getRootPane();
        // Each call gets a fresh key object, so separate bindKey calls never overwrite each
        // other's action.
        Object key = new Object();
        for (String s : strokes)
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(s), key);
        root.getActionMap().put(key, action);
    }

    /** Fire one ECS command over the control pipe. No-op when there's no pipe (no control-fifo given or it
     *  couldn't be opened). */
    private static void sendCommand(String cmd) {
        if (ctl != null) { ctl.println(cmd); ctl.flush(); }
    }

    /** Screen scale for the UI — 1.0 at 1280px-wide or less, growing with a larger screen up to 3.0. */
    private static float uiScale() {
        try {
            // Examples: 1920px wide gives 1.5, 2560 gives 2.0, 5120 is capped at 3.0, and 1024 is
            // held at 1.0.
            return Math.max(1f, Math.min(Toolkit.getDefaultToolkit().getScreenSize().width / 1280f, 3f));
        } catch (Exception ignored) {
            return 1f;
        }
    }

    /** A button scaled to the screen; a "Line 1\nLine 2" label is wrapped as centered HTML lines. */
    private static JButton newButton(String label, String tip, float scale, ActionListener listener) {
        String html = label.contains("\n") ? "<html><center>" + label.replace("\n", "<br>") + "</center></html>" : label;
        JButton b = new JButton(html);
        if (tip != null)
            b.setToolTipText(tip);
        Font f = b.getFont();
        b.setFont(f.deriveFont(f.getSize2D() * scale));
        b.setMargin(new Insets(Math.round(4 * scale), Math.round(10 * scale), Math.round(4 * scale), Math.round(10 * scale)));
        b.addActionListener(listener);
        b.setFocusable(false); // clicks register, but keys go to the window's shortcuts instead of a focused button
        return b;
    }

    private static void showWindow(ChartData data, final String dataPath) {
        final float s = uiScale();
        final JFreeChartGraphPanel panel = new JFreeChartGraphPanel();
        panel.newGraph(data, 1);
        // Scale the chart panel too, at the same per-screen scaling the window buttons get.
        Dimension chartSize = panel.getPreferredSize();
        // Example: a 600x400 preferred size at scale 1.5 becomes 900x600.
        panel.setPreferredSize(new Dimension(Math.round(chartSize.width * s), Math.round(chartSize.height * s)));

        // Closing is handled by closeWindow so CLOSE is sent before the viewer exits.
        final JFrame frame = new JFrame(data.title != null ? data.title : "ECS Chart Viewer");
        // DO_NOTHING_ON_CLOSE makes the close box go through windowClosing, so CLOSE is sent there
        // instead of the frame just disposing.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow(frame);
            }
        });

        // One row with any number of columns, all the same width.
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        // A width of 0 is fine because BorderLayout.NORTH stretches the row to the frame's width.
        // At scale 1.5 the row is 54px high.
        buttons.setPreferredSize(new Dimension(0, Math.round(36 * s)));
        buttons.add(newButton("Print", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.doPrint();
            }
        }));
        buttons.add(newButton("Zoom In", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.zoomIn();
            }
        }));
        buttons.add(newButton("Zoom Out", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.zoomOut();
            }
        }));
        buttons.add(newButton("Reset\nZoom", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.zoomReset();
            }
        }));

        // Day paging. Only enabled when the viewer was launched with both a control pipe and a data pipe; otherwise
        // these are greyed out. A click (or its key, below) sends the PREV/NEXT command line.
        boolean paging = (ctl != null && dataPath != null);
        JButton prev = newButton("Previous\nDay", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendCommand("PREV");
            }
        });
        prev.setEnabled(paging);
        buttons.add(prev);
        JButton next = newButton("Next\nDay", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendCommand("NEXT");
            }
        });
        next.setEnabled(paging);
        buttons.add(next);

        // QUAD (bound to Q/O/S): toggle between overlaid and stacked graphs.
        JButton quad = newButton("Overlay/\nStack", "toggle between overlaying all series and stacking them by graph slot",
                s, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        sendCommand("QUAD");
                    }
                });
        quad.setEnabled(paging);
        buttons.add(quad);

        // DATE: pick a different day and page to it. Sent as a single "DATE:<date>" line. Held in its own var so the
        // key shortcut can fire it too.
        final JButton date = newButton("Change\nDate", "pick a different date to graph", s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JDateChooser dlg = new JDateChooser() {
                    public void acceptSelection() {
                        // The month abbreviation follows the default locale, so the ECS must
                        // accept this pattern in that locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        sendCommand("DATE:" + sdf.format(getSelectedDate().getTime()));
                    }
                };
                dlg.showDialog(frame, "Select trend date");
            }
        });
        date.setEnabled(paging);
        buttons.add(date);

        JButton close = newButton("Close\nWindow", null, s, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow(frame);
            }
        });
        buttons.add(close);

        // All window keys are bound window-wide. ENTER closes; the paging keys are only bound when paging is enabled.
        bindKey(frame, new AbstractAction() { public void actionPerformed(ActionEvent e) { closeWindow(frame); } }, "ENTER");
        if (paging) {
            // SPACE / 4 / Num4 page back, 6 / Num6 page forward. Both number rows fire one action so the keys work
            // regardless of NumLock.
            bindKey(frame, new AbstractAction() { public void actionPerformed(ActionEvent e) { sendCommand("PREV"); } },
                    "SPACE", "4", "NUMPAD4");
            bindKey(frame, new AbstractAction() { public void actionPerformed(ActionEvent e) { sendCommand("NEXT"); } },
                    "6", "NUMPAD6");
            bindKey(frame, new AbstractAction() { public void actionPerformed(ActionEvent e) { sendCommand("QUAD"); } },
                    "Q", "O", "S");
            // Number pad: 9/Num9 = Change Date, clicking the same Change Date button (which raises the date dialog) so the
            // key matches the click exactly.
            bindKey(frame, new AbstractAction() { public void actionPerformed(ActionEvent e) { date.doClick(); } },
                    "9", "NUMPAD9");
        }

        frame.getContentPane().add(buttons, BorderLayout.NORTH);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
        // The reader starts only after the window is visible, so any update it posts lands on a
        // shown frame.
        if (dataPath != null)
            startDataReader(dataPath, panel, frame);
    }

    /**
     * Tail the data-fifo on a daemon thread and re-draw the chart whenever the ECS pushes an update. Reads
     * LEN:&lt;bytes&gt; + JSON updates and hands each valid one to {@link JFreeChartGraphPanel#newGraph}.
     */
    private static void startDataReader(final String dataPath, final JFreeChartGraphPanel panel, final JFrame frame) {
        Thread t = new Thread("EcsChartViewer-data") {
            public void run() {
                try {
                    readLoop();
                } catch (Exception ignored) {
                    // pipe closed / ECS gone — fall through
                }
                // Data pipe gone: no more updates can arrive, so the viewer exits.
                System.exit(0);
            }

            private void readLoop() throws Exception {
                // On POSIX systems, opening a named pipe for reading blocks until the ECS opens it
                // for writing. That is why this happens on the reader thread, not the event
                // thread.
                try (InputStream in = new FileInputStream(dataPath)) {
                    String line;
                    while ((line = readLine(in)) != null) {
                        // Anything other than a LEN: header is skipped until the next header.
                        if (!line.startsWith("LEN:"))
                            continue;
                        // LEN counts bytes, not characters. A trailing \r from readLine is removed
                        // by trim(). A non-number throws and ends the viewer. A negative value
                        // also throws, while 0 gives an empty payload that parses as not valid and
                        // is ignored.
                        int len = Integer.parseInt(line.substring(4).trim());
                        byte[] buf = new byte[len];
                        int off = 0, n;
                        // Keep reading until the buffer is full or the stream ends, since a pipe
                        // can return fewer bytes per read.
                        while (off < len && (n = in.read(buf, off, len - off)) > 0)
                            off += n;
                        // The stream ended partway through a payload, so the update is dropped and
                        // the viewer exits.
                        if (off < len)
                            break;
                        final ChartData cd = parseJson(new String(buf, "UTF-8"));
                        if (cd.isValid()) {
                            // Chart and title changes go through the event thread. Updates that
                            // are not valid are dropped silently, and the current chart stays.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    panel.newGraph(cd, 1);
                                    // An update without a title keeps the current one.
                                    frame.setTitle(cd.title != null ? cd.title : frame.getTitle());
                                }
                            });
                        }
                    }
                }
            }
        };
        // As a daemon, this thread alone does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /** Read one line byte-at-a-time (ASCII-safe for the LEN header). Null at end of stream. */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n')
                break;
            // Each byte is mapped straight to a char, so only ASCII text comes through intact.
            // That is enough for the LEN header.
            sb.append((char) b);
        }
        // A last line with no newline is still returned; null means only that the stream ended
        // with nothing read.
        if (b < 0 && sb.length() == 0)
            return null;
        return sb.toString();
    }

    private static String readFile(File file) throws Exception {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Line breaks are dropped when lines are joined. JSON uses them only as whitespace
            // between tokens, so the document keeps its meaning.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Rebuild a ChartData from the stringified JSON document. An empty string yields a ChartData that is not valid.
     */
    @SuppressWarnings("unchecked")
    private static ChartData parseJson(String json) throws Exception {
        ChartData cd = new ChartData();
        if (json.length() == 0) {
            return cd;
        }
        // The top level must be a JSON object, or the cast throws. Numbers are read as Double
        // throughout; any other type in these fields throws ClassCastException.
        Map<String, Object> chartData = (Map<String, Object>) SimpleJson.parse(json);
        cd.title = (String) chartData.get("title");
        Boolean quadrants = (Boolean) chartData.get("quadrants");
        cd.quadrants = (quadrants != null && quadrants);
        Map<String, Object> xaxis = (Map<String, Object>) chartData.get("xaxis");
        if (xaxis != null) {
            cd.xaxisStart = (String) xaxis.get("start");
            cd.xaxisEnd = (String) xaxis.get("end");
        }
        List<Map<String, Object>> series = (List<Map<String, Object>>) chartData.get("series");
        if (series != null) {
            for (Map<String, Object> s : series) {
                ChartSeries cs = new ChartSeries();
                cs.id = (String) s.get("id");
                Double graph = (Double) s.get("graph");
                // A missing graph slot means 0, and fractions are truncated, so 2.7 becomes 2.
                cs.graph = (graph != null ? graph.intValue() : 0);
                cs.title = (String) s.get("title");
                cs.axis = (String) s.get("axis");
                cs.style = (String) s.get("style");
                cs.color = (String) s.get("color");
                cs.units = (String) s.get("units");
                Boolean binary = (Boolean) s.get("binary");
                cs.binary = (binary != null && binary);
                Map<String, Object> range = (Map<String, Object>) s.get("range");
                if (range != null) {
                    Double min = (Double) range.get("min");
                    Double max = (Double) range.get("max");
                    Boolean auto = (Boolean) range.get("auto");
                    // These 0 and 100 defaults apply only when a range object is present but lacks
                    // min or max. With no range object at all, the ChartSeries fields are left
                    // untouched.
                    cs.rangeMin = (min != null ? min.doubleValue() : 0.0);
                    cs.rangeMax = (max != null ? max.doubleValue() : 100.0);
                    cs.rangeAuto = (auto != null && auto);
                }
                List<List<Object>> data = (List<List<Object>>) s.get("data");
                if (data != null) {
                    for (List<Object> point : data) {
                        // Each point must have at least two entries, x as a string and y as a
                        // number. A null y is passed on to addPoint as is.
                        String x = (String) point.get(0);
                        Double y = (Double) point.get(1);
                        cs.addPoint(x, y);
                    }
                }
                cd.series.add(cs);
            }
        }
        // A document with no series at all still counts as valid.
        cd.setValid(true);
        return cd;
    }
}
