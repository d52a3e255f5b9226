package de.valnelio.azatothbasic.swing.support;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that displays an image surrounded by a border.
 */
public class FrameImagePanel extends JPanel
{
	private static final long serialVersionUID = 8229875150638163817L;
	/**
	 * Margin in pixels between the panel edge and the image on each side.
	 */
	private static final int BOX_SIZE = 5;

	private BufferedImage source;
	private Color outsideColor;

	/**
	 * Create a new FrameImagePanel from an image.
	 * @param source the source picture to display
	 * @param outsideColor the color to fill outside the image
	 */
	public FrameImagePanel(BufferedImage source, Color lineColor, int lineThickness, Color outsideColor, int x, int y, int w, int h)
	{
		super();
		this.source = source;
		this.outsideColor = outsideColor;
		// The margin is added on both sides; for example, a 100x80 image gives a preferred size of
		// 110x90.
		setPreferredSize(new Dimension(source.getWidth() + BOX_SIZE * 2, source.getHeight() + BOX_SIZE * 2));
	}

	/**
	 * Does nothing.
	 */
	public void keepAspectRatio(int x, int y)
	{

	}

	/**
	 * Get the framed subregion of the image.
	 * @return always {@code null}
	 */
	public BufferedImage getFramedSection()
	{
		return null;
	}

	@Override
	public void paint(Graphics g)
	{
		// Clear panel
		g.setColor(outsideColor);
		// paint is overridden directly, so the whole panel is filled first to give the area
		// outside the image the outsideColor.
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw picture
		g.drawImage(source, BOX_SIZE, BOX_SIZE, null);
	}
}
