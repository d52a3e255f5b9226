/*
 * Checks that DebugToolkit.showDebugInfo gives each thread its own debug window and appends each
 * text to it as a line, and that after a window is closed the next text from that thread opens a
 * new window. Windows are found by scanning every AWT frame for displayable DebugMessageFrame
 * instances. A thread's window is the one whose title holds the thread name followed by " (", and
 * its text is read from the first JTextArea found by a depth-first walk of the component tree.
 * Empty invokeAndWait calls let pending event-thread work finish before the windows are inspected.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.toolkit.support.DebugMessageFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each thread writes into its own debug window; closing a window lets the next text open a new one.
 */
public class DebugToolkitTest {

    private static List<DebugMessageFrame> openWindows() {
        List<DebugMessageFrame> windows = new ArrayList<>();
        for (Frame frame : Frame.getFrames()) {
            // Frame.getFrames also returns disposed frames, so without the isDisplayable check a
            // closed window would still be counted.
            if (frame instanceof DebugMessageFrame && frame.isDisplayable()) {
                windows.add((DebugMessageFrame) frame);
            }
        }
        return windows;
    }

    private static JTextArea textArea(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextArea) {
                return (JTextArea) c;
            }
            // Depth-first: a nested container is searched fully before its later siblings, and
            // null bubbles up only when no JTextArea exists anywhere below.
            JTextArea inner = c instanceof Container ? textArea((Container) c) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static DebugMessageFrame windowOf(String threadName) {
        for (DebugMessageFrame frame : openWindows()) {
            // Requiring " (" after the name keeps a thread name from matching a window of another
            // thread whose name merely starts with it.
            if (frame.getTitle().contains(threadName + " (")) {
                return frame;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void oneWindowPerThread() throws Exception {
        // The name is what windowOf later looks for in the window title.
        Thread.currentThread().setName("main test thread");
        DebugToolkit.showDebugInfo("first line");
        DebugToolkit.showDebugInfo("second line");
        Thread other = new Thread(() -> DebugToolkit.showDebugInfo("other line"), "other thread");
        other.start();
        other.join();
        // join only waits for the other thread's call to return; this empty task also drains
        // anything showDebugInfo queued on the event thread.
        SwingUtilities.invokeAndWait(() -> { });

        // Two windows: both texts from this thread share one window, and the other thread has its
        // own.
        Assert.assertEquals(2, openWindows().size());
        DebugMessageFrame mine = windowOf("main test thread");
        Assert.assertEquals("first line\nsecond line\n", textArea(mine).getText());
        Assert.assertEquals("other line\n", textArea(windowOf("other thread")).getText());

        // The close is dispatched on the event thread, as a click on the window's close button
        // would be.
        SwingUtilities.invokeAndWait(() -> mine.dispatchEvent(new WindowEvent(mine, WindowEvent.WINDOW_CLOSING)));
        DebugToolkit.showDebugInfo("after closing");
        SwingUtilities.invokeAndWait(() -> { });

        DebugMessageFrame reopened = windowOf("main test thread");
        Assert.assertNotSame(mine, reopened);
        Assert.assertEquals("after closing\n", textArea(reopened).getText());
        // Still two: the closed window is no longer displayable, and the new one takes its place.
        Assert.assertEquals(2, openWindows().size());
    }
}
