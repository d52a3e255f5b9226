/*
 * Builds MonsterEditor over a FileSystemStorage in a temporary folder and drives its MonsterList
 * buttons and rows and its edit panels through SwingDriver, then checks results straight from
 * storage. The "MonsterListUIState" document of collection "system" holds the listed monster IDs,
 * the selected rows and the scroll index, and collection "monsters" holds one document per
 * Monster. Private fields of BasicPanel, the editor and the pickers are reached by reflection;
 * quill opens an ExtensiveTextField's text dialog to type into it. The tests cover starting over
 * empty and filled storage, adding, selecting, scrolling and clearing, loading, saving and
 * printing, edits being stored, the icon picker and the preview.
 */
package de.valnelio.soulstone.campaign.monster;

import static de.valnelio.soulstone.campaign.SwingDriver.*;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.campaign.monster.panels.BasicPanel;
import de.valnelio.soulstone.campaign.monster.panels.FluffPanel;
import de.valnelio.soulstone.campaign.monster.panels.ThemePanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomCheckBox;
import de.valnelio.soulstone.campaign.ui.support.CustomIconCheckBox;
import de.valnelio.soulstone.campaign.ui.support.CustomIconPicker;
import de.valnelio.soulstone.campaign.ui.support.CustomSelector;
import de.valnelio.soulstone.campaign.ui.support.CustomSortPanel;
import de.valnelio.soulstone.campaign.ui.support.CustomValueSelector;
import de.valnelio.soulstone.chargen.ui.support.ExtensiveTextField;
import de.valnelio.soulstone.monster.data.Monster;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterStatFactory;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The campaign editor's "Monster Editor" tab over a temporary file system storage.
 */
public class MonsterEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Storage db;
	private JFrame frame;
	private MonsterEditor editor;
	private MonsterList list;

	@BeforeClass
	public static void ui() {
		UI.init(925, null, null);
	}

	@Before
	public void storage() {
		// A new storage under this test's temporary root, so monsters and list state do not carry
		// over between tests.
		db = new FileSystemStorage(new FileSystemStorageConfig(new File(tmp.getRoot(), "campaign")));
	}

	@After
	public void close() throws Exception {
		// Disposes the frame of the last start on the event thread.
		run(() -> frame.dispose());
	}

	/** Starts (or restarts) the tab as CampaignMainFrame builds it, on the storage of this test. */
	private void start() throws Exception {
		// Disposes any earlier frame, so a second call shows what a new editor restores from the
		// same storage.
		run(() -> {
			if (frame != null) {
				frame.dispose();
			}
			frame = new JFrame();
			editor = new MonsterEditor(db);
			frame.add(editor);
			frame.setSize(1800, 925);
			frame.setVisible(true);
		});
		// The list is looked up after the editor is built; flush lets its initial events finish
		// before state is read.
		list = all(editor, MonsterList.class).get(0);
		flush();
	}

	/** Up, Down, Add, Clear, Load, Save, Print. */
	private JButton listButton(int index) {
		// The index depends on the order in which the list adds its buttons, as listed above.
		return all(list, JButton.class).get(index);
	}

	private void click(int row, int modifiers) throws Exception {
		// A button-1 release on a row selects it; with CTRL_DOWN_MASK it toggles the row in the
		// selection instead.
		mouse(all(list, MonsterListEntry.class).get(row), MouseEvent.MOUSE_RELEASED, modifiers, MouseEvent.BUTTON1, 1);
	}

	private Document state() {
		return db.silentGet("system", "MonsterListUIState");
	}

	private List<String> listed() {
		return state().getStringList("monsterIDs");
	}

	private Monster stored(String id) {
		// Wraps the raw stored document in a Monster.
		return new Monster(db.silentGet("monsters", id));
	}

	private Monster storeMonster(String name) {
		Monster monster = new Monster();
		monster.setName(name);
		// Stored but not listed, so the load dialog can offer it.
		db.silentStore("monsters", monster);
		return monster;
	}

	private <T> T basic(String name) throws Exception {
		// Reads a private field of the editor's first BasicPanel by reflection.
		return field(all(editor, BasicPanel.class).get(0), name);
	}

	private void quill(JComponent panel, int index, String text) throws Exception {
		ExtensiveTextField tf = all(panel, ExtensiveTextField.class).get(index);
		// The first button inside the text field opens its text dialog, whose OK button is
		// labelled " OK " with spaces.
		Dialog dialog = dialog(() -> all(tf, JButton.class).get(0).doClick());
		answer(dialog, () -> {
			all(dialog, JTextArea.class).get(0).setText(text);
			button(dialog, " OK ").doClick();
		});
	}

	@Test
	public void startsOnEmptyAndOnFilledStore() throws Exception {
		start();
		// With nothing selected the fluff and theme panels are hidden.
		Assert.assertFalse(all(editor, FluffPanel.class).get(0).isVisible());
		Assert.assertFalse(all(editor, ThemePanel.class).get(0).isVisible());
		// Add (index 2) stores a new monster and lists it; clicking row 0 selects it.
		run(() -> listButton(2).doClick());
		click(0, 0);
		String id = listed().get(0);
		String name = stored(id).getName();

		// The restart must restore the listed ID, the selected monster's name in the editor and
		// the visible fluff panel.
		start();
		Assert.assertEquals(ListToolkit.convertToList(id), listed());
		JTextField tfName = basic("tfName");
		Assert.assertEquals(name, tfName.getText());
		Assert.assertTrue(all(editor, FluffPanel.class).get(0).isVisible());
	}

	@Test
	public void listAddsSelectsScrollsAndClears() throws Exception {
		start();
		// Fourteen adds, more than the rows shown, so scrolling is possible below.
		for (int i = 0; i < 14; i++) {
			run(() -> listButton(2).doClick());
		}
		List<String> ids = listed();
		Assert.assertEquals(14, ids.size());
		// Each add also stores a new monster document.
		Assert.assertEquals(14, db.silentGetDocuments("monsters", 0, 100).size());
		// The newest monster is at the top.
		List<String> rowNames = texts(all(list, MonsterListEntry.class).get(0));
		Assert.assertTrue(rowNames.contains(stored(ids.get(0)).getName()));

		click(1, 0);
		click(3, InputEvent.CTRL_DOWN_MASK);
		// Row 3 is added to the selection of row 1; the stored selection is [1, 3].
		Assert.assertArrayEquals(new int[] { 1, 3 }, state().getIntArray("selected"));
		JTextField tfName = basic("tfName");
		// The editor shows the monster of row 1, the first one clicked.
		Assert.assertEquals(stored(ids.get(1)).getName(), tfName.getText());
		// A CTRL click on an already selected row removes it, leaving [3].
		click(1, InputEvent.CTRL_DOWN_MASK);
		Assert.assertArrayEquals(new int[] { 3 }, state().getIntArray("selected"));

		// Down (index 1) moves the display from index 0 to 1.
		run(() -> listButton(1).doClick());
		Assert.assertEquals(1, state().tryGetInt(-1, "displayIndex"));
		JComponent rows = field(list, "panel");
		// One wheel event with rotation 5 moves the display index from 1 to 2.
		run(() -> rows.dispatchEvent(new MouseWheelEvent(rows, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 5)));
		Assert.assertEquals(2, state().tryGetInt(-1, "displayIndex"));
		// Up (index 0) moves it back to 1.
		run(() -> listButton(0).doClick());
		Assert.assertEquals(1, state().tryGetInt(-1, "displayIndex"));

		// Clear (index 3) asks first; Yes empties the list, while the 14 monsters stay in storage.
		Dialog confirm = dialog(() -> listButton(3).doClick());
		answer(confirm, () -> button(confirm, "Yes").doClick());
		Assert.assertTrue(listed().isEmpty());
		Assert.assertEquals(14, db.silentGetDocuments("monsters", 0, 100).size());
	}

	@Test
	public void emptyRowClickKeepsEditsStored() throws Exception {
		start();
		run(() -> listButton(2).doClick());
		String id = listed().get(0);
		// With one monster, row 5 is empty: clicking it clears the selection and hides the fluff
		// panel.
		click(5, 0);
		Assert.assertFalse(all(editor, FluffPanel.class).get(0).isVisible());
		click(0, 0);
		CustomValueSelector vsMight = basic("vsMight");
		// Changing the might after reselecting stores it at once, so the edit is not lost through
		// the empty-row click.
		run(() -> vsMight.setValue(MonsterMight.ELITE.toString(), false));
		Assert.assertEquals(MonsterMight.ELITE, stored(id).getMonsterMight());
	}

	@Test
	public void loadsSavesAndPrintsMonsters() throws Exception {
		Monster listedMonster = storeMonster("Listed");
		start();
		// Adds the listed one through the load dialog, which offers every stored monster not listed.
		Dialog load = dialog(() -> listButton(4).doClick());
		answer(load, () -> {
			all(load, JList.class).get(0).setSelectedIndex(0);
			button(load, "OK").doClick();
		});
		Assert.assertEquals(ListToolkit.convertToList(listedMonster.getID()), listed());
		storeMonster("Orc");
		storeMonster("Goblin");
		// The second load offers the two monsters stored since, but not the listed one.
		Dialog load2 = dialog(() -> listButton(4).doClick());
		@SuppressWarnings("unchecked")
		JList<String> offered = all(load2, JList.class).get(0);
		List<String> names = ListToolkit.convertToList(offered.getModel().getElementAt(0),
				offered.getModel().getElementAt(1));
		Assert.assertEquals(2, offered.getModel().getSize());
		Assert.assertTrue(names.contains("Orc") && names.contains("Goblin"));
		answer(load2, () -> {
			// The order of offered names is not fixed, so Goblin is selected by its position in
			// the names read.
			offered.setSelectedIndex(names.indexOf("Goblin"));
			button(load2, "OK").doClick();
		});
		Assert.assertEquals(2, listed().size());
		// The loaded monster is appended after the one already listed.
		Assert.assertEquals("Goblin", stored(listed().get(1)).getName());

		// Save (index 5) writes the listed monsters back, recreating the one just deleted from
		// storage.
		db.silentDelete("monsters", listedMonster.getID());
		run(() -> listButton(5).doClick());
		Assert.assertEquals("Listed", stored(listedMonster.getID()).getName());

		// Two rows are selected before Print (index 6); approving the file chooser must write a
		// non-empty image.
		click(0, 0);
		click(1, InputEvent.CTRL_DOWN_MASK);
		File sheet = new File(tmp.getRoot(), "sheet.png");
		Dialog print = dialog(() -> listButton(6).doClick());
		answer(print, () -> {
			JFileChooser chooser = all(print, JFileChooser.class).get(0);
			chooser.setSelectedFile(sheet);
			chooser.approveSelection();
		});
		await(() -> sheet.length() > 0);
	}

	@Test
	public void editsAreStored() throws Exception {
		Monster monster = storeMonster("Plain");
		// Both bonuses are stored before the editor starts, so they must show as "+2" and "+1"
		// once loaded.
		monster.setDefenseBonus(2);
		monster.setRecoveryBonus(1);
		db.silentStore("monsters", monster);
		start();
		Dialog load = dialog(() -> listButton(4).doClick());
		answer(load, () -> {
			all(load, JList.class).get(0).setSelectedIndex(0);
			button(load, "OK").doClick();
		});
		click(0, 0);
		CustomValueSelector vsDefense = basic("vsDefense");
		CustomValueSelector vsRecovery = basic("vsRecovery");
		Assert.assertEquals("+2", vsDefense.getValue());
		Assert.assertEquals("+1", vsRecovery.getValue());

		JTextField tfName = basic("tfName");
		run(() -> {
			tfName.setText("Troll");
			// The focus loss is what commits the typed name.
			tfName.dispatchEvent(new FocusEvent(tfName, FocusEvent.FOCUS_LOST));
		});
		CustomValueSelector vsSpeedWalk = basic("vsSpeedWalk");
		CustomSortPanel soDefenses = basic("soDefenses");
		CustomIconCheckBox cbAquatic = basic("cbAquatic");
		run(() -> {
			vsSpeedWalk.setValue("7", false);
			// Puts MGS first in the defense order, checked below.
			soDefenses.setOrder(ListToolkit.convertToList("MGS", "WIL", "REF", "DUR", "ARC"));
			cbAquatic.setSelected(true);
		});
		// The lore selector offers one shipped icon per lore skill; a click picks one.
		CustomSelector seLore = basic("seLore");
		// Maps each lore name to the label that picks it.
		Map<String, JLabel> lores = field(seLore, "map");
		Assert.assertEquals(Set.of("natural lore", "abyssal lore", "arcane lore", "divine lore", "elemental lore",
				"undead lore"), lores.keySet());
		mouse(lores.get("arcane lore"), MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1, 1);
		// The editor's private map from skill name to its boxes; pressing and releasing the first
		// Stealth box makes it a proficiency.
		Map<String, CustomCheckBox[]> skills = field(editor.getEditor(), "skillBoxes");
		CustomCheckBox skill = skills.get("Stealth")[0];
		mouse(skill, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1, 1);
		mouse(skill, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, 1);
		// The second text field of the fluff panel holds the appearance, and the first of the
		// theme panel its apply text.
		quill(all(editor, FluffPanel.class).get(0), 1, "Green and tall");
		quill(all(editor, ThemePanel.class).get(0), 0, "falls");
		// Waits until the theme edit has reached storage before reading the other fields.
		await(() -> "falls".equals(stored(monster.getID()).getTheme().getApplyText()));

		Monster result = stored(monster.getID());
		Assert.assertEquals("Troll", result.getName());
		Assert.assertEquals(7, result.getSpeed("walk"));
		Assert.assertEquals("MGS", result.getDefenseOrder().get(0));
		Assert.assertTrue(result.isAquatic());
		// The lore is read from the raw document under the key "lore".
		Assert.assertEquals("arcane lore", db.silentGet("monsters", monster.getID()).tryGetString(null, "lore"));
		Assert.assertEquals(ListToolkit.convertToList("Stealth"), result.getSkillProficiencies());
		Assert.assertEquals("Green and tall", result.getAppearance());
		// The positive bonuses shown on load are kept by the later edits.
		Assert.assertEquals(2, result.getDefenseBonus());
		Assert.assertEquals(1, result.getRecoveryBonus());
	}

	@Test
	public void iconDialogPicksTheShippedIconAndTintsIt() throws Exception {
		start();
		run(() -> listButton(2).doClick());
		click(0, 0);
		String id = listed().get(0);
		// The main icon picker and its private button that opens the icon dialog.
		CustomIconPicker picker = field(editor.getEditor(), "mainIconPicker");
		JButton chosen = field(picker, "buChosen");

		Dialog icons = dialog(() -> chosen.doClick());
		Assert.assertTrue(texts(icons).contains(" blank"));
		// The icon grid holds the shipped icon as its first cell; a double click picks it.
		JComponent grid = field(icons, "paIcons");
		JLabel blank = (JLabel) grid.getComponent(0);
		mouse(blank, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1, 1);
		// A single click on the first grid cell, then a click with count 2 picks its icon and
		// closes the dialog.
		mouse(blank, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1, 2);
		await(() -> !icons.isShowing());
		// The stored name joins path parts with backslashes.
		await(() -> "icons\\blank\\Blank".equals(stored(id).getIconName()));

		Color red = new Color(255, 0, 0);
		// The colour button is found by its red background; clicking it tints the icon without
		// changing its name.
		run(() -> button(picker, b -> red.equals(b.getBackground())).doClick());
		Assert.assertEquals(red, stored(id).getIconColor());
		Assert.assertEquals("icons\\blank\\Blank", stored(id).getIconName());

		// Back leaves the pick, No clears it.
		Dialog back = dialog(() -> chosen.doClick());
		// Reopening the dialog: its second button leaves the pick, its third clears it.
		answer(back, () -> all(back, JButton.class).get(1).doClick());
		Assert.assertEquals("icons\\blank\\Blank", stored(id).getIconName());
		Dialog no = dialog(() -> chosen.doClick());
		answer(no, () -> all(no, JButton.class).get(2).doClick());
		await(() -> stored(id).getIconName() == null);
	}

	@Test
	public void previewShowsTheSelectedMonsterAtItsCR() throws Exception {
		start();
		MonsterPreviewPanel preview = editor.getPreview();
		// The preview's content panel is empty until a monster is selected.
		JComponent content = field(preview, "panel");
		Assert.assertEquals(0, content.getComponentCount());
		run(() -> listButton(2).doClick());
		click(0, 0);
		Monster monster = stored(listed().get(0));
		List<String> shown = texts(content);
		Assert.assertTrue(shown.contains(monster.getName()));
		Assert.assertTrue(shown.contains("Lore"));
		// Before the CR is changed, the HP line matches the hit points computed at CR 50.
		Assert.assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("HP: " + hp(monster, 50) + " ")));

		JTextField crField = all(field(preview, "spCR"), JTextField.class).get(0);
		// Types 10 into the CR spinner; flush lets the preview update.
		run(() -> crField.setText("10"));
		flush();
		Assert.assertEquals(10, preview.getCR());
		shown = texts(content);
		Assert.assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("HP: " + hp(monster, 10) + " ")));

		// An edit reaches the preview.
		CustomValueSelector vsMight = basic("vsMight");
		// Raising the might to BOSS must change the previewed hit points and the "boss fighter 10"
		// line.
		run(() -> vsMight.setValue(MonsterMight.BOSS.toString(), false));
		Monster boss = stored(monster.getID());
		Assert.assertTrue(texts(content).stream().anyMatch(s -> s.startsWith("HP: " + hp(boss, 10) + " ")));
		Assert.assertTrue(texts(content).stream().map(String::toLowerCase).collect(Collectors.toList())
				.contains("boss fighter 10"));
	}

	/**
	 * Expected hit points for the FIGHTER role at the given CR with the monster's own might and HP
	 * factor, as the preview is checked to show them.
	 */
	private static int hp(Monster monster, int cr) {
		return MonsterStatFactory.getHitpoints(monster.getMonsterMight(), MonsterRole.FIGHTER, cr, monster.getHPFactor());
	}
}
