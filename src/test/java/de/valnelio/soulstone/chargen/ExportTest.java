/*
 * Exercises the pdf, png and json exports and ReadableCharacter on the warrior from
 * CharacterManagementTest. Setup adds an extra skill, a race power and a speed remark to the
 * ChargenData storage before it creates the management. warriorOfChangedRace changes the stored
 * race again and replaces the management, so the change is used when the warrior is built. Files
 * go into a JUnit temporary folder. The pdf tests read them back with PDFBox, the png tests poll
 * for the written file and then inspect the Swing frames the export leaves, and the json tests
 * parse the written file.
 */
package de.valnelio.soulstone.chargen;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.ReadableCharacter;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.export.DocumentExportToolkit;
import de.valnelio.soulstone.chargen.export.ExportHeader;
import de.valnelio.soulstone.chargen.export.PDFExport;
import de.valnelio.soulstone.chargen.export.PictureExportToolkit;
import de.valnelio.soulstone.chargen.export.support.PDFExportConfiguration;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;
import de.valnelio.soulstone.chargen.ui.OptionDisplay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Export menu's pdf, png and json exports of a built character, written into a temporary
 * folder.
 */
public class ExportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Storage db;
	private CharacterManagement management;
	private CharacterBlueprint blueprint;

	@Before
	public void setup() throws Exception {
		db = ChargenData.fill(new RAMStorage());
		// a second skill of the group at 0, a hand-written race power without an id and a speed
		// remark without a value
		Skill climbing = new Skill("sk-climbing");
		climbing.setName("climbing");
		climbing.setGroup("finesse");
		db.store("skill", climbing);
		// Option.convert turns the stored document back into the race option so it can be changed
		// and stored again under the same id.
		Option race = Option.convert(db.get("race", "race-human"));
		List<SkillGrant> grants = race.getGrantedSkills();
		// The negative grant goes to the second finesse skill; the pdf test expects the group line
		// to read finesse: 0.
		grants.add(new SkillGrant("sk-climbing", -2));
		race.setGrantedSkills(grants);
		// Later tests reach this power as race.getPowers().get(0) and change its category or
		// effect.
		Power power = new Power(new SimpleDocument());
		power.setName("Rally");
		power.setRecharge("encounter");
		power.setEffect("Heal [DD] hitpoints.");
		race.setPowers(ListToolkit.convertToList(power));
		// A speed remark with no numeric value; the json test expects it under head, speed,
		// remarks.
		race.setStatBonusTexts(PlayerStat.SPEED, ListToolkit.convertToList("hover"));
		db.store("race", race);
		// Created only after the changed race is stored, the same order warriorOfChangedRace
		// keeps.
		management = new DatabaseCharacterManagement(db);
		blueprint = CharacterManagementTest.warrior(management);
	}

	@Test
	public void pdf_writesThePagesWithTheLowestSkillOfAGroup() throws Exception {
		File pdf = new File(folder.getRoot(), "char.pdf");
		PDFExport.createAndExport(management.buildCharacter(blueprint), pdf.getAbsolutePath(), management, db, new PDFExportConfiguration(), null);
		// try-with-resources closes the loaded PDDocument even when an assert fails.
		try (PDDocument document = PDDocument.load(pdf)) {
			Assert.assertTrue(document.getNumberOfPages() > 0);
			String text = new PDFTextStripper().getText(document);
			// The extracted text is the failure message, so a failing run shows what the page
			// actually held.
			Assert.assertTrue(text, text.contains("finesse: 0"));
		}
	}

	@Test
	public void pdf_keepsAMinionsNameClearOfItsSize() throws Exception {
		// The long name is meant to wrap, and the test checks its first line against the size
		// written on the same header line.
		Minion minion = new Minion("min-wolf");
		minion.setName("Grey wolf of the northern woods a b c d e f");
		minion.setSize("large");
		PlayerCharacter character = warriorOfChangedRace(race -> race.setMinions(ListToolkit.convertToList(minion)));
		File pdf = new File(folder.getRoot(), "char.pdf");
		PDFExport.createAndExport(character, pdf.getAbsolutePath(), management, db, new PDFExportConfiguration(), null);
		List<TextPosition> glyphs = new ArrayList<>();
		try (PDDocument document = PDDocument.load(pdf)) {
			// The anonymous stripper records every glyph with its position instead of only
			// building text.
			new PDFTextStripper() {
				@Override
				protected void processTextPosition(TextPosition glyph) {
					glyphs.add(glyph);
				}
			}.getText(document);
		}
		// Joining one string per glyph keeps text indexes equal to glyph indexes while each glyph
		// yields one character, so positions found in the text index the glyph list directly.
		String text = glyphs.stream().map(TextPosition::getUnicode).collect(Collectors.joining());
		int name = text.indexOf("Grey wolf");
		// The last large before the name is taken as the size; its x position is the right limit
		// for the name.
		float sizeX = glyphs.get(text.lastIndexOf("large", name)).getXDirAdj();
		// the name's first line shares the header line with the size drawn at its right end
		for (int i = name; glyphs.get(i).getYDirAdj() == glyphs.get(name).getYDirAdj(); i++) {
			Assert.assertTrue(text.substring(name, i + 1), glyphs.get(i).getXDirAdj() + glyphs.get(i).getWidthDirAdj() <= sizeX);
		}
	}

	/** Exports the character as PNG pages and waits until they are written. */
	private File exportPng(PlayerCharacter character) {
		File png = new File(folder.getRoot(), "char.png");
		// The export returns before the pages are written, hence the polling below.
		PictureExportToolkit.export(character, png.getAbsolutePath(), management, db, true);
		// the pages are written by a background thread, which then closes the page frames
		long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms until the png exists and no frame is showing, for at most 60 seconds.
		// After a time-out it returns anyway, and the caller's asserts report the failure.
		while ((!png.exists() || Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing)) && System.currentTimeMillis() < end) {
			TimeToolkit.sleep(100);
		}
		return png;
	}

	@Test
	public void png_writesPages() {
		File png = exportPng(management.buildCharacter(blueprint));
		Assert.assertTrue(png.exists());
		// Every file the export left in the folder must be a non-empty png.
		for (File page : folder.getRoot().listFiles()) {
			Assert.assertTrue(page.getName(), page.getName().endsWith(".png") && page.length() > 0);
		}
	}

	@Test
	public void png_showsAnItemSlotPowerUnderArmament() throws Exception {
		PlayerCharacter character = warriorOfChangedRace(race -> {
			Power power = race.getPowers().get(0);
			// Moves the race power into the main-hand item slot category; the png must then show
			// it in the Armament section.
			power.setCategory("itemSlotMAIN_HAND");
			race.setPowers(ListToolkit.convertToList(power));
		});
		// Frames that existed before the export are noted, so only frames the export opened are
		// searched.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		exportPng(character);
		// main headers as "#text" and option displays as "D", in page order
		List<String> order = new ArrayList<>();
		Arrays.stream(Frame.getFrames()).filter(f -> !before.contains(f)).forEach(f -> collect(f, order));
		int armament = order.indexOf("#Armament");
		// The Armament header must be found and directly followed by an option display, with no
		// other header between them.
		Assert.assertTrue(order.toString(), armament >= 0 && order.get(armament + 1).equals("D"));
	}

	/**
	 * Depth-first over the component tree. A main header is recorded by its first child's text and
	 * not searched further, an OptionDisplay is recorded without looking inside, and any other
	 * container is searched child by child.
	 */
	private static void collect(Component component, List<String> order) {
		if (component instanceof ExportHeader header && header.isMainHeader()) {
			order.add("#" + ((JTextArea) header.getComponent(0)).getText());
		} else if (component instanceof OptionDisplay) {
			order.add("D");
		} else if (component instanceof Container container) {
			for (Component child : container.getComponents()) {
				collect(child, order);
			}
		}
	}

	@Test
	public void json_writesTheReadableCharacter() throws Exception {
		File json = new File(folder.getRoot(), "char.json");
		// The export writes into the temporary folder. The test expects exactly one file there and
		// reads that file, not the passed path, so its final name does not matter.
		DocumentExportToolkit.export(blueprint, management, json, db, true);
		File[] written = folder.getRoot().listFiles();
		Assert.assertEquals(1, written.length);
		Assert.assertNotNull(JSONConverter.getDocument(FileToolkit.readFile(written[0])));
	}

	@Test
	public void json_listsASpeedRemarkWithoutAValue() throws Exception {
		File json = new File(folder.getRoot(), "char.json");
		DocumentExportToolkit.export(blueprint, management, json, db, true);
		Document written = JSONConverter.getDocument(FileToolkit.readFile(folder.getRoot().listFiles()[0]));
		// getStringList follows the keys head, speed and remarks.
		Assert.assertEquals(List.of("hover"), written.getStringList("head", "speed", "remarks"));
	}

	@Test
	public void readableCharacter_leavesTheCharactersPowersAlone() {
		PlayerCharacter character = management.buildCharacter(blueprint);
		// Two ReadableCharacters are made from one built character; if the first changed the
		// character's powers, the second would list different effects.
		List<String> first = effects(new ReadableCharacter(character, management, false));
		Assert.assertEquals(first, effects(new ReadableCharacter(character, management, false)));
	}

	@Test
	public void readableCharacter_expandsATagAfterAGreaterThanSign() throws Exception {
		PlayerCharacter character = warriorOfChangedRace(race -> {
			Power power = race.getPowers().get(0);
			// A greater-than sign before the tag in the same text; the tag must still expand.
			power.setEffect("If allies > 2, heal <level> hitpoints.");
			race.setPowers(ListToolkit.convertToList(power));
		});
		// Level 1 of the warrior gives the 1 that replaces <level>, and the text before the tag
		// stays as written.
		Assert.assertEquals(List.of("If allies > 2, heal 1 hitpoints."), effects(new ReadableCharacter(character, management, false)));
	}

	/** Stores the human race after the change and builds a warrior of it with a new management. */
	private PlayerCharacter warriorOfChangedRace(Consumer<Option> change) throws Exception {
		Option race = Option.convert(db.get("race", "race-human"));
		change.accept(race);
		db.store("race", race);
		// The field is replaced, so the warrior below and any later management use in the test go
		// through a management created after the changed race was stored.
		management = new DatabaseCharacterManagement(db);
		return management.buildCharacter(CharacterManagementTest.warrior(management));
	}

	private static List<String> effects(ReadableCharacter readable) {
		List<String> effects = new ArrayList<>();
		// Power categories are sorted so the effect order does not depend on the key order of the
		// powers document; the effects of each category's powers are then appended in list order.
		readable.tryGetDocument(new SimpleDocument(), ReadableCharacter.KEY_POWERS).getKeys().stream().sorted()
				.forEach(category -> readable.getDocumentList(ReadableCharacter.KEY_POWERS, category).forEach(p -> effects.add(p.tryGetString("", "effect"))));
		return effects;
	}
}
