/*
 * Lays out one defense of a character as a PDF column item: a metal shield showing the defense
 * name and its value, a scroll of remark text, or both side by side. The constructor works out the
 * scroll title and remarks once. draw then paints the shield from fixed geometry and places the
 * scroll either to the right of it or across the full width. getEstimatedHeight reserves space
 * using the same width that draw gives the scroll.
 */
package de.valnelio.soulstone.chargen.export.support.pdfcolumnitems;

import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.columnitems.PDFTextScroll;
import de.valnelio.alhazredpdf.support.PDFDrawToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.ReadableCharacter;
import de.valnelio.soulstone.chargen.export.PDFExport;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFDefense extends PDFItem {

	private static final float SHIELD_HEIGHT = 200;
	private static final float SHIELD_WIDTH = 150;
	private static final float SCROLL_MARGIN = 50;
	private static final float OFFSET = 30;

	private ReadableCharacter character;
	private String defense;

	private PDFTextScroll remarkScroll;
	private boolean showShield;
	private boolean showText;

	public PDFDefense(PDFExport export, ReadableCharacter character, String defense, boolean showShield, boolean showText) {
		super(export);

		this.character = character;
		this.defense = defense;
		this.showShield = showShield;
		this.showText = showText;

		String title;
		try {
			// A defense string that is not a PlayerStat constant makes valueOf throw, and any
			// exception here falls back to the raw string as the title.
			title = PlayerStat.getStatReadable(PlayerStat.valueOf(defense), true);
			title = StringToolkit.formatWord(title);
		} catch (Exception e) {
			title = defense;
		}
		List<String> remarks = character.getStringList("defenses", defense, "remarks");
		remarkScroll = new PDFTextScroll(export, title, remarks);
	}

	@Override
	public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
		// shield first
		if (showShield) {
			float shieldX = x;
			// Without text the shield is centered, e.g. width 400 gives shieldX = x + 200 - 75 = x
			// + 125.
			if (!showText) {
				shieldX += width / 2;
				shieldX -= SHIELD_WIDTH / 2;
			}

			Color stroke = doc.getDesign().metalOutline;
			Color fill = doc.getDesign().metal;
			Color fillDarker = doc.getDesign().metalDark;
			float lineThickness = doc.getDesign().isPrinterFriendly ? 1 : 5;
			stream.setStrokingColor(stroke);
			stream.setNonStrokingColor(fill);
			stream.setLineWidth(lineThickness);

			float yOffset = OFFSET;
			float sH = SHIELD_HEIGHT;
			float sW = SHIELD_WIDTH;

			// The outline has a top edge 30 below y and straight sides down a third of the 200
			// height, then two curves that meet in a point at the bottom center, 230 below y.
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
			// badgeH is 40, so the badge is centered on the shield's top edge at y - 10 and spans
			// the middle four fifths of the width, inset 15 on each side.
			float badgeY = y - yOffset + badgeH / 2;
			PDFDrawToolkit toolkit = doc.getToolkit();
			toolkit.drawBadge(stream, shieldX + sW / 10, badgeY, badgeW, badgeH, sW / 20, stroke, fillDarker, lineThickness);

			toolkit.writeCentered(stream, defense, shieldX + sW / 2, y - yOffset - badgeH / 4, doc.getDesign().fontNumberCaption, 0);

			// A missing value prints as 0, and the number sits 130 below the top edge (13/20 of
			// 200).
			int defenseValue = character.tryGetInt(0, "defenses", defense, "value");
			toolkit.writeCentered(stream, "" + defenseValue, shieldX + sW / 2, y - yOffset - (sH * 13 / 20), doc.getDesign().fontNumber, 0);
		}

		// text scroll second
		if (showText && showShield) {
			// The scroll starts 200 right of x (shield 150 plus 50 margin) and gets width - 250,
			// which keeps a 50 margin on its right as well; getEstimatedHeight measures it at this
			// same width.
			remarkScroll.draw(x + SHIELD_WIDTH + SCROLL_MARGIN, y, width - SHIELD_WIDTH - SCROLL_MARGIN * 2);
		} else if (showText) {
			remarkScroll.draw(x, y, width);
		}
	}

	@Override
	public float getEstimatedHeight(float width) {
		float remarkWidth = width - SHIELD_WIDTH - SCROLL_MARGIN * 2;
		if (!showShield) {
			return remarkScroll.getEstimatedHeight(width);
		} else if (!showText) {
			// 30 above and 30 below the 200-high shield gives 260.
			return OFFSET + SHIELD_HEIGHT + OFFSET;
		} else {
			return Math.max(OFFSET + SHIELD_HEIGHT + OFFSET, remarkScroll.getEstimatedHeight(remarkWidth));
		}
	}

}
