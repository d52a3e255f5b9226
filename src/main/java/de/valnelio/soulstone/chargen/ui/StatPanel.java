/*
 * Shows a character's defense priorities, skills and skill points, and writes the user's changes
 * back into the character blueprint held by the parent panel. The constructor builds three defense
 * combo boxes, a skill grid with minus/plus buttons per skill, a skill-point summary and a
 * supplied extra component, and it caches the labels and buttons in maps. update(character, ...)
 * refills all of them from a blueprint, or clears them when the character is null. The combo boxes
 * and skill buttons change the blueprint and then call parent.update, and the listening flag stops
 * the combo box events that a refill fires programmatically from being handled as user choices.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Panel allowing to change defense priorities and show (and change) skills
 */
public class StatPanel extends JPanel implements UIElement {
	private static final long serialVersionUID = 1009651610437518557L;

	// Entry for a defense priority slot without a defense
	private static final String UNDEFINED_DEFENSE = "no defense";
	/**
	 * Shown in a skill's value label while no character is loaded.
	 */
	private static final String NO_SKILL = "---";

	private static final String SKILL_POINTS_ANY = "any";
	/**
	 * These three names are used as captions in the skill-point summary line.
	 */
	private static final String SKILL_POINTS_ENCHANTING = "enchanting";
	private static final String SKILL_POINTS_LORE = "lore";
	private static final String SKILL_POINTS_POWER = "power access";

	public static final Set<String> SLOTS_FOR_STAT_PANEL = new HashSet<>(ListToolkit.convertToList(new String[] { "boon", "perk" }));

	// Displayed content
	private AdditionPanel content;
	/**
	 * Supplies the list of skills and is passed to every blueprint query that needs game data.
	 */
	private CharacterManagement management;
	private MainPanel parent;

	// Flag to prevent firing of active control elements
	private boolean listening;

	/**
	 * Three boxes in priority order, so the box at index 0 holds the first priority.
	 */
	private List<JComboBox<String>> cbDefenses;

	// cached fields to show skill values
	private Map<String, JLabel> skillValueLabels;
	/**
	 * Keyed by skill ID; the value map also holds each group's header label under the group name,
	 * and the name map holds an empty label under it.
	 */
	private Map<String, JLabel> skillNameLabels;
	private Map<String, JLabel> skillGroupLabels;
	/**
	 * Keys are a skill ID followed by "-" or "+".
	 */
	private Map<String, JButton> skillButtons;
	/**
	 * Shows remaining and total points per point type.
	 */
	private JLabel laSkillPoints;

	public StatPanel(MainPanel parent, JComponent foreignContent) {
		super(new BorderLayout());
		this.parent = parent;
		this.management = parent.getCharacterManagement();

		JPanel paMain = new JPanel(new BorderLayout());
		JScrollPane jsp = new JScrollPane(paMain, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(jsp);
		paMain.setBackground(ColorDB.BACKGROUND_DEACTIVATED);

		content = new AdditionPanel(2);
		content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		content.setOpaque(true);

		JPanel paCheckBoxes = new JPanel(new GridLayout(1, 3, 2, 2));
		cbDefenses = new ArrayList<>();
		// The boxes start empty and disabled; they are filled and enabled only when update
		// receives a character.
		for (int i = 0; i < 3; ++i) {
			JComboBox<String> cb = new JComboBox<>();
			cb.setEnabled(false);
			paCheckBoxes.add(cb);
			cbDefenses.add(cb);
			// Each box passes itself, so update(cb) knows which priority the user changed and
			// which others must give way.
			cb.addActionListener(ae -> update(cb));
		}
		content.append(SwingToolkit.addLabel("Defense priority", paCheckBoxes, 150));

		JLabel laSkillsHeader = SwingToolkit.buildLabel("Skills", null, true);
		laSkillPoints = SwingToolkit.buildLabel("", null, false);
		// Placeholders until a character provides real counts.
		setSkillPointString("-", "-", "-", "-");
		laSkillPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		content.append(SwingToolkit.buildPair(laSkillsHeader, laSkillPoints));
		content.append(initSkills());

		content.append(SwingToolkit.buildLabel("Boons & perks", null, true));
		content.append(foreignContent);

		paMain.add(content, BorderLayout.NORTH);
		// Set last, so no listener acts on state before the panel is fully built.
		listening = true;
	}

	/**
	 * Setup display for each individual skill
	 */
	private JComponent initSkills() {
		// The maps are created here, so update relies on this having run in the constructor.
		skillNameLabels = new HashMap<>();
		skillValueLabels = new HashMap<>();
		skillButtons = new HashMap<>();
		skillGroupLabels = new HashMap<>();

		AdditionPanel pa = new AdditionPanel(8);

		// Skills are expected in group order; a new panel starts whenever the group differs from
		// the previous skill's group.
		List<Skill> skills = management.getSkills();

		// one panel of 3 columns per skill group
		String lastGroup = "";
		int columns = 3;
		// Zero rows lets the grid grow downward with three cells per row, the first cell holding
		// the group header.
		JPanel paSkills = new JPanel(new GridLayout(0, columns));
		paSkills.setOpaque(false);

		for (Skill skill : skills) {
			if (!lastGroup.equals(skill.getGroup())) {
				if (!lastGroup.equals("")) {
					pa.append(paSkills);
				}
				paSkills = new JPanel(new GridLayout(0, columns));
				lastGroup = skill.getGroup();

				JLabel laGroup = SwingToolkit.buildLabel(" " + lastGroup, null, true);
				skillGroupLabels.put(lastGroup, laGroup);
				// Stored under the group name as well, so the null branch of update can reset the
				// header through skill.getGroup().
				skillValueLabels.put(lastGroup, laGroup);
				skillNameLabels.put(lastGroup, new JLabel(""));
				paSkills.add(laGroup);
			}

			JPanel paSkill = new JPanel(new BorderLayout());
			paSkill.setOpaque(false);
			// Built without a blueprint, so the text holds only the name and the first letter of
			// the main advantage.
			JLabel laSkillName = SwingToolkit.buildLabel(getSkillLabel(skill, null, null, null), skill.getDescription() + " (" + skill.getMainAdvantage() + ")",
					false);
			laSkillName.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clicking a skill name shows its details through the parent panel.
					parent.showOption(skill, null);
				}
			});
			laSkillName.setHorizontalAlignment(SwingConstants.RIGHT);
			paSkill.add(laSkillName);
			skillNameLabels.put(skill.getID(), laSkillName);

			JLabel laSkill = SwingToolkit.buildLabel(NO_SKILL);
			laSkill.setPreferredSize(new Dimension(20, 15));
			laSkill.setHorizontalAlignment(SwingConstants.CENTER);
			skillValueLabels.put(skill.getID(), laSkill);
			JButton buMinus = new JButton("-");
			buMinus.setBorder(BorderFactory.createEmptyBorder());
			buMinus.setOpaque(false);
			buMinus.setPreferredSize(new Dimension(15, 15));
			// Both buttons stay disabled until update finds enough points or a picked value.
			buMinus.setEnabled(false);
			buMinus.addActionListener(ae -> updateSkill(skill, -1));
			skillButtons.put(skill.getID() + "-", buMinus);
			JButton buPlus = new JButton("+");
			buPlus.setBorder(BorderFactory.createEmptyBorder());
			buPlus.setOpaque(false);
			buPlus.setPreferredSize(new Dimension(15, 15));
			buPlus.setEnabled(false);
			buPlus.addActionListener(ae -> updateSkill(skill, 1));
			skillButtons.put(skill.getID() + "+", buPlus);

			JPanel paSkillValue = new JPanel(new BorderLayout());
			paSkill.setOpaque(false);
			paSkillValue.add(buMinus, BorderLayout.WEST);
			paSkillValue.add(laSkill, BorderLayout.CENTER);
			paSkillValue.add(buPlus, BorderLayout.EAST);

			paSkill.add(paSkillValue, BorderLayout.EAST);
			paSkills.add(paSkill);
		}
		if (!lastGroup.equals("")) {
			pa.append(paSkills);
		}
		return pa;
	}

	@Override
	public void update(CharacterBlueprint character, Slot changedSlot, Map<String, List<Option>> optionMap) {
		// Combo box refills below fire action listeners; clearing the flag makes update(cb) ignore
		// them.
		if (listening) {
			listening = false;

			if (character == null) {
				for (JComboBox<String> cb : cbDefenses) {
					cb.setEnabled(false);
					cb.removeAllItems();
				}

				// remove displayed values from skills
				for (Skill skill : management.getSkills()) {
					// A skill missing from the maps makes a lookup return null, and the exception
					// is swallowed so the remaining skills are still reset.
					try {
						skillButtons.get(skill.getID() + "+").setEnabled(false);
						skillButtons.get(skill.getID() + "-").setEnabled(false);

						skillValueLabels.get(skill.getID()).setText(NO_SKILL);
						skillValueLabels.get(skill.getGroup()).setText(" " + skill.getGroup());
						skillNameLabels.get(skill.getID()).setText(getSkillLabel(skill, null, null, null));
					} catch (Exception e) {
						// ignore skills without display elements
					}
				}
				for (String skillGroup : skillGroupLabels.keySet()) {
					JLabel la = skillGroupLabels.get(skillGroup);
					la.setText(" " + skillGroup);
				}
				setSkillPointString("-", "-", "-", "-");
			} else {
				// Setup defense priorities
				List<PlayerStat> availableDefenses = character.getDefensePriorityCandidates(management);
				// Entries are taken off the front in box order, so priorities [A, B] put A in the
				// first box, B in the second and "no defense" in the third.
				List<PlayerStat> defensePriorities = character.getDefensePriorities();

				for (JComboBox<String> cb : cbDefenses) {
					cb.setEnabled(true);
					cb.removeAllItems();
					for (PlayerStat defense : availableDefenses) {
						cb.addItem(defense.toString());
					}
					// The "no defense" entry exists only when fewer than three candidates are
					// available, so it can't be chosen when all three boxes can be filled.
					if (availableDefenses.size() < 3) {
						cb.addItem(UNDEFINED_DEFENSE);
					}
					if (defensePriorities.isEmpty()) {
						cb.setSelectedItem(UNDEFINED_DEFENSE);
					} else {
						cb.setSelectedItem(StringToolkit.toString(defensePriorities.remove(0)));
					}
				}

				// Setup skill points (and their use)
				Map<PlayerStat, Integer> remainingSkillPoints = character.getRemainingSkillPoints(management);
				// Each part reads "remaining / total" for one point type.
				setSkillPointString(getSkillString(character, remainingSkillPoints, PlayerStat.SKILL_POINTS_ANY),
						getSkillString(character, remainingSkillPoints, PlayerStat.SKILL_POINTS_ENCHANTING),
						getSkillString(character, remainingSkillPoints, PlayerStat.SKILL_POINTS_LORE),
						getSkillString(character, remainingSkillPoints, PlayerStat.SKILL_POINTS_POWER));

				Map<String, Integer> pickedSkills = character.getPickedSkillValues();
				Map<String, Integer> skillsFromGrants = character.getSkillValuesFromGrants(management);

				// The lowest total per group is later shown in its header; totals 2, 0 and 3 give
				// "(0)".
				Map<String, Integer> groupMinimums = new HashMap<>();
				for (Skill skill : management.getSkills()) {
					String skillID = skill.getID();
					int pickedValue = 0;
					if (skillValueLabels.containsKey(skillID)) {
						int value = 0;
						// The displayed total is granted plus picked, but costs below depend only
						// on the picked part.
						if (skillsFromGrants.containsKey(skillID)) {
							value += skillsFromGrants.get(skillID);
						}
						if (pickedSkills.containsKey(skillID)) {
							pickedValue = pickedSkills.get(skillID);
							value += pickedValue;
						}
						JLabel la = skillValueLabels.get(skillID);
						la.setText("" + value);

						String group = skill.getGroup();
						int min;
						if (groupMinimums.containsKey(group)) {
							min = groupMinimums.get(group);
							min = Math.min(value, min);
						} else {
							min = value;
						}
						groupMinimums.put(group, min);
					}

					// Costs are read at picked-1, picked and picked+1 to find the price of the
					// next step and the refund of the last one.
					int plus = CharacterBlueprint.getSkillCost(pickedValue + 1);
					int is = CharacterBlueprint.getSkillCost(pickedValue);
					int minus = CharacterBlueprint.getSkillCost(pickedValue - 1);
					boolean isIncreasable = character.isSkillIncreasable(management, skillID);
					int cost;
					String gain;
					// If getSkillCost returned 1, 3 and 6 for 1, 2 and 3, then at picked value 2
					// the cost is 6 - 3 = 3 and the gain is 3 - 1 = 2; at 0 only the cost is
					// shown, and at 1 the gain is the whole cost of 1.
					switch (pickedValue) {
					case 0:
						// nothing picked yet, so nothing can be gained back
						cost = plus;
						gain = null;
						break;
					case 1:
						// removing the only point returns its full cost
						cost = plus - is;
						gain = String.valueOf(is);
						break;
					default:
						cost = plus - is;
						gain = String.valueOf(is - minus);
						break;
					}
					// A skill that can't be raised shows no cost at all.
					String costString = isIncreasable ? String.valueOf(cost) : null;
					String text = getSkillLabel(skill, character, costString, gain);
					skillNameLabels.get(skillID).setText(text);

					if (skillButtons.containsKey(skillID + "-")) {
						JButton bu = skillButtons.get(skillID + "-"); 
						// Only picked points can be removed, so a value made up only of grants
						// leaves the minus button disabled.
						bu.setEnabled(pickedSkills.containsKey(skillID) && pickedSkills.get(skillID) > 0);
					}
					if (skillButtons.containsKey(skillID + "+")) {
						JButton bu = skillButtons.get(skillID + "+");
						// Points of type "any" always count, plus the pool that matches the
						// skill's main advantage; with 2 any, 1 lore and a lore cost of 3, plus is
						// enabled.
						int remaining = remainingSkillPoints.get(PlayerStat.SKILL_POINTS_ANY);
						switch (skill.getMainAdvantage()) {
						case "enchanting":
							remaining += remainingSkillPoints.get(PlayerStat.SKILL_POINTS_ENCHANTING);
							break;
						case "lore":
							remaining += remainingSkillPoints.get(PlayerStat.SKILL_POINTS_LORE);
							break;
						case "powers":
							remaining += remainingSkillPoints.get(PlayerStat.SKILL_POINTS_POWER);
							break;
						default:
							// only points of type "any" can be used
						}
						bu.setEnabled(isIncreasable && remaining >= cost);
					}
				}
				for (String skillGroup : groupMinimums.keySet()) {
					if (skillGroupLabels.containsKey(skillGroup)) {
						// Groups whose skills have no value label get no entry here and keep their
						// header unchanged.
						String text = " " + skillGroup + " (" + groupMinimums.get(skillGroup) + ")";
						skillGroupLabels.get(skillGroup).setText(text);
					}
				}
			}
			listening = true;
		}
	}

	private String getSkillLabel(Skill skill, CharacterBlueprint blueprint, String cost, String gain) {
		// The result looks like "Name (L; cost 3; gain 2) ", with cost and gain added only when a
		// blueprint is given.
		String text = skill.getName() + " (" + skill.getMainAdvantage().toUpperCase().charAt(0);
		if (blueprint != null) {
			if (cost != null) {
				text += "; cost " + cost;
			}
			if (gain != null) {
				text += "; gain " + gain;
			}
		}
		text += ") ";
		return text;
	}

	/**
	 * Update picked skill and update screen respectively<br>
	 * This only affects picked values, not granted ones
	 * 
	 * @param skill to be updated
	 * @param amount to change by
	 */
	private void updateSkill(Skill skill, int amount) {
		// Works on the parent's current blueprint and pushes the changed map back with
		// setPickedSkillValues.
		CharacterBlueprint blueprint = parent.getCharacterBlueprint();
		String skillID = skill.getID();

		// Clicking either button also shows the skill's details.
		parent.showOption(skill, null);

		int value;
		Map<String, Integer> map = blueprint.getPickedSkillValues();
		if (map.containsKey(skillID)) {
			value = map.get(skillID) + amount;
		} else {
			// A skill not yet picked starts from zero, so its new value is just the amount.
			value = amount;
		}
		// An increase is applied only if the blueprint allows it, which repeats the check that
		// enabled the plus button.
		if (amount > 0 && blueprint.isSkillIncreasable(management, skillID)) {
			map.put(skillID, value);
			blueprint.setPickedSkillValues(map);
		} else if (amount < 0 && blueprint.getPickedSkillValues().keySet().contains(skillID)) {
			// Reaching zero drops the key, so the picked map holds no zero entries and the minus
			// button check stays simple.
			if (value <= 0) {
				map.remove(skillID);
			} else {
				map.put(skillID, value);
			}
			blueprint.setPickedSkillValues(map);
		}
		// A refresh through the parent brings this panel's labels and buttons up to date with the
		// new values.
		parent.update(blueprint, null);
	}

	/**
	 * Update defenses based on what comboBox was clicked<br>
	 * Means the change has to be propagated to other defenses<br>
	 * If all three can't be filled, "no defense" will fill<br>
	 * Don't forget to propagate the changed blueprint to main panel
	 * 
	 * @param changedBox the box that invoked this method
	 */
	private void update(JComboBox<String> changedBox) {
		// An empty selection comes from removeAllItems during a refill and is ignored along with
		// every other event fired while listening is false.
		String selected = StringToolkit.toString(changedBox.getSelectedItem());
		if (listening && StringToolkit.hasContent(selected)) {
			listening = false;
			// The finally block turns listening back on even if a value can't be parsed into a
			// PlayerStat.
			try {
				CharacterBlueprint blueprint = parent.getCharacterBlueprint();
				// The candidates are cut to three and form the pool of defenses still unassigned.
				List<PlayerStat> defenses = blueprint.getDefensePriorityCandidates(management);
				while (defenses.size() > 3) {
					ListToolkit.removeLast(defenses);
				}
				if (!UNDEFINED_DEFENSE.equals(selected)) {
					defenses.remove(PlayerStat.valueOf(selected));
				}
				List<JComboBox<String>> toFill = new ArrayList<>();
				// Other boxes keep their value if it is still in the pool; a value already taken
				// by the changed box is refilled below.
				for (JComboBox<String> cb : cbDefenses) {
					if (cb != changedBox) {
						String value = StringToolkit.toString(cb.getSelectedItem());
						if (StringToolkit.hasContent(value) && !UNDEFINED_DEFENSE.equals(value)) {
							PlayerStat valueAsStat = PlayerStat.valueOf(value);
							// Example: boxes A, B, C with the second changed to A leaves pool [B,
							// C]; the first box's A is missing and is queued, C is removed, and
							// the first box then gets B, giving B, A, C.
							if (!defenses.remove(valueAsStat)) {
								// this value is not available anymore
								toFill.add(cb);
							}
						}
					}
				}
				// Boxes are filled from the front of the remaining pool, or with "no defense" once
				// it is empty.
				for (JComboBox<String> cb : toFill) {
					if (defenses.isEmpty()) {
						cb.setSelectedItem(UNDEFINED_DEFENSE);
					} else {
						cb.setSelectedItem(defenses.remove(0).toString());
					}
				}
				// Collection stops at the first "no defense", so any box after it is ignored.
				List<PlayerStat> defensePriorities = new ArrayList<>();
				for (JComboBox<String> cb : cbDefenses) {
					String s = StringToolkit.toString(cb.getSelectedItem());
					if (UNDEFINED_DEFENSE.equals(s)) {
						break;
					}
					defensePriorities.add(PlayerStat.valueOf(s));
				}
				blueprint.setDefensePriorities(defensePriorities);
				// The changed box is passed as the second argument of parent.update.
				parent.update(blueprint, changedBox);
			} finally {
				listening = true;
			}
			// Re-apply focus to original box (since many changes were done)
			changedBox.requestFocusInWindow();
		}
	}

	private String getSkillString(CharacterBlueprint blueprint, Map<PlayerStat, Integer> remaining, PlayerStat stat) {
		// The total comes from the blueprint's stat value for the same point type.
		return remaining.get(stat) + " / " + blueprint.getStat(management, stat);
	}

	/**
	 * The arguments go in the order any, enchanting, lore, power access, matching the calls in the
	 * constructor and in update.
	 */
	private void setSkillPointString(String any, String crafting, String knowledge, String power) {
		String text = "any: " + any;
		text += "   " + SKILL_POINTS_ENCHANTING + ": " + crafting;
		text += "   " + SKILL_POINTS_LORE + ": " + knowledge;
		text += "   " + SKILL_POINTS_POWER + ": " + power;
		laSkillPoints.setText(text);
	}
}
