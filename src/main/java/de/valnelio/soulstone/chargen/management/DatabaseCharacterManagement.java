/*
 * Turns a CharacterBlueprint of picked choices into a PlayerCharacter, lists which options each
 * blueprint slot may take, and keeps blueprints consistent after picks, drops and level changes,
 * reading option records from a Storage. buildCharacter gathers context options from race,
 * destination and paths, computes stats with defense bonuses and a hitpoint floor, applies options
 * from the "auto" table, merges powers by host and name, and stores the result in the blueprint
 * cache under "character". pickOption, dropOption and changeLevel remove that entry; pickOption
 * and dropOption always run validate, and changeLevel runs it only when lowering the level.
 * validate repeats its checks until a pass changes nothing. getAvailableOptions pre-filters each
 * type's records once with isPossiblyValid, then applies per-slot rules, and readOption keeps a
 * per-instance timed cache of option records.
 */
package de.valnelio.soulstone.chargen.management;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.ExportableMinion;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds only the storage and the option cache; all per-character state lives in the blueprints
 * passed in, and the private helpers below take the blueprint as a parameter.
 */
public class DatabaseCharacterManagement implements CharacterManagement {

	private static Logger log = LoggerFactory.getLogger(DatabaseCharacterManagement.class);
	
	/**
	 * Returned by getMaxLevel, bounds the perk loop in getInnateBlueprintSlots, and gates elite
	 * options, which are offered only in slots of at least this level.
	 */
	private static final int MAX_LEVEL = 5;
	/**
	 * Order matters: buildCharacter walks this list and calls setOrigin for each entry found among
	 * the options, so the last matching entry wins. For example, options giving "natural" and
	 * "undead" leave the character "undead".
	 */
	public static final List<String> ORIGINS = ListToolkit.convertToList("natural",
			"elemental",
			"abyssal",
			"divine",
			"undead",
			"mechanical");
	
	/**
	 * buildCharacter reads and writes this key in the blueprint cache; pickOption, dropOption and
	 * changeLevel remove it so that the next build starts fresh.
	 */
	private static final String CACHE_KEY_CHARACTER = "character";
	
	private Storage db;
	/**
	 * Keyed by (type, id); the value pairs the TimeToolkit.now() time of the read with the
	 * converted option. A null option is stored too, so a missing record is also served from the
	 * cache until the entry times out.
	 */
	private Map<Pair<String, String>, Pair<Long, Option>> optionCache;
	
	/**
	 * The option cache starts empty and is filled lazily by readOption.
	 */
	public DatabaseCharacterManagement(Storage db) {
		this.db = db;
		optionCache = new HashMap<>();
	}
	
	@Override
	public int getMaxLevel() {
		return MAX_LEVEL;
	}
	
	/**
	 * Each blueprint gets a random ID and a generated name; the level and picks keep whatever
	 * defaults CharacterBlueprint gives them.
	 */
	@Override
	public CharacterBlueprint createBlueprint() {
		CharacterBlueprint result = new CharacterBlueprint(StringToolkit.generateRandomID());
		result.setName(TreeNameGenerator.buildName());
		log.info("Created new blueprint");
		return result;
	}

	/**
	 * Returns null for a null blueprint and the cached character when the cache holds a readable
	 * document. Otherwise it builds the character in the steps below and caches it. An exception
	 * at any step ends the build early, but the partly filled character is still cached and
	 * returned.
	 */
	@Override
	public PlayerCharacter buildCharacter(CharacterBlueprint blueprint) {

		// check if this is in the cache
		PlayerCharacter character = null;
		// done is set when no build is needed, either because the blueprint is null or because a
		// cached character could be restored.
		boolean done = false;
		if (blueprint == null) {
			done = true;
		} else if (blueprint.getCache().has(CACHE_KEY_CHARACTER)) {

			// The cache can claim the key while tryGetDocument still returns null; in that case
			// done stays false and the character is rebuilt.
			MutableDocument doc = blueprint.tryGetDocument(null, CACHE_KEY_CHARACTER);
			if (doc != null) {
				character = new PlayerCharacter(doc);
				done = true;
			}
		}

		if (!done) {
			
			// generate the PlayerCharacter object
			String name = blueprint.getName();
			int level = blueprint.getLevel();
			// The character ID is the name and level joined by a space, e.g. "Ash 3" for a level 3
			// blueprint named Ash.
			String id = name + " " + level;
			character = new PlayerCharacter(id);
			// The base skill level (2, from getBaseSkillLevel) is set before any skill values are
			// assigned further down.
			character.setSkillBase(getBaseSkillLevel());
			try {
				character.setName(name);
				character.setLevel(level);
				
				List<Option> context = new ArrayList<>(); // used as context when matching requirements
				
				// race
				Race race = blueprint.getRace(this);
				if (race != null) {
					// A hybrid race puts both component races into the context instead of the
					// hybrid itself, and the shown name joins both names, with "-" for a missing
					// one, e.g. "Elf/-" when no secondary race is picked.
					if ("hybrid".equals(race.getID())) {
						
						Race race1 = blueprint.getPrimaryRace(this);
						Race race2 = blueprint.getSecondaryRace(this);
						
						String raceName = race1 == null ? "-" : race1.getName();
						raceName += "/";
						raceName += race2 == null ? "-" : race2.getName();
						
						character.setRace(raceName);
						if (race1 != null) { context.add(race1); }
						if (race2 != null) { context.add(race2); }
						
					} else {
						character.setRace(race.getName());
						context.add(race);
					}
				}
				
				// destination
				Destination destination = blueprint.getDestination(this);
				if (destination != null) {
					
					character.setDestination(destination.getName(), destination.getDestinationTypes());
					context.add(destination);
				}
				
				// paths
				int pathIndex = 0;
				// Path indexes follow the order of getPaths, so the first path goes to index 0 and
				// the second to index 1.
				for (Path path : blueprint.getPaths(this)) {
					character.setPath(pathIndex, path.getName());
					context.add(path);
					pathIndex++;
				}
				
				// base stats, including the bonuses of the prioritized defenses
				int size = 0;
				Set<String> origins = new HashSet<>();
				Map<PlayerStat, Integer> defenseBonusMap = new HashMap<>();
				// Only the first three priorities get a bonus: the first gets the PRIMARY_DEFENSE
				// stat, the second SECONDARY_DEFENSE and the third TERTIARY_DEFENSE. For example,
				// priorities [REF, DUR] with primary 2 and secondary 1 give REF +2 and DUR +1. An
				// empty list gives no bonus.
				List<PlayerStat> defensePriorities = blueprint.getDefensePriorities();
				if (defensePriorities.size() >= 1) {
					defenseBonusMap.put(defensePriorities.get(0), blueprint.getStat(this, PlayerStat.PRIMARY_DEFENSE));
					if (defensePriorities.size() >= 2) {
						defenseBonusMap.put(defensePriorities.get(1), blueprint.getStat(this, PlayerStat.SECONDARY_DEFENSE));
						if (defensePriorities.size() >= 3) {
							defenseBonusMap.put(defensePriorities.get(2), blueprint.getStat(this, PlayerStat.TERTIARY_DEFENSE));
						}
					}
				}
				// Counts the points added to raise HP to the floor; the same number of defense
				// points is taken away further down.
				int hpIncrease = 0;
				for (PlayerStat stat : PlayerStat.values()) {
					if (stat == PlayerStat.HP) {
						// base hitpoints plus hitpoints per level, with a minimum of 9
						int hp = blueprint.getStat(this, stat) + character.getLevel() * blueprint.getStat(this, PlayerStat.HITPOINTS_PER_LEVEL);
						// Example: base 4, level 2 and 2 per level give 8, which is raised to 9,
						// so hpIncrease becomes 1. HP gets no defense bonus and no stat texts
						// here.
						while (hp < 9) {
							hp++;
							hpIncrease++;
						}
						character.setStat(stat, hp);
					} else {
						int bonus = 0;
						if (defenseBonusMap.containsKey(stat)) {
							bonus = defenseBonusMap.get(stat);
						}
						character.setStat(stat, blueprint.getStat(this, stat)+bonus);
						
						// statTexts
						List<String> statTexts = blueprint.getStatTexts(this, stat);
						ArrayList<String> resolvedStatTexts = new ArrayList<>();
						for (String statText : statTexts) {
							// Each stat text can hold several comma-separated entries; blank
							// entries are dropped, so "a,,b" yields [a, b].
							for (String statTextElement : statText.split(",")) {
								if (StringToolkit.hasContent(statTextElement)) {
									resolvedStatTexts.add(statTextElement);
								}
							}
						}
						character.setStatTexts(stat, resolvedStatTexts);
					}
				}
				
				// raised hitpoints are paid for with the defenses, starting with the lowest priority
				if (hpIncrease > 0) {
					// Any of DUR, REF, WIL and MGS that is not already prioritized is appended
					// after the prioritized ones, so the rotation below always has all four
					// defenses to draw from.
					List<PlayerStat> defenses = blueprint.getDefensePriorities();
					for (PlayerStat defense : ListToolkit.convertToList(PlayerStat.DUR, PlayerStat.REF, PlayerStat.WIL, PlayerStat.MGS)) {
						if (!defenses.contains(defense)) {
							defenses.add(defense);
						}
					}
					// Each point is taken from the last defense in the list, which is then moved
					// to the front. With [REF, DUR, WIL, MGS] and 5 points, MGS, WIL, DUR and REF
					// each lose 1, and MGS loses a second point.
					while (hpIncrease > 0) {
						PlayerStat toDecrease = ListToolkit.removeLast(defenses);
						defenses.add(0, toDecrease);
						int value = character.getStat(toDecrease);
						character.setStat(toDecrease, value-1);
						hpIncrease--;
					}
					character.AddFeature(new Feature("general", "Your defenses have been decrease to compensate for low hitpoints."));
				}
				
				// stat bonuses of the matching options from the "auto" table
				Iterator<Document> documentIterator = db.silentGetDocuments("auto", 0, Integer.MAX_VALUE).iterator();
				// Every record is read in full and converted; a record counts only if all of its
				// requirements match the context. The same table is read again below for features
				// and powers, so a matching record contributes in both passes.
				while (documentIterator.hasNext()) {
					Document doc = documentIterator.next();
					Option option = Option.convert(new SimpleDocument(doc));
					boolean legal = true;
					for (Requirement r : option.getRequirements()) {
						if (!r.matches(this, blueprint, context, null)) {
							legal = false;
							break;
						}
					}
					if (legal) {
						// stats
						for (PlayerStat stat : PlayerStat.values()) {
							int statBonus = option.getStatBonus(stat);
							if (statBonus != 0) {
								int currentStat = character.getStat(stat);
								character.setStat(stat, currentStat+statBonus);
							}
							List<String> texts = option.getStatBonusTexts(stat);
							if (!texts.isEmpty()) {
								// Bonus texts are appended to the texts already resolved from the
								// blueprint; the existing entries are kept.
								List<String> originalTexts = character.getStatTexts(stat);
								originalTexts.addAll(texts);
								character.setStatTexts(stat, originalTexts);
							}
						}
					}
				}
				
				// granted options and the matching options from the "auto" table
				Map<Pair<String, String>, Power> powers = new HashMap<>();
				List<String> hiddenPowers = new ArrayList<>();
				Map<String, Integer> variables = new HashMap<>();
				List<Minion> minions = new ArrayList<Minion>();
				List<Pair<Integer, String>> powerOrder = new ArrayList<>();
				// The working list starts with the blueprint's granted options, and matching
				// "auto" records are appended; every following pass (variables, features, minions,
				// powers) runs over this combined list.
				List<Option> options = new ArrayList<>(blueprint.getGrantedOptions(this));
				documentIterator = db.silentGetDocuments("auto", 0, Integer.MAX_VALUE).iterator();
				while (documentIterator.hasNext()) {
					Document doc = documentIterator.next();
					Option option = Option.convert(new SimpleDocument(doc));
					boolean legal = true;
					for (Requirement r : option.getRequirements()) {
						if (!r.matches(this, blueprint, context, null)) {
							legal = false;
							break;
						}
					}
					if (legal) {
						options.add(option);
					}
				}
				// Skill values are set before the variable pass, which hands the character to
				// Option.parseVariableString.
				for (Skill skill : getSkills()) {
					int skillValue = blueprint.getSkillValue(this, skill.getID());
					character.setSkillValue(skill.getName(), skillValue);
				}
				for (Option option : options) {
					// variables
					for (String variable : option.getModifiedVariables()) {
						// Bonuses for the same variable add up across options, e.g. two options
						// parsing to 3 and 2 give the variable 5.
						String bonusString = option.getVariableBonus(variable);
						int bonus = Option.parseVariableString(bonusString, character);
						if (variables.containsKey(variable)) {
							bonus += variables.get(variable);
						}
						variables.put(variable, bonus);
					}
				}
				// Variables are written to the character only after all options have been summed,
				// so each variable is set once with its total.
				for (String variable : variables.keySet()) {
					character.setVariable(variable, variables.get(variable));
				}
				// Origins are collected from each option's "origin" variable and sizes are summed
				// from the SIZE stat bonus; both are applied to the character after the loop.
				for (Option option : options) {
					origins.add(option.getVariableBonus("origin"));
					size += option.getStatBonus(PlayerStat.SIZE);
					
					// features
					for (Feature feature : option.getFeatures(false)) {
						character.AddFeature(feature);
						// The slot comes from blueprint.getSlot for the option, and each feature,
						// minion and power of that option is linked to it by its own ID.
						Slot matchingSlot = blueprint.getSlot(option, this);
						if (matchingSlot != null) {
							character.addSlotById(feature.getID(), matchingSlot);
						}
					}
					
					// hidden powers
					hiddenPowers.addAll(option.getHiddenPowerNames().stream().map(a -> a.toLowerCase()).collect(Collectors.toList()));
					
					// minions
					List<Minion> minionsFromThisOption = option.getMinions();
					// All minions are kept in order; their powers are attached later by matching
					// the power's host to the minion name.
					minions.addAll(minionsFromThisOption);
					for (Minion m : minionsFromThisOption) {
						Slot matchingSlot = blueprint.getSlot(option, this);
						if (matchingSlot != null) {
							character.addSlotById(m.getID(), matchingSlot);
						}
					}
					
					// powers
					for (Power power : option.getPowers(false)) {
						// Powers are merged by (host, name); a null host marks a power of the
						// character itself, otherwise the host names a minion.
						int currentPowerOrderKey = getPowerOrderKey(power);
						Pair<String, String> key = new Pair<String, String>(power.getHost(), power.getName());
						// An order entry is added for every occurrence of a power, so a name can
						// appear several times in powerOrder.
						powerOrder.add(new Pair<>(currentPowerOrderKey, power.getName()));
						String dominantCategory = option.getDominantCategory();
						String itemSlot = null;
						// A dominant category such as "itemSlotMAIN_HAND" yields the item slot
						// "MAIN_HAND", which updateArmament adds to the power's armament keyword.
						if ((StringToolkit.hasContent(dominantCategory)) && (dominantCategory.startsWith("itemSlot"))) {
							itemSlot = dominantCategory.substring("itemSlot".length());
						}
						// placeholderPower is the version that gets stored in the map and edited
						// below.
						Power placeholderPower = new Power(new SimpleDocument(power));
						Slot matchingSlot = blueprint.getSlot(option, this);
						if (matchingSlot != null) {
							character.addSlotById(power.getID(), matchingSlot);
						}
						if (powers.containsKey(key)) {
							// For a key already present, powers with recharge "at will", "as
							// instructed" or "special" keep the stored entry and only gain the new
							// armament. Any other recharge merges the use counts into the newer
							// power.
							switch (power.getRecharge()) {
								case "at will":
								case "as instructed":
								case "special":
									updateArmament(powers.get(key), itemSlot);
									break;
								
								default:
									// upgrade the power to one with more USES.
									int uses = getUses(power);
									// Example: the stored power has "2 uses" and the new one has
									// no uses keyword, so getUses gives 1 + 2 = 3. The stored
									// power's keywords without its uses keyword, plus "3 uses", go
									// onto the new copy.
									Power presentPower = powers.get(key);
									uses += getUses(presentPower);
									List<String> keywords = presentPower.getKeywords(false).stream().filter(keyword -> !keyword.endsWith("uses")).collect(Collectors.toList());
									// Only a merged count above 1 gets a uses keyword; the keyword
									// is written as the number followed by " uses".
									if (uses > 1) {
										keywords.add(uses + " uses");
									}
									placeholderPower.setKeywords(keywords);
									updateArmament(placeholderPower, itemSlot);
									powers.put(key, placeholderPower);
									break;
							}
						} else {
							updateArmament(placeholderPower, itemSlot);
							powers.put(key, placeholderPower);
						}
					}
				}
				
				for (String hiddenPower : hiddenPowers) {
					System.err.println("#" + hiddenPower + "#");
				}
				
				// remove hidden powers
				for (Pair<String, String> key : new ArrayList<>(powers.keySet())) {
					// Hidden names were lowercased when collected, so the comparison ignores case;
					// keys are walked over a copied list because entries are removed inside the
					// loop.
					String powerName = key.getSecond().toLowerCase();
					boolean toRemove = hiddenPowers.contains(powerName);
					if (toRemove) {
						if (powers.containsKey(key)) {
							powers.remove(key);
						}
					}
				}
				
				// add the powers to the character or its minions, sorted in the right order.
				Map<String, ExportableMinion> minionExports = new HashMap<>();
				// Exports are keyed by minion name, so a later minion with the same name replaces
				// an earlier one. A power whose host names no minion is not added anywhere.
				for (Minion minion : minions) {
					minionExports.put(minion.getName(), new ExportableMinion(minion));
				}
				// Sorts ascending by the "!n" keyword number; powers without one get
				// Integer.MAX_VALUE and end up last.
				powerOrder.sort((pA, pB) -> {
					int a = pA.getFirst();
					int b = pB.getFirst();
					return a-b;
				});
				// correctOrder holds the power names in the sorted order, including repeated
				// names.
				List<String> correctOrder = powerOrder.stream().map(p -> p.getSecond()).toList();
				// Keys are ordered by the last position of their name in correctOrder, so
				// character and minion powers each appear in "!n" order.
				for (Pair<String, String> key : powers.keySet().stream().sorted((a, b) -> sortByListPosition(a.getSecond(), b.getSecond(), correctOrder)).collect(Collectors.toList())) {
					if (key.getFirst() == null) {
						character.AddPower(powers.get(key));
					} else {
						// minion powers
						if (minionExports.containsKey(key.getFirst())) {
							minionExports.get(key.getFirst()).AddPower(powers.get(key));
						}
					}
				}
				for (String minionName : minionExports.keySet()) {
					character.AddMinion(minionExports.get(minionName));
				}
				
				// items
				for (Choice choice : blueprint.getPicked(this)) {
					// Only picked choices holding an item whose slot starts with "itemSlot" are
					// equipped; a suffix that ItemSlot.valueOf rejects is logged and skipped.
					Option option = choice.getOption(this);
					if (option != null && option.getType().equals("item")) {
						Item item = (Item)Option.convert(option);
						String slot = choice.getSlot();
						if (slot.startsWith("itemSlot")) {
							slot = slot.substring("itemSlot".length());
							try {
								ItemSlot itemSlot = ItemSlot.valueOf(slot);
								character.setItem(itemSlot, item);
							} catch (Exception e) {
								log.warn("Could not get item slot of {} on character {}: {}", slot, character.getName(), e);
							}
						}
					}
				}
				
				// Walking ORIGINS instead of the collected set gives a fixed precedence when
				// several origins are present.
				for (String origin : getOrigins()) {
					if (origins.contains(origin)) {
						character.setOrigin(origin);
					}
				}
				// Size is the sum of the SIZE stat bonuses of all options in the combined list.
				character.setSize(size);
				
				// picture
				character.setPicture(blueprint.getPicture());
				
			} catch (Exception e) {
				// Only a short line is logged at info level; the blueprint and the exception go to
				// debug.
				log.info("Character generation failed.");
				log.debug("CharacterBlueprint:\n{}\n\nException:\n{}", blueprint, e);
			}
			
			// The cache entry survives until pickOption, dropOption or changeLevel removes it.
			blueprint.getCache().put(CACHE_KEY_CHARACTER, character);
		}
		
		return character;
	}
	
	/**
	 * Uses the first "!"-keyword that parses as an integer, e.g. "!3" gives 3; "!x" is skipped.
	 * Without a usable keyword the power sorts after all numbered ones.
	 */
	private int getPowerOrderKey(Power p) {
		
		// is there an !number in there?
		for (String kw : p.getKeywords(true)) {
			if (kw.startsWith("!")) {
				try {
					return Integer.parseInt(kw.substring(1));
				} catch (Exception e) {}
			}
		}
		
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Adds an item slot to the power's "armament (...)" keyword. For example, keywords ["armament
	 * (main hand)"] with "OFF_HAND" become ["armament (main hand, off hand)"]. A blank slot leaves
	 * the power unchanged.
	 */
	private void updateArmament(Power power, String newArmament) {
		// make sure there is a valid new armament at all
		if (StringToolkit.hasContent(newArmament)) {
			// The slot is lowercased and underscores become spaces, so "MAIN_HAND" turns into
			// "main hand".
			newArmament = newArmament.toLowerCase();
			newArmament = newArmament.replace("_", " ");
			// now update the armament.
			List<String> keywords = power.getKeywords(true);
			List<String> newKeywords = new ArrayList<>(keywords.size());
			boolean armamentDone = false;
			for (String keyword : keywords) {
				// Only the first armament keyword is rewritten. Its existing entries are read into
				// a set together with the new slot, so duplicates vanish, and the set is written
				// back sorted and joined by ", ".
				if (!armamentDone && keyword.startsWith("armament")) {
					Set<String> itemSlots = new HashSet<>();
					itemSlots.add(newArmament);
					if (keyword.contains("(")) {
						// has armament (list) already
						keyword = StringToolkit.cutFromLast(keyword, "(");
						keyword = keyword.replace(")", "");
						itemSlots.addAll(ListToolkit.convertToList(keyword, ",", true));
					}
					keyword = "armament (";
					keyword += ListToolkit.convertToString(itemSlots.stream().sorted().toList(), ", ");
					keyword += ")";
					armamentDone = true;
				}
				newKeywords.add(keyword);
			}
			// A power without any armament keyword gets a new one holding just this slot.
			if (!armamentDone) {
				newKeywords.add("armament (" + newArmament + ")");
			}
			// After the rewrite, all keywords are sorted with comparePowerKeywords so that the
			// uses keyword comes after the others.
			Collections.sort(newKeywords, (a, b) -> comparePowerKeywords(a, b));
			power.setKeywords(newKeywords);
		}
	}
	
	/**
	 * Keywords ending in uses are ordered after others; any other pair is compared with
	 * StringToolkit.compare.
	 */
	private int comparePowerKeywords(String a, String b) {
		// uses always last
		if (a.endsWith(" uses")) {
			return 1;
		} else if (b.endsWith("uses")) {
			return -1;
		}
		return StringToolkit.compare(a, b);
	}
	
	/**
	 * Orders power keys by the sorted powerOrder names. Example: order [Bash, Strike, Bash] gives
	 * Bash 2 and Strike 1, so Strike sorts before Bash.
	 */
	private int sortByListPosition(String a, String b, List<String> order) {
		// compares the last positions of a and b in the order; names that aren't in it count as -1.
		int orderA = -1;
		int orderB = -1;
		
		int i = 0;
		for (String name : order) {
			if (name.equals(a)) {
				orderA = i;
			}
			if (name.equals(b)) {
				orderB = i;
			}
			i++;
		}
		
		return orderA - orderB;
	}
	
	private int getUses(Power power) {
		// try to find a keyword "X uses" and extract X - otherwise return 1.
		for (String keyword : power.getKeywords(false)) {
			// For "3 uses" the four trailing characters are cut and the rest is trimmed to "3",
			// which parses to 3; a keyword that doesn't parse, such as "many uses", is passed over
			// and the loop goes on.
			if (keyword.endsWith("uses")) {
				keyword = keyword.substring(0, keyword.length()-4).trim();
				try {
					return Integer.parseInt(keyword);
				} catch (Exception e) {}
			}
		}
		return 1;
	}

	/**
	 * Adds the choice to the blueprint, then validates it and clears the cached character. The
	 * cache is cleared even when the choice is null.
	 */
	@Override
	public CharacterBlueprint pickOption(CharacterBlueprint blueprint, Choice choice) {
		// enchantments get a numbered slot, so that several of them can be picked.
		if (choice != null) {
			// Enchantment slot names end in "enchantment" and get a number appended on each pick.
			String slot = choice.getSlot();
			if (slot.endsWith("enchantment")) {
				// find the first free index for this enchantment slot
				Set<String> takenSlots = new HashSet<>(); 
				for (Choice c : blueprint.getPicked(this)) {
					if (c.getSlot().startsWith(slot)) {
						takenSlots.add(c.getSlot());
					}
				}
				// Example: with "itemSlotBODYenchantment1" and "…2" already picked, the index
				// rises to 3. A gap is reused: if only 2 is taken, the new pick gets 1.
				int index = 1;
				while (takenSlots.contains(slot + index)) {
					index++;
				}
				// The stored choice copies the level, option and keywords for the first power of
				// the given choice, but uses the numbered slot.
				blueprint.add(this, new Choice(choice.getLevel(), slot + index, choice.getOption(this), choice.getKeywordsForFirstPower()));
			} else {
				// make sure that there is nothing in this slot (or the slot that this is locked to).
				int level = choice.getLevel();
				Set<String> slotsToClear = new HashSet<>();
				slotsToClear.add(slot);
				// The main hand and both hands slots exclude each other, so picking either one
				// clears a pick in both.
				String mainSlot = "itemSlot"+ItemSlot.MAIN_HAND;
				String bothSlot = "itemSlot"+ItemSlot.BOTH_HANDS;
				if (slot.equals(mainSlot) || slot.equals(bothSlot)) {
					slotsToClear.add(mainSlot);
					slotsToClear.add(bothSlot);
				}
				for (Choice c : blueprint.getPicked(this)) {
					// Only a pick at the same level as the new choice is replaced, and the loop
					// stops after the first removal.
					if (c.getLevel() == level && slotsToClear.contains(c.getSlot())) {
						blueprint.remove(this, c);
						break;
					}
				}
				// now add the pick
				blueprint.add(this, choice);
			}
			// removing choices means that other choices have to be removed
			validate(blueprint);
		}
		blueprint.getCache().remove(CACHE_KEY_CHARACTER);
		return blueprint;
	}

	@Override
	public CharacterBlueprint dropOption(CharacterBlueprint blueprint, Choice choice) {
		if (choice != null) {
			blueprint.remove(this, choice);
			// removing choices means that other choices have to be removed
			validate(blueprint);
			// Unlike pickOption, a null choice leaves the cache in place.
			blueprint.getCache().remove(CACHE_KEY_CHARACTER);
		}
		return blueprint;
	}

	/**
	 * Returns, for each blueprint slot qualifier, the sorted options that may be picked there.
	 */
	@Override
	public Map<String, List<Option>> getAvailableOptions(CharacterBlueprint characterBlueprint) {
		// get the slots, then get the legal Choices for that slot and add it to the result
		Map<String, List<Option>> map = new HashMap<>();
	
		Map<String, List<Option>> optionsValidByDefiningOptions = new HashMap<>(); // the types match, but other requirements have to be met.
		
		// build the character.
		PlayerCharacter builtCharacter = buildCharacter(characterBlueprint); // this should be relatively fast as it is cached.
		
		// some things aren't allowed to be picked multiple times - these can come from anywhere.
		CallCache cache = new CallCache(characterBlueprint, this);
		// The type map and the CallCache are shared across all slots of this call; the cache's
		// choicesByOptions map is read by option ID in the multipick check.
		for (Slot slot : characterBlueprint.getSlots(this)) {
			map.put(slot.getSlotQualifier(), 
					getAvailableOptions(characterBlueprint, slot, optionsValidByDefiningOptions, builtCharacter, cache));
		}
		
		return map;
	}
	
	/**
	 *  note that this only tests the requirements for the Blueprint itself, but not the ones that rely on OTHER picks.
	 */
	private List<Option> getAvailableOptions(CharacterBlueprint characterBlueprint, Slot slot, Map<String, List<Option>> optionsValidByDefiningOptions, PlayerCharacter character, CallCache cache) {
		// Options are checked per legal type of the slot, and an option passes only when every
		// check below holds; once one check fails, the later checks are skipped.
		List<Option> options = new ArrayList<>();
		for (String type : slot.getLegalTypes()) {
			// the possibly valid options of each type are read only once and shared between the slots.
			updatePossiblyValidOptions(optionsValidByDefiningOptions, type, characterBlueprint);
			
			// the item in this slot and the max amount to choose from soulstones.
			Option itemInSlot = getItemInSlot(slot, characterBlueprint);
			int maxSoulstones = getMaxAvailableSoulstones(slot, characterBlueprint);
			for (Option option : optionsValidByDefiningOptions.get(type)) {
				// Each record is converted before the checks, so they work on the typed option.
				option = Option.convert(option);
				boolean legal = true;
				
				// alpha defining options can't be picked.
				legal = legal && !(option instanceof DefiningOption && ((DefiningOption)option).isAlpha());
				
				// hybrid races, multipicks, requirements, items and enchantments.
				legal = legal && isValidHybridOrNoRace(option, characterBlueprint, slot);
				// Requirements are matched against the context from the slot's sources, and the
				// slot's own qualifier is passed as the slot to ignore.
				legal = legal && isLegalRegardingMultipick(option, characterBlueprint, slot, cache);
				List<Option> context = getContext(characterBlueprint, slot, option);
				legal = legal && matchesAllRequirements(option, characterBlueprint, context, ListToolkit.convertToList(new String[]{slot.getSlotQualifier()}), slot);
				legal = legal && isLegalItemOrNoItem(option, slot, characterBlueprint);
				legal = legal && matchesItemIfAnEnchantment(option, itemInSlot);
				legal = legal && doesNotUseMoreSoulstonesThanLegalIfAnEnchantment(option, maxSoulstones);
				
				if (Option.isElite(option)) {
					legal = legal && !slot.getSlotName().startsWith("2"); // not in slots whose name starts with "2"
					legal = legal && slot.getLevel() >= MAX_LEVEL; // only at max level.
					
					// limited by the number of allowed elite picks.
					int eliteCount = characterBlueprint.elitePickCount(this);
					// Example: one elite pick allowed and one elite already picked in this very
					// slot: the count drops to 0, so the elite stays listed as a replacement. The
					// same pick in another slot would keep the count at 1 and block it.
					if (legal) {
						for (Choice picked : characterBlueprint.getPicked(this)) {
							// an elite pick in this very slot would be replaced, so it doesn't count
							if (slot.getLevel() == picked.getLevel() && slot.getSlotName().equals(picked.getSlot()) && Option.isElite(picked.getOption(this))) {
								eliteCount--;
								break;
							}
						}
					}
					// The allowance comes from the ELITE_PICKS_ALLOWED stat of the built
					// character, which is why getAvailableOptions builds the character first.
					boolean canPickElite = character.getStat(PlayerStat.ELITE_PICKS_ALLOWED) > eliteCount;
					
					legal = legal && canPickElite;
				}
				
				if (legal) {
					// The option is given the legal type it was found under, so an option listed
					// for a slot carries that slot's type.
					option.setType(type);
					options.add(option);
				}
			}
		}
		// Options are sorted by name, nulls first.
		options.sort((a, b) -> sortByName(a, b));
		// The hybrid race is put first in the race slot after sorting and skips every check above.
		if (slot.getSlotName().equals("race")) {
			options.add(0, Race.HYBRID);
		}
		return options;
	}
	
	/**
	 * Non-enchantments pass; an enchantment passes when its required soulstones fit the limit from
	 * getMaxAvailableSoulstones.
	 */
	private boolean doesNotUseMoreSoulstonesThanLegalIfAnEnchantment(Option option, int maxSoulstones) {
		if (option.getType().equals("enchantment")) {
			return ((CustomOption)Option.convert(option)).getRequiredSoulstones() <= maxSoulstones;
		}
		return true;
	}

	/**
	 * An enchantment is legal only when the slot holds an item and at least one of its
	 * requirements names that item through matchesItemRequirement. An enchantment without an item,
	 * or without requirements, is rejected.
	 */
	private boolean matchesItemIfAnEnchantment(Option option, Option itemInSlot) {
		if (option.getType().equals("enchantment")) {
			if (itemInSlot != null) {
				// now check if the requirements match. One of them has to match.
				for (Requirement requirement : option.getRequirements()) {
					if (matchesItemRequirement(requirement, itemInSlot)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Non-items pass. An item must sit in an "itemSlot" slot whose suffix names an ItemSlot listed
	 * in the item's legal slots, and must pass the proficiency and hand checks below. An item
	 * offered in any other slot is rejected.
	 */
	private boolean isLegalItemOrNoItem(Option option, Slot slot, CharacterBlueprint blueprint) {
		if (option.getType().equals("item")) {
			String slotName = slot.getSlotName();
			if (slotName.startsWith("itemSlot")) {
				slotName = slotName.substring("itemSlot".length());
				try {
					ItemSlot itemSlot = ItemSlot.valueOf(slotName);
					Item item = (Item)Option.convert(option);
					if (item.getLegalSlots().contains(itemSlot)) {
						// does this item require a specific proficiency that we don't have?
						if (item.requiresPolearm()) {
							if (!blueprint.isPolearmProficient(this)) {
								return false;
							}
						}
						if (item.requiresShield()) {
							if (!blueprint.isShieldProficient(this)) {
								return false;
							}
						}
						// Both hands and off hand are exclusive: a two-handed item is refused
						// while an off-hand item is held, and the reverse.
						if (itemSlot == ItemSlot.BOTH_HANDS) {
							if (blueprint.holdsOffHandItem(this)) {
								return false;
							}
						}
						if (itemSlot == ItemSlot.OFF_HAND) {
							if (blueprint.holdsBothHandsItem(this)) {
								return false;
							}
						}
						// The proficiency stat must reach the item's minimum: armor proficiency
						// for the body slot, otherwise the stat the item names for this slot.
						// Off-hand-only items in the off hand also need an "offhand" stat text.
						int minValue = item.getMinimumProficiencyValue();
						PlayerStat proficienyStat;
						if (ItemSlot.BODY == itemSlot) {
							proficienyStat = PlayerStat.ARMOR_PROFICIENCY;
						} else {
							proficienyStat = item.getRequiredProficiency(itemSlot);
						}
						if (blueprint.getStat(this, proficienyStat)>=minValue) {
							if (item.requiresOffhand()) {
								if (itemSlot == ItemSlot.OFF_HAND) {
									if (!blueprint.getStatTexts(this, proficienyStat).contains("offhand")) {
										return false;
									}
								}
							}
							return true;
						}
					}
					return false;
				} catch (Exception e) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Only the two hybrid race slots are checked, each against the race picked in the other one;
	 * every other slot passes.
	 */
	private boolean isValidHybridOrNoRace(Option option, CharacterBlueprint blueprint, Slot slot) {
		switch (slot.getSlotName()) {
			case "primary race":
				return isValidHybridRace(option, "secondary race", blueprint);
			case "secondary race":
				return isValidHybridRace(option, "primary race", blueprint);
			default:
		}
		return true;
	}
	
	/**
	 * Passes for a null option or when the other slot is empty. Otherwise the same race twice is
	 * rejected, and the two races must share a racial family.
	 */
	private boolean isValidHybridRace(Option option, String otherHybridSlot, CharacterBlueprint blueprint) {
		if (option == null) {
			return true;
		}
		Race otherSlotRace = null;
		for (Choice picked : blueprint.getPicked(this)) {
			if (otherHybridSlot.equals(picked.getSlot())) {
				Option otherSlotOption = picked.getOption(this);
				if (otherSlotOption != null) {
					otherSlotRace = new Race(otherSlotOption);
					break;
				}
			}
		}
		if (otherSlotRace == null) {
			return true;
		}
		if (option.getID().equals(otherSlotRace.getID())) {
			return false;
		}
		Race race = new Race(option);
		return race.getRacialFamily().equals(otherSlotRace.getRacialFamily());
	}

	/**
	 * An option that may be picked only once stays legal in the very slot and level that already
	 * hold it, so the current pick is still listed there, and is rejected in any other slot.
	 */
	private boolean isLegalRegardingMultipick(Option option, CharacterBlueprint blueprint, Slot slot, CallCache cache) {
		if (!option.canBePickedMultipleTimes()) {
			if (cache.choicesByOptions.containsKey(option.getID())) {
				Choice c = cache.choicesByOptions.get(option.getID());
				if (slot.getSlotName().equals(c.getSlot()) &&
						slot.getLevel() == c.getLevel()) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	private boolean matchesAllRequirements(Option option, CharacterBlueprint blueprint, List<Option> context, List<String> slotsToIgnore, Slot slot) {

		for (Requirement requirement : option.getRequirements()) {
			if (!requirement.matches(this, blueprint, context, slotsToIgnore, slot)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads all records of a type only once per call, keeping those that pass the context-light
	 * checks of isPossiblyValid.
	 */
	private void updatePossiblyValidOptions(Map<String, List<Option>> optionsValidByDefiningOptions, String type, CharacterBlueprint blueprint) {
		if (!optionsValidByDefiningOptions.containsKey(type)) {
			List<Option> possiblyValidOptions = new ArrayList<>();
			for (Document document : db.silentGetDocuments(type, 0, Integer.MAX_VALUE)) {
				Option option = Option.convert(document);
				if (isPossiblyValid(blueprint, option)) {
					possiblyValidOptions.add(option);
				}
			}
			optionsValidByDefiningOptions.put(type, possiblyValidOptions);
		}
	}

	/**
	 * Returns the smaller of what is left in this item slot and what is left for the level.
	 * Example: level 2 allows 6 and 4 are used overall; a slot of capacity 5 with 3 used leaves 2
	 * locally, so 2 is returned. Slots that aren't enchantable item slots get 0.
	 */
	private int getMaxAvailableSoulstones(Slot slot, CharacterBlueprint blueprint) {
		// we take the minimum of "what is left" and "what is left in this ItemSlot"
		if (slot.getSlotName().startsWith("itemSlot") && slot.getLegalTypes().contains("enchantment")) {
			int totalSoulstones = 0; // across all slots
			int localSoulstones = 0; // within the slot in question

			ItemSlot localSlot = ItemSlot.BODY; // just a default.
			// If no ItemSlot name prefixes the slot name, BODY's capacity is used with nothing
			// counted locally.
			for (ItemSlot itemSlot : ItemSlot.values()) {
				// total soulstones
				int soulstonesInThisSlot = 0;
				for (Choice enchantmentChoice : blueprint.getItemSlotEnchantmentChoices(this, itemSlot)) {
					soulstonesInThisSlot += ((CustomOption)Option.convert(enchantmentChoice.getOption(this))).getRequiredSoulstones();
				}
				totalSoulstones += soulstonesInThisSlot;
				
				// local soulstones
				if (slot.getSlotName().startsWith("itemSlot" + itemSlot)) {
					localSoulstones += soulstonesInThisSlot;
					localSlot = itemSlot;
				}
			}
			
			// we now have all the data to determine the max soulstones.
			int localRemainder = localSlot.getCapacity() - localSoulstones;
			// Soulstones from enchantments in every item slot count toward the level limit.
			int totalRemainder = getMaxSoulstones(blueprint.getLevel()) - totalSoulstones;
			return Math.min(localRemainder, totalRemainder);
		}
		return 0;
	}

	/**
	 * Returns the option of the first pick whose slot name is a prefix of this slot name, e.g. the
	 * "itemSlotBODY" pick for the slot "itemSlotBODYenchantment"; null for other slots or when
	 * nothing matches.
	 */
	private Option getItemInSlot(Slot slot, CharacterBlueprint blueprint) {
		if (slot.getSlotName().startsWith("itemSlot") && slot.getLegalTypes().contains("enchantment")) {
			for (Choice choice : blueprint.getPicked(this)) {
				if (slot.getSlotName().startsWith(choice.getSlot())) {
					return choice.getOption(this);
				}
			}
		}
		return null;
	}

	/** assumed to be of type item.*/
	private boolean matchesItemRequirement(Requirement requirement, Option item) {
		// An "equipment_item" requirement matches when it names the item's ID; "or" matches when
		// any nested requirement does; every other type never matches an item.
		switch (requirement.getRequirementType()) {
			case "equipment_item":
				return requirement.getRequired().equals(item.getID());
				
			case "or":
				for (Requirement r : requirement.getRequiredList()) {
					if (matchesItemRequirement(r, item)) {
						return true;
					}
				}
				break;
				
			default:
				break;
		}
		return false;
	}

	/**
	 * An option is kept for the slot checks only when each requirement passes the cheap check
	 * below.
	 */
	private boolean isPossiblyValid(CharacterBlueprint blueprint, Option option) {
		
		for (Requirement r : option.getRequirements()) {
			if (!isPossiblyValid(blueprint, r)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks requirements that only need race, destination, paths or the blueprint itself. Path
	 * types are matched against the paths, race types against the race, "type" against the
	 * destination, and level, stat and skill without context; "or" passes if any branch does. A
	 * missing race, destination or path list rejects; other types pass here and are left to the
	 * full checks.
	 */
	private boolean isPossiblyValid(CharacterBlueprint blueprint, Requirement requirement) {
		
		switch (requirement.getRequirementType()) {
			case "path":
			case "pathGroup":
			case "off":
				// checked against the paths only
				List<Path> paths = blueprint.getPaths(this);
				if (paths == null) {
					return false;
				}
				List<Option> pathsAsOptions = new ArrayList<>();
				for (Path p : paths) {
					pathsAsOptions.add(p);
				}
				return requirement.matches(this, blueprint, pathsAsOptions, null);
			case "race":
			case "racialFamily":
				// checked against the race only
				Race race = blueprint.getRace(this);
				if (race == null) {
					return false;
				}
				return requirement.matches(this, blueprint, ListToolkit.convertToList(new Option[]{race}), null);
			case "type":
				// checked against the destination only
				Destination destination = blueprint.getDestination(this);
				if (destination == null) {
					return false;
				}
				return requirement.matches(this, blueprint, ListToolkit.convertToList(new Option[]{destination}), null);
				
			case "level":
			case "stat":
			case "skill":
				// these can be checked without any context
				return requirement.matches(this, blueprint, new ArrayList<Option>(), null);
			case "or":
				for (Requirement r : requirement.getRequiredList()) {
					if (isPossiblyValid(blueprint, r)) {
						return true;
					}
				}
				return false;
				
			default:
				// everything else needs the full character
		}
		
		return true;
	}

	/**
	 * Builds the requirement context from the slot's sources: "destination", "race" and any
	 * "pathN", which adds path N. A null slot gives an empty context.
	 */
	private List<Option> getContext(CharacterBlueprint blueprint, Slot slot, Option reference) {
		
		// When the option refers to the other path, every path source adds both path 0 and path 1.
		boolean addAllPathes = reference == null ? false : Option.usesOtherPath(reference);
		
		List<Option> context = new ArrayList<>();
		if (slot != null) {
			for (String source : slot.getSources()) {
				switch (source) {
					case "destination":
						context.add(blueprint.getDestination(this));
						break;
					case "race":
						context.add(blueprint.getRace(this));
						break;
					default:
						if (source.startsWith("path")) {
							// get the path from the fitting slot.
							List<Integer> pathesToAdd = new ArrayList<>(); 
							// A source like "path1" adds index 1; a suffix that doesn't parse, or
							// an index beyond the picked paths, adds nothing.
							if (addAllPathes) {
								pathesToAdd.add(0);
								pathesToAdd.add(1);
							} else {
								try {
									String number = source.substring("path".length());
									pathesToAdd.add(Integer.parseInt(number));
								} catch (Exception e) {}
							}
							for (int number : pathesToAdd) {
								try {
									Path path = blueprint.getPaths(this).get(number);
									context.add(path);
								} catch (Exception e) { }
							}
						}
						break;
				}
			}
			
		}
		
		return context;
	}
	

	/**
	 * Null options sort first; others are compared by name.
	 */
	private int sortByName(Option a, Option b) {
		
		if (a == null && b == null) {
			return 0;
		} else if (a == null) {
			return -1;
		} else if (b == null) {
			return 1;
		}
		
		return a.getName().compareTo(b.getName());
	}

	/**
	 * Returns false at the first slot without a matching pick that holds an option; a blueprint
	 * without slots counts as filled.
	 */
	@Override
	public boolean areAllSlotsFilled(CharacterBlueprint characterBlueprint) {
		
		// every slot needs a pick that fits it and has an option
		List<Choice> picks = characterBlueprint.getPicked(this);
		for (Slot slot : characterBlueprint.getSlots(this)) {
			boolean found = false;
			for (Choice pick : picks) {
				if (slot.matches(pick, this) && pick.getOption(this) != null) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public CharacterBlueprint changeLevel(CharacterBlueprint characterBlueprint, int newLevel) {
		
		int previousLevel = characterBlueprint.getLevel();
		// Setting the same level changes nothing and keeps the cached character.
		if (newLevel != previousLevel) {
			characterBlueprint.setLevel(newLevel);
			characterBlueprint.getCache().remove(CACHE_KEY_CHARACTER);
			// Only a lower level is validated, since picks above the new level now have to be
			// dropped.
			if (newLevel < previousLevel) {
				validate(characterBlueprint);
			}
		}
		return characterBlueprint;
	}

	/**
	 * A null blueprint or an illegal name is ignored without any signal to the caller.
	 */
	@Override
	public void changeName(CharacterBlueprint characterBlueprint, String newName) {
		// only legal names are taken
		if (characterBlueprint != null && isLegalName(newName)) {
			characterBlueprint.setName(newName);
		}
	}
	
	@Override
	public boolean isLegalName(String name) {
		if (StringToolkit.hasContent(name)) {
			// A name must have content and pass StringToolkit.isLegalName with these arguments.
			if (StringToolkit.isLegalName(name, 2, false, true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds twelve independent names with TreeNameGenerator.
	 */
	@Override
	public List<String> getRandomNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			names.add(TreeNameGenerator.buildName());
		}
		return names;
	}
	
	/**
	 * Each check returns false right after it changes the blueprint, so the loop starts over from
	 * the first check: a removal can break other picks. It ends after a full pass in which every
	 * check returns true.
	 */
	private void validate(CharacterBlueprint blueprint) {
		boolean legal = false;
		while (!legal) {
			legal = true;

			// 1. do all requirements still match?
			legal = legal && validateSlotsAndRequirements(blueprint);

			// 2. skill points.
			legal = legal && validateSkillPoints(blueprint);
			
			// 3. items.
			legal = legal && validateMainHandItemConsistency(blueprint);
			
			// 4. enchantments
			legal = legal && validateEnchantments(blueprint);
			
			// 5. soulstones used for enchantments
			legal = legal && validateSoulstoneExpendage(blueprint);
		}
		log.info("Validated {}.", blueprint.getName());
	}

	/**
	 * Looks at each ItemSlot in turn and returns false after the first slot whose enchantments
	 * change.
	 */
	private boolean validateEnchantments(CharacterBlueprint blueprint) {
		// enchantments on a slot without an item, or without a matching item, are dropped.
		List<Choice> choices = blueprint.getPicked(this);
		for (ItemSlot slot : ItemSlot.values()) {
			Item item = null;
			for (Choice choice : choices) {
				// Enchantment picks share the item slot's prefix, so the type check picks out the
				// item itself.
				if (choice.getSlot().startsWith("itemSlot" + slot)) {
					Option option = choice.getOption(this);
					if (option.getType().equals("item")) {
						// get the item
						item = (Item)Option.convert(option);
						break;
					}
				}
			}
			
			List<Choice> enchantmentChoices = blueprint.getItemSlotEnchantmentChoices(this, slot);
			if (!enchantmentChoices.isEmpty()) {
				// Without an item, every enchantment on the slot is removed.
				if (item == null) {
					
					for (Choice enchantmentChoice : enchantmentChoices) {
						blueprint.remove(this, enchantmentChoice);
					}
					log.info("Validating {}, dropping all enchantments on {} because there is no item ({} dropped)", blueprint.getName(), slot, enchantmentChoices.size());
					return false;
				}
				
				// make sure that all enchantments have a matching item, else drop
				boolean legal = true;
				// Every enchantment that names none of the item's IDs in its requirements is
				// removed; the whole slot is handled before returning.
				for (Choice enchantmentChoice : enchantmentChoices) {
					
					// one of the requirements has to match.
					boolean itemIsLegal = false;
					for (Requirement requirement : Option.convert(enchantmentChoice.getOption(this)).getRequirements()) {
						if (matchesItemRequirement(requirement, item)) {
							itemIsLegal = true;
							break;
						}
					}
					if (!itemIsLegal) {
						blueprint.remove(this, enchantmentChoice);
						log.info("Validating {}, dropping enchantment {} from {}", blueprint.getName(), enchantmentChoice.getOption(this).getName(), slot);
						legal = false;
					}
				}
				if (!legal) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Walks picks in order and removes the first one that breaks the hand rule: a second main or
	 * off hand item, any hand item next to a both hands item, or a both hands item next to either.
	 * At most one pick is removed per call.
	 */
	private boolean validateMainHandItemConsistency(CharacterBlueprint blueprint) {
		List<Choice> choices = blueprint.getPicked(this);
		boolean mainHand = false;
		boolean offHand = false;
		boolean twoHands = false;
		Choice toDrop = null;
		for (Choice choice : choices) {
			String slot = choice.getSlot();
			if (!slot.startsWith("itemSlot")) {
				continue;
			}

			Option item = choice.getOption(this);
			if (!item.getType().equals("item")) {
				continue;
			}
			
			slot = slot.substring("itemSlot".length());
			
			// only one main hand and one off hand item, or a single both hands item, may be held.
			try {
				ItemSlot itemSlot = ItemSlot.valueOf(slot);
				switch (itemSlot) {
					case MAIN_HAND:
						if (mainHand || twoHands) {
							toDrop = choice;
							break;
						}
						mainHand = true;
						break;
					case OFF_HAND:
						if (offHand || twoHands) {
							toDrop = choice;
							break;
						}
						offHand = true;
						break;
					case BOTH_HANDS:
						if (mainHand || offHand || twoHands) {
							toDrop = choice;
							break;
						}
						twoHands = true;
						break;
					default:
						break;
				}
				if (toDrop != null) {
					break;
				}
			} catch (Exception e) {
				// unknown item slot
			}
		}
		
		if (toDrop != null) {
			blueprint.remove(this, toDrop);
			log.info("Validating {}, dropping item {}", blueprint.getName(), toDrop.getOption(this).getName());
			return false;
		}
		
		return true;
	}

	/**
	 * If any pool of skill points is overspent, all picked skill values are reset rather than just
	 * the excess.
	 */
	private boolean validateSkillPoints(CharacterBlueprint blueprint) {
		Map<PlayerStat, Integer> remaining = blueprint.getRemainingSkillPoints(this);
		for (PlayerStat stat : remaining.keySet()) {
			if (remaining.get(stat) < 0) {
				blueprint.setPickedSkillValues(new HashMap<>());
				log.info("Validating {}, resetting skill points since some were overspent", blueprint.getName());
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Example: level 1 allows 3 soulstones; enchantments needing 2 and 2 use 4, so both are
	 * removed, not just one.
	 */
	private boolean validateSoulstoneExpendage(CharacterBlueprint blueprint) {
		int soulstonesUsed = 0;
		List<Choice> enchantments = new ArrayList<>();
		for (Choice choice : blueprint.getPicked(this)) {
			Option option = choice.getOption(this);
			if (option != null && option.getType().equals("enchantment")) {
				CustomOption enchantment = (CustomOption)Option.convert(option);
				soulstonesUsed += enchantment.getRequiredSoulstones();
				enchantments.add(choice);
			}
		}
		if (soulstonesUsed > getMaxSoulstones(blueprint.getLevel())) {
			for (Choice choice : enchantments) {
				blueprint.remove(this, choice);
			}
			log.info("Validating {}, resetting enchantments since too many soulstones were used", blueprint.getName());
			return false;
		}
		
		return true;
	}

	private boolean validateSlotsAndRequirements(CharacterBlueprint blueprint) {
		
		// there are different steps:
		// 1. Requirements match?
		// 2. Level legal?
		// 3. There is at least one Slot that matches the choice.
		
		for (Choice pick : blueprint.getPicked(this)) {
			
			// requirements
			Requirement unmatched = getUnmatchedRequirement(pick, blueprint);
			// The first pick with an unmatched requirement is removed, and the method returns at
			// once so that validate starts again.
			if (unmatched != null) {
				blueprint.remove(this, pick);
				log.info("Validating {}, dropping {} because the requirement {} ({}) wasn't matched", blueprint.getName(), pick.getOption(this).getName(), unmatched.getRequiredClearText(this), unmatched.getRequirementType());
				return false;
			}
			
			// enchantments don't need a slot fit / a level fit.
			if (pick.getOption(this) == null || !pick.getOption(this).getType().equals("enchantment")) {
				
				// level
				if (pick.getLevel() > blueprint.getLevel()) {
					blueprint.remove(this, pick);
					log.info("Validating {}, dropping {} because the level of the pick ({}) is higher than the character level ({})", blueprint.getName(), pick.getOption(this).getName(), pick.getLevel(), blueprint.getLevel());
					return false;
				}
				
				// slot
				boolean slotMatched = false;
				// Each remaining pick that is not an enchantment must fit one of the blueprint's
				// current slots.
				for (Slot slot : blueprint.getSlots(this)) {
					if (slot.matches(pick, this)) {
						// the pick fits this slot.
						slotMatched = true;
						break;
					}
				}
				if (!slotMatched) {
					blueprint.remove(this, pick);
					log.info("Validating {}, dropping an option because the slot that pick was in isn't available", blueprint.getName());
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns the first requirement the pick's option fails, or null when it has no option or all
	 * match.
	 */
	private Requirement getUnmatchedRequirement(Choice pick, CharacterBlueprint blueprint) {
		
		Option option = pick.getOption(this);
		if (option == null) {
			return null;
		}
		
		Slot slot = null;
		List<Slot> slots = blueprint.getSlots(this);
		// The slot is the one with the pick's level and name; if none exists, slot stays null and
		// getContext returns an empty context.
		for (Slot s : slots) {
			if (s.getLevel() == pick.getLevel() && s.getSlotName().equals(pick.getSlot())) {
				slot = s;
				break;
			}
		}
		
		List<Option> context = getContext(blueprint, slot, option);
		for (Requirement requirement : option.getRequirements()) {
			if (!requirement.matches(this, blueprint, context, slot)) {
				return requirement;
			}
		}
		return null;
	}

	@Override
	public Option readOption(String type, String id) {
		// The id "hybrid" returns the built-in hybrid race for any type and never reaches the
		// cache or the storage.
		if ("hybrid".equals(id)) {
			return Race.HYBRID;
		}
		
		// cache:
		Pair<String, String> key = new Pair<String, String>(type, id);
		if (optionCache.containsKey(key)) {
			Pair<Long, Option> found = optionCache.get(key);
			// An entry younger than the 10000 timeout of TimeToolkit.timedOut is returned; an
			// older entry is read again and replaced.
			if (!TimeToolkit.timedOut(found.getFirst(), 10000L)) {
				return found.getSecond();
			}
		}
		
		Document doc = db.silentGet(type, id);
		Option o = null;
		if (doc == null) {
			o = null;
		} else {
			o = Option.convert(doc);
		}
		// Every read refreshes the entry's time, including a read that found nothing.
		optionCache.put(key, new Pair<>(TimeToolkit.now(), o));
		return o;
	}

	/**
	 * Builds the fixed slot layout; each Slot takes a level, a name, its legal types and its
	 * sources, which getContext reads to build requirement context.
	 */
	@Override
	public List<Slot> getInnateBlueprintSlots() {
		
		// a blueprint is essentially an empty character that has choices
		// that means that we have to define:
		// * race, destination, paths, base stats and trainings - 0
		// * two perks on every level 1..n
		// * item slots and their enchantments - 0
		// * free traits, utilities, exploits and the keystone - levels 1..5
		// * cheers, a background, stories and deeds
		
		List<Slot> innateSlots = new ArrayList<>();
		innateSlots.add(new Slot(0, "race", ListToolkit.convertToList(new String[]{"race"}), new ArrayList<>()));
		innateSlots.add(new Slot(0, "destination", ListToolkit.convertToList(new String[]{"destination"}), new ArrayList<>()));
		// The path slots are named "path0" and "path1" so that the sources "path0" and "path1"
		// resolve to indexes 0 and 1 in getContext.
		innateSlots.add(new Slot(0, "path0", ListToolkit.convertToList(new String[]{"path"}), ListToolkit.convertToList(new String[]{"destination"})));
		innateSlots.add(new Slot(0, "path1", ListToolkit.convertToList(new String[]{"path"}), ListToolkit.convertToList(new String[]{"destination"})));
		innateSlots.add(new Slot(0, "Base stats", ListToolkit.convertToList(new String[]{"stats"}), ListToolkit.convertToList(new String[]{"destination"})));
		
		// training
		innateSlots.add(new Slot(0, "Training I", ListToolkit.convertToList(
																							 "training body",
																							 "training crafting",
																							 "training environment",
																							 "training knowledge",
																							 "training social",
																							 "training spellcast"), new ArrayList<>()));
		innateSlots.add(new Slot(0, "Training II", ListToolkit.convertToList(
																							 "training body",
																							 "training crafting",
																							 "training environment",
																							 "training knowledge",
																							 "training social",
																							 "training spellcast"), new ArrayList<>()));
		
		// Two perk slots per level from 1 to the max level, 10 slots with the max of 5.
		for (int level = 1; level <= getMaxLevel(); level++) {
			int perkCount = 2;
			for (int i = 1; i <= perkCount; i++) {
				innateSlots.add(new Slot(level, "Perk " + i, ListToolkit.convertToList(new String[]{"perk"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
			}
		}
		
		// Each ItemSlot gets an item slot and an enchantment slot whose name is the item slot name
		// plus "enchantment"; pickOption, getItemInSlot and getMaxAvailableSoulstones rely on that
		// naming.
		for (ItemSlot slot : ItemSlot.values()) {
			innateSlots.add(new Slot(0, "itemSlot" + slot, ListToolkit.convertToList(new String[]{"item"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
			innateSlots.add(new Slot(0, "itemSlot" + slot + "enchantment", ListToolkit.convertToList(new String[]{"enchantment"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		}
		
		// Slots with the same name, such as "Free utility" at levels 1 and 3, are told apart by
		// their level.
		innateSlots.add(new Slot(1, "Free utility", ListToolkit.convertToList(new String[]{"utility"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(2, "Free exploit", ListToolkit.convertToList(new String[]{"exploit"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(3, "Free trait", ListToolkit.convertToList(new String[]{"trait"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(3, "Free utility", ListToolkit.convertToList(new String[]{"utility"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(4, "Free trait", ListToolkit.convertToList(new String[]{"trait"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(4, "Free utility", ListToolkit.convertToList(new String[]{"utility"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(5, "Keystone", ListToolkit.convertToList(new String[]{"keystone"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(5, "Free trait", ListToolkit.convertToList(new String[]{"trait"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		
		innateSlots.add(new Slot(5, "Free exploit", ListToolkit.convertToList(new String[]{"exploit"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		// cheers
		innateSlots.add(new Slot(1, "Cheer 1", ListToolkit.convertToList(new String[]{"cheer"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(1, "Cheer 2", ListToolkit.convertToList(new String[]{"cheer"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(5, "Cheer", ListToolkit.convertToList(new String[]{"cheer"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		// stories and deeds
		innateSlots.add(new Slot(0, "Background", ListToolkit.convertToList("background", "story"), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(2, "Story", ListToolkit.convertToList(new String[]{"story"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(4, "Story", ListToolkit.convertToList(new String[]{"story"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		innateSlots.add(new Slot(1, "Deed", ListToolkit.convertToList(new String[]{"deed"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		innateSlots.add(new Slot(3, "Deed", ListToolkit.convertToList(new String[]{"deed"}), ListToolkit.convertToList("destination", "race", "path0", "path1")));
		
		
		return innateSlots;
	}

	/**
	 * All skill records are converted and sorted by group, then by name within a group.
	 */
	@Override
	public List<Skill> getSkills() {
		return db.silentGetDocuments("skill", 0, Integer.MAX_VALUE).stream().map(d -> (Skill)Option.convert(d)).sorted((a, b) -> sort(a, b)).collect(Collectors.toList());
	}
	
	private int sort(Skill a, Skill b) {
		if (a.getGroup().equals(b.getGroup())) {
			return a.getName().compareTo(b.getName());
		}
		return a.getGroup().compareTo(b.getGroup());
	}
	
	/**
	 * Used by buildCharacter as the skill base of each new character.
	 */
	@Override
	public int getBaseSkillLevel() {
		return 2;
	}

	/**
	 * 3, 6, 9 and 12 soulstones for levels 1 to 4, 20 at level 5 and above, and 0 below level 1.
	 */
	@Override
	public int getMaxSoulstones(int level) {
		switch (level) {
			case 1:
				return 3;
			case 2:
				return 6;
			case 3:
				return 9;
			case 4:
				return 12;
			case 5:
				return 20;
			default:
				if (level < 1) {
					return 0;
				}
				return 20;
		}
	}

	/**
	 * Returns the shared static list itself.
	 */
	@Override
	public List<String> getOrigins() {
		return ORIGINS;
	}

	/**
	 * Exposes the storage that options, skills and the "auto" table are read from.
	 */
	@Override
	public Storage getStorage() {
		return db;
	}
	
}
