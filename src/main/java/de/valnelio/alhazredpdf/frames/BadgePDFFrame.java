/*
 * Draws a titled frame whose header is a centered badge holding the title and whose body is a wavy
 * rectangle starting 50 units below the frame top. PDFFrame.draw calls drawBackground before
 * drawHeader, so the badge is painted over the background. Each of those two methods opens its own
 * content stream from the document. Later parts of the frame append the toolkit's continued text
 * in parentheses.
 */
package de.valnelio.alhazredpdf.frames;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.alhazredpdf.support.PDFDesign;
import de.valnelio.alhazredpdf.support.PDFFont;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class BadgePDFFrame
    extends PDFFrame {

  private static final float MARGIN = 33f;
  private String title;

  public BadgePDFFrame(PDFDocument doc, String title) {
    super(doc, MARGIN, MARGIN, 15f, 15f);
    this.title = title;
  }

  @Override protected void drawHeader(float x, float y, float width, boolean first) throws IOException {
    try(PDPageContentStream stream = buildStream()) {
      String text = title + (first ? "" : " (" + getDoc().getToolkit().getContinuedText() + ")");
      PDFDesign design = getDoc().getDesign();
      PDFFont font = design.fontCategoryHeader;
      // The badge is the text width plus 30, leaving 15 units of padding on each side.
      float widthMax = font.getStringWidth(text) + 30;
      float height = 75;
      float cornerSize = 10;
      // Centers the badge in the frame: for a width of 300 and a badge of 100, badgeX = x + 100.
      float badgeX = x + (width - widthMax) / 2;
      float textOffset = 52.5f;
      int legs = design.isPrinterFriendly ? 2 : 5;
      getDoc().getToolkit().drawBadge(stream, badgeX, y, widthMax,height,cornerSize, design.badgeMinorOutline, design.badgeMinor, legs);
      y = y - textOffset;
      getDoc().getToolkit().writeCentered(stream, text,  x + width / 2 , y, font,0);
    }
  }

  @Override protected void drawBackground(float x, float y, float width, float height, boolean first) throws IOException {
    try(PDPageContentStream stream = buildStream()) {
      y = y - 50;
      height = height - 50;
      getDoc().getToolkit().drawWavyRectangle(stream, x, y, width, height);
    }
  }

  @Override public float getHeaderSize(float width) {
    return 90f;
  }
}
