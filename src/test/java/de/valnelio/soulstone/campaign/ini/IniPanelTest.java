/*
 * Drives IniPanel in a JFrame on the event thread through SwingDriver. setup clicks a "New (...)"
 * button, fills the dialog's three IniSetupPanel columns (player characters, allies, monsters),
 * sets the monster roll box and confirms. Helpers read the panel's private currentModel by
 * reflection, take the texts of the IniOrderPanel as the turn order, find an entry panel by the
 * start of its label, and set hit points through that entry's spinner text field. The tests cover
 * ordering, what each "New" variant keeps, the turn timers, the separate order window, and that
 * the save file is neither overwritten when unreadable nor lost across a restart.
 */
package de.valnelio.soulstone.campaign.ini;

import static de.valnelio.soulstone.campaign.SwingDriver.*;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ini.model.IniModel;
import de.valnelio.soulstone.campaign.ini.setup.IniSetupPanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomSpinner;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The initiative manager's panel as IniManager builds it, saving to a temporary file.
 */
public class IniPanelTest {

	/**
	 * Each test gets fresh temporary files that are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JFrame frame;
	private IniPanel panel;

	@BeforeClass
	public static void application() throws Exception {
		// The panel saves once a second while an application runs.
		new Application() {
			@Override
			protected void init() {
			}

			@Override
			public void shuttingDown() {
			}
		}.start();
		UI.init(950, null, null);
	}

	@After
	public void close() throws Exception {
		// Disposes the frame of the last start on the event thread.
		run(() -> frame.dispose());
	}

	/**
	 * Disposes any earlier frame first, so a second call rebuilds the panel from the same save
	 * file as a fresh start would.
	 */
	private void start(File saveFile) throws Exception {
		run(() -> {
			if (frame != null) {
				frame.dispose();
			}
			frame = new JFrame();
			panel = new IniPanel(saveFile.getPath());
			frame.add(panel);
			frame.setSize(1600, 950);
			frame.setVisible(true);
		});
	}

	/** Runs a "New (...)" setup, writing the given lines per column unless null. */
	private Dialog setup(String button, String pcs, String npcs, String monsters, boolean rollMonsters)
			throws Exception {
		// dialog returns the modal dialog the click opened; answer then fills it and waits until
		// it has closed.
		Dialog dialog = dialog(() -> button(panel, button).doClick());
		answer(dialog, () -> {
			String[] lines = { pcs, npcs, monsters };
			List<IniSetupPanel> columns = all(dialog, IniSetupPanel.class);
			// Columns are taken in component order as PCs, allies, monsters; null leaves a column
			// as the dialog filled it, while "" empties it.
			for (int i = 0; i < 3; i++) {
				if (lines[i] != null) {
					all(columns.get(i), JTextArea.class).get(0).setText(lines[i]);
				}
			}
			// The one checkbox in the monster column chooses whether monster initiatives are
			// rolled.
			all(columns.get(2), JCheckBox.class).get(0).setSelected(rollMonsters);
			button(dialog, "OK").doClick();
		});
		return dialog;
	}

	private IniModel model() throws Exception {
		return field(panel, "currentModel");
	}

	private List<String> order() throws Exception {
		return texts(all(panel, IniOrderPanel.class).get(0));
	}

	private IniEntryPanel entryPanel(String labelStart) throws Exception {
		for (IniEntryPanel entry : all(panel, IniEntryPanel.class)) {
			// An entry's first text is its label, such as "Orc (10, 5)" for two monsters of one
			// name, so a name prefix finds it.
			if (texts(entry).get(0).startsWith(labelStart)) {
				return entry;
			}
		}
		throw new AssertionError(labelStart);
	}

	private void setHP(String labelStart, int hp) throws Exception {
		// Types into the spinner's editor field; flush then lets the change reach the model and
		// the order.
		JTextField field = all(all(entryPanel(labelStart), CustomSpinner.class).get(0), JTextField.class).get(0);
		run(() -> field.setText(hp + ""));
		flush();
	}

	@Test
	public void setupsOrderAndKeepEntries() throws Exception {
		File saveFile = tmp.newFile("ini.txt");
		start(saveFile);
		// "Orc 10" and "Orc 5" are merged into one entry that keeps both initiatives.
		setup("New (keep none)", "Alice 12\nBob 8", "Guard 9", "Orc 10\nOrc 5\nGoblin 7", false);
		Assert.assertEquals("Orc (10, 5)", texts(entryPanel("Orc")).get(0));
		// Allies and enemies start at 0 HP, so they are dead and hidden from the order.
		Assert.assertEquals(List.of(" Alice (12) ", " Bob (8) ", "SPAWN"), order());
		// With 20 HP the Orc entry is alive, so both of its initiatives 10 and 5 enter the order.
		setHP("Orc", 20);
		setHP("Guard", 5);
		setHP("Goblin", 3);
		// Both sides alternate, each turn raising the other side's bonus by 2.
		Assert.assertEquals(List.of(" Alice (12) ", " Orc (10) ", " Guard (9) ", " Goblin (7) ", " Bob (8) ",
				" Orc (5) ", "SPAWN"), order());
		setHP("Goblin", 0);
		Assert.assertFalse(order().contains(" Goblin (7) "));

		// " > " moves the first turn to the end, skipping the dead.
		run(() -> button(panel, " > ").doClick());
		// Alice moves to the end, after SPAWN, and the dead Goblin is still left out.
		Assert.assertEquals(List.of(" Orc (10) ", " Guard (9) ", " Bob (8) ", " Orc (5) ", "SPAWN", " Alice (12) "),
				order());

		// null keeps the PC column as offered; the Troll's written 4 is replaced by a roll,
		// checked below to lie between 3 and 18.
		setup("New (keep PC)", null, "", "Troll 4", true);
		Assert.assertEquals("Alice", model().pc.get(0).name);
		Assert.assertTrue(model().npc.isEmpty());
		int rolled = model().monsters.get(0).initiative;
		Assert.assertTrue(rolled + "", rolled >= 3 && rolled <= 18);
		setup("New (keep PC & allies)", null, "Guard 9", "", false);
		Assert.assertEquals(1, model().npc.size());
		setHP("Guard", 7);
		// Keep all carries over the Guard with the 7 HP set above, not a fresh entry.
		setup("New (keep all)", null, null, "Wolf 6", false);
		Assert.assertEquals(7, model().npc.get(0).hp);
		Assert.assertEquals("Wolf", model().monsters.get(0).name);
		// Empty text in every column leaves all three lists empty.
		setup("New (keep none)", "", "", "", false);
		Assert.assertTrue(model().pc.isEmpty() && model().npc.isEmpty() && model().monsters.isEmpty());
	}

	@Test
	public void unreadableSaveFileIsNotOverwritten() throws Exception {
		File saveFile = tmp.newFile("ini.txt");
		// Content the panel cannot read as a saved model.
		byte[] content = "no saved model".getBytes();
		Files.write(saveFile.toPath(), content);
		start(saveFile);
		// Longer than the one-second save period, so at least one save attempt has passed.
		Thread.sleep(1500);
		Assert.assertArrayEquals(content, Files.readAllBytes(saveFile.toPath()));
	}

	@Test
	public void keepPCKeepsExtraInitiatives() throws Exception {
		start(tmp.newFile("ini.txt"));
		// Two lines with the same name become one PC whose second initiative 7 is kept as an
		// additional one.
		setup("New (keep none)", "Aria 15\nAria 7", "", "", false);
		setup("New (keep PC)", null, "", "", false);
		Assert.assertEquals(List.of(7), model().pc.get(0).additionalInitiatives);
	}

	@Test
	public void nextTurnStopsTimerAtANonPC() throws Exception {
		start(tmp.newFile("ini.txt"));
		setup("New (keep none)", "Alice 12", "", "Orc 10", false);
		setHP("Orc", 20);
		run(() -> button(panel, "Start timer as GM").doClick());
		run(() -> button(panel, " > ").doClick());
		Assert.assertNull(((TimeVault) field(panel, "timeVault")).getCurrentName());
		Assert.assertEquals("Start timer as GM", ((JButton) field(panel, "timeToggle")).getText());
	}

	@Test
	public void nextTurnSkipsADeadSlotAndTimesThePC() throws Exception {
		start(tmp.newFile("ini.txt"));
		setup("New (keep none)", "Alice 15\nBob 8", "", "Orc 12\nWolf 5", false);
		// Wolf is alive with 10 HP while Orc stays at 0 and is dead.
		setHP("Wolf", 10);
		// the dead Orc (0 HP) is next after Alice, so Bob takes the turn
		run(() -> button(panel, " > ").doClick());
		Assert.assertEquals(List.of(" Bob (8) ", " Wolf (5) ", "SPAWN", " Alice (15) "), order());
		// The timer follows the turn to Bob, named with TimeVault's PC prefix.
		Assert.assertEquals(TimeVault.PREFIX + "Bob", ((TimeVault) field(panel, "timeVault")).getCurrentName());
	}

	@Test
	public void timersWindowAndRestoredState() throws Exception {
		File saveFile = tmp.newFile("ini.txt");
		start(saveFile);
		setup("New (keep none)", "Alice 12", "", "Orc 10", false);
		setHP("Orc", 20);
		JTextArea notes = all(entryPanel("Orc"), JTextArea.class).get(0);
		run(() -> {
			notes.setText("poisoned");
			notes.setCaretPosition(0);
		});

		TimeVault vault = field(panel, "timeVault");
		IniEntryPanel alice = entryPanel("Alice");
		// The "!" button on Alice's entry starts timing her.
		run(() -> button(alice, "!").doClick());
		Assert.assertEquals(TimeVault.PREFIX + "Alice", vault.getCurrentName());
		run(() -> button(panel, "Stop timer").doClick());
		Assert.assertNull(vault.getCurrentName());
		run(() -> button(panel, "Start timer as GM").doClick());
		Assert.assertEquals(TimeVault.GM, vault.getCurrentName());
		Dialog times = dialog(() -> button(panel, "Show timer").doClick());
		// The shown message lists the time recorded per name, here the GM and Alice.
		String shown = all(times, JOptionPane.class).get(0).getMessage().toString();
		Assert.assertTrue(shown, shown.contains("GM: ") && shown.contains("PC Alice: "));
		answer(times, () -> button(times, "OK").doClick());

		// The separate order window held privately by the panel.
		JFrame window = field(panel, "iniWindow");
		run(() -> button(panel, "Show window").doClick());
		Assert.assertTrue(window.isVisible());
		Assert.assertTrue(texts(window).contains(" Orc (10) "));
		Point before = window.getLocation();
		run(() -> {
			// Press at (5, 5) and release at (35, 25) drag by (30, 20), so the window must move by
			// that much.
			window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false,
					MouseEvent.BUTTON1));
			window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, 0, 0, 35, 25, 1, false,
					MouseEvent.BUTTON1));
		});
		Assert.assertEquals(new Point(before.x + 30, before.y + 20), window.getLocation());
		run(() -> button(panel, "Hide window").doClick());
		Assert.assertFalse(window.isVisible());

		// The state is saved within a second and restored by the next start.
		await(() -> saveFile.length() > 0);
		// Waits well past the save period so a save holding the last edits is written before the
		// restart reads the file.
		Thread.sleep(2500);
		// A restart disposes the frame and builds a new panel that restores HP, notes, PC and
		// order from the file.
		start(saveFile);
		IniEntry orc = model().monsters.get(0);
		Assert.assertEquals(20, orc.hp);
		Assert.assertEquals("poisoned", orc.text);
		Assert.assertEquals("Alice", model().pc.get(0).name);
		Assert.assertTrue(order().contains(" Orc (10) "));
	}
}
