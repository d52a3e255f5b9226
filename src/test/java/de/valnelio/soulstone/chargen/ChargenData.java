/*
 * Builds the test option set in code: each option is constructed, given fields and stored into the
 * passed storage under its own type, and the one rule is stored separately. Options refer to each
 * other by id or by object: the human race and blade path both grant the SKILL id, the perk's
 * skill requirement names it, and the enchantment's requirement holds the longsword item. fill
 * returns the storage it was given, so callers can fill and assign in one step. main writes the
 * same set into a file system storage.
 */
package de.valnelio.soulstone.chargen;

import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.rules.data.Rule;

/**
 * A small option set stored as the option editor stores it (container = option type, rules under
 * "rules"): a race, a destination, a path with a level 2 segment, a skill, an item with an
 * enchantment, a perk and a rule. main(dir) writes it into FileSystemStorage(dir).
 */
public final class ChargenData {

	/**
	 * Id of the only skill. Tests use it to set and check picked skill values, and the race, path
	 * and perk below refer to it.
	 */
	public static final String SKILL = "sk-lockpicking";

	public static Storage fill(Storage db) throws Exception {
		Skill skill = new Skill(SKILL);
		// Lower case because the character tests look the skill up as lockpicking.
		skill.setName("lockpicking");
		skill.setGroup("finesse");
		skill.setMainAdvantage(Skill.ADVANTAGE_LORE);
		store(db, skill);

		Race race = new Race("race-human");
		race.setName("Human");
		race.setPreferredDefenses(PlayerStat.DUR, PlayerStat.REF, PlayerStat.WIL);
		race.setStatBonus(PlayerStat.RAISES, 1);
		race.setStatBonus(PlayerStat.SKILL_POINTS_LORE, 3);
		race.setGrantedSkills(ListToolkit.convertToList(new SkillGrant(SKILL, 1)));
		// The core racial part is read, changed and set back. The main panel test expects the
		// <primarypath> tag in its feature to read your primary path before any path is picked.
		Option core = race.getRacialPart(Race.CORE);
		core.setFeatures(ListToolkit.convertToList(new Feature("general", "Humans learn quickly, most of all in <primarypath>.")));
		race.setRacialPart(Race.CORE, core);
		store(db, race);

		Destination destination = new Destination("dest-warrior");
		destination.setName("Warrior");
		destination.setDestinationTypes(ListToolkit.convertToList("martial"));
		destination.setFeatures(ListToolkit.convertToList(new Feature("general", "Warriors fight in the front row.")));
		store(db, destination);

		PathSegment segment = new PathSegment("seg-blade-2");
		segment.setName("Blade mastery");
		// Level 2 is set at both indexes 0 and 1; the level change test expects this segment among
		// the granted options once the warrior reaches level 2.
		segment.setAvailabilityLevel(0, 2);
		segment.setAvailabilityLevel(1, 2);
		segment.setFeatures(ListToolkit.convertToList(new Feature("general", "Your blade strikes twice.")));
		Path path = new Path("path-blade");
		path.setName("Blade");
		path.setPathGroup("martial");
		path.setPreferredDefenses(PlayerStat.DUR, PlayerStat.MGS, PlayerStat.REF);
		path.setStatBonus(PlayerStat.BOTH_HANDS_PROFICIENCY, 1);
		path.setGrantedSkills(ListToolkit.convertToList(new SkillGrant(SKILL, 1)));
		// One slot at level 2 named Blade technique that takes perks and lists path0 and path1.
		// The level test looks for it by name and under the key 2 - Blade technique.
		path.setGrantedSlots(ListToolkit.convertToList(new Slot(2, "Blade technique", ListToolkit.convertToList("perk"), ListToolkit.convertToList("path0", "path1"))));
		path.setSegments(ListToolkit.convertToList(segment));
		store(db, path);

		Power power = new Power("pow-quick-strike");
		power.setName("Quick strike");
		power.setRecharge("at will");
		power.setEffect("Deal [DD] damage and gain advantage.");
		CustomOption perk = new CustomOption(CustomOption.TYPE_PERK, "perk-quick");
		perk.setName("Quick Hands");
		perk.setPowers(ListToolkit.convertToList(power));
		// Stored with the level requirement first and the skill requirement second. The
		// requirement test expects the reverse order when the perk is read back.
		perk.setRequirements(ListToolkit.convertToList(Requirement.buildLevelRequirement("req-level", 1),
				Requirement.buildSkillRequirement("req-skill", SKILL, 2)));
		store(db, perk);

		Item item = new Item("item-longsword");
		item.setName("Longsword");
		item.setDescription("A long blade for both hands.");
		// Legal only in the both-hands slot, which the main panel test picks it into.
		item.setLegalSlots(ListToolkit.convertToList(ItemSlot.BOTH_HANDS));
		store(db, item);

		CustomOption enchantment = new CustomOption(Option.TYPE_ENCHANTMENT, "ench-flaming");
		enchantment.setName("Flaming");
		// Needs one soulstone and the longsword as its equipment requirement; the item slot test
		// expects one used soulstone after enchanting the longsword.
		enchantment.setRequiredSoulstones(1);
		enchantment.setRequirements(ListToolkit.convertToList(Requirement.buildEquipmentItemRequirement("req-item", item)));
		enchantment.setFeatures(ListToolkit.convertToList(new Feature("general", "The weapon burns.")));
		store(db, enchantment);

		Rule rule = new Rule(new SimpleDocument("rule-advantage"));
		rule.setName("Advantage");
		rule.setCategory("combat");
		rule.setTriggers(ListToolkit.convertToList("advantage"));
		rule.setText("Roll one more die and drop the lowest.");
		// A Rule is not an Option, so it bypasses store and goes into the rules container
		// directly. The rule button test expects a button named Advantage when the quick perk is
		// shown.
		db.store("rules", rule);
		return db;
	}

	private static void store(Storage db, Option option) throws Exception {
		// The container comes from the option's own type, so each option lands where
		// readOption(type, id) is later asked for it.
		db.store(option.getType(), option);
	}

	public static void main(String[] args) throws Exception {
		// The first argument is the target directory for a file storage that receives the same
		// set.
		fill(new FileSystemStorage(new FileSystemStorageConfig(args[0])));
	}
}
