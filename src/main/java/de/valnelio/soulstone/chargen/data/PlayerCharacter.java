/*
 * Keeps a player character as keyed entries in a document, with getters that pass a default for
 * missing keys and setters that mostly ignore empty or out-of-range input. Per-stat, per-variable,
 * per-skill and per-slot values share one document by building keys from a prefix plus the stat,
 * name or slot. Lists such as paths, powers, minions and features are read, changed and written
 * back whole under a single key. On read, nested documents that are not already the expected type
 * are wrapped in Power, ExportableMinion, Feature, Item or Slot.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Item;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PlayerCharacter extends CustomDocument {

	private static final long serialVersionUID = 3901640689921313718L;

	/**
	 * These strings are the stored keys, so renaming one leaves values saved under the old key
	 * unread.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_RACE = "race";
	private static final String KEY_DESTINATION = "destination";
	private static final String KEY_DESTINATION_TYPES = "destinationTypes";
	private static final String KEY_PATHES = "path";
	private static final String KEY_SIZE = "size";
	private static final String KEY_ORIGIN = "origin";
	private static final String KEY_ROLE = "role";
	private static final String KEY_STAT_PREFIX = "stat_";
	private static final String KEY_STAT_SUFFIX = "_texts";
	private static final String KEY_VARIABLE_PREFIX = "variable_";
	private static final String KEY_SKILL_PREFIX = "skill_";
	private static final String KEY_ITEM_PREFIX = "item_";
	private static final String KEY_SKILL_BASE = "skillBase";
	public static final String KEY_FEATURES = "features";
	public static final String KEY_POWERS = "powers";
	public static final String KEY_MINIONS = "minions";
	private static final String KEY_PICTURE = "picture";

	private static final String KEY_SLOT_IDS = "slotIDMap";

	/**
	 * Size codes run from TINY to HUGE; setSize clamps to this range and determineSize turns a
	 * code into a word.
	 */
	public static final int TINY = -1;
	public static final int NORMAL = 0;
	public static final int LARGE = 1;
	public static final int HUGE = 2;

	public PlayerCharacter(String id) {
		super(id);
	}

	public PlayerCharacter(MutableDocument nested) {
		super(nested);
	}

	public String getName() {
		return this.tryGetString("no name", KEY_NAME);
	}

	/**
	 * Empty input is ignored, so the previous name, or the "no name" default, stays in place; the
	 * same rule holds for race, origin and role.
	 */
	public void setName(String name) {
		if (StringToolkit.hasContent(name)) {
			this.put(KEY_NAME, name);
		}
	}

	public int getLevel() {
		return this.tryGetInt(1, KEY_LEVEL);
	}

	public void setLevel(int level) {
		if (level > 0) {
			this.put(KEY_LEVEL, level);
		}
	}

	public String getRace() {
		return this.tryGetString("no race", KEY_RACE);
	}

	public void setRace(String race) {
		if (StringToolkit.hasContent(race)) {
			this.put(KEY_RACE, race);
		}
	}

	public String getDestination() {
		return this.tryGetString("no destination", KEY_DESTINATION);
	}

	public List<String> getDestinationTypes() {
		return this.getStringList(KEY_DESTINATION_TYPES);
	}

	/**
	 * Blank types are dropped, and nothing is stored unless the destination has content and at
	 * least one type is left, so a destination is never saved without types.
	 */
	public void setDestination(String destination, List<String> destinationTypes) {
		if (StringToolkit.hasContent(destination)) {
			ArrayList<String> actualTypes = new ArrayList<>();
			for (String destinationType : destinationTypes) {
				if (StringToolkit.hasContent(destinationType)) {
					actualTypes.add(destinationType);
				}
			}
			if (!actualTypes.isEmpty()) {
				this.put(KEY_DESTINATION, destination);
				this.put(KEY_DESTINATION_TYPES, actualTypes);
			}
		}

	}

	/**
	 * With no path list this throws directly; with a list, an index outside it throws from
	 * List.get.
	 */
	public String getPath(int index) throws IndexOutOfBoundsException {
		if (!this.has(KEY_PATHES)) {
			throw new IndexOutOfBoundsException();
		}
		List<String> pathes = this.getStringList(KEY_PATHES);
		return pathes.get(index);
	}

	public int getPathCount() {
		if (!this.has(KEY_PATHES)) {
			return 0;
		}
		List<String> pathes = this.getStringList(KEY_PATHES);
		return pathes.size();
	}

	/**
	 * Pads with "-" up to index and then inserts rather than replaces, shifting later entries:
	 * ["a"] with setPath(3,"x") gives ["a","-","-","x"], and ["a","b"] with setPath(0,"z") gives
	 * ["z","a","b"].
	 */
	public void setPath(int index, String path) {
		List<String> pathes = null;
		if (!this.has(KEY_PATHES)) {
			pathes = new ArrayList<>();
		} else {
			pathes = this.getStringList(KEY_PATHES);
		}

		while (pathes.size() < index) {
			pathes.add("-");
		}
		pathes.add(index, path);
		this.put(KEY_PATHES, (Serializable) pathes);
	}

	/**
	 * Drops entries from the end until only startingIndex remain: four paths with startingIndex 1
	 * leave just the first. An empty list is stored even when no paths existed before.
	 */
	public void removePathes(int startingIndex) {
		List<String> pathes = null;
		if (!this.has(KEY_PATHES)) {
			pathes = new ArrayList<>();
		} else {
			pathes = this.getStringList(KEY_PATHES);
		}

		while (pathes.size() > startingIndex) {
			ListToolkit.removeLast(pathes);
		}
		this.put(KEY_PATHES, (Serializable) pathes);
	}

	public String getOrigin() {
		return this.tryGetString("natural", KEY_ORIGIN);
	}

	public void setOrigin(String origin) {
		if (StringToolkit.hasContent(origin)) {
			this.put(KEY_ORIGIN, origin);
		}
	}

	public String getRole() {
		return this.tryGetString("-", KEY_ROLE);
	}

	public void setRole(String role) {
		if (StringToolkit.hasContent(role)) {
			this.put(KEY_ROLE, role);
		}
	}

	public int getSize() {
		return this.tryGetInt(NORMAL, KEY_SIZE);
	}

	/**
	 * Out-of-range codes are clamped rather than rejected: 5 is stored as HUGE (2) and -3 as TINY
	 * (-1).
	 */
	public void setSize(int value) {
		if (value < TINY) {
			value = TINY;
		} else if (value > HUGE) {
			value = HUGE;
		}
		this.put(KEY_SIZE, value);
	}

	/**
	 * The key is "stat_" plus the enum name, and a missing stat falls back to that stat's own
	 * default.
	 */
	public int getStat(PlayerStat stat) {
		return this.tryGetInt(stat.GetDefaultValue(), KEY_STAT_PREFIX + stat.toString());
	}

	public void setStat(PlayerStat stat, int value) {
		this.put(KEY_STAT_PREFIX + stat.toString(), value);
	}

	public int getVariable(String variable) {
		return this.tryGetInt(0, KEY_VARIABLE_PREFIX + variable);
	}

	public void setVariable(String variable, int value) {
		this.put(KEY_VARIABLE_PREFIX + variable, value);
	}

	/**
	 * Builds a new list on every call, so changing the returned list has no effect until it is
	 * written back with put, as AddPower and RemovePower do.
	 */
	public List<Power> getPowers() {
		List<Power> powers = new ArrayList<>();
		if (this.has(KEY_POWERS)) {
			for (MutableDocument doc : this.getDocumentList(KEY_POWERS)) {
				if (doc instanceof Power) {
					powers.add((Power) doc);
				} else {
					powers.add(new Power(doc));
				}
			}
			return powers;
		}
		return powers;
	}

	/**
	 * Duplicates are detected through Power's equals; when the power is already present, nothing
	 * is written.
	 */
	public void AddPower(Power power) {
		List<Power> powers = this.getPowers();
		if (!powers.contains(power)) {
			powers.add(power);
			this.put(KEY_POWERS, (Serializable) powers);
		}

	}

	public void RemovePower(Power power) {
		List<Power> powers = this.getPowers();
		if (powers.contains(power)) {
			powers.remove(power);
			this.put(KEY_POWERS, (Serializable) powers);
		}

	}

	public void resetPowers() {
		this.remove(KEY_POWERS);
	}

	public List<ExportableMinion> getMinions() {
		List<ExportableMinion> minions = new ArrayList<>();
		if (this.has(KEY_MINIONS)) {
			// Plain documents are wrapped in two layers, first as a Minion and then as an
			// ExportableMinion.
			for (MutableDocument doc : this.getDocumentList(KEY_MINIONS)) {
				if (doc instanceof ExportableMinion) {
					minions.add((ExportableMinion) doc);
				} else {
					minions.add(new ExportableMinion(new Minion(doc)));
				}
			}
			return minions;
		}
		return minions;
	}

	public void AddMinion(ExportableMinion minion) {
		List<ExportableMinion> minions = this.getMinions();
		if (!minions.contains(minion)) {
			minions.add(minion);
			this.put(KEY_MINIONS, (Serializable) minions);
		}

	}

	public void RemoveMinion(ExportableMinion power) {
		List<ExportableMinion> minions = this.getMinions();
		if (minions.contains(power)) {
			minions.remove(power);
			this.put(KEY_MINIONS, (Serializable) minions);
		}

	}

	public void resetMinons() {
		this.remove(KEY_MINIONS);
	}

	public List<Feature> getFeatures() {
		List<MutableDocument> features = this.getDocumentList(KEY_FEATURES);
		return features.stream().map(d -> new Feature(d)).collect(Collectors.toList());
	}

	/**
	 * A skill that was never set falls back to the stored skill base, which itself defaults to 0:
	 * with a base of 2 and no "skill_Stealth" entry, the result is 2. Capitalising the first
	 * letter lets "stealth" and "Stealth" share one key.
	 */
	public int getSkillValue(String skill) {
		return this.tryGetInt(this.tryGetInt(0, KEY_SKILL_BASE), KEY_SKILL_PREFIX + StringToolkit.capitalizeFirst(skill));
	}

	public void setSkillValue(String skill, int value) {
		this.put(KEY_SKILL_PREFIX + StringToolkit.capitalizeFirst(skill), value);
	}

	public void setSkillBase(int skillBaseValue) {
		this.put(KEY_SKILL_BASE, skillBaseValue);
	}

	public Item getItem(ItemSlot slot) {
		// The key is "item_" plus the slot's string form; setItem with null removes that key, so
		// this returns null again.
		MutableDocument doc = this.tryGetDocument(null, KEY_ITEM_PREFIX + slot);
		if (doc == null) {
			return null;
		}
		if (doc instanceof Item) {
			return (Item) doc;
		} else {
			return new Item(doc);
		}
	}

	public void setItem(ItemSlot slot, Item item) {
		if (item == null) {
			this.remove(KEY_ITEM_PREFIX + slot);
		} else {
			this.put(KEY_ITEM_PREFIX + slot, item);
		}

	}

	/**
	 * The list is copied before the add, then every feature is rewritten through setFeatures.
	 */
	public void AddFeature(Feature feature) {
		List<Feature> features = new ArrayList<>(this.getFeatures());
		features.add(feature);
		this.setFeatures(features);
	}

	public List<String> getStatTexts(PlayerStat stat) {
		List<String> texts = this.getStringList(KEY_STAT_PREFIX + stat + KEY_STAT_SUFFIX);
		// The shield note is computed on every read and never stored. The list is copied before
		// the note is added, so the stored texts stay unchanged.
		if (stat == PlayerStat.ARC) {
			// every shield proficiency beyond the first adds a bonus note to the armor class
			List<String> prof = this.getStatTexts(PlayerStat.ARMOR_PROFICIENCY);
			int shield = 0;
			for (String p : prof) {
				if (p.equalsIgnoreCase("shield")) {
					shield++;
				}
			}
			// One shield entry adds nothing; three "shield" entries give "+2 while wielding a
			// shield".
			if (shield > 1) {
				String added = "+" + (shield - 1) + " while wielding a shield";
				texts = new ArrayList<>(texts);
				texts.add(added);
			}

			return texts;
		} else {
			return texts;
		}

	}

	public void setStatTexts(PlayerStat stat, List<String> texts) {
		this.put(KEY_STAT_PREFIX + stat + KEY_STAT_SUFFIX, new ArrayList<>(texts));
	}

	/**
	 * Each feature is stored as a SimpleDocument built from DocumentToolkit.getDeepCopy, and
	 * getFeatures wraps these back into Feature objects on read.
	 */
	private void setFeatures(List<Feature> features) {

		ArrayList<MutableDocument> toSave = new ArrayList<>();
		for (Feature feature : features) {
			SimpleDocument copy = new SimpleDocument(DocumentToolkit.getDeepCopy(feature));
			toSave.add(copy);
		}
		this.put(KEY_FEATURES, toSave);
	}

	public void resetFeatures() {
		this.remove(KEY_FEATURES);
	}

	public void setPicture(BufferedImage img) {
		String s = ImageToolkit.imageToBase64String(img);
		// A null result from the encoder removes the stored picture instead of keeping a stale
		// one.
		if (s == null) {
			this.remove(KEY_PICTURE);
		} else {
			this.put(KEY_PICTURE, s);
		}

	}

	public BufferedImage getPicture() {
		String s = this.tryGetString(null, KEY_PICTURE);
		if (s == null) {
			return null;
		}
		return ImageToolkit.base64StringToImage(s);
	}

	public static String determineSize(int size) {
		switch (size) {
		case TINY:
			return "tiny";
		case NORMAL:
			return "normal";
		case LARGE:
			return "large";
		case HUGE:
			return "huge";
		// Codes outside -1..2 read as "gargantuan", although setSize never stores such a code.
		default:
			return "gargantuan";
		}
	}

	/**
	 * The slot map is a nested document: it is fetched, or created empty, changed, and put back
	 * under "slotIDMap". An empty id or a null slot leaves it untouched.
	 */
	public void addSlotById(String elementId, Slot slot) {
		if (StringToolkit.hasContent(elementId) && slot != null) {
			MutableDocument doc = this.tryGetDocument(new SimpleDocument(), KEY_SLOT_IDS);
			doc.put(elementId, slot);
			this.put(KEY_SLOT_IDS, doc);
		}
	}

	public Slot getSlotById(String elementId) {
		MutableDocument doc = this.tryGetDocument(new SimpleDocument(), KEY_SLOT_IDS);
		MutableDocument slotDoc = doc.tryGetDocument(null, elementId);
		if (slotDoc == null) {
			return null;
		}
		return new Slot(slotDoc);
	}

}
