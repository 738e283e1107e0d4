/*
 * Runs the viewer in a child JVM through ViewerHarness.child, because these paths end in
 * System.exit, and judges each run by the exit code and console text that ended() joins together.
 * The control and data pipes are named FIFOs. A harness thread reads the control pipe line by line
 * into a queue, and allLines() drains that queue up to the end marker. If the viewer never exits,
 * the harness exits with code 3 after a minute, so an unexpected code shows the viewer stayed up.
 */
package ecs.tools;

import static ecs.tools.ViewerHarness.EOF;
import static ecs.tools.ViewerHarness.child;
import static ecs.tools.ViewerHarness.fifo;
import static ecs.tools.ViewerHarness.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that end the viewer, each run in a child JVM: start-up errors, closing, and the ECS going away. */
public class EcsChartViewerExitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String EXAMPLE = "examples/chart.json";

    /** Wait for the child to exit; its exit code, then what it printed. */
    private static String ended(Process p) throws Exception {
        // A hung child is killed and reported as "still running", so the assertion fails with that
        // text instead of the test hanging.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            return "still running";
        }
        // child() merges stderr into stdout, so error and usage messages are collected here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        for (int n; (n = in.read()) >= 0; )
            out.write(n);
        // For example, "0 " is a clean exit with no output, which is the form the closing tests
        // compare against.
        return p.exitValue() + " " + out.toString("UTF-8");
    }

    private static List<String> allLines(BlockingQueue<String> q) throws Exception {
        List<String> out = new ArrayList<String>();
        // Stops at the EOF marker or after 60 seconds with no new line, and returns every line the
        // viewer sent before that.
        for (String l; (l = q.poll(60, TimeUnit.SECONDS)) != null && !l.equals(EOF); )
            out.add(l);
        return out;
    }

    @Test
    public void startUpErrorsPrintWhyAndExitNonZero() throws Exception {
        // No viewer arguments at all is expected to give exit code 2 and the usage text.
        assertTrue(ended(child("")).startsWith("2 usage: java -jar EcsChartViewer.jar"));
        String missing = ended(child("", new File(tmp.getRoot(), "none.json").getPath()));
        assertTrue(missing, missing.startsWith("1 EcsChartViewer: failed to load"));
        String malformed = ended(child("", write(tmp.getRoot(), "bad.json", "{\"title\": \"x\",").getPath()));
        assertTrue(malformed, malformed.startsWith("1 EcsChartViewer: failed to load"));
        // An empty file is expected to fail with its own message, unlike a missing file or a
        // truncated object, which both report a load failure.
        String empty = ended(child("", write(tmp.getRoot(), "empty.json", "").getPath()));
        assertTrue(empty, empty.startsWith("1 EcsChartViewer:") && empty.contains("did not contain a valid chart"));
    }

    @Test
    public void closingSendsCloseWhenThereIsAControlPipeAndExitsZero() throws Exception {
        // Without pipes, the close box is expected to exit 0 and print nothing.
        assertEquals("0 ", ended(child("closebox", EXAMPLE)));

        File ctl = fifo(tmp.getRoot(), "control");
        File dat = fifo(tmp.getRoot(), "data");
        BlockingQueue<String> control = ViewerHarness.lines(ctl);
        Process p = child("click:Close", EXAMPLE, ctl.getPath(), dat.getPath());
        // Opening a FIFO for writing blocks until the viewer opens it for reading. Holding the
        // writer open keeps the data pipe from reaching end of file, which on its own ends the
        // viewer, so the exit seen here is caused by Close.
        try (FileOutputStream keepOpen = new FileOutputStream(dat)) {
            assertEquals("[CLOSE]", allLines(control).toString());
            assertEquals("0 ", ended(p));
        }
    }

    @Test
    public void withoutTheDataPipePagingIsOffAndEnterCloses() throws Exception {
        File ctl = fifo(tmp.getRoot(), "control");
        BlockingQueue<String> control = ViewerHarness.lines(ctl);
        // Only CLOSE from ENTER is expected, so none of the earlier buttons or keys may send
        // anything while there is no data pipe.
        Process p = child("click:Previous,click:Next,click:Overlay,click:Change,SPACE,6,Q,9,ENTER", EXAMPLE,
                ctl.getPath());
        assertEquals("[CLOSE]", allLines(control).toString());
        assertEquals("0 ", ended(p));
    }

    @Test
    public void theViewerExitsWhenTheDataPipeCloses() throws Exception {
        File ctl = fifo(tmp.getRoot(), "control");
        File dat = fifo(tmp.getRoot(), "data");
        BlockingQueue<String> control = ViewerHarness.lines(ctl);
        Process p = child("", EXAMPLE, ctl.getPath(), dat.getPath());
        // Opening the writer and closing it at once gives the viewer end of file on the data pipe.
        // The viewer is then expected to exit 0 and send nothing on control.
        new FileOutputStream(dat).close();
        assertEquals("0 ", ended(p));
        assertEquals("[]", allLines(control).toString());
    }
}
