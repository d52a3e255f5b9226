package de.valnelio.alhazredpdf.frames;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.columnitems.PDFSegmentedItem;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * An abstract pdf frame.
 * A pdf frame is a collection of {@link PDFItem} that want to be on the same column of a {@link PDFDocument}.
 * It acts as a way to encapsulate a collection of items and variable background or title images.
 * Items will be drawn on the same column, while the frame around them can look completely different.
 *
 */
public abstract class PDFFrame {
  /**
   * A recommended spacing between items.
   */
  public static final float RECOMMENDED_SPACING = 15f;
  /**
   * The document the frame is in.
   */
  private PDFDocument doc;
  /**
   * A list of items the frame should present.
   */
  protected List<PDFItem> items;
  /**
   * The amount of space on the left side of the frame.
   */
  protected float leftMargin;
  /**
   * The amount of space on the right side of the frame.
   */
  protected float rightMargin;
  /**
   * The size of the footer in the frame.
   */
  protected float footerSize;
  /**
   * Spacing added after each item.
   */
  protected float spacing;
  /**
   * True if the frame has already been drawn at least partially.
   */
  private boolean started;

  /**
   * Creates a frame.
   * @param doc the document the frame will be part of.
   * The document provides the design, the toolkit and the content streams.
   * @param leftMargin the space on the left of the frame.
   * @param rightMargin the space on the right of the frame.
   * @param footerSize thesize of the footer that will be drawn.
   * @param spacing the spacing between each item.
   */
  public PDFFrame(PDFDocument doc, float leftMargin, float rightMargin, float footerSize, float spacing) {
    this.leftMargin = leftMargin;
    this.rightMargin = rightMargin;
    this.footerSize = footerSize;
    this.spacing = spacing;
    this.doc = doc;
    this.items = new ArrayList<>();
    started = false;
  }

  /**
   * Adds an item to the frame.
   * It will be drawn by the following {@link #draw(float, float, float, float, boolean)} calls.
   * @param item the item to draw.
   */
  public void add(PDFItem item) {
    items.add(item);
  }

  public PDFDocument getDoc() {
    return doc;
  }

  /**
   * This draws as many leading items as fit into maxHeight and removes them from the frame, so the
   * next call goes on where this one stopped. It returns the height used, or 0 when nothing was
   * drawn.
   */
  public float draw(float x, float y, float width, float maxHeight, boolean forceMinimalDraw) throws IOException {
    if(!hasItemsLeft()) {
      return 0f;
    }
    float legalWidth = width - leftMargin - rightMargin;
    //calculate heights af all items that can be fully drawn
    float projectedHeight = getHeaderSize(width);
    float lastAddition = 0;
    List<PDFItem> usedItems = new ArrayList<>();
    // The loop stops only once the total reaches maxHeight, so the last item taken may overshoot.
    // The code below handles that overshoot.
    while(projectedHeight + footerSize < maxHeight
        && items.size() > usedItems.size()) {
      PDFItem newUsed = items.get(usedItems.size());
      lastAddition = newUsed.getEstimatedHeight(legalWidth) + spacing;
      projectedHeight += lastAddition;
      usedItems.add(newUsed);
    }
    projectedHeight += footerSize;
    //if too many items are added, drop the last and try to draw it partially
    PDFSegmentedItem segmentedItemToDraw = null;
    float segmentedHeight = 0;
    boolean forceSegmentToBeDrawn = false;
    if(projectedHeight > maxHeight) {
      boolean problemSolved = false;
      if(ListToolkit.getLast(usedItems) instanceof PDFSegmentedItem) {
        // This is the room left for the last item after the items before it. For example,
        // maxHeight 300, projectedHeight 320 and lastAddition 100 leave 80.
        float leftHeight = maxHeight - (projectedHeight - lastAddition);
        PDFSegmentedItem item = (PDFSegmentedItem) ListToolkit.getLast(usedItems);
        // Forcing applies only when this item is alone in the column. This way an item taller than
        // any column still makes progress.
        forceSegmentToBeDrawn = forceMinimalDraw && usedItems.size() == 1;
        segmentedHeight = item.getEstimatedSegmentsHeight(legalWidth, leftHeight, forceSegmentToBeDrawn);
        if(segmentedHeight > 0) {
          segmentedItemToDraw = item;
          projectedHeight -= lastAddition;
          projectedHeight += segmentedHeight;
          ListToolkit.removeLast(usedItems);
          problemSolved = true;
        }
      }
      //not already solved and (more than one item used or not forcing a minimal draw)
      if(!problemSolved && (usedItems.size() > 1 || !forceMinimalDraw)) {
        projectedHeight -= lastAddition;
        ListToolkit.removeLast(usedItems);
      }
    }
    // A return of 0 tells the caller that nothing fit here.
    if(usedItems.isEmpty() && segmentedItemToDraw == null) {
      return 0f;
    }
    float drawY = y;
    // The background is drawn first so the header can be painted over it.
    drawBackground(x, drawY, width, projectedHeight, started);
    drawHeader(x, drawY, width, !started);
    drawY -= getHeaderSize(width);
    for (PDFItem item : usedItems) {
      // This relies on usedItems being the leading items of the list, in order.
      items.remove(0);
      float itemHeight = item.getEstimatedHeight(legalWidth);
      item.draw(x + leftMargin, drawY, legalWidth);
      drawY -= itemHeight;
      drawY -= spacing;
    }
    if(segmentedItemToDraw != null) {
      segmentedItemToDraw.draw(x + leftMargin, drawY, legalWidth, segmentedHeight, forceSegmentToBeDrawn);
      drawY -= segmentedHeight;
      // An unfinished segmented item stays first in the list, so the next call resumes it.
      if(segmentedItemToDraw.isDone()) {
        items.remove(0);
      }
    }
    // From here on, headers are drawn in their continued form.
    started = true;
    if(doc.getDesign().showDebugFrames) {
      try(PDPageContentStream stream = buildStream()) {
        doc.getToolkit().drawRectangle(stream, x, y, width, projectedHeight, Color.RED, null, 5);
      }
    }
    return projectedHeight;
  }

  /**
   * Draws the header of the PDF.
   * The header does not include the background in this definition.
   * @param x the left border
   * @param y the top position
   * @param frameWidth the amount of space that the frame has in total
   * @param first indicates if the drawing is the firsts part of the pdf frame.
   * @throws IOException if anything goes wrong with writing to the page stream.
   */
  protected abstract void drawHeader(float x, float y, float frameWidth, boolean first) throws IOException;

  /**
   * Draws the background of the PDF.
   * The header may be drawn on top of the drawBackground - depending on the subclasses drawing style.
   * @param x the left border
   * @param y the top border
   * @param maxWidth the width of the background
   * @param maxHeight the height of the background
   * @param first indicates if the frame has already been drawn before.
   */
  protected abstract void drawBackground(float x, float y, float maxWidth, float maxHeight, boolean first) throws IOException;

  /**
   * Provides the size of the header of the frame.
   * Used for calculating the draw size of position of the frame.
   * @param width the total available width of the frame.
   * @return the height of the header.
   */
  public abstract float getHeaderSize(float width);

  /**
   * Returns the size of the footer of the frame.
   * @return the size of the footer.
   */
  public float getFooterSize() {
    return this.footerSize;
  }

  public boolean hasItemsLeft() {
    return !items.isEmpty();
  }

  public PDPageContentStream buildStream() throws IOException {
    return getDoc().buildStream();
  }
}
