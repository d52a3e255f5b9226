/*
 * Edits the monster chosen on the editor screen. The basic, fluff and theme panels fill the top
 * row of a 3×3 grid, and a paged list of further components fills the six cells below. display
 * loads a monster into every control while inUpdate is set and currentMonster is null, and it sets
 * currentMonster only at the end. Later control changes go through updateMonsterFromUI or
 * buildImage, which copy the controls into currentMonster, save it through the parent and ask the
 * parent to refresh its list.
 */
package de.valnelio.soulstone.campaign.monster;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.campaign.monster.panels.BasicPanel;
import de.valnelio.soulstone.campaign.monster.panels.FluffPanel;
import de.valnelio.soulstone.campaign.monster.panels.ThemePanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomCheckBox;
import de.valnelio.soulstone.campaign.ui.support.CustomIconPicker;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonsterEditorPanel extends JPanel
{

	private static final long serialVersionUID = 7834257983773132642L;

	private static final int BUTTON_WIDTH = 30;

	public static final int SELECTION_ICON_SIZE = 20;

	private static final int SPACING = 4;

	private MonsterEditor parent;

	private JPanel paCenter;

	private JButton buStart;

	private JButton buLeft;

	private JButton buRight;

	private JButton buEnd;

	/**
	 * Page offset into components; each step of one moves the visible window by two components,
	 * which is one grid column.
	 */
	private int page;

	/**
	 * Components for the six lower grid cells, in display order; display clears and refills it,
	 * and it stays empty when no monster is shown.
	 */
	private List<JComponent> components;

	private JPanel paSkills1;

	private JPanel paSkills2;

	private JPanel paResistances;

	/**
	 * Two checkboxes per skill name. The number of ticked boxes equals how often the skill appears
	 * in the monster's proficiency list, so listing a skill twice ticks both boxes.
	 */
	private Map<String, CustomCheckBox[]> skillBoxes;

	private CustomIconPicker mainIconPicker;

	private CustomIconPicker appendixIconPicker;

	private BasicPanel paBasic;

	private FluffPanel paFluff;

	private ThemePanel paTheme;

	private Monster currentMonster;

	/**
	 * Set while display loads a monster, so that updateMonsterFromUI ignores any change events the
	 * loading causes.
	 */
	private boolean inUpdate;

	public MonsterEditorPanel(MonsterEditor parent)
	{
		super(new BorderLayout(SPACING, SPACING));
		setBackground(UI.COLOR_BACKGROUND);
		this.parent = parent;
		skillBoxes = new HashMap<String, CustomCheckBox[]>();
		currentMonster = null;
		inUpdate = false;
		page = 0;
		components = new ArrayList<JComponent>();
		// Base components
		paBasic = new BasicPanel(this);
		paFluff = new FluffPanel(this);
		paTheme = new ThemePanel(this);
		// Skill compacts
		paSkills1 = new JPanel();
		paSkills1.setLayout(new BoxLayout(paSkills1, BoxLayout.Y_AXIS));
		paSkills1.setBackground(UI.COLOR_BACKGROUND);
		paSkills1.add(buildSkillGroupPanel("body"));
		paSkills1.add(Box.createRigidArea(new Dimension(0, SPACING)));
		paSkills1.add(buildSkillGroupPanel("crafting"));
		paSkills1.add(Box.createRigidArea(new Dimension(0, SPACING)));
		paSkills1.add(buildSkillGroupPanel("environment"));
		paSkills2 = new JPanel();
		paSkills2.setLayout(new BoxLayout(paSkills2, BoxLayout.Y_AXIS));
		paSkills2.setBackground(UI.COLOR_BACKGROUND);
		paSkills2.add(buildSkillGroupPanel("knowledge"));
		paSkills2.add(Box.createRigidArea(new Dimension(0, SPACING)));
		paSkills2.add(buildSkillGroupPanel("social"));
		paSkills2.add(Box.createRigidArea(new Dimension(0, SPACING)));
		paSkills2.add(buildSkillGroupPanel("spellcast"));
		// Resistances compact
		paResistances = new JPanel();
		paResistances.setLayout(new BoxLayout(paResistances, BoxLayout.Y_AXIS));
		paResistances.setBackground(UI.COLOR_BACKGROUND);
		// The rest of the GUI
		JPanel paButtonsLeft = new JPanel(new GridLayout(0, 1, SPACING, SPACING));
		paButtonsLeft.setOpaque(false);
		paButtonsLeft.setPreferredSize(new Dimension(BUTTON_WIDTH, 0));
		paButtonsLeft.setMinimumSize(new Dimension(BUTTON_WIDTH, 0));
		paButtonsLeft.setMaximumSize(new Dimension(BUTTON_WIDTH, 0));
		add(paButtonsLeft, BorderLayout.WEST);
		JPanel paButtonsRight = new JPanel(new GridLayout(0, 1, SPACING, SPACING));
		paButtonsRight.setOpaque(false);
		paButtonsRight.setPreferredSize(new Dimension(BUTTON_WIDTH, 0));
		paButtonsRight.setMinimumSize(new Dimension(BUTTON_WIDTH, 0));
		paButtonsRight.setMaximumSize(new Dimension(BUTTON_WIDTH, 0));
		add(paButtonsRight, BorderLayout.EAST);
		mainIconPicker = new CustomIconPicker(false);
		// A change in either picker makes buildImage rewrite both icons and both colours of the
		// current monster.
		mainIconPicker.addChangeListener(ce -> buildImage());
		paButtonsLeft.add(mainIconPicker);
		appendixIconPicker = new CustomIconPicker(true);
		appendixIconPicker.addChangeListener(ce -> buildImage());
		paButtonsRight.add(appendixIconPicker);
		buLeft = UI.createIconButton("PageLeft", BUTTON_WIDTH - SPACING, ae -> navigateLeft());
		paButtonsLeft.add(buLeft);
		buStart = UI.createIconButton("PageStart", BUTTON_WIDTH - SPACING, ae -> navigateStart());
		paButtonsLeft.add(buStart);
		buRight = UI.createIconButton("PageRight", BUTTON_WIDTH - SPACING, ae -> navigateRight());
		paButtonsRight.add(buRight);
		buEnd = UI.createIconButton("PageEnd", BUTTON_WIDTH - SPACING, ae -> navigateEnd());
		paButtonsRight.add(buEnd);
		// Main content
		paCenter = new JPanel(new GridLayout(3, 3, SPACING, SPACING));
		paCenter.setOpaque(false);
		add(paCenter, BorderLayout.CENTER);
		rebuildMainPanel();
	}

	/**
	 * Builds a 3×2 grid with the group label in the first cell and one panel for each of the five
	 * skills, which fills all six cells; an unknown group gives a panel holding only the label.
	 */
	private JPanel buildSkillGroupPanel(String group)
	{
		JPanel pa = new JPanel(new GridLayout(3, 2));
		pa.setBackground(UI.COLOR_BACKGROUND);
		JLabel laGroup = new JLabel(" " + group + " ");
		laGroup.setForeground(UI.COLOR_FOREGROUND);
		laGroup.setFont(UI.FONT_LABELS_BOLD);
		pa.add(laGroup);
		String[] skills;
		switch (group)
		{
		case "body":
			skills = new String[] { "Agility", "Endurance", "Strength", "Thievery", "Wrestling" };
			break;
		case "social":
			skills = new String[] { "Bluff", "Diplomacy", "Insight", "Intimidate", "Streetwise" };
			break;
		case "environment":
			skills = new String[] { "Heal", "Natural lore", "Perception", "Stealth", "Survival" };
			break;
		case "knowledge":
			skills = new String[] { "Abyssal lore", "Arcane lore", "Divine lore", "Elemental lore", "Undead lore" };
			break;
		case "crafting":
			skills = new String[] { "Armory", "Handicraft", "Mechanics", "Weaponry melee", "Weaponry ranged" };
			break;
		case "spellcast":
			skills = new String[] { "Acessory", "Force magic", "Illusion magic", "Meta magic", "Mind magic" };
			break;
		default:
			skills = new String[] {};
			break;
		}
		for (String skill : skills)
		{
			pa.add(buildSkillPanel(skill));
		}
		return pa;
	}

	private JPanel buildSkillPanel(String skill)
	{
		JPanel pa = new JPanel(new BorderLayout());
		pa.setOpaque(true);
		pa.setBackground(UI.COLOR_BACKGROUND);
		JLabel laGroup = new JLabel(" " + StringToolkit.capitalizeFirst(skill) + " ");
		laGroup.setForeground(UI.COLOR_FOREGROUND);
		laGroup.setFont(UI.FONT_LABELS);
		pa.add(laGroup, BorderLayout.CENTER);
		JPanel paBoxes = new JPanel(new GridLayout(1, 0));
		paBoxes.setOpaque(false);
		pa.add(paBoxes, BorderLayout.WEST);
		int fontSize = UI.FONT_LABELS.getSize();
		Dimension preferred = new Dimension(fontSize, fontSize);
		CustomCheckBox[] boxes = new CustomCheckBox[] { new CustomCheckBox(false), new CustomCheckBox(false) };
		for (CustomCheckBox box : boxes)
		{
			paBoxes.add(box);
			box.setPreferredSize(preferred);
			box.setBackground(UI.COLOR_BACKGROUND);
			box.setForeground(UI.COLOR_FOREGROUND);
			// Every box change goes to updateMonsterFromUI, which saves the whole monster and not
			// only its skills.
			box.addChangeListener(ce -> updateMonsterFromUI());
		}
		// The key is the uncapitalized skill name, and display looks up the monster's proficiency
		// names by this exact key; names without a key are skipped.
		skillBoxes.put(skill, boxes);
		return pa;
	}

	/**
	 * Adds each skill name once per ticked box, so both Stealth boxes ticked adds "Stealth" twice,
	 * in HashMap key order rather than screen order. It then lets the three base panels copy their
	 * fields into the monster and stores it. notifyChange runs even when the guard skips all of
	 * this.
	 */
	public synchronized void updateMonsterFromUI()
	{
		if (currentMonster != null && !inUpdate)
		{
			List<String> skills = new ArrayList<String>();
			for (String key : skillBoxes.keySet())
			{
				for (CustomCheckBox box : skillBoxes.get(key))
				{
					if (box.isChecked())
					{
						skills.add(key);
					}
				}
			}
			currentMonster.setSkillProficiencies(skills);
			paBasic.updateMonster(currentMonster);
			paFluff.updateMonster(currentMonster);
			paTheme.updateMonster(currentMonster);
			parent.store(currentMonster);
		}
		parent.notifyChange();
	}

	/**
	 * Empties the grid and creates nine new cells, so the base panels and the paged components are
	 * placed again on every call.
	 */
	private void rebuildMainPanel()
	{
		// Rebuild grid
		paCenter.removeAll();
		// grid is indexed [column][row]: the loop adds cells row by row, the order in which
		// GridLayout fills paCenter, and stores each cell at grid[x][y].
		JPanel[][] grid = new JPanel[3][];
		for (int x = 0; x < 3; x++)
		{
			grid[x] = new JPanel[3];
		}
		for (int y = 0; y < 3; y++)
		{
			for (int x = 0; x < 3; x++)
			{
				JPanel pa = new JPanel(new GridLayout(1, 1));
				pa.setOpaque(false);
				paCenter.add(pa);
				grid[x][y] = pa;
			}
		}
		// Add base content
		grid[0][0].add(paBasic);
		grid[1][0].add(paFluff);
		grid[2][0].add(paTheme);
		// The six lower cells in column order: the left column top then bottom, then the middle
		// column, then the right column.
		List<JPanel> paOptionPanels = ListToolkit.convertToList(new JPanel[] { grid[0][1], grid[0][2], grid[1][1],
				grid[1][2], grid[2][1], grid[2][2] });
		for (int i = 0; i < 6; i++)
		{
			// Example: on page 0 with the four components display adds, the two skill panels fill
			// the left column, the resistances and the button fill the middle column, and the
			// right column stays empty; page 1 would start at component 2.
			int cIndex = i + 2 * page;
			if (components.size() > cIndex)
			{
				JComponent component = components.get(cIndex);
				JPanel pa = paOptionPanels.get(i);
				pa.add(component);
			}
		}
	}

	private void navigateStart()
	{
	}

	private void navigateLeft()
	{
	}

	private void navigateRight()
	{
	}

	private void navigateEnd()
	{
	}

	private void addOption()
	{
	}

	/**
	 * Turns each picker's folder and name into the path "icons\folder\name", or null when
	 * hasContent rejects them, writes both paths and colours to the monster, stores it and
	 * refreshes the list. parseImageString reads this path format back. Only currentMonster is
	 * checked here, and display keeps it null while loading.
	 */
	private void buildImage()
	{
		if (currentMonster != null)
		{
			// Main icon
			String mainFolder = mainIconPicker.getIconFolder();
			String mainName = mainIconPicker.getIconName();
			Color mainColor = mainIconPicker.getColor();
			String mainPath;
			if (StringToolkit.hasContent(mainFolder, mainName))
			{
				mainPath = "icons\\" + mainFolder + "\\" + mainName;
			}
			else
			{
				mainPath = null;
			}
			// Appendix icon
			String appendixFolder = appendixIconPicker.getIconFolder();
			String appendixName = appendixIconPicker.getIconName();
			Color appendixColor = appendixIconPicker.getColor();
			String appendixPath;
			if (StringToolkit.hasContent(appendixFolder, appendixName))
			{
				appendixPath = "icons\\" + appendixFolder + "\\" + appendixName;
			}
			else
			{
				appendixPath = null;
			}
			// Image
			currentMonster.setIconName(mainPath);
			currentMonster.setIconColor(mainColor);
			currentMonster.setIconAppendixName(appendixPath);
			currentMonster.setIconAppendixColor(appendixColor);
			parent.store(currentMonster);
			parent.notifyChange();
		}
	}

	public synchronized void display(Monster monster)
	{
		// A display call made while another display is still running returns without doing
		// anything.
		if (!inUpdate)
		{
			inUpdate = true;
			// Reset current monster and panel buffers
			currentMonster = null;
			components.clear();
			// Build additional components
			if (monster != null)
			{
				components.add(paSkills1);
				components.add(paSkills2);
				components.add(paResistances);
				// Image
				Pair<String, String> pairMain = parseImageString(monster.getIconName());
				Color colorMain = monster.getIconColor();
				Pair<String, String> pairOff = parseImageString(monster.getIconAppendixName());
				Color colorOff = monster.getIconAppendixColor();
				mainIconPicker.setPickedIcon(pairMain.getFirst(), pairMain.getSecond(), colorMain, false);
				appendixIconPicker.setPickedIcon(pairOff.getFirst(), pairOff.getSecond(), colorOff, false);
				// Skills
				for (String skill : skillBoxes.keySet())
				{
					CustomCheckBox[] array = skillBoxes.get(skill);
					for (CustomCheckBox box : array)
					{
						box.setChecked(false);
					}
				}
				// Each occurrence of a skill ticks the next free box. A third occurrence finds no
				// free box and is dropped.
				for (String skill : monster.getSkillProficiencies())
				{
					// Start with the first possible box
					CustomCheckBox[] array = skillBoxes.get(skill);
					if (array != null)
					{
						for (CustomCheckBox box : array)
						{
							if (!box.isChecked())
							{
								box.setChecked(true);
								break;
							}
						}
					}
				}
				// Button for adding further options
				components.add(UI.createIconButton("Skill", 256, ae -> addOption()));
			}
			// Build page first
			rebuildMainPanel();
			// Build other panels after
			paBasic.updateComponents(monster);
			paFluff.updateComponents(monster);
			paTheme.updateComponents(monster);
			// Assigned only after every control holds the new monster's values, so neither
			// write-back path can copy half-loaded values into it.
			currentMonster = monster;
			parent.getPreview().display(monster);
			inUpdate = false;
		}
	}

	/**
	 * Splits on single backslashes and returns the last two parts as folder and name, so
	 * "icons\animals\wolf" gives ("animals", "wolf"). A string without a backslash gives (null,
	 * null).
	 */
	private Pair<String, String> parseImageString(String imageString)
	{
		Pair<String, String> result;
		if (StringToolkit.hasContent(imageString) && imageString.contains("\\"))
		{
			String[] token = imageString.split("\\\\");
			int l = token.length;
			result = new Pair<String, String>(token[l - 2], token[l - 1]);
		}
		else
		{
			result = new Pair<String, String>(null, null);
		}
		return result;
	}

}
