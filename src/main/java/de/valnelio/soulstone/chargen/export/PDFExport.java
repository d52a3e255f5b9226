/*
 * Renders a character sheet as a PDF document. createAndExport wraps the stored character in a
 * ReadableCharacter, builds the document, saves it and tries to open it. build draws a parchment
 * header of head values and the title badge, then collects content frames into one ordered list:
 * defenses, optional portrait, armament, skills, features, power categories, other list sections,
 * minions and story. A single loop then pours every frame into fixed-width columns, moving to the
 * next column or page when a frame draws nothing. finishPages adds a top line to every page only
 * after all pages exist, and it needs the margin field that build sets first.
 */
package de.valnelio.soulstone.chargen.export;

import de.valnelio.alhazredpdf.PDFDocument;
import de.valnelio.alhazredpdf.columnitems.PDFBlank;
import de.valnelio.alhazredpdf.columnitems.PDFImage;
import de.valnelio.alhazredpdf.columnitems.PDFItem;
import de.valnelio.alhazredpdf.columnitems.PDFItemArray;
import de.valnelio.alhazredpdf.columnitems.PDFItemCollection;
import de.valnelio.alhazredpdf.columnitems.PDFParagraph;
import de.valnelio.alhazredpdf.columnitems.PDFTextScroll;
import de.valnelio.alhazredpdf.frames.BadgePDFFrame;
import de.valnelio.alhazredpdf.frames.BlankPDFFrame;
import de.valnelio.alhazredpdf.frames.PDFFrame;
import de.valnelio.alhazredpdf.frames.ScrollPDFFrame;
import de.valnelio.alhazredpdf.support.PDFFont;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.ReadableCharacter;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.export.support.PDFCharDesign;
import de.valnelio.soulstone.chargen.export.support.PDFExportConfiguration;
import de.valnelio.soulstone.chargen.export.support.pdfcolumnitems.PDFDefense;
import de.valnelio.soulstone.chargen.export.support.pdfcolumnitems.PDFMiniDefense;
import de.valnelio.soulstone.chargen.export.support.pdfcolumnitems.PDFPower;
import de.valnelio.soulstone.chargen.export.support.pdfframes.MinionPDFFrame;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Subclass of the PDF document base that supplies the sheet layout through build and thin drawing
 * helpers, each of which opens its own content stream.
 */
public class PDFExport extends PDFDocument {

	
	private static final Logger log = LoggerFactory.getLogger(PDFExport.class);

	/**
	 * CONTINUED_TEXT is handed to the base constructor as the label for continued content; the
	 * category constants are feature and power keys handled specially; HEADER_STORY is the
	 * top-level key of story entries.
	 */
	private static final String
		CATEGORY_GENERAL = "general",
		CATEGORY_MECHANICS = "mechanics",
		HEADER_STORY = "story",
		CONTINUED_TEXT = "cont.";

	/**
	 * Layout sizes in PDF units: vertical gap after each drawn frame part, horizontal gap between
	 * columns, and the size of the title badge at the top of each page.
	 */
	private static final float
		FRAME_SPACING = 15,
		COLUMN_SPACING = 25,
		SOULSTONE_BADGE_WIDTH = 600,
		SOULSTONE_BADGE_HEIGHT = 120;
	
	
	private ReadableCharacter character;
	private PDFExportConfiguration config;
	
	/**
	 * Passed to every frame draw and set true whenever a new column starts, so a frame can tell
	 * whether it is drawing at the top of a fresh column.
	 */
	private boolean
		currentColumnIsEmpty;
	/**
	 * Set at the start of build and read later by drawSoulstoneBadge, the page-break code and
	 * finishPages, so none of them may run before build assigns it.
	 */
	private float margin;

	
	/**
	 * The constructor passes a PDFCharDesign to the base class, and this cast relies on that
	 * design being returned.
	 */
	public PDFCharDesign getCharDesign() {
		return (PDFCharDesign) getDesign();
	}
	
	/**
	 * Only the character and the configuration are stored; the Random goes to the base class
	 * together with the design built from the configuration.
	 */
	private PDFExport(ReadableCharacter character, String filename, CharacterManagement management, Storage database, PDFExportConfiguration config, Random random) {
		super(new PDFCharDesign(config), random, CONTINUED_TEXT);
		this.character = character;
		this.config = config;
	}
	
	/**
	 * Any IOException while reading the character, building, saving or closing ends in an error
	 * dialog anchored to messageReference; nothing is thrown to the caller.
	 */
	public static void createAndExport(PlayerCharacter playerCharacter, String filename, CharacterManagement management, Storage database, PDFExportConfiguration config, JComponent messageReference) {
		try {
			var character = new ReadableCharacter(playerCharacter, management, true);
			
			// Seeded from the character's hash code, so the base class's random choices depend on
			// that value and not on the time of the export.
			Random random = new Random(playerCharacter.hashCode());
			PDFExport export = new PDFExport(character, filename, management, database, config, random);
			
			// The document is closed in the finally block even if saving fails; opening it in the
			// desktop viewer is attempted only after a successful save, and any failure there is
			// ignored.
			PDDocument result = export.createDocument();
			try {
				result.save(filename);

				try {
					Desktop.getDesktop().open(new File(filename));
				} catch (Exception e) {}
			}
			finally {
				result.close();
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(messageReference, "PDF Export failed: " + e.getMessage(), "PDF Export failed.", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Overrides the base class's build step: draws the header, fills the frame list, lays the
	 * frames out in columns and finally stamps every page.
	 */
	@Override
	protected void build() throws IOException {
		var design = getCharDesign();
		
		// Must be assigned before drawSoulstoneBadge and the column code read it.
		margin = 30;
		
		float headerMargin = 75;
		// The header starts 4/3 of headerMargin, 100 units, below the page top, which leaves room
		// for the title badge above it.
		float yStart = H - 4*headerMargin/3;
		// Four columns share the width left after both margins and headerMargin; if W is 842, each
		// is (842 - 75 - 60)/4 = 176.75.
		float columnWidth = (W - 1*headerMargin - 2*margin)/4;
		
		float additionalHeaderMargin = 40;
		float headerSize = 240;
		// The header row is split into 6.5 steps across the inner width; the value groups below
		// start at steps 0, 1, 2, 3 and 5.
		float xHeaderStep = (W - 2*margin - 2*additionalHeaderMargin)/6.5f;
		float yHeaderStep = design.fontHeaderText.fontSize * 5/4;
		// The first header row sits one row step plus 50 units below yStart.
		float yHeaderStart = yStart - yHeaderStep - 50;
		
		drawParchment(margin, yStart, W - 2*margin, headerSize, false);
		{
			float x = margin + additionalHeaderMargin;
			float y = yHeaderStart;
			
			// First group: name, level and destination, each one row below the previous; the name
			// and level are kept for the page stamps.
			var characterName = drawName(character, x, y);
			y = y -= yHeaderStep;

			int characterLevel = drawLevel(character, x, y);
			y = y -= yHeaderStep;
			
			drawDestination(character, x, y);
			
			x += xHeaderStep;
			y = yHeaderStart;
			
			// The paths group skips its first two rows and writes on the third.
			y = y -= yHeaderStep;
			y = y -= yHeaderStep;
			
			drawPaths(character, x, y);
			y = y -= yHeaderStep;
			
			x += xHeaderStep;
			y = yHeaderStart;
			
			drawRace(character, x, y);
			y = y -= yHeaderStep;
			// Origin and size come straight from the head document under these exact keys, with
			// capitalized labels.
			drawHeadValues(character, x, y, xHeaderStep, "origin");
			
			y = y -= yHeaderStep;
			drawHeadValues(character, x, y, xHeaderStep/2, "size");
			
			x += xHeaderStep;
			y = yHeaderStart;
			
			// Hitpoints and surge value share one row, the surge value one header step to the
			// right; the next rows hold two head values each.
			drawHitpoints(character, x, y, xHeaderStep);
			y = y -= yHeaderStep;
			drawHeadValues(character, x, y, xHeaderStep, "Attack pool", "Initiative");
			
			y = y -= yHeaderStep;
			drawHeadValues(character, x, y, xHeaderStep, "Sustain capacity", "Prowess");
			
			// Moves two steps so the last group clears the two-wide values above.
			x += 2*xHeaderStep;
			y = yHeaderStart;
			
			drawSurges(character, x, y);
			y = y -= yHeaderStep;
			drawHeadValues(character, x, y, xHeaderStep/2, "Recovery threshold");
			y = y -= yHeaderStep;
			
			drawSpeed(character, x, y);

			drawSoulstoneBadge();
			
			// Content columns on the first page begin below the 240-unit parchment plus a column
			// gap.
			yStart = yStart - headerSize - COLUMN_SPACING;
			
			// Frames are drawn in the order they are added here, which fixes the order on the
			// sheet.
			List<PDFFrame> frames = new ArrayList<>();
			
			var initialFrame = new BlankPDFFrame(this);
			frames.add(initialFrame);
			
			// These five keys are read both as defense names for the sheet and, lowercased, as
			// minion values further down.
			var defenses = ListToolkit.convertToList("ARC", "DUR", "REF", "WIL", "MGS");
			// Short display puts all five defenses in one PDFItemArray and adds a separate item
			// only for defenses whose remarks list is non-empty; otherwise each defense gets one
			// item with both flags set.
			if(config.shortDefenseDisplay) {
				
				List<PDFItem> shields = defenses.stream()
					.map(def -> new PDFDefense(this, character, def, true, false))
					.collect(Collectors.toList())
					;
				initialFrame.add(new PDFItemArray(this, 5, shields));
				
				for(String defense : defenses) {
					if(!character.getStringList("defenses", defense, "remarks").isEmpty()) {
						initialFrame.add(new PDFDefense(this, character, defense, false, true));
					}
				}
			}
			else {
				for(String defense : defenses) {
					initialFrame.add(new PDFDefense(this, character, defense, true, true));
				}
			}
			
			
			if(config.printImage) {
				// A portrait frame is added only when printImage is on and the head holds a
				// non-empty base64 image that decodes to an image with positive width and height.
				String imageBase64 = character.tryGetString(null, "head", "image");
				if(StringToolkit.hasContent(imageBase64)) {
					try {
						BufferedImage image = ImageToolkit.base64StringToImage(imageBase64);
						if(image != null && image.getWidth() > 0 && image.getHeight() > 0) {
							String imageTitle = characterName;
							// The title must fit the column minus 6 units; it falls back to the
							// text before the first space, then to the word Image.
							float acceptableBadgeWidth = columnWidth - 6;
							
							if(design.fontCategoryHeader.getStringWidth(imageTitle) > acceptableBadgeWidth) {
								imageTitle = StringToolkit.cutToFirst(imageTitle, " ");
							}
							if(design.fontCategoryHeader.getStringWidth(imageTitle) > acceptableBadgeWidth) {
								imageTitle = "Image";
							}
							PDFFrame imageFrame = new BadgePDFFrame(this, imageTitle);
							frames.add(imageFrame);
							imageFrame.add(new PDFImage(this, image));
						}
					}
					catch(Exception e) {
						// Any failure while decoding or sizing leaves out the portrait frame and
						// is logged at debug level only.
						log.debug("Image could not be drawn.", e);
					}
				}
			}
			
			{
				var equipmentFrame = new ScrollPDFFrame(this, "Armament");
				frames.add(equipmentFrame);
				
				var equipment = character.tryGetDocument(new SimpleDocument(), "equipment");
				// Slots sort by equipmentOrder; keys without a rank, bothHands among them, get 100
				// and come last in their original order.
				List<String> equipmentKeys = equipment.getKeys()
					.stream()
					.sorted((first, second) -> equipmentOrder(first) - equipmentOrder(second))
					.collect(Collectors.toList())
					;
				
				for(String key : equipmentKeys) {
					var itemDoc = character.tryGetDocument(null, "equipment", key);
					if(itemDoc != null) {
						Item item = new Item(itemDoc);
						
						String itemName = item.getName();
						String rules = ListToolkit.convertToString(item.getRules(), ", ");
						// The remark names the readable slot and the item's skill, as in Main hand
						// weapon (skill).
						String remark = readableEquipmentSlot(key) + " (" + item.getSkill() + ")";

						PDFItemCollection collection = new PDFItemCollection(this, design.paragraphSpacing);
						{
							PDFParagraph equipmentTitle = new PDFParagraph(this);
							equipmentTitle.addText(itemName, design.fontSubHeader);
							equipmentTitle.addText(remark, design.fontRemark);
							collection.add(equipmentTitle);
							
							// A rules paragraph is added only when the joined rules list has
							// content.
							if(StringToolkit.hasContent(rules)) {
								collection.add(PDFParagraph.create(this, design.fontText, rules));
							}
						}
						equipmentFrame.add(collection);
						
					}
				}
			}
			
			{
				var skillFrame = new BlankPDFFrame(this);
				frames.add(skillFrame);
				
				List<PDFItem> skillScrolls = new ArrayList<>();
				
				// Skill groups and their sub-skills are both sorted alphabetically.
				var skills = character.tryGetDocument(new SimpleDocument(), "skills")
					.getKeys()
					.stream()
					.sorted()
					.collect(Collectors.toList());
				for(String skillGroup : skills) {
					List<String> skillTexts = new ArrayList<>();
					// The group shows the lowest value of its skills
					int groupValue = 0;
					var subSkills = character.tryGetDocument(new SimpleDocument(), "skills", skillGroup)
						.getKeys()
						.stream()
						.sorted()
						.collect(Collectors.toList())
						;
					for(String skillValue : subSkills) {
						String skillText = skillValue;
						skillText += ": ";
						// A sub-skill without a stored value counts as 2.
						int value = character.tryGetInt(2, "skills", skillGroup, skillValue);
						skillText += value;
						skillTexts.add(skillText);
						
						// The first sub-skill always sets groupValue and later ones only lower it;
						// a group with no sub-skills shows 0.
						if(skillValue.equals(subSkills.get(0)) || groupValue > value) {
							groupValue = value;
						}
					}
					
					String skillGroupHeader = skillGroup;
					skillGroupHeader += ": ";
					
					skillGroupHeader += groupValue;
					skillScrolls.add(new PDFTextScroll(this, skillGroupHeader, skillTexts));
				}
				// The trailing blank pads an odd group count to complete pairs; for 3 groups the
				// list has 4 items and gives 2 rows, for 4 groups it has 5, the loop runs 5/2 = 2
				// times and the blank is not used.
				skillScrolls.add(new PDFBlank(this));
				
				for(int i = 0; i < skillScrolls.size()/2; i++) {
					var item1 = skillScrolls.get(i*2);
					var item2 = skillScrolls.get(i*2+1);
					
					var skillArray = new PDFItemArray(this, 20, item1, item2);
					skillFrame.add(skillArray);
				}
			}
			
			{
				PDFFrame featureFrame = new BadgePDFFrame(this, "Features");
				frames.add(featureFrame);
				
				var categories = character.tryGetDocument(new SimpleDocument(), "features")
					.getKeys()
					.stream()
					.sorted()
					.collect(Collectors.toList());
					
				// remove returns true only when general was present, so general is moved to the
				// front only in that case.
				if(categories.remove(CATEGORY_GENERAL)) {
					categories.add(0, CATEGORY_GENERAL);;
				}

				// Without printMechanics the mechanics category is left out of the sheet entirely.
				if(!config.printMechanics) {
					categories.remove(CATEGORY_MECHANICS);
				}

				for(String category : categories) {
					this.addFeatureCategoryToFrame(category, character, featureFrame);
				}
			}
			
			{
				// Power categories are ordered like features, general first and mechanics
				// optional, but each non-empty category gets its own frame titled with the
				// capitalized key.
				var categories = character.tryGetDocument(new SimpleDocument(), "powers")
					.getKeys()
					.stream()
					.sorted()
					.collect(Collectors.toList());
					
				if(categories.remove(CATEGORY_GENERAL)) {
					categories.add(0, CATEGORY_GENERAL);;
				}
				
				if(!config.printMechanics) {
					categories.remove(CATEGORY_MECHANICS);
				}
			
				for(String category : categories) {
					List<? extends Document> powers = character.getDocumentList("powers", category);
					if(!powers.isEmpty()) {
						PDFFrame powersFrame = new BadgePDFFrame(this, StringToolkit.capitalizeFirst(category));
						frames.add(powersFrame);
						for(var power : powers) {
							PDFPower powerItem = new PDFPower(this, power);
							powersFrame.add(powerItem);
						}
					}
				}
			}
			
			{
				// Any other top-level key of the character not listed below is treated as a list
				// of power-like documents and gets its own frame when the list is non-empty.
				var categories = character.getKeys()
					.stream()
					.sorted()
					.collect(Collectors.toList());
					
				categories.remove("defenses");
				categories.remove("destination");
				categories.remove("equipment");
				categories.remove("features");
				categories.remove("head");
				categories.remove("minions");
				categories.remove("paths");
				categories.remove("powers");
				categories.remove("skills");
				categories.remove("story");

				for(String category : categories) {
					List<? extends Document> powers = character.getDocumentList(category);
					if(!powers.isEmpty()) {
						PDFFrame powersFrame = new BadgePDFFrame(this, StringToolkit.capitalizeFirst(category));
						frames.add(powersFrame);
						for(var power : powers) {
							PDFPower powerItem = new PDFPower(this, power);
							powersFrame.add(powerItem);
						}
					}
				}
			}			
			
			for(var minion : character.getDocumentList("minions")) {
				// Missing minion values fall back to Minion for the name and normal for the size.
				String minionName = minion.tryGetString("Minion", "name");
				
				String minionSize = minion.tryGetString("normal", "size");
				List<String> minionKeywords = minion.getStringList("keywords")
					.stream()
					.sorted()
					.collect(Collectors.toList());
				
				// These items are handed to the MinionPDFFrame itself, while the minion's powers
				// are added to it afterwards; blanks at both ends add spacing around the stats.
				List<PDFItem> gluedItems = new ArrayList<>();
				gluedItems.add(new PDFBlank(this));
				
				if(config.printSources) {
					PDFParagraph minionSourceItem = new PDFParagraph(this);
					String minionSource = "Source: ";
					minionSource += StringToolkit.capitalizeFirst(minion.tryGetString("Unknown", "source", "type"));
					minionSource += " ";
					minionSource += minion.tryGetString("Unknown", "source", "name");
					minionSourceItem.addText(minionSource, design.fontRemark);
					gluedItems.add(minionSourceItem);
				}
				
				// Each defense value is read from the minion under the lowercased key, 0 when
				// missing.
				List<PDFItem> minionShields = defenses.stream()
					.map(def -> new PDFMiniDefense(this, def, minion.tryGetInt(0, def.toLowerCase())))
					.collect(Collectors.toList())
					;
				gluedItems.add(new PDFItemArray(this, 5, minionShields));
				
				{
					PDFParagraph minionStatItem = new PDFParagraph(this);
					
					String minionSpeed = ListToolkit.convertToString(minion.getStringList("movement"), ", ");
					minionSpeed = StringToolkit.capitalizeFirst(minionSpeed);
					
					minionStatItem.addText("Speed: ", design.fontPowerKey);
					minionStatItem.addText(minionSpeed, design.fontPowerText);
					
					gluedItems.add(minionStatItem);
				}

				gluedItems.add(new PDFBlank(this));
				gluedItems.add(new PDFBlank(this));
				
				MinionPDFFrame minionFrame = new MinionPDFFrame(this, minionName, minionSize, minionKeywords, gluedItems);
				frames.add(minionFrame);

				var minionPowers = minion.getDocumentList("minionPowers");
				for(var minionPower : minionPowers) {
					PDFPower minionPowerItem = new PDFPower(this, minionPower);
					minionFrame.add(minionPowerItem);
				}
			}

			{
				// The story frame is always added; it receives entries only when printStory is
				// set.
				PDFFrame storyFrame = new BadgePDFFrame(this, "Story");
				frames.add(storyFrame);				
				if(config.printStory) {
					Map<String, String> stories = new HashMap<>();

					for(var storyDoc : character.getDocumentList(HEADER_STORY)) {
						// Entries sharing a name, after the Story ability: prefix is stripped, are
						// merged into one text joined by newlines; entries without text are
						// skipped.
						String storyName = storyDoc.tryGetString("Untold story", "source", "name");
						String storyText = storyDoc.tryGetString(null, "text");
						
						if(storyName.startsWith("Story ability: ")) {
							storyName = storyName.substring("Story ability: ".length());
						}
						
						if(StringToolkit.hasContent(storyText)) {
							if(stories.containsKey(storyName)) {
								String former = stories.get(storyName);
								former += "\n";
								former += storyText;
								stories.put(storyName, former);
							}
							else {
								stories.put(storyName, storyText);
							}
						}
					}
					
					for(String storyName : stories.keySet().stream().sorted().collect(Collectors.toList())) {
						// Names are drawn in sorted order; runs of blank lines are collapsed until
						// no empty line remains, and each remaining line becomes one text segment.
						String storyText = stories.get(storyName).trim();
						while(storyText.contains("\n\n")) storyText = storyText.replaceAll("\\" + "\n\\" + "\n", "\n");

						PDFTextScroll storyScroll = new PDFTextScroll(this, storyName);
						for(String storyTextSegment : storyText.split("\n")) {
							storyScroll.addText(storyTextSegment);
						}
						storyFrame.add(storyScroll);
					}
				}
			}

			currentColumnIsEmpty = true;
			float xItems = margin;
			y = yStart;
			
			int
				drawnFrames = 1;
				
			// Each pass asks the frame to draw what fits between y and the bottom margin; a
			// positive height moves y down by that height plus FRAME_SPACING, anything else starts
			// a new column.
			for(PDFFrame frame : frames) {
				log.info("Drawing frame {} / {}", drawnFrames++, frames.size());
				while(frame.hasItemsLeft()) {
					
					float drawn = frame.draw(xItems, y, columnWidth, y - margin, currentColumnIsEmpty);
					log.debug("Drawn items with a height of {}.", drawn);
					if(drawn > 0) {
						y -= FRAME_SPACING;
						y -= drawn;
						
						currentColumnIsEmpty = false;
					}
					else {
						y = yStart;
						currentColumnIsEmpty = true;
						xItems += columnWidth + COLUMN_SPACING;
						// A page break happens when another column would pass the right edge; with
						// W of 842 and a width of 176.75, x runs 30, 231.75, 433.5, 635.25, and
						// the next value, 837, exceeds 665.25, so four columns fit.
						if(xItems > W - columnWidth) {
							newPage();

							drawSoulstoneBadge();							
							
							xItems = margin;
							// Later pages start their columns below the title badge instead of
							// below the header parchment.
							yStart = H - margin - SOULSTONE_BADGE_HEIGHT - COLUMN_SPACING;
							y = yStart;
						}
					}
				}
			}
			
			// Runs last because it needs the final page count.
			finishPages(characterName, characterLevel);
		}	
	}
	
	private String drawName(ReadableCharacter character, float x, float y) throws IOException {
		String characterName = StringToolkit.toString(character.get("head", "name"));
		// The name is raised 6 units above the row baseline.
		write(characterName, getCharDesign().fontMainHeader, x, y + 6);
		return characterName;
	}

	private void drawPaths(ReadableCharacter character, float x, float y) throws IOException {
		// Missing paths show a dash on either side of the slash.
		String primary = character.tryGetString("-", "paths", "primary");
		String secondary = character.tryGetString("-", "paths", "secondary");
		write(primary + " / " + secondary, getCharDesign().fontHeaderText, x, y);
	}
	
	private void drawDestination(ReadableCharacter character, float x, float y) throws IOException {
		String destination = ListToolkit.convertToString(character.getStringList("destination", "elements"), " / ");
		write(destination, getCharDesign().fontHeaderText, x, y);
	}
	
	private void drawRace(ReadableCharacter character, float x, float y) throws IOException {
		// Spaces slashes in the race value, so elf/human becomes elf / human.
		String race = character.get("head", "race").toString().replaceAll("/", " / ");
		write(race, getCharDesign().fontHeaderText, x, y);
	}

	private int drawLevel(ReadableCharacter character, float x, float y) throws IOException {
		// Returns the level, 0 when missing, for the stamps on later pages.
		int characterLevel = character.tryGetInt(0, "head", "level");
		String level = "Level ";
		level += characterLevel;
		write(level, getCharDesign().fontHeaderText, x, y);
		return characterLevel;
	}

	private void drawSpeed(ReadableCharacter character, float x, float y) throws IOException {
		String speed = "Speed: ";
		// Remarks follow the value after a comma, as in Speed: 6, climb, swim.
		speed += character.get("head", "speed", "value");
		
		var speedRemarks = character.getStringList("head", "speed", "remarks");
		if(!speedRemarks.isEmpty()) {
			speed += ", ";
			speed += ListToolkit.convertToString(speedRemarks, ", ");
		}
		write(speed, getCharDesign().fontHeaderText, x, y);
	}

	private void drawHitpoints(ReadableCharacter character, float x, float y, float xOffset) throws IOException {
		int hp = character.tryGetInt(0, "head", "HP");
		write("Hitpoints: " + hp, getCharDesign().fontHeaderText, x, y);
		// Integer division: 40 hitpoints give a surge value of 13.
		write("Surge value: " + (hp/3), getCharDesign().fontHeaderText, x + xOffset, y);
	}

	private void drawSurges(ReadableCharacter character, float x, float y) throws IOException {
		int surges = character.tryGetInt(0, "head", "Surges");
		// Up to 12 surges are drawn as squares with a side equal to the font size, placed 1.5
		// sides apart and starting a quarter side after the label; more than 12 are written as a
		// number.
		if(surges <= 12) {
			write("Surges: ", getCharDesign().fontHeaderText, x, y);
			
			int surgeSide = getCharDesign().fontHeaderText.fontSize;
			
			float surgeX = x + getCharDesign().fontHeaderText.getStringWidth("Surges: ") + 0.25f * surgeSide;
			
			for(int i = 0; i < surges; i++) {
				float
					x1 = surgeX + surgeSide,
					x2 = surgeX,
					
					y1 = y - getCharDesign().fontHeaderText.fontSize/5,
					y2 = y1 + surgeSide;
				
				drawPolygon(
					floats(x1, x2, x2, x1),
					floats(y1, y1, y2, y2),
					getCharDesign().fontHeaderText.nonStroking,
					null,
					config.isPrinterFriendly ? 1 : 5);
				
				surgeX += 1.5f * surgeSide;
			}
		}
		else {
			write("Surges: " + surges, getCharDesign().fontHeaderText, x, y);
		}
	}

	/**
	 * Writes every key on the same row, each one xOffset further right, labelled with the
	 * capitalized key and the raw head value.
	 */
	private void drawHeadValues(ReadableCharacter character, float x, float y, float xOffset, String... keys) throws IOException {
		for(var key : keys) {
			String capitalized = StringToolkit.capitalizeFirst(key); 
			write(capitalized + ": " + character.get("head", key), getCharDesign().fontHeaderText, x, y);
			x += xOffset;
		}
	}

	/**
	 * Builds one text scroll for a feature category from the entries with text; texts and sources
	 * are kept in two lists of equal length so index i pairs a text with its source.
	 */
	private void addFeatureCategoryToFrame(String category, ReadableCharacter character, PDFFrame frame) {
		var featureList = character.getDocumentList("features", category);
		if(!featureList.isEmpty()) {
			
			List<String> featureTexts = new ArrayList<>();
			List<String> featureSources = new ArrayList<>();
			boolean first = true;
			for(var feature : featureList) {
				String featureText = feature.tryGetString(null, "text");
				if(StringToolkit.hasContent(featureText)) {
					if(first) first = false;
					else featureText = "\n" + featureText;
					featureTexts.add(featureText);
					
					String sourceType = feature.tryGetString("", "source", "type");
					// A type ending in type, checked without case, loses those four letters, so
					// autoType becomes auto.
					if(sourceType.toLowerCase().endsWith("type")) {
						sourceType = sourceType.substring(0, sourceType.length() - 4);
					}
					String sourceName = feature.tryGetString("-", "source", "name");
					
					String source;
					// The switch compares exactly: auto with a name ending in base keeps the name
					// without it (Warrior base gives Warrior), auto otherwise reads Automatically
					// granted, an empty type gives no source line, and any other type reads as
					// Type: name.
					switch(sourceType) {
						case "auto": {
							if(sourceName.toLowerCase().endsWith(" base")) {
								source = sourceName.substring(0, sourceName.length() - 5).trim();
							}
							else {
								source = "Automatically granted";
							}
						} break;
						case "": {
							source = null;
						} break;
						default: {
							source = sourceType + ": " + sourceName;
							source = StringToolkit.capitalizeFirst(source);
						}
					}
					featureSources.add(source);
				}
			}
			
			if(!featureTexts.isEmpty()) {
				var featureScroll = new PDFTextScroll(this, category);
				for(int i = 0; i < featureTexts.size(); i++) {
					var scrollText = new PDFParagraph(this, getCharDesign().paragraphSpacing);
					scrollText.addText(featureTexts.get(i), getCharDesign().fontText);
					// A source line is written only when printSources is on and the entry has a
					// source.
					if(config.printSources && featureSources.get(i) != null) {
						scrollText.addText("\n\t- " + featureSources.get(i), getCharDesign().fontRemark);
					}
					featureScroll.addSegment(scrollText);
				}
				frame.add(featureScroll);
			}
		}
	}

	private void finishPages(String name, int level) throws IOException {
		// Stamps every page after all content is drawn; the code is the last five digits of the
		// current time value, shared by all pages of one export.
		int pageCount = getDoc().getNumberOfPages();
		String code = TimeToolkit.now() + "";
		code = code.substring(code.length() - 5);
		for(int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
			PDPage page = getDoc().getPage(pageIndex);
			// Appends to the existing page content, compressed and with the graphics state reset,
			// so earlier drawing settings do not affect the stamp.
			try(PDPageContentStream stream = new PDPageContentStream(getDoc(), page, PDPageContentStream.AppendMode.APPEND, true, true)) {
				// The stamp line sits one and a half remark font sizes below the top margin.
				float textY = H - margin - getDesign().fontRemark.fontSize * 3/2;
				getToolkit().write(stream, "© 2022 Alex Example", getDesign().fontRemark, margin, textY);
				
				GregorianCalendar cal = new GregorianCalendar();
				// The date is written as day.month.year, the month shifted by one because Calendar
				// counts months from zero.
				String pageNumber = "" + cal.get(Calendar.DAY_OF_MONTH);
				pageNumber += ".";
				pageNumber += (cal.get(Calendar.MONTH) + 1);
				pageNumber += ".";
				pageNumber += cal.get(Calendar.YEAR);
				
				pageNumber += "     #";
				pageNumber += code;
				
				pageNumber += "     ";
				pageNumber += pageIndex + 1;
				pageNumber += "/";
				pageNumber += pageCount;
				
				// Pages after the first are prefixed with name and level, giving for example Name
				// (Level 5), then the date, #code and 2/3.
				if(pageIndex != 0) {
					String addition = name;
					addition += " (Level ";
					addition += level;
					addition += ")";
					
					pageNumber = addition + "     " + pageNumber;
				}
				
				getToolkit().writeRightAligned(stream, pageNumber, getDesign().fontRemark, W - margin, textY);
			}
		}
	}

	/**
	 * The badge is 600 by 120, centred horizontally and hanging from the top margin; the 96-unit
	 * icon gets (120 - 96)/2 = 12 units of margin, and the title is centred half an icon right of
	 * the page centre, 24 units above the badge bottom.
	 */
	private void drawSoulstoneBadge() throws IOException {
		// ----- Draw Soulstone badge -------------------------------------------------------------------
		float
			badgeW = SOULSTONE_BADGE_WIDTH, 
			badgeH = SOULSTONE_BADGE_HEIGHT,
			badgeX = (W - badgeW)/2,
			badgeY = H - margin;
		
		drawBadge(badgeX, badgeY, badgeW, badgeH, 10, getCharDesign().badgeMainOutline, getCharDesign().badgeMain, 7);
		
		BufferedImage icon;
		int iconSize = 96;
		// useColors selects between two icon files; a missing image (null) leaves the icon out but
		// still draws the text.
		if(config.useColors) {
			icon = ImageToolkit.getImage(".\\Icons\\Soulstone512.png");
		}
		else {
			icon = ImageToolkit.getImage(".\\Icons\\SoulstoneBG512.png");
		}
		
		float iconMargin = (badgeH - iconSize) / 2;
		if(icon != null) {
			writeImage(icon, badgeX + iconMargin, badgeY - iconMargin - iconSize, iconSize, iconSize);
		}
		float logoTextCenter = W/2 + iconSize/2;
		writeCentered("Soulstone", logoTextCenter, badgeY - badgeH + 2*iconMargin, getCharDesign().fontLogo, 0);
	}
	
	/**
	 * Maps stored slot keys to sheet labels; any other key reads unknown slot.
	 */
	private static String readableEquipmentSlot(String slot) {
		switch(slot) {
			case "head": return "Head";
			case "body": return "Body";
			case "mainHand": return "Main hand weapon";
			case "offHand": return "Offhand weapon";
			case "bothHands": return "Both hands";
			case "feet": return "Feet";
			case "ringMainHand": return "Main hand accessory";
			case "ringOffHand": return "Offhand accessory";
			default: {
				return "unknown slot";
			}
		}
	}
	/**
	 * Sort rank for slots; the comparator subtracts two ranks, which stay between 0 and 100.
	 */
	private static int equipmentOrder(String equipment) {
		switch(equipment) {
			case "mainHand": return 0;
			case "offHand": return 1;
			case "body": return 2;
			case "head": return 3;
			case "feet": return 4;
			case "ringMainHand": return 5;
			case "ringOffHand": return 6;
			default: return 100;
		}
	}
	
	
	// Short-cut accessers //////////////////////////////
	
	public PDFExportConfiguration getConfig() {
		return config;
	}
	
	/**
	 * The image is scaled to w by h pixels first, because drawImage without a size places it at
	 * its pixel dimensions; it is embedded losslessly.
	 */
	public void writeImage(BufferedImage img, float x, float y, int w, int h) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			img = ImageToolkit.resize(img, w, h);
			
			PDImageXObject pdImg = LosslessFactory.createFromImage(getDoc(), img);
			stream.drawImage(pdImg, x, y);
		}
	}
	
	/**
	 * Like every helper below, opens its own content stream and closes it when done.
	 */
	public void write(Serializable text, PDFFont font, float x, float y) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().write(stream, text, font, x, y);
		}
	}

	private void drawParchment(float x, float y, float w, float h, boolean onlyCutBottom) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().drawParchment(stream, x, y, w, h, onlyCutBottom);
		}
	}

	public void drawBadge(float x, float y, float w, float h, float cut, Color stroke, Color fill, float thickness) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().drawBadge(stream, x, y, w, h, cut, stroke, fill, thickness);
		}
	}

	public void drawPolygon(float[] x, float[] y, Color stroke, Color fill, float thickness) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().drawPolygon(stream, x, y, stroke, fill, thickness);
		}
	}
	
	public void drawRectangle(float x, float y, float w, float h, Color stroke, Color fill, float thickness) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().drawRectangle(stream, x, y, w, h, stroke, fill, thickness);
		}
	}

	public void writeCentered(String text, float xCenter, float y, PDFFont font, float maxWidth) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			// Line width scales with the font, 1 unit for a size of 25.
			stream.setLineWidth(font.fontSize/25f);
			getToolkit().writeCentered(stream, text, xCenter, y, font, maxWidth);
		}
	}
	
	public void drawLine(float x1, float y1, float x2, float y2, Color color, float thickness) throws IOException {
		try(PDPageContentStream stream = buildStream()) {
			getToolkit().drawLine(stream, x1, y1, x2, y2, color, thickness);
		}
	}
	
	/**
	 * Lets callers build float arrays inline as arguments.
	 */
	private static float[] floats(float... values) {
		return values;
	}
	
}
