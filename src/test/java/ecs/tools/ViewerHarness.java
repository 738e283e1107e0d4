package ecs.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Starts the viewer as the ECS does and works its window as a user would: buttons, keys and the close box. Its main
 * runs the viewer in a child JVM, for the jobs that end in System.exit: <code>main(actions, viewer args...)</code>.
 */
public class ViewerHarness {
    static final String EOF = "<EOF>";

    /** Run EcsChartViewer.main and wait for its window. */
    static JFrame start(String... args) throws Exception {
        // Frames already open are skipped, so each start in the same JVM returns the window it
        // just opened.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        EcsChartViewer.main(args);
        // Waits up to 10 s (200 × 50 ms) for the window to show.
        for (int i = 0; i < 200; i++) {
            for (Frame f : Frame.getFrames())
                if (!before.contains(f) && f.isShowing())
                    return (JFrame) f;
            Thread.sleep(50);
        }
        throw new AssertionError("no viewer window");
    }

    /** The first component of a type in a window or panel. */
    static <T> T find(Container c, Class<T> type) {
        // Depth-first, so the first match in component order wins.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The button whose label starts with a word ("Close" for "Close\nWindow"). */
    static AbstractButton button(Container c, String word) {
        for (Component child : c.getComponents()) {
            // HTML tags are removed before matching, so an HTML label split over lines still
            // matches its first word.
            if (child instanceof AbstractButton
                    && ((AbstractButton) child).getText().replaceAll("<[^>]*>", "").startsWith(word))
                return (AbstractButton) child;
            if (child instanceof Container && button((Container) child, word) != null)
                return button((Container) child, word);
        }
        return null;
    }

    /** Press a key ("SPACE", "NUMPAD4", ...) in the window; run on the event thread. */
    static void key(JFrame frame, String stroke) {
        // An unknown key name gives a null KeyStroke and fails here.
        KeyStroke ks = KeyStroke.getKeyStroke(stroke);
        JRootPane root = frame.getRootPane();
        // Only a KEY_PRESSED with no character is sent, so anything that reacts to KEY_TYPED does
        // not see it.
        root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, ks.getKeyCode(),
                KeyEvent.CHAR_UNDEFINED));
    }

    /** Do one user action: "click:Word", "closebox", or a key; run on the event thread. */
    static void act(JFrame frame, String action) {
        if (action.startsWith("click:"))
            button(frame, action.substring(6)).doClick();
        else if (action.equals("closebox"))
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        else
            key(frame, action);
    }

    static File fifo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Needs a mkfifo command on the path. inheritIO puts its errors in the test output.
        if (new ProcessBuilder("mkfifo", f.getPath()).inheritIO().start().waitFor() != 0)
            throw new AssertionError("mkfifo failed");
        return f;
    }

    /** Lines that come in on a pipe, read on a daemon thread; EOF last when the writer closes it. */
    static BlockingQueue<String> lines(final File fifo) {
        final BlockingQueue<String> q = new LinkedBlockingQueue<String>();
        // Opening a FIFO for reading blocks until a writer opens it, so the open happens on this
        // thread and the caller gets the queue at once.
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fifo), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; )
                    q.add(l);
            } catch (Exception ignored) {
                // counts as closed
            }
            // Added after end of file and after a read error alike.
            q.add(EOF);
        });
        // A daemon, so a reader still blocked on a pipe that no one opened does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        return q;
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Start this harness in a child JVM: the given actions, then the viewer's arguments. */
    static Process child(String actions, String... viewerArgs) throws Exception {
        // Uses the same java and class path as this JVM. The actions go first as one
        // comma-separated argument, then the viewer's arguments.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), ViewerHarness.class.getName(), actions));
        cmd.addAll(Arrays.asList(viewerArgs));
        // Whatever the child prints on either stream is read back as one text.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    public static void main(String[] args) throws Exception {
        final JFrame frame = start(Arrays.copyOfRange(args, 1, args.length));
        for (final String action : args[0].split(",")) {
            // Empty entries are skipped, so "" runs no actions. Each action finishes on the event
            // thread before the next starts.
            if (!action.isEmpty())
                SwingUtilities.invokeAndWait(() -> act(frame, action));
        }
        Thread.sleep(60000);    // the viewer exits before this ends
        // Reached only if the viewer is still running. 3 is none of the codes 0, 1 and 2 the tests
        // expect from the viewer.
        System.exit(3);
    }
}
