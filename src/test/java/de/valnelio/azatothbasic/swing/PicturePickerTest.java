/*
 * Runs the picture dialogs on real Swing windows, with the test thread acting as the user. The
 * blocking call runs on its own thread or through the event queue. waitForShowing then finds the
 * chooser or the cut dialog among the showing windows, and the test selects a file or closes the
 * dialog on the event thread. The tests check the size of the returned image, that cut also
 * returns when called on the event thread, and that the cut dialog paints the picture.
 */
package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.PictureCutFrame;
import de.valnelio.azatothbasic.tools.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Picks a picture in the file chooser and closes the cut dialog, which returns the whole picture
 * at the target size.
 */
public class PicturePickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth first, the component itself included; returns the first match, or null if there is
     * none.
     */
    private static <T> T find(Class<T> type, Component c) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the showing windows every 50 ms and never gives up on its own, so only the test
     * timeout ends a wait for a window that never opens.
     */
    private static <T> T waitForShowing(Class<T> type) throws InterruptedException {
        while (true) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(type, window) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
    }

    @Test(timeout = 60000)
    public void pickedPictureIsReturnedAtTheTargetSizeWhenTheCutDialogIsClosed() throws Exception {
        File picture = new File(folder.getRoot(), "picture.png");
        // A 40 by 30 picture has the same 4:3 ratio as the 12 by 9 target, so the whole picture
        // can be scaled down without cropping.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        AtomicReference<Pair<BufferedImage, File>> result = new AtomicReference<>();
        // readImage blocks until the dialogs end, so it runs on its own thread. Making it a daemon
        // keeps a stuck picker from holding the JVM open.
        Thread picking = new Thread(() -> result.set(PicturePicker.readImage(folder.getRoot(), null, 12, 9)));
        picking.setDaemon(true);
        picking.start();

        JFileChooser chooser = waitForShowing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(picture);
            // Selecting and approving through the chooser's API stands in for the user's click. It
            // runs on the event thread because the chooser is a Swing component.
            chooser.approveSelection();
        });
        PictureCutFrame cut = waitForShowing(PictureCutFrame.class);
        // A WINDOW_CLOSING event is what a click on the window's close button produces, so the
        // dialog sees an ordinary user close.
        SwingUtilities.invokeAndWait(() -> cut.dispatchEvent(new WindowEvent(cut, WindowEvent.WINDOW_CLOSING)));
        // Waits at most 30 seconds; the next line checks whether readImage returned in that time.
        picking.join(30000);

        Assert.assertFalse("readImage still waits for the closed cut dialog", picking.isAlive());
        // The pair holds the scaled image first and the chosen file second.
        Assert.assertEquals(picture, result.get().getSecond());
        Assert.assertEquals(12, result.get().getFirst().getWidth());
        Assert.assertEquals(9, result.get().getFirst().getHeight());
    }

    @Test(timeout = 60000)
    public void cutOnTheEventThreadReturnsWhenTheDialogIsClosed() throws Exception {
        AtomicReference<BufferedImage> result = new AtomicReference<>();
        // cut is called on the event thread itself, so the dialog must keep handling events while
        // cut waits.
        SwingUtilities.invokeLater(() -> result.set(PictureCutFrame.cut(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), null, new Dimension(12, 9))));

        PictureCutFrame cut = waitForShowing(PictureCutFrame.class);
        // invokeLater queues the close without waiting for it, so the test thread cannot get stuck
        // even if cut has blocked the event thread; the null check below then catches that case.
        SwingUtilities.invokeLater(() -> cut.dispatchEvent(new WindowEvent(cut, WindowEvent.WINDOW_CLOSING)));
        // Polls every 100 ms, up to 100 times (about 10 seconds), for cut to deliver its result.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(100);
        }

        Assert.assertNotNull("cut still blocks the event thread", result.get());
        Assert.assertEquals(12, result.get().getWidth());
    }

    @Test(timeout = 60000)
    public void cutDialogShowsThePicture() throws Exception {
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 30);
        // Runs on a daemon thread that is never joined; the dialog is disposed below and the
        // thread is left to end with the JVM.
        Thread cutting = new Thread(() -> PictureCutFrame.cut(picture, null, new Dimension(12, 9)));
        cutting.setDaemon(true);
        cutting.start();

        PictureCutFrame cut = waitForShowing(PictureCutFrame.class);
        // Paints the content pane, on the event thread, into an image the size of the whole frame.
        // Point (20, 15) is then expected to fall on the red picture.
        BufferedImage shown = new BufferedImage(cut.getWidth(), cut.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> cut.getContentPane().paint(shown.getGraphics()));
        SwingUtilities.invokeAndWait(cut::dispose);

        Assert.assertEquals(Color.RED.getRGB(), shown.getRGB(20, 15));
    }
}
