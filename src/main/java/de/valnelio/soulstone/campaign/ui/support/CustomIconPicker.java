/*
 * Lets the user pick an icon, shown on a button at the top, and a tint from a grid of colour
 * buttons below it, and tells listeners after either choice. Clicking the icon button opens a
 * modal icon dialog. Its result, or a click on a colour button, goes through setPickedIcon, which
 * stores the choice, loads and tints the image and notifies. adjustColorButtons keeps the lowered
 * bevel on the stored colour's button, and the first paint makes the icon button square.
 */
package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The {@code CustomIconPicker} enables the user to choose an icon from a dialog and a colour from a set of colour buttons.
 */
public class CustomIconPicker extends JPanel {

	private static final long serialVersionUID = -7147719734940187754L;

	/**
	 * This is the path to the folder of the icons: {@value #ICON_PATH}.
	 */
	public static final String ICON_PATH = "icons";
	
	/**
	 * Default icon size.
	 */
	private static final int ICON_SIZE = 24;
	
	private String iconFolder;
	private String iconName;
	private Color color = Color.WHITE;
	
	private Map<Color, JButton> colorButtons;
	
	private List<ChangeListener> listeners;
	
	private JButton buChosen;
	
	private boolean expandToLeft;
	
	private boolean initialized = false;
	
	/**
	 * 
	 * @param expandToLeft : If this is set {@code true} and a dialog is spawned, it opens to its left instead of right.
	 */
	public CustomIconPicker(boolean expandToLeft) {
		this.listeners = new ArrayList<ChangeListener>();
		this.colorButtons = new HashMap<Color, JButton>();
		this.expandToLeft = expandToLeft;
		
		// The dialog is opened later on the event thread, after this action handler has returned.
		this.buChosen = UI.createIconButton("Void", ICON_SIZE, (ae)->{
			SwingUtilities.invokeLater(()->{
				this.browse();
			});
			
		});
		
		this.setOpaque(false);
		this.setLayout(new BorderLayout(5, 5));
		this.add(buChosen, BorderLayout.NORTH);
		
		JPanel paColors = new JPanel(new GridLayout(0, 2));
		paColors.setOpaque(false);
		this.add(paColors, BorderLayout.CENTER);
		
		List<Color> colors = new ArrayList<Color>();
		
		colors.add(c( 31,  31,  31));
		colors.add(c(255, 255, 255));
		
		// Adds six greys (63, 95, 127, 159, 191 and 223), so there are 22 colours in all, laid out
		// as eleven rows of two.
		for (int i=63; i<255; i+=32) colors.add(c(i, i, i));
		
		colors.add(c(255,   0,   0));
		colors.add(c(191,   0,   0));
		colors.add(c(255, 127,   0));
		colors.add(c(191,  95,   0));
		colors.add(c(255, 255,   0));
		colors.add(c(191, 191,   0));
		colors.add(c(  0, 255,   0));
		colors.add(c(  0, 191,   0));
		colors.add(c(  0, 255, 255));
		colors.add(c(  0, 191, 191));
		colors.add(c( 95,  95, 255));
		colors.add(c(  0,   0, 255));
		colors.add(c(255,   0, 255));
		colors.add(c(191,   0, 191));
		
		for (Color c : colors) {
			JButton bu = new JButton();
			bu.setBackground(c);
			
			paColors.add(bu);
			
			// Keeps the current folder and name and changes only the colour, then notifies.
			bu.addActionListener((ae)->{
				setPickedIcon(iconFolder, iconName, c, true);
			});
			
			colorButtons.put(c, bu);
		}
		
		// The default white equals a palette entry, so its button starts lowered.
		this.adjustColorButtons();
		
	}
	
	/**
	 * @param folder : This is the name of the sub-folder with all the icons.
	 * @param name : This is the filename of the icon.
	 * @param color : This is the color of the icon; it is stored only if it is one of the colour options.
	 * @param notify : If {@code true}, the registered listeners are notified.
	 */
	public void setPickedIcon(String folder, String name, Color color, boolean notify) {
		this.iconFolder = folder;
		this.iconName = name;
		
		// A colour that is not a palette key leaves the stored colour and the button borders as
		// they were.
		if (colorButtons.containsKey(color)) {
			this.color = color;
			this.adjustColorButtons();
		}
		
		BufferedImage icon;
		
		// Without folder and name the image named Void is shown. Otherwise the path joins
		// ICON_PATH, folder and name with backslashes, and the image is tinted with the colour
		// argument.
		if (StringToolkit.hasContent(iconFolder, iconName)) {
			icon = UI.resizeAndColor(ICON_PATH + "\\" + iconFolder + "\\" + iconName, ICON_SIZE, ICON_SIZE, color);
		} else {
			icon = UI.resize("Void", ICON_SIZE, ICON_SIZE);
		}
		
		this.buChosen.setIcon(new ImageIcon(icon));
		
		if (notify) {
			notifyListeners();
		}
		
	}
	
	public String getIconFolder() {
		return this.iconFolder;
	}
	
	public String getIconName() {
		return this.iconName;
	}
	
	public Color getColor() {
		return this.color;
	}
	
	public synchronized void addChangeListener(ChangeListener listener) {
		if (listener != null) listeners.add(listener);
	}
	
	public synchronized void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	public synchronized List<ChangeListener> getChangeListeners() {
		return new ArrayList<ChangeListener>(listeners);
	}
	
	private void notifyListeners() {
		List<ChangeListener> listeners = getChangeListeners();
		
		for (ChangeListener listener : listeners) {
			listener.stateChanged(new ChangeEvent(this));
		}
		
	}
	
	private void browse() {
		IconDialog dialog = new IconDialog(this.iconFolder, this.iconName, this.color);
		
		Dimension dialogSize = new Dimension(620, 620);
		
		dialog.setSize(dialogSize);
		dialog.setUndecorated(true);
		
		// Example with expandToLeft: a picker at screen x 900 that is 60 wide gives 900 - 620 + 60
		// = 340, so the dialog's right edge lines up with the picker's at 960.
		Point location = getLocationOnScreen();
		
		if (expandToLeft) {
			int locationX = location.x - dialogSize.width + getWidth();
			location = new Point(locationX, location.y);
		}
		
		dialog.setLocation(location);
		dialog.setModal(true);
		// A modal dialog blocks here until it closes, so its result can be read right after
		// dispose.
		dialog.setVisible(true);
		dialog.dispose();
		
		if (dialog.hasChanged()) {
			// Only the icon changes; the current colour is kept.
			this.setPickedIcon(dialog.getSelectedFolder(), dialog.getSelectedIcon(), this.color, true);
		}
		
	}
	
	/**
	 * Makes the icon button square at the panel's current width, which is only known after the
	 * panel has been laid out.
	 */
	private void build() {
		int w = getWidth();
		
		Dimension iconDimension = new Dimension(w, w);
		
		this.buChosen.setPreferredSize(iconDimension);
	}
	
	private void adjustColorButtons() {
		
		for (Color key : colorButtons.keySet()) {
			if (key.equals(this.color)) {
				colorButtons.get(key).setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			} else {
				colorButtons.get(key).setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			}
			
		}
		
		
		
	}
	
	
	private Color c(int r, int g, int b) { return new Color(r, g, b); }
	
	@Override
	public Component add(Component comp) {
		JPanel pa = new JPanel(new BorderLayout());
		pa.setOpaque(false);
		pa.add(comp);
		
		return super.add(pa);
	}
	
	@Override
	public void paint(Graphics g) {
		// The first paint draws nothing. It sizes the icon button from the now known width, and
		// updateUI then causes a new layout and repaint that paints normally.
		if (initialized) {
			super.paint(g);
		} else {
			this.build();
			this.initialized = true;
			this.updateUI();
		}
		
	}
	
	
	
	
}
