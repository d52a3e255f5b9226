/*
 * Builds the Swing form for editing a Path and moves data both ways between the form and a Path
 * object. The constructor lays out every widget once, including one checkbox per destination type
 * read from the given storage. setPath copies a Path's values into the widgets, and insertPath
 * writes the widget values back into a Path supplied by the caller. The preferred-defense panel is
 * only created inside setPath, so defenses are written by insertPath only after setPath has run at
 * least once.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.swing.support.TextFieldValidator;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.OptionEditor;
import de.valnelio.soulstone.options.ui.editors.PreferredDefensePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class PathEditorHeaderPanel extends AdditionPanel {

	private static final long	serialVersionUID	= 7749032911368392500L;

	private JLabel				laID;
	private JCheckBox			cbAlpha;
	private JTextField			tfGroup;
	private JTextField			tfName;
	private JTextField			tfCoreMechanic;
	private JComboBox<String>	cbDifficultyPlay;
	private JComboBox<String>	cbDifficultyBuild;
	private JComboBox<Integer>	cbSkillStrategy;

	/**
	 * One checkbox per destination type, fixed at construction; each box's text is the type string
	 * used to tick it in setPath and to build a requirement in insertPath.
	 */
	private List<JCheckBox>		typeCheckBoxes;

	private JTextArea			taDescription;
	private JPanel				paDefensesHost;
	/**
	 * Null until the first setPath call, then replaced with a new panel on each call.
	 */
	private PreferredDefensePanel paDefenses;

	private JTextArea			taMajor;
	private JTextArea			taMinor;
	private JTextArea			taTarget;
	private JTextArea			taExploit;

	private JTextField			tfTags;

	public PathEditorHeaderPanel(Storage database) {
		super(2);

		laID = new JLabel("-");
		Font f = laID.getFont();
		laID.setFont(new Font(f.getName(), Font.PLAIN, 10));
		laID.setForeground(ColorDB.FONT_DEACTIVATED);
		cbAlpha = new JCheckBox("Alpha");
		cbAlpha.setFont(new Font(f.getName(), Font.PLAIN, 10));
		cbAlpha.setForeground(ColorDB.FONT_DEACTIVATED);
		JPanel paTop = new JPanel(new BorderLayout());
		paTop.setOpaque(false);
		paTop.add(laID, BorderLayout.CENTER);
		paTop.add(cbAlpha, BorderLayout.EAST);
		JButton buCopyId = new JButton();
		// Copies whatever the id label shows, which is "-" until setPath sets a real id.
		buCopyId.addActionListener(ae -> StringToolkit.writeTextToClipboard(laID.getText()));
		paTop.add(buCopyId, BorderLayout.WEST);
		append(paTop);

		tfName = new JTextField();
		// The name passes only if isLegalName accepts it with these arguments and it does not
		// begin with a space.
		new TextFieldValidator(tfName, name -> {
			return de.valnelio.azatothbasic.toolkit.StringToolkit.isLegalName(name, 0, false, true) && !name.startsWith(" ");
		});
		tfName.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfGroup = new JTextField();
		tfGroup.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		append(SwingToolkit.buildPair(SwingToolkit.addLabel("Name", tfName, 70),
				SwingToolkit.addLabel(" Group", tfGroup, 70)));

		typeCheckBoxes = new ArrayList<>();
		for (String type : DatabaseAccessor.getDestinationTypes(database)) {
			typeCheckBoxes.add(new JCheckBox(type));
		}
		// Zero rows with four columns makes the grid add rows as needed, so six types fill one
		// full row and two boxes of a second.
		JPanel paTypes = new JPanel(new GridLayout(0, 4));
		for (JCheckBox box : typeCheckBoxes) {
			paTypes.add(box);
		}
		append(SwingToolkit.addLabel("Types", paTypes, 70));

		// setPath selects by equal string, so a Path difficulty outside these four words leaves
		// the current selection unchanged, because a non-editable combo ignores unknown items.
		cbDifficultyBuild = new JComboBox<>();
		cbDifficultyBuild.addItem("easy");
		cbDifficultyBuild.addItem("medium");
		cbDifficultyBuild.addItem("hard");
		cbDifficultyBuild.addItem("insane");
		cbDifficultyPlay = new JComboBox<>();
		cbDifficultyPlay.addItem("easy");
		cbDifficultyPlay.addItem("medium");
		cbDifficultyPlay.addItem("hard");
		cbDifficultyPlay.addItem("insane");
		cbSkillStrategy = new JComboBox<>();
		// Adds every integer from the ANY constant to the EVENLY_DISTRIBUTED constant, so the
		// items are raw Integer codes and the renderer below supplies their text.
		for (int i = Path.SKILL_POINT_STRATEGY_ANY; i <= Path.SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED; i++) {
			cbSkillStrategy.addItem(i);
		}
		// Builds a new label for each cell; ANY and any code without its own case fall to the
		// default text.
		cbSkillStrategy.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
			String text;
			switch (value) {
				case Path.SKILL_POINT_STRATEGY_ENCHANTING:	text = "Each level: 2 or 1 crafting";			break;
				case Path.SKILL_POINT_STRATEGY_LORE:	text = "Each level: 2 or 1 knowledge";			break;
				case Path.SKILL_POINT_STRATEGY_POWER:	text = "Each level: 2 or 1 power";				break;
				case Path.SKILL_POINT_STRATEGY_ENCHANTING_LORE:	text = "Each level: 2 craft or 1 knowledge";	break;
				case Path.SKILL_POINT_STRATEGY_ENCHANTING_POWER:	text = "Each level: 2 craft or 1 power";		break;
				case Path.SKILL_POINT_STRATEGY_LORE_ENCHANTING:	text = "Each level: 2 knowledge or 1 craft";	break;
				case Path.SKILL_POINT_STRATEGY_KNOWLEDGE_POWER:	text = "Each level: 2 knowledge or 1 power";	break;
				case Path.SKILL_POINT_STRATEGY_POWER_ENCHANTING:	text = "Each level: 2 power or 1 craft";		break;
				case Path.SKILL_POINT_STRATEGY_POWER_LORE:	text = "Each level: 2 power or 1 knowledge";	break;
				case Path.SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED:	text = "Each level: 1 craft and power or 1 knowledge";	break;
				default:text = "Each level: 1 any";						break;
			}
			return new JLabel(text);
		});
		append(SwingToolkit.buildPair(SwingToolkit.addLabel("Build", cbDifficultyBuild, 70),
				SwingToolkit.addLabel(" Play", cbDifficultyPlay, 70)));

		paDefensesHost = new JPanel(new GridLayout(1, 1));
		append(SwingToolkit.addLabel("Defenses", paDefensesHost, 70));

		// Rows appear in append order, so this row sits below Defenses even though its combo was
		// built earlier.
		append(SwingToolkit.addLabel("Skill strategy",cbSkillStrategy,70));

		taDescription = SwingToolkit.buildTextArea("", true);
		JScrollPane jsp = new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Zero preferred width leaves the width to the layout while asking for a height of 100
		// pixels.
		jsp.setPreferredSize(new Dimension(0, 100));
		append(SwingToolkit.addLabel("Description", jsp, 70));

		tfTags = new JTextField();
		tfTags.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		append(SwingToolkit.addLabel("Tags", tfTags, 70));

		tfCoreMechanic = new JTextField();
		tfCoreMechanic.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		append(SwingToolkit.addLabel("Mechanic", tfCoreMechanic, 70));
		// The 2x2 grid fills row by row, giving Major and Minor on top and Target and Exploit
		// below.
		JPanel paGrid = new JPanel(new GridLayout(2, 2));
		paGrid.setOpaque(false);
		append(paGrid);
		taMajor = SwingToolkit.buildTextArea("", true);
		jsp = new JScrollPane(taMajor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(0, 100));
		paGrid.add(SwingToolkit.addLabel("Major", jsp, 70));
		taMinor = SwingToolkit.buildTextArea("", true);
		jsp = new JScrollPane(taMinor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(0, 100));
		paGrid.add(SwingToolkit.addLabel("Minor", jsp, 70));
		taTarget = SwingToolkit.buildTextArea("", true);
		jsp = new JScrollPane(taTarget, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(0, 100));
		paGrid.add(SwingToolkit.addLabel("Target", jsp, 70));
		taExploit = SwingToolkit.buildTextArea("", true);
		jsp = new JScrollPane(taExploit, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(0, 100));
		paGrid.add(SwingToolkit.addLabel("Exploit", jsp, 70));
	}

	/**
	 * Replaces every field shown in the form with the given Path's values; a null Path is swapped
	 * for a new Path, so the form resets to that object's defaults.
	 */
	public void setPath(Path path) {
		if(path == null) {
			path = new Path();
		}

		laID.setText(path.getID());
		cbAlpha.setSelected(path.isAlpha());

		// The group is shown through formatWord but stored lowercased by insertPath, so the stored
		// form and the displayed form can differ.
		tfGroup.setText(StringToolkit.formatWord(path.getPathGroup()));
		tfName.setText(path.getName());
		tfCoreMechanic.setText(path.getCoreMechanic());
		taDescription.setText(path.getDescription());
		tfTags.setText(ListToolkit.convertToString(path.getTags(), ", "));

		cbSkillStrategy.setSelectedItem(path.getSkillPointStrategy());

		// The old defense panel is removed and a new one built from the three preferred-defense
		// slots; updateUI makes the host redraw its new child.
		paDefensesHost.removeAll();
		paDefenses = new PreferredDefensePanel(path.getPreferredDefense(0), path.getPreferredDefense(1), path.getPreferredDefense(2));
		paDefensesHost.add(paDefenses);
		paDefensesHost.updateUI();

		cbDifficultyBuild.setSelectedItem(path.getBuildDifficulty());
		cbDifficultyPlay.setSelectedItem(path.getPlayDifficulty());

		// Every box is set on or off, so ticks left over from the previously shown path are
		// cleared.
		List<String> types = OptionEditor.getRequiredDestinationTypesForPath(path);
		for (JCheckBox box : typeCheckBoxes) {
			String type = box.getText();
			box.setSelected(types.contains(type));
		}

		String major = path.getMajorApplyEffect();
		String minor = path.getMinorApplyEffect();
		String target = path.getTargetEffect();
		String exploit = path.getExploitEffect();

		// Missing effects are shown as empty text, which insertPath turns back into null.
		taMajor.setText(major == null ? "" : major);
		taMinor.setText(minor == null ? "" : minor);
		taTarget.setText(target == null ? "" : target);
		taExploit.setText(exploit == null ? "" : exploit);
	}

	/**
	 * Writes the form into the given prototype, overwriting its scalar fields. Name, group and
	 * mechanic are trimmed, while the description is stored as typed.
	 */
	public void insertPath(Path pathPrototype) {
		pathPrototype.setAlpha(cbAlpha.isSelected());
		pathPrototype.setName(tfName.getText().trim());
		pathPrototype.setPathGroup(tfGroup.getText().trim().toLowerCase());
		pathPrototype.setDescription(taDescription.getText());
		pathPrototype.setTags(ListToolkit.convertToList(tfTags.getText(), ",", true));
		pathPrototype.setCoreMechanic(tfCoreMechanic.getText().trim());
		// A non-editable combo selects its first added item automatically, so getSelectedItem
		// returns a value here even if setPath never ran.
		pathPrototype.setBuildDifficulty(cbDifficultyBuild.getSelectedItem().toString());
		pathPrototype.setPlayDifficulty(cbDifficultyPlay.getSelectedItem().toString());
		pathPrototype.setSkillPointStrategy((Integer) cbSkillStrategy.getSelectedItem());

		// Defenses stay as they are on the prototype if setPath has not yet built the panel.
		if(paDefenses != null) {
			pathPrototype.setPreferredDefenses(paDefenses.getPrimary(), paDefenses.getSecondary(), paDefenses.getTertiary());
		}

		// Each ticked box becomes its own destination requirement with a freshly generated random
		// id.
		List<Requirement> requirementList = new ArrayList<>();
		for (JCheckBox box : typeCheckBoxes) {
			if(box.isSelected()) {
				requirementList.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), box.getText()));
			}
		}

		String major = taMajor.getText().trim();
		String minor = taMinor.getText().trim();
		String target= taTarget.getText().trim();
		String exploit = taExploit.getText().trim();
		// Text that is blank after trimming is stored as null, the same form that setPath shows as
		// empty.
		pathPrototype.setMajorApplyEffect(StringToolkit.hasContent(major) ? major : null);
		pathPrototype.setMinorApplyEffect(StringToolkit.hasContent(minor) ? minor : null);
		pathPrototype.setTargetEffect(StringToolkit.hasContent(target) ? target : null);
		pathPrototype.setExploitEffect(StringToolkit.hasContent(exploit) ? exploit : null);

		// With no ticked boxes the requirements are left untouched. One ticked box adds its
		// requirement directly. Two or more are wrapped in a single OR requirement; for example,
		// ticking two types adds one OR holding both. The result is appended to the prototype's
		// existing list rather than replacing it.
		if(!requirementList.isEmpty()) {
			List<Requirement> requirements = pathPrototype.getRequirements();
			if(requirementList.size() == 1) {
				requirements.add(requirementList.get(0));
			} else {
				requirements.add(Requirement.buildOrRequirement(StringToolkit.generateRandomID(), requirementList));
			}
			pathPrototype.setRequirements(requirements);
		}
	}

}
