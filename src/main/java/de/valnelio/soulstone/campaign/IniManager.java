/*
 * Desktop entry point for the initiative manager: init builds a 1600 by 950 window with icons and
 * the cross-platform look and feel, and hosts an IniPanel given "ini.txt" as its save file. Unlike
 * the campaign editor it stays resizable and passes no asset folder to UI.init. Closing goes
 * through windowClosing, which exits only after confirmation.
 */
package de.valnelio.soulstone.campaign;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.soulstone.campaign.ini.IniPanel;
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

public class IniManager extends Application implements WindowListener {

	private static final Logger log = LoggerFactory.getLogger(IniManager.class);

	private JFrame frame;

	@Override
	protected void init() {
		frame = new JFrame("Soulstone Initiative Manager");
		List<Image> images;
		// A failure that escapes getImages falls back to an empty list, so the window simply gets
		// no icon.
		try {
			images = getImages();
		} catch (Exception e) {
			images = new ArrayList<>();
		}
		if (!images.isEmpty()) {
			frame.setIconImages(getImages());
		}

		Dimension targetSize = new Dimension(1600, 950);
		UI.init(targetSize.height, frame.getRootPane(), null);
		frame.setSize(targetSize);
		frame.setUndecorated(false);
		frame.setLocation(10, 50);
		try {
			// Applied before IniPanel is built, so its components use the cross-platform look; a
			// failure leaves the default look.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
			//not interested.
		}
		frame.addWindowListener(this);

		String saveFile = "ini.txt";
		frame.add(new IniPanel(saveFile));

		// Keeps the frame open until the windowClosing dialog is answered with OK.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
	}

	private List<Image> getImages() {
		List<Image> images = new ArrayList<>();
		try {
			BufferedImage img512;
			// Loaded without a folder prefix; the 512 image is copied into an ARGB buffer and then
			// scaled to 256, 128, 64 and 32 pixels, skipping sizes whose resize fails.
			Image img = ImageToolkit.getImage("SoulstoneMonsterGen512.png");
			img512 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = (Graphics2D) img512.getGraphics();
			images.add(img512);
			g.drawImage(img, 0, 0, null);
			g.dispose();

			for (int i = 256; i >= 32; i /= 2) {
				try {
					images.add(ImageToolkit.resize(img512, i, i));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// Logs and returns whatever was collected, possibly nothing.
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
		// Any answer other than OK leaves the manager running with its state intact.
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
			new IniManager().start();
		} catch (Exception e) {
			log.warn("Could not start the application.", e);
		}
	}
}
