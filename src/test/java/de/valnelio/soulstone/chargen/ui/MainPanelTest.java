/*
 * Drives MainPanel inside a shown 1024 by 768 frame over the ChargenData storage, and finds its
 * widgets by searching the component tree by type. The panel is built, and every change is made,
 * inside SwingUtilities.invokeAndWait, so the Swing work runs on the event dispatch thread and
 * finishes before the asserts that follow. Tests pass a blueprint in through update and act on the
 * tabs, item slot panels, combo boxes, the option browser filter and a rule button. They then read
 * the result back from getCharacterBlueprint, the selected tab or the shown text.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.FilteredComboBox;
import de.valnelio.soulstone.chargen.CharacterManagementTest;
import de.valnelio.soulstone.chargen.ChargenData;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.ui.support.ItemSlotPanel;
import de.valnelio.soulstone.chargen.ui.support.OptionFilterPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window's tabs and the character panel as MainPanel joins them, on the small option set.
 */
public class MainPanelTest {

	private MainPanel mainPanel;
	private CharacterManagement management;

	@Before
	public void setup() throws Exception {
		Storage db = ChargenData.fill(new RAMStorage());
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			mainPanel = new MainPanel(db, frame);
			frame.add(mainPanel);
			frame.setSize(1024, 768);
			frame.setVisible(true);
		});
		// Read after invokeAndWait returns, so the panel exists. The tests use the panel's own
		// management so the options they pass in are the ones it shows.
		management = mainPanel.getCharacterManagement();
	}

	@Test
	public void tabsAndLevel() throws Exception {
		JTabbedPane tabs = find(mainPanel, JTabbedPane.class).get(0);
		Assert.assertEquals(List.of("Options", "Stats", "Equipment", "Option browser", "Rules"),
				List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3), tabs.getTitleAt(4)));
		SwingUtilities.invokeAndWait(() -> {
			mainPanel.update(CharacterManagementTest.warrior(management), null);
			// The call with 1 is expected to leave the blueprint at level 2, as the assert below
			// checks.
			find(mainPanel, CharacterPanel.class).get(0).changeLevel(1);
		});
		Assert.assertEquals(2, mainPanel.getCharacterBlueprint().getLevel());
	}

	@Test
	public void itemSlot_enchantAndEmptyTheLoadedItem() throws Exception {
		CharacterBlueprint loaded = CharacterManagementTest.warrior(management);
		// The slot key joins itemSlot with the slot constant's name, as the dagger test builds it
		// from ItemSlot.
		loaded = management.pickOption(loaded, new Choice(0, "itemSlotBOTH_HANDS", management.readOption("item", "item-longsword"), null));
		// Copied into an effectively final variable so the lambda below may use it.
		CharacterBlueprint blueprint = loaded;
		SwingUtilities.invokeAndWait(() -> {
			mainPanel.update(blueprint, null);
			ItemSlotPanel mainHand = slotHolding("Longsword");
			mainHand.pickEnchantment((CustomOption) management.readOption("enchantment", "ench-flaming"));
			// The flaming enchantment needs one soulstone, so the slot that holds the longsword
			// must report one.
			Assert.assertEquals(1, slotHolding("Longsword").getUsedSoulstones());
			// Selecting index 0 empties the slot; afterwards no picked choice may remain in any
			// itemSlot slot.
			find(slotHolding("Longsword"), JComboBox.class).get(0).setSelectedIndex(0);
		});
		Assert.assertTrue(mainPanel.getCharacterBlueprint().getPicked(management).stream().noneMatch(c -> c.getSlot().startsWith("itemSlot")));
	}

	@Test
	public void pickRace_showsPrimaryPathBeforeAPathIsPicked() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mainPanel.update(management.createBlueprint(), null);
			// The race box is the first combo box in the option panel that lists Human.
			JComboBox<?> race = find(find(mainPanel, OptionPanel.class).get(0), JComboBox.class).stream().filter(b -> names(b).contains("Human")).findFirst().get();
			race.setSelectedIndex(names(race).indexOf("Human"));
			// The <primarypath> tag in the race feature must read your primary path while no path
			// is picked.
			Assert.assertTrue(find(mainPanel, JTextArea.class).stream().anyMatch(t -> t.getText().equals("Humans learn quickly, most of all in your primary path.")));
		});
	}

	@Test
	public void optionBrowser_filters() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			OptionFilterPanel browser = find(mainPanel, OptionFilterPanel.class).get(0);
			FilteredComboBox<?> options = find(browser, FilteredComboBox.class).get(0);
			JTextField filter = find(browser, JTextField.class).get(0);
			// the item names no skill, so the filter reaches the skill lookup
			filter.setText("no such text");
			// Applies the new filter text to the displayed items.
			options.updateDisplayedItems();
			// The test expects one entry to stay displayed when no option matches the text.
			Assert.assertEquals(1, options.getDisplayedItemCount());
			filter.setText("longsw");
			options.updateDisplayedItems();
			// Longsword is expected at index 1 of the displayed items, after the entry that always
			// stays.
			Assert.assertEquals("Longsword", ((Option) options.getAllDisplayedItems().get(1)).getName());
		});
	}

	@Test
	public void ruleButton_opensTheRulesTab() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mainPanel.update(CharacterManagementTest.warrior(management), null);
			// Shows the perk in the character panel; its rule button is then found by the rule's
			// name.
			mainPanel.showOption(management.readOption("perk", "perk-quick"), null);
			AbstractButton rule = find(find(mainPanel, CharacterPanel.class).get(0), AbstractButton.class).stream()
					.filter(b -> "Advantage".equals(b.getText())).findFirst().get();
			rule.doClick();
			// Index 4 is Rules, the last of the five tab titles checked in tabsAndLevel.
			Assert.assertEquals(4, find(mainPanel, JTabbedPane.class).get(0).getSelectedIndex());
		});
	}

	/**
	 * Returns the first ItemSlotPanel whose first combo box lists the item among its entries;
	 * throws if none does.
	 */
	private ItemSlotPanel slotHolding(String itemName) {
		return find(mainPanel, ItemSlotPanel.class).stream()
				.filter(p -> names(find(p, JComboBox.class).get(0)).contains(itemName)).findFirst().get();
	}

	/**
	 * Casts each entry to Option and keeps null entries as null, so indexes match the box's own
	 * indexes.
	 */
	private static List<String> names(JComboBox<?> box) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++) {
			names.add(box.getItemAt(i) == null ? null : ((Option) box.getItemAt(i)).getName());
		}
		return names;
	}

	/**
	 * Depth-first in getComponents order, parents before their children, and it also searches
	 * inside matched containers, so nested matches are found too.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
