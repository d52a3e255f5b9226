package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The {@code CustomSelector} enables users to choose from a small range of options.
 */
public class CustomSelector extends JPanel {
	
	private static final long serialVersionUID = 235412510511438773L;
	
	private Map<String, JLabel> map;
	private String selected;
	
	private List<ChangeListener> changeListeners;
	
	/**
	 * Create a Horizontal {@code CustomSelector}.
	 */
	public CustomSelector() {
		// One row with as many columns as options.
		this(1, 0);
	}
	
	/**
	 * Create a {@code CustomSelector} with the defined orientation.
	 * @param horizontal : {@code true} for a single row, {@code false} for a single column.
	 */
	public CustomSelector(boolean horizontal) {
		// (1, 0) is one row, (0, 1) is one column.
		this(horizontal ? 1 : 0, horizontal ? 0 : 1);
	}
	
	/**
	 * Creates a {@code CustomSelector} with the defined amount of columns and rows.
	 * @param rows
	 * @param columns
	 */
	public CustomSelector(int rows, int columns) {
		super(new GridLayout(rows, columns, 5, 5));
		
		this.setOpaque(false);
		
		this.map = new HashMap<String, JLabel>();
		this.selected = null;
		
		this.changeListeners = new ArrayList<ChangeListener>();
		
	}
	
	/**
	 * Adds an icon to the group of options; the first added option becomes selected.
	 * @param icon
	 * @param code
	 */
	public synchronized void add(BufferedImage icon, String code) {
		// A null icon or a code without content is ignored silently.
		if (icon != null && StringToolkit.hasContent(code)) {
			JLabel la = new JLabel(new ImageIcon(icon));
			la.setToolTipText(StringToolkit.formatWord(code));
			
			// The first valid option becomes selected without notifying listeners.
			if (selected == null) {
				selected = code;
				la.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				la.setBackground(UI.COLOR_SELECTOR_SELECTED);
			} else {
				la.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				la.setBackground(UI.COLOR_SELECTOR);
			}
			
			la.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						setSelected(code);
					}
					
				}
				
			});
			
			// Labels are not opaque by default; without this the background colour would not show.
			la.setOpaque(true);
			this.add(la);
			
			// Adding a code twice shows both labels, but only the newer one is restyled on
			// selection.
			map.put(code, la);
			
			this.updateUI();
		}
		
	}
	
	/**
	 * Change the selected option to the specified {@link String}.
	 * @param select
	 */
	public void setSelected(String select) {
		// One event object is shared by all listeners.
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : executeReselect(select)) {
			listener.stateChanged(event);
		}
		
	}
	
	/**
	 * Makes the actual changes to the backers. Separated from the {@link #setSelected(String)} method so the listeners are notified outside the lock.
	 * @param select
	 * @return the listeners to notify, or an empty list if nothing changed.
	 */
	private synchronized List<ChangeListener> executeReselect(String select) {
		
		// Compared by reference: passing the same String object does nothing, while an equal but
		// distinct String restyles and notifies again.
		if (select != selected) {
			selected = select;
			
			for (String key : map.keySet()) {
				// An unknown code or null is still stored as selected, with every option raised.
				boolean thisIsIt = key.equals(select);
				
				map.get(key).setBorder(
						BorderFactory.createBevelBorder(
								thisIsIt ? BevelBorder.LOWERED : BevelBorder.RAISED
								)
						);
				
				map.get(key).setBackground(thisIsIt ? UI.COLOR_SELECTOR_SELECTED : UI.COLOR_SELECTOR);
				
			}
			
			return getChangeListeners();
		}
		
		return new ArrayList<ChangeListener>();
	}
	
	/**
	 * Returns you the {@link String} code of the selected option.
	 */
	public String getSelected() {
		return selected;
	}
	
	public synchronized List<ChangeListener> getChangeListeners() {
		return new ArrayList<ChangeListener>(changeListeners);
	}
	
	public synchronized void addChangeListener(ChangeListener listener) {
		if (listener != null) changeListeners.add(listener);
	}
	
	public synchronized void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}
	
	
	
	
}
