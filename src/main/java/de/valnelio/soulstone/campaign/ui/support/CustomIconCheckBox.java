/*
 * Shows an image label in a one-cell grid and toggles a selected flag on each left click of that
 * label. The state shows through the panel's background colour and a lowered or raised bevel
 * border. setSelected stores the flag, restyles the panel and notifies a copy of the registered
 * listeners.
 */
package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>The {@code CustomIconCheckBox} is very similar to the {@link CustomCheckBox}.</p>
 * <p>It shows an icon with a tooltip and marks its state by background colour and a lowered or raised border.</p>
 */
public class CustomIconCheckBox extends JPanel {
	
	private static final long serialVersionUID = 715098729163467511L;

	private boolean selected;
	
	private List<ChangeListener> listeners;
	
	public CustomIconCheckBox(BufferedImage icon, String tooltip, boolean initial) {
		super(new GridLayout(1, 1));
		
		JLabel la = new JLabel(new ImageIcon(icon));
		la.setToolTipText(tooltip);
		
		this.add(la);
		
		// Must exist before setSelected below, which walks the listeners; the list is still empty
		// then, so the initial state notifies no one.
		listeners = new ArrayList<ChangeListener>();
		
		this.setSelected(initial);
		
		// Attached to the label rather than the panel, so a click on the bevel border around the
		// label does not toggle.
		la.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					setSelected(!isSelected());
				}
				
			}
			
		});
		
		
	}
	
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Restyles and notifies on every call, also when the value is unchanged.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		
		this.updateIcon();
		
		for (ChangeListener listener : getListeners()) {
			listener.stateChanged(new ChangeEvent(this));
		}
		
	}
	
	private void updateIcon() {
		if (selected) {
			this.setBackground(UI.COLOR_SELECTOR_SELECTED);
			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		} else {
			this.setBackground(UI.COLOR_SELECTOR);
			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}
		
	}
	
	public synchronized void addChangeListener(ChangeListener listener) {
		if (listener != null) listeners.add(listener);
	}
	
	public synchronized void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	public synchronized List<ChangeListener> getListeners() {
		return new ArrayList<ChangeListener>(listeners);
	}
	
}
