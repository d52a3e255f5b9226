package de.valnelio.alhazredpdf.frames;

import de.valnelio.alhazredpdf.PDFDocument;

import java.io.IOException;

/**
 * An empty frame that can be drawn for spacing reasons.
 */
public class BlankPDFFrame
    extends PDFFrame {
  /**
   * The spacing is 15f, to be passed to the superclass.
   * All other sizes are set to 0.
   * @param doc the document for the frame.
   */
  public BlankPDFFrame(PDFDocument doc) {
    // Zero margins let items use the full width. Zero footer means only the 15 spacing after each
    // item takes up room.
    super(doc, 0, 0, 0f, 15f);
  }

  @Override protected void drawHeader(float x, float y, float width, boolean first) {
    //no header
  }

  @Override protected void drawBackground(float x, float y, float width, float height, boolean first) throws IOException {
    //no background
  }

  /**
   * With no header, the first item starts right at the given top position.
   */
  @Override public float getHeaderSize(float width) {
    return 0f;
  }
}
