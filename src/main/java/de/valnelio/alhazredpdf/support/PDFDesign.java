/*
 * Collects the colors, fonts and paragraph spacing that drawing code reads from public fields. The
 * constructor only stores the two typefaces and two flags. Every color, font and spacing field
 * stays null or zero until build runs. Build picks one of two palettes and then derives the fonts
 * from it. Calling build again recomputes everything from the stored flags.
 */
package de.valnelio.alhazredpdf.support;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

public class PDFDesign {
	public PDFFont fontMainHeader;
	public PDFFont fontHeaderText;
	public PDFFont fontCategoryHeader;
	public PDFFont fontSubHeader;
	public PDFFont fontText;
	public PDFFont fontRemark;
	public PDFFont fontNumber;
	public PDFFont fontSmallerNumber;
	public PDFFont fontNumberCaption;
	public PDFFont fontSmallerNumberCaption;
	public PDFFont fontScroll;

	public Color headerBackground;
	public Color background;

	public Color strongText;
	public Color softText;
	public Color textHighlight;
	public Color powerSubHeaderText;
	public Color badgeMinor;
	public Color badgeMinorOutline;

	public Color parchment;
	public Color parchmentOutline;

	public Color wavyRectangle;
	public Color wavyRectangleOutline;

	public Color bar;
	public Color barOutline;

	public Color metal;
	public Color metalDark;
	public Color metalOutline;

	public float paragraphSpacing;

	/**
	 * Typefaces are kept from the constructor so that build can pass them into each PDFFont.
	 */
	protected PDFont customHeaderFont;
	protected PDFont customTextFont;

	public boolean showDebugFrames;

	public boolean isPrinterFriendly;

	public PDFDesign(PDFont customHeaderFont, PDFont customTextFont, boolean isPrinterFriendly,
			boolean showDebugFrames) {
		this.customHeaderFont = customHeaderFont;
		this.customTextFont = customTextFont;
		this.showDebugFrames = showDebugFrames;
		this.isPrinterFriendly = isPrinterFriendly;
	}

	public void build(PDDocument document) throws IOException {
		// Spacing is the same in both palettes.
		paragraphSpacing = 3f;

		// The printer-friendly palette sets nearly every fill to white and keeps black or gray for
		// text and outlines.
		if (isPrinterFriendly) {
			strongText = new Color(0, 0, 0);
			softText = new Color(127, 127, 127);
			textHighlight = new Color(255, 255, 255);
			headerBackground = new Color(255, 255, 255);
			background = new Color(255, 255, 255);
			powerSubHeaderText = new Color(15, 15, 15);
			badgeMinor = new Color(255, 255, 255);
			badgeMinorOutline = new Color(15, 15, 15);
			wavyRectangle = new Color(255, 255, 255);
			wavyRectangleOutline = new Color(127, 127, 127);
			bar = new Color(255, 255, 255);
			barOutline = new Color(0, 0, 0);
			metal = new Color(255, 255, 255);
			metalDark = new Color(223, 223, 223);
			metalOutline = new Color(127, 127, 127);
			parchment = new Color(255, 255, 255);
			// This darkens the normal palette's parchment tone rather than the white fill, so
			// parchment outlines keep the same color in both modes.
			parchmentOutline = new Color(245, 223, 179).darker();
		} else {
			strongText = new Color(31, 31, 31);
			softText = new Color(95, 95, 95);
			textHighlight = new Color(255, 255, 255);
			headerBackground = new Color(223, 223, 223);
			background = new Color(255, 255, 255);
			badgeMinor = new Color(223, 223, 223);
			badgeMinorOutline = new Color(175, 175, 175);
			powerSubHeaderText = new Color(0, 0, 0);
			wavyRectangle = new Color(223, 223, 223);
			wavyRectangleOutline = new Color(191, 191, 191);
			bar = new Color(164, 116, 73);
			// darker scales each channel by 0.7 and truncates, so (164,116,73) becomes
			// (114,81,51).
			barOutline = bar.darker();
			metal = new Color(223, 223, 223);
			metalDark = new Color(191, 191, 191);
			metalOutline = new Color(127, 127, 127);
			parchment = new Color(245, 223, 179);
			parchmentOutline = parchment.darker();
		}

		// Fonts are built after the palette because they capture strongText and softText, and
		// running this before the color assignments would hand them null colors. Headers, numbers,
		// captions and the scroll use the header typeface, and the rest use the text typeface.
		fontMainHeader = new PDFFont(RenderingMode.FILL, strongText, null, 56, customHeaderFont);
		fontHeaderText = new PDFFont(RenderingMode.FILL, strongText, null, 36, customHeaderFont);
		fontCategoryHeader = new PDFFont(RenderingMode.FILL, strongText, null, 48, customHeaderFont);
		fontSubHeader = new PDFFont(RenderingMode.FILL, strongText, null, 40, customTextFont);
		fontText = new PDFFont(RenderingMode.FILL, strongText, null, 35, customTextFont);
		fontScroll = new PDFFont(RenderingMode.FILL, strongText, null, 40, customHeaderFont);
		fontRemark = new PDFFont(RenderingMode.FILL, softText, null, 28, customTextFont);
		fontNumber = new PDFFont(RenderingMode.FILL, strongText, null, 120, customHeaderFont);
		fontSmallerNumber = new PDFFont(RenderingMode.FILL, strongText, null, 90, customHeaderFont);
		fontNumberCaption = new PDFFont(RenderingMode.FILL, strongText, null, 30, customHeaderFont);
		fontSmallerNumberCaption = new PDFFont(RenderingMode.FILL, strongText, null, 24, customHeaderFont);
	}
}
