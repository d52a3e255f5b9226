package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportableMinion extends Minion {
	
	private static final long serialVersionUID = 5104763185340476096L;
	private static final String KEY_MINION_POWERS = "minionPowers";
	
	/**
	 * Initializes a new Minion from a Minion template. The template is wrapped in a new document so that
	 * the stored template is not referenced directly.
	 * 
	 * @param template
	 *            to create the new instance from
	 */
	public ExportableMinion(final Minion template) {
		super(new SimpleDocument(template));
	}
	
	/**
	 * Retrieve all Powers for the Minion
	 * 
	 * @return List of Power. If the minion has no Power, it will return an empty List.
	 */
	public List<Power> getPowers() {
		// Always returns a new list. Changing it does not change the minion until the list is
		// written back.
		var powers = new ArrayList<Power>();
		if (this.has(KEY_MINION_POWERS)) {
			for (final MutableDocument m : this.getDocumentList(KEY_MINION_POWERS)) {
				// Entries that are not yet Power instances are wrapped.
				if (m instanceof Power) {
					powers.add((Power)m);
				} else {
					powers.add(new Power(m));
				}
			}
			return powers;
		} else {
			return powers;
		}
	}
	
	/**
	 * Adds a Power to the list of powers
	 * 
	 * @param power
	 *            power to add. Ignored if already present
	 */
	public void AddPower(final Power power) {
		final var powers = this.getPowers();
		// Duplicates are detected through Power's equals.
		if (!powers.contains(power)) {
			powers.add(power);
			// The whole list is written back and replaces the stored entry.
			this.put(KEY_MINION_POWERS, (Serializable) powers);
		}
	}
	
	/**
	 * Removes a specific power from the powers
	 * 
	 * @param power
	 *            power to remove
	 */
	public void RemovePower(final Power power) {
		final var powers = this.getPowers();
		if (powers.contains(power)) {
			powers.remove(power);
			this.put(KEY_MINION_POWERS, (Serializable) powers);
		}
	}
	
	/**
	 * Removes all powers from this minion.
	 */
	public void resetPowers() {
		// After this, getPowers returns an empty list.
		this.remove(KEY_MINION_POWERS);
	}
	
}
