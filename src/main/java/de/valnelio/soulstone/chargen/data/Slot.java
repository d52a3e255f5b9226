package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot on a given level, in which options
 * of the legal types can be picked.
 *
 */
public class Slot extends CustomDocument {

	/**
	 * Unique ID for serialization.
	 */
	private static final long serialVersionUID = -1916747725104495710L;






	/**
	 * Key for the fixed
	 * name of the slot.<br><br>
	 * This is something that
	 * the developer has to
	 * remember, we don't
	 * let users select these.
	 */
	private static final String KEY_SLOT_NAME = "slotName";


	/**
	 * Key for the level this
	 * slot is placed.
	 */
	private static final String KEY_LEVEL = "level";


	/**
	 * Key for the legal pick
	 * types.<br><br>
	 *
	 * These are the types that you are
	 * allowed to buy with the slot that has it
	 * assigned.
	 */
	private static final String KEY_LEGAL_TYPES = "legalTypes";


	/**
	 * Key for the sources to this
	 * slot. These are all a bit more
	 * specific options to a general
	 * option.<br><br>
	 *
	 * A race for example would have
	 * one source: Itself.<br><br>
	 *
	 * A path is different. The character
	 * is supposed to be allowed to buy
	 * all paths he took, but there is also
	 * the possibility to allow even
	 * other paths to be bought.
	 */
	private static final String KEY_SOURCES = "sources";


	/**
	 * Key for the factor
	 * that this slot is
	 * counted.<br><br>
	 *
	 * Values of 1 or less are not stored,
	 * the factor is never below 1.
	 */
	private static final String KEY_FACTOR = "factor";


	/**
	 * Key for the keywords to
	 * this slot, making it possible
	 * to filter by those.
	 */
	private static final String KEY_KEYWORDS = "keywords";


	/**
	 * Key to a subfield with
	 * replacements. Replacements
	 * define what options are allowed
	 * to be picked instead of this
	 * slot, including applied picks.
	 */
	private static final String KEY_REPLACEMENT = "replacements";


	/**
	 * Key for a category to overwrite
	 * the category that this slot gets
	 * inherently be classified as. Can be
	 * null.
	 */
	private static final String KEY_CATEGORY = "category";

	/**
	 * Prefix for a slot connected with an item type.
	 */
	public static final String ITEM_SLOT_PREFIX = "itemSlot";


	/**
	 * Prefix for an enchantment slot.
	 */
	public static final String ENCHANTMENT_PREFIX = "enchantment";







	/**
	 * Type to link associated sources for
	 * afters taking a race.
	 */
	public static final String SLOT_RACE = "race";

	/**
	 * Type order to represent binding the hybrid primary
	 * race.
	 */
	public static final String SLOT_RACE_PRIMARY = "hybrid_primary";

	/**
	 * Type order to represent binding the hybrid secondary
	 * race.
	 */
	public static final String SLOT_RACE_SECONDARY = "hybrid_secondary";

	/**
	 * Type to link associated sources for
	 * afters taking a destination.
	 */
	public static final String SLOT_DESTINATION = "destination";

	/**
	 * Prefix to identify a path slot.
	 */
	public static final String SLOT_PATH_PREFIX = "path";











	/**
	 * Type for a sources
	 * that is races.
	 */
	public static final String SOURCE_RACE = SLOT_RACE;

	/**
	 * Type for a source
	 * that is a destination.
	 */
	public static final String SOURCE_DESTINATION = SLOT_DESTINATION;

	/**
	 * Prefix for a source that is
	 * a path.
	 */
	public static final String SOURCE_PATH_PREFIX = "path";






	/**
	 * Constructor for a slot.<br>
	 *
	 * IMPORTANT: Use an empty list for legal types or sources, if it doesn't have any.
	 *
	 * @param level Level the slot is placed on.
	 * @param slot Name of the slot.
	 * @param legalTypes Types that can be picked in this slot.
	 * @param sources Sources that are allowed to input into this slot.
	 */
	public Slot(final int level, final String slot, final List<String> legalTypes, final List<String> sources) {
		// The document ID is made from level and name, for example level 2 with slot "path" gives
		// "Slot - 2-path". Two slots with the same level and name get the same ID.
		super("Slot - " + level +"-"+ slot);

		// Set level required.
		put(KEY_LEVEL, level);

		// Set slot name.
		put(KEY_SLOT_NAME, slot);

		// Set legal types of this slot.
		put(KEY_LEGAL_TYPES, new ArrayList<String>(legalTypes));

		// Set sources that are allowed to input
		// into this slot.
		put(KEY_SOURCES, new ArrayList<String>(sources));
	}

	public Slot(final MutableDocument nested) {
		super(nested);
	}

	public String getSlotName() {
		// An empty default keeps isItemOrEnchantmentSlot from failing on a slot without a name.
		return(tryGetString("", KEY_SLOT_NAME));
	}

	public int getLevel() {
		return(tryGetInt(0, KEY_LEVEL));
	}

	public List<String> getKeywords() {
		return(getStringList(KEY_KEYWORDS));
	}

	public List<String> getLegalTypes() {
		List<String> legalTypes = getStringList(KEY_LEGAL_TYPES);

		if(legalTypes == null) {
			// Null-proof this one.
			return(new ArrayList<>());
		} else {
			return(legalTypes);
		}
	}

	public List<String> getSources() {
		return(getStringList(KEY_SOURCES));
	}

	public int getFactor() {
		// Make sure that the factor
		// is never below 1.
		return(Math.max(1, tryGetInt(1, KEY_FACTOR)));
	}

	public void setFactor(int factor) {
		// Values of 1 or less remove the key. For example, setFactor(-3) makes getFactor return 1.
		if(factor <= 1) {
			// At this point, it doesn't matter at all
			// what the value is, just remove it.
			remove(KEY_FACTOR);
		} else {
			put(KEY_FACTOR, factor);
		}
	}

	public void setKeywords(List<String> keywords) {
		// A null or empty list removes the key. Otherwise a copy is stored.
		if(keywords == null || keywords.isEmpty()) {
			remove(KEY_KEYWORDS);
		} else {
			put(KEY_KEYWORDS, new ArrayList<String>(keywords));
		}
	}

	/**
	 * Checks if the given pick was made in this slot.
	 *
	 * @param pick Pick to check.
	 * @param management Character management to read the picked option from.
	 * @return <code>true</code> if level, slot name and option type match, <code>false</code> otherwise.
	 */
	public boolean matches(final Choice pick, CharacterManagement management) {
		// A pick matches only if level, slot name and a legal option type all agree.
		boolean levelMatched = pick.getLevel() == getLevel();

		// Check if the slot matches
		// in name.
		boolean slotMatched = pick.getSlot().equals(getSlotName());

		// The picked option may not exist, then the pick does not match.
		Option option = pick.getOption(management);

		if(option == null) {
			return(false);
		}

		boolean legalType = getLegalTypes().contains(option.getType());

		if(levelMatched && slotMatched && legalType) {
			// If everything fits, the pick matches.
			return(true);
		} else {
			return(false);
		}
	}


	/**
	 * Qualified identifier of the slot, aggregates their levels and
	 * names to an identifiable ID.
	 *
	 * <p><b>Example:</b><br>
	 * [Level] - [Slot name]<br><br>
	 * <code>0 - path</code>
	 *
	 * @return Qualified ID of the slot, in the form 'Level - Slot Name'.
	 */
	public String getSlotQualifier() {
		// This matches the "level - slot" form that Requirement.matches uses for slotsToIgnore,
		// for example "3 - race".
		return(StringToolkit.toString(getLevel()) + " - " + StringToolkit.toString(getSlotName()));
	}

	public boolean isItemOrEnchantmentSlot() {
		// Only the item prefix is tested, so a slot counts here only if its name starts with
		// "itemSlot".
		return(getSlotName().startsWith(ITEM_SLOT_PREFIX));
	}

	public void setReplacements(List<String> replacements) {
		if(replacements == null || replacements.isEmpty()) {
			remove(KEY_REPLACEMENT);
		} else {
			put(KEY_REPLACEMENT, new ArrayList<String>(replacements));
		}
	}

	public List<String> getReplacements() {
		return(getStringList(KEY_REPLACEMENT));
	}

	/**
	 * Overwrites the category of this slot. An empty category removes the overwrite.
	 *
	 * @param category Overwritten category, gets trimmed.
	 */
	public void setOverwriteCategory(String category) {
		// Input without content removes the overwrite. Other input is trimmed first, for example "
		// melee " is stored as "melee".
		if(StringToolkit.hasContent(category)) {
			put(KEY_CATEGORY, category.trim());
		} else {
			remove(KEY_CATEGORY);
		}
	}

	/**
	 * Returns the overwritten category of this slot.
	 *
	 * @return Overwritten category. Will be {@code null} if this slot does not overwrite a category.
	 */
	public String getOverwriteCategory() {
		return(tryGetString(null, KEY_CATEGORY));
	}
}
