/*
 * Holds a PDFBox document and the page that drawing currently goes to. createDocument adds a first
 * landscape page, lets the design build onto the document, then runs the subclass's build, which
 * may call newPage to add more pages. Items draw through buildStream, which opens an appending
 * content stream on the current page, so output always lands on the page added last. The toolkit
 * gets this object so its drawing helpers can reach the design and document.
 */
package de.valnelio.alhazredpdf;

import de.valnelio.alhazredpdf.support.PDFDesign;
import de.valnelio.alhazredpdf.support.PDFDrawToolkit;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

import java.io.IOException;
import java.util.Random;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Represents a complete PDF document object that can be filled to export it
 */
public abstract class PDFDocument {
    private static final Logger log = LoggerFactory.getLogger(PDFDocument.class);

    private PDFDesign design;
    private PDFDrawToolkit toolkit;
    private PDDocument doc;
    private PDPage currentPage;

    /**
     * Converts A4 from points (72 per inch) to 300 units per inch, taking A4's height for W and
     * its width for H, so pages are landscape; e.g. 841.89 / 72 * 300 ≈ 3508.
     */
    protected static final float W = PDRectangle.A4.getHeight() / 72 * 300;
    protected static final float H = PDRectangle.A4.getWidth() / 72 * 300;


    protected PDFDocument(PDFDesign design, Random random, String continuedText) {
        this.design = design;
        this.doc = new PDDocument();
        this.toolkit = new PDFDrawToolkit(random, this, continuedText);
    }

    public PDDocument createDocument() throws IOException {
        log.debug("Start building PDF document.");

        // The first page exists before build() runs, so subclasses can draw right away and only
        // call newPage for further pages.
        currentPage = new PDPage(new PDRectangle(W, H));
        doc.addPage(currentPage);
        getDesign().build(doc);
        build();

        log.debug("Finished building PDF document.");
        return doc;
    }

    protected final void newPage() throws IOException {
        log.debug("Starting new page in PDF export.");
        currentPage = new PDPage(new PDRectangle(W, H));
        doc.addPage(currentPage);
    }

    public PDDocument getDoc() {
        return doc;
    }

    public PDPage getCurrentPage() {
        return currentPage;
    }

    protected abstract void build() throws IOException;

    public PDFDesign getDesign() {
        return design;
    }

    public PDFDrawToolkit getToolkit() {
        return toolkit;
    }

    /** Helper method to create new CurrentStream to add arbitrary information in document **/
    public PDPageContentStream buildStream() throws IOException {
        // APPEND keeps content already on the page, and each call opens a separate stream that the
        // caller must close.
        return new PDPageContentStream(getDoc(), getCurrentPage(), PDPageContentStream.AppendMode.APPEND, true, true);
    }
}
