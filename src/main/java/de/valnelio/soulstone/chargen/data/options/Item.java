/*
 * Stores an item's description, rule strings, legal slots, skill id and proficiency requirements
 * as keys in the wrapped document. Slots and per-slot proficiencies are written as enum names and
 * parsed back on every read. Unparseable slot entries are skipped, and an unparseable or absent
 * proficiency is replaced by a value derived from the rules. Items can be picked multiple times
 * and display only their name.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.List;

public class Item  extends Option {

	private static final long serialVersionUID = -759084009832886147L;

	private static final String KEY_LEGAL_ITEM_SLOTS = "legalItemSlots";

	private static final String KEY_DESCRIPTION = "description";

	private static final String KEY_RULES = "rules";
	
	private static final String KEY_SKILL = "skill";

	/**
	 * Joined with a slot's name to give one key per slot, so each slot can require a different
	 * proficiency.
	 */
	private static final String KEY_REQUIRED_PROFICIENCY_PREFIX = "requiredProficiency";
	
	private static final String KEY_REQUIRED_PROFICIENCY_VALUE = "requiredValue";

	private static final String KEY_REQUIRES_POLEARM_PROFICIENCY = "polearmRequired";
	
	private static final String KEY_REQUIRES_SHIELD_PROFICIENCY = "shieldRequired";
	
	private static final String KEY_REQUIRES_OFFHAND_PROFICIENCY = "offhandRequired";

	/**
	 * @param id the id of the item.
	 */
	public Item(String id) {
		super(id);
		// Only the id constructors set the type "item". The Document constructor keeps whatever
		// type the wrapped data holds.
		setType("item");
	}
	
	/**
	 * Creates a new item with a random id.
	 */
	public Item() {
		this(StringToolkit.generateRandomID());
	}

	/**
	 * @param nested the document to wrap
	 */
	public Item(Document nested) {
		super(nested);
	}
	
	public String getDescription() {
		return tryGetString("", KEY_DESCRIPTION);
	}
	
	public void setDescription(String description) {
		if (StringToolkit.hasContent(description)) {
			put(KEY_DESCRIPTION, description);
		} else {
			remove(KEY_DESCRIPTION);
		}
	}
	
	public List<ItemSlot> getLegalSlots () {
		List<String> list = getStringList(KEY_LEGAL_ITEM_SLOTS);
		List<ItemSlot> slots = new ArrayList<>();
		for (String entry: list) {
			try {
				// A name that matches no ItemSlot constant is dropped, so the result can be
				// shorter than the stored list.
				slots.add(ItemSlot.valueOf(entry));
			} catch(Exception e) {
				// unknown slots are skipped
			}
		}
		return slots;
	}
	
	public void setLegalSlots(List<ItemSlot> slots) {
		// slots must not be null, because the for-each loop throws NullPointerException on null.
		ArrayList<String> list = new ArrayList<>();
		for (ItemSlot slot : slots) {
			list.add(slot.toString());
		}
		put(KEY_LEGAL_ITEM_SLOTS, list);
	}
	
	public PlayerStat getRequiredProficiency(ItemSlot slot) {
		// A value stored for this slot wins. A missing value or one that is not a PlayerStat name
		// falls through to the rule-based defaults below.
		String value = tryGetString(null, KEY_REQUIRED_PROFICIENCY_PREFIX + slot.toString());
		if (value != null) {
			try {
				return PlayerStat.valueOf(value);
			} catch(Exception e) {
				// this is ok, we just have no suitable value here
			}
		}
		
		// try a default option, that is valid in most cases
		if (getRules().contains("gun")) {
			return PlayerStat.GUN_PROFICIENCY;
		}
		if (isRanged(getRules())) {
			return PlayerStat.BOW_PROFICIENCY;
		}
		// everything else uses the main hand
		return PlayerStat.MAIN_HAND_PROFICIENCY;
	}

	private boolean isRanged(List<String> rules) {
		// True as soon as any rule begins with "ranged". An empty rule list gives false.
		for (String rule : rules) {
			if (rule.startsWith("ranged")) {
				return true;
			}
		}
		return false;
	}

	public void setRequiredProficiency(ItemSlot slot, PlayerStat proficiency) {
		put(KEY_REQUIRED_PROFICIENCY_PREFIX + slot.toString(), proficiency.toString());
	}
	
	public int getMinimumProficiencyValue() {
		return tryGetInt(0, KEY_REQUIRED_PROFICIENCY_VALUE);
	}
	
	public void setMinimumProficiencyValue(int minimumValue) {
		// Zero or a negative value removes the key. The getter defaults to 0, so it reads 0 in
		// both cases.
		if (minimumValue <= 0) {
			remove(KEY_REQUIRED_PROFICIENCY_VALUE);
		} else {
			put(KEY_REQUIRED_PROFICIENCY_VALUE, minimumValue);
		}
	}
	
	public boolean requiresShield() {
		return tryGetBoolean(false, KEY_REQUIRES_SHIELD_PROFICIENCY);
	}
	
	public void setShieldRequirement(boolean shieldRequired) {
		// The shield, polearm and offhand flags are stored only when true and read false when
		// absent.
		if (shieldRequired) {
			put(KEY_REQUIRES_SHIELD_PROFICIENCY, true);
		} else {
			remove(KEY_REQUIRES_SHIELD_PROFICIENCY);
		}
	}
	
	public boolean requiresPolearm() {
		return tryGetBoolean(false, KEY_REQUIRES_POLEARM_PROFICIENCY);
	}
	
	public void setPolearmRequirement(boolean polearmRequired) {
		if (polearmRequired) {
			put(KEY_REQUIRES_POLEARM_PROFICIENCY, true);
		} else {
			remove(KEY_REQUIRES_POLEARM_PROFICIENCY);
		}
	}
	
	public boolean requiresOffhand() {
		return tryGetBoolean(false, KEY_REQUIRES_OFFHAND_PROFICIENCY);
	}
	
	public void setOffhandRequirement(boolean offhandRequired) {
		if (offhandRequired) {
			put(KEY_REQUIRES_OFFHAND_PROFICIENCY, true);
		} else {
			remove(KEY_REQUIRES_OFFHAND_PROFICIENCY);
		}
	}

	public List<String> getRules() {
		return getStringList(KEY_RULES);
	}
	
	public void setRules(List<String> rules) {
		// A null or empty list removes the key. Otherwise a copy is stored, so later changes to
		// the caller's list do not reach the document.
		if (rules == null || rules.isEmpty()) {
			remove(KEY_RULES);
		} else {
			put(KEY_RULES, new ArrayList<>(rules));
		}
	}
	
	public String getSkill() {
		// Returns null when no skill id is stored.
		return tryGetString(null, KEY_SKILL);
	}
	
	public void setSkill(String skillID) {
		put(KEY_SKILL, skillID);
	}
	
	@Override
	public boolean isKeyPersistent(String key) {
		// None of the item's keys count as persistent.
		return false;
	}
	
	@Override
	public boolean canBePickedMultipleTimes() {
		// items may be picked multiple times
		return true;
	}
	
    @Override
    public String getDisplayName(CharacterManagement optionSource) {
        return getName();
    }


}
