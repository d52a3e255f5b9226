/*
 * Static Java2D helpers that set antialiasing hints, draw circles, a filled hexagon and centred
 * images, and build soft glows and hard outlines around the non-transparent pixels of an image.
 * The glow and outline routines each render into their own transparent buffer padded by the effect
 * size on every side. Pixel by pixel, a higher alpha value replaces a lower one, and the padded
 * buffer is then drawn so the source stays in place. paintTextWithOutline and
 * drawHorizontalArrayWithGlow build on these: one renders text to an image and outlines it, the
 * other lays images out in a row and glows each one.
 */
package de.valnelio.azatothbasic.toolkit;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import static java.awt.image.BufferedImage.TYPE_INT_ARGB;
import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class GraphicsToolkitBackup {
	/**
	 * Alignment codes for drawHorizontalArrayWithGlow; any other value falls to the centred layout
	 * through the switch default.
	 */
	public static final int ALIGNMENT_LEFT = -1;
	public static final int ALIGNMENT_CENTER = 0;
	public static final int ALIGNMENT_RIGHT = 1;


	/**
	 * The two antialiasing hints follow the flag, while KEY_RENDERING is set to quality whichever
	 * way the flag goes.
	 */
	public static void setAntialising(Graphics2D g, boolean antialiasing) {
		g.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				antialiasing ?
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
						RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
		);
		g.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				antialiasing ?
						RenderingHints.VALUE_ANTIALIAS_ON :
						RenderingHints.VALUE_ANTIALIAS_OFF
		);
		g.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY
		);
	}

	/**
	 * Returns a fresh Graphics2D for the image with the hints applied; the caller owns it.
	 */
	public static Graphics2D getGraphics(BufferedImage img, boolean antialiasing) {
		Graphics2D g = (Graphics2D) img.getGraphics();
		setAntialising(g, antialiasing);
		return g;
	}

	public static void paintTextWithOutline(
			Graphics2D g,
			String text, float x, float y,
			Color fillColor,
			float outlineThickness,
			Color outlineColor) {

		// Metrics come from g's current font, so the text image matches how g would draw the
		// string; the width is at least 1 so an empty string still gives a valid image.
		FontMetrics metrics = g.getFontMetrics();
		int textW = Math.max(1, metrics.stringWidth(text));
		int textH = metrics.getHeight();

		BufferedImage textImage = new BufferedImage(textW, textH, TYPE_INT_ARGB);
		Graphics2D textG = (Graphics2D) textImage.getGraphics();
		textG.setBackground(new Color(0, 0, 0, 0));
		textG.clearRect(0, 0, textW, textH);
		textG.setColor(fillColor);
		textG.setFont(g.getFont());
		// Baseline at textH minus descent leaves ascent plus leading above it, matching the
		// correctedY offset used below.
		textG.drawString(text, 0, textH - metrics.getDescent());

		int outlineThicknessRounded = Math.round(outlineThickness);
		int outlineW = textW + 2 * outlineThicknessRounded;
		int outlineH = textH + 2 * outlineThicknessRounded;
		BufferedImage outlineImage = new BufferedImage(outlineW, outlineH, TYPE_INT_ARGB);
		Graphics2D outlineG = (Graphics2D) outlineImage.getGraphics();
		outlineG.setBackground(new Color(0, 0, 0, 0));
		outlineG.clearRect(0, 0, outlineW, outlineH);
		// outline draws its padded buffer at (x - size, y - size), so passing the thickness as x
		// and y puts that buffer exactly at (0, 0) of outlineImage.
		outline(
				outlineG, textImage,
				outlineThicknessRounded, outlineThicknessRounded,
				outlineColor, outlineThicknessRounded
		);

		// y is treated as the baseline: moving up by leading plus ascent gives the top-left corner
		// of the text image.
		int correctedY = Math.round(y) - metrics.getLeading() - metrics.getAscent();
		g.drawImage(
				outlineImage,
				Math.round(x) - outlineThicknessRounded, correctedY - outlineThicknessRounded,
				null
		);
		// The plain text image is drawn last, over the outline, which already holds a copy of the
		// opaque glyph pixels.
		g.drawImage(textImage, Math.round(x), correctedY, null);
	}

	public static void drawCircle(Graphics g, int x, int y, int radius) {
		int xStart = x - radius;
		int yStart = y - radius;

		g.drawOval(xStart, yStart, radius * 2, radius * 2);
	}

	public static void fillCircle(Graphics g, int x, int y, int radius) {
		int xStart = x - radius;
		int yStart = y - radius;

		g.fillOval(xStart, yStart, radius * 2, radius * 2);
	}

	/**
	 * Vertices lie at distance side from (x, y), at angles i·60° plus rad; the int cast truncates
	 * toward zero. The polygon is filled.
	 */
	public static void drawHexagon(Graphics g, int x, int y, int side, double rad) {
		Polygon h = new Polygon();
		for(int i = 0; i < 6; i++)
			h.addPoint(
					(int) (x + side * cos(i * 2 * PI / 6D + rad)),
					(int) (y + side * sin(i * 2 * PI / 6D + rad))
			);
		g.fillPolygon(h);
	}

	public static void glow(
			Graphics2D graphics,
			BufferedImage toGlow, int x, int y,
			Color glowColor, int glowSize) {
		Color originalColor = graphics.getColor();
		int w = toGlow.getWidth();
		int h = toGlow.getHeight();
		// The buffer is padded by glowSize on each side so offsets of up to glowSize around any
		// source pixel stay inside it.
		BufferedImage glow = new BufferedImage(w + 2 * glowSize, h + 2 * glowSize, TYPE_INT_ARGB);
		Graphics2D glowGraphics = (Graphics2D) glow.getGraphics();

		glowGraphics.setBackground(new Color(0, 0, 0, 0));
		glowGraphics.clearRect(0, 0, glow.getWidth(), glow.getHeight());
		for(int loopX = 0; loopX < w; loopX++)
			for(int loopY = 0; loopY < h; loopY++) {
				Color picked = new Color(toGlow.getRGB(loopX, loopY), true);
				int alpha = picked.getAlpha();
				// Any source pixel with non-zero alpha, even a partly transparent one, spreads a
				// full-strength glow; fully transparent pixels are skipped.
				switch(alpha) {
					case 0:
						break;
					default:
					int r = glowColor.getRed(),
							g = glowColor.getGreen(),
							b = glowColor.getBlue();
					for(int xInner = 0; xInner <= glowSize; xInner++)
						for(int yInner = 0; yInner <= glowSize; yInner++) {
							int distance = (int) round(sqrt(xInner * xInner + yInner * yInner));
							// Alpha falls off linearly with rounded distance; for example,
							// glowSize 4 and offset (1, 1) give distance 1 and alpha 255·3/4 =
							// 191, and at distance 4 or more it is 0, so nothing is drawn.
							alpha = (int) (255 * ((0D + glowSize - distance) / glowSize));
							// Offset (0, 0) is skipped, so the glow only surrounds the shape; the
							// four calls below mirror each quadrant offset.
							if(alpha > 0 && xInner + yInner > 0) {
								glowGraphics.setColor(new Color(r, g, b, alpha));
								glowHelperGlowApplication(
										glowGraphics,
										glowSize + loopX + xInner, glowSize + loopY + yInner,
										glow
								);
								glowHelperGlowApplication(
										glowGraphics,
										glowSize + loopX + xInner, glowSize + loopY - yInner,
										glow
								);
								glowHelperGlowApplication(
										glowGraphics,
										glowSize + loopX - xInner, glowSize + loopY + yInner,
										glow
								);
								glowHelperGlowApplication(
										glowGraphics,
										glowSize + loopX - xInner, glowSize + loopY - yInner,
										glow
								);
							}
						}
				}
			}
		// Only the halo is drawn here, without the source pixels; the source is expected to be
		// drawn on top afterwards, as drawHorizontalArrayWithGlow does.
		graphics.drawImage(glow, x - glowSize, y - glowSize, null);
		graphics.setColor(originalColor);
	}

	public static void glowCentered(
			Graphics2D graphics,
			BufferedImage toGlow, int x, int y,
			Color glowColor, int glowSize) {
		glow(
				graphics, toGlow,
				x - toGlow.getWidth() / 2, y - toGlow.getHeight() / 2,
				glowColor, glowSize
		);
	}

	/**
	 * Keeps the strongest glow per pixel: the colour set on g is written only if its alpha is
	 * higher than the pixel's, and out-of-range targets or already-opaque pixels are left alone.
	 */
	private static void glowHelperGlowApplication(
			Graphics2D g,
			int xTarget, int yTarget,
			BufferedImage glow) {
		int w = glow.getWidth();
		int h = glow.getHeight();
		if(!(xTarget >= 0 && xTarget < w && yTarget >= 0 && yTarget < h)) return;
		int currentAlpha = getAlpha(glow, xTarget, yTarget);
		if(currentAlpha >= 255) return;
		Color suggestedColor = g.getColor();
		int suggestedAlpha = suggestedColor.getAlpha();
		if(suggestedAlpha > currentAlpha) {
			g.setColor(suggestedColor);
			// Clearing first, using the transparent background set in glow, makes the fill replace
			// the pixel instead of blending over it.
			g.clearRect(xTarget, yTarget, 1, 1);
			g.fillRect(xTarget, yTarget, 1, 1);
		}
	}

	public static void outline(
			Graphics2D graphics,
			BufferedImage toOutline, int x, int y,
			Color outlineColor, int outlineSize) {
		Color originalColor = graphics.getColor();
		int w = toOutline.getWidth();
		int h = toOutline.getHeight();
		BufferedImage outline = new BufferedImage(
				w + 2 * outlineSize, h + 2 * outlineSize, TYPE_INT_ARGB
		);
		Graphics2D outlineGraphics = (Graphics2D) outline.getGraphics();

		outlineGraphics.setBackground(new Color(0, 0, 0, 0));
		outlineGraphics.clearRect(0, 0, outline.getWidth(), outline.getHeight());
		for(int loopX = 0; loopX < w; loopX++)
			for(int loopY = 0; loopY < h; loopY++) {
				Color picked = new Color(toOutline.getRGB(loopX, loopY), true);
				int alpha = picked.getAlpha();
				switch(alpha) {
					case 0:
						break;
					// Opaque pixels are copied into the buffer and then fall through into the
					// default case, so they also spread outline.
					case 255:
						outlineGraphics.setColor(picked);
						outlineGraphics.drawLine(
								outlineSize + loopX, outlineSize + loopY,
								outlineSize + loopX, outlineSize + loopY
						);
						default:
						int r = outlineColor.getRed(),
								g = outlineColor.getGreen(),
								b = outlineColor.getBlue();
						// Outline alpha copies the source pixel's alpha, so soft edges give a
						// softer outline and opaque pixels give a solid one.
						Color outlineAppliedColor = new Color(r, g, b, alpha);
						for(int xInner = 0; xInner <= outlineSize; xInner++)
							for(int yInner = 0; yInner <= outlineSize; yInner++) {
								int distance = (int) round(sqrt(xInner * xInner + yInner * yInner));
								// Offsets whose rounded distance exceeds outlineSize are dropped,
								// which gives a round brush of radius outlineSize; all kept
								// targets lie within the padded buffer.
								if(!(distance <= outlineSize) || xInner + yInner == 0) continue;
								applyIfMoreAlpha(
										outline, outlineSize + loopX + xInner, outlineSize + loopY + yInner,
										outlineAppliedColor
								);
								applyIfMoreAlpha(
										outline, outlineSize + loopX + xInner, outlineSize + loopY - yInner,
										outlineAppliedColor
								);
								applyIfMoreAlpha(
										outline, outlineSize + loopX - xInner, outlineSize + loopY + yInner,
										outlineAppliedColor
								);
								applyIfMoreAlpha(
										outline, outlineSize + loopX - xInner, outlineSize + loopY - yInner,
										outlineAppliedColor
								);
							}
				}
			}
		graphics.drawImage(outline, x - outlineSize, y - outlineSize, null);
		graphics.setColor(originalColor);
	}

	/**
	 * Writes toApply only when its alpha is strictly greater; clearing first stops the fill from
	 * blending with the old value.
	 */
	public static void applyIfMoreAlpha(BufferedImage img, int x, int y, Color toApply) {
		Color current = new Color(img.getRGB(x, y), true);
		if(current.getAlpha() < toApply.getAlpha()) {
			Graphics2D g = (Graphics2D) img.getGraphics();
			g.setBackground(new Color(0, 0, 0, 0));
			g.clearRect(x, y, 1, 1);
			Color formerColor = g.getColor();
			g.setColor(toApply);
			g.fillRect(x, y, 1, 1);
			g.setColor(formerColor);
		}
	}

	/**
	 * getRGB returns ARGB, and the Color constructor keeps alpha because hasalpha is true.
	 */
	public static int getAlpha(BufferedImage img, int x, int y) {
		int alpha = new Color(img.getRGB(x, y), true).getAlpha();
		return alpha;
	}

	public static void drawCentered(Graphics g, BufferedImage img, int x, int y) {
		int w = img.getWidth();
		int h = img.getHeight();
		// Integer division puts an odd extra pixel right and below; for example, width 5 at x = 10
		// starts at 8.
		g.drawImage(img, x - w / 2, y - h / 2, null);
	}

	public static void drawHorizontalArrayWithGlow(Graphics2D g, int x, int y,
	                                               int alignment, int spacing,
	                                               int glowSize, Color glow,
	                                               BufferedImage... imgs) {
		// Each image occupies a slot maxWidth wide with spacing between slots, so narrower images
		// do not pull their neighbours closer; y is always the top edge.
		if(imgs.length == 0) throw new IllegalArgumentException("Please provide images.");

		int maxWidth = 0;
		for(BufferedImage img : imgs) {
			int width = img.getWidth();
			if(width <= 0) throw new IllegalArgumentException("Please provide images with content.");
			maxWidth = Math.max(width, maxWidth);
		}

		int[] xValues = new int[imgs.length];
		switch(alignment) {
			case ALIGNMENT_LEFT:
				for(int i = 0; i < imgs.length; i++) xValues[i] = x + i * (spacing + maxWidth);
				break;
			// x becomes the right edge of the last image; for example, with slot 15, image 2 of 3
			// ends at x, image 1 at x - 15.
			case ALIGNMENT_RIGHT:
				for(int i = 0; i < imgs.length; i++) {
					xValues[i] = x - (imgs.length - i - 1) * (spacing + maxWidth);
					// adjust for `drawImage`'s start point being the top-left corner of the image
					xValues[i] -= imgs[i].getWidth();
				}
				break;
			case ALIGNMENT_CENTER:
			default:
				// calculate full length of image array:
				int fullLength = (spacing + maxWidth) * (imgs.length - 1);
				for(int i = 0; i < imgs.length; i++) {
					xValues[i] = x - fullLength / 2;
					xValues[i] += i * (spacing + maxWidth);
					// adjust for `drawImage`'s start point being the top-left corner of the image
					xValues[i] -= imgs[i].getWidth() / 2;
				}
		}

		// apply glow
		if(glow != null && glowSize > 0) for(int i = 0; i < imgs.length; i++)
			glow(g, imgs[i], xValues[i], y, glow, glowSize);

		// draw images:
		for(int i = 0; i < imgs.length; i++) g.drawImage(imgs[i], xValues[i], y, null);
	}

	/**
	 * Same layout with glow disabled by a null colour and size 0.
	 */
	public static void drawHorizontalArray(Graphics2D g, int x, int y,
	                                       int alignment, int spacing,
	                                       BufferedImage... imgs) {
		drawHorizontalArrayWithGlow(g, x, y, alignment, spacing, 0, null, imgs);
	}
}
