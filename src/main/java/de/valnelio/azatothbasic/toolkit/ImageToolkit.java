package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.toolkit.support.ExpandedColorMask;
import de.valnelio.azatothbasic.tools.ProgressListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Class for all sorts of operations on {@link BufferedImage BufferedImages}.
 */
public class ImageToolkit {

	/**
	 * Pixelwise copy old to new.<br>
	 * Uses bilinear interpolation.
	 */
	public static final int RESIZE_METHOD_SIMPLE = 0;
	
	/**
	 * Resizing with average colours of an expanded version of the old image.
	 */
	public static final int RESIZE_METHOD_EXPAND_AND_SHRINK = 3;
	
	/**
	 * Nearest Neighbour method.
	 */
	public static final int RESIZE_METHOD_QUICK = 2;
	
	
	
	
	/**
	 * Returns the system resource specified by the {@link String} as an {@link ImageIcon}
	 * @param path - location of the resource
	 * @return {@link ImageIcon} loaded from the given path (null on {@link Exception}
	 */
	public static ImageIcon getIcon(String path) {
		if(path == null || path.isEmpty()) {
			return null;
		}
		try {
			// A missing resource ends up in the catch below and gives null.
			URL url = ClassLoader.getSystemResource(path);
			ImageIcon icon = new ImageIcon(url);
			return icon;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Loads an image from the stream provided by {@link FileToolkit#getFileStream(String)}.<BR>
	 * Expects the path to be in 'slash-format', <CODE>example/image.png</CODE> in this example.
	 * @param path - 'slash-path' to the ressource
	 * @return corresponding {@link BufferedImage} (null on {@link Exception})
	 */
	public static BufferedImage getImage(String path) {
		if(path == null || path.isEmpty()) {
			return null;
		}
		try (InputStream in = FileToolkit.getFileStream(path)) {
			// ImageIO.read returns null when no reader matches the format, so null here can also
			// mean an unknown format.
			BufferedImage result = ImageIO.read(in);
			return result;
		} catch (Exception noImage) {
			return null;
		}
	}

	
	
	
	/**
	 * {@link #resize(BufferedImage, int, int, int) Resizes} the source image.
	 * @param source - image to resize
	 * @param newWidth - new width
	 * @param newHeight - new height
	 * @return reference to a newly created resized image (or <CODE>source</CODE> if nothing was to change)
	 * @see #RESIZE_METHOD_SIMPLE
	 */
	public static BufferedImage resize(BufferedImage source, int newWidth, int newHeight) {
		return resize(source, newWidth, newHeight, RESIZE_METHOD_SIMPLE);
	}
	
	/**
	 * {@link #resize(BufferedImage, int, int, int, ProgressListener) Resizes} the source image.
	 * @param source - image to resize
	 * @param newWidth - new width
	 * @param newHeight - new height
	 * @return reference to a newly created resized image (or <CODE>source</CODE> if nothing was to change)
	 * @see #RESIZE_METHOD_SIMPLE
	 */
	public static BufferedImage resize(BufferedImage source, int newWidth, int newHeight, int method) {
		return resize(source, newWidth, newHeight, method, null);
	}
	
	/**
	 * Resizes the source image<br>
	 * Uses the ProgressListener api.<br>
	 * Possible methods are:<br>
 	 * <code>RESIZE_METHOD_SIMPLE</code> for simple pixelwise transfer,<br>
 	 * <code>RESIZE_METHOD_EXPAND_AND_SHRINK</code> for resizing with average colours,<br>
 	 * <code>RESIZE_METHOD_QUICK</code> for resizing with far less data interpolation<br>
	 * @param source - image to resize
	 * @param newWidth - new width
	 * @param newHeight - new height
	 * @return reference to a newly created resized image (or <CODE>source</CODE> if nothing was to change)
	 * @see #RESIZE_METHOD_SIMPLE
	 * @see #RESIZE_METHOD_QUICK
	 */
	public static BufferedImage resize(BufferedImage source, int newWidth, int newHeight, int method, ProgressListener listener) {
		int w = source.getWidth();
		int h = source.getHeight();
		// The same instance is returned here, so callers must not assume they get a copy.
		if(w == newWidth && h == newHeight) {
			return source;
		}
		
		switch (method) {
		
		case RESIZE_METHOD_EXPAND_AND_SHRINK: {
			return resizeByExpandAndShrink(source, newWidth, newHeight, listener);
		}
		
		case RESIZE_METHOD_SIMPLE: {
			BufferedImage resized;
			try {
				// BufferedImage rejects TYPE_CUSTOM in this constructor, so images of that type
				// fall back to ARGB.
				resized = new BufferedImage(newWidth, newHeight, source.getType());
			} catch (IllegalArgumentException e) {
				resized = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
			}
			Graphics2D g = resized.createGraphics();
			// Progress is reported as two steps: after setup and after drawing.
			if(listener != null) {
				listener.notifyProgress(1, 2);
			}
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawImage(source, 0, 0, newWidth, newHeight, 0, 0, w, h, null);
			g.dispose();
			if(listener != null) {
				listener.notifyProgress(2, 2);
			}
			return resized;
		}
		
		case RESIZE_METHOD_QUICK: {
			return resizeQuick(source, newWidth, newHeight, listener);
		}
		
		// Only the values 0, 2 and 3 are handled; any other value throws.
		default: {
			throw new IllegalArgumentException("Unknown resizing method: " + method);
		}
		
		}
		
	}

	/**
	 * Resize using simple nearest-neighbour method.
	 */
	private static BufferedImage resizeQuick(BufferedImage source, int wNew, int hNew, ProgressListener listener) {
		int wOld = source.getWidth();
		int hOld = source.getHeight();
		BufferedImage result;
		try {
			result = new BufferedImage(wNew, hNew, source.getType());
		} catch (IllegalArgumentException idc) {
			result = new BufferedImage(wNew, hNew, BufferedImage.TYPE_INT_ARGB);
		}
		
		for(int x = 0; x < wNew; x++) {
			// The multiplication comes before the integer division, so the index is floored and
			// always stays below wOld. For x = 3, wOld = 10 and wNew = 4, the index is 30/4 = 7.
			int mappedX = x * wOld/wNew;
			for(int y = 0; y < hNew; y++) {
				int mappedY = y * hOld/hNew;
				int rgb = source.getRGB(mappedX, mappedY);
				result.setRGB(x, y, rgb);
			}
			if(listener != null) {
				listener.notifyProgress(x + 1, wNew);
			}
		}
		
		return result;
	}
	
	/**
	 * Resize picture.<br>
	 * Resizing by expanding and shrinking.<br>
	 * Congruent to {@link #RESIZE_METHOD_EXPAND_AND_SHRINK}.
	 * @param source - {@link BufferedImage} to resize
	 * @param wNew - new width for <code>source</code>
	 * @param hNew - new height for <code>source</code>
	 * @return newly created {@link BufferedImage} of size <code>wNew</code> x <code>hNew</code>
	 */
	private static BufferedImage resizeByExpandAndShrink(BufferedImage source, int wNew, int hNew, ProgressListener listener) {
		
		long wOld = source.getWidth();
		long hOld = source.getHeight();
		
		// Expanding to the least common multiple makes every target pixel cover a whole-number
		// window of expanded pixels. For example, a width of 4 resized to 6 expands to 12, so each
		// new pixel averages a 2-wide window.
		long wExpanded = MathToolkit.lcm(wOld, wNew);
		long hExpanded = MathToolkit.lcm(hOld, hNew);
		
		long x, y;
		
		ExpandedColorMask expanded = new ExpandedColorMask(wExpanded, hExpanded, source);
		
		BufferedImage shrunk;
		
		try {
			shrunk = new BufferedImage(wNew, hNew, source.getType());
		} catch (IllegalArgumentException e) {
			shrunk = new BufferedImage(wNew, hNew, BufferedImage.TYPE_INT_ARGB);
		}
		
		Graphics2D gShrunk = shrunk.createGraphics();
		
		// The extra 1 is the final step reported after the graphics are disposed, so progress
		// reaches max only when the image is complete.
		int max = (wNew * hNew) + 1;
		
		int progress = 0;
		
		if(listener != null) {
			listener.notifyProgress(progress, max);
		}
		
		// This divides exactly because wExpanded is a multiple of wNew.
		int windowWidth = (int) (wExpanded / wNew);
		int windowHeight = (int) (hExpanded / hNew);
		int xStart, yStart;

		for(x = 0; x < wNew; x++) {
			xStart = (int) (x * windowWidth);
			for(y = 0; y < hNew; y++) {
				yStart = (int) (y * windowHeight);
				Color c = expanded.getAverageColor(xStart, yStart, windowWidth, windowHeight);
				gShrunk.setColor(c);
				gShrunk.fillRect((int) x, (int) y, 1, 1);
				if(listener != null) {
					progress++;
				}
			}
			if(listener != null) {
				listener.notifyProgress(progress, max);
			}
		}

		gShrunk.dispose();
		if(listener != null) {
			progress++;
			listener.notifyProgress(progress, max);
		}
		
		return shrunk;
	}


	/**
	 * Builds average value of all colours present in the given area
	 * @param source - original {@link BufferedImage}
	 */
	public static Color getIntermediateColor(BufferedImage source, int xStart, int yStart, int width, int height) {
		// Long sums let large areas add up their channel values without leaving the int range.
		long rSum = 0;
		long gSum = 0;
		long bSum = 0;
		long aSum = 0;
		
		Color c;
		
		for(int x = xStart; x < xStart + width; x++) {
			for(int y = yStart; y < yStart + height; y++) {
				c = getColor(source, x, y);
				rSum += c.getRed();
				gSum += c.getGreen();
				bSum += c.getBlue();
				aSum += c.getAlpha();
			}
		}
		
		int pixels = width * height;
		
		int r = getAverage(rSum, pixels);
		int g = getAverage(gSum, pixels);
		int b = getAverage(bSum, pixels);
		int a = getAverage(aSum, pixels);
		Color result = new Color(r, g, b, a);
		return result;
	}
	
	private static int getAverage(long sum, int count) {
		double sumDouble = (double) sum;
		double countDouble = (double)  count;
		// The average is rounded to the nearest value. Sums of 255 and 0 over 2 pixels give 127.5,
		// which becomes 128.
		return (int) Math.round(sumDouble/countDouble);
	}


	private static Color getColor(BufferedImage source, int x, int y) {
		int rgb = source.getRGB(x, y);
		// The true flag keeps the alpha channel; without it, every colour would read as opaque.
		Color c = new Color(rgb, true);
		return c;
	}
	
	
	
	
	/**
	 * Rotates given {@link BufferedImage} for the specified angle around the centre of the image.<BR>
	 * @param source - old {@link BufferedImage} to rotate
	 * @param rotate - rotation angle (same as in {@link Graphics2D})
	 * @return copy of <code>source</code>, rotated
	 */
	public static BufferedImage rotate(BufferedImage source, double rotate) {
		AffineTransform transform = new AffineTransform();
		// The integer division puts the pivot on the lower pixel for odd sizes.
		transform.rotate(rotate, (source.getWidth() / 2), (source.getHeight() / 2));  
		AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);  
		return op.filter(source, null);
	}
	
	
	
	/**
	 * Encodes the given {@link RenderedImage} as a png and writes the according bytes into
	 * the returned {@link String}
	 * @param img - image to store in String-format
	 * @return image encoded as a String
	 */
	public static String imageToBase64String(RenderedImage img) {
		if(img == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			OutputStream encoder = Base64.getEncoder().wrap(os);
			ImageIO.write(img, "png", encoder);
			encoder.close(); //writes the remaining base64 characters and padding
			// Base64 output contains only ASCII characters, so decoding it as UTF-8 gives the same
			// text.
			return os.toString("UTF-8");
		} catch (IOException ioe) {
			return null;
		}
		
	}
	
	/**
	 * Retrieves a {@link BufferedImage} from the given {@link String}
	 * @param base64String - {@link String} encoding the desired {@link BufferedImage}
	 * @return the {@link BufferedImage} corresponding to the given String
	 */
	public static BufferedImage base64StringToImage(String base64String) {
		try {
			return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64String)));
		} catch (IOException ioe) {
			return null;
		}
	}
	
	
	
	
	
	/**
	 * Tries to spread the colours on the given image to make it more colourful at a given <code>tolerance</code>
	 */
	public static BufferedImage spreadColors(BufferedImage img, double tolerance) {
		if(tolerance >= 0.5) {
			throw new IllegalArgumentException("Tolerance too high!");
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int min = 255;
		int max = 0;
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				// This Color is built without the alpha flag, so alpha is ignored both when
				// searching for extremes and in the result.
				Color color = new Color(img.getRGB(x, y));
				min = Math.min(min, color.getRed());
				min = Math.min(min, color.getGreen());
				min = Math.min(min, color.getBlue());
				max = Math.max(max, color.getRed());
				max = Math.max(max, color.getGreen());
				max = Math.max(max, color.getBlue());
			}
		}
		if(tolerance > 0.0) {
			int range = max - min;
			// Narrowing the range by tolerance on both sides clips outliers. For min 20, max 220
			// and tolerance 0.1, the range becomes 40..200. A tolerance below 0.5 keeps the
			// narrowed min from passing the narrowed max.
			double toleratedMin = min + tolerance * range;
			double toleratedMax = max - tolerance * range;
			toleratedMax *= -1.0;
			min = (int) toleratedMin;
			max = (int) toleratedMax;
			max = -max;
		}
		BufferedImage result = createImageOfType(w, h, img.getType());
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				Color color = new Color(img.getRGB(x, y));
				int r = spread(color.getRed(), min, max);
				int g = spread(color.getGreen(), min, max);
				int b = spread(color.getBlue(), min, max);
				result.setRGB(x, y, new Color(r, g, b).getRGB());
			}
		}
		return result;
	}
	
	
	/**
	 * Linearly maps min..max onto 0..255 and clamps the result. With min 40 and max 200, a value
	 * of 120 gives 80/160*255 = 127.5, truncated to 127.
	 */
	private static int spread(int actual, int min, int max) {
		int range = max - min;
		if(range == 0 && actual == min) {
			return actual;
		}
		double factor = actual - min;
		factor /= (double) range;
		double target = factor * 255.0;
		int result = (int) target;
		return MathToolkit.restrict(result, 0, 255);
	}
	
	/**
	 * Resizes the image to the given max <code>newWidth</code> and <code>newHeight</code>, while keeping the image ratio.
	 */
	public static BufferedImage resizeKeepingAspectRatio(BufferedImage source, int newWidth, int newHeight, int resizeMethod) {
		int sourceW = source.getWidth();
		int sourceH = source.getHeight();
		double ratioW = (double) sourceW;
		ratioW /= (double) newWidth;
		double ratioH = (double) sourceH;
		ratioH /= (double) newHeight;
		// Using the larger ratio makes both sides fit inside the bounds. A 400x200 image fitted
		// into 100x100 uses ratio 4 and becomes 100x50.
		double ratio = Math.max(ratioW, ratioH);
		int targetW = (int) Math.round(sourceW/ratio);
		int targetH = (int) Math.round(sourceH/ratio);
		return resize(source, targetW, targetH, resizeMethod);
	}
	
	
	/**
	 * Resizes the image to a new size for the associated dimension while keeping the ratio.<br>
	 * If <code>isWidth</code> is set to true, the given <code>newSize</code> should match the new width,<br>
	 * the same goes for <code>isWidth = false</code> and the height.
	 */
	public static BufferedImage resizeKeepingAspectRatio(BufferedImage source, int newSize, boolean isWidth, int resizeMethod) {
		int sourceW = source.getWidth();
		int sourceH = source.getHeight();
		int targetW;
		int targetH;
		// The other side follows the source ratio. A 400x200 image given width 100 becomes 100x50.
		if(isWidth) {
			targetW = newSize;
			double ratio = (double) sourceH;
			ratio /= (double) sourceW;
			targetH = (int) Math.round(targetW * ratio);
		} else {
			targetH = newSize;
			double ratio = (double) sourceW;
			ratio /= (double) sourceH;
			targetW = (int) Math.round(targetH * ratio);
		}
		return resize(source, targetW, targetH, resizeMethod);
	}
	
	
	
	
	
	
	
	
	/**
	 * Scales the alpha of the <code>target</code> pixels, starting at <code>xStart</code>/<code>yStart</code>,
	 * by the grey value of the matching <code>map</code> pixels.
	 */
	public static void reduce(BufferedImage target, BufferedImage map, int xStart, int yStart) {
		int mapW = map.getWidth();
		int mapH = map.getHeight();
		int targetW = target.getWidth();
		int targetH = target.getHeight();
		// Map pixels falling beyond the right or bottom edge of the target are skipped.
		for(int x = 0; x < mapW; x++) {
			int xTarget = x + xStart;
			if(xTarget < targetW) {
				for(int y = 0; y < mapH; y++) {
					int yTarget = y + yStart;
					if(yTarget < targetH) {
						// Only the RGB of the map is read; its alpha does not affect the result.
						Color cMap = new Color(map.getRGB(x, y));
						int grayscale = cMap.getRed() + cMap.getGreen() + cMap.getBlue();
						grayscale /= 3;
						int rgba = target.getRGB(xTarget, yTarget);
						int alpha = (rgba >> 24) & 0xff;
						int red = (rgba >> 16) & 0xff;
						int green = (rgba >> 8) & 0xff;
						int blue = (rgba) & 0xff;
						// Scales the map's grey value by the existing alpha. A white map pixel
						// over alpha 255 gives 255*255/256 = 254, so the result is never fully
						// opaque.
						grayscale *= alpha;
						grayscale /= 256;
						Color cTarget = new Color(red, green, blue, grayscale);
						target.setRGB(xTarget, yTarget, cTarget.getRGB());
					}
				}
			}
		}
	}

	
	
	
	/**
	 * Returns a new image containing only the pixels of <code>img</code> whose RGB matches <code>toReplace</code>,
	 * painted in <code>replaceWith</code> while keeping their original alpha.
	 */
	public static BufferedImage replaceColorShades(BufferedImage img, Color toReplace, Color replaceWith) {
		int w = img.getWidth();
		int h = img.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		
		int rThreshold = toReplace.getRed();
		int gThreshold = toReplace.getGreen();
		int bThreshold = toReplace.getBlue();
		
		int rReplace = replaceWith.getRed();
		int gReplace = replaceWith.getGreen();
		int bReplace = replaceWith.getBlue();
		int rgba;
		int r, g, b, a;
		Color colorSource;
		Graphics2D graphics = (Graphics2D) result.getGraphics();
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				rgba = img.getRGB(x, y);
				colorSource = new Color(rgba, true);
				r = colorSource.getRed();
				g = colorSource.getGreen();
				b = colorSource.getBlue();
				a = colorSource.getAlpha();
				// Only an exact RGB match is replaced; the alpha of toReplace is ignored. Pixels
				// that do not match stay fully transparent, as a new ARGB image starts empty.
				if(r == rThreshold && g == gThreshold && b == bThreshold) {
					Color insertion = new Color(rReplace, gReplace, bReplace, a);
					graphics.setColor(insertion);
					graphics.drawLine(x, y, x, y);
				}
			}
		}

		return result;

	}
	
	
	
	
	public static BufferedImage invert(BufferedImage img, boolean invertHorizontal, boolean invertVertical) {
		int w = img.getWidth();
		int h = img.getHeight();
		BufferedImage result = createImageOfType(w, h, img.getType());
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				// w - x - 1 maps column 0 to the last column, and the last column back to 0.
				int sourceX = invertHorizontal ? w - x - 1 : x;
				int sourceY = invertVertical ? h - y - 1 : y;
				int rgb = img.getRGB(sourceX, sourceY);
				result.setRGB(x, y, rgb);
			}
		}
		return result;
	}
	
	
	
	/**
	 * Turns the image by 90 degrees, clockwise if <code>cw</code> is set, counter-clockwise otherwise.
	 */
	public static BufferedImage turn(BufferedImage img, boolean cw) {
		int w = img.getWidth();
		int h = img.getHeight();
		// Width and height swap places. In the clockwise case, result (0, 0) takes source (0, h -
		// 1), the bottom-left pixel.
		BufferedImage result = createImageOfType(h, w, img.getType());
		for(int x = 0; x < h; x++) {
			for(int y = 0; y < w; y++) {
				if(cw) {
					result.setRGB(x, y, img.getRGB(y, h - x - 1));
				} else {
					result.setRGB(x, y, img.getRGB(w - y - 1, x));
				}
			}
		}
		return result;
	}
	
	
	
	
	
	/**
	 * Makes a copy of the given {@link BufferedImage} and returns that new instance
	 */
	public static BufferedImage copy(BufferedImage source){
		BufferedImage b = createImageOfType(source.getWidth(), source.getHeight(), source.getType());
		Graphics g = b.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
		return b;
	}
	
	private static BufferedImage createImageOfType(int w, int h, int type) {
		try {
			return new BufferedImage(w, h, type);
		} catch (IllegalArgumentException e) {
			return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
	}
	

	
	
	/**
	 * Turns a {@link BufferedImage BufferedImage} into a valid {@link InputStream} in png format.<br>
	 * Returns {@link InputStream#nullInputStream()} if writing fails.
	 */
	public static InputStream toStream(BufferedImage img) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// The whole PNG is buffered in memory before the stream is returned.
			ImageIO.write(img, "png", os);
			InputStream is = new ByteArrayInputStream(os.toByteArray());
			return is;
		} catch (IOException e) {
			InputStream is = InputStream.nullInputStream();
			return is;
		}
	}

	
	/**
	 * Returns the {@link BufferedImage} currently stored in the clipboard, or null if there is none or conversion fails.
	 * @return image from clipboard
	 */
	public static BufferedImage getImageFromClipboard() {
		Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if(transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) { //check if something is there
			try {
				Image img = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
				// Only images that are not already a BufferedImage are redrawn into a new ARGB
				// image.
				if(img instanceof BufferedImage) { //direct cast is possible
					return (BufferedImage) img;
				}
				//have to create native BufferedImage
				BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D bGr = bimage.createGraphics();
				bGr.drawImage(img, 0, 0, null);
				bGr.dispose();
				return bimage;
			} catch (UnsupportedFlavorException | IOException e) {
				return null;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * Moves the image by the given offsets, supporting floating point numbers and using bi-<br>
	 * linear interpolation to get a good result
	 */
	public static BufferedImage movePrecisely(BufferedImage img, double xShift, double yShift) {
		int w = img.getWidth();
		int h = img.getHeight();
		
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				// Samples the source at the back-shifted position and blends the four surrounding
				// pixels. With xShift 0.25, sX is x - 0.25, so pixel x - 1 gets weight 0.25 and
				// pixel x gets 0.75. The four weights always sum to 1.
				double sX = x - xShift;
				double sY = y - yShift;
				int sourceX = (int) Math.floor(sX);
				int sourceY = (int) Math.floor(sY);
				double xAdd = sX - sourceX;
				double yAdd = sY - sourceY;
				Color c00 = getColorOrTransparency(img, sourceX, sourceY);
				Color c01 = getColorOrTransparency(img, sourceX, sourceY + 1);
				Color c10 = getColorOrTransparency(img, sourceX + 1, sourceY);
				Color c11 = getColorOrTransparency(img, sourceX + 1, sourceY + 1);
				
				double f00 = (1.0 - xAdd) * (1.0 - yAdd);
				double f01 = (1.0 - xAdd) * yAdd;
				double f10 = xAdd * (1.0 - yAdd);
				double f11 = xAdd * yAdd;
				
				// The cast truncates, so blended channels round down.
				int red = (int) (f00 * c00.getRed() + f01 * c01.getRed() + f10 * c10.getRed() + f11 * c11.getRed());
				int green = (int) (f00 * c00.getGreen() + f01 * c01.getGreen() + f10 * c10.getGreen() + f11 * c11.getGreen());
				int blue = (int) (f00 * c00.getBlue() + f01 * c01.getBlue() + f10 * c10.getBlue() + f11 * c11.getBlue());
				int alpha = (int) (f00 * c00.getAlpha() + f01 * c01.getAlpha() + f10 * c10.getAlpha() + f11 * c11.getAlpha());
				result.setRGB(x, y, new Color(red, green, blue, alpha).getRGB());
			}
		}
		
		return result;
	}


	private static Color getColorOrTransparency(BufferedImage img, int x, int y) {
		if(	x < 0 
				|| y < 0
				|| x >= img.getWidth()
				|| y >= img.getHeight()) {
			// The RGB of this pixel still enters the blend in movePrecisely with its weight, so
			// colours at the edges drift towards grey while their alpha fades.
			return new Color(127, 127, 127, 0); //return a full transparent grey pixel
		}
		return getColor(img, x, y);
	}
	
	/**
	 * Tries to center the image vertically and/or horizontally by computing the 'center of weight'<br>
	 * out of all present alpha values.
	 *<p>
	 * Returns a  new Image for the result.
	 */
	public static BufferedImage centerByOpacity(BufferedImage img, boolean vertical, boolean horizontal) {
		// The shift moves the opacity center onto the geometric center. Pixels pushed past the
		// edges are cut off, and the area they leave stays transparent.
		double xShift = horizontal ? img.getWidth()/2.0 - getOpacityCenter(img, false) : 0;
		double yShift = vertical ? img.getHeight()/2.0 - getOpacityCenter(img, true) : 0;

		BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) result.getGraphics();
		int xS = (int) Math.round(xShift);
		int yS = (int) Math.round(yShift);
		g.drawImage(img, xS, yS, null);
		
		return result;
	}
	
	
	
	/**
	 * Returns the position where half of the total alpha lies, interpolated inside the line that
	 * crosses that mark. For line weights [0, 100, 100, 0], the total is 200 and the target is
	 * 100, so the result is 1 + 100/100 = 2.0.
	 */
	private static double getOpacityCenter(BufferedImage img, boolean vertical) {
		long weight = 0;
		int size = (vertical ? img.getHeight() : img.getWidth());
		long[] weightByLine = new long[size];
		for(int x = 0; x < size; x++) {
			int otherSize = vertical ? img.getWidth() : img.getHeight();
			long lineWeight = 0;
			for(int y = 0; y < otherSize; y++) {
				Color c;
				if(vertical) {
					// The axes are swapped so that x always indexes the line being summed,
					// whichever direction is measured.
					c = getColor(img, y, x);
				} else {
					c = getColor(img, x, y);
				}
				lineWeight += c.getAlpha();
			}
			weight += lineWeight;
			weightByLine[x] = lineWeight;
		}
		double target = weight / 2.0;
		for(int i = 0; i < size; i++) {
			long wpl = weightByLine[i];
			if(target > wpl) {
				target -= wpl;
			} else {
				return i + target/wpl;
			}
		}
		return size;
	}
	
	
	/**
	 * Uses the given color to paint the image in and returns the resulting {@link BufferedImage}<br>
	 * <p>
	 * The resulting image will have <br>
	 * 1:<br>
	 * the pixels the given <code>color</code><br>
	 * 2:<br>
	 * the pixels <code>originalColor.alpha</code> of the original image
	 * 
	 * @param img - source {@link BufferedImage}
	 * @param color - {@link Color} to colorize with
	 * @return colorized image
	 */
	public static BufferedImage colorize(BufferedImage img, Color color) {
		BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = result.getGraphics();
		for(int x = 0; x < img.getWidth(); x++) {
			for(int y = 0; y < img.getHeight(); y++) {
				Color c = getColor(img, x, y);
				// Only the alpha of the source survives; every pixel takes the RGB of color.
				c = new Color(color.getRed(), color.getGreen(), color.getBlue(), c.getAlpha());
				g.setColor(c);
				g.drawLine(x, y, x, y);
			}
		}
		return result;
	}
}
