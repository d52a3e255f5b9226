package de.valnelio.azatothbasic.toolkit.support;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ComponentRenderer extends JPanel {

	private static final long serialVersionUID = 5919424669208806667L;

	/**
	 * Paints this panel into a new ARGB image of its current size, after validating the component
	 * tree under the tree lock so layout is up to date.
	 */
	public BufferedImage render() {
		synchronized (getTreeLock()) {
			validateTree();
		}

		BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		paint(g);

		return img;
	}

}
