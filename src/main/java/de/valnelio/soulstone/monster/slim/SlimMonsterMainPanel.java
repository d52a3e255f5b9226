/*
 * Builds a Swing editor for one challenge: a list of up to 25 monsters plus challenge-wide fields,
 * with actions to load, save, delete and export challenges kept per campaign in a Storage. The
 * form shows a menu column in the center and a horizontally scrolling row of monster columns on
 * the left. Data moves two ways. updateChallenge writes the current SlimChallenge into the form
 * and rebuilds every monster column, and readForm copies the form and the working monster list
 * back into the challenge. Field listeners write each edit straight into its SlimMonster or
 * SlimMonsterOption. Edits that change the structure (adding or removing monsters or options,
 * reordering, skill suggestions) call readForm and then updateChallenge, so the rebuilt form
 * starts from the latest values.
 */
package de.valnelio.soulstone.monster.slim;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.slim.data.BossChallengeStrategy;
import de.valnelio.soulstone.monster.slim.data.MonsterCountConcept;
import de.valnelio.soulstone.monster.slim.data.MonsterInitative;
import de.valnelio.soulstone.monster.slim.data.SlimChallenge;
import de.valnelio.soulstone.monster.slim.data.SlimMonster;
import de.valnelio.soulstone.monster.slim.data.SlimMonsterOption;
import de.valnelio.soulstone.monster.slim.data.StoryChallengeStrategy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * The panel for SOULSTONE monster handling
 */
public class SlimMonsterMainPanel extends JPanel {
	private static final long serialVersionUID = -3624661043369269910L;
	/**
	 * First entry of the campaign box and the container name used when no campaign is chosen. When
	 * storage containers are listed, this name is skipped so it appears only once.
	 */
	private static final String CONTAINER_NO_CAMPAIGN = "no campaign";

	/**
	 * Fixes both the number of monster columns and the most monsters a challenge can show.
	 * newMonster refuses more, and updateChallenge drops any monster beyond this count.
	 */
	private static final int MONSTER_COUNT = 25;

	private Storage db;
	/**
	 * Help text on the option placeholders, shown by the " i " button under each monster's
	 * options.
	 */
	private String infoText;
	private SlimChallenge challenge;
	/**
	 * Working list behind the monster columns. readForm hands it to the challenge, and
	 * updateChallenge clears it and refills it from the challenge.
	 */
	private List<SlimMonster> monsters;
	/**
	 * One panel per monster column, built once in the constructor. Every updateChallenge empties
	 * each panel and refills it.
	 */
	private AdditionPanel[] panels;
	private JTextArea taIntroduction;
	private JSpinner spRecommendedLevel;
	private JComboBox<String> cbCampaign;
	private JTextField tfName;
	private JComboBox<String> cbType, cbStrategy;
	private JButton buMonster;
	/**
	 * Preset of the CR spinner in the export dialog. The spinner's change listener updates it, so
	 * the next export starts from the last CR used, and 10 before any export.
	 */
	private int lastCR;

	/**
	 * Renders and exports the challenge built in exportChallenge.
	 */
	private SlimMonsterViewPanel viewForExport;

	/**
	 * Constructor
	 * 
	 * @param db the storage holding the challenges
	 */
	public SlimMonsterMainPanel(Storage db) {
		super(new BorderLayout());
		this.db = db;

		lastCR = 10;
		viewForExport = new SlimMonsterViewPanel(db);

		// Each placeholder line is written as "token - meaning", one per line, so the message
		// dialog shows it as a list.
		infoText = "<me> or ~ - the monster name\n";
		infoText += "<1> - the name of the first option (other numbers possible)\n";
		infoText += "<Att> or A vs - the attack dice pool\n";
		infoText += "<Dmg> - the damage to be dealt in 1 turn as number\n";
		infoText += "<Die> - the damage to be dealt in 1 turn as die expression\n";
		infoText += "<Melee> - the damage to be dealt by a MBA\n";
		infoText += "<HP> - the hitpoints of this monster\n";
		infoText += "<SHP> - the hitpoints of a standard monster\n";
		infoText += "<Ini> - the initiative this usually should have\n";

		AdditionPanel paMenu = new AdditionPanel(2);
		paMenu.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Every menu button just calls one action method; all work happens there.
		paMenu.append(SwingToolkit.buildButton("New", "", ae -> newChallenge()));
		paMenu.append(SwingToolkit.buildButton("Load", "", ae -> loadChallenge()));
		paMenu.append(SwingToolkit.buildButton("Save", "", ae -> saveChallenge()));
		paMenu.append(SwingToolkit.buildButton("Export", "", ae -> exportChallenge()));
		paMenu.append(SwingToolkit.buildSpace(10));
		paMenu.append(SwingToolkit.buildButton("Delete", "", ae -> deleteChallenges()));
		paMenu.append(SwingToolkit.buildSpace(10));
		paMenu.append(SwingToolkit.buildButton("New campaign", "", ae -> newCampaign()));
		paMenu.append(SwingToolkit.buildSpace(10));
		buMonster = SwingToolkit.buildButton("Monster", "", ae -> newMonster());
		paMenu.append(buMonster);
		paMenu.append(SwingToolkit.buildSpace(10));
		cbCampaign = new JComboBox<>();
		// The default entry goes first, then the storage containers in sorted order.
		cbCampaign.addItem(CONTAINER_NO_CAMPAIGN);
		for (String campaign : db.silentGetContainers().stream().sorted().collect(Collectors.toList())) {
			if (!CONTAINER_NO_CAMPAIGN.equals(campaign))
				cbCampaign.addItem(campaign);
		}
		JLabel la = SwingToolkit.buildLabel("Campaign");
		la.setHorizontalAlignment(SwingConstants.CENTER);
		paMenu.append(la);
		paMenu.append(cbCampaign);
		tfName = new JTextField();
		la = SwingToolkit.buildLabel("Challenge title");
		la.setHorizontalAlignment(SwingConstants.CENTER);
		paMenu.append(la);
		paMenu.append(tfName);

		// Recommended level ranges from 1 to 7 in steps of 1 and starts at 1.
		spRecommendedLevel = new JSpinner(new SpinnerNumberModel(1, 1, 7, 1));
		cbType = new JComboBox<>();
		cbType.addItem("story");
		cbType.addItem("filler");
		cbType.addItem("boss");
		la = SwingToolkit.buildLabel("Challenge type / level");
		la.setHorizontalAlignment(SwingConstants.CENTER);
		paMenu.append(la);
		JPanel paMini = new JPanel(new BorderLayout(5, 5));
		paMini.add(spRecommendedLevel, BorderLayout.EAST);
		paMini.add(cbType, BorderLayout.CENTER);
		paMenu.append(paMini);

		cbStrategy = new JComboBox<>();
		// Refills the strategy box each time the type changes. boss and story list the names of
		// their strategy enum, with underscores turned into spaces and passed through formatWord.
		// filler, or no selection at all, leaves the box empty and disabled, so readForm then
		// stores a null strategy.
		cbType.addActionListener(ae -> {
			cbStrategy.removeAllItems();
			if (cbType.getSelectedIndex() < 0) {
				cbStrategy.setEnabled(false);
				return;
			}

			switch ((String) cbType.getSelectedItem()) {
			case "boss":
				for (BossChallengeStrategy strategy : BossChallengeStrategy.values())
					cbStrategy.addItem(StringToolkit.formatWord(strategy.toString().replace('_', ' ')));
				cbStrategy.setEnabled(true);
				break;
			case "story":
				for (StoryChallengeStrategy strategy : StoryChallengeStrategy.values())
					cbStrategy.addItem(StringToolkit.formatWord(strategy.toString().replace('_', ' ')));
				cbStrategy.setEnabled(true);
				break;
			default:
				cbStrategy.setEnabled(false);
			}
		});
		paMenu.append(cbStrategy);
		// JComboBox fires its action event on every setSelectedItem call, even though story is
		// already selected as the first item added. So the listener above runs here and the
		// strategy box starts out filled with the story strategies.
		cbType.setSelectedItem("story");

		paMenu.append(SwingToolkit.buildSpace(5));
		la = SwingToolkit.buildLabel("Introduction text");
		la.setHorizontalAlignment(SwingConstants.CENTER);
		paMenu.append(la);
		taIntroduction = SwingToolkit.buildTextArea("", true);
		taIntroduction.setLineWrap(true);
		JScrollPane jsp = new JScrollPane(taIntroduction, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setOpaque(false);
		// The replacement bar is 1 pixel wide, so the bar is next to invisible, and it scrolls 16
		// pixels per unit step.
		JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
		verticalScrollBar.setPreferredSize(new Dimension(1, 0));
		verticalScrollBar.setUnitIncrement(16);
		jsp.setVerticalScrollBar(verticalScrollBar);
		paMenu.append(jsp);

		add(paMenu, BorderLayout.CENTER);
		// One row of MONSTER_COUNT cells. GridLayout splits the 7000 pixel preferred width evenly,
		// so each column gets 7000 / 25 = 280 pixels.
		JPanel paMonsters = new JPanel(new GridLayout(1, MONSTER_COUNT));
		paMonsters.setBackground(ColorDB.BACKGROUND_DEACTIVATED);
		paMonsters.setOpaque(true);
		paMonsters.setPreferredSize(new Dimension(7000, 0));
		panels = new AdditionPanel[MONSTER_COUNT];
		for (int i = 0; i < MONSTER_COUNT; i++) {
			panels[i] = new AdditionPanel(2);
			// The preferred width is fixed at 263 while the height follows the content, so each
			// column's scroll pane only needs to scroll vertically.
			JPanel pa = new JPanel(new BorderLayout()) {
				private static final long serialVersionUID = 4192403455053846417L;

				@Override
				public Dimension getPreferredSize() {
					int y = super.getPreferredSize().height;
					Dimension size = new Dimension(263, y);
					return size;
				}
			};
			pa.setBackground(ColorDB.BACKGROUND_DEACTIVATED);
			pa.setOpaque(true);
			jsp = new JScrollPane(pa, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setBorder(BorderFactory.createEmptyBorder());
			jsp.setOpaque(false);
			verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
			verticalScrollBar.setPreferredSize(new Dimension(15, 0));
			verticalScrollBar.setUnitIncrement(16);
			jsp.setVerticalScrollBar(verticalScrollBar);
			paMonsters.add(jsp);

			panels[i].setBorder(BorderFactory.createEmptyBorder(2, 1, 0, 2));
			panels[i].setOpaque(true);
			// Placed at NORTH, the monster panel keeps its preferred height and sits at the top
			// instead of stretching over the column.
			pa.add(panels[i], BorderLayout.NORTH);
		}

		final JScrollPane jspMonsters = new JScrollPane(paMonsters, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Takes the WEST side with a preferred width of 1500 and scrolls the monster row
		// horizontally. The menu fills the center.
		jspMonsters.setPreferredSize(new Dimension(1500, 0));
		add(jspMonsters, BorderLayout.WEST);

		// Starts with an empty challenge and an empty working list. updateChallenge then fills
		// every field and clears all columns.
		challenge = new SlimChallenge();
		monsters = new ArrayList<SlimMonster>();
		updateChallenge();
	}

	private synchronized void newCampaign() {
		String campaign = JOptionPane.showInputDialog(this, "Please enter the new campaign name", "New campaign",
				JOptionPane.PLAIN_MESSAGE);
		// showInputDialog returns null when the dialog is cancelled, and nothing happens then.
		if (campaign != null) {
			// Surrounding spaces are dropped before the checks, so "  Ash  " is checked as "Ash"
			// and an input of only spaces becomes empty and is rejected.
			campaign = campaign.trim();
			if (isValidCampaignName(campaign)) {
				if (!isCampaignAlreadyExisting(campaign)) {
					// The name is only added to the box and selected; nothing is written to the
					// storage here.
					cbCampaign.addItem(campaign);
					cbCampaign.setSelectedItem(campaign);
				} else {
					JOptionPane.showMessageDialog(this,
							new StringBuilder("Campaing '").append(campaign).append("' already exists.").toString(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(this,
						new StringBuilder("'").append(campaign)
								.append("' isn't a valid campaing name. Please only use letters and spaces.")
								.toString(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Compares against every box entry without regard to case, including the default entry, so "NO
	 * CAMPAIGN" counts as existing.
	 */
	private boolean isCampaignAlreadyExisting(String name) {
		for (int i = 0; i < cbCampaign.getItemCount(); i++) {
			String item = cbCampaign.getItemAt(i);
			if (item.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * A name must be non-empty and contain only letters and spaces. Only ASCII letters, as the
	 * storage takes no other letters in a campaign (container) name.
	 */
	private boolean isValidCampaignName(String name) {
		if (name.isEmpty())
			return false;
		for (char c : name.toCharArray())
			if (!(Character.isLetter(c) && c < 128) && c != ' ')
				return false;

		return true;
	}

	/**
	 * Create a new challenge
	 */
	private void newChallenge() {
		if (JOptionPane.showConfirmDialog(this, "The current challenge is lost.", "Warning", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.OK_OPTION)
			return;

		// The working monster list is not touched here; updateChallenge clears it and refills it
		// from the new, empty challenge.
		challenge = new SlimChallenge();
		updateChallenge();
	}

	/**
	 * Returns a snapshot of all campaign box entries, the default entry included, for the
	 * challenge pickers.
	 */
	private synchronized List<String> getCampaigns() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < cbCampaign.getItemCount(); i++)
			result.add(cbCampaign.getItemAt(i));
		return result;
	}

	private void loadChallenge() {
		ChallengePicker picker = new ChallengePicker(db, false, getCampaigns());
		int result = JOptionPane.showConfirmDialog(this, picker, "Challenge to load", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null);
		// Read before the result is checked. Cancel, or OK without a pick, leaves the current
		// challenge as it is.
		SlimChallenge selected = picker.getFirstPicked();
		if (result != JOptionPane.OK_OPTION || selected == null)
			return;

		challenge = new SlimChallenge(selected);
		updateChallenge();
		// Set after updateChallenge, which never touches the campaign box, so the box shows the
		// campaign the challenge came from.
		cbCampaign.setSelectedItem(picker.getCampaign());
	}

	/**
	 * Copies every form field and the working monster list into the challenge. Save, export and
	 * every edit that rebuilds the form from the challenge call it first, so no edit is lost.
	 */
	private void readForm() {
		challenge.setRecommendedLevel((Integer) spRecommendedLevel.getValue());
		challenge.setChallengeType(StringToolkit.toString(cbType.getSelectedItem()));
		// Stays null when the strategy box is empty, as it is for filler challenges.
		String strategy = null;
		if (cbStrategy.getSelectedIndex() >= 0) {
			strategy = StringToolkit.toString(cbStrategy.getSelectedItem());
			// Reverses the display form used in the type listener, for example the entry "Ab cd"
			// is stored as "AB_CD".
			strategy = strategy.replace(' ', '_').toUpperCase();
		}
		challenge.setStrategy(strategy);

		challenge.setName(tfName.getText());
		challenge.setIntroduction(taIntroduction.getText());
		challenge.setMonsters(monsters);
	}

	private void saveChallenge() {
		// The ID is taken before the form is read. The lookup below uses it to find an existing
		// document under the selected campaign.
		String id = challenge.getID();
		readForm();

		Document challengeDoc = db.silentGet(StringToolkit.toString(cbCampaign.getSelectedItem()), id);
		// The dialog is evaluated only when a document with this ID exists in the selected
		// campaign. Without one, the challenge is stored directly under the selected campaign.
		if (challengeDoc == null || JOptionPane.showConfirmDialog(this, "Replace existing challenge?", "Replace",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null) == JOptionPane.YES_OPTION)
			db.silentStore(StringToolkit.toString(cbCampaign.getSelectedItem()), challenge);
	}

	private void exportChallenge() {
		try {
			readForm();

			// The export works on a new SlimChallenge made from the current one, so unticking
			// monsters below only changes toExport.
			SlimChallenge toExport = new SlimChallenge(challenge);
			// CR ranges from 1 to 5000 and starts at the last CR used. Party size ranges from 3 to
			// 7 and starts at 4.
			JSpinner spCR = new JSpinner(new SpinnerNumberModel(lastCR, 1, 5000, 1));
			spCR.addChangeListener(ce -> lastCR = (Integer) spCR.getValue());
			JSpinner spPartySize = new JSpinner(new SpinnerNumberModel(4, 3, 7, 1));

			JPanel paOptions = new JPanel(new GridLayout(0, 1, 2, 2));
			paOptions.add(SwingToolkit.addLabel(" CR", spCR, 100));
			paOptions.add(SwingToolkit.addLabel(" Party size", spPartySize, 100));

			// The HashMap links each box to its monster but has no order. The keys list keeps the
			// challenge's monster order for the export.
			List<JCheckBox> keys = new ArrayList<JCheckBox>();
			Map<JCheckBox, SlimMonster> active = new HashMap<JCheckBox, SlimMonster>();
			for (SlimMonster monster : toExport.getMonsters()) {
				JCheckBox box = new JCheckBox(monster.getName());
				box.setSelected(true);
				paOptions.add(box);
				active.put(box, monster);
				keys.add(box);
			}

			paOptions.add(SwingToolkit.buildSpace(0));
			JCheckBox cbTitle = new JCheckBox("Title", true);
			paOptions.add(cbTitle);
			JCheckBox cbIntroduction = new JCheckBox("Introduction", true);
			paOptions.add(cbIntroduction);
			JCheckBox cbLore = new JCheckBox("Lore", true);
			paOptions.add(cbLore);
			JCheckBox cbLinebreaks = new JCheckBox("Break after monster", true);
			paOptions.add(cbLinebreaks);

			// readForm has already run, so even a cancelled export leaves the form's current
			// values in the challenge.
			if (JOptionPane.showConfirmDialog(this, paOptions, "Export", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
				return;

			// Only ticked monsters are exported, in their original order. With none ticked, the
			// export gets an empty list.
			List<SlimMonster> actualMonsters = new ArrayList<SlimMonster>();
			for (JCheckBox key : keys)
				if (key.isSelected())
					actualMonsters.add(active.get(key));
			toExport.setMonsters(actualMonsters);

			MonsterExportConfig config = new MonsterExportConfig();
			config.campaign = StringToolkit.toString(cbCampaign.getSelectedItem());
			config.players = (Integer) spPartySize.getValue();
			config.cr = (Integer) spCR.getValue();
			config.showTitle = cbTitle.isSelected();
			config.showIntroduction = cbIntroduction.isSelected();
			config.showLore = cbLore.isSelected();
			config.breakAfterMonsters = cbLinebreaks.isSelected();

			viewForExport.export(toExport, config);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(SlimMonsterMainPanel.this,
					new StringBuilder("Error: ").append(e.getMessage()).toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void deleteChallenges() {
		ChallengePicker picker = new ChallengePicker(db, true, getCampaigns());
		int result = JOptionPane.showConfirmDialog(this, picker, "Challenges to delete", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null);
		List<SlimChallenge> selected = picker.getPicked();
		// Nothing is deleted unless OK was pressed and the picker returned a list.
		if (result != JOptionPane.OK_OPTION || selected == null)
			return;

		// Deletes from the campaign picked in the picker, which can differ from the one selected
		// in the menu.
		for (SlimChallenge toDelete : selected)
			db.silentDelete(picker.getCampaign(), toDelete.getID());
		// The challenge in the form stays in memory and is shown again after the deletes, even if
		// it was one of the deleted ones.
		readForm();
		updateChallenge();
	}

	private void newMonster() {
		// At MONSTER_COUNT monsters the button does nothing and gives no message.
		if (monsters.size() < MONSTER_COUNT) {
			// The monster is added first so readForm hands the challenge a list that already holds
			// it, and updateChallenge then builds its column.
			monsters.add(new SlimMonster());
			readForm();
			updateChallenge();
		}
	}

	private void updateChallenge() {
		tfName.setText(challenge.getName());
		spRecommendedLevel.setValue(challenge.getRecommendedLevel());

		// Going through the model fires the type listener only when the type actually changes.
		// Only then is the strategy list rebuilt, before the stored strategy is selected below.
		cbType.getModel().setSelectedItem(challenge.getChallengeType());
		String strategy = challenge.getStrategy();
		// Both cases convert the stored name the way the type listener does. Any other type, or a
		// null strategy, leaves the strategy box as it is.
		if (strategy != null) {
			switch ((String) cbType.getSelectedItem()) {
			case "boss":
				cbStrategy.setSelectedItem(StringToolkit.formatWord(strategy.replace('_', ' ')));
				break;
			case "story":
				cbStrategy.setSelectedItem(StringToolkit.formatWord(strategy.replace('_', ' ')));
				break;
			}
		}

		taIntroduction.setText(challenge.getIntroduction());
		// Monsters beyond MONSTER_COUNT in the challenge are left out of the working list, so they
		// drop out at the next readForm.
		monsters.clear();
		for (SlimMonster monster : challenge.getMonsters())
			if (monsters.size() < MONSTER_COUNT)
				monsters.add(monster);

		// Every panel is emptied. Only the first monsters.size() panels are filled, and the rest
		// stay blank.
		for (int i = 0; i < MONSTER_COUNT; i++) {
			panels[i].reset();
			if (monsters.size() > i)
				renderMonsterToPanel(monsters.get(i), panels[i]);
			panels[i].updateUI();
		}

		updateUI();
	}

	/**
	 * Builds one monster column. Caret listeners fire on every caret move, including each
	 * keystroke, so text edits reach the monster at once without rebuilding the panel. Each combo
	 * box gets its listener only after its initial selection is set, so building the panel writes
	 * nothing back to the monster.
	 */
	private void renderMonsterToPanel(SlimMonster monster, AdditionPanel panel) {
		int labelSize = 75;

		final JTextField tfName = new JTextField(monster.getName());
		tfName.addCaretListener(ce -> monster.setName(tfName.getText().trim()));

		JButton buX = new JButton("X");
		// removeMonster asks for confirmation and then rebuilds all columns.
		buX.addActionListener(ae -> removeMonster(monster));

		JPanel paName = new JPanel(new BorderLayout(2, 2));
		paName.add(tfName, BorderLayout.CENTER);
		paName.add(buX, BorderLayout.EAST);
		paName.setOpaque(false);
		panel.append(SwingToolkit.addLabel("Name", paName, labelSize));

		final JComboBox<MonsterMight> cbMight = new JComboBox<MonsterMight>();
		// Shows the enum constants through render, with underscores turned into spaces and
		// formatted as words.
		cbMight.setRenderer((list, value, index, isSelected, cellHasFocus) -> render(list, value, index, isSelected,
				cellHasFocus));
		for (MonsterMight tmp : MonsterMight.values())
			cbMight.addItem(tmp);
		cbMight.setSelectedItem(monster.getMonsterMight());
		cbMight.addActionListener(ae -> monster.setMonsterMight((MonsterMight) cbMight.getSelectedItem()));

		final JComboBox<MonsterRole> cbType = new JComboBox<MonsterRole>();
		cbType.setRenderer(
				(list, value, index, isSelected, cellHasFocus) -> render(list, value, index, isSelected, cellHasFocus));
		for (MonsterRole tmp : MonsterRole.values())
			cbType.addItem(tmp);
		cbType.setSelectedItem(monster.getMonsterRole());
		cbType.addActionListener(ae -> monster.setMonsterRole((MonsterRole) cbType.getSelectedItem()));

		panel.append(SwingToolkit.addLabel("Might / type", pair(cbMight, cbType), labelSize));

		List<String> monsterKeywords = new ArrayList<String>();
		final List<String> recoveryKeywords = new ArrayList<String>();
		// Keywords starting with "recovery " are not shown in this field, but stored ones are kept on the
		// monster. A STANDARD copy reads them without the recovery keyword that might adds.
		SlimMonster stored = new SlimMonster(monster);
		stored.setMonsterMight(MonsterMight.STANDARD);
		for (String tmp : stored.getKeywords())
			if (!tmp.startsWith("recovery "))
				monsterKeywords.add(tmp);
			else
				recoveryKeywords.add(tmp);
		final JTextField tfKeywords = new JTextField(ListToolkit.convertToString(monsterKeywords, ", "));
		// Rebuilds the keyword list from the typed text and appends the hidden recovery keywords.
		// For example, typed "a, b" with one stored recovery keyword r gives [a, b, r].
		tfKeywords.addCaretListener(ce -> {
			List<String> keywords = new ArrayList<String>(
					ListToolkit.convertToList(tfKeywords.getText().trim(), ",", true));
			keywords.addAll(recoveryKeywords);
			monster.setKeywords(keywords);
		});
		panel.append(SwingToolkit.addLabel("Keywords", tfKeywords, labelSize));

		final JComboBox<MonsterCountConcept> cbCount = new JComboBox<MonsterCountConcept>();
		cbCount.setRenderer((list, value, index, isSelected, cellHasFocus) -> render(list, value, index, isSelected,
				cellHasFocus));
		for (MonsterCountConcept tmp : MonsterCountConcept.values())
			cbCount.addItem(tmp);
		cbCount.setSelectedItem(monster.getCount());
		cbCount.addActionListener(ae -> monster.setCount((MonsterCountConcept) cbCount.getSelectedItem()));

		final JComboBox<MonsterInitative> cbIni = new JComboBox<MonsterInitative>();
		cbIni.setRenderer((list, value, index, isSelected, cellHasFocus) -> render(list, value, index, isSelected,
				cellHasFocus));
		for (MonsterInitative tmp : MonsterInitative.values())
			cbIni.addItem(tmp);
		cbIni.setSelectedItem(monster.getInitative());
		cbIni.addActionListener(ae -> monster.setInitative((MonsterInitative) cbIni.getSelectedItem()));

		panel.append(SwingToolkit.addLabel("Count / ini", pair(cbCount, cbIni), labelSize));

		final List<JComboBox<String>> cbDefense = new ArrayList<JComboBox<String>>();
		List<String> defenseOrder = monster.getDefenseOrder();
		JPanel paDefenses = new JPanel(new GridLayout(1, 0, 2, 2));
		// One box per entry of the stored defense order. Each box offers all five defense codes.
		for (String defense : defenseOrder) {
			JComboBox<String> cbDef = new JComboBox<String>();
			cbDef.addItem("ARC");
			cbDef.addItem("DUR");
			cbDef.addItem("REF");
			cbDef.addItem("WIL");
			cbDef.addItem("MGS");
			cbDef.setSelectedItem(defense);
			// When the new pick duplicates another box, swapDefenses sets that other box to a free
			// code. Setting it fires that box's own listeners, which write the order again with
			// the swap in place.
			cbDef.addActionListener(ae -> swapDefenses(cbDef, cbDefense));
			cbDef.addActionListener(ae -> writeDefensesToMonster(monster, cbDefense));
			paDefenses.add(cbDef);
			cbDefense.add(cbDef);
		}
		panel.append(paDefenses);

		final JComboBox<Double> cbHPFactor = new JComboBox<Double>();
		// Fixed choice of HP factors. A non-editable JComboBox ignores setSelectedItem for a value
		// that equals none of its items, so such a stored factor leaves the first entry, 0, on
		// display.
		cbHPFactor.addItem(0d);
		cbHPFactor.addItem(.25d);
		cbHPFactor.addItem(1d / 3d);
		cbHPFactor.addItem(.5d);
		cbHPFactor.addItem(2d / 3d);
		cbHPFactor.addItem(.75d);
		cbHPFactor.addItem(1d);
		cbHPFactor.addItem(1.5d);
		cbHPFactor.addItem(2d);
		cbHPFactor.addItem(3d);
		cbHPFactor.addItem(4d);
		cbHPFactor.addItem(5d);
		cbHPFactor.setSelectedItem(monster.getHPFactor());
		cbHPFactor.addActionListener(ae -> monster.setHPFactor((Double) cbHPFactor.getSelectedItem()));

		final JComboBox<String> cbLore = new JComboBox<String>();
		cbLore.addItem("Abyssal lore");
		cbLore.addItem("Arcane lore");
		cbLore.addItem("Divine lore");
		cbLore.addItem("Elemental lore");
		cbLore.addItem("Mechanics");
		cbLore.addItem("Natural lore");
		cbLore.addItem("Streetwise");
		cbLore.addItem("Undead lore");
		// A stored skill not in this list is ignored the same way, and the box shows its first
		// entry.
		cbLore.setSelectedItem(monster.getKnowledgeSkill());
		cbLore.addActionListener(
				ae -> monster.setKnowledgeSkill(StringToolkit.toString(cbLore.getSelectedItem())));

		panel.append(SwingToolkit.addLabel("HP fact. / lore", pair(cbHPFactor, cbLore), labelSize));

		final JTextField tfSpeed = new JTextField(monster.getSpeed());
		tfSpeed.addCaretListener(ce -> monster.setSpeed(tfSpeed.getText().trim()));
		panel.append(SwingToolkit.addLabel("Speed", tfSpeed, labelSize));

		final JTextField tfResistances = new JTextField(ListToolkit.convertToString(monster.getResistances(), ", "));
		// Resistances, vulnerabilities and immunities are lower-cased before being split on
		// commas.
		tfResistances.addCaretListener(ce -> monster.setResistances(
				ListToolkit.convertToList(tfResistances.getText().toLowerCase().trim(), ",", true)));
		panel.append(SwingToolkit.addLabel("Resistances", tfResistances, labelSize));

		final JTextField tfVulnerabilities = new JTextField(
				ListToolkit.convertToString(monster.getVulnerabilities(), ", "));
		tfVulnerabilities
				.addCaretListener(ce -> monster.setVulnerabilities(
						ListToolkit.convertToList(tfVulnerabilities.getText().toLowerCase().trim(), ",", true)));
		panel.append(SwingToolkit.addLabel("Vulnerabilities", tfVulnerabilities, labelSize));

		final JTextField tfImmunities = new JTextField(ListToolkit.convertToString(monster.getImmunities(), ", "));
		tfImmunities.addCaretListener(ce -> monster.setImmunities(
				ListToolkit.convertToList(tfImmunities.getText().toLowerCase().trim(), ",", true)));
		panel.append(SwingToolkit.addLabel("Immunities", tfImmunities, labelSize));
		panel.append(SwingToolkit.buildSpace(10));

		final List<SlimMonsterOption> options = monster.getOptions();
		for (final SlimMonsterOption option : options) {
			// The mook resilience option is not edited here
			if ("Mook resilience".equals(option.getName()))
				continue;

			final JTextField tfOptionName = new JTextField(option.getName());
			// Option edits write the option back and hand the monster list to the challenge again
			// without calling updateChallenge, which would rebuild the panel under the field being
			// typed in.
			tfOptionName.addCaretListener(ce -> {
				option.setName(tfOptionName.getText());
				monster.setOptions(options);
				challenge.setMonsters(monsters);
			});

			JButton buDeleteOption = new JButton("X");
			buDeleteOption.addActionListener(ae -> {
				// Removes the option from the monster's list, then rebuilds so its controls
				// disappear.
				options.remove(option);
				monster.setOptions(options);
				readForm();
				updateChallenge();
			});

			JButton buMoveUp = new JButton("^");
			buMoveUp.addActionListener(ae -> {
				// Moves the option one place up. With options [A, B, C], moving C finds index 2,
				// steps to 1, removes C to get [A, B] and inserts it at 1, giving [A, C, B]. The
				// first option stays at index 0, and the hidden mook option counts as a place.
				int index = options.indexOf(option);
				if (index > 0)
					index -= 1;
				options.remove(option);
				options.add(index, option);
				monster.setOptions(options);
				readForm();
				updateChallenge();
			});

			JPanel paOptionHeader = new JPanel(new BorderLayout());
			paOptionHeader.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			paOptionHeader.add(SwingToolkit.addLabel("Option", tfOptionName, labelSize - 2), BorderLayout.CENTER);
			paOptionHeader.add(pair(buMoveUp, buDeleteOption), BorderLayout.EAST);
			panel.append(paOptionHeader);

			final JTextField tfOptionKeywords = new JTextField(ListToolkit.convertToString(option.getKeywords(), ", "));
			tfOptionKeywords.addCaretListener(ce -> {
				option.setKeywords(ListToolkit.convertToList(tfOptionKeywords.getText().trim(), ",", true));
				monster.setOptions(options);
				challenge.setMonsters(monsters);
			});
			panel.append(SwingToolkit.addLabel("Keywords", tfOptionKeywords, labelSize));

			final JTextArea taLeft = new JTextArea(option.getLeft());
			taLeft.setFont(tfOptionKeywords.getFont());
			taLeft.addCaretListener(ce -> {
				option.setLeft(taLeft.getText());
				monster.setOptions(options);
				challenge.setMonsters(monsters);
			});
			final JTextArea taRight = new JTextArea(option.getRight());
			taRight.setFont(tfOptionKeywords.getFont());
			// Right-to-left orientation aligns the right-hand text to the right edge.
			taRight.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			taRight.addCaretListener(ce -> {
				option.setRight(taRight.getText());
				monster.setOptions(options);
				challenge.setMonsters(monsters);
			});
			panel.append(pair(scrollable(taLeft, 60), scrollable(taRight, 60)));

			final JTextArea taCenter = new JTextArea(option.getCenter());
			taCenter.setFont(tfOptionKeywords.getFont());
			taCenter.addCaretListener(ce -> {
				option.setCenter(taCenter.getText());
				monster.setOptions(options);
				challenge.setMonsters(monsters);
			});
			panel.append(scrollable(taCenter, 75));
		}

		JButton buAddOption = new JButton("+");
		buAddOption.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		buAddOption.addActionListener(ae -> {
			// Adds an empty option at the end and rebuilds so its controls appear.
			options.add(new SlimMonsterOption());
			monster.setOptions(options);
			readForm();
			updateChallenge();
		});

		JButton buInfo = new JButton(" i ");
		buInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		buInfo.addActionListener(ae -> JOptionPane.showMessageDialog(this, infoText, "Placeholders",
				JOptionPane.PLAIN_MESSAGE));

		JPanel paOptionButtons = new JPanel(new BorderLayout());
		paOptionButtons.add(buAddOption, BorderLayout.CENTER);
		paOptionButtons.add(buInfo, BorderLayout.EAST);

		panel.append(paOptionButtons);
		panel.append(SwingToolkit.buildSpace(10));

		JComboBox<String> cbSkillSuggestions = new JComboBox<String>();
		// The blank first entry is selected while the box is built, before the listener exists, so
		// creating the box applies no suggestion.
		cbSkillSuggestions.addItem("");
		cbSkillSuggestions.addItem("Animal (magical)");
		cbSkillSuggestions.addItem("Animal (predator)");
		cbSkillSuggestions.addItem("Animal (prey)");
		cbSkillSuggestions.addItem("Black Mage");
		cbSkillSuggestions.addItem("Cleric");
		cbSkillSuggestions.addItem("Ranger");
		cbSkillSuggestions.addItem("Rogue");
		cbSkillSuggestions.addItem("Scholar");
		cbSkillSuggestions.addItem("Shaman");
		cbSkillSuggestions.addItem("Thug");
		cbSkillSuggestions.addItem("Wizard");
		cbSkillSuggestions.addActionListener(ae -> includeSkillSuggestion(cbSkillSuggestions, monster));

		panel.append(SwingToolkit.addLabel("Suggestion", cbSkillSuggestions, labelSize));

		// Six groups of five skills. Each skill has two check boxes, and a skill listed twice in
		// the proficiencies ticks both.
		panel.append(getSkillPanel("Body", "Agility", "Endurance", "Strength", "Thievery", "Wrestling", monster));
		panel.append(
				getSkillPanel("Crafting", "Armory", "Handicraft", "Mechanics", "Weaponry melee", "Weaponry ranged", monster));
		panel.append(getSkillPanel("Environment", "Heal", "Natural lore", "Perception", "Stealth", "Survival", monster));
		panel.append(
				getSkillPanel("Knowledge", "Abyssal lore", "Arcane lore", "Divine lore", "Elemental lore", "Undead lore", monster));
		panel.append(getSkillPanel("Social", "Bluff", "Diplomacy", "Insight", "Intimidate", "Streetwise", monster));
		panel.append(
				getSkillPanel("Spellcast", "Accessory", "Force magic", "Illusion magic", "Meta magic", "Mind magic", monster));
	}

	/**
	 * Wraps a text area in a scroll pane with 2 pixel scroll bars. The preferred width of 1 leaves
	 * the width to the surrounding layout, and the height is fixed as given.
	 */
	private JScrollPane scrollable(JComponent content, int height) {
		JScrollPane jsp = new JScrollPane(content);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(1, height));

		JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 10, 0, 100);
		horizontalScrollBar.setPreferredSize(new Dimension(0, 2));
		horizontalScrollBar.setUnitIncrement(16);
		jsp.setHorizontalScrollBar(horizontalScrollBar);

		JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
		verticalScrollBar.setPreferredSize(new Dimension(2, 0));
		verticalScrollBar.setUnitIncrement(16);
		jsp.setVerticalScrollBar(verticalScrollBar);

		return jsp;
	}

	/**
	 * Each suggestion replaces the whole proficiency list. A skill named twice gets both of its
	 * boxes ticked. The blank entry matches no case, but the form is still rebuilt, which resets
	 * the box to blank.
	 */
	private void includeSkillSuggestion(JComboBox<String> cbSkillSuggestions, SlimMonster monster) {
		switch (StringToolkit.toString(cbSkillSuggestions.getSelectedItem())) {
		case "Animal (magical)":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Agility", "Endurance", "Strength", "Heal", "Natural lore", "Perception",
							"Stealth", "Survival", "Arcane lore", "Bluff", "Insight", "Illusion magic", "Mind magic"));
			break;
		case "Animal (predator)":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Agility", "Agility", "Endurance", "Strength", "Thievery", "Wrestling", "Natural lore",
							"Perception", "Perception", "Stealth", "Survival", "Intimidate"));
			break;
		case "Animal (prey)":
			monster.setSkillProficiencies(ListToolkit.convertToList("Agility", "Endurance", "Endurance", "Strength", "Wrestling",
					"Natural lore", "Perception", "Stealth", "Survival", "Survival", "Insight", "Insight"));
			break;
		case "Black Mage":
			monster.setSkillProficiencies(ListToolkit.convertToList("Endurance", "Thievery", "Mechanics", "Heal", "Perception",
					"Stealth", "Stealth", "Abyssal lore", "Abyssal lore", "Arcane lore", "Undead lore", "Bluff", "Bluff",
					"Insight", "Intimidate", "Streetwise", "Force magic", "Illusion magic", "Illusion magic", "Meta magic",
					"Mind magic"));
			break;
		case "Cleric":
			monster.setSkillProficiencies(ListToolkit.convertToList("Endurance", "Heal", "Abyssal lore", "Divine lore", "Divine lore",
					"Undead lore", "Diplomacy", "Diplomacy", "Insight", "Insight", "Intimidate", "Streetwise"));
			break;
		case "Ranger":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Agility", "Endurance", "Endurance", "Strength", "Thievery", "Wrestling", "Handicraft",
							"Weaponry ranged", "Heal", "Natural lore", "Natural lore", "Perception", "Perception", "Stealth",
							"Survival", "Survival", "Intimidate"));
			break;
		case "Rogue":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Agility", "Agility", "Endurance", "Strength", "Thievery", "Thievery", "Wrestling",
							"Handicraft", "Mechanics", "Perception", "Stealth", "Stealth", "Bluff", "Bluff", "Streetwise",
							"Streetwise"));
			break;
		case "Scholar":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Mechanics", "Mechanics", "Heal", "Natural lore", "Perception", "Divine lore",
							"Abyssal lore", "Abyssal lore", "Arcane lore", "Elemental lore", "Elemental lore", "Undead lore", "Insight",
							"Diplomacy"));
			break;
		case "Shaman":
			monster.setSkillProficiencies(ListToolkit.convertToList("Endurance", "Strength", "Wrestling", "Handicraft", "Heal",
					"Heal", "Natural lore", "Natural lore", "Perception", "Stealth", "Survival", "Survival", "Abyssal lore",
					"Elemental lore", "Bluff", "Diplomacy", "Insight", "Insight", "Intimidate", "Illusion magic", "Mind magic"));
			break;
		case "Thug":
			monster.setSkillProficiencies(
					ListToolkit.convertToList("Agility", "Endurance", "Strength", "Strength", "Thievery", "Wrestling", "Wrestling",
							"Weaponry melee", "Intimidate", "Intimidate", "Streetwise"));
			break;
		case "Wizard":
			monster.setSkillProficiencies(ListToolkit.convertToList("Abyssal lore", "Arcane lore", "Arcane lore", "Elemental lore",
					"Bluff", "Insight", "Accessory", "Force magic", "Illusion magic", "Meta magic", "Meta magic", "Mind magic"));
			break;
		}
		readForm();
		updateChallenge();
	}

	/**
	 * A two-column grid holding the group label and five skill boxes, so six cells in three rows.
	 */
	private JPanel getSkillPanel(String group, String skill1, String skill2, String skill3, String skill4,
			String skill5, SlimMonster monster) {
		JPanel paSkills = new JPanel(new GridLayout(0, 2));
		paSkills.add(SwingToolkit.buildLabel(group, null, true));

		paSkills.add(getSkillBox(skill1, monster));
		paSkills.add(getSkillBox(skill2, monster));
		paSkills.add(getSkillBox(skill3, monster));
		paSkills.add(getSkillBox(skill4, monster));
		paSkills.add(getSkillBox(skill5, monster));
		return paSkills;
	}

	/**
	 * The number of times the skill appears in the proficiencies sets the boxes. Once ticks the
	 * first box, twice ticks both, and any other count, such as zero, ticks none.
	 */
	private JComponent getSkillBox(String skill, SlimMonster monster) {
		JCheckBox box1 = new JCheckBox("");
		JCheckBox box2 = new JCheckBox(skill);
		JPanel pa = new JPanel(new BorderLayout());
		pa.add(box1, BorderLayout.WEST);
		box1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		box2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		pa.add(box2, BorderLayout.CENTER);

		switch ((int) monster.getSkillProficiencies().stream().filter(name -> name.equals(skill)).count()) {
		case 1:
			box1.setSelected(true);
			break;
		case 2:
			box1.setSelected(true);
			box2.setSelected(true);
			break;
		}

		// Removes every copy of the skill, adds one copy per ticked box, then sorts the list
		// alphabetically. Ticking only the second box stores one copy, and the next rebuild shows
		// that as the first box ticked.
		ActionListener listener = ae -> {
			List<String> list = monster.getSkillProficiencies();
			while (list.remove(skill))
				;
			if (box1.isSelected())
				list.add(skill);
			if (box2.isSelected())
				list.add(skill);
			list.sort((a, b) -> a.compareTo(b));
			monster.setSkillProficiencies(list);
		};
		box1.addActionListener(listener);
		box2.addActionListener(listener);
		return pa;
	}

	/**
	 * Writes the selected codes of all defense boxes, in box order, as the monster's defense
	 * order.
	 */
	private void writeDefensesToMonster(SlimMonster monster, List<JComboBox<String>> cbDefense) {
		List<String> defenseOrder = new ArrayList<String>(5);
		for (JComboBox<String> box : cbDefense)
			defenseOrder.add(StringToolkit.toString(box.getSelectedItem()));
		monster.setDefenseOrder(defenseOrder);
	}

	/**
	 * Finds another box showing the same code as the changed one and gives it the first code no
	 * box shows. For example, with ARC DUR REF WIL MGS, changing the first box to REF leaves ARC
	 * free, so the third box becomes ARC.
	 */
	private void swapDefenses(JComboBox<String> source, List<JComboBox<String>> cbDefense) {
		List<String> remainingDefenses = ListToolkit.convertToList("ARC", "DUR", "REF", "WIL", "MGS");
		JComboBox<String> boxToChange = null;
		String sourceDefense = StringToolkit.toString(source.getSelectedItem());
		for (JComboBox<String> box : cbDefense) {
			String selected = StringToolkit.toString(box.getSelectedItem());
			if (box != source && selected.equals(sourceDefense))
				boxToChange = box;
			remainingDefenses.remove(selected);
		}

		if (boxToChange != null)
			boxToChange.setSelectedItem(remainingDefenses.get(0));
	}

	/**
	 * Asks first. The monster leaves the working list, and readForm with updateChallenge rebuilds
	 * all columns so the later monsters shift left.
	 */
	private void removeMonster(SlimMonster monster) {
		if (JOptionPane.showConfirmDialog(this, new StringBuilder("Really remove ").append(monster.getName()).append("?").toString(),
				"Really?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		monsters.remove(monster);
		readForm();
		updateChallenge();
	}

	/**
	 * Formats the value as text, with underscores turned into spaces and passed through
	 * formatWord. It then uses the default renderer of a new String combo box, passing a new
	 * JList, to draw that text.
	 */
	private <T> Component render(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
		JComboBox<String> cbTmp = new JComboBox<String>();
		String text = StringToolkit.formatWord(StringToolkit.toString(value).replace('_', ' '));
		return cbTmp.getRenderer().getListCellRendererComponent(new JList<>(), text, index, isSelected, cellHasFocus);
	}

	/**
	 * Puts two components side by side in equal-width cells with a 2 pixel gap, on a transparent
	 * panel.
	 */
	private JComponent pair(JComponent a, JComponent b) {
		JPanel pa = new JPanel(new GridLayout(1, 2, 2, 2));
		pa.setOpaque(false);
		pa.add(a);
		pa.add(b);
		return pa;
	}
}
