/*
 * Renders one power record as a boxed card. The card has a rounded header with the name and one
 * empty box per use, a keyword subheader with an optional recharge label, and a two-column block
 * of attack, target, action and range. Labelled paragraphs for the remaining fields follow. The
 * constructor reads the Document once, builds every paragraph and records the string widths used
 * to split the two-column rows. draw and getEstimatedHeight build vertical positions from the same
 * helper heights, insets and 3-unit gaps, so a layout change must be made in both.
 */
package de.valnelio.soulstone.chargen.export.support.pdfcolumnitems;

import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.columnitems.PDFItemCollection;
import de.valnelio.alhazredpdf.columnitems.PDFParagraph;
import de.valnelio.alhazredpdf.support.PDFFont;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.export.PDFExport;
import de.valnelio.soulstone.chargen.export.support.PDFCharDesign;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PDFPower extends PDFItem {

	/**
	 * Cached result of getEstimatedHeight, valid for the width stored in estimatedReferenceWidth.
	 */
	private float estimated;
	private float estimatedReferenceWidth = 0;

	private PDFCharDesign design;

	private PDFFont headerFont;
	private Color powerStrokeColor;
	private Color powerFillColor;
	/**
	 * Unwrapped widths of the keyword and recharge strings in the subheader font;
	 * getLeftSplitWidth uses them to share the row between the two.
	 */
	private float subHeaderLeftStringWidth;
	private float subHeaderRightStringWidth;

	/**
	 * Widest string of the left and of the right column, measured in the power text font.
	 */
	private float maxLeftStringWidth;
	private float maxRightStringWidth;

	private PDFItem header;
	private PDFItem subHeaderLeft;
	private PDFItem subHeaderRight;

	private List<PDFItem> left;
	private List<PDFItem> right;
	private List<PDFItem> content;

	/**
	 * Number of boxes drawn in the header; each one also narrows the header text.
	 */
	private int uses;

	public PDFPower(PDFExport export, Document power) {
		super(export);
		design = export.getCharDesign();

		content = new ArrayList<>();
		// Keys that the header, subheader or columns show, or that are never shown; they are kept
		// out of the content paragraphs.
		Set<String> noDisplay = new HashSet<>();
		noDisplay.add("source");
		noDisplay.add("category");
		noDisplay.add("host");
		noDisplay.add("boxes");

		// header
		String recharge = power.tryGetString("at will", "recharge");
		powerFillColor = design.getHeaderColor(recharge);
		headerFont = design.getHeaderFont(recharge);
		powerStrokeColor = design.getHeaderStrokeColor(recharge);

		setUses(power, recharge);
		header = PDFParagraph.create(export, headerFont, power.tryGetString("unnamed", "name"));
		noDisplay.add("name");
		noDisplay.add("recharge");

		// sub header
		noDisplay.add("text");
		// Semicolons inside a keyword become commas before joining, so ["a;b", "c"] becomes "a, b,
		// c".
		String keywords = ListToolkit.convertToString(//
				power.getStringList("keywords") //
						.stream() //
						.map(s -> s.replace(";", ",")) //
						.toList(),
				", " //
		);
		keywords = StringToolkit.formatWord(keywords);
		// covers special cases like "sibling of x" or "choice (x)"
		keywords = keywords.replace(" x ", " X ");
		keywords = keywords.replace("(x)", "(X)");

		subHeaderLeft = PDFParagraph.create(export, design.fontPowerSubHeader, keywords);
		subHeaderLeftStringWidth = design.fontPowerSubHeader.getStringWidth(keywords);
		// Only these recharge values get a label in the subheader; "at will", the default, and any
		// other value leave the right side empty.
		switch (recharge) {
		case "turn", "challenge", "rest", "milestone", "as instructed" -> {
			subHeaderRight = PDFParagraph.create(export, design.fontPowerSubHeader, -1, recharge);
			subHeaderRightStringWidth = design.fontPowerSubHeader.getStringWidth(recharge);
		}
		default -> {
			subHeaderRight = null;
			subHeaderRightStringWidth = 0;
		}
		}
		noDisplay.add("keywords");

		// left and right content
		maxLeftStringWidth = 0;
		maxRightStringWidth = 0;

		left = new ArrayList<>();
		right = new ArrayList<>();

		// left column
		String type = power.tryGetString(null, "type");
		String defenses = power.tryGetString(null, "defenses");
		String attackLine = null;
		// Without defenses, the power counts as an automatic hit only if some key starts with
		// "hit" in any letter case; otherwise no attack line is added.
		if (!StringToolkit.hasContent(defenses)) {
			// automatic hit
			boolean autmaticHit = false;
			for (String key : power.getKeys()) {
				if (key.toLowerCase().startsWith("hit")) {
					autmaticHit = true;
					break;
				}
			}
			if (autmaticHit) {
				// The type is appended after "Automatic hit with" unless it is empty, "natural",
				// "Attack pool" or a whole number.
				if (StringToolkit.hasContent(type) && !type.equals("natural") && !type.equals("Attack pool") && !StringToolkit.isLong(type)) {
					attackLine = "Automatic hit with " + type;
				} else {
					attackLine = "Automatic hit";
				}
			}
		} else {
			// With defenses present, a missing type reads as "Natural", giving "<type> vs
			// <defenses>".
			if (type == null)
				type = "Natural";
			attackLine = StringToolkit.formatWord(type) + " vs " + defenses;
		}

		if (StringToolkit.hasContent(attackLine)) {
			attackLine = StringToolkit.capitalizeFirst(attackLine);
			maxLeftStringWidth = design.fontPowerText.getStringWidth(attackLine);
			left.add(PDFParagraph.create(export, design.fontPowerText, attackLine));
		}
		noDisplay.add("type");
		noDisplay.add("defenses");

		String target = power.tryGetString(null, "target");
		if (StringToolkit.hasContent(target)) {
			target = StringToolkit.capitalizeFirst(target);
			maxLeftStringWidth = Math.max(maxLeftStringWidth, design.fontPowerText.getStringWidth(target));
			left.add(PDFParagraph.create(export, design.fontPowerText, target));
		}
		noDisplay.add("target");

		// right column
		String action = power.tryGetString(null, "action");
		if (StringToolkit.hasContent(action)) {
			maxRightStringWidth = Math.max(maxRightStringWidth, design.fontPowerText.getStringWidth(action));
			// Right column entries pass the same -1 argument as the recharge label in the
			// subheader.
			right.add(PDFParagraph.create(export, design.fontPowerText, -1, action));
		}
		noDisplay.add("action");

		String range = power.tryGetString(null, "range");
		if (StringToolkit.hasContent(range)) {
			maxRightStringWidth = Math.max(maxRightStringWidth, design.fontPowerText.getStringWidth(range));
			right.add(PDFParagraph.create(export, design.fontPowerText, -1, range));
		}
		noDisplay.add("range");

		// big content
		List<String> knownKeys = ListToolkit.convertToList(Power.KEY_LIST);

		// Known keys come first, in Power.KEY_LIST order, then any other keys in alphabetical
		// order, skipping those that start with metadata_; a known key is shown only by this first
		// loop.
		for (String key : knownKeys) {
			if (!noDisplay.contains(key)) {
				addContentIfPresent(power, key);
			}
		}

		for (String key : power.getKeys().stream().sorted().collect(Collectors.toList())) {
			if (!knownKeys.contains(key) && !noDisplay.contains(key) && !key.startsWith("metadata_")) {
				addContentIfPresent(power, key);
			}
		}

		// "text" is in noDisplay, so neither loop adds it; it comes last, once, and without a
		// label.
		addContentIfPresent(power, "text");
	}

	/**
	 * Adds a paragraph only for a key with content; every key except "text" gets a label with
	 * underscores replaced by spaces, followed by a colon.
	 */
	private void addContentIfPresent(Document power, String key) {
		String value = power.tryGetString(null, key);
		if (StringToolkit.hasContent(value)) {
			PDFParagraph item = new PDFParagraph(doc, 1.5f);
			if (!"text".equals(key)) {
				key = StringToolkit.capitalizeFirst(key);
				key = key.replace("_", " ");
				item.addText(key + ":", design.fontPowerKey);
			}
			item.addText(value, design.fontPowerText);
			content.add(item);
		}
	}

	/**
	 * Only turn, challenge, rest and milestone recharges start at one use; "as instructed" shows a
	 * label but starts at 0. A keyword ending in " uses" replaces the count with the number before
	 * it, the last such keyword wins, and one that cannot be parsed sets 0. "boxes" is added
	 * afterwards, e.g. rest with "2 uses" and boxes 1 gives 3.
	 */
	private void setUses(Document power, String recharge) {
		List<String> keywords = power.getStringList("keywords");
		switch (recharge) {
		case "turn", "challenge", "rest", "milestone" -> {
			uses = 1;
			// keywords like "x uses" override the single use

			for (String keyword : keywords) {
				if (keyword.toLowerCase().endsWith(" uses")) {
					// Drops the 5 characters of " uses", so "3 uses" leaves "3".
					String toParse = keyword.substring(0, keyword.length() - 5);
					toParse = toParse.trim();
					try {
						uses = Integer.parseInt(toParse);
					} catch (Exception notParsable) {
						uses = 0;// cannot be parsed
					}
				}
			}
		}
		default -> {
			uses = 0;
		}
		}

		uses += power.tryGetInt(0, "boxes");
	}

	@Override
	public void draw(PDPageContentStream stream, float x, float y, float width) throws IOException {
		// Works from the top down: the header block is its text height plus 10, then the subheader
		// and a gap of 3, then the split rows. contentY is where the paragraphs begin, matching
		// the sum in getEstimatedHeight.
		float headerH = 10 + header.getEstimatedHeight(getHeaderTextWidth(width));
		float powerWidth = width - 6;
		float powerX = x + 3;
		// box: header, subheader and content
		float subHeaderY = y - headerH;
		float splitY = subHeaderY - getSubHeaderHeight(powerWidth) - 3;
		float contentY = splitY - getSplitHeight(powerWidth);

		float totalHeight = getEstimatedHeight(width);
		float topSpacing = 5;
		float textWidth = powerWidth - 8;
		float textX = powerX + 4;

		// The card outline starts 5 below y and is 5 shorter than the estimate, so its top lies
		// under the header's rounded rectangle.
		doc.getToolkit().drawRectangle(stream, powerX, y - topSpacing, powerWidth, totalHeight - topSpacing, design.powerOutline, design.background, //
				doc.getDesign().isPrinterFriendly ? 1 : 0);
		drawSplit(stream, powerX, splitY, powerWidth);
		drawPowerSubHeader(stream, powerX, subHeaderY, powerWidth);
		// Drawn last so the header paints over the card outline and over the subheader fill that
		// reaches above subHeaderY.
		drawPowerHeader(stream, x, y, width);

		for (PDFItem item : content) {
			// Each paragraph is preceded by a gap of 3, as in getEstimatedHeight.
			contentY -= 3;
			item.draw(textX, contentY, textWidth);
			contentY -= item.getEstimatedHeight(textWidth);
		}
	}

	private void drawSplit(PDPageContentStream stream, float x, float y, float width) throws IOException {
		// Leaves an inset of 4 on each side inside the card.
		width -= 8;

		// The spacing of 3 matches the (size - 1) * 3 gaps counted in getSplitHeight.
		PDFItemCollection leftCollection = new PDFItemCollection(doc, 3);
		for (PDFItem item : left) {
			leftCollection.add(item);
		}

		PDFItemCollection rightCollection = new PDFItemCollection(doc, 3);
		for (PDFItem item : right) {
			rightCollection.add(item);
		}

		float space = design.fontPowerText.fontSize / 2;
		float leftWidth = getLeftSplitWidth(width, space, maxLeftStringWidth, maxRightStringWidth);
		float rightWidth = width - leftWidth - space;

		leftCollection.draw(x + 4, y, leftWidth);
		// The right column is positioned from the inner right edge x + width + 4, the same way as
		// the subheader's right label.
		rightCollection.draw(x + width + 4, y, rightWidth);
	}

	private void drawPowerSubHeader(PDPageContentStream stream, float x, float y, float width) throws IOException {
		float height = getSubHeaderHeight(width);
		// The subheader, fill included, is skipped when its estimated height is less than one font
		// size.
		if (height >= design.fontPowerSubHeader.fontSize) {

			if (!doc.getDesign().isPrinterFriendly) {
				float overlap = 3;
				// The fill starts 3 above y and runs 9 past the text height (3 overlap plus 6),
				// bridging the header and the split rows.
				doc.getToolkit().drawRectangle(stream, x, y + overlap, width, height + overlap + 6, design.powerSubHeaderFill, design.powerSubHeaderFill, 0);
			}

			width -= 8;
			if (subHeaderRight == null) {
				subHeaderLeft.draw(x + 4, y, width);
			} else {
				float space = design.fontPowerSubHeader.fontSize / 2;
				float leftWidth = getLeftSplitWidth(width, space, subHeaderLeftStringWidth, subHeaderRightStringWidth);
				float rightWidth = width - leftWidth - space;
				subHeaderLeft.draw(x + 4, y, leftWidth);
				subHeaderRight.draw(x + width + 4, y, rightWidth);
			}
		}
	}

	private void drawPowerHeader(PDPageContentStream stream, float x, float y, float width) throws IOException {
		float headerTextW = getHeaderTextWidth(width);
		float headerTextH = header.getEstimatedHeight(headerTextW);
		float rectH = headerTextH + 10;

		doc.getToolkit().drawRoundedRectangle(stream, x, y, width, rectH, 5, powerStrokeColor, powerFillColor, 3);
		// header
		header.draw(x + 4, y, headerTextW);
		// use boxes
		for (int i = 0; i < uses; i++) {
			float boxSize = headerFont.fontSize;
			// Boxes run from right to left, each boxSize wide with a gap of 5, so box 0 ends 5
			// short of the right edge.
			float boxX = x + width - (i + 1) * (5 + boxSize);
			doc.getToolkit().drawRectangle(stream, boxX, y - 5, boxSize, boxSize, powerStrokeColor, Color.WHITE, 2);
		}
	}

	private float getHeaderTextWidth(float width) {
		// Each use box removes 5 + fontSize, e.g. width 200, font size 12 and 2 uses give 200 - 14
		// - 34 = 152.
		float w = width - 5 - 5 - 4; // margin left right, plus space for text
		w -= uses * (5 + headerFont.fontSize);
		return w;
	}

	/**
	 * Splits a row between two strings. If both fit, each gets its preferred width plus half the
	 * slack, e.g. width 100, space 5, left 30 and right 40 give 42.5 left and 52.5 right.
	 * Otherwise a side that fits in half keeps its width and the other side wraps, e.g. left 30
	 * and right 80 give 30 and 65. If neither fits, both get 47.5.
	 */
	private float getLeftSplitWidth(float width, float space, float leftPreferred, float RightPreferred) {
		float required = leftPreferred + RightPreferred + space;
		if (required <= width) {
			return leftPreferred + (width - required) / 2;
		} else {
			float halfWidth = (width - space) / 2;
			if (leftPreferred <= halfWidth) {
				return leftPreferred;
			} else if (RightPreferred <= halfWidth) {
				return width - space - RightPreferred;
			} else {
				return halfWidth;
			}
		}
	}

	/**
	 * Uses the same 8 inset and split as drawPowerSubHeader, so the reserved height matches what
	 * is drawn.
	 */
	private float getSubHeaderHeight(float width) {
		width -= 8;
		if (subHeaderRight == null) {
			return subHeaderLeft.getEstimatedHeight(width);
		} else {
			float space = design.fontPowerSubHeader.fontSize / 2;
			float leftWidth = getLeftSplitWidth(width, space, subHeaderLeftStringWidth, subHeaderRightStringWidth);
			float rightWidth = width - leftWidth - space;
			float subHeaderLeftEstimation = subHeaderLeft.getEstimatedHeight(leftWidth);
			float subHeaderRightEstimation = subHeaderRight.getEstimatedHeight(rightWidth);
			return Math.max(subHeaderLeftEstimation, subHeaderRightEstimation);
		}
	}

	private float getSplitHeight(float width) {
		width -= 8; // split margin

		// A column gets a gap of 3 between each pair of items and none when it is empty.
		float leftEstimated = left.isEmpty() ? 0 : (left.size() - 1) * 3;
		float rightEstimated = right.isEmpty() ? 0 : (right.size() - 1) * 3;

		float space = design.fontPowerText.fontSize / 2;
		float leftWidth = getLeftSplitWidth(width, space, maxLeftStringWidth, maxRightStringWidth);
		float rightWidth = width - leftWidth - space;

		for (PDFItem leftItem : left) {
			leftEstimated += leftItem.getEstimatedHeight(leftWidth);
		}
		for (PDFItem rightItem : right) {
			rightEstimated += rightItem.getEstimatedHeight(rightWidth);
		}

		// The taller column sets the height of the row.
		return Math.max(leftEstimated, rightEstimated);
	}

	@Override
	public float getEstimatedHeight(float width) {
		// Recomputed only when the width changes; the items do not change after construction, so
		// the cached value stays valid for a repeated width.
		if (estimatedReferenceWidth != width) {
			float powerWidth = width - 6;
			float textWidth = powerWidth - 8;
			estimated = 10;
			estimated += header.getEstimatedHeight(getHeaderTextWidth(width)); // header plus height
			estimated += getSubHeaderHeight(powerWidth); // sub header plus height
			estimated += 3;
			estimated += getSplitHeight(powerWidth); // split plus height
			for (PDFItem item : content) {
				estimated += 3;
				estimated += item.getEstimatedHeight(textWidth);
			}
			// Leaves 9 below the last paragraph, which covers the bottom of the card.
			estimated += 9;// spacing and little extra
			estimatedReferenceWidth = width;
		}
		return estimated;
	}

}
