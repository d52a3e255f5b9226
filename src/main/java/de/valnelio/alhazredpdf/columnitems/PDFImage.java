/*
 * Draws a raster image scaled to the column width, keeping its aspect ratio, as a lossless image
 * object in the document.
 */
package de.valnelio.alhazredpdf.columnitems;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Represents an image that is being drawn
 */
public class PDFImage extends PDFItem {

    private BufferedImage image;

    public PDFImage(PDFDocument doc, BufferedImage image) {
        super(doc);
        this.image = image;
    }

    @Override
    public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
        // The width is truncated to whole pixels; drawing at y minus the scaled height puts the
        // image's top edge at y, since PDF y grows upward.
        BufferedImage resized = ImageToolkit.resizeKeepingAspectRatio(image, (int) width, true, ImageToolkit.RESIZE_METHOD_QUICK);
        PDImageXObject imageObject = LosslessFactory.createFromImage(doc.getDoc(), resized);
        stream.drawImage(imageObject, x, y - resized.getHeight());
    }

    @Override
    public float getEstimatedHeight(float width) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Height scales with the width ratio, e.g. an 800x600 image at width 400 gives 400 * 600 /
        // 800 = 300.
        return width * h / w;
    }
}
