package de.valnelio.soulstone.campaign.monster.export;

import de.valnelio.soulstone.monster.data.Monster;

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
	private List<JComponent> paOptions;
	private List<JComponent> paLore;

	/**
	 * Constructor
	 * 
	 * @param monster
	 *            The monster to build panels for.
	 * @param cr
	 */
	public MonsterPanelCollection(final Monster monster, final int cr) {
		this.paOptions = new ArrayList<JComponent>();
		this.paLore = new ArrayList<JComponent>();
	}

	public JComponent getTitle() {
		return this.paTitle;
	}

	public JComponent getFluff() {
		return this.paFluff;
	}

	/**
	 * Returns the live list, so anything a caller adds changes this collection.
	 */
	public List<JComponent> getOptions() {
		return this.paOptions;
	}

	public List<JComponent> getLore() {
		return this.paLore;
	}

	/**
	 * Builds a new label on every call, because a Swing component can sit in only one container at
	 * a time.
	 */
	public static JComponent getLoreTitle() {
		final JComponent rv = new JLabel("Lore");
		return rv;
	}

}
