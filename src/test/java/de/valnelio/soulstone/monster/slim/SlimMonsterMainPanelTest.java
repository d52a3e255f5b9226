/*
 * Builds SlimMonsterMainPanel over a FileSystemStorage in a temporary folder and drives it through
 * its buttons, fields and dialogs with the SwingSteps helpers. edt returns what its lambda
 * computes, run performs an action, press clicks a button by its text, dialog returns the option
 * pane with a title, and answer sets that pane's value. Each campaign is a storage container, and
 * NO_CAMPAIGN is the one used before any campaign is chosen. The menu is the panel's center and
 * the monster columns sit in its west area. field, combo and button take the n-th matching
 * component, so their indexes follow the form order. Tests edit, save and check the stored
 * SlimChallenge.
 */
package de.valnelio.soulstone.monster.slim;

import static de.valnelio.soulstone.monster.slim.SwingSteps.all;
import static de.valnelio.soulstone.monster.slim.SwingSteps.answer;
import static de.valnelio.soulstone.monster.slim.SwingSteps.dialog;
import static de.valnelio.soulstone.monster.slim.SwingSteps.edt;
import static de.valnelio.soulstone.monster.slim.SwingSteps.first;
import static de.valnelio.soulstone.monster.slim.SwingSteps.press;
import static de.valnelio.soulstone.monster.slim.SwingSteps.run;
import static de.valnelio.soulstone.monster.slim.SwingSteps.saveSheets;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.slim.data.MonsterCountConcept;
import de.valnelio.soulstone.monster.slim.data.MonsterInitative;
import de.valnelio.soulstone.monster.slim.data.SlimChallenge;
import de.valnelio.soulstone.monster.slim.data.SlimMonster;
import de.valnelio.soulstone.monster.slim.data.SlimMonsterOption;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The monster generator's panel over a storage in a temporary folder, driven through its buttons,
 * fields and dialogs as a user would.
 */
public class SlimMonsterMainPanelTest {

	/**
	 * The campaign shown and used as the container when no campaign has been chosen.
	 */
	private static final String NO_CAMPAIGN = "no campaign";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Storage db;
	private SlimMonsterMainPanel panel;
	private JFrame frame;

	@Before
	public void open() throws Exception {
		// A new storage folder for every test, so stored challenges never carry over.
		db = new FileSystemStorage(new FileSystemStorageConfig(folder.newFolder("storage")));
		panel = edt(() -> new SlimMonsterMainPanel(db));
		frame = edt(() -> {
			JFrame f = new JFrame();
			f.add(panel);
			f.setSize(1800, 800);
			f.setVisible(true);
			return f;
		});
	}

	@After
	public void close() throws Exception {
		// Disposes the frame so no test's window stays open.
		run(frame::dispose);
	}

	private Container menu() {
		// The menu is the BorderLayout CENTER component of the panel.
		return (Container) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}

	private Container column(int index) {
		// Each monster column is its own scroll pane inside the west scroll pane's view, and index
		// is the monster's position.
		JScrollPane monsters = (JScrollPane) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.WEST);
		JScrollPane column = (JScrollPane) ((Container) monsters.getViewport().getView()).getComponent(index);
		return (Container) column.getViewport().getView();
	}

	/**
	 * Plain text fields in form order; for a monster: name, keywords, speed, resistances,
	 * vulnerabilities, immunities, then name and keywords per option.
	 */
	private static JTextField field(Container root, int index) {
		// The exact class check excludes JTextField subclasses such as the formatted fields inside
		// spinners, so the indexes count only plain text fields.
		return all(root, JTextField.class, f -> f.getClass() == JTextField.class).get(index);
	}

	/** For a monster: might, role, count, initiative, five defences, HP factor, lore, skill suggestion. */
	@SuppressWarnings("unchecked")
	private static JComboBox<Object> combo(Container root, int index) {
		// Every combo box in form order, with no filter.
		return all(root, JComboBox.class, c -> true).get(index);
	}

	private static JButton button(Container root, String text, int index) {
		return all(root, JButton.class, b -> text.equals(b.getText())).get(index);
	}

	/**
	 * Sets the campaign in the picker's combo box, then selects rows in its list, then confirms
	 * with OK; the rows are chosen after the campaign has been set.
	 */
	private static void pick(JOptionPane pane, String campaign, int... rows) {
		ChallengePicker picker = first(pane, ChallengePicker.class);
		first(picker, JComboBox.class).setSelectedItem(campaign);
		first(picker, JList.class).setSelectedIndices(rows);
		pane.setValue(JOptionPane.OK_OPTION);
	}

	private SlimChallenge stored(String campaign) throws Exception {
		// The range from 0 to Integer.MAX_VALUE reads every document of the campaign.
		List<Document> docs = edt(() -> db.silentGetDocuments(campaign, 0, Integer.MAX_VALUE));
		// Exactly one challenge is expected, so a save that added a second copy instead of
		// replacing fails here.
		Assert.assertEquals(1, docs.size());
		return new SlimChallenge(docs.get(0));
	}

	private void newCampaign(String name) throws Exception {
		press(menu(), "New campaign");
		JOptionPane input = dialog("New campaign");
		run(() -> {
			// The name is set as the pane's input value before OK is set, so it is in place when
			// the pane is confirmed.
			input.setInputValue(name);
			input.setValue(JOptionPane.OK_OPTION);
		});
	}

	@Test
	public void newCampaignRefusesANameTheStorageRefuses() throws Exception {
		// The test expects the storage to refuse this name: an Error dialog appears and the
		// campaign selection stays at NO_CAMPAIGN.
		newCampaign("Düstere Gruft");
		answer(dialog("Error"), JOptionPane.OK_OPTION);
		Assert.assertEquals(NO_CAMPAIGN, edt(() -> combo(menu(), 0).getSelectedItem()));
	}

	@Test
	public void newCampaignSaveNewLoadAndDelete() throws Exception {
		run(() -> field(menu(), 0).setText("Ambush"));
		press(menu(), "Save");
		// With no campaign chosen, Save stores into the NO_CAMPAIGN container.
		Assert.assertEquals("Ambush", stored(NO_CAMPAIGN).getName());

		newCampaign("Dark Woods");
		// The new campaign becomes the selected one, so the next Save writes the same challenge
		// into it.
		Assert.assertEquals("Dark Woods", edt(() -> combo(menu(), 0).getSelectedItem()));
		press(menu(), "Save");
		Assert.assertEquals("Ambush", stored("Dark Woods").getName());

		press(menu(), "New");
		// New asks with a Warning first; after OK the form is reset and the name reads unnamed
		// challenge.
		answer(dialog("Warning"), JOptionPane.OK_OPTION);
		Assert.assertEquals("unnamed challenge", edt(() -> field(menu(), 0).getText()));
		// The menu goes back to NO_CAMPAIGN so that Load has to choose the campaign in its own
		// picker.
		run(() -> combo(menu(), 0).setSelectedItem(NO_CAMPAIGN));

		press(menu(), "Load");
		JOptionPane load = dialog("Challenge to load");
		run(() -> pick(load, "Dark Woods", 0));
		Assert.assertEquals("Ambush", edt(() -> field(menu(), 0).getText()));
		// Loading sets both the form and the menu's campaign to what was picked.
		Assert.assertEquals("Dark Woods", edt(() -> combo(menu(), 0).getSelectedItem()));

		press(menu(), "Delete");
		JOptionPane delete = dialog("Challenges to delete");
		// The delete picker allows several separate rows to be selected at once.
		Assert.assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
				edt(() -> first(delete, JList.class).getSelectionMode()).intValue());
		run(() -> pick(delete, "Dark Woods", 0));
		Assert.assertTrue(edt(() -> db.silentGetDocuments("Dark Woods", 0, Integer.MAX_VALUE)).isEmpty());
		// Only the Dark Woods copy is deleted; the NO_CAMPAIGN copy stays.
		Assert.assertEquals("Ambush", stored(NO_CAMPAIGN).getName());
	}

	@Test
	public void challengeFieldsAreSaved() throws Exception {
		run(() -> {
			field(menu(), 0).setText("Ogre fight");
			// Combo 1 of the menu is the challenge type, and the spinner is the recommended level.
			combo(menu(), 1).setSelectedItem("boss");
			first(menu(), JSpinner.class).setValue(3);
			first(menu(), JTextArea.class).setText("_Ambush_\nThe ogre waits.");
		});
		// The strategies a boss challenge offers, in this order.
		Assert.assertEquals(Arrays.asList("One boss", "Two elites", "Bigger challenge", "Crowd"),
				edt(() -> items(combo(menu(), 2))));
		run(() -> combo(menu(), 2).setSelectedItem("Two elites"));
		press(menu(), "Save");

		SlimChallenge saved = stored(NO_CAMPAIGN);
		Assert.assertEquals("Ogre fight", saved.getName());
		Assert.assertEquals(SlimChallenge.CHALLENGE_TYPE_BOSS, saved.getChallengeType());
		// The strategy is stored as the constant name TWO_ELITES while the box shows Two elites.
		Assert.assertEquals("TWO_ELITES", saved.getStrategy());
		Assert.assertEquals(3, saved.getRecommendedLevel());
		Assert.assertEquals("_Ambush_\nThe ogre waits.", saved.getIntroduction());

		// story has its own strategies, filler none
		run(() -> combo(menu(), 1).setSelectedItem("story"));
		Assert.assertEquals("Intro", edt(() -> items(combo(menu(), 2)).get(0)));
		run(() -> combo(menu(), 1).setSelectedItem("filler"));
		Assert.assertFalse(edt(() -> combo(menu(), 2).isEnabled()));
		press(menu(), "Save");
		// The challenge was already saved once, so Save asks before replacing it.
		answer(dialog("Replace"), JOptionPane.YES_OPTION);
		// A filler challenge disables the strategy box and stores no strategy.
		Assert.assertNull(stored(NO_CAMPAIGN).getStrategy());
	}

	private static List<Object> items(JComboBox<Object> box) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++)
			items.add(box.getItemAt(i));
		return items;
	}

	@Test
	public void editingKeywordsKeepsAStoredRecoveryKeyword() throws Exception {
		press(menu(), "Monster");
		// Field 1 of a column is its keywords.
		run(() -> field(column(0), 1).setText("recovery 3, flying"));
		// the skill suggestion rebuilds the column, whose keywords field then hides the recovery
		run(() -> combo(column(0), 11).setSelectedItem("Thug"));
		// Only flying is left visible in the rebuilt column.
		Assert.assertEquals("flying", edt(() -> field(column(0), 1).getText()));
		run(() -> field(column(0), 1).setText("flying, big"));
		press(menu(), "Save");
		// The hidden recovery keyword is kept and written after the keywords typed afterwards.
		Assert.assertEquals(Arrays.asList("flying", "big", "recovery 3"),
				stored(NO_CAMPAIGN).getMonsters().get(0).getKeywords());
	}

	@Test
	public void monsterFieldsAndSkillsAreSaved() throws Exception {
		press(menu(), "Monster");
		run(() -> {
			Container column = column(0);
			field(column, 0).setText("Ogre");
			// Combo indexes follow the combo helper's list: 0 might, 1 role, 2 count, 3
			// initiative, 4 to 8 defences, 9 HP factor, 10 lore, 11 skill suggestion.
			combo(column, 0).setSelectedItem(MonsterMight.ELITE);
			combo(column, 1).setSelectedItem(MonsterRole.BRUTE);
			field(column, 1).setText("large, angry");
			combo(column, 2).setSelectedItem(MonsterCountConcept.EXACTLY_2);
			combo(column, 3).setSelectedItem(MonsterInitative.INI_3);
			// 2d makes the selected item a Double, the type of the HP factor box's entries.
			combo(column, 9).setSelectedItem(2d);
			combo(column, 10).setSelectedItem("Undead lore");
			field(column, 2).setText("5, fly 6");
			field(column, 3).setText("Fire");
			field(column, 4).setText("cold");
			field(column, 5).setText("poison");
			// the first defence takes REF, so the box that held REF takes the freed ARC
			combo(column, 4).setSelectedItem("REF");
		});
		// Reads the five defence boxes, combos 4 to 8, in order.
		Assert.assertEquals(Arrays.asList("REF", "DUR", "ARC", "WIL", "MGS"), edt(() -> {
			List<Object> order = new ArrayList<>();
			for (int i = 4; i < 9; i++)
				order.add(combo(column(0), i).getSelectedItem());
			return order;
		}));
		// the suggestion replaces the skills and rebuilds the column; then one box adds Heal once
		run(() -> combo(column(0), 11).setSelectedItem("Thug"));
		run(() -> {
			JCheckBox heal = all(column(0), JCheckBox.class, b -> "Heal".equals(b.getText())).get(0);
			// Clicks the first checkbox in the same parent as the Heal label once.
			first(heal.getParent(), JCheckBox.class).doClick();
		});
		press(menu(), "Save");

		SlimMonster saved = stored(NO_CAMPAIGN).getMonsters().get(0);
		Assert.assertEquals("Ogre", saved.getName());
		Assert.assertEquals(MonsterMight.ELITE, saved.getMonsterMight());
		Assert.assertEquals(MonsterRole.BRUTE, saved.getMonsterRole());
		// The saved keywords end with recovery 4, although it was never typed.
		Assert.assertEquals(Arrays.asList("large", "angry", "recovery 4"), saved.getKeywords());
		Assert.assertEquals(MonsterCountConcept.EXACTLY_2, saved.getCount());
		Assert.assertEquals(MonsterInitative.INI_3, saved.getInitative());
		Assert.assertEquals(Arrays.asList("REF", "DUR", "ARC", "WIL", "MGS"), saved.getDefenseOrder());
		Assert.assertEquals(2d, saved.getHPFactor(), 0);
		Assert.assertEquals("Undead lore", saved.getKnowledgeSkill());
		Assert.assertEquals("5, fly 6", saved.getSpeed());
		// Fire is saved in lower case.
		Assert.assertEquals(Arrays.asList("fire"), saved.getResistances());
		Assert.assertEquals(Arrays.asList("cold"), saved.getVulnerabilities());
		Assert.assertEquals(Arrays.asList("poison"), saved.getImmunities());
		List<String> skills = saved.getSkillProficiencies();
		// Heal appears once after the single click, Strength twice, and the list holds 12 entries
		// in all.
		Assert.assertEquals(1, Collections.frequency(skills, "Heal"));
		Assert.assertEquals(2, Collections.frequency(skills, "Strength"));
		Assert.assertEquals(12, skills.size());
	}

	@Test
	public void optionsAddMoveDeleteAndHelp() throws Exception {
		press(menu(), "Monster");
		press(column(0), "+");
		// Two options are added to the first monster.
		press(column(0), "+");
		run(() -> {
			Container column = column(0);
			// After the six monster fields, fields 6 and 7 are the first option's name and
			// keywords, and 8 and 9 are the second option's.
			field(column, 6).setText("Bite");
			field(column, 8).setText("Claw");
			field(column, 9).setText("aura 2");
			// left, right and center text of the second option
			all(column, JTextArea.class, a -> true).get(3).setText("A vs REF");
			all(column, JTextArea.class, a -> true).get(5).setText("<me> claws");
			// moves Claw up, then deletes Bite, now second
			button(column, "^", 1).doClick();
		});
		Assert.assertEquals("Claw", edt(() -> field(column(0), 6).getText()));
		// After the move, Bite is second. X index 0 is the monster's own remove button, as
		// monstersAddUpTo25AndRemoveAfterAsking uses it, so index 2 removes the second option.
		run(() -> button(column(0), "X", 2).doClick());

		// The help button's text includes the spaces around the i.
		press(column(0), " i ");
		JOptionPane help = dialog("Placeholders");
		Assert.assertTrue(edt(() -> (String) help.getMessage()).contains("<1> - the name of the first option"));
		answer(help, JOptionPane.OK_OPTION);
		press(menu(), "Save");

		List<SlimMonsterOption> options = stored(NO_CAMPAIGN).getMonsters().get(0).getOptions();
		// Only Claw remains, with the keywords and texts typed into the option that was second at
		// first.
		Assert.assertEquals(1, options.size());
		Assert.assertEquals("Claw", options.get(0).getName());
		Assert.assertEquals(Arrays.asList("aura 2"), options.get(0).getKeywords());
		Assert.assertEquals("A vs REF", options.get(0).getLeft());
		Assert.assertEquals("<me> claws", options.get(0).getCenter());
	}

	@Test
	public void monstersAddUpTo25AndRemoveAfterAsking() throws Exception {
		press(menu(), "Monster");
		run(() -> field(column(0), 0).setText("First"));
		press(menu(), "Monster");
		// A new column starts with the name Unnamed.
		Assert.assertEquals("Unnamed", edt(() -> field(column(1), 0).getText()));
		press(column(0), "X");
		// Answering NO keeps the monster.
		answer(dialog("Really?"), JOptionPane.NO_OPTION);
		Assert.assertEquals("First", edt(() -> field(column(0), 0).getText()));
		press(column(0), "X");
		answer(dialog("Really?"), JOptionPane.YES_OPTION);
		// After YES the first column shows the former second monster.
		Assert.assertEquals("Unnamed", edt(() -> field(column(0), 0).getText()));
		// Column 1 is still there but holds no text fields.
		Assert.assertTrue(edt(() -> all(column(1), JTextField.class, f -> true)).isEmpty());

		// a stored challenge with 25 monsters takes no further one
		SlimChallenge full = new SlimChallenge();
		List<SlimMonster> monsters = new ArrayList<>();
		for (int i = 1; i <= 25; i++) {
			SlimMonster monster = new SlimMonster();
			monster.setName("M" + i);
			monsters.add(monster);
		}
		full.setMonsters(monsters);
		// Stored straight into a container named Full, bypassing the panel.
		db.silentStore("Full", full);
		// The campaign is added to the menu's combo box so the load picker can choose it.
		run(() -> combo(menu(), 0).addItem("Full"));
		press(menu(), "Load");
		JOptionPane load = dialog("Challenge to load");
		run(() -> pick(load, "Full", 0));
		// A 26th monster is refused, so the save below still writes 25 monsters.
		press(menu(), "Monster");
		press(menu(), "Save");
		answer(dialog("Replace"), JOptionPane.YES_OPTION);
		List<SlimMonster> saved = stored("Full").getMonsters();
		Assert.assertEquals(25, saved.size());
		// The last stored monster is still M25.
		Assert.assertEquals("M25", saved.get(24).getName());
	}

	@Test
	public void exportAsksCrPartyMonstersAndParts() throws Exception {
		press(menu(), "Monster");
		press(menu(), "Monster");
		run(() -> {
			field(column(0), 0).setText("Ogre");
			field(column(1), 0).setText("Goblin");
			field(menu(), 0).setText("Ogre fight");
		});
		press(menu(), "Export");
		JOptionPane options = dialog("Export");
		run(() -> {
			// The first spinner is the CR and the second the party size.
			all(options, JSpinner.class, s -> true).get(0).setValue(12);
			all(options, JSpinner.class, s -> true).get(1).setValue(5);
			// Unchecks the Goblin monster and the Lore part, so neither may appear on the sheet.
			all(options, JCheckBox.class, b -> "Goblin".equals(b.getText())).get(0).setSelected(false);
			all(options, JCheckBox.class, b -> "Lore".equals(b.getText())).get(0).setSelected(false);
			options.setValue(JOptionPane.OK_OPTION);
		});
		File sheet = new File(folder.getRoot(), "sheet.png");
		// Writes the sheet to the file and returns its texts.
		List<String> texts = saveSheets(sheet);

		Assert.assertTrue(sheet.isFile());
		Assert.assertTrue(texts.contains("Ogre fight"));
		Assert.assertTrue(texts.contains("Campaign: no campaign"));
		// The CR and party size line shows the values entered, followed by more text.
		Assert.assertTrue(texts.stream().anyMatch(text -> text.matches("CR: 12\\s+Party size: 5\\s.*")));
		// A count followed by the monster's name.
		Assert.assertTrue(texts.stream().anyMatch(text -> text.matches("\\d+ Ogre")));
		Assert.assertFalse(texts.stream().anyMatch(text -> text.contains("Goblin")));
		// no lore rows, which start with the monster's name and lore skill
		Assert.assertFalse(texts.stream().anyMatch(text -> text.contains("Natural lore")));
	}

	/** Pressing "Monster" or "Delete" rebuilds the form; edits made before must stay. */
	@Test
	public void editsSurviveMonsterAndDelete() throws Exception {
		press(menu(), "Monster");
		run(() -> {
			field(column(0), 0).setText("Goblin");
			field(column(0), 1).setText("flying");
			field(menu(), 0).setText("Ambush");
			first(menu(), JTextArea.class).setText("In the woods");
		});
		press(menu(), "Monster");
		assertForm();

		press(menu(), "Delete");
		// Confirmed with no row picked, so nothing is deleted, but the form is rebuilt.
		answer(dialog("Challenges to delete"), JOptionPane.OK_OPTION);
		assertForm();
	}

	/**
	 * Checks the monster's name and keywords, the challenge name and the introduction typed before
	 * the rebuild.
	 */
	private void assertForm() throws Exception {
		Assert.assertEquals("Goblin", edt(() -> field(column(0), 0).getText()));
		Assert.assertEquals("flying", edt(() -> field(column(0), 1).getText()));
		Assert.assertEquals("Ambush", edt(() -> field(menu(), 0).getText()));
		Assert.assertEquals("In the woods", edt(() -> first(menu(), JTextArea.class).getText()));
	}

	@Test
	public void saveAsksBeforeReplacingAChallengeOfTheCampaign() throws Exception {
		run(() -> field(menu(), 0).setText("First"));
		press(menu(), "Save");
		Assert.assertEquals("First", stored(NO_CAMPAIGN).getName());

		run(() -> field(menu(), 0).setText("Second"));
		press(menu(), "Save");
		// Answering NO keeps the stored First.
		answer(dialog("Replace"), JOptionPane.NO_OPTION);
		Assert.assertEquals("First", stored(NO_CAMPAIGN).getName());

		press(menu(), "Save");
		// YES replaces it with Second, still as the only challenge of the campaign.
		answer(dialog("Replace"), JOptionPane.YES_OPTION);
		Assert.assertEquals("Second", stored(NO_CAMPAIGN).getName());
	}
}
