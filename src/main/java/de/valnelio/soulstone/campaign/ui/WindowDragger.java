/*
 * Moves a JFrame by the distance the mouse travelled between press and release, measured in screen
 * coordinates. The frame jumps once on release instead of following the pointer.
 */
package de.valnelio.soulstone.campaign.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

public class WindowDragger implements MouseListener{
	
	private JFrame frame;
	private Point start;
	
	public WindowDragger(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public synchronized void mousePressed(MouseEvent e) {
		start = e.getLocationOnScreen();
	}

	@Override
	public synchronized void mouseReleased(MouseEvent e) {
		if(start != null) {
			Point current = e.getLocationOnScreen();
			Point position = frame.getLocation();
			// Example: with the frame at (100,100), a press at (500,300) and a release at
			// (540,280) move the frame to (140,80).
			int x = position.x +current.x - start.x;
			int y = position.y +current.y - start.y;
			frame.setLocation(x, y);
		}
		// Clearing start means a release with no preceding press leaves the frame where it is.
		start = null;
	}

}
