/*
 * Opens a small fixed-size Swing window showing the monster view panel over the "monstersSlim"
 * file-system storage, with container validity caching switched on. Icons come from a separate PNG
 * resource for each size. Closing the window ends the process at once without asking.
 */
package de.valnelio.soulstone.monster.start;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.monster.slim.SlimMonsterViewPanel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SlimMonsterViewer extends Application implements WindowListener {

    /**
     * A startup failure only prints its stack trace, and main then returns.
     */
    public static void main(String[] args) {
        try {
            new SlimMonsterViewer().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JFrame frame;

    @Override
    protected void init() {
        frame = new JFrame("Soulstone Monster Viewer");
        frame.setIconImages(getImages());
        Dimension targetSize = new Dimension(500, 75);
        frame.setSize(targetSize);
        frame.setResizable(false);
        frame.setLocation(100, 100);
        // On failure the default look and feel stays and startup goes on.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
            // fine
        }
        frame.addWindowListener(this);
        FileSystemStorageConfig storageConfig = new FileSystemStorageConfig("monstersSlim");
        storageConfig.cacheContainerValidity = true;
        Storage database = new FileSystemStorage(storageConfig);
        frame.add(new SlimMonsterViewPanel(database));
        // Closing is handled by windowClosing below rather than by the frame.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Looks up one resource per size, from SoulstoneMonster512.png down to SoulstoneMonster32.png
     * (512, 256, 128, 64, 32), through the system class loader. A size whose lookup or image
     * creation throws is skipped, so the list can be shorter but is never null.
     */
    private List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        Toolkit kit = Toolkit.getDefaultToolkit();
        for (int i = 512; i >= 32; i /= 2) {
            try {
                URL url = ClassLoader.getSystemResource("SoulstoneMonster" + i + ".png");
                images.add(kit.createImage(url));
            } catch (Exception e) {
                // ignore
            }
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
        // Exits with status 0 right away; unlike the generator, nothing is confirmed first.
        System.exit(0);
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
