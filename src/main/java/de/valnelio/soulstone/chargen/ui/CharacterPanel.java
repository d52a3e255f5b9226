/*
 * Shows the current character's name, level, derived stats and descriptive traits in labelled
 * rows, and below them an option display with a checkbox that toggles whether the shown option is
 * rendered using the character. The constructor builds every label and button and files each one
 * into one of three lists; updateCharacter then either disables and blanks everything through
 * those lists (no character) or fills every label from the character. The name, picture and level
 * buttons send their actions to the MainPanel parent, and changeLevel updates the blueprint
 * through the CharacterManagement before asking the parent to refresh. showOption remembers its
 * arguments so the checkbox can redraw the same option.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ParseInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to display information about the character at hand.
 *
 */
public class CharacterPanel extends AdditionPanel
{
	private static final long serialVersionUID = -4898236987082762219L;
	
	private static final int LABEL_SIZE = 80;
	
	private static final int SPACING_BIG = 20;
	private static final int SPACING_MEDIUM = 10;
	private static final int SPACING_SMALL = 5;
	private static final int SPACING_TINY = 5;
	
	private static final String EMPTY_NUMBER = "";
	private static final String EMPTY_TEXT = "";
	
	private JLabel laName;
	private JLabel laLevel;
	
	private JLabel laARC;
	private JLabel laDUR;
	private JLabel laREF;
	private JLabel laWIL;
	private JLabel laMGS;
	
	
	private JLabel laDestinations;
	private JLabel laPathes;
	private JLabel laRace;
	private JLabel laHitpoints;
	private JLabel laSurgeValue;
	private JLabel laRecovery;
	private JLabel laSurges;
	private JLabel laAttack;
	private JLabel laBonus;
	private JLabel laInitiative;
	private JLabel laProwess;
	private JLabel laSustain;
	private JLabel laOrigin;
	private JLabel laSize;
	private JLabel laArmorProficiency;
	private JLabel laRaises;
	private JLabel laSpeed;
	
	private JButton buLevelMinus;
	private JButton buLevelPlus;
	
	/**
	 * Buttons and the checkbox that updateCharacter enables only while a character is present;
	 * buildLevelSpinner adds to this list itself.
	 */
	private List<JComponent> onlyActiveOnCharacterComponents;
	/**
	 * Text labels are blanked with EMPTY_TEXT and number labels with EMPTY_NUMBER when there is no
	 * character; buildStatLabel decides which list a label goes into.
	 */
	private List<JLabel> onlyActiveOnCharacterLabelsText;
	private List<JLabel> onlyActiveOnCharacterLabelsNumber;
	
	private OptionDisplay display;
	private JCheckBox cbUseStats;
	
	/**
	 * Last arguments passed to showOption, kept so the checkbox listener can show the same option
	 * again with the new setting.
	 */
	private Option recentlyShown;
	private ParseInfo recentParseInfo;
	
	private CharacterManagement management;
	private PlayerCharacter currentCharacter;
	
	private MainPanel parent;
	

	public CharacterPanel(MainPanel parent)
	{
		super(2);
		
		this.management = parent.getCharacterManagement();
		this.parent = parent;
		currentCharacter = null;
		
		onlyActiveOnCharacterComponents = new ArrayList<>();
		onlyActiveOnCharacterLabelsNumber = new ArrayList<>();
		onlyActiveOnCharacterLabelsText = new ArrayList<>();
		
		// Fixes the preferred width at 263 pixels; the height of 1 leaves the vertical size to the
		// enclosing layout.
		setPreferredSize(new Dimension(263, 1));
		setBorder(BorderFactory.createEmptyBorder(SPACING_SMALL, SPACING_SMALL, SPACING_SMALL, SPACING_SMALL));
		
		laName = SwingToolkit.buildLabel("---");
		Font f = laName.getFont();
		laName.setFont(new Font(f.getName(), Font.BOLD, 20));
		laName.setHorizontalAlignment(JLabel.CENTER);
		append(laName);
		
		JButton buRandom = SwingToolkit.buildButton("random", "", new ActionListener[] { ae -> parent.randomizeName() });
		onlyActiveOnCharacterComponents.add(buRandom);
		JButton buChange = SwingToolkit.buildButton("change", "", new ActionListener[] { ae -> parent.changeName() });
		onlyActiveOnCharacterComponents.add(buChange);
		JButton buPicture = SwingToolkit.buildButton("picture", "", new ActionListener[] { ae -> parent.setPicture() });
		onlyActiveOnCharacterComponents.add(buPicture);
		
		JPanel paThreeButtons = new JPanel(new GridLayout(1, 0, 3, 3));
		paThreeButtons.add(buRandom);
		paThreeButtons.add(buChange);
		paThreeButtons.add(buPicture);
		append(paThreeButtons);
		
		// The level label is a number label, so it is blanked along with the stats when there is
		// no character.
		laLevel = buildStatLabel(false, SPACING_MEDIUM);
		
		buLevelMinus = buildLevelSpinner(-1);
		buLevelPlus = buildLevelSpinner(1);
		
		JPanel paLevel = new JPanel(new GridLayout(1, 3));
		paLevel.add(buLevelMinus);
		paLevel.add(laLevel);
		paLevel.add(buLevelPlus);
		append(SwingToolkit.addLabel("Level", SwingToolkit.buildPair(SwingToolkit.buildSpace(0), paLevel), LABEL_SIZE));
		
		AdditionPanel paInner = new AdditionPanel(0);
		laRace = buildStatLabel(true, SPACING_SMALL);
		paInner.append(addLabel("Race", laRace, LABEL_SIZE));
		laDestinations = buildStatLabel(true, SPACING_SMALL);
		paInner.append(addLabel("Destinations", laDestinations, LABEL_SIZE));
		laPathes = buildStatLabel(true, SPACING_SMALL);
		paInner.append(addLabel("Pathes", laPathes, LABEL_SIZE));
		
		JPanel pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(new JLabel("ARC"));
		laARC = buildStatLabel(false, SPACING_SMALL);
		pa.add(laARC);
		pa.add(new JLabel("DUR"));
		laDUR = buildStatLabel(false, SPACING_SMALL);
		pa.add(laDUR);
		pa.add(new JLabel("REF"));
		laREF = buildStatLabel(false, SPACING_SMALL);
		pa.add(laREF);
		pa.add(new JLabel("WIL"));
		laWIL = buildStatLabel(false, SPACING_SMALL);
		pa.add(laWIL);
		pa.add(new JLabel("MGS"));
		laMGS = buildStatLabel(false, SPACING_SMALL);
		pa.add(laMGS);
		
		laHitpoints = buildStatLabel(false, SPACING_BIG);
		laSurgeValue = buildStatLabel(false, SPACING_BIG);
		laSurges = buildStatLabel(false, SPACING_BIG);
		laRecovery = buildStatLabel(false, SPACING_BIG);
		laAttack = buildStatLabel(false, SPACING_BIG);
		laBonus = buildStatLabel(false, SPACING_BIG);
		laProwess = buildStatLabel(false, SPACING_BIG);
		laInitiative = buildStatLabel(false, SPACING_BIG);
		laSustain = buildStatLabel(false, SPACING_BIG);
		
		laOrigin = buildStatLabel(true, SPACING_SMALL);
		laSize = buildStatLabel(true, SPACING_SMALL);
		laArmorProficiency = buildStatLabel(true, SPACING_SMALL);
		laRaises = buildStatLabel(true, SPACING_SMALL);
		laSpeed = buildStatLabel(true, SPACING_SMALL);
		
		int labelSize = LABEL_SIZE;
		
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Hitpoints", laHitpoints, labelSize));
		pa.add(addLabel("Surge value", laSurgeValue, labelSize));
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Surges", laSurges, labelSize));
		pa.add(addLabel("Recovery DC", laRecovery, labelSize));
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Attack pool", laAttack, labelSize));
		pa.add(addLabel("Bonus", laBonus, labelSize));
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Initiative", laInitiative, labelSize));
		pa.add(addLabel("Prowess", laProwess, labelSize));
		
		// The text rows below use a narrower caption width of 60 instead of LABEL_SIZE.
		labelSize = 60;
		
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Size", laSize, labelSize));
		pa.add(addLabel("Origin", laOrigin, labelSize));
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Proficiency", laArmorProficiency, labelSize));
		pa.add(addLabel("Raises", laRaises, labelSize));
		pa = new JPanel(new GridLayout(1, 0));
		paInner.append(pa);
		pa.add(addLabel("Speed", laSpeed, labelSize));
		pa.add(addLabel("Sustain cap.", laSustain, labelSize));
		
		paInner.append(SwingToolkit.buildSpace(2));
		
		display = new OptionDisplay(true, parent.getDatabase(), management, parent);
		cbUseStats = new JCheckBox("Use character stats");
		cbUseStats.setSelected(true);
		// Toggling the checkbox redraws the last shown option, so the display switches between the
		// plain and the character-based view at once.
		cbUseStats.addActionListener(ae -> showOption(recentlyShown, recentParseInfo));
		JPanel paDisplayHost = new JPanel(new BorderLayout());
		paDisplayHost.add(display, BorderLayout.CENTER);
		paDisplayHost.add(cbUseStats, BorderLayout.SOUTH);
		onlyActiveOnCharacterComponents.add(cbUseStats);
		
		append(paInner);
		append(paDisplayHost);
	}
	
	
	/**
	 * Builds a borderless 15x15 "+" or "-" button that calls changeLevel with the given step; any
	 * positive step gets "+", anything else "-".
	 */
	private JButton buildLevelSpinner(int changeAmount)
	{
		JButton bu = new JButton(changeAmount > 0 ? "+" : "-");
		bu.setBorder(BorderFactory.createEmptyBorder());
		bu.setOpaque(false);
		bu.addActionListener(ae -> changeLevel(changeAmount));
		bu.setPreferredSize(new Dimension(15, 15));
		onlyActiveOnCharacterComponents.add(bu);
		return bu;
	}
	
	
	/**
	 * Creates a right-aligned label showing "-" until the first updateCharacter call, with a right
	 * inset of the given spacing, and registers it for blanking as text or as a number.
	 */
	private JLabel buildStatLabel(boolean text, int spacing)
	{
		JLabel la = new JLabel("-");
		la.setHorizontalAlignment(JLabel.RIGHT);
		la.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, spacing));
		if (text)
			onlyActiveOnCharacterLabelsText.add(la);
		else
			onlyActiveOnCharacterLabelsNumber.add(la);
		return la;
	}
	
	
	/**
	 * Updates the displayed information with the given character.
	 * 
	 * @param character
	 *            the character
	 */
	public void updateCharacter(PlayerCharacter character)
	{
		currentCharacter = character;
		
		// Re-enables every listed component, the level buttons included, before the bounds check
		// below may disable one again, so a button disabled at a limit works again after the level
		// moves away from it.
		for (JComponent component : onlyActiveOnCharacterComponents)
			component.setEnabled(character != null);
		if (character == null)
		{
			laName.setText("---");
			for (JLabel label : onlyActiveOnCharacterLabelsNumber)
				label.setText(EMPTY_NUMBER);
			for (JLabel label : onlyActiveOnCharacterLabelsText)
				label.setText(EMPTY_TEXT);
			return;
		}
		
		laName.setText(character.getName());
		
		int level = character.getLevel();
		laLevel.setText("" + level);
		// At level 1 only "-" is disabled, at the management's maximum level only "+"; any other
		// level leaves both enabled.
		if (level == 1)
			buLevelMinus.setEnabled(false);
		else if (level == management.getMaxLevel())
			buLevelPlus.setEnabled(false);
		
		laRace.setText(character.getRace());
		String destinations = character.getDestination();
		List<String> destinationTypes = character.getDestinationTypes();
		// Destination types are appended in parentheses, for example "X (a, b)"; with no types the
		// destination is shown on its own.
		if (!destinationTypes.isEmpty())
		{
			destinations = destinations + " (";
			destinations = destinations + ListToolkit.convertToString(destinationTypes, ", ");
			destinations = destinations + ")";
		}
		laDestinations.setText(destinations);
		
		List<String> paths = new ArrayList<>(character.getPathCount());
		for (int i = 0; i < character.getPathCount(); ++i)
			paths.add(character.getPath(i));
		// printList shows "none" when the character has no paths.
		laPathes.setText(printList(paths, "none", ", "));
		
		laARC.setText("" + character.getStat(PlayerStat.ARC));
		laDUR.setText("" + character.getStat(PlayerStat.DUR));
		laREF.setText("" + character.getStat(PlayerStat.REF));
		laWIL.setText("" + character.getStat(PlayerStat.WIL));
		laMGS.setText("" + character.getStat(PlayerStat.MGS));
		
		int hp = character.getStat(PlayerStat.HP);
		laHitpoints.setText("" + hp);
		// Integer division, so hitpoints of 20 give a surge value of 6.
		laSurgeValue.setText("" + hp / 3);
		
		laSurges.setText("" + character.getStat(PlayerStat.SURGES));
		laRecovery.setText("" + character.getStat(PlayerStat.RECOVERY_THRESHOLD));
		laAttack.setText("" + character.getStat(PlayerStat.ATTACK_POOL));
		laBonus.setText("" + character.getStat(PlayerStat.BONUS));
		laProwess.setText("" + character.getStat(PlayerStat.PROWESS));
		laInitiative.setText("" + character.getStat(PlayerStat.INITIATIVE));
		laSustain.setText("" + character.getStat(PlayerStat.SUSTAIN_CAPACITY));
		
		// The raises text always has one D, plus one more per RAISES point: RAISES 2 gives
		// "[DDD]", and zero or a negative value gives "[D]".
		String raises = "[D";
		for (int i = 0; i < character.getStat(PlayerStat.RAISES); ++i)
			raises += "D";
		laRaises.setText(raises + "]");
		
		String armorString;
		// Values from -2 to 0 count as no proficiency, 1 to 3 map to light, chain and plate, and
		// any other value, above 3 or below -2, falls to "carapace".
		switch (character.getStat(PlayerStat.ARMOR_PROFICIENCY))
		{
			case -2:
			case -1:
			case 0:
				armorString = "none";
				break;
			
			case 1:
				armorString = "light";
				break;
			
			case 2:
				armorString = "chain";
				break;
			
			case 3:
				armorString = "plate";
				break;
			
			default:
				armorString = "carapace";
				break;
		}
		laArmorProficiency.setText("" + armorString);
		
		String sizeString;
		// Only sizes -1 to 2 have names; any other value is shown as "undefined".
		switch (character.getSize())
		{
			case -1:
				sizeString = "tiny";
				break;
			
			case 0:
				sizeString = "normal";
				break;
			
			case 1:
				sizeString = "large";
				break;
			
			case 2:
				sizeString = "huge";
				break;
			
			default:
				sizeString = "undefined";
				break;
		}
		laSize.setText("" + sizeString);
		
		laOrigin.setText("" + character.getOrigin());
		
		// The numeric speed comes first, followed by the character's extra speed texts; the joined
		// string is then passed through Option.parseValueBasedString together with the character
		// before it is displayed.
		List<String> speedStuff = new ArrayList<>();
		speedStuff.add("" + character.getStat(PlayerStat.SPEED));
		speedStuff.addAll(character.getStatTexts(PlayerStat.SPEED));
		
		String speedStat = ListToolkit.convertToString(speedStuff, ", ");
		speedStat = Option.parseValueBasedString(speedStat, character);
		laSpeed.setText(speedStat);
	}
	
	
	/**
	 * Returns defaultValue for a null or empty list, otherwise the items joined with the
	 * separator.
	 */
	private String printList(List<String> list, String defaultValue, String separator)
	{
		if (list == null || list.isEmpty())
			return defaultValue;
		return ListToolkit.convertToString(list, separator);
	}
	
	
	/**
	 * Shows the given {@link Option} in the character display at hand, with the given {@link ParseInfo} to parse the
	 * text for nice displays.
	 * 
	 * @param option
	 *            the Option
	 * @param parseInfo
	 *            the info about the Option's acquisition
	 */
	public void showOption(Option option, ParseInfo parseInfo)
	{
		// Without a character, or with the checkbox cleared, the option is shown on its own;
		// otherwise it is shown with the current character and parseInfo.
		if (currentCharacter == null || !cbUseStats.isSelected())
			display.show(option);
		else
			display.show(option, currentCharacter, parseInfo);
		recentlyShown = option;
		recentParseInfo = parseInfo;
	}
	
	
	/**
	 * Changes the character level of the created character.
	 * 
	 * @param amount
	 *            the amount to change the level with; may be negative
	 */
	public void changeLevel(int amount)
	{
		// Works on the parent's blueprint: the management sets its level to the current level plus
		// amount, then the parent is asked to refresh from that blueprint, which in turn leads to
		// updateCharacter and the button bounds there.
		CharacterBlueprint blueprint = parent.getCharacterBlueprint();
		management.changeLevel(blueprint, blueprint.getLevel() + amount);
		parent.update(blueprint, null);
	}
	
	
	/**
	 * A simple tool to add a label to the given JComponent, with a fixed preferred height.
	 * 
	 * @param text
	 *            the label's text
	 * @param toAddTo
	 *            the JComponent to label
	 * @param labelSize
	 *            the label's size
	 * 
	 * @return the JComponent with the label added
	 */
	public static JComponent addLabel(String text, JComponent toAddTo, int labelSize)
	{
		// Fixes the preferred height at 18 pixels so every labelled row is equally tall; the width
		// of 1 leaves the width to the enclosing layout.
		JComponent result = SwingToolkit.addLabel(text, toAddTo, labelSize);
		result.setPreferredSize(new Dimension(1, 18));
		return result;
	}
	
}
