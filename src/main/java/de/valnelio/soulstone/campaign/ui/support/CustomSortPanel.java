package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.GridLayout;
import java.awt.Point;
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
 * The {@code CustomSortPanel} is a {@link JPanel}-wrapper, that allows the user to customize the order of a list of (usually) icons.<br>
 * The user can swap the {@link JLabel Icons} by dragging them over one another.
 */
public class CustomSortPanel extends JPanel {
	
	private static final long serialVersionUID = -4568449823123499646L;
	
	private List<ChangeListener> listeners;
	
	private JLabel[] laIcon;
	
	private List<String> order;
	private Map<String, JLabel> map;
	
	
	public CustomSortPanel(List<String> elements, List<BufferedImage> icons) {
		// One row with a column per element.
		super(new GridLayout(1, 0, 5, 5));
		
		this.setOpaque(false);
		
		// Texts act as keys, so elements should be distinct; a duplicate text maps only to its
		// last label.
		this.order = new ArrayList<String>(elements);
		
		this.listeners = new ArrayList<ChangeListener>();
		
		this.laIcon = new JLabel[elements.size()];
		this.map = new HashMap<String, JLabel>();
		
		for (int i=0; i<elements.size(); i++) {
			String text = elements.get(i);
			
			JLabel la;
			// Icons are matched by index; a missing list or a shorter one falls back to a text
			// label.
			if (icons != null && icons.size() > i) {
				la = new JLabel(new ImageIcon(icons.get(i)));
			} else {
				la = new JLabel(text);
			}
			
			la.setToolTipText(text);
			la.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			la.setBackground(UI.COLOR_SELECTOR);
			la.setOpaque(true);
			
			la.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// Swing delivers the release to the label where the press started, so the
						// drop target is found by screen position.
						Point p = e.getLocationOnScreen();
						swapByComponent(la, p.x, p.y);
					}
					
				}
				
			});
			
			map.put(text, la);
			
			laIcon[i] = la;
			
		}
		
		arrangeLabels();
		
		
	}
	
	
	/**
	 * This finds the label under the given screen point and swaps it with {@code laSwap}.
	 * @param laSwap : This is the label that the user tries to displace.
	 * @param x : This is the screen's x-coordinate where the user let go of the mouse.
	 * @param y : This is the screen's y-coordinate where the user let go of the mouse.
	 */
	private void swapByComponent(JLabel laSwap, int x, int y) {
		
		for (JLabel la : laIcon) {
			
			// Releasing over the dragged label itself or outside every label changes nothing.
			if (la != laSwap) {
				if (contains(la, x, y)) {
					swap(la, laSwap);
					break;
				}
				
			}
			
		}
		
		
	}
	
	/**
	 * This checks if the JLabel is located on the point.
	 * @param la : The label that is looked-at.
	 * @param x : This is the x-coordinate of the requested point.
	 * @param y : This is the y-coordinate of the requested point.
	 * @return {@code true} if the point is located inside the JLabel.
	 */
	private boolean contains(JLabel la, int x, int y) {
		Point pos = la.getLocationOnScreen();
		
		int w = la.getWidth();
		int h = la.getHeight();
		
		// Right and bottom edges are excluded, so neighbouring labels never both match.
		if (x >= pos.x && y >= pos.y &&
			x < (pos.x + w) && y < (pos.y + h)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reverse lookup by scanning the map; null if the label is not registered.
	 */
	private String getString(JLabel la) {
		
		for (String key : map.keySet()) {
			if (map.get(key).equals(la)) return key;
		}
		
		
		return null;
	}
	
	
	private synchronized void swap(JLabel laA, JLabel laB) {
		if (!laA.equals(laB)) {
			String textA = getString(laA);
			String textB = getString(laB);
			
			// Both labels must map to texts, otherwise the order stays untouched.
			if (StringToolkit.hasContent(textA, textB)) {
				// Swaps the two texts' positions: [a, b, c] with a and c gives [c, b, a].
				List<String> orderTmp = new ArrayList<String>(order);
				order.clear();
				
				for (int i=0; i<orderTmp.size(); i++) {
					String value = orderTmp.get(i);
					
					if (textA.equals(value)) {
						order.add(textB);
					} else if (textB.equals(value)) {
						order.add(textA);
					} else {
						order.add(orderTmp.get(i));
					}
				}
				
				// Reached from swap, the listeners run while this panel's lock is held.
				arrangeLabels();
			}
			
		}
		
		
	}
	
	public synchronized List<String> getOrder() {
		// Returns the live list: swaps change it in place, but setOrder replaces it, so a list
		// fetched earlier stops tracking after that.
		return this.order;
	}
	
	
	public void setOrder(List<String> newOrder) {
		
		executeSetOrder(newOrder);
		// Runs outside the lock and notifies the listeners.
		arrangeLabels();
		
	}
	
	public synchronized void executeSetOrder(List<String> newOrder) {
		
		// Unknown and repeated entries are dropped and missing ones appended in their previous
		// order: [a, b, c] with [c, x, c] gives [c, a, b].
		List<String> tmp = new ArrayList<String>();
		
		for (String entry : newOrder) {
			if (order.contains(entry) && !tmp.contains(entry)) tmp.add(entry);
		}
		
		for (String entry : order) {
			if (!tmp.contains(entry)) tmp.add(entry);
		}
		
		order = tmp;
		
	}
	
	private void arrangeLabels() {
		// Rebuilds the row from the order and notifies on every call, including from the
		// constructor before any listener exists.
		this.removeAll();
		
		for (String entry : order) {
			this.add(map.get(entry));
		}
		
		this.updateUI();
		
		for (ChangeListener listener : getListeners()) {
			listener.stateChanged(new ChangeEvent(this));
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
