/*
 * Draws its own check box and flips its state on a completed left click, telling registered
 * ChangeListeners about every set. The mouse listener toggles only when a left press is followed
 * by a left release without the pointer leaving the component. setChecked updates the flag and
 * copies the listener list under the lock, then notifies outside it. paint reads the flag to
 * decide whether the tick is drawn.
 */
package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.swing.SwingToolkit;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>The {@code CustomCheckBox} is a self-painted check box that toggles on a left click.</p>
 * <p>A box and, when checked, a tick are drawn in the foreground colour.</p>
 */
public class CustomCheckBox extends JPanel {
	
	private static final long serialVersionUID = 8811686283834828541L;
	
	private boolean checked;
	/**
	 * Set by a left press and cleared by leaving the component or by a consumed release, so
	 * pressing, dragging out and releasing cancels the toggle.
	 */
	private boolean mouseClickPending;
	
	private List<ChangeListener> changeListeners;
	
	public CustomCheckBox(boolean checked) {
		this.checked = checked;
		this.changeListeners = new ArrayList<ChangeListener>();
		this.mouseClickPending = false;
		
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (mouseClickPending) {
						setChecked(!isChecked());
						mouseClickPending = false;
						updateUI();
					}
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				mouseClickPending = false;
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) mouseClickPending = true;
			}
			
		});
		
		
	}
	
	
	public synchronized boolean isChecked() {
		return this.checked;
	}
	
	/**
	 * Listeners are notified on every call, even when the value does not change, and each one gets
	 * its own ChangeEvent.
	 */
	public void setChecked(boolean checked) {
		List<ChangeListener> listeners = executeSetChecked(checked);
		
		for (ChangeListener listener : listeners) {
			listener.stateChanged(new ChangeEvent(this));
		}
		
		
	}
	
	/**
	 * Writes the flag and copies the listener list in one locked step, so setChecked can notify
	 * without holding the monitor.
	 */
	private synchronized List<ChangeListener> executeSetChecked(boolean checked) {
		this.checked = checked;
		
		return getChangeListeners();
	}
	
	public synchronized List<ChangeListener> getChangeListeners() {
		return new ArrayList<ChangeListener>(this.changeListeners);
	}
	
	public synchronized void addChangeListener(ChangeListener listener) {
		if (listener != null) changeListeners.add(listener);
	}
	
	public synchronized void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}
	
	@Override
	public void paint(Graphics graphics) {
		int w = this.getWidth();
		int h = this.getHeight();
		
		// Example: 30x24 gives box 16, x 7, y 4 and boxW and boxH 16; at width 31, x stays 7 and
		// boxW becomes 17 because of the integer halving.
		int box = Math.min(w, h) * 2 / 3;
		int x = (w - box) / 2;
		int y = (h - box) / 2;
		int boxW = w - (2*x);
		int boxH = h - (2*y);
		
		Graphics2D g = (Graphics2D) graphics;
		SwingToolkit.setAntialising(g, true);
		
		float stroke = Math.max(1, box / 8f);
		g.setStroke(new BasicStroke(stroke, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		
		g.setColor(this.getBackground());
		g.fillRect(0, 0, w, h);
		
		g.setColor(this.getForeground());
		g.drawRect(x, y, boxW, boxH);
		if (this.isChecked()) {
			// With box 16 the stroke is 2, s is 0 and e is 1, so the tick runs from (7,11) to
			// (14,20) and up to (24,3), ending beyond the box's top right corner.
			int s = (int) (stroke / 3);
			int e = box / 10;
			
			int xLeft = x + s;
			int yLeft = y + (box / 2) - e;
			
			int xBottom = x + (box / 2) - e;
			int yBottom = y + box - s;
			
			int xTop = x + box + e;
			int yTop = y - e;
			
			g.drawLine(xLeft, yLeft, xBottom, yBottom);
			g.drawLine(xBottom, yBottom, xTop, yTop);
		}
		
	}
	
	
}
