package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.tools.GenericTriple;
import de.valnelio.azatothbasic.tools.Pair;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides many things to simply use graphics output, more complex functions than the Graphics2D default.
 */
public class GraphicsToolkit {

	/**
	 * Will be used to take images into a line. The left point is taken, everything else will be added on the right.
	 */
	public final static int ALIGNMENT_LEFT = -1;

	/**
	 * Will be used to take images into a line. Everything is centered.
	 */
	public final static int ALIGNMENT_CENTER = 0;

	/**
	 * Will be used to take images into a line. The right point is taken, everything else will be added on the left.
	 */
	public final static int ALIGNMENT_RIGHT = 1;

	/**
	 * The glow cache. This shall be null, if no cache is active.
	 */
	private static Map<Pair<String, BufferedImage>, BufferedImage> glowCache = null;

	/**
	 * Sets the antialias hints for a given graphics object.
	 * 
	 * @param g
	 *            The graphics, never null.
	 * @param antialiasing
	 *            If the antialias is on. The higher rendering quality is always activated.
	 */
	public static void setAntialising(Graphics2D g, boolean antialiasing) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		// Quality rendering is requested even when antialiasing is off.
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	/**
	 * Provides the {@link Graphics2D} of a given image.
	 * 
	 * @param img
	 *            The image, never null.
	 * @param antialiasing
	 *            If it should antialias.
	 * @return The means, never null.
	 */
	public static Graphics2D getGraphics(BufferedImage img, boolean antialiasing) {
		Graphics2D g = (Graphics2D) img.getGraphics();
		setAntialising(g, antialiasing);
		return g;
	}

	/**
	 * Paints a given text with an outline.
	 * 
	 * @param g
	 *            The graphics object where the text is drawn, never null. The font is taken out of the graphics object
	 *            directly. Will not be modified after calling.
	 * @param text
	 *            The text.
	 * @param x
	 *            The x coordinate where the text is drawn.
	 * @param y
	 *            The y coordinate where the text is drawn, this will be the baseline of the text, like the y of the
	 *            basic graphics drawString method.
	 * @param fillColor
	 *            The color inside the text, never null.
	 * @param outlineThickness
	 *            The thickness of the border, must be at least 0.
	 * @param outlineColor
	 *            The outline color, never null. When choosing colours with alpha value, this will be taken into
	 *            account.
	 */
	public static void paintTextWithOutline(Graphics2D g, String text, float x, float y, Color fillColor,
			float outlineThickness, Color outlineColor) {
		FontMetrics metrics = g.getFontMetrics();
		int textW = Math.max(1, metrics.stringWidth(text));
		int textH = metrics.getHeight();

		// draw the text itself
		BufferedImage textImage = new BufferedImage(textW, textH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D textG = (Graphics2D) textImage.getGraphics();
		setAntialising(textG, true);
		textG.setBackground(new Color(0, 0, 0, 0));
		textG.clearRect(0, 0, textW, textH);
		textG.setColor(fillColor);
		textG.setFont(g.getFont());
		// The baseline sits at textH - descent, which is leading + ascent from the top of the
		// image.
		textG.drawString(text, 0, textH - metrics.getDescent());

		// oultine into it
		int outlineThicknessRounded = Math.round(outlineThickness);
		int outlineW = textW + 2 * outlineThicknessRounded;
		int outlineH = textH + 2 * outlineThicknessRounded;
		BufferedImage outlineImage = new BufferedImage(outlineW, outlineH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D outlineG = (Graphics2D) outlineImage.getGraphics();
		setAntialising(outlineG, true);
		outlineG.setBackground(new Color(0, 0, 0, 0));
		outlineG.clearRect(0, 0, outlineW, outlineH);
		// The outline image is padded by the thickness on each side, so the text inside it starts
		// at (thickness, thickness).
		outline(outlineG, textImage, 0 + outlineThicknessRounded, 0 + outlineThicknessRounded, outlineColor,
				outlineThicknessRounded);

		// draw the outline and then the text onto the actual given graphics
		int correctedY = Math.round(y) - metrics.getLeading() - metrics.getAscent();
		// The outline is drawn before the text so the filled text stays on top of it.
		g.drawImage(outlineImage, Math.round(x) - outlineThicknessRounded, correctedY - outlineThicknessRounded, null);
		g.drawImage(textImage, Math.round(x), correctedY, null);
	}

	/**
	 * 
	 * Draws a circle at a position with the current colour.
	 * 
	 * @param g
	 *            The graphics, never null.
	 * @param x
	 *            The x position.
	 * @param y
	 *            The y position.
	 * @param radius
	 *            The radius of the circle, must be positive.
	 */
	public static void drawCircle(Graphics g, int x, int y, int radius) {
		int xStart = x - radius;
		int yStart = y - radius;
		// (x, y) is the centre, and the bounding box is 2 * radius wide.
		g.drawOval(xStart, yStart, radius * 2, radius * 2);
	}

	/**
	 * Fills a circle at a position with the current colour.
	 * 
	 * @param g
	 *            The graphics, never null.
	 * @param x
	 *            The x position.
	 * @param y
	 *            The y position.
	 * @param radius
	 *            The radius of the circle, must be positive.
	 */
	public static void fillCircle(Graphics g, int x, int y, int radius) {
		int xStart = x - radius;
		int yStart = y - radius;
		g.fillOval(xStart, yStart, radius * 2, radius * 2);
	}

	/**
	 * Draws a hexagon.
	 * 
	 * @param g
	 *            The graphics, never null.
	 * @param x
	 *            The x coordinate where to draw.
	 * @param y
	 *            The y coordinate where to draw.
	 * @param side
	 *            The length of one side, in pixels.
	 * @param rad
	 *            The rotation of it, in radiant. The polygon will be rotated clockwise.
	 */
	public static void drawHexagon(Graphics g, int x, int y, int side, double rad) {
		Polygon h = new Polygon();
		for (int i = 0; i < 6; i++) {
			// The vertices are spaced 60 degrees apart on a circle of radius side, which for a
			// regular hexagon equals the side length. The int cast truncates toward zero.
			h.addPoint((int) (x + side * Math.cos(i * 2 * Math.PI / 6 + rad)),
					(int) (y + side * Math.sin(i * 2 * Math.PI / 6 + rad)));
		}
		g.fillPolygon(h);
	}

	/**
	 * Draws a glow around a given image.
	 * 
	 * The method takes every pixel and calculates the highest alpha value of all weighted pixels around it.
	 * 
	 * Only works with {@link BufferedImage}s.
	 * 
	 * @param graphics
	 *            The graphics, never null.
	 * @param toGlow
	 *            The complete image which shall be glowed.
	 * @param x
	 *            The x coordinate of the glow.
	 * @param y
	 *            the y coordinate of the glow.
	 * @param glowColor
	 *            The colour of the glow, never null.
	 * @param glowSize
	 *            The glow radius, in pixels.
	 */
	public static void glow(Graphics2D graphics, BufferedImage toGlow, int x, int y, Color glowColor, int glowSize) {
		// try to get cache
		Pair<String, BufferedImage> cacheKey;
		if (glowCache == null) {
			cacheKey = null;
		} else {
			StringBuilder cacheString = new StringBuilder();
			cacheString.append(glowSize);
			cacheString.append("|");
			cacheString.append(glowColor.getRed());
			cacheString.append("|");
			cacheString.append(glowColor.getGreen());
			cacheString.append("|");
			cacheString.append(glowColor.getBlue());
			cacheKey = new Pair<String, BufferedImage>(cacheString.toString(), toGlow);
		}
		BufferedImage glow;
		// When no cache is active, cacheKey is null, and the short-circuit keeps containsKey from
		// being called.
		if (glowCache == null || !glowCache.containsKey(cacheKey)) {
			Color originalColor = graphics.getColor();
			int w = toGlow.getWidth();
			int h = toGlow.getHeight();

			// build new image with size of image + glowSize on every side
			int targetW = w + 2 * glowSize;
			int targetH = h + 2 * glowSize;
			glow = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);

			/**
			 * Will be the original alpha to be lookup.
			 */
			int[][] alphaMap = new int[targetW][targetH];
			// The source alphas are shifted by glowSize so that the border of width glowSize stays
			// 0 in the lookup.
			for (int x2 = 0; x2 < w; x2++) {
				for (int y2 = 0; y2 < h; y2++) {
					alphaMap[x2 + glowSize][y2 + glowSize] = getAlpha(toGlow, x2, y2);
				}
			}
			int r = glowColor.getRed();
			int g = glowColor.getGreen();
			int b = glowColor.getBlue();
			int rgb = glowColor.getRGB();
			/**
			 * The points relative to origin which will be checked. First: x offset, second: y offset, third: alpha
			 * divider.
			 */
			List<GenericTriple<Integer, Integer, Double>> pointsTopLeft = new ArrayList<GenericTriple<Integer, Integer, Double>>();
			List<GenericTriple<Integer, Integer, Double>> pointsTopRight = new ArrayList<GenericTriple<Integer, Integer, Double>>();
			List<GenericTriple<Integer, Integer, Double>> pointsBotLeft = new ArrayList<GenericTriple<Integer, Integer, Double>>();
			List<GenericTriple<Integer, Integer, Double>> pointsBotRight = new ArrayList<GenericTriple<Integer, Integer, Double>>();
			double glowSizeAsDouble = glowSize;
			for (int x2 = 0; x2 <= glowSize; x2++) {
				int squareX = x2 * x2;
				for (int y2 = 0; y2 <= glowSize; y2++) {
					// calculate our alpha on this position around the pixel.
					int distance = squareX + y2 * y2;
					// The distance is truncated, not rounded. Example: offset (3,3) gives sqrt(18)
					// = 4.24, which becomes 4.
					distance = (int) Math.sqrt(distance);
					if (distance <= glowSize) {
						double factor = (glowSize - distance) / glowSizeAsDouble;
						// Eases the linear falloff as 2f - f^2, so the glow stays strong near the
						// edge. Example with glowSize 4 and distance 2: f = 0.5 becomes 0.75, the
						// divider is about 1.33, and alpha 255 yields 191.
						factor = (-factor * factor + 2 * factor);
						double divider;
						// Below 1/255 the glow could not reach one alpha step. Dividing by 256
						// makes any alpha (at most 255) truncate to 0, and this also covers
						// distance == glowSize, where the factor is exactly 0.
						if (factor < 1.0 / 255) {
							divider = 256;
						} else {
							divider = 1.0 / factor;
						}

						// Each offset lands in exactly one quadrant list: x2 > 0 goes left, y2 > 0
						// goes up, and the axes and the origin (0,0) go right or down. The pixel
						// loop can then skip a whole list without missing or repeating an offset.
						if (x2 > 0) {
							// used for top left and bottom left, we have x < 0 here with x2 > 0!
							if (y2 > 0) {
								pointsTopLeft.add(new GenericTriple<Integer, Integer, Double>(-x2, -y2, divider));
							}
							pointsBotLeft.add(new GenericTriple<Integer, Integer, Double>(-x2, y2, divider));
						}
						if (y2 > 0) {
							// used for top right, y is < 0 here with y2 > 0!
							pointsTopRight.add(new GenericTriple<Integer, Integer, Double>(x2, -y2, divider));
						}

						// every point needed for bot right
						pointsBotRight.add(new GenericTriple<Integer, Integer, Double>(x2, y2, divider));
					}
				}
			}
			int alpha;
			for (int xOnTarget = 0; xOnTarget < targetW; xOnTarget++) {
				for (int yOnTarget = 0; yOnTarget < targetH; yOnTarget++) {
					// Fully opaque source pixels take the glow colour unchanged, including its own
					// alpha. Every other pixel gets the weighted maximum alpha of its neighbours.
					if (alphaMap[xOnTarget][yOnTarget] == 255) {
						glow.setRGB(xOnTarget, yOnTarget, rgb);
					} else {
						int max = 0;
						// The left lists are skipped for xOnTarget <= glowSize. Their offsets
						// would only reach the zero padding there, so nothing is lost, and
						// xOnTarget + p.getFirst() stays at least 1.
						if (xOnTarget > glowSize) {
							if (yOnTarget > glowSize) {
								for (GenericTriple<Integer, Integer, Double> p : pointsTopLeft) {
									alpha = (alphaMap[xOnTarget + p.getFirst()][yOnTarget + p.getSecond()]);
									max = Math.max(max, (int) (alpha / p.getThird()));
									// The divider is never below 1, because the factor is at most
									// 1 at distance 0. So max cannot exceed 255, and reaching it
									// ends the search early.
									if (max == 255) {
										break;
									}
								}
							}
							if (max < 255) {
								if (yOnTarget < targetH - glowSize) {
									for (GenericTriple<Integer, Integer, Double> p : pointsBotLeft) {
										alpha = (alphaMap[xOnTarget + p.getFirst()][yOnTarget + p.getSecond()]);
										max = Math.max(max, (int) (alpha / p.getThird()));
										if (max == 255) {
											break;
										}
									}
								}
							}
						}
						// The right lists are skipped for xOnTarget >= w + glowSize. Those pixels
						// and all offsets to their right lie in the zero padding. The guard also
						// keeps xOnTarget + x2 at most targetW - 1.
						if (xOnTarget < targetW - glowSize) {
							if (max < 255) {
								if (yOnTarget > glowSize) {
									for (GenericTriple<Integer, Integer, Double> p : pointsTopRight) {
										alpha = (alphaMap[xOnTarget + p.getFirst()][yOnTarget + p.getSecond()]);
										max = Math.max(max, (int) (alpha / p.getThird()));
										if (max == 255) {
											break;
										}
									}
								}
							}
							if (max < 255) {
								if (yOnTarget < targetH - glowSize) {
									for (GenericTriple<Integer, Integer, Double> p : pointsBotRight) {
										alpha = (alphaMap[xOnTarget + p.getFirst()][yOnTarget + p.getSecond()]);
										max = Math.max(max, (int) (alpha / p.getThird()));
										if (max == 255) {
											break;
										}
									}
								}
							}
						}

						// TODO: build own bounding box to not do so much pxls around.

						glow.setRGB(xOnTarget, yOnTarget, new Color(r, g, b, max).getRGB());
					}
				}
			}

			graphics.setColor(originalColor);
			if (glowCache != null) {
				glowCache.put(cacheKey, glow);
			}
		} else {
			glow = glowCache.get(cacheKey);
		}
		// The glow image includes the glowSize border, so it is shifted back to put the source
		// area at (x, y). The source image itself is not drawn here.
		graphics.drawImage(glow, x - glowSize, y - glowSize, null);

	}

	/**
	 * Draws a glow around an image. The position will be based on the centered point instead of upper left point.
	 * 
	 * Only works with {@link BufferedImage}s.
	 * 
	 * @param graphics
	 *            The graphics, never null.
	 * @param toGlow
	 *            The image which shall be glowed.
	 * @param x
	 *            The x coordinate of the glow, the position, the image is drawn to.
	 * @param y
	 *            The y coordinate of it.
	 * @param glowColor
	 *            The colour, never null.
	 * @param glowSize
	 *            The glow radius, in pixels.
	 */
	public static void glowCentered(Graphics2D graphics, BufferedImage toGlow, int x, int y, Color glowColor,
			int glowSize) {
		// Integer division floors the half sizes. Example: a width of 5 shifts x by 2.
		glow(graphics, toGlow, x - toGlow.getWidth() / 2, y - toGlow.getHeight() / 2, glowColor, glowSize);
	}

	/**
	 * Paints an outline around a non transparent area, with a radius of outlineSize.
	 * 
	 * Only works with {@link BufferedImage}s.
	 * 
	 * @param graphics
	 *            The graphics, never null.
	 * @param toOutline
	 *            The image which shall be outlined.
	 * @param x
	 *            The x coordinate of the first point.
	 * @param y
	 *            the y coordinate of the first point.
	 * @param outlineColor
	 *            The colour, never null.
	 * @param outlineSize
	 *            The thickness in pixel.
	 */
	public static void outline(Graphics2D graphics, BufferedImage toOutline, int x, int y, Color outlineColor,
			int outlineSize) {
		Color originalColor = graphics.getColor();
		int w = toOutline.getWidth();
		int h = toOutline.getHeight();
		BufferedImage outline = new BufferedImage(w + 2 * outlineSize, h + 2 * outlineSize,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D outlineGraphics = (Graphics2D) outline.getGraphics();
		outlineGraphics.setBackground(new Color(0, 0, 0, 0));
		outlineGraphics.clearRect(0, 0, outline.getWidth(), outline.getHeight());

		for (int xOnImage = 0; xOnImage < w; xOnImage++) {
			for (int yOnImage = 0; yOnImage < h; yOnImage++) {
				Color picked = new Color(toOutline.getRGB(xOnImage, yOnImage), true);
				int alpha = picked.getAlpha();
				switch (alpha) {
				case 0:
					// invisible, all transparent
					break;
				case 255:
					// fully visible, draw the pixel itself and then the outline around it
					outlineGraphics.setColor(picked);
					outlineGraphics.drawLine(outlineSize + xOnImage, outlineSize + yOnImage, outlineSize + xOnImage,
							outlineSize + yOnImage);
				// Opaque pixels fall through from case 255 on purpose, so they get the outline as
				// well. Pixels with partial alpha get only the outline, tinted with their own
				// alpha.
				default:
					// some alpha > 0, so draw the expanded things
					int r = outlineColor.getRed();
					int g = outlineColor.getGreen();
					int b = outlineColor.getBlue();
					Color outlineAppliedColor = new Color(r, g, b, alpha);
					for (int xInner = 0; xInner <= outlineSize; xInner++) {
						for (int yInner = 0; yInner <= outlineSize; yInner++) {
							// Example with outlineSize 2: offset (1,2) rounds sqrt(5) to 2 and is
							// kept, while (2,2) rounds 2.83 to 3 and is skipped.
							int distance = (int) Math.round(Math.sqrt(xInner * xInner + yInner * yInner));
							if (distance <= outlineSize) {
								// apply for all 4 directions
								applyIfMoreAlpha(outline, outlineSize + xOnImage + xInner, outlineSize + yOnImage
										+ yInner, outlineAppliedColor);
								applyIfMoreAlpha(outline, outlineSize + xOnImage + xInner, outlineSize + yOnImage
										- yInner, outlineAppliedColor);
								applyIfMoreAlpha(outline, outlineSize + xOnImage - xInner, outlineSize + yOnImage
										+ yInner, outlineAppliedColor);
								applyIfMoreAlpha(outline, outlineSize + xOnImage - xInner, outlineSize + yOnImage
										- yInner, outlineAppliedColor);
							}
						}
					}
					break;
				}
			}
		}

		// The result is drawn back by outlineSize, so a caller passing x = y = outlineSize (as
		// paintTextWithOutline does) gets it at 0,0.
		graphics.drawImage(outline, x - outlineSize, y - outlineSize, null);
		graphics.setColor(originalColor);

	}

	/**
	 * Applies a color to a position if the images alpha there is lower than the toApply alpha.
	 * 
	 * @param img
	 *            The image, never null.
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @param toApply
	 *            The color tp apply, if its alpha is higher than the current alpha of the image in this position.
	 */
	public static void applyIfMoreAlpha(BufferedImage img, int x, int y, Color toApply) {
		Color current = new Color(img.getRGB(x, y), true);
		if (current.getAlpha() < toApply.getAlpha()) {
			Graphics2D g = (Graphics2D) img.getGraphics();
			g.setBackground(new Color(0, 0, 0, 0));
			// The pixel is cleared first so that the translucent fill replaces the old pixel
			// instead of blending over it.
			g.clearRect(x, y, 1, 1);
			Color formerColor = g.getColor();
			g.setColor(toApply);
			g.fillRect(x, y, 1, 1);
			g.setColor(formerColor);
		}
	}

	/**
	 * Extracts the alpha from an image.
	 * 
	 * @param img
	 *            The image, never null.
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @return The alpha out of the image at the given position.
	 */
	public static int getAlpha(BufferedImage img, int x, int y) {
		int alpha = new Color(img.getRGB(x, y), true).getAlpha();
		return alpha;
	}

	/**
	 * Draws an image centered on a given point.
	 * 
	 * @param g
	 *            The graphics, never null.
	 * @param img
	 *            The image to be drawn, never null.
	 * @param x
	 *            The center point.
	 * @param y
	 *            The center point.
	 */
	public static void drawCentered(Graphics g, BufferedImage img, int x, int y) {
		int w = img.getWidth();
		int h = img.getHeight();

		g.drawImage(img, x - w / 2, y - h / 2, null);
	}

	/**
	 * Draws an array of images next to each other in a horizontal line. Parameter alignment defines the X position.
	 * 
	 * @param g
	 *            The given graphics, never null.
	 * @param x
	 *            The position x.
	 * @param y
	 *            Position of y, the same for every image.
	 * @param alignment
	 *            How the drawn helpers shall be in line with each other. One of:
	 *            <ul>
	 *            <li>-1: their left coordinate.</li>
	 *            <li>0: their centre.</li>
	 *            <li>+1: their right point.</li>
	 *            </ul>
	 * @param glow
	 *            The colour for the glow. If this is null, there will be no glow at all.
	 * @param spacing
	 *            How much spacing between the elements. It makes no difference if this is with glow or not, the
	 *            distance between image coordinates is fixed.
	 * @param glowSize
	 *            The size of the glow. If it is not positive, there will be no glow at all. If it is positive, there
	 *            will be a glow with this size.
	 * @param imgs
	 *            The images to be drawn, in order from left to right. The widest image is taken as base for the
	 *            distances.
	 */
	public static void drawHorizontalArrayWithGlow(Graphics2D g, int x, int y, int alignment, int spacing,
			int glowSize, Color glow, BufferedImage... imgs) {
		// <editor-fold desc="calculate maxX">
		if (imgs.length == 0) {
			// An empty array is rejected before any layout happens.
			throw new IllegalArgumentException("Please provide images.");
		}
		int maxWidth = 0;
		for (BufferedImage img : imgs) {
			int width = img.getWidth();
			if (width <= 0) {
				throw new IllegalArgumentException("Please provide images with content.");
			}
			maxWidth = Math.max(width, maxWidth);
		}
		// </editor-fold>

		int[] xValues = new int[imgs.length];
		switch (alignment) {
		case ALIGNMENT_LEFT:
			// left point as same
			for (int i = 0; i < imgs.length; i++) {
				// Every slot is maxWidth + spacing wide, whatever the width of the image in it.
				// Example: x = 100 and a step of 25 give 100, 125 and 150.
				xValues[i] = x + i * (spacing + maxWidth);
			}
			break;
		case ALIGNMENT_RIGHT:
			// right point aligns at 0
			for (int i = 0; i < imgs.length; i++) {
				// The last slot ends exactly at x. Example with 3 images, maxWidth 20, spacing 5
				// and x = 100: the starts are 30, 55 and 80, and 80 + 20 = 100.
				xValues[i] = x - (imgs.length - i) * (spacing+maxWidth) + spacing;
				xValues[i] += maxWidth - imgs[i].getWidth();
			}
			break;

		case ALIGNMENT_CENTER:
		// Any alignment other than -1 or 1 is treated as centred.
		default:
			// center point aligns at 0
			int fullLength = (spacing + maxWidth) * (imgs.length - 1);
			for (int i = 0; i < imgs.length; i++) {
				xValues[i] = x - fullLength / 2;
				xValues[i] += i * (spacing + maxWidth);
				// Each image is shifted by half its own width, so narrower images are centred in
				// their slots.
				xValues[i] -= imgs[i].getWidth() / 2;
			}
			break;
		}

		if (glow != null && glowSize > 0) {
			// draw every glow first, so the images lie above all glows
			for (int i = 0; i < imgs.length; i++) {
				glow(g, imgs[i], xValues[i], y, glow, glowSize);
			}
		}
		for (int i = 0; i < imgs.length; i++) {
			g.drawImage(imgs[i], xValues[i], y, null);
		}
	}

	/**
	 * Draws an array of images next to each other in a horizontal line. Parameter alignment defines the X position.
	 * 
	 * @param g
	 *            The given graphics, never null.
	 * @param x
	 *            The position x.
	 * @param y
	 *            Position of y, the same for every image.
	 * @param alignment
	 *            How the drawn helpers shall be in line with each other. One of:
	 *            <ul>
	 *            <li>-1: their left coordinate.</li>
	 *            <li>0: their centre.</li>
	 *            <li>+1: their right point.</li>
	 *            </ul>
	 * @param spacing
	 *            How much spacing between the elements.
	 * @param imgs
	 *            The images to be drawn, in order from left to right. The widest image is taken as base for the
	 *            distances.
	 */
	public static void drawHorizontalArray(Graphics2D g, int x, int y, int alignment, int spacing,
			BufferedImage... imgs) {

		drawHorizontalArrayWithGlow(g, x, y, alignment, spacing, 0, null, imgs);
	}

	/**
	 * Turns the glow cache on or off.
	 * 
	 * Defines if a similar picture in same color values shall be taken out of the cache or recreated.
	 * 
	 * @param active
	 *            If the cache shall be active, on any call of this method the cache will be emptied.
	 */
	public static void setGlowCache(boolean active) {
		if (active) {
			// A new map drops all earlier entries. Entries keep their source images referenced
			// until the cache is reset or turned off.
			glowCache = new HashMap<Pair<String, BufferedImage>, BufferedImage>();
		} else {
			glowCache = null;
		}
	}
}
