/*
 * Starts the character generator desktop application. init shows an undecorated splash window,
 * builds the main frame around a MainPanel backed by a file-system storage, keeps the splash up
 * for at least three seconds and then shows the frame. main starts the application and, when the
 * first argument is a port from 1 to 65535, serves the panel's CharacterManagement over HTTP
 * through exposeCharacterDatabase. Closing the frame goes through windowClosing, which asks before
 * exiting, and shuttingDown stops the HTTP server if one was started.
 */
package de.valnelio.soulstone.chargen.start;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.ui.MainPanel;
import de.valnelio.yogsothothcommunication.request.abstraction.InterfaceAbstractionServer;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SoulstoneChargen extends Application implements WindowListener{
	
	private static final Logger log = LoggerFactory.getLogger(SoulstoneChargen.class);

	private JFrame frame;
	private MainPanel mainPanel;

	private HttpRequestServer httpServer;
	
	public SoulstoneChargen() {
	}
	
	@Override
	protected void init() {
		// Splash screen
		JFrame splash = new JFrame();
		splash.setIconImages(this.getImages());
		int splashW = 700;
		int splashH = 350;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double w = screenSize.getWidth();
		double h = screenSize.getHeight();
		// Centres the splash on the screen, e.g. on 1920x1080 it lands at (960-350, 540-175) =
		// (610, 365).
		splash.setLocation((int)w/2 - splashW/2, (int)h/2 - splashH/2);
		splash.setSize(splashW, splashH);
		splash.setMinimumSize(new Dimension(splashW, splashH));
		// The splash has no title bar and ignores close requests; only the setVisible(false) call
		// after the wait removes it.
		splash.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		splash.setUndecorated(true);
		
		JPanel paSplash = new JPanel();
		paSplash.setBorder(BorderFactory.createLineBorder(new Color(127, 127, 255), 3));
		splash.add(paSplash);
		paSplash.setBackground(Color.WHITE);
		paSplash.setLayout(new BorderLayout());
		
		// If the icon cannot be loaded, the splash shows only the text column.
		BufferedImage imgSplash = ImageToolkit.getImage("Icons\\Soulstone512.png");
		if(imgSplash != null) {
			imgSplash = ImageToolkit.resize(imgSplash, 256, 256);
			ImageIcon splashIcon = new ImageIcon(imgSplash);
			JLabel laSplash = new JLabel(splashIcon);
			laSplash.setBorder(BorderFactory.createLineBorder(Color.WHITE, 20));
			paSplash.add(laSplash, BorderLayout.WEST);
		}
		
		// One column with as many rows as added; the empty labels at the start and end pad the
		// text vertically.
		JPanel paSplashText = new JPanel(new GridLayout(0, 1));
		paSplashText.setBackground(Color.WHITE);
		paSplashText.add(new JLabel());
		JLabel la;
		
		la = new JLabel("Soulstone");
		la.setFont(new Font("Calibri", Font.BOLD, 40));
		la.setHorizontalAlignment(JLabel.CENTER);
		paSplashText.add(la);
		
		la = new JLabel("Character Generator");
		la.setFont(new Font("Calibri", Font.BOLD, 35));
		la.setHorizontalAlignment(JLabel.CENTER);
		paSplashText.add(la);
		
		la = new JLabel("by Erik Lindqvist");
		la.setFont(new Font("Calibri", Font.BOLD, 20));
		la.setForeground(Color.LIGHT_GRAY);
		la.setHorizontalAlignment(JLabel.CENTER);
		paSplashText.add(la);
		
		paSplashText.add(new JLabel());
		paSplash.add(paSplashText, BorderLayout.CENTER);
		
		// Taken before the frame and storage are built, so that setup time counts toward the
		// three-second splash.
		long start = TimeToolkit.now();
		splash.setVisible(true);
				
		
		// Create the frame.
		this.frame = new JFrame("Soulstone Character Generator v2.1");
		this.frame.setIconImages(this.getImages());
		this.frame.setSize(1024, 768);
		this.frame.setLocation(100, 100);
		this.frame.setMinimumSize(new Dimension(800, 600));
		
		try {
			// Set before MainPanel is created so its components use the system look and feel; if
			// that fails the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			// Do nothing. Fail quietly.
		}
		
		this.frame.addWindowListener(this);
		
		// Set up back end.
		FileSystemStorageConfig storageConfig = new FileSystemStorageConfig("soulstone");
		storageConfig.cacheContainerValidity = true;
		storageConfig.cacheBehavior = FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_ALL;
		storageConfig.cacheResetSeconds = 10;
		Storage database = new FileSystemStorage(storageConfig);
		
		this.mainPanel = new MainPanel(database, frame);
		this.frame.add(this.mainPanel);
		
		// Closing the window does nothing by itself; the frame only closes through the System.exit
		// in windowClosing.
		this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// Wait until splash screen is over
		long rest = 3000 - (TimeToolkit.now() - start);
		if(rest > 0)
			TimeToolkit.sleep(rest);
		
		splash.setVisible(false);
		
		// show frame.
		this.frame.setVisible(true);
	}
	
	/**
	 * Builds the window icon list from one 512-pixel image: an ARGB copy plus scaled versions. It
	 * returns an empty list if the image is missing or loading fails.
	 */
	private List<Image> getImages() {
		List<Image> images = new ArrayList<>();
		try {
			Image img = ImageToolkit.getImage("Icons\\Soulstone512.png");
			if(img != null) {
				// Draws the loaded image into an ARGB buffer of the same size; the buffer is
				// already in the list, so the drawing shows up there too.
				BufferedImage img512 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = (Graphics2D)img512.getGraphics();
				images.add(img512);
				g.drawImage(img, 0, 0, null);
				g.dispose();
				// Produces sizes 256, 128, 64 and 32, stopping when i reaches 16; a size that
				// fails to resize is just left out.
				for(int i=256; i >= 32; i/=2) {
					try {
						images.add(ImageToolkit.resize(img512, i, i));
					} catch (Exception eemm) {
						// Don't do anything. Fail quiet.
					}
				}
			}
		} catch (Exception e) {
			log.warn("Could not load images.", e);
		}
		return images;
	}
	
	/**
	 * Polls every 100 ms until init has assigned mainPanel, so it may be called right after start
	 * from another thread.
	 */
	public void exposeCharacterDatabase(int port) {
		while(this.mainPanel == null) {
			TimeToolkit.sleep(100);
		}
		// Only one HTTP server per instance: the first call builds and starts it, and any later
		// call throws.
		if(this.httpServer == null) {
			CharacterManagement management = this.mainPanel.getCharacterManagement();
			InterfaceAbstractionServer<CharacterManagement> server = new InterfaceAbstractionServer<>(management, CharacterManagement.class);
			this.httpServer = new HttpRequestServer(port, server);
			this.httpServer.start(); 
			return;
		}
		throw new RuntimeException("Attempting to expose multiple REST interfaces. THIS DOES NOT WORK (or at least I was too lazy to make it work)!");
	}
	
	@Override
	public void shuttingDown() {
		if(this.httpServer != null) {
			this.httpServer.stop();
		}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
		// Do nothing
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
		// Do nothing.
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// OK returns the same value as YES_OPTION (0), so pressing OK exits; Cancel or closing the
		// dialog keeps the program running.
		int answer = JOptionPane.showConfirmDialog(this.frame, "All current changes will be lost.", "Really quit?", JOptionPane.OK_CANCEL_OPTION);
		if(answer == JOptionPane.YES_OPTION) {
			// Quit program
			System.exit(0);
		}
		// else - do nothing
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
		// Do nothing.
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
		// Do nothing.
		
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
		// Do nothing.
		
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
		// Do nothing.
	}
	
	/**
	 * The optional first argument is the port for the REST interface; without it only the desktop
	 * window runs.
	 */
	public static void main(String[] args) {
		try {
			SoulstoneChargen chargen = new SoulstoneChargen();
			chargen.start();
			if(args.length > 0) {
				try {
					int port = Integer.parseInt(args[0]);
					// 0xFFFF is 65535, so "8080" is used while "0" or "70000" only logs an error;
					// a non-number such as "abc" throws in parseInt and is logged by the catch
					// below.
					if(port > 0 && port <= 0xFFFF) {
						chargen.exposeCharacterDatabase(port);
						log.info("Character management exposed at port {}.", port);
					} else {
						log.error("Could not expose to " + args[0] + ": not in port range.");
					}
				} catch (Exception e) {
					log.error("Could not expose to " + args[0] + ".", e);
				}
			} else {
				log.info("No character management exposed. Use the desired port number as a call parameter if you want to access the character management via REST.");
			}
		} catch (Exception e) {
			// Startup failures are only logged; no dialog is shown.
			log.error("Could not start the application.", e);
		}
	}
}
