/*
 * Stacks items vertically at the full width, separated by a fixed spacing, and reports their
 * summed height.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFItemCollection extends PDFItem {

    private List<PDFItem> items = new ArrayList<>();
    private float spacing;

    public PDFItemCollection(PDFDocument doc, float spacing) {
        super(doc);
        this.spacing = spacing;
    }

    public void add(PDFItem item) {
        items.add(item);
    }

    @Override
    public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
        for (PDFItem item : items) {
            // Uses the caller's stream variant, so children share one stream and get no debug
            // frames of their own.
            item.draw(stream, x, y, width);
            y -= item.getEstimatedHeight(width);
            y -= spacing;
        }
    }

    @Override
    public float getEstimatedHeight(float width) {
        // Spacing falls only between items, e.g. three items of 100 with spacing 10 give 2*10 +
        // 300 = 320; with no items the result is -spacing.
        float height = (items.size() - 1)*spacing;
        for (PDFItem item : items) {
            height += item.getEstimatedHeight(width);
        }
        return height;
    }
}
