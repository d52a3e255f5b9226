package de.valnelio.alhazredpdf.support;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

/**
 * This class is responsible for holding graphic information for a PDF content
 * stream and it is able of applying this information.
 */
public class PDFFont {
	
	public RenderingMode mode;
	
	public Color nonStroking;
	
	public Color stroking;
	
	public int fontSize;
	
	public PDFont font;
	
	/**
	 * Basic constructor.
	 */
	public PDFFont(RenderingMode mode, Color nonStroking, Color stroking, int fontSize, PDFont font) {
		this.mode = mode;
		this.nonStroking = nonStroking;
		this.stroking = stroking;
		this.fontSize = fontSize;
		this.font = font;
	}
	
	/**
	 * Applies this font to the passed page content stream.
	 * 
	 * @param stream the content stream
	 * 
	 * @throws IOException if it was impossible to set the color, font etc.
	 */
	public void prepareContentStream(PDPageContentStream stream) throws IOException {
		// A null color leaves the stream's current color in place instead of resetting it.
		if (nonStroking != null)
			stream.setNonStrokingColor(nonStroking);
		if (stroking != null)
			stream.setStrokingColor(stroking);
		stream.setRenderingMode(mode);
		stream.setFont(font, fontSize);
		// The leading is fixed at 14.5 and does not follow fontSize.
		stream.setLeading(14.5f);
	}
	
	/**
	 * Gets the string width for the passed <tt>string</tt> 
	 * depending on the font size.
	 * 
	 * @param string the string to get the width from
	 * 
	 * @return the width or 0 if the width could not be determined
	 */
	public float getStringWidth(String string) {
		try {
			// line breaks are not measured
			string = string.replace("\n", "").replace("\r", "");
			// PDFBox measures in thousandths of a text unit, so a width of 5000 at size 12 gives
			// 5000 / 1000 * 12 = 60.
			return (font.getStringWidth(string) / 1000) * fontSize;
		} catch (IOException e) {
			// Callers cannot tell a failed measurement from an empty string, since both give 0.
			return 0;
		}
	}

}
