/*
 * Starts the viewer in this JVM on chart files without pipes and inspects the JFreeChart objects
 * it builds: lane layout, axis sides and ranges, the hover readout, zoom and printing. Charts come
 * from the example file or from JSON assembled by series() and chart(), written to the temporary
 * folder and opened through show(). The hover readout is read by reflection from fields of
 * JFreeChartGraphPanel's value box, so renaming valueBox, header or lines breaks these tests.
 */
package ecs.tools;

import static ecs.tools.ViewerHarness.find;
import static ecs.tools.ViewerHarness.start;
import static ecs.tools.ViewerHarness.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ecs.funcs.JFreeChartGraphPanel;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer started on a chart file, without pipes: drawing, hover readout, zoom and print. */
public class EcsChartViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String EXAMPLE = "examples/chart.json";

    /**
     * Read as UTF-8 so a test can change the example by plain text replacement.
     */
    private static String example() throws Exception {
        return new String(Files.readAllBytes(Paths.get(EXAMPLE)), StandardCharsets.UTF_8);
    }

    private ChartPanel show(String json) throws Exception {
        // System.nanoTime() in the file name keeps names distinct when one test shows several
        // charts.
        return find(start(write(tmp.getRoot(), "chart" + System.nanoTime() + ".json", json).getPath()),
                ChartPanel.class);
    }

    private static String series(String title, int graph, String axis, String style, String units, String range,
                                 String data) {
        // The range is spliced in as raw JSON, so FIXED or AUTO goes in as is. The data is the
        // inner text of the array, so "" gives a series with no points.
        return "{\"id\": \"" + title + "\", \"graph\": " + graph + ", \"title\": \"" + title + "\", \"axis\": \""
                + axis + "\", \"style\": \"" + style + "\", \"color\": \"#ff0000\", \"units\": \"" + units
                + "\", \"range\": " + range + ", \"data\": [" + data + "]}";
    }

    private static String chart(boolean quadrants, String... series) {
        return "{\"title\": \"Test\", \"quadrants\": " + quadrants + ", \"series\": [" + String.join(",", series)
                + "]}";
    }

    /**
     * A fixed 20..70 range; AUTO leaves the range to the data.
     */
    private static final String FIXED = "{\"min\": 20, \"max\": 70, \"auto\": false}";
    private static final String AUTO = "{\"auto\": true}";

    @Test
    public void drawsTheExampleWithLinesOnBothAxesAndStepsInALaneBelow() throws Exception {
        JFrame frame = start(EXAMPLE);
        assertEquals("Building 1 - Air Handler 1 - Dec 10, 2026", frame.getTitle());
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) find(frame, ChartPanel.class).getChart().getPlot();
        assertEquals(2, plot.getSubplots().size());
        XYPlot lines = (XYPlot) plot.getSubplots().get(0);
        assertEquals("\u00b0F", lines.getRangeAxis(0).getLabel());
        assertEquals(AxisLocation.BOTTOM_OR_LEFT, lines.getRangeAxisLocation(0));
        // The fixed range is padded by 8% of its span on each side: 100 × 0.08 = 8, giving
        // -8..108.
        assertEquals(new Range(-8, 108), lines.getRangeAxis(0).getRange());      // 0..100 padded 8%
        assertEquals("%RH", lines.getRangeAxis(1).getLabel());
        assertEquals(AxisLocation.BOTTOM_OR_RIGHT, lines.getRangeAxisLocation(1));
        Range auto = lines.getRangeAxis(1).getRange();                            // data 44.0 .. 80.0
        // The automatic range must cover the data 44..80 with some margin below, so its lower
        // bound lies between 38 and 44.
        assertTrue(auto.toString(), auto.getLowerBound() < 44 && auto.getLowerBound() > 38 && auto.getUpperBound() > 80);
        XYPlot steps = (XYPlot) plot.getSubplots().get(1);
        // One 10-unit band for the example's single step series; two step series later expect
        // 0..20.
        assertEquals(new Range(0, 10), steps.getRangeAxis(0).getRange());
    }

    @Test
    public void laysOutOneLanePerGraphSlotOrOneForStepsOnlyOrLinesOnly() throws Exception {
        // With quadrants on, the example is expected to have three lanes instead of two.
        CombinedDomainXYPlot quad = (CombinedDomainXYPlot) show(example().replace("\"quadrants\": false",
                "\"quadrants\": true")).getChart().getPlot();
        assertEquals(3, quad.getSubplots().size());

        String a = "[\"01:00\", 100], [\"02:00\", 0]";
        // With only step series there is a single XYPlot rather than a combined one, and two
        // 10-unit bands give 0..20.
        XYPlot steps = (XYPlot) show(chart(false, series("A", 0, "primary", "steps", "", FIXED, a),
                series("B", 3, "primary", "steps", "", FIXED, a))).getChart().getPlot();
        assertFalse(steps instanceof CombinedDomainXYPlot);
        assertEquals(new Range(0, 20), steps.getRangeAxis(0).getRange());          // a 10-unit band each

        XYPlot lines = (XYPlot) show(chart(false, series("A", 0, "primary", "line", "kW", FIXED, a),
                series("B", 1, "primary", "line", "kW", FIXED, a), series("C", 2, "secondary", "line", "A", AUTO, a)))
                .getChart().getPlot();
        assertFalse(lines instanceof CombinedDomainXYPlot);
        // The two "kW" series share one axis and "A" gets its own. The fixed 20..70 range, padded
        // by 8% of 50 (4 on each side), gives 16..74.
        assertEquals(2, lines.getRangeAxisCount());                                 // one axis per units string
        assertEquals(new Range(16, 74), lines.getRangeAxis(0).getRange());
    }

    /**
     * Reads the private valueBox overlay's header and lines by reflection, returning the header
     * first and then one entry per series.
     */
    @SuppressWarnings("unchecked")
    private static List<String> valueBox(ChartPanel cp) throws Exception {
        JFreeChartGraphPanel panel = (JFreeChartGraphPanel) cp.getParent();
        Field box = JFreeChartGraphPanel.class.getDeclaredField("valueBox");
        box.setAccessible(true);
        Object overlay = box.get(panel);
        Field lines = overlay.getClass().getDeclaredField("lines");
        Field header = overlay.getClass().getDeclaredField("header");
        lines.setAccessible(true);
        header.setAccessible(true);
        List<String> out = new ArrayList<String>();
        out.add((String) header.get(overlay));
        out.addAll((List<String>) lines.get(overlay));
        return out;
    }

    private static List<String> hover(final ChartPanel cp, final double minutes) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle2D area = cp.getScreenDataArea();
            XYPlot plot = cp.getChart().getXYPlot();
            // The domain is in minutes, so 180 is 03:00. The minute value is turned into a screen
            // x through the domain axis, and the synthetic move is placed at the data area's
            // vertical centre.
            int x = (int) Math.round(plot.getDomainAxis().valueToJava2D(minutes, area, plot.getDomainAxisEdge()));
            cp.dispatchEvent(new MouseEvent(cp, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x,
                    (int) area.getCenterY(), 0, false));
        });
        return valueBox(cp);
    }

    @Test
    public void hoverReadsOutEachSeriesAtTheTimeUnderTheMouse() throws Exception {
        // Load has 10 at 00:00 and then 10 + h + 0.25 at h:00 for h = 1..6, so 13.25 at 03:00 and
        // 16.25 at 06:00.
        StringBuilder morning = new StringBuilder("[\"00:00\", 10]");
        for (int h = 1; h <= 6; h++)
            morning.append(", [\"0").append(h).append(":00\", ").append(10 + h).append(".25]");
        final ChartPanel cp = show(chart(false,
                series("Load", 0, "primary", "line", "kW", AUTO, morning.toString()),
                series("Fan", 0, "primary", "steps", "", FIXED, "[\"00:00\", 0], [\"03:00\", 100], [\"04:00\", 0]"),
                series("Pump", 0, "primary", "line", "kW", AUTO, "")));
        // Hovering needs a laid-out data area, so the test waits up to about 5 seconds for it to
        // have a width.
        for (int i = 0; i < 100 && cp.getScreenDataArea().getWidth() <= 0; i++)
            Thread.sleep(50);
        List<String> at3 = hover(cp, 180);      // the header is the time under the mouse, to the pixel
        // Rounding to a whole pixel may move the time under the mouse by a minute either way.
        assertTrue(at3.get(0), at3.get(0).matches("02:59|03:0[01]"));
        // Load is shown with one decimal, Pump has no points, and Fan reads On because it is at
        // 100 from 03:00. The line series are listed before the step series.
        assertEquals("[Load: 13.3 kW, Pump: NO READINGS, Fan: On]", at3.subList(1, 4).toString());
        // At 260 minutes (04:20) Load reads 14.3, its 04:00 sample, rather than a value between
        // 04:00 and 05:00; Fan is back to 0 from 04:00.
        assertEquals("[Load: 14.3 kW, Pump: NO READINGS, Fan: Off]", hover(cp, 260).subList(1, 4).toString());
        // At 720 minutes, well past every series' last point, both series read NONE while the
        // empty Pump still reads NO READINGS.
        assertEquals("[Load: NONE, Pump: NO READINGS, Fan: NONE]", hover(cp, 720).subList(1, 4).toString());

        XYPlot lines = (XYPlot) ((CombinedDomainXYPlot) cp.getChart().getPlot()).getSubplots().get(0);
        // The tooltip for item 3 of Load (03:00) is expected to show the full 13.25 rather than
        // one decimal.
        assertEquals("03:00: 13.25 kW", lines.getRenderer(0).getBaseToolTipGenerator()
                .generateToolTip(lines.getDataset(0), 0, 3));
    }

    @Test
    public void zoomButtonsChangeAndResetTheTimeAxis() throws Exception {
        final JFrame frame = start(EXAMPLE);
        final ChartPanel cp = find(frame, ChartPanel.class);
        SwingUtilities.invokeAndWait(() -> ViewerHarness.act(frame, "click:Zoom In"));
        // Zoom In halves the span around its centre: 0..1440 becomes 360..1080.
        assertEquals(new Range(360, 1080), cp.getChart().getXYPlot().getDomainAxis().getRange());
        SwingUtilities.invokeAndWait(() -> ViewerHarness.act(frame, "click:Zoom Out"));
        assertEquals(new Range(0, 1440), cp.getChart().getXYPlot().getDomainAxis().getRange());
        SwingUtilities.invokeAndWait(() -> {
            ViewerHarness.act(frame, "click:Zoom In");
            ViewerHarness.act(frame, "click:Zoom In");
            // Reset after two zoom-ins is expected to restore the whole day, 0..1440.
            ViewerHarness.act(frame, "click:Reset");
        });
        assertEquals(new Range(0, 1440), cp.getChart().getXYPlot().getDomainAxis().getRange());
    }

    @Test
    public void printsTheChartOnPageZeroOnly() throws Exception {
        JFreeChartGraphPanel panel = find(start(EXAMPLE), JFreeChartGraphPanel.class);
        PageFormat format = new PageFormat();
        BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        // Page 1 must answer NO_SUCH_PAGE and leave the image untouched, so the centre pixel of
        // the new, all-black image stays black.
        assertEquals(Printable.NO_SUCH_PAGE, panel.print(page.createGraphics(), format, 1, null, null, null, null));
        assertEquals(0, page.getRGB((int) format.getWidth() / 2, (int) format.getHeight() / 2) & 0xffffff);
        assertEquals(Printable.PAGE_EXISTS, panel.print(page.createGraphics(), format, 0, null, null, null, null));
        // Samples every 4th pixel in each direction; more than 1000 non-black samples count as a
        // drawn chart.
        int drawn = 0;
        for (int y = 0; y < page.getHeight(); y += 4)
            for (int x = 0; x < page.getWidth(); x += 4)
                if ((page.getRGB(x, y) & 0xffffff) != 0)
                    drawn++;
        assertTrue("drawn: " + drawn, drawn > 1000);
    }
}
