/*
 * Content split into segments that can be drawn across several calls, for example continuing in a
 * later column or on a new page. Each call picks the undrawn segments that fit under a height
 * limit, frames them with the subclass's header, footer and background, and records them in
 * drawnSegments, so later calls continue where the previous one stopped. isDone reports when every
 * segment has been drawn.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.azatothbasic.tools.Pair;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * This item can be splitted/coninuously drawn in column
 */
public abstract class PDFSegmentedItem extends PDFItem {

    /**
     * All segments in order; the list only grows.
     */
    private List<PDFItem> segments;

    /**
     * Segments already drawn; they are skipped by every later layout, estimate and draw.
     */
    private List<PDFItem> drawnSegments;

    protected PDFSegmentedItem(PDFDocument doc) {
        super(doc);
        segments = new ArrayList<>();
        drawnSegments = new ArrayList<>();
    }

    public void addSegment(PDFItem segment) {
        segments.add(segment);
    }

    /**
     * Gets the height that would be drawn at least.
     * @param width width
     * @param maxHeight maximal height to dedicate to this segment
     * @param forceMinimalDraw if set to true this will always return a non-zero height, even if the set height is too less; otherwise draw would be cut (default: true)
     * @return drawn height and the segments that fit into it
     */
    private Pair<Float, List<PDFItem>> getDrawnHeightAndSegments(float width, float maxHeight, boolean forceMinimalDraw) {
        // Example with header 70, footer 25, spacing 10, segments 100, 200 and 300, and maxHeight
        // 400: start at 95; the forced first segment adds 100 to reach 195; the next would add 210
        // and reach 405 > 400, so only one segment fits. Without forcing, the first adds 110 (205)
        // and the second stops at 415.
        float segmentWidth = getSegmentWidth(width);
        float spacing = getSegmentSpacing(width);

        List<PDFItem> leftSegments = new ArrayList<>();
        for (var segment : segments) {
            if (!drawnSegments.contains(segment)) {
                leftSegments.add(segment);
            }
        }

        List<PDFItem> toDraw = new ArrayList<>();

        float height = 0f;

        if (!leftSegments.isEmpty()) {
            height += getSegmentHeaderHeight(width);
            height += getSegmentFooterHeight(width);
            boolean first = true;

            for (PDFItem segment : leftSegments) {
                float estimated = segment.getEstimatedHeight(segmentWidth);

                if (first && forceMinimalDraw) {
                    first = false;
                    height += estimated;
                    toDraw.add(segment);
                    continue;
                }

                estimated += spacing;

                // Stops at the first segment that does not fit rather than skipping ahead, so
                // segments are always drawn in order.
                if (height + estimated > maxHeight) break;
                height += estimated;
                toDraw.add(segment);

            }
        }

        // If nothing fits or nothing is left, the height is 0 and no header or footer is counted,
        // so drawSegmented draws nothing, not even the background.
        if (toDraw.isEmpty()) return new Pair<>(0f, toDraw);

        return new Pair<>(height, toDraw);
    }

    public float getEstimatedSegmentsHeight(float width, float maxHeight, boolean forceMinimalDraw) {
       return getDrawnHeightAndSegments(width, maxHeight, forceMinimalDraw).getFirst();
    }

    @Override
    public final void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
        // Without a limit, every remaining segment is drawn in one chunk.
        drawSegmented(stream, x, y, width, Float.MAX_VALUE, true);
    }

    public void draw(float x, float y, float width, float maxHeight, boolean forceMinimalDraw) throws IOException {
        try (PDPageContentStream stream = buildStream()) {
            // Measured before drawing, because drawSegmented marks segments as drawn and a later
            // estimate would only cover what remains.
            float chunkHeight = getEstimatedSegmentsHeight(width, maxHeight, forceMinimalDraw);
            drawSegmented(stream, x, y, width, maxHeight, forceMinimalDraw);
            if (doc.getDesign().showDebugFrames) {
                doc.getToolkit().drawRectangle(stream, x, y, width, chunkHeight, Color.BLUE, null, 3f);
            }
        }
    }

    private void drawSegmented(PDPageContentStream stream, float x, float y, float width, float maxHeight, boolean forceMinimalDraw) throws IOException {
        Pair<Float, List<PDFItem>> pair = getDrawnHeightAndSegments(width, maxHeight, forceMinimalDraw);
        float height = pair.getFirst();
        if (height <= 0) return;
        List<PDFItem> segments = pair.getSecond();

        float segmentWidth = getSegmentWidth(width);
        float segmentSpacing = getSegmentSpacing(width);
        // The first flag is true only for the chunk drawn before any segment has been drawn, so
        // backgrounds can mark continuation chunks.
        drawSegmentBackground(stream, x, y, width, height, drawnSegments.isEmpty());
        y -= getSegmentHeaderHeight(width);
        // Centers the narrower segments inside the item's width.
        float segmentMargin = (width - segmentWidth)/2f;

        for (PDFItem segment : segments) {
            // Each segment goes through its own draw(x, y, width), which opens its own stream and
            // may add its own debug frame.
            float segmentHeight = segment.getEstimatedHeight(segmentWidth);
            segment.draw(x + segmentMargin, y, segmentWidth);
            drawnSegments.add(segment);
            y -= segmentHeight;
            y -= segmentSpacing;
        }
    }

    /**
     * Counts drawn segments against all segments; with no segments it returns true at once.
     */
    public boolean isDone() {
        if (segments.size() == drawnSegments.size()) return true;
        return false;
    }

    @Override
    public final float getEstimatedHeight(float width) {
        // Covers only segments not yet drawn, so it shrinks after partial draws and is 0 once all
        // are drawn.
        return getEstimatedSegmentsHeight(width, Float.MAX_VALUE, true);
    }

    public abstract void drawSegmentBackground(PDPageContentStream stream, float x, float y, float width, float maxHeight, boolean first) throws IOException;

    protected abstract float getSegmentHeaderHeight(float width);
    protected abstract float getSegmentFooterHeight(float width);
    protected abstract float getSegmentWidth(float width);
    protected abstract float getSegmentSpacing(float width);
}
