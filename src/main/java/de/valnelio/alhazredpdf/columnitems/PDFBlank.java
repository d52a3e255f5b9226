/*
 * Takes up no height and draws nothing, so it can fill a slot among column items without changing
 * the layout.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Represents a blank area
 */
public class PDFBlank extends PDFItem {
    public PDFBlank(PDFDocument doc) {
        super(doc);
    }

    @Override
    public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
    }

    @Override
    public float getEstimatedHeight(float width) {
        // Zero height means containers add only their spacing for it.
        return 0;
    }
}
