/*
 * Editor panel for a monster's basic data: name, role, might, HP factor, initiative, size, defense
 * order, speeds with movement flags, origin, lore skill, recovery bonus and defense bonus. The
 * constructor builds every input once into paContent and wires each to a listener that asks the
 * parent editor to update the monster from the UI; the name field does this on focus loss.
 * updateComponents copies a monster into the inputs, and updateMonster copies the inputs back into
 * a monster. Values travel through the selectors as strings, mostly enum constant names or
 * numbers, and are parsed again on the way back. The inUpdate flag keeps updateMonster from
 * writing while updateComponents is still filling the inputs.
 */
package de.valnelio.soulstone.campaign.monster.panels;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.monster.MonsterEditorPanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomIconCheckBox;
import de.valnelio.soulstone.campaign.ui.support.CustomSelector;
import de.valnelio.soulstone.campaign.ui.support.CustomSortPanel;
import de.valnelio.soulstone.campaign.ui.support.CustomValueSelector;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;
import de.valnelio.soulstone.monster.data.Monster;
import de.valnelio.soulstone.monster.data.MonsterInitative;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterSize;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

public class BasicPanel extends JPanel {

	private static final long serialVersionUID = 1003485730854617543L;
	/**
	 * Width and height passed to UI.resize for every icon, and also the fixed preferred height of
	 * the name row.
	 */
	private static final int ICON = 20;
	/**
	 * Gap handed to SwingToolkit.buildPair between the two labelled selectors of a row.
	 */
	private static final int PAIR_SPACING = 60;
	/**
	 * HP factors in ascending order. The strings are the selector values, are parsed into the
	 * monster's HP factor and name the icon files. readHPFactor depends on the ascending order.
	 */
	private static final List<String> HP_FRACTIONS = ListToolkit.convertToList(new String[] { "0.1", "0.2", "0.25",
			"0.333", "0.5", "0.667", "0.8", "0.9", "1", "2", "3", "5", "10" });
	private AdditionPanel paContent;
	// Name
	private JTextField tfName;
	// Might
	private CustomValueSelector vsMight;
	// HP
	private CustomValueSelector vsHP;
	// Ini
	private CustomValueSelector vsIni;
	// Size
	private CustomValueSelector vsSize;
	// Recoveries
	private CustomValueSelector vsRecovery;
	// Defense
	private CustomValueSelector vsDefense;

	// Role
	private CustomSelector seRole;
	// Origin
	private CustomSelector seOrigin;
	// Lore
	private CustomSelector seLore;
	// Defense priority
	private CustomSortPanel soDefenses;
	// Speeds
	private CustomValueSelector vsSpeedWalk;
	private CustomValueSelector vsSpeedShift;
	private CustomValueSelector vsSpeedClimb;
	private CustomValueSelector vsSpeedFly;
	private CustomValueSelector vsSpeedSwim;
	private CustomValueSelector vsSpeedTeleport;
	private CustomValueSelector vsSpeedHover;
	// Speed Bonuses

	private CustomIconCheckBox cbHighFlight;
	private CustomIconCheckBox cbFeatherFall;
	private CustomIconCheckBox cbImmobilized;
	private CustomIconCheckBox cbAquatic;

	/**
	 * True while updateComponents is writing into the inputs. Both public update methods are
	 * synchronized on this panel, but a Java monitor lets the same thread re-enter, so only this
	 * flag blocks writes back during a refresh.
	 */
	private boolean inUpdate = false;

	public BasicPanel(final MonsterEditorPanel parent) {
		super(new BorderLayout());
		setOpaque(false);

		// Built once and reattached by updateComponents, which first removes everything from this
		// panel.
		this.paContent = new AdditionPanel(5);

		final BufferedImage voidIcon = UI.resize("Void", ICON, ICON);
		// Name
		this.tfName = new JTextField();
		this.tfName.setBackground(UI.COLOR_BACKGROUND_INPUT);
		this.tfName.setForeground(UI.COLOR_FOREGROUND_INPUT);
		this.tfName.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND_INPUT, 2));
		this.tfName.setFont(UI.FONT_INPUT);
		// The name is committed only when the field loses focus, not on every keystroke.
		this.tfName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				parent.updateMonsterFromUI();
			}
		});
		final JComponent nameToAdd = UI.addLabel("Name", this.tfName);
		// A width of 0 leaves the width to the layout and fixes only the height to the icon size.
		nameToAdd.setPreferredSize(new Dimension(0, ICON));
		this.paContent.append(nameToAdd);

		// Shared by every selector, sort panel and check box below, so any change triggers a full
		// update of the monster from the UI.
		final ChangeListener listener = (change) -> {
			parent.updateMonsterFromUI();
		};

		// Role
		this.seRole = new CustomSelector();
		// Each role is stored by its toString and read back with MonsterRole.valueOf, so this
		// round trip only works while toString returns the constant name.
		this.seRole.add(UI.resize("Role\\Artillery", ICON, ICON), MonsterRole.ARTILLERY.toString());
		this.seRole.add(UI.resize("Role\\Brute", ICON, ICON), MonsterRole.BRUTE.toString());
		this.seRole.add(UI.resize("Role\\Crippler", ICON, ICON), MonsterRole.CRIPPLER.toString());
		this.seRole.add(UI.resize("Role\\Decimator", ICON, ICON), MonsterRole.DECIMATOR.toString());
		this.seRole.add(UI.resize("Role\\Fighter", ICON, ICON), MonsterRole.FIGHTER.toString());
		this.seRole.add(UI.resize("Role\\Leader", ICON, ICON), MonsterRole.LEADER.toString());
		this.seRole.add(UI.resize("Role\\Skirmisher", ICON, ICON), MonsterRole.SKIRMISHER.toString());
		this.seRole.add(UI.resize("Role\\Soldier", ICON, ICON), MonsterRole.SOLDIER.toString());
		this.seRole.addChangeListener(listener);
		this.paContent.append(UI.addLabel("Role", this.seRole));

		// Might and HP
		final List<String> mightStrings = new ArrayList<>();
		final List<BufferedImage> mightIcons = new ArrayList<>();
		final List<String> mightTooltips = new ArrayList<>();
		for (final MonsterMight might : MonsterMight.values()) {
			// The raw toString is the selector value for MonsterMight.valueOf, and the formatted
			// word names the icon file and serves as the tooltip.
			mightStrings.add(might.toString());
			final String format = StringToolkit.formatWord(might.toString());
			mightIcons.add(UI.resize("Might\\" + format, ICON, ICON));
			mightTooltips.add(format);
		}
		this.vsMight = new CustomValueSelector(voidIcon, mightStrings, mightIcons, mightTooltips);
		this.vsMight.setCenterAll(true);
		this.vsMight.addChangeListener(listener);

		final List<BufferedImage> hpIcons = new ArrayList<>();
		final List<String> hpTooltips = new ArrayList<>();
		for (final String hp : HP_FRACTIONS) {
			// Only "1" drops its suffix, giving "HP\HP"; "0.5" gives "HP\HP0.5".
			final String hpPath = "HP\\HP" + (hp.equals("1") ? "" : hp);
			hpIcons.add(UI.resize(hpPath, ICON, ICON));
			// The tooltip is the truncated percentage: "0.25" gives "25 %", "0.333" gives "33 %",
			// "10" gives "1000 %".
			double parsed = Double.parseDouble(hp);
			parsed = parsed * 100.0;
			hpTooltips.add(((int) parsed) + " %");
		}
		this.vsHP = new CustomValueSelector(voidIcon, HP_FRACTIONS, hpIcons, hpTooltips);
		this.vsHP.setCenterAll(true);
		this.vsHP.addChangeListener(listener);

		this.paContent.append(SwingToolkit.buildPair(UI.addLabel("Might", this.vsMight),
				UI.addLabel("HP factor", this.vsHP), PAIR_SPACING));

		// Ini and size
		final List<String> sizeStrings = new ArrayList<>();
		final List<BufferedImage> sizeImages = new ArrayList<>();
		final List<String> sizeTooltips = new ArrayList<>();
		for (final MonsterSize size : MonsterSize.values()) {
			final String format = StringToolkit.formatWord(size.toString());
			sizeStrings.add(size.toString());
			sizeImages.add(UI.resize("Size\\" + format, ICON, ICON));
			sizeTooltips.add(format);
		}
		this.vsSize = new CustomValueSelector(voidIcon, sizeStrings, sizeImages, sizeTooltips);
		this.vsSize.setCenterAll(true);
		this.vsSize.addChangeListener(listener);

		final List<String> iniStrings = new ArrayList<>();
		final List<BufferedImage> iniIcons = new ArrayList<>();
		final List<String> iniTooltips = new ArrayList<>();
		for (final MonsterInitative ini : MonsterInitative.values()) {
			iniStrings.add(ini.toString());
			// INI_1 gets its own case for the singular "1 die"; any other INI_n constant is cut
			// after the four characters "INI_", so INI_3 gets the icon "Ini\3" and the tooltip "3
			// dice".
			switch (ini) {
				case MIGHT_BASED:
					iniIcons.add(UI.resize("Ini\\Calculated", ICON, ICON));
					iniTooltips.add("Calculated");
					break;
				case SPECIAL:
					iniIcons.add(UI.resize("Ini\\Special", ICON, ICON));
					iniTooltips.add("Set by an ability");
					break;
				case INI_1:
					iniIcons.add(UI.resize("Ini\\1", ICON, ICON));
					iniTooltips.add("1 die");
					break;
				default:
					final String dice = ini.toString().substring(4);
					iniIcons.add(UI.resize("Ini\\" + dice, ICON, ICON));
					iniTooltips.add(dice + " dice");
					break;
			}
		}
		this.vsIni = new CustomValueSelector(voidIcon, iniStrings, iniIcons, iniTooltips);
		this.vsIni.setCenterAll(true);
		this.vsIni.addChangeListener(listener);
		this.paContent.append(SwingToolkit.buildPair(UI.addLabel("Initiative", this.vsIni),
				UI.addLabel("Size", this.vsSize), PAIR_SPACING));

		// Defense priority
		final List<String> defenses = new ArrayList<>();
		final List<BufferedImage> defenseIcons = new ArrayList<>();
		// The user sorts these five codes. The export pairs the order with the defense values,
		// highest value first.
		for (final String defense : new String[] { "ARC", "DUR", "REF", "WIL", "MGS" }) {
			defenses.add(defense);
			defenseIcons.add(UI.resize(defense, ICON, ICON));
		}
		this.soDefenses = new CustomSortPanel(defenses, defenseIcons);
		this.soDefenses.addChangeListener(listener);
		this.paContent.append(UI.addLabel("Defenses", this.soDefenses));

		// Speeds
		final JPanel paSpeed = new JPanel(new GridLayout(2, 0, 5, 5));
		paSpeed.setOpaque(false);
		this.paContent.append(UI.addLabel("Speed", paSpeed));

		final List<String> speeds = new ArrayList<>();
		final List<BufferedImage> speedIcons = new ArrayList<>();
		// All seven speed selectors share the values "0" to "12", which setSpeed parses back to
		// ints.
		for (int i = 0; i <= 12; i++) {
			speeds.add("" + i);
			speedIcons.add(UI.resize("Speed\\" + i, ICON, ICON));
		}
		this.vsSpeedWalk = new CustomValueSelector(UI.resize("Speed\\Walk", ICON, ICON), "walk", speeds, speedIcons);
		this.vsSpeedWalk.addChangeListener(listener);
		paSpeed.add(this.vsSpeedWalk);
		paSpeed.add(SwingToolkit.buildSpace(0));
		this.cbHighFlight = new CustomIconCheckBox(UI.resize("Speed\\HighFlight", ICON, ICON), "high flight", false);
		this.cbHighFlight.addChangeListener(listener);
		paSpeed.add(this.cbHighFlight);
		this.cbFeatherFall = new CustomIconCheckBox(UI.resize("Speed\\FeatherFall", ICON, ICON), "feather fall", false);
		this.cbFeatherFall.addChangeListener(listener);
		paSpeed.add(this.cbFeatherFall);
		this.cbAquatic = new CustomIconCheckBox(UI.resize("Speed\\Aquatic", ICON, ICON), "aquatic", false);
		this.cbAquatic.addChangeListener(listener);
		paSpeed.add(this.cbAquatic);
		this.cbImmobilized = new CustomIconCheckBox(UI.resize("Speed\\Immobilized", ICON, ICON), "immobilized", false);
		this.cbImmobilized.addChangeListener(listener);
		paSpeed.add(this.cbImmobilized);
		this.vsSpeedShift = new CustomValueSelector(UI.resize("Speed\\Shift", ICON, ICON), "shift", speeds, speedIcons);
		this.vsSpeedShift.addChangeListener(listener);
		paSpeed.add(this.vsSpeedShift);
		this.vsSpeedClimb = new CustomValueSelector(UI.resize("Speed\\Climb", ICON, ICON), "climb", speeds, speedIcons);
		this.vsSpeedClimb.addChangeListener(listener);
		paSpeed.add(this.vsSpeedClimb);
		this.vsSpeedFly = new CustomValueSelector(UI.resize("Speed\\Fly", ICON, ICON), "fly", speeds, speedIcons);
		this.vsSpeedFly.addChangeListener(listener);
		paSpeed.add(this.vsSpeedFly);
		this.vsSpeedSwim = new CustomValueSelector(UI.resize("Speed\\Swim", ICON, ICON), "swim", speeds, speedIcons);
		this.vsSpeedSwim.addChangeListener(listener);
		paSpeed.add(this.vsSpeedSwim);
		this.vsSpeedTeleport = new CustomValueSelector(UI.resize("Speed\\Teleport", ICON, ICON), "teleport", speeds,
				speedIcons);
		this.vsSpeedTeleport.addChangeListener(listener);
		paSpeed.add(this.vsSpeedTeleport);
		this.vsSpeedHover = new CustomValueSelector(UI.resize("Speed\\Hover", ICON, ICON), "hover", speeds, speedIcons);
		this.vsSpeedHover.addChangeListener(listener);
		paSpeed.add(this.vsSpeedHover);

		// Origin
		this.seOrigin = new CustomSelector();
		for (final String origin : DatabaseCharacterManagement.ORIGINS) {
			this.seOrigin.add(UI.resize("Origin\\" + origin, ICON, ICON), origin);
		}
		this.seOrigin.addChangeListener(listener);
		this.paContent.append(UI.addLabel("Origin", this.seOrigin));

		// Lore skill
		this.seLore = new CustomSelector();
		for (final String lore : UI.getFilenames("Lore")) {
			// The value is the lowercased file name, while the icon path keeps the original case.
			this.seLore.add(UI.resize("Lore\\" + lore, ICON, ICON), lore.toLowerCase());
		}
		this.seLore.addChangeListener(listener);
		this.paContent.append(UI.addLabel("Lore skill", this.seLore));

		// Recovery and defense bonus
		final List<BufferedImage> recoveryImages = new ArrayList<>();
		final List<BufferedImage> defenseBonusImages = new ArrayList<>();
		// Positive entries carry an explicit '+' so they match the strings updateComponents
		// builds. The defense bonus selector reuses the same values and tooltips with its own
		// icons.
		final List<String> recoveryStrings = ListToolkit.convertToList(new String[] { "-3", "-2", "-1", "0", "+1",
				"+2", "+3" });
		for (String recoveryFileName : recoveryStrings) {
			recoveryImages.add(UI.resize("Recoveries\\" + recoveryFileName, ICON, ICON));
			defenseBonusImages.add(UI.resize("Defenses\\" + recoveryFileName, ICON, ICON));
		}
		final List<String> recoveryTooltips = ListToolkit.convertToList(new String[] { "-3", "-2", "-1", "no change",
				"+1", "+2", "+3" });
		this.vsRecovery = new CustomValueSelector(voidIcon, recoveryStrings, recoveryImages, recoveryTooltips);
		this.vsRecovery.setCenterAll(true);
		// The recovery selector starts at "0".
		this.vsRecovery.setValue("0", true);
		this.vsRecovery.addChangeListener(listener);

		this.vsDefense = new CustomValueSelector(voidIcon, recoveryStrings, defenseBonusImages, recoveryTooltips);
		this.vsDefense.setCenterAll(true);
		this.vsDefense.addChangeListener(listener);

		this.paContent.append(SwingToolkit.buildPair(UI.addLabel("Recovery", this.vsRecovery),
				UI.addLabel("Defense bonus", this.vsDefense), PAIR_SPACING));
	}

	/**
	 * Updates the given monster from the contents of the basic panel.
	 * 
	 * @param target
	 *            The target to be updated in accordance to the contents of the panel.
	 */
	public synchronized void updateMonster(final Monster target) {
		// Does nothing for a null target or while updateComponents is running.
		if (target != null && !this.inUpdate) {
			target.setName(this.tfName.getText().trim());
			// Enum valueOf throws IllegalArgumentException if a selector value is not a constant
			// name, and the monster is then left partly updated.
			target.setMonsterMight(MonsterMight.valueOf(this.vsMight.getValue()));
			// Stores the chosen fraction as a double, e.g. "0.333" becomes 0.333.
			target.setHPFactor(Double.parseDouble(this.vsHP.getValue()));
			target.setInitative(MonsterInitative.valueOf(this.vsIni.getValue()));
			target.setSize(MonsterSize.valueOf(this.vsSize.getValue()));
			target.setMonsterRole(MonsterRole.valueOf(this.seRole.getSelected()));
			target.setOrigin(this.seOrigin.getSelected());
			target.setLoreSkill(this.seLore.getSelected());
			target.setDefenseOrder(this.soDefenses.getOrder());

			this.setSpeed(target, "walk", this.vsSpeedWalk);
			this.setSpeed(target, "shift", this.vsSpeedShift);
			this.setSpeed(target, "climb", this.vsSpeedClimb);
			this.setSpeed(target, "swim", this.vsSpeedSwim);
			this.setSpeed(target, "fly", this.vsSpeedFly);
			this.setSpeed(target, "teleport", this.vsSpeedTeleport);
			this.setSpeed(target, "hover", this.vsSpeedHover);
			target.setHighFlight(this.cbHighFlight.isSelected());
			target.setFeatherFall(this.cbFeatherFall.isSelected());
			target.setAquatic(this.cbAquatic.isSelected());
			target.setImmobilized(this.cbImmobilized.isSelected());

			try {
				// Integer.parseInt accepts a leading '+', so "+2" gives 2; any parse failure falls
				// back to 0.
				target.setRecoveryBonus(Integer.parseInt(this.vsRecovery.getValue()));
			} catch (final Exception e) {
				target.setRecoveryBonus(0);
			}
			try {
				target.setDefenseBonus(Integer.parseInt(this.vsDefense.getValue()));
			} catch (final Exception e) {
				target.setDefenseBonus(0);
			}
		}
	}

	/**
	 * Unlike the bonuses, a non-numeric value is not caught here and the NumberFormatException
	 * propagates to updateMonster's caller.
	 */
	private void setSpeed(final Monster target, final String type, final CustomValueSelector cvs) {
		final int value = Integer.parseInt(cvs.getValue());
		target.setSpeed(type, value);
	}

	/**
	 * Updates contents of the panel to match the given monster. Without a monster the panel is left empty.
	 * 
	 * @param source
	 *            The monster whose status is to be matched.
	 */
	public synchronized void updateComponents(final Monster source) {
		if (!this.inUpdate) {
			// Set before the first input changes, so updateMonster ignores any change events fired
			// while the fields are filled; reset at the end.
			this.inUpdate = true;

			// Clears the panel on every call; the content is added back only when there is a
			// monster.
			this.removeAll();
			if (source != null) {
				this.add(this.paContent, BorderLayout.NORTH);
				this.tfName.setText(source.getName());
				this.vsMight.setValue(source.getMonsterMight().toString(), true);
				// The stored factor may be any double, so it is snapped to a listed fraction
				// first.
				this.vsHP.setValue(this.readHPFactor(source.getHPFactor()), true);
				this.vsIni.setValue(source.getInitative().toString(), true);
				this.vsSize.setValue(source.getSize().toString(), true);
				this.seRole.setSelected(source.getMonsterRole().toString());
				this.seOrigin.setSelected(source.getOrigin());
				this.soDefenses.setOrder(source.getDefenseOrder());
				this.seLore.setSelected(source.getLoreSkill());

				this.vsSpeedWalk.setValue(source.getSpeed("walk") + "", true);
				this.vsSpeedShift.setValue(source.getSpeed("shift") + "", true);
				this.vsSpeedClimb.setValue(source.getSpeed("climb") + "", true);
				this.vsSpeedFly.setValue(source.getSpeed("fly") + "", true);
				this.vsSpeedSwim.setValue(source.getSpeed("swim") + "", true);
				this.vsSpeedTeleport.setValue(source.getSpeed("teleport") + "", true);
				this.vsSpeedHover.setValue(source.getSpeed("hover") + "", true);
				// The selector values of positive bonuses carry a '+', e.g. "+2".
				this.vsDefense.setValue((source.getDefenseBonus() > 0 ? "+" : "") + source.getDefenseBonus(), true);
				this.vsRecovery.setValue((source.getRecoveryBonus() > 0 ? "+" : "") + source.getRecoveryBonus(), true);
				this.cbHighFlight.setSelected(source.hasHighFlight());
				this.cbFeatherFall.setSelected(source.hasFeatherFall());
				this.cbAquatic.setSelected(source.isAquatic());
				this.cbImmobilized.setSelected(source.isImmobilized());
			}
			// Refreshes the look after the components were removed and possibly added again.
			this.updateUI();
			this.inUpdate = false;
		}
	}

	// Picks the smallest listed fraction not below the factor, "1" if none fits.
	private String readHPFactor(final double factor) {
		for (final String fraction : HP_FRACTIONS) {
			final double parse = Double.parseDouble(fraction);
			if (factor <= parse) {
				return fraction;
			}
		}
		return "1";
	}
}
