/*
 * Draws a titled frame as a scroll header over a parchment body, both inset 20 units from each
 * side of the given width. The parchment starts 35 units below the top and is 35 shorter, so the
 * scroll covers its upper edge. Later parts of the frame get " (cont.)" after the title.
 */
package de.valnelio.alhazredpdf.frames;

import de.valnelio.alhazredpdf.PDFDocument;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class ScrollPDFFrame
    extends PDFFrame {

  private static final float MARGIN = 33f;
  private String title;

  public ScrollPDFFrame(PDFDocument doc, String title) {
    super(doc, MARGIN, MARGIN, 25f, 15f);
    this.title = title;
  }

  @Override protected void drawHeader(float x, float y, float width, boolean first) throws IOException {
    try(PDPageContentStream stream = buildStream()) {
      x = x + 20;
      width = width - 40;
      getDoc().getToolkit().drawScroll(stream, x, y, width,title + (first ? "" : " (cont.)"));
    }
  }

  @Override protected void drawBackground(float x, float y, float width, float height, boolean first) throws IOException {
    try(PDPageContentStream stream = buildStream()) {
      x = x + 20;
      y = y - 35;
      height = height - 35;
      width = width - 40;
      getDoc().getToolkit().drawParchment(stream, x, y, width, height, true);
    }
  }

  @Override public float getHeaderSize(float width) {
    // Fixed height that PDFFrame.draw uses both to move the items down and to project the frame
    // height.
    return 70f;
  }
}
