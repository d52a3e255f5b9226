/*
 * Wraps a key-value document as an option with a type, fixed flags and numbers, all stored under
 * constant keys. The elite and hybrid setters write a key only for true and remove it for false.
 * The soulstone and enchant DC setters remove their key for values below 1, so the getters fall
 * back to 1 and 10. getDisplayName joins the name, an elite marker, the lower-cased type and the
 * clear text of a chosen set of requirement types.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * An option that is given by the campaign master.
 *
 */
public class CustomOption extends Option {

	private static final long serialVersionUID = 2840184863001125907L;

	private static final String KEY_ELITE = "isElite";

	private static final String KEY_MULTIPICK = "multipick";
	
	private static final String KEY_SOULSTONES = "soulstones";

	private static final String KEY_ENCHANT_DC = "enchantDC";

	private static final String KEY_HYBRID = "isHybrid";
	
	public static final String TYPE_EXPLOIT = "exploit";
	
	public static final String TYPE_TRAIT = "trait";

	public static final String TYPE_UTILITY = "utility";

	public static final String TYPE_EXPERTISE = "expertise";

	public static final String TYPE_KEYSTONE = "keystone";

	public static final String TYPE_BASIC = "basic";

	public static final String TYPE_PERK = "perk";

	public static final String TYPE_BOON = "boon";

	public static final String TYPE_AUTO = "auto";

	public static final String TYPE_CHEER = "cheer";

	public static final String TYPE_BACKGROUND = "background";

	public static final String TYPE_STORY = "story";

	public static final String TYPE_DEED = "deed";

	/**
	 * @param nested the document to wrap.
	 */
	public CustomOption(Document nested) {
		super(nested);
	}

	public CustomOption(String type) {
		// A random id from StringToolkit is used when none is given, so each call gets its own new
		// document.
		this(type, StringToolkit.generateRandomID());
	}
	
	public CustomOption(String type, String id) {
		// A new SimpleDocument is built for the id and the type is written into it. The Document
		// constructor instead wraps existing data and leaves its type unchanged.
		super(new SimpleDocument(id));
		setType(type);
	}

	public boolean isElite() {
		return tryGetBoolean(false, KEY_ELITE);
	}
	
	/**
	 * Only true is stored. Removing the key for false makes isElite read its default false, which
	 * keeps the document free of redundant entries.
	 */
	public void setElite(boolean isElite) {
		if (isElite) {
			put(KEY_ELITE, true);
		} else {
			remove(KEY_ELITE);
		}
	}

	public boolean usesOtherPath() {
		return tryGetBoolean(false, KEY_HYBRID);
	}

	public void setUsesOtherPath(boolean otherPath) {
		if (otherPath) {
			put(KEY_HYBRID, true);
		} else {
			remove(KEY_HYBRID);
		}
	}

	public int getRequiredSoulstones() {
		// Defaults to 1 when the key is absent.
		return tryGetInt(1, KEY_SOULSTONES);
	}

	public void setRequiredSoulstones(int soulstones) {
		// Any value below 1, such as 0 or -3, removes the key, so the getter then returns 1 and
		// not the value passed in.
		if (soulstones < 1) {
			remove(KEY_SOULSTONES);
		} else {
			put(KEY_SOULSTONES, soulstones);
		}
	}
	
	public int getEnchantDC() {
		// Defaults to 10, so setEnchantDC(0) reads back as 10.
		return tryGetInt(10, KEY_ENCHANT_DC);
	}

	public void setEnchantDC(int enchantDC) {
		if (enchantDC < 1) {
			remove(KEY_ENCHANT_DC);
		} else {
			put(KEY_ENCHANT_DC, enchantDC);
		}
	}
	
	@Override
	public boolean isKeyPersistent(String key) {
		// No key of this class counts as persistent. PathSegment overrides this to keep its
		// per-path level keys.
		return false;
	}

	@Override
	public boolean canBePickedMultipleTimes() {
		return tryGetBoolean(false, KEY_MULTIPICK);
	}

	public void setMultiplePick(boolean multipick) {
		// Unlike the other flags, false is written explicitly instead of removed.
		// canBePickedMultipleTimes reads false in both cases.
		put(KEY_MULTIPICK, multipick);
	}

	@Override
	public String getDisplayName(CharacterManagement optionSource) {
		// Example: name "Blade", elite, type "EXPLOIT" and one level requirement give "Blade
		// (elite exploit; X)", where X is that requirement's clear text.
		String display = getName() + " (";
		if (isElite()) {
			display += "elite ";
		}
		display += getType().toLowerCase();
		List<String> requirementStrings = new ArrayList<>();
		for (Requirement r : getRequirements()) {
			// only these requirement types are shown in the display name
			switch(r.getRequirementType()) {
				case "equipment_item", "race", "level", "off",
					"racialFamily", "path", "pathGroup", "type" -> {
					requirementStrings.add(r.getRequiredClearText(optionSource));						
				}
				// Requirement types not listed are left out of the label without any notice.
				default -> {
				}
			}
		}
		// The "; " separator is added only when at least one listed requirement exists, so a plain
		// option reads "Blade (exploit)".
		if (!requirementStrings.isEmpty()) {
			display += "; ";
			display += ListToolkit.convertToString(requirementStrings, ", ");
		}
		display += ")";
		return display;
	}
	
}
