/*
 * Builds a display-ready document from a PlayerCharacter, with sections for head, destination,
 * paths, defenses, skills, features, powers, minions and equipment. The main constructor fills
 * these sections in a fixed order, each through addDoc. Text in features, powers and minion powers
 * goes through performReplacements, which uses the shared StringComposer. Features and powers are
 * then sorted into category lists by parseCategoryAndAdd. A final pass rewraps every nested
 * document that has an ID.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ParseInfo;
import de.valnelio.soulstone.chargen.support.StringComposer;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ReadableCharacter extends CustomDocument {

	private static final long serialVersionUID = 384188630238169787L;

	public static final String KEY_HEAD = "head";
	public static final String KEY_DESTINATION = "destination";
	public static final String KEY_PATHS = "paths";
	public static final String KEY_SKILLS = "skills";
	public static final String KEY_DEFENSES = "defenses";
	public static final String KEY_FEATURES = "features";
	public static final String KEY_POWERS = "powers";
	public static final String KEY_MINIONS = "minions";
	public static final String KEY_EQUIPMENT = "equipment";

	/**
	 * Wraps an already built document without recomputing anything from a character.
	 */
	public ReadableCharacter(Document nested) {
		super(nested);
	}

	/**
	 * Reads everything from the character and the management's storage; insertImage controls
	 * whether the picture is embedded as a Base64 string.
	 */
	public ReadableCharacter(PlayerCharacter character, CharacterManagement management, boolean insertImage) {
		Storage db = management.getStorage();

		StringComposer composer = new StringComposer(db, character);

		MutableDocument doc = this.addDoc(KEY_HEAD);
		doc.put("name", character.getName());
		doc.put("level", character.getLevel());
		doc.put("size", PlayerCharacter.determineSize(character.getSize()));

		// These stats go into the head section as plain values under their readable names, unlike
		// speed and the defenses, which also carry remarks.
		for (PlayerStat stat : ListToolkit.convertToList(PlayerStat.HP, PlayerStat.INITIATIVE,
				PlayerStat.RECOVERY_THRESHOLD, PlayerStat.SUSTAIN_CAPACITY, PlayerStat.ATTACK_POOL, PlayerStat.SURGES, PlayerStat.BONUS, PlayerStat.PROWESS)) {
			doc.put(PlayerStat.getStatReadable(stat, false), character.getStat(stat));
		}
		MutableDocument innerDoc = new SimpleDocument();
		innerDoc.put("value", character.getStat(PlayerStat.SPEED));
		List<String> speedRemarks = new ArrayList<>();
		List<String> speedRemarksPreliminary = new ArrayList<>();
		for (String speedRemark : character.getStatTexts(PlayerStat.SPEED)) {
			speedRemark = composer.refactorText(speedRemark, true, null, null);
			speedRemarksPreliminary.add(speedRemark);
		}
		// Sorting the remarks makes the output order stable, and decides which remark is kept
		// first for each mode.
		speedRemarksPreliminary.sort((a, b) -> StringToolkit.compare(a, b));

		Set<String> doneSpeeds = new HashSet<>();
		for (String speedRemark : speedRemarksPreliminary) {
			// The mode is the remark up to its last space, or the whole remark when it has none. The
			// number after it is parsed below.
			String mode = StringToolkit.cutToLast(speedRemark, " ");

			if (doneSpeeds.contains(mode)) {
				continue;
			}
			int maxValue = 0;
			int count = 0;
			boolean withoutValue = false;
			// Every remark that starts with the mode is counted, and the number after the mode and
			// one space is parsed. If any of them has no number, or the remark has no space at
			// all, withoutValue is set.
			for (String speedRemarkOther : speedRemarksPreliminary) {
				if (speedRemarkOther.startsWith(mode)) {
					count++;
					try {
						String speedRemarkOtherShort = speedRemarkOther.substring(mode.length() + 1);
						int value = Integer.parseInt(speedRemarkOtherShort);
						maxValue = Math.max(value, maxValue);
					} catch (Exception idc) {
						withoutValue = true;
					}
				}
			}
			// Without a parsable value the first sorted remark is kept as is; otherwise the
			// remarks merge into one entry of the highest value plus one per extra remark.
			if (withoutValue) {
				speedRemarks.add(speedRemark);
			} else {
				// Example: "fly 4" and "fly 2" give count 2 and maxValue 4, so 4 + 2 - 1 gives
				// "fly 5"; a single "fly 3" stays "fly 3".
				maxValue += count;
				maxValue--;
				speedRemarks.add(mode + " " + maxValue);
			}
			doneSpeeds.add(mode);
		}

		innerDoc.put("remarks", new ArrayList<>(speedRemarks));
		doc.put("speed", innerDoc);
		doc.put("race", character.getRace());
		doc.put("origin", character.getOrigin());

		if (insertImage && character.getPicture() != null) {
			doc.put("image", ImageToolkit.imageToBase64String(character.getPicture()));
		}

		doc = this.addDoc(KEY_DESTINATION);
		doc.put("name", character.getDestination());
		doc.put("elements", new ArrayList<>(character.getDestinationTypes()));
		doc.put("role", character.getRole());

		doc = this.addDoc(KEY_PATHS);
		// A "-" stands in for a missing primary or secondary path, so both keys are always
		// present.
		if (character.getPathCount() > 0) {
			doc.put("primary", character.getPath(0));
		}
		else{
			doc.put("primary","-");
		}
		if (character.getPathCount() > 1) {
			doc.put("secondary", character.getPath(1));
		}else{
			doc.put("secondary","-");
		}

		doc = this.addDoc(KEY_DEFENSES);
		for (PlayerStat stat : PlayerStat.getDefenses()) {
			innerDoc = new SimpleDocument();
			innerDoc.put("value", character.getStat(stat));

			List<String> statRemarks = new ArrayList<>();
			for (String remark : new ArrayList<>(character.getStatTexts(stat))) {
				// Each defense remark passes through the composer before it is stored next to the
				// defense's value.
				remark = composer.refactorText(remark, true, null);

				statRemarks.add(remark);
			}

			innerDoc.put("remarks", new ArrayList<>(statRemarks));
			doc.put(PlayerStat.getStatReadable(stat, false), innerDoc);
		}

		doc = this.addDoc(KEY_SKILLS);
		// Skills are grouped by their group name, and the group's subdocument is created on first
		// use.
		for (Skill skill : management.getSkills()) {
			String group = skill.getGroup();

			if (!doc.has(group)) {
				doc.put(group, new SimpleDocument());
			}

			MutableDocument innerDocument = doc.tryGetDocument(null, group);
			innerDocument.put(skill.getName(), character.getSkillValue(skill.getName()));
		}

		doc = this.addDoc(KEY_FEATURES);
		for (MutableDocument feature : character.getFeatures()) {

			if (StringToolkit.hasContent(feature.getID())) {

				// When the feature's ID resolves to an option with an ID, the feature is replaced
				// by a copy that carries a source block naming that option.
				Option option = DatabaseAccessor.getOptionForAnyDocument(feature.getID(), db);

				if (option != null && StringToolkit.hasContent(option.getID())) {
					feature = this.updateSource(feature, option);
				}
			}

			// The slot may be null; it then gives no ParseInfo slot and no overwrite category.
			Slot slot = character.getSlotById(feature.getID());
			this.performReplacements(feature, composer, null, character, management, slot, true);
			String overwriteCategory = null;

			if (slot != null) {
				overwriteCategory = slot.getOverwriteCategory();
			}

			this.parseCategoryAndAdd(feature, doc, this, feature, overwriteCategory);
		}

		// Each displayed variable with a nonzero value becomes a synthetic feature whose source
		// has type "variable".
		for (VariableInfo variable : Option.DISPLAYED_VARIABLES) {
			int value = character.getVariable(variable.variable);

			if (value != 0) {
				MutableDocument feature = new SimpleDocument();
				feature.put("category", variable.featureCategory);
				// Every "{}" is replaced by the value, for example "+{} damage" with value 3 gives
				// "+3 damage".
				String featureText = variable.getFeatureText(value).replaceAll("\\{\\}", value + "");
				feature.put("text", featureText);

				// artificial source
				SimpleDocument sourceDoc = new SimpleDocument();
				sourceDoc.put("name", variable.variable);
				sourceDoc.put("type", "variable");
				feature.put("source", sourceDoc);

				// Synthetic features skip the raiseless-D rewrite and have no slot, so their
				// category cannot be overwritten.
				this.performReplacements(feature, composer, null, character, management, null, false);
				this.parseCategoryAndAdd(feature, doc, this, feature, null);
			}
		}

		doc = this.addDoc(KEY_POWERS);
		for (MutableDocument power : character.getPowers()) {

			if (StringToolkit.hasContent(power.getID())) {

				Option option = DatabaseAccessor.getOptionForAnyDocument(power.getID(), db);

				if (option != null && StringToolkit.hasContent(option.getID())) {
					power = this.updateSource(power, option);
				}
			}
			power = new Power(new SimpleDocument(DocumentToolkit.getDeepCopy(power)));
			Power p = new Power(power);

			// The "!box" marker is checked on getKeywords(true) before the keywords are rewritten
			// with getKeywords(false), so this check must come first.
			if (p.getKeywords(true).contains("!box")) {
				p.setAdditionalBoxes(1);
			}
			p.setKeywords(p.getKeywords(false));

			Slot slot = character.getSlotById(p.getID());
			this.performReplacements(p, composer, p.getName(), character, management, slot, true);

			String overwriteCategory = null;

			if (slot != null) {
				overwriteCategory = slot.getOverwriteCategory();
			}

			this.parseCategoryAndAdd(p, doc, this, p, overwriteCategory);
		}

		for (MutableDocument minion : character.getMinions()) {

			if (StringToolkit.hasContent(minion.getID())) {

				Option option = DatabaseAccessor.getOptionForAnyDocument(minion.getID(), db);

				if (option != null && StringToolkit.hasContent(option.getID())) {
					minion = this.updateSource(minion, option);
				}
			}

			// Minion powers are rewritten in place inside the minion document.
			for (MutableDocument minionPower : minion.getDocumentList("minionPowers")) {

				Power p = new Power(minionPower);

				Slot slot = character.getSlotById(p.getID());
				this.performReplacements(minionPower, composer, p.getName(), character, management, slot, true);
			}

			// A minion defense such as "+2" is made relative to the character's own value: with a
			// character value of 15, "+2" is stored as "17" and "-1" as "14". Unsigned values stay
			// unchanged. A non-numeric remainder after the sign makes parseInt throw out of the
			// constructor.
			for (PlayerStat defense : PlayerStat.getDefenses()) {
				String key = defense.toString().toLowerCase();
				String defenseString = minion.tryGetString(null, key);

				if (StringToolkit.hasContent(defenseString)) {
					int factor = 0;
					if (defenseString.startsWith("+")) {
						factor = 1;
						defenseString = defenseString.substring(1);
					} else if (defenseString.startsWith("-")) {
						factor = -1;
						defenseString = defenseString.substring(1);
					}
					if (factor != 0) {
						int parsed = Integer.parseInt(defenseString.substring(0));

						minion.put(key, (character.getStat(defense) + (parsed * factor)) + "");
					}
				}
			}

			this.addToList(KEY_MINIONS, this, minion);
		}

		doc = this.addDoc(KEY_EQUIPMENT);
		// Once a main-hand or off-hand item has been seen, any two-handed item met later in
		// ItemSlot order is left out of the output.
		boolean hasBothHands = false;
		for (ItemSlot slot : ItemSlot.values()) {
			Item item = character.getItem(slot);

			if (item != null && (slot == ItemSlot.MAIN_HAND || slot == ItemSlot.OFF_HAND)) {
				hasBothHands = true;
			} else if (slot == ItemSlot.BOTH_HANDS && hasBothHands) {
				item = null;
			}
			if (item != null) {
				// The slot's enum name in camel case becomes the key, and the item's skill ID is
				// resolved to a readable name through the database.
				String key = StringToolkit.toCamelCase(slot.toString());
				MutableDocument itemDoc = new SimpleDocument();
				itemDoc.put("name", item.getName());
				String skillId = item.getSkill();
				String skillName = DatabaseAccessor.getSkillName(db, skillId);
				itemDoc.put("skill", skillName);
				List<String> rules = item.getRules().stream().map(s -> s.toLowerCase()).collect(Collectors.toList());
				itemDoc.put("rules", new ArrayList<>(rules));
				doc.put(key, itemDoc);
			}
		}

		// Last pass over the finished document: every nested document with a non-empty ID is
		// replaced by new SimpleDocument(null, d).
		DocumentToolkit.walkAndReplaceInDocument(this, d -> StringToolkit.hasContent(d.getID()),
				d -> new SimpleDocument(null, d));
	}

	/**
	 * Returns a new document, so callers must reassign their variable to it; the source block
	 * holds the option's type and name.
	 */
	private MutableDocument updateSource(MutableDocument doc, Option source) {

		SimpleDocument newDoc = new SimpleDocument(doc);
		SimpleDocument sourceDoc = new SimpleDocument();
		newDoc.put("source", sourceDoc);
		sourceDoc.put("type", source.getType());
		sourceDoc.put("name", source.getName());

		return newDoc;
	}

	/**
	 * Removes the apostrophe after runs of 1 to 10 D's in brackets, for example "[DDD']" becomes
	 * "[DDD]". Longer runs are left alone.
	 */
	private String replaceRaiselessD(String text) {

		String after = "[";

		for (int i = 0; i < 10; i++) {
			after += "D";

			text = text.replace(after + "']", after + "]");
		}

		return text;
	}

	/**
	 * Only top-level keys are processed. Strings are composed and may get the raiseless-D rewrite;
	 * lists are rewritten only when non-empty and made up entirely of strings, and they never get
	 * the raiseless-D rewrite. Mixed lists, empty lists and nested documents are left untouched.
	 * Each string gets its own ParseInfo built from the other path and the slot.
	 */
	private void performReplacements(MutableDocument doc, StringComposer composer, String powerName,
			PlayerCharacter character, CharacterManagement management, Slot slot, boolean replaceRaiselessD) {
		Path otherPath = StringComposer.getOtherPath(doc, character, management);

		for (String key : doc.getKeys()) {
			Serializable read = doc.get(key);

			if (read instanceof String) {
				ParseInfo parseInfo = new ParseInfo(otherPath, slot);

				String replaced = composer.refactorText((String) read, true, powerName, parseInfo);

				if (replaceRaiselessD) {
					replaced = this.replaceRaiselessD(replaced);
				}
				doc.put(key, replaced);
			} else if (read instanceof List) {
				List<?> readList = (List<?>) read;
				boolean allStrings = true;
				for (Object entry : readList) {
					// Stops at the first non-string entry, which leaves the list untouched.
					if (!allStrings || !(entry instanceof String)) {
						allStrings = false;
						break;
					}
				}

				if (allStrings && !readList.isEmpty()) {
					List<String> stringList = new ArrayList<>();
					for (Object entry : readList) {
						String stringEntry = (String) entry;
						ParseInfo parseInfo = new ParseInfo(otherPath, slot);
						String replaced = composer.refactorText(stringEntry, true, powerName, parseInfo);

						stringList.add(replaced);
					}
					doc.put(key, new ArrayList<>(stringList));
				}
			}
		}
	}

	private String parseCategory(Document doc) {

		// A missing or empty category falls back to "general".
		String category = doc.tryGetString("general", "category");

		if (!StringToolkit.hasContent(category)) {
			category = "general";
		}
		return category;
	}

	private void addToList(String key, MutableDocument addTo, MutableDocument element) {
		// Appends the element and puts a fresh ArrayList copy back under the key.
		List<MutableDocument> list = addTo.getDocumentList(key);
		list.add(element);
		addTo.put(key, new ArrayList<>(list));
	}

	/**
	 * A category starting with "_" targets addToAlternative (the whole character document, in all
	 * current calls) under the name without the underscore. For example "_companion" becomes the
	 * top-level list "companion". Only such categories can be replaced by the slot's trimmed
	 * overwrite category, and that replacement is itself checked for "_".
	 */
	private void parseCategoryAndAdd(Document doc, MutableDocument addTo, MutableDocument addToAlternative,
			MutableDocument element, String overwriteCategory) {
		String category = this.parseCategory(doc);

		if (category.startsWith("_") && StringToolkit.hasContent(overwriteCategory)) {
			category = overwriteCategory.trim();
		}

		if (category.startsWith("_")) {
			this.addToList(category.substring(1), addToAlternative, element);
		} else {
			this.addToList(category, addTo, element);
		}
	}

	/**
	 * Stores a new empty section under the key and returns it, so the caller can fill it.
	 */
	private MutableDocument addDoc(String key) {

		MutableDocument doc = new SimpleDocument();
		this.put(key, doc);

		return doc;
	}
}
