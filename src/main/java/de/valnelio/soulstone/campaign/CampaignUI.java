/*
 * Desktop entry point for the campaign editor: init builds a fixed-size, non-resizable window with
 * icons, the cross-platform look and feel, file-system storage under "campaign" and the main
 * editor panel. Closing the window goes through windowClosing, which asks for confirmation before
 * exiting the process.
 */
package de.valnelio.soulstone.campaign;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.soulstone.campaign.ui.CampaignMainFrame;
import de.valnelio.soulstone.campaign.ui.UI;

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

public class CampaignUI extends Application implements WindowListener {

	private static final Logger log = LoggerFactory.getLogger(CampaignUI.class);

	private JFrame frame;

	@Override
	protected void init() {
		frame = new JFrame("Soulstone Campaign Editor");
		List<Image> images = getImages();
		// getImages never returns null but returns an empty list when loading fails, so the icon
		// is set only when something was loaded.
		if (!images.isEmpty()) {
			frame.setIconImages(getImages());
		}

		Dimension targetSize = new Dimension(1800, 925);
		// Runs before CampaignMainFrame is constructed, which receives the same height of 925.
		UI.init(targetSize.height, frame.getRootPane(), "Assets");
		frame.setSize(targetSize);
		frame.setIconImages(getImages());

		frame.setResizable(false);
		frame.setUndecorated(false);
		frame.setLocation(10, 50);
		try {
			// Set before the main panel is built, so its components are created under this look
			// and feel; a failure leaves the default look.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			UIManager.put("Button.select", UI.COLOR_SELECTOR_SELECTED);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
			//not interested.
		}
		frame.addWindowListener(this);

		FileSystemStorageConfig storageConfig = new FileSystemStorageConfig("campaign");
		storageConfig.cacheContainerValidity = false;
		Storage database = new FileSystemStorage(storageConfig);

		frame.add(new CampaignMainFrame(database, targetSize.height));

		// Without DO_NOTHING_ON_CLOSE the window would be hidden before the confirmation in
		// windowClosing could be answered.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
	}

	private List<Image> getImages() {
		List<Image> images = new ArrayList<>();
		try {
			BufferedImage img512;
			Image img = ImageToolkit.getImage("Assets\\SoulstoneMonster512.png");
			// Copying into a BufferedImage gives ImageToolkit.resize a buffered ARGB source.
			img512 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = (Graphics2D) img512.getGraphics();
			images.add(img512);
			g.drawImage(img, 0, 0, null);
			g.dispose();

			// Halves the size each step, adding 256, 128, 64 and 32 pixel variants; the loop stops
			// at 16. A failed resize skips only that size.
			for (int i = 256; i >= 32; i /= 2) {
				try {
					images.add(ImageToolkit.resize(img512, i, i));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Images collected before the failure are still returned.
			log.warn("Could not load images.", e);
		}
		return images;
	}

	@Override
	public void shuttingDown() {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		int answer = JOptionPane.showConfirmDialog(
				frame,
				"All unsaved changes will be lost.", "Really quit?",
				JOptionPane.OK_CANCEL_OPTION);
		// Cancel or dismissing the dialog keeps the editor open.
		if (answer == JOptionPane.OK_OPTION) {
			System.exit(0);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {

	}

	public static void main(String[] args) {
		// Any exception from start() is logged here.
		try {
			new CampaignUI().start();
		} catch (Exception e) {
			log.warn("Could not start the application.", e);
		}
	}
}
