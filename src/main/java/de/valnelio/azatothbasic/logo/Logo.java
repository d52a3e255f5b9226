/*
 * Renders a family of square logo drafts into ARGB images, and from main writes them as PNG files
 * and shows a preview sheet. Each buildN method takes a pixel size, computes every position as an
 * integer fraction of it, and paints background shapes in the four shared colors. Eight of the
 * twelve then draw a V and an S into separate mask images and pass each mask, with the base, to
 * ImageToolkit.reduce. Two private helpers, grid and tileStructured, paint patterned backgrounds
 * in whatever color the caller has set on the Graphics2D. No state is kept between calls, so the
 * builders can run in any order.
 */
package de.valnelio.azatothbasic.logo;

import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.GraphicsToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A collection of methods to show various options of how to create a nice logo instead of just having a text.
 */
public class Logo {

    // colors used for drawing
    public static final Color PURPLE = new Color(255, 0, 191);
    public static final Color BLUE = new Color(0, 0, 255);
    /**
     * GREEN and GRAY are also hard-wired into tileStructured as accent colors, so changing them
     * also changes the tiled backgrounds of build9 and build10.
     */
    public static final Color GREEN = new Color(0, 191, 0);
    public static final Color GRAY = new Color(127, 127, 127);

    public static void main(String[] args) {

        // Master resolution for the exported files; at 4096 the build8 gap unit cut is 4096 / 64 =
        // 64 pixels.
        int size = 4096;

        // build the logo and save it
        BufferedImage logo = build8(size, false);
        // The full build8 logo is written first, then cut into its four colored parts below.
        FileToolkit.writeImage("Logo.png", logo, "png");

        // This is the same product build8 truncates for xRatio and yRatio, so the crops split
        // exactly where build8 splits its colors. Since small is size minus big, the four crops
        // tile the whole image with no overlap.
        int big = (int) (size * MathToolkit.GOLDEN_RATIO);
        int small = size - big;

        // getSubimage shares the parent's pixel data. Each crop holds one colored rectangle plus a
        // cut-wide transparent strip: purple is big×big top-left, blue small×big top-right, gray
        // big×small bottom-left, green small×small bottom-right.
        FileToolkit.writeImage("LogoPurple.png", logo.getSubimage(0, 0, big, big), "png");
        FileToolkit.writeImage("LogoBlue.png", logo.getSubimage(big, 0, small, big), "png");
        FileToolkit.writeImage("LogoGray.png", logo.getSubimage(0, big, big, small), "png");
        FileToolkit.writeImage("LogoGreen.png", logo.getSubimage(big, big, small, small), "png");

        // for show
        int space = 32;
        // Sheet for four columns by three rows of 256-pixel previews, with a 32-pixel margin
        // around and between them: 32*5 + 1024 = 1184 wide and 32*4 + 768 = 896 high.
        BufferedImage showMe = new BufferedImage(space * 5 + 1024, space * 4 + 768, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) showMe.getGraphics();

        int squareSize = 8;
        // Covers the sheet in 8-pixel squares before the previews go on top; a fresh ARGB image is
        // otherwise fully transparent.
        for (int x = 0; x < showMe.getWidth(); x += squareSize) {
            for (int y = 0; y < showMe.getHeight(); y += squareSize) {
                // The flag is true when x and y differ by an odd multiple of squareSize, e.g.
                // (0,8) gives 8 % 16 = 8, which is at least 8; it picks between the two fill
                // colors on the next line.
                boolean gray = (Math.abs(x - y) % (2 * squareSize)) >= squareSize;
                g.setColor(gray ? Color.WHITE : Color.WHITE);
                g.fillRect(x, y, squareSize, squareSize);
            }
        }
        int s = 256;
        // A column or row with index c ≥ 1 starts at c*s - 1 + (c+1)*space, e.g. the second column
        // at 256 - 1 + 64 = 319. The first column and first row sit at plain space.
        g.drawImage(build1(s, false), 0 + space, 0 + space, null);
        g.drawImage(build2(s, false), s - 1 + 2 * space, 0 + space, null);
        g.drawImage(build3(s, false), 2 * s - 1 + 3 * space, 0 + space, null);
        g.drawImage(build4(s, false), 3 * s - 1 + 4 * space, 0 + space, null);
        g.drawImage(build5(s, false), 0 + space, s - 1 + 2 * space, null);
        g.drawImage(build6(s, false), s - 1 + 2 * space, s - 1 + 2 * space, null);
        g.drawImage(build7(s, false), 2 * s - 1 + 3 * space, s - 1 + 2 * space, null);
        g.drawImage(build8(s, false), 3 * s - 1 + 4 * space, s - 1 + 2 * space, null);
        g.drawImage(build9(s, false), 0 + space, 2 * s - 1 + 3 * space, null);
        g.drawImage(build10(s, false), s - 1 + 2 * space, 2 * s - 1 + 3 * space, null);
        g.drawImage(build11(s, false), 2 * s - 1 + 3 * space, 2 * s - 1 + 3 * space, null);
        g.drawImage(build12(s, false), 3 * s - 1 + 4 * space, 2 * s - 1 + 3 * space, null);

        // The sheet is saved before the modal dialog opens; main blocks until the dialog is
        // closed.
        FileToolkit.writeImage("logos.png", showMe, "png");
        JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(showMe)), "Icon", JOptionPane.PLAIN_MESSAGE);

    }

    /**
     * Paints one four-sided shape per quadrant in a fixed color order: purple top-left, blue
     * top-right, green bottom-right, gray bottom-left. The shapes are mirror images of each other,
     * and the result stays transparent outside them.
     */
    public static BufferedImage build1(int size, boolean show) {
        int borderFactor = 128;
        int cornerFactor = 8;
        int spacerFactor = 64;

        // base image
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        int borderTop = size / borderFactor; // distance of border to canvas
        int cornerTop = size / cornerFactor; // distance of corner to canvas
        // With factor 64 this is size*31/64. Multiplying before dividing keeps precision. At size
        // 256 it gives 124, so spacerBot is 132 and the shapes leave an 8-pixel cross-shaped gap
        // through the center.
        int spacerTop = size * ((spacerFactor / 2) - 1) / spacerFactor; // length of spacer positioned in the middle
        // bot borders
        int borderBot = size - borderTop;
        int cornerBot = size - cornerTop;
        int spacerBot = size - spacerTop;

        /*
         * Implementation
         */
        g.setColor(PURPLE);
        // Vertices at size 256: (124,124) at the central gap, (2,124) near the left border,
        // (32,32) pulled in from the corner by cornerTop, and (124,2) near the top border. The
        // other colors swap Top values for Bot values to mirror this shape horizontally,
        // vertically or both.
        int[] xArray = {spacerTop, borderTop, cornerTop, spacerTop};
        int[] yArray = {spacerTop, spacerTop, cornerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(BLUE);
        xArray = new int[]{spacerBot, borderBot, cornerBot, spacerBot};
        yArray = new int[]{spacerTop, spacerTop, cornerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GREEN);
        xArray = new int[]{spacerBot, borderBot, cornerBot, spacerBot};
        yArray = new int[]{spacerBot, spacerBot, cornerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GRAY);
        xArray = new int[]{spacerTop, borderTop, cornerTop, spacerTop};
        yArray = new int[]{spacerBot, spacerBot, cornerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);

        return img;
    }

    /**
     * Same layout as build1 without the corner vertex, so each quadrant holds a right triangle
     * with its right angle at the central gap, e.g. (124,124), (2,124), (124,2) at size 256.
     */
    public static BufferedImage build2(int size, boolean show) {
        int borderFactor = 128;

        int spacerFactor = 64;

        // base image
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        int borderTop = size / borderFactor; // distance of border to canvas
        int spacerTop = size * ((spacerFactor / 2) - 1) / spacerFactor; // length of spacer positioned in the middle
        // bot borders
        int borderBot = size - borderTop;
        int spacerBot = size - spacerTop;

        /*
         * Implementation
         */
        g.setColor(PURPLE);
        int[] xArray = {spacerTop, borderTop, spacerTop};
        int[] yArray = {spacerTop, spacerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(BLUE);
        xArray = new int[]{spacerBot, borderBot, spacerBot};
        yArray = new int[]{spacerTop, spacerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GREEN);
        xArray = new int[]{spacerBot, borderBot, spacerBot};
        yArray = new int[]{spacerBot, spacerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GRAY);
        xArray = new int[]{spacerTop, borderTop, spacerTop};
        yArray = new int[]{spacerBot, spacerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);

        return img;
    }

    public static BufferedImage build3(int size, boolean show) {
        String fontName = "Imperator";
        int fontSize = (2 * size / 3);
        int vStart = size / 8;
        int sStart = size / 5;
        // At size 256 the font size is 170, the V starts at x 32, the S ends 51 pixels before the
        // right edge, and the shared baseline is y 204.
        int textY = size * 51 / 64;

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        int borderFactor = 128;
        int spacerFactor = 64;

        int borderTop = size / borderFactor; // distance of border to edge
        // The background repeats build2's triangles with the same factors, so both drafts line up
        // when compared.
        int spacerTop = size * ((spacerFactor / 2) - 1) / spacerFactor; // length of spacer positioned in the middle
        int borderBot = size - borderTop;
        int spacerBot = size - spacerTop;

        /*
         * Implementation, background
         */
        // same as build2
        g.setColor(PURPLE);
        int[] xArray = {spacerTop, borderTop, spacerTop};
        int[] yArray = {spacerTop, spacerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(BLUE);
        xArray = new int[]{spacerBot, borderBot, spacerBot};
        yArray = new int[]{spacerTop, spacerTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GREEN);
        xArray = new int[]{spacerBot, borderBot, spacerBot};
        yArray = new int[]{spacerBot, spacerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GRAY);
        xArray = new int[]{spacerTop, borderTop, spacerTop};
        yArray = new int[]{spacerBot, spacerBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);

        /*
         * Implementation, Text
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // Each letter gets its own full-size mask so that each one can be clipped to its own half
        // before it is combined with the base.
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        // If no font of this name is installed, AWT falls back to a default font, which changes
        // the letter widths and so the S position.
        Font font = new Font(fontName, Font.PLAIN, fontSize);
        // Both masks start white, with black as the drawing color and the same font, so the
        // letters come out black on white.
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.WHITE);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.BLACK);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        // Right-aligns the S so that its advance width ends sStart pixels before the right edge.
        // The masks share one font, so the metrics read from gv also hold for gs.
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.WHITE);
        // Whites out the right half of the V mask, so only the part of the V left of size/2
        // remains; the S mask is then cut the mirrored way and keeps only its right half.
        gv.fillRect(size / 2, 0, size / 2, size);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.WHITE);
        gs.fillRect(0, 0, size / 2, size);

        // The base and each mask are all size×size and are passed at offset 0,0, the S mask before
        // the V mask.
        ImageToolkit.reduce(img, sImg, 0, 0);
        ImageToolkit.reduce(img, vImg, 0, 0);

        // When show is set, the two masks open one after the other in modal dialogs before the
        // image is returned.
        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    public static BufferedImage build4(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        // The split column is the truncated product of GOLDEN_RATIO and size. Both the background
        // and the mask cuts below are placed relative to it.
        int ratio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        String fontName = "Imperator";
        // The font is as tall as the canvas and the baseline is size - size/12, which is 235 at
        // size 256. The V starts at 8 and the S ends 4 pixels before the right edge.
        int fontSize = size;
        int vStart = size / 32;
        int sStart = size / 64;
        int textY = size - (size / 12);

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        /*
         * Implementation, background
         */
        g.setColor(PURPLE);
        // Purple runs from x 0 to ratio - 2*cut and blue from ratio + cut to size, both at full
        // height. This leaves a transparent column 3*cut wide, 12 pixels at size 256.
        g.fillRect(xStart, yStart, ratio - xStart - (2 * cut), yEnd - yStart);
        g.setColor(BLUE);
        g.fillRect(ratio + cut, yStart, xEnd - ratio - cut, yEnd - yStart);

        /*
         * Implementation, Text
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.WHITE);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.BLACK);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.WHITE);
        // The V mask is whitened from the blue start rightward, and the S mask from 0 up to ratio
        // - cut. Between ratio - cut and ratio + cut neither mask is whitened, so either letter
        // may remain there.
        gv.fillRect(ratio + cut, yStart, xEnd - ratio - cut, yEnd - yStart);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.WHITE);
        gs.fillRect(xStart, yStart, ratio - xStart - cut, yEnd - yStart);

        ImageToolkit.reduce(img, sImg, 0, 0);
        ImageToolkit.reduce(img, vImg, 0, 0);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    /**
     * Like build4, but the two letters cut into separate patterned layers, purple and blue grids.
     * The layers are then stacked on a fresh transparent image instead of onto one shared base.
     */
    public static BufferedImage build5(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        int ratio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        String fontName = "Imperator";
        int fontSize = size;
        int vStart = size / 32;
        int sStart = size / 64;
        int textY = size - (size / 12);

        // base
        BufferedImage pImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gp = (Graphics2D) pImg.getGraphics();
        GraphicsToolkit.setAntialising(gp, true);
        BufferedImage bImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gb = (Graphics2D) bImg.getGraphics();
        GraphicsToolkit.setAntialising(gb, true);

        /*
         * Implementation, background
         */
        gp.setColor(PURPLE);
        // grid draws in the current color, so setColor must come before it; both layers get the
        // identical pattern because grid reseeds its Random on each call.
        grid(gp, size);
        gb.setColor(BLUE);
        grid(gb, size);

        /*
         * Implementation, Text
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        // These masks are the inverse of build4's: black ground and white letters, with black used
        // below to blank regions.
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.BLACK);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.WHITE);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.BLACK);
        // Blanks the V mask from ratio - cut, with a width of size - ratio - 2*cut, so the blanked
        // band ends 3*cut before the right edge (x 244 at size 256).
        gv.fillRect(ratio - cut, yStart, xEnd - ratio - cut - cut, yEnd - yStart);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.BLACK);
        // Blanks the S mask from 0 to ratio + cut, so the S survives only to the right of that
        // column.
        gs.fillRect(xStart, yStart, ratio - xStart + cut, yEnd - yStart);

        // Each letter mask is paired with its own layer: S with blue, V with purple.
        ImageToolkit.reduce(bImg, sImg, 0, 0);
        ImageToolkit.reduce(pImg, vImg, 0, 0);

        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        // Purple is drawn first and blue second, so blue lies on top where the two layers overlap.
        g.drawImage(pImg, 0, 0, null);
        g.drawImage(bImg, 0, 0, null);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    /**
     * Builds a 24×24 lattice of jittered points and strokes lines from each point to three
     * neighbors, in the color already set on g. The fixed seed makes the result identical on every
     * call for a given size.
     */
    private static void grid(Graphics2D g, int size) {
        Random rnd = new Random(1); // always same seed to get the same pattern
        int pointCount = 24;
        Point[][] points = new Point[pointCount][];
        // Cell width in pixels, 10 at size 256. A size below 24 makes this zero, and
        // Random.nextInt(0) then throws IllegalArgumentException.
        int s = size / pointCount;
        for (int y = 0; y < pointCount; y++) {
            points[y] = new Point[pointCount];
            for (int x = 0; x < pointCount; x++) {
                // The offset nextInt(s)/2 + s/4 lies between s/4 and s/4 + (s-1)/2, e.g. 2 to 6 at
                // s = 10, so each point stays inside its cell. Random values are drawn x then y,
                // point by point in row order; reordering the draws changes the pattern.
                int xPos = (x * size / pointCount) + (rnd.nextInt(s) / 2) + s / 4;
                int yPos = (y * size / pointCount) + (rnd.nextInt(s) / 2) + s / 4;
                points[y][x] = new Point(xPos, yPos);
            }
        }

        int radius = size / 192;
        if (radius < 1) {
            radius = 1;
        }

        // The stroke is size/128 wide, 2 pixels at 256. Round caps and joins keep the ends smooth
        // where many segments meet at a point.
        g.setStroke(new BasicStroke(size / 128f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        // Both loops stop one short because the neighbors are read at y+1 and x+1. Each point gets
        // edges down, diagonally down-right and right, which forms a triangle mesh.
        for (int y = 0; y < pointCount - 1; y++) {
            for (int x = 0; x < pointCount - 1; x++) {
                Point p = points[y][x];

                List<Point> potential = new ArrayList<>(3);
                potential.add(points[y + 1][x]);
                potential.add(points[y + 1][x + 1]);
                potential.add(points[y][x + 1]);

                g.drawLine(p.x, p.y, potential.get(0).x, potential.get(0).y);
                g.drawLine(p.x, p.y, potential.get(1).x, potential.get(1).y);
                g.drawLine(p.x, p.y, potential.get(2).x, potential.get(2).y);

            }
        }
    }

    /**
     * The column split xRatio is size minus the truncated golden product, while the row split uses
     * the product itself. So the wide band is on the right and at the top, the reverse of build8's
     * horizontal layout.
     */
    public static BufferedImage build6(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        int xRatio = size - (int) (MathToolkit.GOLDEN_RATIO * size);
        int yRatio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        g.setColor(PURPLE);
        // Each rectangle stops cut short of its split line, and its neighbors start cut past it.
        // This leaves a 2*cut gap, 8 pixels at size 256, in both directions.
        g.fillRect(xStart, yStart, xRatio - cut, yRatio - cut);
        g.setColor(BLUE);
        g.fillRect(xRatio + cut, yStart, xEnd - xRatio - cut, yRatio - cut);

        g.setColor(GREEN);
        g.fillRect(xRatio + cut, yRatio + cut, xEnd - xRatio - cut, yEnd - yRatio - cut);

        g.setColor(GRAY);
        g.fillRect(xStart, yRatio + cut, xRatio - cut, yEnd - yRatio - cut);

        return img;
    }

    /**
     * At size 256, ratio is 128 and cut is 4, so the quadrants meet around an 8-pixel gap at the
     * center.
     */
    public static BufferedImage build7(int size, boolean show) {
        int cut = size / 64; // distance between backgrounds
        int ratio = size/2;

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        g.setColor(PURPLE);
        // Purple covers x 8 to 124 and y 0 to 124 at size 256: flush with the top, inset from the
        // left by size/32.
        int xStart = size/32;
        int xEnd = ratio - cut;
        int yStart = 0;
        int yEnd = ratio - cut;
        g.fillRect(xStart, yStart, xEnd - xStart, yEnd - yStart);
        g.setColor(BLUE);
        // Blue covers x 132 to 256 and y 8 to 124: flush with the right edge, inset from the top.
        xStart = ratio + cut;
        xEnd = size;
        yStart = size/32;
        yEnd = ratio - cut;
        g.fillRect(xStart, yStart, xEnd - xStart, yEnd - yStart);

        g.setColor(GREEN);
        xStart = ratio + cut;
        // Green covers x 132 to 224 and y 132 to 256: flush with the bottom, ending size/8 before
        // the right edge.
        xEnd = size*7/8;
        yStart = ratio + cut;
        yEnd = size;
        g.fillRect(xStart, yStart, xEnd - xStart, yEnd - yStart);

        g.setColor(GRAY);
        // Gray covers x 32 to 124 and y 132 to 234: inset size/8 from the left and ending size/12
        // above the bottom.
        xStart = size/8;
        xEnd = ratio - cut;
        yStart = ratio + cut;
        yEnd = size*11/12;
        g.fillRect(xStart, yStart, xEnd - xStart, yEnd - yStart);

        return img;
    }

    /**
     * This is the variant main exports. Its four rectangles meet at the same (xRatio, yRatio)
     * point that main uses to crop the result.
     */
    public static BufferedImage build8(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        int xRatio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yRatio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        String fontName = "Imperator";
        int fontSize = size;
        int vStart = size / 32;
        int sStart = size / 64;
        int textY = size - (size / 12);

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        /*
         * Implementation, background
         */
        g.setColor(PURPLE);
        // Each rectangle stops cut before the split and its neighbors start cut after it. The
        // result is a 2*cut gap cross, 128 pixels wide at size 4096, that main's crops divide down
        // the middle.
        g.fillRect(xStart, yStart, xRatio - cut, yRatio - cut);
        g.setColor(BLUE);
        g.fillRect(xRatio + cut, yStart, xEnd - xRatio - cut, yRatio - cut);

        g.setColor(GREEN);
        g.fillRect(xRatio + cut, yRatio + cut, xEnd - xRatio - cut, yEnd - yRatio - cut);

        g.setColor(GRAY);
        g.fillRect(xStart, yRatio + cut, xRatio - cut, yEnd - yRatio - cut);

        /*
         * Implementation, S & V
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.WHITE);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.BLACK);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.WHITE);
        // The V mask is whitened from xRatio + cut rightward, and the S mask from 0 to xRatio -
        // cut. Both letters can remain in the gap column between them.
        gv.fillRect(xRatio + cut, yStart, xEnd - xRatio - cut, yEnd - yStart);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.WHITE);
        gs.fillRect(xStart, yStart, xRatio - xStart - cut, yEnd - yStart);

        /*
         * Combine everything, show
         */
        ImageToolkit.reduce(img, sImg, 0, 0);
        ImageToolkit.reduce(img, vImg, 0, 0);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    /**
     * Same construction as build5, including the mask bounds and layer order, but tileStructured
     * replaces grid on each layer.
     */
    public static BufferedImage build9(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        int ratio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        String fontName = "Imperator";
        int fontSize = size;
        int vStart = size / 32;
        int sStart = size / 64;
        int textY = size - (size / 12);

        // base
        BufferedImage pImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gp = (Graphics2D) pImg.getGraphics();
        GraphicsToolkit.setAntialising(gp, true);
        BufferedImage bImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gb = (Graphics2D) bImg.getGraphics();
        GraphicsToolkit.setAntialising(gb, true);

        /*
         * Implementation, background
         */
        // similar to build5, with tiles instead of a grid
        gp.setColor(PURPLE);
        // Sixteen tiles per side give 16-pixel tiles at size 256.
        tileStructured(gp, size, 16);
        gb.setColor(BLUE);
        tileStructured(gb, size, 16);

        /*
         * Implementation, Text
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.BLACK);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.WHITE);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.BLACK);
        gv.fillRect(ratio - cut, yStart, xEnd - ratio - cut - cut, yEnd - yStart);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.BLACK);
        gs.fillRect(xStart, yStart, ratio - xStart + cut, yEnd - yStart);

        ImageToolkit.reduce(bImg, sImg, 0, 0);
        ImageToolkit.reduce(pImg, vImg, 0, 0);

        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        g.drawImage(pImg, 0, 0, null);
        g.drawImage(bImg, 0, 0, null);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    /**
     * Covers a size×size area with square tiles in a repeating four-step color cycle. Half the
     * tiles get the caller's color and a quarter each get GREEN and GRAY. The color set on g when
     * the method returns is the last tile's color, not the caller's.
     */
    private static void tileStructured(Graphics2D g, int size, int count) {
        Color main = g.getColor();
        // The size must be at least count. Otherwise tile is zero, the loop steps never advance,
        // and the loops never end.
        int tile = size / count;
        // Each tile is drawn tile - spacing wide and high, leaving a spacing-wide gap to its right
        // and below it: 14-pixel squares with 2-pixel gaps at size 256 and count 16.
        int spacing = size / 128;

        int i = 0;
        for (int x = 0; x < size; x += tile) {
            // The extra increment per column, with 16 tiles per column, advances i by 17 per
            // column. The cycle therefore shifts one step each column: column 0 starts green,
            // main, gray, main, and column 1 (i from 18) starts main, gray, main, green. This
            // produces diagonal stripes.
            i++;
            for (int y = 0; y < size; y += tile) {
                // A remainder of 1 selects GREEN and 3 selects GRAY. The remainders 0 and 2 both
                // fall to the default, which restores the caller's color.
                switch (i++ % 4) {
                    case 1:
                        g.setColor(GREEN);
                        break;
                    case 3:
                        g.setColor(GRAY);
                        break;
                    default:
                        g.setColor(main);
                        break;
                }
                g.fillRect(x, y, tile - spacing, tile - spacing);
            }
        }
    }

    /**
     * Identical to build9 except for the tile count, which makes the tiles 8 pixels wide at size
     * 256, drawn as 6-pixel squares.
     */
    public static BufferedImage build10(int size, boolean show) {
        int xStart = 0;
        int xEnd = size;
        int ratio = (int) (MathToolkit.GOLDEN_RATIO * size);
        int yStart = 0;
        int yEnd = size;
        int cut = size / 64; // distance between backgrounds

        String fontName = "Imperator";
        int fontSize = size;
        int vStart = size / 32;
        int sStart = size / 64;
        int textY = size - (size / 12);

        int count = 32;

        // base
        BufferedImage pImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gp = (Graphics2D) pImg.getGraphics();
        GraphicsToolkit.setAntialising(gp, true);
        BufferedImage bImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gb = (Graphics2D) bImg.getGraphics();
        GraphicsToolkit.setAntialising(gb, true);

        /*
         * Implementation, background
         */
        gp.setColor(PURPLE);
        tileStructured(gp, size, count);
        gb.setColor(BLUE);
        tileStructured(gb, size, count);

        /*
         * Implementation, Text
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.BLACK);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.WHITE);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.BLACK);
        gv.fillRect(ratio - cut, yStart, xEnd - ratio - cut - cut, yEnd - yStart);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.BLACK);
        gs.fillRect(xStart, yStart, ratio - xStart + cut, yEnd - yStart);

        ImageToolkit.reduce(bImg, sImg, 0, 0);
        ImageToolkit.reduce(pImg, vImg, 0, 0);

        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        g.drawImage(pImg, 0, 0, null);
        g.drawImage(bImg, 0, 0, null);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    public static BufferedImage build11(int size, boolean show) {
        String fontName = "Imperator";
        int fontSize = size;
        int vStart = 0;
        // The V starts flush at x 0 and the S ends size/128 before the right edge, so the letters
        // reach further out than in build4.
        int sStart = size / 128;
        int textY = size - (size / 12);

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        /*
         * Implementation, background
         */
        int borderFactor = 128;
        int spacerFactor = 64;

        int borderTop = size / borderFactor; // distance of border to edge
        int spacerTop = size * ((spacerFactor / 2) - 1) / spacerFactor; // length of spacer positioned in the middle
        int borderBot = size - borderTop;
        int spacerBot = size - spacerTop;

        g.setColor(PURPLE);
        // Axis-aligned squares replace build2's triangles: at size 256 purple runs from (2,2) to
        // (124,124), and the others mirror it with the same 8-pixel central gap.
        int[] xArray = {spacerTop, borderTop, borderTop, spacerTop};
        int[] yArray = {spacerTop, spacerTop, borderTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(BLUE);
        xArray = new int[]{spacerBot, borderBot, borderBot, spacerBot};
        yArray = new int[]{spacerTop, spacerTop, borderTop, borderTop};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GREEN);
        xArray = new int[]{spacerBot, borderBot, borderBot, spacerBot};
        yArray = new int[]{spacerBot, spacerBot, borderBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);
        g.setColor(GRAY);
        xArray = new int[]{spacerTop, borderTop, borderTop, spacerTop};
        yArray = new int[]{spacerBot, spacerBot, borderBot, borderBot};
        g.fillPolygon(xArray, yArray, xArray.length);

        /*
         * Implementation, S & V
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.WHITE);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.BLACK);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        int sInvertedStart = size - sStart - metrics.stringWidth("S");

        gv.drawString("V", vStart, textY);
        gv.setColor(Color.WHITE);
        // Both masks split exactly at size/2: the V keeps its left half and the S its right half.
        gv.fillRect(size/2, 0, size/2, size);
        gs.drawString("S", sInvertedStart, textY);
        gs.setColor(Color.WHITE);
        gs.fillRect(0, 0, size/2, size);

        /*
         * Combine everything, show
         */
        ImageToolkit.reduce(img, sImg, 0, 0);
        ImageToolkit.reduce(img, vImg, 0, 0);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

    /**
     * Places four hexagons in a diamond around the center and cuts the V and the S so that each
     * letter shows inside a different pair of them.
     */
    public static BufferedImage build12(int size, boolean show) {
        String fontName = "Imperator";
        int fontSize = size * 3/5;
        int vX = size / 5;
        int vY = size * 51 / 64;
        int sX = size*7/24;
        int sY = size * 2/3;

        // At size 256, shiftX and side are 42 and shiftY is 64 + 4 = 68.
        int shiftX = size/6;
        int shiftY = size/4 + size/64;
        int side = size/6;

        // base
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        GraphicsToolkit.setAntialising(g, true);

        /*
         * Implementation, background
         */
        g.setColor(PURPLE);
        // All four hexagons use the Math.PI/2 angle argument. The position arguments at size 256
        // are purple (128,196), blue (170,128), green (86,128) and gray (128,60): purple at the
        // bottom, gray at the top, blue to the right and green to the left.
        GraphicsToolkit.drawHexagon(g, size/2, size/4 + shiftY + size/4, side, Math.PI/2);
        g.setColor(BLUE);
        GraphicsToolkit.drawHexagon(g, size/2 + shiftX, size/4 + size/4, side, Math.PI/2);
        g.setColor(GREEN);
        GraphicsToolkit.drawHexagon(g, size/2 - shiftX, size/4 + size/4, side, Math.PI/2);
        g.setColor(GRAY);
        GraphicsToolkit.drawHexagon(g, size/2, size/4 - shiftY + size/4, side, Math.PI/2);

        /*
         * Implementation, S & V
         */
        BufferedImage vImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gv = (Graphics2D) vImg.getGraphics();
        BufferedImage sImg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gs = (Graphics2D) sImg.getGraphics();

        Font font = new Font(fontName, Font.PLAIN, fontSize);
        for (Graphics2D gx : new Graphics2D[]{gv, gs}) {
            GraphicsToolkit.setAntialising(gx, true);
            gx.setColor(Color.WHITE);
            gx.fillRect(0, 0, size, size);
            gx.setColor(Color.BLACK);
            gx.setFont(font);
        }

        FontMetrics metrics = gv.getFontMetrics();
        // The S's advance width ends sX pixels before the right edge, at 256 - 74 - width.
        int sInvertedStart = size - sX - metrics.stringWidth("S");

        gv.drawString("V", vX, vY);
        gv.setColor(Color.WHITE);
        // White hexagons are drawn into the V mask at the blue and gray positions, using side*9/8
        // (47 at size 256) instead of side.
        GraphicsToolkit.drawHexagon(gv, size/2 + shiftX, size/4 + size/4, side*9/8, Math.PI/2);
        GraphicsToolkit.drawHexagon(gv, size/2, size/4 - shiftY + size/4, side*9/8, Math.PI/2);
        gs.drawString("S", sInvertedStart, sY);
        gs.setColor(Color.WHITE);
        // The S mask gets the same enlarged white hexagons at the green and purple positions, the
        // two pairs the V mask leaves alone.
        GraphicsToolkit.drawHexagon(gs, size/2 - shiftX, size/4 + size/4, side*9/8, Math.PI/2);
        GraphicsToolkit.drawHexagon(gs, size/2, size/4 + shiftY + size/4, side*9/8, Math.PI/2);

        /*
         * Combine everything, show
         */
        ImageToolkit.reduce(img, sImg, 0, 0);
        ImageToolkit.reduce(img, vImg, 0, 0);

        if(show) {
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(vImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
            JOptionPane.showMessageDialog(null, new JLabel(new ImageIcon(sImg)), "Icon", JOptionPane.PLAIN_MESSAGE);
        }

        return img;
    }

}
