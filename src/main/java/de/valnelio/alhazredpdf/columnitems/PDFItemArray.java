package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFItemArray extends PDFItem {

    private List<? extends PDFItem> array;
    private float spacing;

    /***
     * Creates bar-graph-like PDF item array with uniformly distributed item sizes
     * @param doc document of the array
     * @param spacing space between items in the array
     * @param array array elements to order
     */
    public PDFItemArray(PDFDocument doc, float spacing, PDFItem... array) {
        this(doc, spacing, ListToolkit.convertToList(array));
    }

    public PDFItemArray(PDFDocument doc, float spacing, List<? extends PDFItem> array) {
        super(doc);
        this.array = array;
        this.spacing = spacing;
    }

    @Override
    public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
        // Each item gets an equal share after n-1 gaps. For example, width 300, three items and
        // spacing 15 give 90 each, at x, x+105 and x+210.
        float singleWidth = (width - (array.size() - 1)*spacing) / array.size();
        float itemX = x;
        for (PDFItem item : array) {
            // Each child opens its own stream, so the stream passed in stays unused.
            item.draw(itemX, y, singleWidth);
            itemX += spacing + singleWidth;
        }
    }

    @Override
    public float getEstimatedHeight(float width) {
        float height = 0f;
        float singleWidth = (width - (array.size() - 1)*spacing) / array.size();
        for (PDFItem item : array) {
            // All items are top-aligned at y, so the array is as tall as its tallest item.
            height = Math.max(height, item.getEstimatedHeight(singleWidth));
        }
        return height;
    }
}
