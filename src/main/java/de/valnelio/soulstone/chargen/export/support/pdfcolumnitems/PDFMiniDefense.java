/*
 * Draws a smaller shield for one defense, always centered in its column, from the label and number
 * passed to the constructor rather than from a character. The shape, badge and text placement use
 * the same proportions as the larger defense shield, scaled to 120 by 160, with smaller number
 * fonts.
 */
package de.valnelio.soulstone.chargen.export.support.pdfcolumnitems;

import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.support.PDFDrawToolkit;
import de.valnelio.soulstone.chargen.export.PDFExport;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFMiniDefense extends PDFItem {

	private static final float SHIELD_HEIGHT = 160;
	private static final float SHIELD_WIDTH = 120;
	private static final float OFFSET = 15;

	private String defense;
	private int value;

	public PDFMiniDefense(PDFExport export, String defense, int value) {
		super(export);
		this.defense = defense;
		this.value = value;
	}

	@Override
	public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {

		float shieldX = x;
		shieldX += width / 2;
		shieldX -= SHIELD_WIDTH / 2;

		Color stroke = doc.getDesign().metalOutline;
		Color fill = doc.getDesign().metal;
		Color fillDarker = doc.getDesign().metalDark;
		float lineThickness = doc.getDesign().isPrinterFriendly ? 1 : 5;
		stream.setStrokingColor(stroke);
		stream.setNonStrokingColor(fill);
		stream.setLineWidth(lineThickness);

		// This literal puts the top edge 30 below y; with the 160 height the shield tip ends 190
		// below y.
		float yOffset = 30;
		float sH = SHIELD_HEIGHT;
		float sW = SHIELD_WIDTH;

		stream.moveTo(shieldX, y - yOffset);
		stream.lineTo(shieldX + sW, y - yOffset);
		stream.lineTo(shieldX + sW, y - yOffset - sH / 3);
		stream.curveTo(shieldX + sW, y - yOffset - (sH * 2 / 3), shieldX + sW / 2 + sH / 5, y - yOffset - sH + sH / 5, shieldX + sW / 2, y - yOffset - sH);
		stream.curveTo(shieldX + sW / 2 - sH / 5, y - yOffset - sH + sH / 5, shieldX, y - yOffset - (sH * 2 / 3), shieldX, y - yOffset - sH / 3);
		stream.lineTo(shieldX, y - yOffset);
		stream.fillAndStroke();

		// badge
		float badgeW = sW * 4 / 5;
		float badgeH = sH / 5;
		// badgeH is 32, so the badge is centered on the top edge at y - 14.
		float badgeY = y - yOffset + badgeH / 2;
		PDFDrawToolkit toolkit = doc.getToolkit();
		toolkit.drawBadge(stream, shieldX + sW / 10, badgeY, badgeW, badgeH, sW / 20, stroke, fillDarker, lineThickness);

		toolkit.writeCentered(stream, defense, shieldX + sW / 2, y - yOffset - badgeH / 4, doc.getDesign().fontSmallerNumberCaption, 0);
		// 13/20 of 160 puts the number 104 below the top edge.
		toolkit.writeCentered(stream, "" + value, shieldX + sW / 2, y - yOffset - (sH * 13 / 20), doc.getDesign().fontSmallerNumber, 0);
	}

	@Override
	public float getEstimatedHeight(float width) {
		// The height is fixed for any width: 190 down to the shield tip plus 7.5 below it.
		return 197.5f;
	}

}
