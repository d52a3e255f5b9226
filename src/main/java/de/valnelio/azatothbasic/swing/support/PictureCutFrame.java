package de.valnelio.azatothbasic.swing.support;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Frame to cut a picture and output the result in form of a BufferedImage
 */
public class PictureCutFrame extends JDialog implements WindowListener
{
	private static final long serialVersionUID = 2291088798483662960L;

	private BufferedImage source;
	private Dimension targetSize;
	private BufferedImage edited;

	/**
	 * Construct a new PictureCutFrame that displays an image for cutting. If any of the image's dimensions exceeds screen dimensions, the image may be truncated
	 * @param source picture to display
	 * @param targetSize size the result is resized to
	 */
	public PictureCutFrame(BufferedImage source, Dimension targetSize)
	{
		setTitle("Picture cut");
		// A modal dialog makes setVisible(true) in cut block until the dialog is hidden.
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		if (source == null)
		{
			throw new NullPointerException();
		}

		this.source = source;
		this.targetSize = targetSize;
		edited = null;

		Dimension screen = SwingToolkit.getScreenSize();
		// Extra room beyond the image; for example, an 800x600 image asks for 810x660, and each
		// side is then capped at 3/4 of the screen.
		int w = source.getWidth() + 10;
		int h = source.getHeight() + 60;
		w = Math.min(w, screen.width * 3 / 4); // limit frame size to 3/4th of screen size
		h = Math.min(h, screen.height * 3 / 4);
		setSize(w, h);
		setLayout(new BorderLayout());
		add(new FrameImagePanel(source, Color.BLACK, 1, Color.DARK_GRAY, 0, 0, source.getWidth(), source.getHeight()), BorderLayout.CENTER);
		addWindowListener(this);
	}

	/**
	 * Edited picture. This value is null if the picture wasn't cut yet.
	 *
	 * @return the edited picture or {@code null}
	 */
	public BufferedImage getEdited()
	{
		return edited;
	}

	/**
	 * Set the edited picture, resized to the target size, and close the dialog. Once the edited picture is set, any
	 * subsequent setEdited calls are ignored.
	 * @param img picture to resize and store
	 */
	private void setEdited(BufferedImage img)
	{
		// The first call wins, and the image is resized to targetSize before it is stored.
		if (edited == null)
		{
			BufferedImage resized = ImageToolkit.resize(img, targetSize.width, targetSize.height, ImageToolkit.RESIZE_METHOD_SIMPLE);
			// edited is assigned before dispose, because dispose fires windowClosed, which calls
			// setEdited again; that nested call is ignored only because edited is already set.
			edited = resized;
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Select a part of a picture and return it.
	 *
	 * @param toCut
	 *            picture to cut
	 * @param targetSize
	 *            final target size of the selected picture
	 * @param centerOn
	 *            Component to position the dialog box near
	 * @return the edited picture
	 */
	public static BufferedImage cut(BufferedImage toCut, Component centerOn, Dimension targetSize)
	{
		PictureCutFrame frame = new PictureCutFrame(toCut, targetSize);
		if (centerOn != null)
		{
			Point pt = new Point(0, 0);
			SwingUtilities.convertPointToScreen(pt, centerOn);
			int x = pt.x;
			int y = pt.y;
			// Shift up and left by 100 pixels only where the coordinate exceeds 100; for example,
			// x=250 becomes 150 while x=80 stays 80.
			if (x > 100)
			{
				x -= 100;
			}
			if (y > 100)
			{
				y -= 100;
			}
			Point location = new Point(x, y);
			System.out.println(location);
			frame.setLocation(location);
		}
		frame.setVisible(true);
		if (SwingUtilities.isEventDispatchThread())
		{
			// The dialog is already hidden here; store the source as windowClosed would.
			frame.setEdited(toCut);
		}

		BufferedImage result = null;
		// Polls every 100 ms until windowClosed has stored a result, and keeps waiting for as long
		// as the dialog stays open.
		while (result == null)
		{
			TimeToolkit.sleep(100L);
			result = frame.getEdited();
		}
		return result;
	}

	@Override
	public void windowActivated(WindowEvent event)
	{

	}

	@Override
	public void windowClosed(WindowEvent arg0)
	{
		// Closing the dialog by any route stores the full source image, resized to targetSize, as
		// the result.
		setEdited(source);
	}

	@Override
	public void windowClosing(WindowEvent event)
	{

	}

	@Override
	public void windowDeactivated(WindowEvent event)
	{

	}

	@Override
	public void windowDeiconified(WindowEvent event)
	{

	}

	@Override
	public void windowIconified(WindowEvent event)
	{

	}

	@Override
	public void windowOpened(WindowEvent event)
	{

	}
}
