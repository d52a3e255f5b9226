/*
 * Builds and shows the fixed-size Swing window of the monster generator, backed by a file-system
 * storage named "monstersSlim" that the generator panel receives. init creates the frame, adds
 * icons, the look and feel, this object as window listener and the panel, and then makes the frame
 * visible. The close button goes through windowClosing, which asks for confirmation before ending
 * the process, because the frame itself is set to do nothing on close.
 */
package de.valnelio.soulstone.monster.start;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.soulstone.monster.slim.SlimMonsterMainPanel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SlimMonsterGenerator extends Application implements WindowListener {

    /**
     * Any exception from start is logged as a warning and main returns.
     */
    public static void main(String[] args) {
        try {
            new SlimMonsterGenerator().start();
        } catch (Exception e) {
            log.warn("Could not start the monster generator.", e);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(SlimMonsterGenerator.class);
    private JFrame frame;

    @Override
    protected void init() {
        frame = new JFrame("Soulstone Monster Generator");
        // An empty list means the icon file could not be loaded, so the frame keeps its default
        // icon.
        List<Image> images = getImages();
        if (!images.isEmpty())
            frame.setIconImages(getImages());
        // Width is pinned to 1800 in the size, the minimum and the maximum; only the height bounds
        // (600 to 800) differ, though the frame is also made non-resizable.
        int width = 1800;
        Dimension targetSize = new Dimension(width, 800);
        frame.setSize(targetSize);
        frame.setResizable(false);
        frame.setMinimumSize(new Dimension(width, 600));
        frame.setMaximumSize(new Dimension(width, 800));
        frame.setLocation(10, 100);
        // If the system look and feel cannot be set, Swing keeps its default one and startup
        // continues.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
            // its fine
        }
        frame.addWindowListener(this);
        // The viewer uses the same storage name; here container validity caching is switched off.
        FileSystemStorageConfig storageConfig = new FileSystemStorageConfig("monstersSlim");
        storageConfig.cacheContainerValidity = false;
        Storage database = new FileSystemStorage(storageConfig);
        frame.add(new SlimMonsterMainPanel(database));
        // Closing is left entirely to windowClosing; without this the frame would hide itself on
        // close.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Returns the loaded icon plus scaled copies at 256, 128, 64 and 32 pixels; if loading fails
     * the list comes back empty or partial, never null.
     */
    private List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        try {
            Image img = ImageToolkit.getImage("SoulstoneMonsterGen512.png");
            // Copies the loaded image into an ARGB buffer of the same size, which is both the
            // largest icon and the source for every smaller one.
            BufferedImage img512 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D) img512.getGraphics();
            images.add(img512);
            g.drawImage(img, 0, 0, null);
            g.dispose();
            // Halving from 256 stops after 32, since the next value, 16, fails the test, so at
            // most four scaled copies are added; a failed resize drops only that size.
            for (int i = 256; i >= 32; i /= 2) {
                try {
                    images.add(ImageToolkit.resize(img512, i, i));
                } catch (Exception e) {
                    // ignore
                }
            }
            return images;
        } catch (Exception e) {
            log.warn("Could not load images.", e);
        }
        return images;
    }

    @Override
    public void shuttingDown() {
        // ignore
    }

    @Override
    public void windowActivated(WindowEvent event) {
        // ignore
    }

    @Override
    public void windowClosed(WindowEvent event) {
        // ignore
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // The OK button returns 0, which is the same value as YES_OPTION, so OK exits; Cancel or
        // dismissing the dialog returns another value and the window stays open.
        int answer = JOptionPane.showConfirmDialog(frame, "All current changes will be lost.", "Really quit?",
                JOptionPane.OK_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
        // ignore
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
        // ignore
    }

    @Override
    public void windowIconified(WindowEvent event) {
        // ignore
    }

    @Override
    public void windowOpened(WindowEvent event) {
        // ignore
    }

}
