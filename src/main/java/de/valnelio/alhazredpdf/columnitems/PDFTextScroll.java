/*
 * A segmented item drawn as a parchment scroll with a title, where each text block is one segment.
 * Strings become paragraph segments in the design's text font. Chunks after the first add the
 * toolkit's continued text to the title, so a scroll split across columns or pages is marked as
 * continued.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** Represents a text scroll visually, to be drawn in a column **/
public class PDFTextScroll extends PDFSegmentedItem {

    private String title;

    public PDFTextScroll(PDFDocument document, String title, String... text) {
        this(document, title, ListToolkit.convertToList(text));
    }

    public PDFTextScroll(PDFDocument document, String title, List<String> text) {
        this(document, title);
        for (String s : text) {
            // Each string becomes its own segment, so a long scroll can break between strings but
            // never inside one.
            addSegment(PDFParagraph.create(doc, document.getDesign().fontText, s));
        }
    }

    public PDFTextScroll(PDFDocument document, String title, PDFItem item) {
        this(document, title);
        addSegment(item);
    }

    public PDFTextScroll(PDFDocument document, String title) {
        super(document);
        this.title = title;
    }

    public void addText(String text) {
        addSegment(PDFParagraph.create(doc, doc.getDesign().fontText, text));
    }

    @Override
    public void drawSegmentBackground(PDPageContentStream stream, float x, float y, float width, float height, boolean first) throws IOException {
        // The parchment is inset 20 on each side of the item's width.
        float scrollX = x + 20;
        float scrollW = width - 40;

        doc.getToolkit().drawParchment(stream, scrollX, y, scrollW, height, true);

        // first is false for every chunk after the first, which then shows the title followed by
        // the continued text in parentheses.
        doc.getToolkit().drawScroll(stream, scrollX, y, scrollW, this.title + (first?"":" ("+doc.getToolkit().getContinuedText()+")"));
    }

    /**
     * Fixed heights reserved above and below the segments in each chunk, taken into account when
     * segments are fitted.
     */
    @Override protected float getSegmentHeaderHeight(float width) { return 70; }
    @Override protected float getSegmentFooterHeight(float width) { return 25; }
    /**
     * Segments are 66 narrower than the item and centered, so each side gets a margin of 33: 13
     * inside the parchment's 20 inset.
     */
    @Override protected float getSegmentWidth(float width) { return width - 40 - 26; }
    @Override protected float getSegmentSpacing(float width) { return doc.getDesign().paragraphSpacing; }

    @Override
    public String toString() {
        return "Text Scroll PDF item: "+title;
    }
}
