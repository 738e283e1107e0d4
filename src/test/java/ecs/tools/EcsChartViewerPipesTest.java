/*
 * Starts one viewer in this JVM with both FIFOs for the whole class, and every test shares it.
 * Each test must therefore consume exactly the commands it caused from the shared control queue
 * and leave the viewer ready for the next test. User actions run on the Swing event thread through
 * invokeAndWait, except the key that opens the modal date dialog; that key is posted with
 * invokeLater and the dialog is then found by polling the open windows. Updates are written to the
 * data pipe as a LEN: line followed by that many bytes of JSON.
 */
package ecs.tools;

import static ecs.tools.ViewerHarness.act;
import static ecs.tools.ViewerHarness.button;
import static ecs.tools.ViewerHarness.fifo;
import static ecs.tools.ViewerHarness.find;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer started by the ECS with both pipes: the commands it sends and the updates it takes. */
public class EcsChartViewerPipesTest {
    private static final TemporaryFolder tmp = new TemporaryFolder();
    private static BlockingQueue<String> control;
    private static OutputStream data;
    private static JFrame frame;

    @BeforeClass
    public static void startWithPipes() throws Exception {
        tmp.create();
        File ctl = fifo(tmp.getRoot(), "control");
        File dat = fifo(tmp.getRoot(), "data");
        control = ViewerHarness.lines(ctl);
        // The viewer must be started before the data writer is opened, because opening a FIFO for
        // writing blocks until a reader has it open.
        frame = ViewerHarness.start("examples/chart.json", ctl.getPath(), dat.getPath());
        data = new FileOutputStream(dat);
    }

    @AfterClass
    public static void cleanUp() {
        tmp.delete();
    }

    private static String sent() throws Exception {
        // A missing command shows up as an assertion mismatch against "(nothing)" rather than as
        // null.
        String line = control.poll(10, TimeUnit.SECONDS);
        return line != null ? line : "(nothing)";
    }

    private static void user(final String... actions) throws Exception {
        // All the actions run in one event-thread task, so they happen in order and finish before
        // sent() starts polling.
        SwingUtilities.invokeAndWait(() -> {
            for (String a : actions)
                act(frame, a);
        });
    }

    @Test(timeout = 60000)
    public void pagingButtonsAndKeysSendTheirCommands() throws Exception {
        // Eleven actions give eleven commands, in order. Previous, SPACE, 4 and NUMPAD4 give PREV;
        // Next, 6 and NUMPAD6 give NEXT; Overlay, Q, O and S give QUAD.
        user("click:Previous", "click:Next", "click:Overlay", "SPACE", "4", "NUMPAD4", "6", "NUMPAD6", "Q", "O", "S");
        for (String expected : "PREV NEXT QUAD PREV PREV PREV NEXT NEXT QUAD QUAD QUAD".split(" "))
            assertEquals(expected, sent());
    }

    /** Press a key that opens the date dialog, set the day if given, and close it with OK or Cancel. */
    private static void chooseDate(String key, final Calendar day, final String answer) throws Exception {
        // invokeAndWait would not return until the modal dialog closed, so the test thread would
        // wait forever.
        SwingUtilities.invokeLater(() -> act(frame, key));     // the dialog is modal: don't wait on it
        JDialog dialog = null;
        // Polls every 50 ms, up to 200 times (about 10 seconds), for a showing JDialog.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        final JDialog dlg = dialog;
        SwingUtilities.invokeAndWait(() -> {
            // A null day keeps the spinner's preset date.
            if (day != null)
                find(dlg, JSpinner.class).setValue(day.getTime());
            button(dlg, answer).doClick();
        });
    }

    @Test(timeout = 60000)
    public void changeDateSendsTheChosenDayOnOkAndNothingOnCancel() throws Exception {
        chooseDate("9", null, "OK");
        // With no change, OK sends today, formatted with the same pattern the date picker's editor
        // uses.
        assertEquals("DATE:" + new SimpleDateFormat("MMM dd, yyyy").format(Calendar.getInstance().getTime()), sent());
        chooseDate("NUMPAD9", new GregorianCalendar(2026, Calendar.MARCH, 5), "OK");
        assertEquals("DATE:Mar 05, 2026", sent());
        // Cancel must send nothing. The next command in the queue being NEXT rather than a DATE
        // line proves it.
        chooseDate("9", new GregorianCalendar(2026, Calendar.MARCH, 6), "Cancel");
        user("click:Next");
        assertEquals("NEXT", sent());
    }

    @Test(timeout = 60000)
    public void anUpdateOnTheDataPipeReplacesTheChartAndTitle() throws Exception {
        byte[] json = "{\"title\": \"Dec 09 \u00b0F\", \"quadrants\": true, \"series\": []}"
                .getBytes(StandardCharsets.UTF_8);
        // The leading noise line is expected to be skipped. The length is the UTF-8 byte count,
        // which is larger than the character count when the title holds a non-ASCII character.
        data.write("noise\nLEN:".concat(json.length + "\n").getBytes(StandardCharsets.UTF_8));
        data.write(json);
        data.flush();
        ChartPanel cp = find(frame, ChartPanel.class);
        // The update is applied asynchronously, so the test polls the frame title for up to about
        // 10 seconds before asserting.
        for (int i = 0; i < 200 && !frame.getTitle().equals("Dec 09 \u00b0F"); i++)
            Thread.sleep(50);
        assertEquals("Dec 09 \u00b0F", frame.getTitle());
        assertEquals("Dec 09 \u00b0F", cp.getChart().getTitle().getText());
    }
}
