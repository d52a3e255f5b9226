/*
 * Lays out a paragraph of words, each with its own font, into lines that fit a width, then writes
 * them with left, centered or right alignment. Words are collected with addWord or addText;
 * initialize wraps them into lines and caches the result for the last width, so draw and
 * getEstimatedHeight, which both call it, share the same lines. Adding a word clears the cache.
 * Blind mode runs the same layout without writing text.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.alhazredpdf.support.PDFFont;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFParagraph extends PDFItem {

    /**
     * The sign matters, not the value: the constructor maps any positive value to left, any
     * negative value to right and zero to center.
     */
    public static final int ALIGNMENT_LEFT = 1;
    public static final int ALIGNMENT_CENTER = 0;
    public static final int ALIGNMENT_RIGHT = -1;

    private List<Pair<String, PDFFont>> words;
    private float spacing;
    private int alignment;
    private boolean blind = false;

    /**
     * Cached wrapping result, valid only for the width stored in lineWidth.
     */
    private List<List<Pair<String, PDFFont>>> lines;
    /**
     * The width the cached lines were built for; -1 marks the cache as stale, since real widths
     * are not negative.
     */
    private float lineWidth;

    public PDFParagraph(PDFDocument doc) {
        this(doc, doc.getDesign().paragraphSpacing);
    }

    public PDFParagraph(PDFDocument doc, float spacing) {
        this(doc, spacing, ALIGNMENT_LEFT);
    }

    public PDFParagraph(PDFDocument doc, float spacing, int alignment) {
        super(doc);
        if (alignment > 0) this.alignment = ALIGNMENT_LEFT;
        else if (alignment < 0) this.alignment = ALIGNMENT_RIGHT;
        else this.alignment = ALIGNMENT_CENTER;
        this.words = new ArrayList<>();
        this.spacing = spacing;
        this.lineWidth = -1f;
    }

    public synchronized void addWord(String word, PDFFont font) {
        this.words.add(new Pair<>(word, font));
        // Invalidates the cached lines so the next draw or estimate wraps again.
        lineWidth = -1f;
    }

    /**
     * Each newline becomes a "\n" marker word that forces a line break; words are split on single
     * spaces, so runs of spaces give empty words that initialize later skips.
     */
    public synchronized void addText(String text, PDFFont font) {
        boolean first = true;
        for (String line : text.split("\n")) {
            if (first) first = false;
            else addWord("\n", font);
            for (String word : line.split(" ")) {
                addWord(word, font);
            }
        }
    }

    public void setBlind(boolean blind) {
        this.blind = blind;
    }

    private synchronized void initialize(float width) {

        // Same width as the last layout, so the cached lines are reused.
        if (lineWidth == width) {
            return;
        }

        this.lines = new ArrayList<>();
        List<Pair<String, PDFFont>> currentLine = new ArrayList<>();
        float currentWidth = 0;
        for (Pair<String, PDFFont> word : words) {
            String text = word.getFirst();

            // A forced break closes the current line even if it is empty; an empty line has height
            // 0 but still adds spacing.
            if (text.equals("\n")) {
                currentWidth = 0;
                this.lines.add(currentLine);
                currentLine = new ArrayList<>();
                continue;
            }

            // Replace tabs with spaces
            text = text.replaceAll("\t", "     ");

            // Skip blank words
            text = StringToolkit.reduceToPrintable(text, false);
            // Words that are blank after tab expansion and reduction to printable characters take
            // no room and are dropped.
            if (text.isBlank()) continue;

            PDFFont font = word.getSecond();
            float textWidth = font.getStringWidth(text);

            // Breaks only when the line already holds something, so a single word wider than the
            // width stays on its own line instead of looping.
            if (currentWidth > 0 && currentWidth + textWidth > width) {
                currentWidth = 0;
                this.lines.add(currentLine);
                currentLine = new ArrayList<>();
            }

            currentLine.add(new Pair<>(text, word.getSecond()));

            currentWidth += textWidth;
            // The width includes a trailing space after each word. With width 100, 40-wide words
            // and a 5-wide space: 45, then 45+40 ≤ 100 gives 90, then 90+40 > 100 starts a new
            // line.
            currentWidth += font.getStringWidth(" ");

        }
        // Adds the last line only if it holds words, so trailing blanks add no line.
        if (currentWidth > 0) {
            this.lines.add(currentLine);
        }

    }


    @Override
    public synchronized void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
        initialize(width);
        for (List<Pair<String, PDFFont>> line : lines) {
            // Lowers y by the tallest font size on the line before writing, because text is placed
            // by its baseline while y starts at the top edge.
            y -= getLineHeight(line);

            float lineX;
            switch (alignment) {
                // For right and center alignment, x is the right edge or the center of the line
                // rather than its start.
                case ALIGNMENT_RIGHT -> lineX = x - getLineWidth(line);
                case ALIGNMENT_CENTER -> lineX = x  - getLineWidth(line)/2f;
                default -> lineX = x;
            }
            PDFFont lastFont = null;
            for (Pair<String, PDFFont> word : line) {
                if (lastFont != null) {
                    // Blind mode still advances lineX, so positions stay the same whether or not
                    // text is written.
                    if (!blind) doc.getToolkit().write(stream, " ", lastFont, lineX, y);
                    lineX += lastFont.getStringWidth(" ");
                }
                String text = word.getFirst();
                lastFont = word.getSecond();
                if (!blind) doc.getToolkit().write(stream, text, lastFont, lineX, y);
                lineX += lastFont.getStringWidth(text);
            }
            y -= spacing;
        }
    }

    private float getLineHeight(List<Pair<String, PDFFont>> line) {
        float highest = 0f;
        for (Pair<String, PDFFont> word : line) {
            highest = Math.max(highest, word.getSecond().fontSize);
        }
        return highest;
    }

    private float getLineWidth(List<Pair<String, PDFFont>> line) {
        float lastSpaceWidth = 0f;
        float lineWidth = 0f;

        for (Pair<String, PDFFont> word : line) {
            String text = word.getFirst();
            PDFFont font = word.getSecond();

            lineWidth += font.getStringWidth(text);

            lastSpaceWidth = font.getStringWidth(" ");
            lineWidth += lastSpaceWidth;
        }
        // Drops the trailing space after the last word so alignment uses the visible width.
        lineWidth -= lastSpaceWidth;

        return lineWidth;
    }

    @Override
    public synchronized float getEstimatedHeight(float width) {
        initialize(width);
        // Matches draw: line heights plus spacing between lines; draw also steps down after the
        // last line, but that step is not part of the estimate.
        float height = (lines.size() - 1) * spacing;
        for (var line : lines) {
            height += getLineHeight(line);
        }
        return height;
    }

    /**
     * Creates a single PDF paragraph item from text
     */
    public static PDFParagraph create(PDFDocument doc, PDFFont font, String... text) {
        return create(doc, font, ALIGNMENT_LEFT,text);
    }

    /**
     * Creates a single PDF paragraph item from text
     */
    public static PDFParagraph create(PDFDocument doc, PDFFont font, int alignment, String... text) {
        var result = new PDFParagraph(doc, doc.getDesign().paragraphSpacing, alignment);

        for (String textElement : text) {
            result.addText(textElement, font);
        }

        return result;
    }

    @Override
    public String toString() {
        // Gives a one-line debug summary of the alignment and all words, including "\n" markers.
        String text = "PDFParagraph ";

        switch (alignment) {
            case ALIGNMENT_RIGHT -> text += "(right aligned):";
            case ALIGNMENT_CENTER -> text += "(centered):";
            default -> text += "(left aligned):";
        }

        for (var word : words) {
            text+= " ";
            // Prevent that line breaks interfer with debugging here
            text += word.getFirst().replaceAll("\\s+", " ");
        }

        return text;
    }
}
