/*
 * Stores the RGBA channels of a source image and treats them as enlarged by whole-number factors
 * to a given width and height. getAverageColor averages over a region of that enlarged area. It
 * steps by the expansion factors and maps each coordinate back to a source pixel by integer
 * division.
 */
package de.valnelio.azatothbasic.toolkit.support;

import de.valnelio.azatothbasic.toolkit.MathToolkit;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class ExpandedColorMask {

	private long xExpansion;

	private long yExpansion;

	private int[][][] colorMap;

	public ExpandedColorMask(long width, long height, BufferedImage source) {
		// The check passes only for multiples: with a source 10 wide, width 30 gives gcd 10 and is
		// accepted, while width 25 gives 5 and is rejected.
		if (MathToolkit.gcd(width, source.getWidth()) != source.getWidth()) {
			throw new IllegalArgumentException("Width no multiple of the source width.");
		}
		if (MathToolkit.gcd(height, source.getHeight()) != source.getHeight()) {
			throw new IllegalArgumentException("Height no multiple of the source height.");
		}
		colorMap = new int[source.getWidth()][source.getHeight()][4];
		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {
				int rgba = source.getRGB(x, y);
				Color c = new Color(rgba, true);
				colorMap[x][y][0] = c.getRed();
				colorMap[x][y][1] = c.getGreen();
				colorMap[x][y][2] = c.getBlue();
				colorMap[x][y][3] = c.getAlpha();
			}
		}

		xExpansion = width / source.getWidth();
		yExpansion = height / source.getHeight();
	}

	public Color getAverageColor(int xStart, int yStart, int width, int height) {
		long rSum = 0;
		long gSum = 0;
		long bSum = 0;
		long aSum = 0;
		int nonAlphaPixels = 0;
		int pixels = 0;

		for (int x = xStart; x < xStart + width; x += xExpansion) {
			for (int y = yStart; y < yStart + height; y += yExpansion) {
				int[] c = getColor(x, y);

				aSum += c[3];
				// RGB is averaged only over visible pixels, while alpha is averaged over all
				// samples.
				if (c[3] > 0) {
					rSum += c[0];
					gSum += c[1];
					bSum += c[2];
					nonAlphaPixels++;
				}

				pixels++;

			}

		}

		int a = getAverage(aSum, pixels);

		// With no visible samples the count is 0, so 0/0 gives NaN, which rounds to 0.
		int r = getAverage(rSum, nonAlphaPixels);
		int g = getAverage(gSum, nonAlphaPixels);
		int b = getAverage(bSum, nonAlphaPixels);

		Color result = new Color(r, g, b, a);

		return result;
	}

	private int[] getColor(int x, int y) {
		x = (int) (x / xExpansion);
		y = (int) (y / yExpansion);

		return colorMap[x][y];
	}

	private static int getAverage(long sum, int count) {
		double sumDouble = sum;
		double countDouble = count;
		return (int) Math.round(sumDouble / countDouble);
	}

}
