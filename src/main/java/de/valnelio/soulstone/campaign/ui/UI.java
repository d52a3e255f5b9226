package de.valnelio.soulstone.campaign.ui;

import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.FileBasedImageCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * THE central UI-core class, controlling all design aspects.
 * Some basics like colors and font types can be found here.
 * Some colors are of a 'fixed' class like COLOR_SELECTOR
 * and some are always bound to the same layout role, like
 * COLOR_BACKGOUND. Size can be controlled pretty similarly,
 * where there is no 'size-flag' and 5 always means: humble
 * distance instantly linked to the current layout.
 * 
 *
 */
public class UI {

	/**
	 * To be able to distinguish equal image-paths with different
	 * filters, conversion, etc., this needs to be introduced
	 */
	public static final String SEPARATOR = "+";

	// -------------------------- //
	// -----Color-Semantics------ //
	// -------------------------- //

	public static final Color COLOR_BACKGROUND = new Color(95, 95, 95);
	public static final Color COLOR_BACKGROUND_INACTIVE = new Color(63, 63, 63);
	public static final Color COLOR_BACKGROUND_DARK = new Color(15, 15, 15);
	public static final Color COLOR_BACKGROUND_BUTTON = new Color(191, 191, 191);
	public static final Color COLOR_BACKGROUND_BUTTON_INACTIVE = new Color(127, 127, 127);
	public static final Color COLOR_BACKGROUND_INVERSE = new Color(223, 223, 223);
	public static final Color COLOR_BACKGROUND_INPUT = new Color(223, 223, 223);

	public static final Color COLOR_SELECTOR = new Color(63, 63, 63);
	public static final Color COLOR_SELECTOR_SELECTED = new Color(127, 127, 127);

	public static final Color COLOR_FOREGROUND = new Color(223, 223, 223);
	public static final Color COLOR_FOREGROUND_INACTIVE = new Color(127, 127, 127);
	public static final Color COLOR_FOREGROUND_BUTTON = new Color(63, 63, 63);
	public static final Color COLOR_FOREGROUND_BUTTON_INACTIVE = new Color(31, 31, 31);
	public static final Color COLOR_FOREGROUND_INVERSE = new Color(31, 31, 31);
	public static final Color COLOR_FOREGROUND_INPUT = new Color(7, 7, 7);

	public static final Color COLOR_FRAME = new Color(15, 15, 15);

	// ------------------------- //
	// -----Size-Semantics------ //
	// ------------------------- //

	/**
	 * BIG : FONT_TABS, FONT_TITLE<br />
	 * medium : FONT_LABELS<br />
	 * small : FONT_REMARKS<br />
	 * TINY : Not existent!
	 */
	public static Font FONT_TABS, FONT_TITLE, FONT_LABELS_BOLD, FONT_LABELS, FONT_INPUT, FONT_REMARKS, FONT_TECH;

	/**
	 * Set by init from baseDistance; they stay 0 until init runs.
	 */
	public static int ICON_SIZE_BIG, ICON_SIZE_MEDIUM, ICON_SIZE_SMALL;
	
	/**
	 * Caps how many keys recolorKeys keeps; the oldest key is dropped first.
	 */
	public static int RECOLOR_MAX_SIZE = 1000;

	// --------------------------- //
	// -----Core-knowledge------- //
	// --------------------------- //

	//tmp
	private static JComponent parentComponent;
	
	//caches
	private static Map<String, BufferedImage> imageCache, resizeCache, recolorCache;
	/**
	 * Recolor keys in order of last use, most recent at the end.
	 */
	private static List<String> recolorKeys = new ArrayList<>();
	
	/**
	 * This has to be called once, preferably at the start of the application.
	 * Other than setting up some basics, it can greatly imrpve
	 * efficiency of some image-heavy processes (since this
	 * ui is essentially iamge-based) by providing a directory.
	 * Please note that as an application with that many image
	 * and graphics intervention, this is one of the most important
	 * parameters, greatly effecting ease-of-use and even practical 
	 * reliability.
	 * 
	 * @param baseDistance
	 * @param parent
	 * @param cacheDir
	 */
	public static void init(int baseDistance, JComponent parent, String cacheDir) {
		// Kept as the owner of dialogs opened by confirm.
		parentComponent = parent;
		// Without a cache directory every cache is an in-memory map; with one, each cache lives in
		// its own subfolder of cacheDir.
		if(cacheDir == null) {
			imageCache = new HashMap<>();
			resizeCache = new HashMap<>();
			recolorCache = new HashMap<>();
		} else {
			File f = FileToolkit.getFileByPath(cacheDir+File.separator+"imgCache");
			imageCache = new FileBasedImageCache(f, 1024);
			f = FileToolkit.getFileByPath(cacheDir+File.separator+"resizeCache");
			resizeCache = new FileBasedImageCache(f, 1024);
			f = FileToolkit.getFileByPath(cacheDir+File.separator+"recolorCache");
			recolorCache = new FileBasedImageCache(f, 128);
		}
		// Integer division: baseDistance 1200 gives big 24, medium 20 (1200/60) and small 17
		// (1200/70).
		int scale = 50;
		int big = baseDistance / (scale);
		int medium = baseDistance / (scale + 10);
		int small = baseDistance / (scale + 20);
		FONT_TABS = new Font("Calibri", Font.BOLD, big);
		FONT_TITLE = new Font("Calibri", Font.BOLD, big);
		FONT_LABELS_BOLD = new Font("Calibri", Font.BOLD, medium);
		FONT_LABELS = new Font("Calibri", Font.PLAIN, medium);
		FONT_INPUT = new Font("Calibri", Font.PLAIN, medium);
		FONT_REMARKS = new Font("Calibri", Font.PLAIN, small);
		FONT_TECH = new Font("Consolas", Font.PLAIN, medium);

		ICON_SIZE_SMALL = 1;
		ICON_SIZE_MEDIUM = 1;
		ICON_SIZE_BIG = 2;
		// Two patterns alternate, and base doubles after each "three" step, until BIG reaches
		// baseDistance/15. BIG goes 24, 32, 48, 64, 96, so for 1200 (target 80) the loop ends at
		// small 48, medium 32, big 96. Below 45 the loop is skipped and the sizes stay 1, 1, 2.
		boolean three = true;
		int base = 4;
		while (ICON_SIZE_BIG < baseDistance / 15) {
			if (three) {
				ICON_SIZE_SMALL = base * 3;
				ICON_SIZE_MEDIUM = base * 2;
				ICON_SIZE_BIG = base * 2 * 3;
				three = false;
				base = base * 2;
			} else {
				ICON_SIZE_SMALL = base;
				ICON_SIZE_MEDIUM = base * 3;
				ICON_SIZE_BIG = base * 2 * 2;
				three = true;
			}
		}

	}

	// --------------------------- //
	// -------Components---------- //
	// --------------------------- //

	public static JButton createButton(String text, ActionListener listener) {
		// Text buttons share the flat look of icon buttons: light background, dark text, no
		// border.
		JButton bu = new JButton(text);
		bu.addActionListener(listener);
		bu.setBackground(COLOR_BACKGROUND_BUTTON);
		bu.setForeground(COLOR_FOREGROUND_BUTTON);
		bu.setOpaque(true);
		bu.setFont(UI.FONT_LABELS_BOLD);
		bu.setBorderPainted(false);
		return bu;
	}

	/**
	 * Remember that the symbols provided with this UI are white!
	 * 
	 * @param filename
	 * @param size
	 * @param listener
	 * @return
	 */
	public static JButton createIconButton(String filename, int size, ActionListener listener) {
		JButton bu = createIconButton(resize(filename, size, size), listener);
		return bu;
	}

	/**
	 * Tints the grey pixels of the symbol with the given color;
	 * black pixels are left unchanged.
	 * 
	 * @param filename
	 * @param size
	 * @param color
	 * @param listener
	 * @return
	 */
	public static JButton createRecoloredIconButton(String filename, int size, Color color, ActionListener listener) {
		JButton bu = createIconButton(resizeAndColor(filename, size, size, color), listener);
		return bu;
	}

	/**
	 * Common styling for both icon button variants.
	 */
	private static JButton createIconButton(BufferedImage icon, ActionListener listener) {
		JButton bu = new JButton(new ImageIcon(icon));
		bu.addActionListener(listener);
		bu.setBackground(COLOR_BACKGROUND_BUTTON);
		bu.setForeground(COLOR_FOREGROUND_BUTTON);
		bu.setOpaque(true);
		bu.setFont(UI.FONT_LABELS_BOLD);
		bu.setBorderPainted(false);
		return bu;
	}

	/**
	 * Remember that the symbols provided with this UI are white!
	 * 
	 * @param filename
	 * @param size
	 * @return
	 */
	public static JLabel createIcon(String filename, int size) {
		JLabel result = new JLabel(new ImageIcon(resize(filename, size, size)));
		return result;
	}

	/**
	 * Tints the grey pixels of the symbol with the given color;
	 * black pixels are left unchanged.
	 * 
	 * @param filename
	 * @param size
	 * @param color
	 * @return
	 */
	public static JLabel createRecoloredIcon(String filename, int size, Color color) {
		JLabel result = new JLabel(new ImageIcon(resizeAndColor(filename, size, size, color)));
		return result;
	}

	public static boolean confirm(String question) {
		// Only an explicit Yes returns true; No or closing the dialog returns false.
		if(JOptionPane.showConfirmDialog(parentComponent, question, "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}			
	}
	
	// --------------------------- //
	// -------Operations---------- //
	// --------------------------- //

	public static BufferedImage resizeAndColor(String path, int width, int height, Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		//check cache
		String key = path + SEPARATOR + width + SEPARATOR + height + SEPARATOR + r + SEPARATOR + g + SEPARATOR + b;
		if(recolorCache.containsKey(key)) {
			return recolorCache.get(key);
		}
		//operate
		BufferedImage img = resize(path, width, height);
		// resize may return the instance stored in resizeCache, so painting must happen on a copy
		// or the cached image would be tinted too.
		img = deepCopy(img);
		for (int x = 0; x < img.getWidth(); ++x) {
			for (int y = 0; y < img.getHeight(); ++y) {
				repaint(x, y, img, color);
			}
		}
		//fill cache
		putRecolor(key, img);
		return img;
	}

	/**
	 * Only grey, non-black pixels are tinted, each channel scaled by the tint. Grey 200 with tint
	 * (255, 128, 0) becomes (200, 100, 0). The pixel's alpha is kept, and pixels with all channels
	 * 0 are left alone.
	 */
	private static synchronized void repaint(int x, int y, BufferedImage img, Color color) {
		Color current = new Color(img.getRGB(x, y), true);
		int currentR = current.getRed();
		int currentG = current.getGreen();
		int currentB = current.getBlue();
		if (currentR == currentG && currentG == currentB && currentR != 0) {
			// maintaining transparency!
			int r = (currentR * color.getRed()) / 255;
			int g = (currentG * color.getGreen()) / 255;
			int b = (currentB * color.getBlue()) / 255;
			img.setRGB(x, y, new Color(r, g, b, current.getAlpha()).getRGB());
		}
	}
	
	/**
	 * A key already present moves to the end. A new key drops the oldest once RECOLOR_MAX_SIZE
	 * keys are held.
	 */
	private static synchronized void putRecolor(String key, BufferedImage img) {
		if(recolorKeys.contains(key)) {
			recolorKeys.remove(key);
		} else if(recolorKeys.size() >= RECOLOR_MAX_SIZE) {
			recolorCache.remove(recolorKeys.remove(0));
		}
		recolorKeys.add(key);
		recolorCache.put(key, img);
	}

	/**
	 * Results are cached by path and size.
	 * 
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public static BufferedImage resize(String path, int width, int height) {
		//check cache
		String key = path + SEPARATOR + width + SEPARATOR + height;
		// A cache hit returns the stored instance itself; callers that draw on it must copy it
		// first, as resizeAndColor does.
		if(resizeCache.containsKey(key)) {
			return resizeCache.get(key);
		}
		//operate
		BufferedImage img = getImage(path);
		img = ImageToolkit.resize(img, width, height, ImageToolkit.RESIZE_METHOD_EXPAND_AND_SHRINK);
		//put in cache
		resizeCache.put(key, img);
		return img;
	}

	/**
	 * Loads Assets\<path>.png once and caches that image. Callers get a copy, so later changes do
	 * not touch the cached image. If copying throws, the path and stack trace are printed and the
	 * cached image itself is returned.
	 */
	private static BufferedImage getImage(String path) {
		BufferedImage img;
		if(imageCache.containsKey(path)) {
			img = imageCache.get(path);
		} else {
			img = ImageToolkit.getImage("Assets\\" + path + ".png");
			imageCache.put(path, img);
		}
		try {
			img = deepCopy(img);
		} catch (Exception e) {
			System.err.println(path);
			e.printStackTrace();
		}
		return img;
	}
	
	/**
	 * Returns base names of the .png files in the subfolder, with the extension matched in any
	 * case. "Quill.png" becomes "Quill", the form resize expects. Returns an empty list when the
	 * folder is not a directory.
	 */
	public static List<String> getFilenames(String subfolder) {
		List<String> result = new ArrayList<>();
		File dir = FileToolkit.getFileByPath("Assets\\"+subfolder);
		if(dir.isDirectory() && dir.exists()) {
			for(File file : dir.listFiles((directory, name)->name.toLowerCase().endsWith(".png"))) {
				String str = file.getAbsolutePath();
				str = StringToolkit.cutFromLast(str, File.separator);
				str = StringToolkit.cutToLast(str, ".");
				result.add(str);
			}
		} else return result;
	
		return result;
	}
	
	// --------------------------- //
	// ---------Builder----------- //
	// --------------------------- //

	/**
	 * Returns an invisible element that has the label on it's left and the desired
	 * request on it's right side. Use this to create standard input-rows!
	 * 
	 * @param label
	 * @param component
	 * @return
	 */
	public static JComponent addLabel(String label, JComponent component) {
		// The label is fixed at 100 px wide and as tall as the bold label font size, with a 5 px
		// left inset; the component takes the remaining width.
		JPanel pa = new JPanel(new BorderLayout(5, 5));
		pa.setOpaque(false);
		JLabel la = new JLabel(label);
		la.setPreferredSize(new Dimension(100, FONT_LABELS_BOLD.getSize()));
		la.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		la.setFont(UI.FONT_LABELS_BOLD);
		la.setForeground(UI.COLOR_FOREGROUND);
		pa.add(la, BorderLayout.WEST);
		pa.add(component, BorderLayout.CENTER);
		return pa;
	}

	/**
	 * Copies the raster so later pixel changes do not reach the source; image properties are not
	 * carried over.
	 */
	public static BufferedImage deepCopy(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		WritableRaster raster = bi.copyData(null);
		return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	}

}
