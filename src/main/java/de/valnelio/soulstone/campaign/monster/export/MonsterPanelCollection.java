/*
 * Builds, in the constructor, the Swing panels that render one monster for export at a given
 * challenge rating: a title block, a fluff block, one panel per option and a lore line. Every stat
 * number in the title comes from MonsterStatFactory, fed with the monster's might, role and the CR
 * passed in. Widths derive from PictureExport.COLUMN_WIDTH, and left/right pairs each take half of
 * it. The getters only hand out what the constructor built, so later edits to the monster do not
 * show up in these panels.
 */
package de.valnelio.soulstone.campaign.monster.export;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;
import de.valnelio.soulstone.chargen.ui.support.PictureExport;
import de.valnelio.soulstone.monster.data.Monster;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterOption;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterStatFactory;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Offers a group of panels that together represent a monster.
 */
public class MonsterPanelCollection {

	private JPanel paTitle;
	private JPanel paFluff;
	/**
	 * One entry per monster option, in the order getOptions returns them; empty when the monster
	 * has none.
	 */
	private List<JComponent> paOptions;
	/**
	 * Holds a single lore line, kept as a list so it can be handled like the options.
	 */
	private List<JComponent> paLore;

	/**
	 * Constructor
	 * 
	 * @param monster
	 *            The monster to build panels for.
	 * @param cr
	 *            The challenge rating the stats are calculated for.
	 */
	public MonsterPanelCollection(final Monster monster, final int cr) {
		this.paOptions = new ArrayList<JComponent>();
		this.paLore = new ArrayList<JComponent>();
		final int width = PictureExport.COLUMN_WIDTH;
		final Font font = new JLabel().getFont();
		final Font fontBold = font.deriveFont(Font.BOLD);
		final MonsterMight might = monster.getMonsterMight();
		final MonsterRole role = monster.getMonsterRole();

		// Title: name and type, then the stats at the given CR.
		final AdditionPanel title = new AdditionPanel(0);
		final FixWidthTextPanel paName = new FixWidthTextPanel(monster.getName(), fontBold, width / 2);
		// Joins might, role and CR with single spaces before formatWord, e.g. role BRUTE at CR 4
		// ends in "BRUTE 4".
		final FixWidthTextPanel paType = new FixWidthTextPanel(StringToolkit.formatWord(might + " " + role + " " + cr),
				font, width / 2);
		for (final FixWidthTextPanel pa : ListToolkit.convertToList(paName, paType)) {
			pa.setBackground(ColorDB.BACKGROUND_MINION);
			pa.setForeground(ColorDB.FONT_MINION_TITLE);
		}
		paType.setRightAlignment(true);
		title.append(SwingToolkit.buildPair(paName, paType));
		// The defense values come highest first and go to the defenses in the monster's order.
		final int[] defenses = MonsterStatFactory.getDefenses(might, role, cr);
		String text = "";
		for (int i = 0; i < 5; i++) {
			// With an order starting ARC, DUR and values 15, 13 this builds "ARC 15   DUR 13
			// ...".
			text += monster.getDefenseOrder().get(i) + " " + defenses[i] + "   ";
		}
		// trim drops the three trailing spaces left after the fifth defense.
		title.append(new FixWidthTextPanel(text.trim(), font, width));
		final String ini;
		switch (monster.getInitative()) {
			case MIGHT_BASED:
				ini = MonsterStatFactory.getInitiative(might, role, cr) + "";
				break;
			case SPECIAL:
				ini = "*";
				break;
			default:
				// INI_3 gives "3".
				ini = monster.getInitative().toString().substring(4);
		}
		// The HP line uses the monster's HP factor; initiative is the string chosen by the switch
		// above.
		title.append(new FixWidthTextPanel("HP: " + MonsterStatFactory.getHitpoints(might, role, cr, monster.getHPFactor())
				+ "   Ini: " + ini + "   Damage: " + MonsterStatFactory.getDamage(1d, might, role, false, cr), font, width));
		this.paTitle = title;

		// Fluff: keywords, appearance, background and tactics.
		final AdditionPanel fluff = new AdditionPanel(0);
		fluff.append(new FixWidthTextPanel(ListToolkit.convertToString(monster.getKeywords(), ", "),
				font.deriveFont(Font.ITALIC), width));
		for (final String part : ListToolkit.convertToList(monster.getAppearance(), monster.getBackground(),
				monster.getTacticalAdvice())) {
			fluff.append(new FixWidthTextPanel(part, font, width));
		}
		this.paFluff = fluff;

		// Options: name with keywords, left and right, then the center text.
		for (final MonsterOption option : monster.getOptions()) {
			final AdditionPanel pa = new AdditionPanel(0);
			String name = option.getName();
			// Keywords are appended in angle brackets only when present, so a keyword-free option
			// shows just its name.
			if (!option.getKeywords().isEmpty()) {
				name += " <" + ListToolkit.convertToString(option.getKeywords(), ", ") + ">";
			}
			final FixWidthTextPanel paOptionName = new FixWidthTextPanel(name, fontBold, width);
			paOptionName.setBackground(ColorDB.BACKGROUND_MINION_POWER);
			pa.append(paOptionName);
			final FixWidthTextPanel paRight = new FixWidthTextPanel(option.getRight(), font, width / 2);
			paRight.setRightAlignment(true);
			pa.append(SwingToolkit.buildPair(new FixWidthTextPanel(option.getLeft(), font, width / 2), paRight));
			pa.append(new FixWidthTextPanel(option.getCenter(), font, width));
			this.paOptions.add(pa);
		}

		// Lore: the lore skill that reveals the monster, and its origin.
		this.paLore.add(new FixWidthTextPanel(monster.getName() + ": " + monster.getLoreSkill() + ", origin "
				+ monster.getOrigin(), font, width));
	}

	public JComponent getTitle() {
		return this.paTitle;
	}

	public JComponent getFluff() {
		return this.paFluff;
	}

	/**
	 * Returns the list held by this object, not a copy, so changes by the caller affect it.
	 */
	public List<JComponent> getOptions() {
		return this.paOptions;
	}

	public List<JComponent> getLore() {
		return this.paLore;
	}

	/**
	 * Builds a new label on every call, so each caller gets its own component to add.
	 */
	public static JComponent getLoreTitle() {
		final JComponent rv = new JLabel("Lore");
		return rv;
	}

}
