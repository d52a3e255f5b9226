/*
 * Draws decorative page elements onto a PDFBox content stream: text that is centred, right-aligned
 * or split over lines, plain and rounded boxes, polygons, lines, badges with scooped corners,
 * scrolls laid over a bar, wave-edged boxes and parchment sheets with random notched edges.
 * Colours, the scroll font and the printer-friendly flag come from the design of the shared
 * document. The shared Random drives the parchment jitter, so the seed and the order of calls
 * decide the shapes. Boxes take (x, y) as the top-left corner and extend down by h, and every path
 * a shape method starts is filled or stroked before it returns. The parchment outline is built by
 * addCuts, which appends notch points to coordinate lists that drawPolygon then renders.
 */
package de.valnelio.alhazredpdf.support;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.MathToolkit;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFDrawToolkit {
  public static final float SCROLL_HEIGHT = 70;
  public static final float SCROLL_END_SPACE = 25;
  /**
   * Serves as both the distance the bar sticks out past each end of the scroll and the bar's
   * thickness in drawScroll.
   */
  public static final float SCROLL_BAR_HANDLE_WIDTH = 20;
  public static final float SCROLL_WIDTH_REDUCTION = 20;
  public static final float SCROLL_MARGIN = 13;
  public static final float BADGE_HEIGHT = 75;
  /**
   * With BADGE_HEIGHT 75 this gives a margin of 15 and a cut of 10.
   */
  public static final float BADGE_MARGIN = BADGE_HEIGHT / 5;
  public static final float BADGE_CUT = BADGE_HEIGHT / 7.5f;
  public static final float WAVE_LENGTH = 17;
  /**
   * Comes to 1 unit: the inward dip of each wave drawn by drawWavyRectangle.
   */
  public static final float WAVE_DEPTH =
      WAVE_LENGTH / 17f;
  public static final float WAVE_MARGIN = 5;
  public static final float HEADER_MARGIN = 5;
  public static final float HEADER_CORNER = 5;
  public static final float POWER_MARGIN = 3;
  public static final float POWER_TEXT_MARGIN = 4;
  public static final float CONTENT_SPACING = 3;
  /**
   * Shared source for every random choice in drawParchment and addCuts; the order of calls decides
   * which values each shape gets.
   */
  private Random random;
  PDFDocument doc;
  /**
   * Only stored here and handed back through getContinuedText.
   */
  private String continuedText;

  public PDFDrawToolkit(final Random random, final PDFDocument doc, final String continuedText) {
    this.random = random;
    this.doc = doc;
    this.continuedText = continuedText;
  }

  /**
   * Draws one line of text centred on xCenter. Characters are cut from the end and "..." is
   * appended until the shortened text plus the ellipsis is no wider than maxWidth; a maxWidth of 0
   * turns truncation off.
   */
  public void writeCentered(
      final PDPageContentStream stream,
      String text,
      final float xCenter,
      final float y,
      final PDFFont font,
      final float maxWidth)
      throws IOException {
    stream.beginText();
    float stringSize = font.getStringWidth(text);
    boolean shortened = false;
    // The first check measures the text alone; after each cut the width includes the three dots,
    // so the centring offset below matches what is actually shown.
    while (stringSize > maxWidth && maxWidth != 0 && !"...".equals(text)) {
      text = text.substring(0, text.length() - 1);
      stringSize = font.getStringWidth(text + "...");
      shortened = true;
    }
    // Example: a measured width of 80 with xCenter 200 starts the text at x 160.
    final float xOffset = stringSize / 2;
    stream.newLineAtOffset(xCenter - xOffset, y);
    font.prepareContentStream(stream);
    stream.showText(text + (shortened ? "..." : ""));
    stream.endText();
  }

  /**
   * Connects the points in order and closes back to the first one; extra entries in the longer
   * array are ignored. A null fill only strokes, and a null stroke keeps whatever stroking colour
   * the stream already has.
   */
  public void drawPolygon(
      final PDPageContentStream stream,
      final float[] x,
      final float[] y,
      final Color stroke,
      final Color fill,
      final float thickness)
      throws IOException {
    stream.setLineWidth(thickness);
    for (int i = 0; i < Math.min(x.length, y.length); i++) {
      if (i == 0) {
        stream.moveTo(x[i], y[i]);
      } else {
        stream.lineTo(x[i], y[i]);
      }
    }
    if (fill != null) {
      stream.setNonStrokingColor(fill);
    }
    if (stroke != null) {
      stream.setStrokingColor(stroke);
    }
    if (fill == null) {
      stream.closeAndStroke();
    } else {
      stream.closeAndFillAndStroke();
    }
  }

  /**
   * Draws an axis-aligned box from the top-left corner (x, y), right by w and down by h; colours
   * are handled as in drawPolygon.
   */
  public void drawRectangle(
      final PDPageContentStream stream,
      final float x,
      final float y,
      final float w,
      final float h,
      final Color stroke,
      final Color fill,
      final float thickness)
      throws IOException {
    stream.setLineWidth(thickness);
    stream.moveTo(x, y);
    stream.lineTo(x + w, y);
    stream.lineTo(x + w, y - h);
    stream.lineTo(x, y - h);
    stream.lineTo(x, y);
    if (fill != null) {
      stream.setNonStrokingColor(fill);
    }
    if (stroke != null) {
      stream.setStrokingColor(stroke);
    }
    if (fill == null) {
      stream.closeAndStroke();
    } else {
      stream.closeAndFillAndStroke();
    }
  }

  /**
   * Same box as drawRectangle, but each corner is replaced by a curve that starts corner units
   * before the corner and ends corner units after it; a corner above half of w or h makes the
   * straight segments run backwards.
   */
  public void drawRoundedRectangle(
      final PDPageContentStream stream,
      final float x,
      final float y,
      final float w,
      final float h,
      final float corner,
      final Color stroke,
      final Color fill,
      final float thickness)
      throws IOException {
    stream.setLineWidth(thickness);
    stream.moveTo(x + corner, y);
    // Both control points of each corner curve sit on the sharp corner
    stream.lineTo(x + w - corner, y);
    stream.curveTo(x + w, y, x + w, y, x + w, y - corner);
    stream.lineTo(x + w, y - h + corner);
    stream.curveTo(x + w, y - h, x + w, y - h, x + w - corner, y - h);
    stream.lineTo(x + corner, y - h);
    stream.curveTo(x, y - h, x, y - h, x, y - h + corner);
    stream.lineTo(x, y - corner);
    stream.curveTo(x, y, x, y, x + corner, y);
    if (fill != null) {
      stream.setNonStrokingColor(fill);
    }
    if (stroke != null) {
      stream.setStrokingColor(stroke);
    }
    if (fill == null) {
      stream.closeAndStroke();
    } else {
      stream.closeAndFillAndStroke();
    }
  }

  public void drawLine(
      final PDPageContentStream stream,
      final float x1,
      final float y1,
      final float x2,
      final float y2,
      final Color color,
      final float thickness)
      throws IOException {
    stream.setLineWidth(thickness);
    if (color != null) {
      stream.setStrokingColor(color);
    }
    stream.moveTo(x1, y1);
    stream.lineTo(x2, y2);
    stream.stroke();
  }

  /**
   * Draws a box whose four corners are scooped inward. Each corner curve leaves one edge heading
   * along the other axis and bends in toward the box before meeting the next edge; cut is how far
   * in from the corner, on both axes, each curve starts.
   */
  public void drawBadge(
      final PDPageContentStream stream,
      final float x,
      final float y,
      final float w,
      final float h,
      final float cut,
      final Color stroke,
      final Color fill,
      final float thickness)
      throws IOException {
    stream.setLineWidth(thickness);
    if (fill != null) {
      stream.setNonStrokingColor(fill);
    }
    if (stroke != null) {
      stream.setStrokingColor(stroke);
    }
    // w2 and h2 are the straight edge lengths between corners; for example, w 100 and cut 10 leave
    // 80 units of straight top and bottom.
    final float w2 = w - 2 * cut;
    final float h2 = h - 2 * cut;
    stream.moveTo(x + cut, y);
    stream.lineTo(x + cut + w2, y);
    stream.curveTo(x + cut + w2, y - cut / 2, x + w - cut / 2, y - cut, x + w, y - cut);
    stream.lineTo(x + w, y - cut - h2);
    stream.curveTo(
        x + w - cut / 2, y - cut - h2, x + cut + w2, y - h + cut / 2, x + cut + w2, y - h);
    stream.lineTo(x + cut, y - h);
    stream.curveTo(
        x + cut, y - h + cut / 2, x + cut / 2, y - cut - h2, x, y - cut - h2);
    stream.lineTo(x, y - cut);
    stream.curveTo(x + cut / 2, y - cut, x + cut, y - cut / 2, x + cut, y);
    if (fill == null) {
      stream.closeAndStroke();
    } else {
      stream.closeAndFillAndStroke();
    }
  }

  /**
   * Draws a band of height SCROLL_HEIGHT with rounded ends over a horizontal bar with rounded
   * ends, then writes text centred on the band and shortened to w. The bar is drawn first so the
   * scroll covers its middle.
   */
  public void drawScroll(
      final PDPageContentStream stream,
      final float x,
      final float y,
      final float w,
      final String text)
      throws IOException {
    final float bezierX = 15;
    final float h = SCROLL_HEIGHT;
    final float barExtension = SCROLL_BAR_HANDLE_WIDTH;
    final float barSize = SCROLL_BAR_HANDLE_WIDTH;
    final float barBezierX = 7;
    final float barLeft = x - barExtension;
    final float barRight = x + w + barExtension;
    // Centres the bar vertically on the scroll: with h 70 and barSize 20 the bar runs from 25 to
    // 45 units below y.
    final float barTop = y - (h - barSize) / 2;
    final float barBottom = barTop - barSize;
    // Background bar
    stream.setNonStrokingColor(doc.getDesign().bar);
    stream.setStrokingColor(doc.getDesign().barOutline);
    stream.moveTo(barLeft, barBottom);
    stream.curveTo(barLeft - barBezierX, barBottom, barLeft - barBezierX, barTop, barLeft, barTop);
    stream.lineTo(barRight, barTop);
    stream.curveTo(
        barRight + barBezierX, barTop, barRight + barBezierX, barBottom, barRight, barBottom);
    stream.lineTo(barLeft, barBottom);
    stream.fillAndStroke();
    // Scroll
    stream.setNonStrokingColor(doc.getDesign().parchment);
    stream.setStrokingColor(doc.getDesign().parchmentOutline);
    stream.moveTo(x, y);
    stream.curveTo(x - bezierX, y, x - bezierX, y - h, x, y - h);
    stream.lineTo(x + w, y - h);
    stream.curveTo(x + w + bezierX, y - h, x + w + bezierX, y, x + w, y);
    stream.lineTo(x, y);
    stream.fillAndStroke();
    // Scroll Text
    final float fontHeight = doc.getDesign().fontScroll.fontSize;
    float yText = y - fontHeight;
    // The baseline sits one font height below the top plus a quarter of the remaining space; a
    // font size of 20 puts it 32.5 below y.
    yText = yText - ((h - fontHeight) / 4);
    writeCentered(stream, text, x + w / 2, yText, doc.getDesign().fontScroll, w);
  }

  /**
   * Draws a filled box whose four edges are rows of shallow waves, each 2 * WAVE_LENGTH long and
   * dipping WAVE_DEPTH inward, with a curve at each corner joining the outermost waves of
   * neighbouring edges.
   */
  public void drawWavyRectangle(
      final PDPageContentStream stream, final float x, final float y, final float w, final float h)
      throws IOException {
    float wavyLength = WAVE_LENGTH;
    float waveDepth = WAVE_DEPTH;
    // Counts the whole waves that fit across; if they would fill the width to within 5 units, one
    // is dropped so the corners keep room. Example: w 200 gives 5 waves spanning 170 with 15 left
    // per side, while w 170 gives 5, drops to 4 and leaves 17 per side.
    int horizontalSpotCount = (int) (w / (2 * wavyLength));
    if (Math.abs(horizontalSpotCount * 2 * wavyLength - w) < 5) {
      horizontalSpotCount--;
    }
    int verticalSpotCount = (int) (h / (2 * wavyLength));
    if (Math.abs(verticalSpotCount * 2 * wavyLength - h) < 5) {
      verticalSpotCount--;
    }
    final List<Float> xValues = new ArrayList<>(horizontalSpotCount);
    float widthWithoutEdges = horizontalSpotCount * 2 * wavyLength;
    float horizontalSpacing = (w - widthWithoutEdges) / 2;
    // Holds spot count plus one boundaries, so each wave runs between two neighbouring entries.
    for (int i = 0; i <= horizontalSpotCount; i++) {
      final float xValue = x + horizontalSpacing + i * 2 * wavyLength;
      xValues.add(xValue);
    }
    final List<Float> yValues = new ArrayList<>(verticalSpotCount);
    float heightWithoutEdges = verticalSpotCount * 2 * wavyLength;
    float verticalSpacing = (h - heightWithoutEdges) / 2;
    for (int i = 0; i <= verticalSpotCount; i++) {
      // y decreases downward, so yValues runs from the top boundary to the bottom one, and yMin
      // below is the first and highest value.
      final float yValue = y - (verticalSpacing + i * 2 * wavyLength);
      yValues.add(yValue);
    }
    final float lineWidth = (doc.getDesign().isPrinterFriendly ? 1 : 3);
    final Color fill = doc.getDesign().wavyRectangle;
    final Color stroke = doc.getDesign().wavyRectangleOutline;
    // More simple to just draw a rectangle if waves would be tiny
    if (xValues.size() < 2 || yValues.size() < 2) {
      drawRectangle(stream, x, y, w, h, stroke, fill, lineWidth);
      return;
    }
    stream.setLineWidth(lineWidth);
    stream.setStrokingColor(stroke);
    stream.setNonStrokingColor(fill);
    float xMin = xValues.get(0);
    float xMax = ListToolkit.getLast(xValues);
    float yMin = yValues.get(0);
    float yMax = ListToolkit.getLast(yValues);
    // TOP
    stream.moveTo(xMin, y);
    for (int i = 0; i < horizontalSpotCount; i++) {
      final float xV = xValues.get(i);
      // The first curve dips to y - waveDepth at the middle of the wave, and the second returns to
      // y at the next boundary.
      stream.curveTo(
          xV + wavyLength / 2,
          y,
          xV + wavyLength / 2,
          y - waveDepth,
          xV + wavyLength,
          y - waveDepth);
      stream.curveTo(
          xV + 1.5f * wavyLength,
          y - waveDepth,
          xV + 1.5f * wavyLength,
          y,
          xV + 2 * wavyLength,
          y);
    }
    stream.curveTo(x + w, y, x + w, y, x + w, yMin);
    // RIGHT
    for (int i = 0; i < verticalSpotCount; i++) {
      final float yV = yValues.get(i);
      stream.curveTo(
          x + w,
          yV - wavyLength / 2,
          x + w - waveDepth,
          yV - wavyLength / 2,
          x + w - waveDepth,
          yV - wavyLength);
      stream.curveTo(
          x + w - waveDepth,
          yV - 1.5f * wavyLength,
          x + w,
          yV - 1.5f * wavyLength,
          x + w,
          yV - 2 * wavyLength);
    }
    stream.curveTo(x + w, y - h, x + w, y - h, xMax, y - h);
    // BOTTOM
    for (int i = horizontalSpotCount; i > 0; i--) {
      final float xV = xValues.get(i);
      stream.curveTo(
          xV - wavyLength / 2,
          y - h,
          xV - wavyLength / 2,
          y - h + waveDepth,
          xV - wavyLength,
          y - h + waveDepth);
      stream.curveTo(
          xV - 1.5f * wavyLength,
          y - h + waveDepth,
          xV - 1.5f * wavyLength,
          y - h,
          xV - 2 * wavyLength,
          y - h);
    }
    stream.curveTo(x, y - h, x, y - h, x, yMax);
    // LEFT
    for (int i = verticalSpotCount; i > 0; i--) {
      final float yV = yValues.get(i);
      stream.curveTo(x, yV + wavyLength / 2, x + waveDepth, yV + wavyLength / 2, x + waveDepth,
          yV + wavyLength);
      stream.curveTo(x + waveDepth, yV + 1.5f * wavyLength, x, yV + 1.5f * wavyLength, x,
          yV + 2 * wavyLength);
    }
    // This corner curve ends at the start point (xMin, y), so the outline meets itself before it
    // is filled and stroked.
    stream.curveTo(x, y, x, y, xMin, y);
    stream.fillAndStroke();
  }

  /**
   * Draws a sheet with slightly jittered corners and random notches cut into its edges, all drawn
   * from the shared Random. With onlyCutBottom the top edge stays straight, the top corners sit
   * exactly on (x, y) and (x + w, y), and the side notches are fewer and follow a straight line.
   */
  public void drawParchment(
      final PDPageContentStream stream,
      final float x,
      final float y,
      final float w,
      final float h,
      final boolean onlyCutBottom)
      throws IOException {
    final float divider = onlyCutBottom ? 70 : 90;
    // Example without onlyCutBottom: w 350 and h 700 give botMargin and margin of about 3.89, a
    // bottom cut depth of about 11.7 and a side and top cut depth of about 15.6.
    final float botMargin = Math.min(w / divider, h / divider);
    final float margin = (onlyCutBottom ? 0 : botMargin);
    final float botCutDepth = 3 * botMargin;
    final float cutDepth = 2 * botMargin + 2 * margin;
    // Each corner is picked inside a band of width margin (botMargin for the bottom corners) that
    // lies inside the w by h box, so the jitter never moves a corner outside it.
    final float leftMin = x;
    final float leftMax = x + margin;
    final float rightMin = x + w - margin;
    final float rightMax = x + w;
    final float topMin = y - margin;
    final float topMax = y;
    final float botMin = y - h;
    final float botMax = y - h + botMargin;
    final List<Float> xList = new ArrayList<>();
    final List<Float> yList = new ArrayList<>();
    float tlX = rnd(leftMin, leftMax);
    float tlY = rnd(topMin, topMax);
    float blX = rnd(leftMin, leftMax);
    float blY = rnd(botMin, botMax);
    float brX = rnd(rightMin, rightMax);
    float brY = rnd(botMin, botMax);
    float trX = rnd(rightMin, rightMax);
    float trY = rnd(topMin, topMax);
    // Points are appended in this order: top-left, down the left edge, bottom-left, along the
    // bottom, bottom-right, up the right edge, top-right and back along the top; drawPolygon
    // closes the last point to the first.
    xList.add(tlX);
    yList.add(tlY);
    // On the sides the list roles swap: y is the position along the edge and x is the notch
    // coordinate. Positive depths push notches toward larger coordinates, so the left side and
    // bottom use positive values and the right side and top use negative ones, which points every
    // notch inward.
    addCuts(yList, xList, tlY, blY, tlX, blX, cutDepth, margin, h / w);
    xList.add(blX);
    yList.add(blY);
    addCuts(xList, yList, blX, brX, blY, brY, botCutDepth, botMargin, w / h);
    xList.add(brX);
    yList.add(brY);
    addCuts(yList, xList, brY, trY, brX, trX, -cutDepth, margin, h / w);
    xList.add(trX);
    yList.add(trY);
    if (!onlyCutBottom) {
      addCuts(xList, yList, trX, tlX, trY, tlY, -cutDepth, margin, w / h);
    }
    int size = Math.min(xList.size(), yList.size());
    final float[] xArray = new float[size];
    final float[] yArray = new float[size];
    for (int i = 0; i < size; i++) {
      xArray[i] = xList.get(i);
      yArray[i] = yList.get(i);
    }
    drawPolygon(
        stream,
        xArray,
        yArray,
        doc.getDesign().parchmentOutline,
        doc.getDesign().parchment,
        (doc.getDesign().isPrinterFriendly ? 0.4f : 0.5f));
  }

  /**
   * @param maxDepth maximum cut depth; its sign gives the direction of the cuts
   * @param maxDerivationFromBaseLine maximum distance of the reference points from the base line
   * @param sideRatio Ratio of this side's length to the adjacent side's length
   */
  private void addCuts(
      final List<Float> cutLine,
      final List<Float> cutDepths,
      final float start,
      final float end,
      final float startLine,
      final float endLine,
      float maxDepth,
      final float maxDerivationFromBaseLine,
      final float sideRatio) {
    // Appends the notches for one edge running from start to end. Each notch adds three points:
    // its start on the edge line, its tip at spot and its end back on the line. Positions along
    // the edge go to cutLine and perpendicular coordinates to cutDepths.
    final int hundredPoint = 400;
    float cutBase = Math.abs(end - start) / hundredPoint;
    // Example: a side 700 long with sideRatio 2 gives cutBase 1.75 and 3.5, which is truncated to
    // 3 and raised to the minimum of 4. The count is then drawn at random, from 1 when the edge
    // may wobble and from 0 up to half otherwise.
    int cutCount = Math.max(4, (int) (cutBase * sideRatio));
    if (maxDerivationFromBaseLine > 0) {
      cutCount = MathToolkit.getRandomInt(1, cutCount, random);
    } else {
      cutCount = MathToolkit.getRandomInt(0, cutCount / 2, random);
    }
    // Depths are limited to plus or minus 25. The shallowest allowed notch is a fifth of the
    // limit, and no notch reaches further than a fiftieth of the edge length on either side of its
    // tip.
    maxDepth = MathToolkit.restrict(maxDepth, -hundredPoint / 16f, hundredPoint / 16f);
    // An edge can run toward smaller coordinates; inverseFactor flips the spot range, the notch
    // halves and the sort so they still follow the direction of travel.
    final boolean inverse = end < start;
    final float inverseFactor = (inverse ? -1 : 1);
    final float maxCutWidth = Math.abs(end - start) / (hundredPoint / 8f);
    final float minDepth = maxDepth / 5;
    // Add random cuts
    final List<Cut> cuts = new ArrayList<>();
    for (int i = 0; i < cutCount; i++) {
      Cut cut;
      do {
        cut = new Cut();
        // Tips stay at least maxCutWidth from both ends of the edge. Each half-width is drawn
        // separately, from a third of the bound up to the bound itself, and the bound is at most
        // half the depth. A candidate is redrawn until Cut.intersects reports no overlap with the
        // notches kept so far.
        cut.spot = rnd(start + inverseFactor * maxCutWidth, end - inverseFactor * maxCutWidth);
        cut.depth = rnd(minDepth, maxDepth);
        float actualMaxCutWidth = Math.abs(cut.depth) / 2;
        actualMaxCutWidth = Math.min(actualMaxCutWidth, maxCutWidth);
        final float actualMinCutWidth = actualMaxCutWidth / 3;
        cut.start = cut.spot - inverseFactor * rnd(actualMinCutWidth, actualMaxCutWidth);
        cut.end = cut.spot + inverseFactor * rnd(actualMinCutWidth, actualMaxCutWidth);
      } while (cut.intersects(cuts));
      cuts.add(cut);
    }
    // Sort cuts
    cuts.sort((a, b) -> MathToolkit.compare(inverseFactor * a.spot, inverseFactor * b.spot));
    // Generate line for line value lookup
    final float baseLine = (startLine + endLine) / 2;
    if (maxDerivationFromBaseLine > 0) {
      // Create a new list of points that follow the cuts center line
      final List<Float> referenceValues = new ArrayList<>();
      final List<Float> referenceSpots = new ArrayList<>();
      referenceValues.add(startLine);
      referenceSpots.add(start);
      // A random number of extra points, drawn with bounds 0 and 3, splits the edge into equal
      // segments; each point gets a value within maxDerivationFromBaseLine of baseLine.
      final int referencePointCount = MathToolkit.getRandomInt(0, 3, random);
      final float totalLength = end - start;
      final float segmentLength = totalLength / (referencePointCount + 1);
      for (int i = 0; i < referencePointCount; i++) {
        float referenceMin = baseLine - maxDerivationFromBaseLine;
        float referenceMax = baseLine + maxDerivationFromBaseLine;
        // Does cutLine go up or down?
        if (maxDepth < 0) {
          referenceMax = Math.min(referenceMax, Math.max(startLine, endLine));
        } else {
          referenceMin = Math.max(referenceMin, Math.min(startLine, endLine));
        }
        final float referenceValue = rnd(referenceMin, referenceMax);
        referenceValues.add(referenceValue);
        referenceSpots.add(start + segmentLength * (i + 1));
      }
      referenceValues.add(endLine);
      referenceSpots.add(end);
      // Update depth
      for (final Cut cut : cuts) {
        // Both ends of each notch are placed on the piecewise linear line through the reference
        // points, so the notches follow the wobble rather than the straight baseline.
        cut.startLineValue = getReferenceBasedLineValue(referenceValues, referenceSpots, cut.start, inverse);
        cut.endLineValue = getReferenceBasedLineValue(referenceValues, referenceSpots, cut.end, inverse);
      }
    } else {
      for (final Cut cut : cuts) {
        cut.startLineValue = baseLine;
        cut.endLineValue = baseLine;
      }
    }
    // Add coordinates to lists
    for (final Cut cut : cuts) {
      cutLine.add(cut.start);
      cutDepths.add(cut.startLineValue);
      cutLine.add(cut.spot);
      // The tip's perpendicular coordinate comes from Cut.getPeak, using the depth and line values
      // set above.
      cutDepths.add(cut.getPeak());
      cutLine.add(cut.end);
      cutDepths.add(cut.endLineValue);
    }
  }

  public String getContinuedText() {
    return continuedText;
  }

  /**
   * Interpolates the reference line linearly at position. The scan stops at the last segment, so a
   * position past the final spot extrapolates along it. When inverse, the spots decrease, so the
   * scan goes on while the next spot is still greater, and before and after are swapped so the
   * segment runs upward. Example with spots 0, 100, 200 and values 10, 14, 12: position 150 falls
   * halfway through the segment from 100 to 200 and yields 13.
   */
  private float getReferenceBasedLineValue(final List<Float> referenceValues, final List<Float> referenceSpots, float position, boolean inverse) {
    int i = 0;
    float beforeSpot;
    float afterSpot;
    float beforeValue;
    float afterValue;
    if (inverse) {
      while (referenceSpots.get(i + 1) > position && i < (referenceSpots.size() - 2)) {
        i++;
      }
      beforeSpot = referenceSpots.get(i + 1);
      afterSpot = referenceSpots.get(i);
      beforeValue = referenceValues.get(i + 1);
      afterValue = referenceValues.get(i);
    } else {
      while (referenceSpots.get(i + 1) < position && i < (referenceSpots.size() - 2)) {
        i++;
      }
      beforeSpot = referenceSpots.get(i);
      afterSpot = referenceSpots.get(i + 1);
      beforeValue = referenceValues.get(i);
      afterValue = referenceValues.get(i + 1);
    }
    final float segmentLength = afterSpot - beforeSpot;
    float segmentPosition = (position - beforeSpot) / segmentLength;
    float value = ((1 - segmentPosition) * beforeValue + segmentPosition * afterValue);
    return value;
  }

  /**
   * Newlines become spaces so the whole text is measured and drawn as one line; x is moved left by
   * that width so the text ends at the given x.
   */
  public void writeRightAligned(final PDPageContentStream stream, final Serializable text, final PDFFont font, float x, final float y) throws IOException {
    String actualText = text.toString().replaceAll("\n", " ");
    x -= font.getStringWidth(actualText);
    write(stream, actualText, font, x, y);
  }

  /**
   * Writes text starting at (x, y), one line for each newline-separated piece. Each newLine moves
   * down by the stream's current leading, which is not set here, and newLine also runs once after
   * the last line.
   */
  public void write(final PDPageContentStream stream, final Serializable text, final PDFFont font, final float x, final float y) throws IOException {
    stream.beginText();
    stream.newLineAtOffset(x, y);
    font.prepareContentStream(stream);
    for (final String line : String.valueOf(text).split("\n")) {
      stream.showText(line);
      stream.newLine();
    }
    stream.endText();
  }

  /**
   * Returns a uniform value from min up to, but not including, max. Swapped bounds give a value in
   * the range between them from the other side, and equal bounds return exactly min, as with
   * onlyCutBottom's zero margin.
   */
  private float rnd(float min, float max) {
    float rnd = random.nextFloat();
    rnd *= (max - min);
    return rnd + min;
  }


}
