/*
 * Lays out a minion block in the PDF export as a frame whose header is a rounded box holding the
 * minion's name and, on the first page, its size text right-aligned. On the first page a keywords
 * strip is also drawn just below that box. Pages after the first show the name followed by the
 * toolkit's continued text in brackets. The frame's content is one collection that starts with a
 * blind copy of the keywords paragraph and then holds the glued items in the order given.
 */
package de.valnelio.soulstone.chargen.export.support.pdfframes;

import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.columnitems.PDFItemCollection;
import de.valnelio.alhazredpdf.columnitems.PDFParagraph;
import de.valnelio.alhazredpdf.frames.PDFFrame;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.export.PDFExport;
import de.valnelio.soulstone.chargen.export.support.PDFCharDesign;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class MinionPDFFrame extends PDFFrame {
	private PDFItem nameItem;
	private PDFItem nameContinuedItem;
	private PDFItem keywordsItem;
	private String size;
	private float sizeWidth;
	/**
	 * Fonts and colours for every part of the header come from this design, read once from the
	 * export.
	 */
	private PDFCharDesign design;
	/**
	 * Stroke width of the header box: 7 in printer-friendly mode, otherwise 3. It is also added to
	 * the keywords strip height.
	 */
	private float headerOutline;

	public MinionPDFFrame(PDFExport export, String name, String size, List<String> keywords, List<PDFItem> gluedItems) {
		super(export, 3, 3, 3, 3);
		this.size = size;
		design = export.getCharDesign();
		headerOutline = export
				.getConfig().isPrinterFriendly ? 7
						: 3;
		sizeWidth = design.fontMinionSize.getStringWidth(size);
		nameItem = PDFParagraph.create(export, design.fontMinionHeader, new String[] { name });
		nameContinuedItem = PDFParagraph.create(export, design.fontMinionHeader,
				new String[] { new StringBuilder(String.valueOf(name)).append(" (")
						.append(export.getToolkit().getContinuedText()).append(")").toString() });
		String keywordString = ListToolkit.convertToString(keywords, ", ");
		keywordString = StringToolkit.capitalizeFirst(keywordString);
		this.keywordsItem = PDFParagraph.create(export, design.fontMinionSubHeader, new String[] { keywordString });
		// This second paragraph is marked blind and placed first in the content collection. The
		// visible keywordsItem is drawn by drawHeader instead.
		PDFParagraph keywordsBlindItem = PDFParagraph.create(export, design.fontMinionSubHeader,
				new String[] { keywordString });
		keywordsBlindItem.setBlind(true);
		PDFItemCollection collectionItem = new PDFItemCollection(export, 3);
		collectionItem.add(keywordsBlindItem);
		for (PDFItem glued : gluedItems) {
			collectionItem.add(glued);
		}
		add(collectionItem);
	}


	@Override
	protected void drawHeader(float x, float y, float width, boolean first) throws IOException {
		try {
			try (PDPageContentStream stream = buildStream()) {
				// Keeps half a header font size free; on the first page the size text's width is
				// taken off as well. Example: width 200, font size 12 and sizeWidth 30 give 200 -
				// 6 - 30 = 164 on the first page and 194 on later ones.
				float nameWidth = width - design.fontMinionHeader.fontSize / 2;
				if (first) {
					nameWidth -= sizeWidth;
				}
				float nameHeight = (first ? nameItem : nameContinuedItem).getEstimatedHeight(nameWidth);
				// The header box is 10 points taller than the wrapped name.
				float headerH = nameHeight + 10.0F;
				if (first) {
					float subHeaderX = x + 3.0F;
					float subHeaderY = y - headerH;
					float subHeaderW = width - 6.0F;
					float subHeaderH = keywordsItem.getEstimatedHeight(subHeaderW) + headerOutline + 6.0F;
					// Drawn before the rounded header box, so the header box is painted over the
					// top edge of the strip.
					getDoc().getToolkit().drawRectangle(stream, subHeaderX, subHeaderY, subHeaderW, subHeaderH,
							design.minionSubHeaderFill, design.minionSubHeaderFill, 0.0F);
					keywordsItem.draw(subHeaderX, subHeaderY, subHeaderW);
				}
				getDoc().getToolkit().drawRoundedRectangle(stream, x, y, width, headerH, 5.0F,
						design.minionHeaderStroke, design.minionHeaderFill, headerOutline);
				if (first) {
					nameItem.draw(x + 5.0F, y, nameWidth);
				} else {
					nameContinuedItem.draw(x + 5.0F, y, nameWidth);
				}
				if (first) {
					float sizeXAnchor = x + width - 10.0F;
					// Anchors the size text 10 points in from the right edge, one font size plus 5
					// points below the top.
					float sizeYAnchor = y - 5.0F - design.fontMinionSize.fontSize;
					getDoc().getToolkit().writeRightAligned(stream, size, design.fontMinionSize, sizeXAnchor,
							sizeYAnchor);
				}
			}
		} catch (IOException exc) {
			throw exc;
		}
	}

	@Override
	protected void drawBackground(float x, float y, float width, float height, boolean first) throws IOException {}

	@Override
	public float getHeaderSize(float width) {
		// Always measures the first-page name with the size width deducted, plus 10 more points
		// than drawHeader uses. It adds 15 points of height instead of the 10 that drawHeader
		// adds.
		float nameWidth = width - sizeWidth - design.fontMinionHeader.fontSize / 2 - 10.0F;
		return nameItem.getEstimatedHeight(nameWidth) + 15.0F;
	}
}
