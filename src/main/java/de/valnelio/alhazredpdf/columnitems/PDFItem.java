/*
 * Base for column content: subclasses draw downward from a top-left point at a given width and
 * report the height that width needs.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Represents an item that can be drawn in a column
 *  >> has local coordinate system starting in upper left
 */
public abstract class PDFItem {

    protected PDFDocument doc;


    protected PDFItem(PDFDocument doc) {
        this.doc = doc;
    }

    /**
     * Opens its own stream, draws, optionally frames the estimated height in black for debugging,
     * and closes the stream afterwards.
     */
    public void draw(float x, float y, float width) throws IOException {
        try (PDPageContentStream stream = buildStream()) {
            draw(stream, x, y, width);
            if (doc.getDesign().showDebugFrames) {
                doc.getToolkit().drawRectangle(stream, x, y, width, getEstimatedHeight(width), Color.BLACK, null, 3f);
            }
        }
    }

    protected PDPageContentStream buildStream() throws IOException {
        return doc.buildStream();
    }

    /**
     * y is the item's top edge; implementations draw below it.
     */
    public abstract void draw(PDPageContentStream stream, float x, float y, float width) throws IOException;
    public abstract float getEstimatedHeight(float width);

}
