/*
 * Each test builds a challenge, starts its export on the event thread and collects the texts of
 * the rendered sheets, asserting on those texts and on the PNG files written. The export is
 * started with invokeLater, because it opens a modal save dialog that would otherwise block the
 * test thread. SwingSteps.saveSheets then answers that dialog with a file and waits until the
 * export closes its page frames. Each panel gets a fresh file-system storage inside the temporary
 * folder, so sheets and storage never leak between tests.
 */
package de.valnelio.soulstone.monster.slim;

import static de.valnelio.soulstone.monster.slim.SwingSteps.all;
import static de.valnelio.soulstone.monster.slim.SwingSteps.dialog;
import static de.valnelio.soulstone.monster.slim.SwingSteps.edt;
import static de.valnelio.soulstone.monster.slim.SwingSteps.first;
import static de.valnelio.soulstone.monster.slim.SwingSteps.press;
import static de.valnelio.soulstone.monster.slim.SwingSteps.run;
import static de.valnelio.soulstone.monster.slim.SwingSteps.saveSheets;

import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.monster.slim.data.MonsterCountConcept;
import de.valnelio.soulstone.monster.slim.data.SlimChallenge;
import de.valnelio.soulstone.monster.slim.data.SlimMonster;
import de.valnelio.soulstone.monster.slim.data.SlimMonsterOption;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PNG export of a challenge, from the generator's call and from the viewer's own Load and
 * Export buttons, over a storage and into files in a temporary folder.
 */
public class SlimMonsterViewPanelTest {

	/**
	 * Gives each test its own root folder, which JUnit deletes afterwards; both storages and
	 * exported PNGs live under it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * With no keywords, the monster gets an empty keyword list rather than null.
	 */
	private static SlimMonster monster(String name, MonsterCountConcept count, String... keywords) {
		SlimMonster monster = new SlimMonster();
		monster.setName(name);
		monster.setCount(count);
		monster.setKeywords(Arrays.asList(keywords));
		return monster;
	}

	/**
	 * The left and center texts may hold placeholders that the export fills, as the first test
	 * shows.
	 */
	private static SlimMonsterOption option(String name, String left, String center) {
		SlimMonsterOption option = new SlimMonsterOption();
		option.setName(name);
		option.setLeft(left);
		option.setCenter(center);
		return option;
	}

	/**
	 * The introduction's first line "_Ambush_" is expected on the sheet as "Ambush". The fixed
	 * name and level reappear in the viewer's label as "Ogre fight (Level 2, ...".
	 */
	private static SlimChallenge challenge(String type, String strategy, SlimMonster... monsters) {
		SlimChallenge challenge = new SlimChallenge();
		challenge.setName("Ogre fight");
		challenge.setRecommendedLevel(2);
		challenge.setChallengeType(type);
		challenge.setStrategy(strategy);
		challenge.setIntroduction("_Ambush_\nThe ogre waits.");
		challenge.setMonsters(Arrays.asList(monsters));
		return challenge;
	}

	/**
	 * The panel is built through edt because Swing components must be created on the event thread.
	 * Each call gets a new, empty storage folder.
	 */
	private SlimMonsterViewPanel panel() throws Exception {
		Storage db = new FileSystemStorage(new FileSystemStorageConfig(folder.newFolder()));
		return edt(() -> new SlimMonsterViewPanel(db));
	}

	@Test
	public void exportWritesSheetsWithPlaceholdersFilled() throws Exception {
		SlimMonster ogre = monster("Ogre", MonsterCountConcept.EXACTLY_1);
		ogre.setOptions(Arrays.asList(option("Smash", "A vs REF", "<Die> damage"),
				option("Roar", "", "<me> roars after <1>")));
		List<SlimMonster> monsters = new ArrayList<>(Arrays.asList(ogre));
		// Four goblins plus the ogre make five monsters, which need a second page once each is
		// followed by a break.
		for (int i = 1; i <= 4; i++)
			monsters.add(monster("Goblin " + i, MonsterCountConcept.EXACTLY_1));
		SlimChallenge challenge = challenge("story", "INTRO", monsters.toArray(new SlimMonster[0]));
		MonsterExportConfig config = new MonsterExportConfig();
		config.campaign = "Dark Woods";
		config.breakAfterMonsters = true;
		SlimMonsterViewPanel panel = panel();
		File file = new File(folder.getRoot(), "ogre.png");

		// invokeAndWait here would not return until the modal save dialog closed, and nothing
		// would be left to answer it.
		SwingUtilities.invokeLater(() -> panel.export(challenge, config));
		// The first page goes to ogre.png; the loop below expects the next page as ogre2.png.
		List<String> texts = saveSheets(file);

		// five monsters, each followed by a break, fill more than the four columns of one page
		for (String name : Arrays.asList("ogre.png", "ogre2.png")) {
			BufferedImage page = ImageIO.read(new File(folder.getRoot(), name));
			Assert.assertNotNull(name, page);
			// Every exported page is landscape.
			Assert.assertTrue(page.getWidth() > page.getHeight());
		}
		Assert.assertTrue(texts.contains("Ogre fight"));
		Assert.assertTrue(texts.contains("Ambush"));
		// The option text "<me> roars after <1>" comes out as "Ogre roars after Smash", with the
		// monster's name and the name of its first option filled in.
		Assert.assertTrue(texts.contains("Ogre roars after Smash"));
		// The "A" in "A vs REF" is expected to become a number.
		Assert.assertTrue(texts.stream().anyMatch(text -> text.matches("\\d+ vs REF")));
		Assert.assertTrue(texts.stream().anyMatch(text -> text.matches("\\d+D\\S* damage")));
	}

	@Test
	public void bossStrategiesTurnTheOtherMonstersIntoPawns() throws Exception {
		// Each strategy gets its own panel and its own output file, named after the strategy.
		for (String strategy : Arrays.asList("ONE_BOSS", "TWO_ELITES")) {
			SlimChallenge challenge = challenge("boss", strategy, monster("Ogre", MonsterCountConcept.FILLER_1),
					monster("Goblin", MonsterCountConcept.EXACTLY_1, "legendary", "small"));
			SlimMonsterViewPanel panel = panel();

			SwingUtilities.invokeLater(() -> panel.export(challenge, new MonsterExportConfig()));
			List<String> texts = saveSheets(new File(folder.getRoot(), strategy + ".png"));

			// The goblin's keywords are expected to lose "legendary" and gain "pawn", so under
			// both strategies the goblin is the pawn.
			Assert.assertTrue(strategy, texts.contains("small, pawn"));
			Assert.assertFalse(strategy, texts.contains("legendary, small"));
			// the win threshold counts the boss (weight 3) or the two elites (2 each), not the pawn
			String threshold = "ONE_BOSS".equals(strategy) ? "1.5" : "2.0";
			Assert.assertTrue(strategy, texts.stream().anyMatch(text -> text.endsWith("Win threshold: " + threshold)));
		}
	}

	@Test
	public void loadAStoredChallengeAndExportIt() throws Exception {
		Storage db = new FileSystemStorage(new FileSystemStorageConfig(folder.newFolder()));
		// The challenge is stored under the campaign name before the panel exists, so the Load
		// dialog can list it.
		db.silentStore("Dark Woods", challenge("story", "FIRST", monster("Ogre", MonsterCountConcept.EXACTLY_1)));
		SlimMonsterViewPanel panel = edt(() -> new SlimMonsterViewPanel(db));
		// The panel is put in a visible frame so that its buttons and the dialogs they open have a
		// window to work from.
		JFrame frame = edt(() -> {
			JFrame f = new JFrame();
			f.add(panel);
			f.setSize(500, 75);
			f.setVisible(true);
			return f;
		});
		// Export stays disabled until a challenge has been loaded.
		Assert.assertFalse(edt(() -> all(panel, JButton.class, b -> "Export".equals(b.getText())).get(0).isEnabled()));

		press(panel, "Load");
		JOptionPane load = dialog("Challenge to load");
		// All three steps run in one event-thread task: the campaign is selected first, then its
		// first challenge, and setting OK closes the option pane.
		run(() -> {
			ChallengePicker picker = first(load, ChallengePicker.class);
			first(picker, JComboBox.class).setSelectedItem("Dark Woods");
			first(picker, JList.class).setSelectedIndex(0);
			load.setValue(JOptionPane.OK_OPTION);
		});
		// The strategy FIRST shows up in lowercase after the challenge type.
		Assert.assertEquals("[Dark Woods] Ogre fight (Level 2, 1 monsters, story - first)",
				edt(() -> first(panel, JLabel.class).getText()));
		// The spinner value 12 is expected to reach the sheet as "CR: 12".
		run(() -> first(panel, JSpinner.class).setValue(12));
		File file = new File(folder.getRoot(), "viewer.png");

		// Unlike the first test, the viewer's own Export button starts the export, and the
		// campaign comes from the loaded entry.
		press(panel, "Export");
		List<String> texts = saveSheets(file);

		Assert.assertNotNull(ImageIO.read(file));
		Assert.assertTrue(texts.contains("Campaign: Dark Woods"));
		Assert.assertTrue(texts.stream().anyMatch(text -> text.matches("CR: 12\\s.*")));
		run(frame::dispose);
	}
}
