package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.data.support.ItemStateCacheSet;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stores all Information that describe how a player character is built.
 * <p>
 * Not every building step needs to be valid to use the Option document,
 * it just holds the data, reports what choices were made and offers conversion methods.
 * This is to allow for intermediate building states that can be stored for a later point in time.
 * </p>
 *
 */
public class CharacterBlueprint extends CustomDocument {

	private static final long serialVersionUID = -8359327828688466874L;

	private static final String KEY_NAME = "name";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_PICKS = "picks";
	private static final String KEY_SKILL_PICKS = "skillPicks";
	private static final String KEY_DEFENSE_ORDER = "defenses";
	private static final String KEY_PICTURE = "picture";
	private static final String KEY_CACHE = "cache";

	/**
	 * The fields below cache derived values. They are built with the CharacterManagement of the
	 * first call and kept until resetCache, so a later call with another management returns the
	 * earlier result.
	 */
	private List<PlayerStat> defensePriorityCache;
	private Race raceCache;
	private Race primaryRaceCache;
	private Race secondaryRaceCache;
	private Destination destinationCache;
	private List<Path> pathCache;
	private List<Slot> slotCache;
	private List<SkillGrant> skillGrantCache;
	private List<String> increasableSkillsCache;
	private Map<String, Integer> skillsFromGrantsCache;
	private Map<String, Skill> skillCache;
	private Map<PlayerStat, Integer> statCache;
	private Map<PlayerStat, List<String>> statTextCache;
	private List<Option> optionCache;
	private ItemStateCacheSet proficiencyCache;
	private Map<ItemSlot, List<Choice>> enchantmentCache;

	/**
	 * Creates a new Blueprint.
	 *
	 * @param id
	 */
	public CharacterBlueprint(String id) {
		super(id);
	}

	/**
	 * Wraps an existing document.
	 *
	 * @param nested
	 */
	public CharacterBlueprint(MutableDocument nested) {
		super(nested);
	}

	/**
	 * Returns the name of this character.
	 *
	 * @return
	 */
	public String getName() {
		return tryGetString("no name", KEY_NAME);
	}

	/**
	 * Sets the name of this character.
	 *
	 * @param name
	 */
	public void setName(String name) {
		// Blank names are ignored and the previous name stays.
		if (StringToolkit.hasContent(name)) {
			put(KEY_NAME, name);
		}
	}

	/**
	 * Returns the level of the character, 1 if none is stored.
	 *
	 * @return
	 */
	public int getLevel() {
		return tryGetInt(1, KEY_LEVEL);
	}

	/**
	 *
	 * @param img
	 */
	public void setPicture(BufferedImage img) {
		String base64 = ImageToolkit.imageToBase64String(img);
		// A null result from the conversion removes the stored picture.
		if (base64 == null) {
			remove(KEY_PICTURE);
		} else {
			put(KEY_PICTURE, base64);
		}
	}

	/**
	 *
	 * @return
	 */
	public BufferedImage getPicture() {
		String base64 = tryGetString(null, KEY_PICTURE);
		if (base64 == null) {
			return null;
		} else {
			return ImageToolkit.base64StringToImage(base64);
		}
	}

	/**
	 * Sets the level for the character.
	 * Values below 1 are ignored.
	 *
	 * @param level
	 */
	public void setLevel(int level) {
		if (level > 0) {
			put(KEY_LEVEL, level);
			resetCache();
		}
	}

	/**
	 * Returns the race for this blueprint based on choices made.
	 *
	 * @param management
	 * @return
	 */
	synchronized public Race getRace(CharacterManagement management) {
		// The first level-0 pick in the "race" slot wins. A null result is not cached, so without
		// a race pick the search runs again on each call.
		if (raceCache == null) {
			List<Choice> picks = getPicked(management);
			for (Choice pick : picks) {
				if (pick.getLevel() == 0 && pick.getSlot().equals("race")) {
					raceCache = new Race(pick.getOption(management));
					break;
				}
			}
		}
		return raceCache;
	}

	/**
	 * Returns the primary race for this blueprint based on choices made.
	 *
	 * @param management
	 * @return
	 */
	synchronized public Race getPrimaryRace(CharacterManagement management) {
		if (primaryRaceCache == null) {
			List<Choice> picks = getPicked(management);
			for (Choice pick : picks) {
				if (pick.getLevel() == 0 && pick.getSlot().equals("primary race")) {
					primaryRaceCache = new Race(pick.getOption(management));
					break;
				}
			}
		}
		return primaryRaceCache;
	}

	/**
	 * Returns the secondary race for this blueprint based on choices made.
	 *
	 * @param management
	 * @return
	 */
	synchronized public Race getSecondaryRace(CharacterManagement management) {
		if (secondaryRaceCache == null) {
			List<Choice> picks = getPicked(management);
			for (Choice pick : picks) {
				if (pick.getLevel() == 0 && pick.getSlot().equals("secondary race")) {
					secondaryRaceCache = new Race(pick.getOption(management));
					break;
				}
			}
		}
		return secondaryRaceCache;
	}

	/**
	 * Returns the destination for this blueprint based on choices made.
	 *
	 * @param management
	 * @return
	 */
	synchronized public Destination getDestination(CharacterManagement management) {
		if (destinationCache == null) {
			List<Choice> picks = getPicked(management);
			for (Choice pick : picks) {
				if (pick.getLevel() == 0 && pick.getSlot().equals("destination")) {
					destinationCache = new Destination(pick.getOption(management));
					break;
				}
			}
		}
		return destinationCache;
	}

	/**
	 * Returns the chosen paths from the choices made for this character.
	 *
	 * @param management
	 * @return
	 */
	synchronized public List<Path> getPaths(CharacterManagement management) {
		if (pathCache == null) {
			List<Choice> picks = getPicked(management);
			List<Path> paths = new ArrayList<>();
			boolean proceed = true;
			// Path slots are read in order path0, path1 and so on. The scan stops at the first
			// index without a pick, so a pick in path2 is ignored while path1 is empty.
			for (int i = 0; proceed; i++) {
				proceed = false;
				for (Choice pick : picks) {
					if (pick.getLevel() == 0 && pick.getSlot().equals("path" + i)
							&& pick.getOption(management) != null) {
						paths.add(new Path(pick.getOption(management)));
						proceed = true;
						break;
					}
				}
			}
			pathCache = paths;
		}
		return pathCache;
	}

	/**
	 * Returns all picks that were made for this character.
	 *
	 * @param management
	 * @return
	 */
	public List<Choice> getPicked(CharacterManagement management) {
		List<MutableDocument> list = getDocumentList(KEY_PICKS);
		if (list == null) {
			return new ArrayList<>();
		}
		List<Choice> picks = new ArrayList<>();
		// Entries that are not documents, and picks whose option cannot be resolved, are left out.
		// Since add and remove write this filtered list back, they also drop such picks from the
		// stored document.
		for (Object o : list) {
			if (o instanceof MutableDocument) {
				Choice c = new Choice((MutableDocument) o);
				if (c.getOption(management) != null) {
					picks.add(c);
				}
			}
		}
		return picks;
	}

	/**
	 * Adds an choice: All other choices will be removed that are made for the same slot.
	 *
	 * @param management
	 * @param choice
	 */
	synchronized public void add(CharacterManagement management, Choice choice) {
		if (choice != null) {
			// Removing first keeps at most one pick per level and slot name. The new choice is
			// then appended at the end.
			remove(management, choice);
			List<Choice> picked = getPicked(management);
			picked.add(choice);
			put(KEY_PICKS, (Serializable) picked);
			resetCache();
		}
	}

	/**
	 * Unregisters all choices for the given slot.
	 *
	 * @param management
	 * @param choice
	 */
	synchronized public void remove(CharacterManagement management, Choice choice) {
		if (choice != null) {
			// Caches are cleared even when no matching pick exists.
			resetCache();
			List<Choice> picked = getPicked(management);
			Choice toRemove = null;
			for (Choice pick : picked) {
				if (pick.getLevel() == choice.getLevel() && pick.getSlot().equals(choice.getSlot())) {
					toRemove = pick;
					break;
				}
			}
			if (toRemove != null) {
				picked.remove(toRemove);
				put(KEY_PICKS, (Serializable) picked);
			}
		}
	}

	/**
	 * Removes all stored choices.
	 */
	synchronized public void clearChoices() {
        this.remove(KEY_PICKS);
		resetCache();
	}

	/**
	 * Returns how many elite powers where picked for this character.
	 *
	 * @return
	 */
	public int elitePickCount(CharacterManagement management) {
		int count = 0;
		for (Choice picked : this.getPicked(management)) {
			Option option = picked.getOption(management);
			// Counted per pick, so an elite option picked twice counts twice.
			if ((option instanceof CustomOption) && ((CustomOption) option).isElite()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns how the defense stats for this character are prioritised.
	 *
	 * @return the list of priorities, the strongest is listed first.
	 */
	public List<PlayerStat> getDefensePriorities() {
		List<String> list = getStringList(KEY_DEFENSE_ORDER);
		List<PlayerStat> result = new ArrayList<>();
		List<String> defenses = new ArrayList<>();
		defenses.add(PlayerStat.DUR.toString());
		defenses.add(PlayerStat.REF.toString());
		defenses.add(PlayerStat.WIL.toString());
		defenses.add(PlayerStat.MGS.toString());
		// Non-defense entries and repeats are skipped, because each defense is removed from the
		// list once matched.
		for (String defenseString : list) {
			if (defenses.contains(defenseString)) {
				result.add(PlayerStat.valueOf(defenseString));
				defenses.remove(defenseString);
			}
		}
		// A single defense missing from the stored order is appended, as its place is implied.
		// With two or more missing, none of them is added. Stored WIL, DUR, REF gives WIL, DUR,
		// REF, MGS.
		if (defenses.size() == 1) {
			result.add(PlayerStat.valueOf(defenses.get(0)));
		}
		return result;
	}

	/**
	 * Sets the priorities for defenses of this character.
	 *
	 * @param defenses
	 */
	public void setDefensePriorities(List<PlayerStat> defenses) {
		ArrayList<String> defenseStrings = new ArrayList<>();
		List<PlayerStat> defenseStats = ListToolkit.convertToList(new PlayerStat[]{PlayerStat.DUR, PlayerStat.REF, PlayerStat.WIL, PlayerStat.MGS});
		for (PlayerStat stat : defenses) {
			// Remove succeeds only on the first occurrence of a defense stat, so repeats and
			// non-defense stats are not stored.
			if (defenseStats.remove(stat)) {
				defenseStrings.add(stat.toString());
			}
		}
		put(KEY_DEFENSE_ORDER, defenseStrings);
	}

	/**
	 * Returns a list of all slots.
	 *
	 * @param management
	 * @return A list of slots.
	 */
	public List<Slot> getSlots(CharacterManagement management) {
		if (slotCache == null) {
			// Slots granted by the chosen options are added to the innate slots before the level
			// filter.
			List<Slot> slots = management.getInnateBlueprintSlots();
			for (Option option : this.getGrantedOptions(management)) {
				slots.addAll(option.getGrantedSlots());
			}
			// Remove slots above the current level
			slots.removeIf(s -> !isLegal(s));
			slots.sort((a, b) -> this.compare(a, b));
			slotCache = slots;
		}
		return slotCache;
	}

	/**
	 * Helper for the filter in getSlots().
	 *
	 * @param slot
	 * @return true, if the slot is legal at this level
	 */
	private boolean isLegal(Slot slot) {
		if (slot.getLevel() > this.getLevel()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a list with defense candidates for this character.
	 * Does not set a final defense availability order.
	 *
	 * @param management
	 * @return
	 */
	synchronized public List<PlayerStat> getDefensePriorityCandidates(CharacterManagement management) {
		if (defensePriorityCache == null) {
			List<DefiningOption> options = new ArrayList<>();
			// The race is considered before the paths, so it gets first claim on its preferred
			// defenses.
			addIfNotNull(this.getRace(management), options);
			for (Path path : this.getPaths(management)) {
				addIfNotNull(path, options);
			}
			List<PlayerStat> defenses = ListToolkit.convertToList(new PlayerStat[]{PlayerStat.DUR, PlayerStat.REF, PlayerStat.WIL, PlayerStat.MGS});
			List<PlayerStat> availableDefenses = new ArrayList<>();
			for (DefiningOption option : options) {
				int index = 0;
				PlayerStat stat = PlayerStat.ARC;
				// PlayerStat.ARC marks that no defense has been claimed yet. Each option claims
				// the first of its preferred defenses at indices 0 to 2 that no earlier option has
				// taken; if all three are taken it claims none.
				while (stat == PlayerStat.ARC && index < 3) {
					PlayerStat current = option.getPreferredDefense(index);
					if (defenses.remove(current)) {
						stat = current;
					} else {
						index++;
					}
				}
				if (stat != PlayerStat.ARC) {
					availableDefenses.add(stat);
				}
			}
			// Sorting by enum order means the claiming order decides which defenses appear, not
			// their order. If race and path both prefer DUR and the path's second choice is REF,
			// the result is DUR, REF.
			availableDefenses.sort((a, b) -> a.ordinal() - b.ordinal());
			defensePriorityCache = availableDefenses;

		}
		return new ArrayList<>(defensePriorityCache);
	}

	synchronized public List<SkillGrant> getGrantedSkills(CharacterManagement management) {
		if (skillGrantCache == null) {
			List<SkillGrant> granted = new ArrayList<>();
			for (Option option : this.getGrantedOptions(management)) {
				// Skills granted by path segments are not counted here.
				if (!"pathSegment".equals(option.getType())) {
					granted.addAll(option.getGrantedSkills());
				}
			}
			skillGrantCache = granted;
		}
		return skillGrantCache;
	}

	/**
	 * Returns a list of strings of main advantage types that are increasable for this character.
	 * For now, either "enchanting", "lore" or "powers".
	 * If anything shall be valid for increasing remaining skill points, a list with all three will be returned in case.
	 *
	 * @return
	 */
	synchronized public List<String> getIncreasableSkillAdvantageTypes(CharacterManagement management) {
		if (increasableSkillsCache == null) {
			Map<PlayerStat, Integer> remainingValues = new HashMap<>();
			for (PlayerStat stat : ListToolkit.convertToList(new PlayerStat[]{PlayerStat.SKILL_POINTS_POWER, PlayerStat.SKILL_POINTS_ENCHANTING, PlayerStat.SKILL_POINTS_LORE, PlayerStat.SKILL_POINTS_ANY})) {
				remainingValues.put(stat, this.getStat(management, stat));
			}
			Map<String, Skill> map = this.getSkillMap(management);
			Map<String, Integer> picked = this.getPickedSkillValues();
			for (String skillID : picked.keySet()) {
				if (map.containsKey(skillID)) {
					Skill skill = map.get(skillID);
					PlayerStat modifiedStat;
					switch (skill.getMainAdvantage()) {
						case "powers":
							modifiedStat = PlayerStat.SKILL_POINTS_POWER;
							break;
						case "enchanting":
							modifiedStat = PlayerStat.SKILL_POINTS_ENCHANTING;
							break;
						case "lore":
							modifiedStat = PlayerStat.SKILL_POINTS_LORE;
							break;
						default:
							modifiedStat = PlayerStat.SKILL_POINTS_ANY;
							break;
					}
					// The getSkillCost of each picked rating is subtracted.
					int value = remainingValues.get(modifiedStat);
					value -= getSkillCost(picked.get(skillID));
					remainingValues.put(modifiedStat, value);
				}
			}
			// Overdrafts in the power, enchanting and lore pools are charged to the ANY pool. With
			// 5 power, 2 lore and 1 any, a power skill at 6 costs 8 and leaves power at -3 and
			// any at -2, so only lore stays increasable.
			int any = remainingValues.get(PlayerStat.SKILL_POINTS_ANY);
			List<PlayerStat> all = ListToolkit.convertToList(new PlayerStat[]{PlayerStat.SKILL_POINTS_POWER, PlayerStat.SKILL_POINTS_ENCHANTING, PlayerStat.SKILL_POINTS_LORE});
			for (PlayerStat stat : all) {
				int value = remainingValues.get(stat);
				if (value < 0) {
					any += value;
				}
			}
			List<PlayerStat> increasable;
			// While any points remain, every type is increasable; otherwise only the types with a
			// positive remainder.
			if (any <= 0) {
				increasable = new ArrayList<>();
				for (PlayerStat stat : all) {
					if (remainingValues.get(stat) > 0) {
						increasable.add(stat);
					}
				}
			} else {
				increasable = all;
			}
			increasableSkillsCache = new ArrayList<>();
			// The result order is always enchanting, lore, powers.
			if (increasable.contains(PlayerStat.SKILL_POINTS_ENCHANTING)) {
				increasableSkillsCache.add("enchanting");
			}
			if (increasable.contains(PlayerStat.SKILL_POINTS_LORE)) {
				increasableSkillsCache.add("lore");
			}
			if (increasable.contains(PlayerStat.SKILL_POINTS_POWER)) {
				increasableSkillsCache.add("powers");
			}
		}
		return increasableSkillsCache;
	}

	/**
	 * Returns whether a certain skill can be increased because of this character build.
	 *
	 * @param management
	 * @param skillID
	 * @return
	 */
	public boolean isSkillIncreasable(CharacterManagement management, String skillID) {
		Skill skill = this.getSkillMap(management).get(skillID);
		// A skill counts as increasable only if its main advantage type still has points and at
		// least one grant names it.
		if (!this.getIncreasableSkillAdvantageTypes(management).contains(skill.getMainAdvantage())) {
			return false;
		}
		for (SkillGrant grant : this.getGrantedSkills(management)) {
			if (grant.getSkillID().equals(skillID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns all skill values that are granted due to the marked options of this builder.
	 *
	 * @param management
	 * @return
	 */
	synchronized public Map<String, Integer> getSkillValuesFromGrants(CharacterManagement management) {
		if (skillsFromGrantsCache == null) {
			// Every known skill starts at the base level, so skills without grants still appear in
			// the map.
			int defaultValue = management.getBaseSkillLevel();
			Map<String, Integer> map = new HashMap<>();
			for (Skill skill : management.getSkills()) {
				map.put(skill.getID(), defaultValue);
			}
			for (SkillGrant grant : this.getGrantedSkills(management)) {
				String skillID = grant.getSkillID();
				// Grants stack on the base level: with base 0, grants of +1 and +2 on one skill
				// give 3.
				map.put(skillID, map.get(skillID) + grant.getBonus());
			}
			skillsFromGrantsCache = map;
		}
		return skillsFromGrantsCache;
	}

	/**
	 * Returns all skill values aquired by manual picking.
	 * If a skill is not in the list, it is assumed that this value is 0 otherwise.
	 *
	 * @return
	 */
	synchronized public Map<String, Integer> getPickedSkillValues() {
		Map<String, Integer> skillValues = new HashMap<>();
		Document doc = this.tryGetDocument(new SimpleDocument(), KEY_SKILL_PICKS);
		for (String key : doc.getKeys()) {
			int value = doc.tryGetInt(0, key);
			// Zero ratings are not returned, so callers treat a missing skill as 0.
			if (value != 0) {
				skillValues.put(key, value);
			}
		}
		return skillValues;
	}

	/**
	 * Sets the skill values aquired by manual picking.
	 *
	 * @param skillValues
	 */
	synchronized public void setPickedSkillValues(Map<String, Integer> skillValues) {
		MutableDocument doc = new SimpleDocument();
		for (String key : skillValues.keySet()) {
			doc.put(key, skillValues.get(key));
		}
		this.put(KEY_SKILL_PICKS, doc);
		this.resetCache();
	}

	/**
	 * Returns the still available points for every skill point type.
	 * It should be verified that the returned values are positive for every field.
	 *
	 * @param management
	 * @return
	 */
	public Map<PlayerStat, Integer> getRemainingSkillPoints(CharacterManagement management) {
		Map<PlayerStat, Integer> remaining = new HashMap<>();
		for (PlayerStat stat : ListToolkit.convertToList(new PlayerStat[]{PlayerStat.SKILL_POINTS_POWER, PlayerStat.SKILL_POINTS_ENCHANTING, PlayerStat.SKILL_POINTS_LORE, PlayerStat.SKILL_POINTS_ANY})) {
			remaining.put(stat, this.getStat(management, stat));
		}
		Map<String, Integer> picked = this.getPickedSkillValues();
		Map<String, Skill> skillMap = this.getSkillMap(management);
		for (String skillID : picked.keySet()) {
			if (skillMap.containsKey(skillID)) {
				Skill skill = skillMap.get(skillID);
				PlayerStat toReduce;
				switch (skill.getMainAdvantage()) {
					case "powers":
						toReduce = PlayerStat.SKILL_POINTS_POWER;
						break;
					case "enchanting":
						toReduce = PlayerStat.SKILL_POINTS_ENCHANTING;
						break;
					case "lore":
						toReduce = PlayerStat.SKILL_POINTS_LORE;
						break;
					default:
						toReduce = PlayerStat.SKILL_POINTS_ANY;
						break;
				}
				int value = remaining.get(toReduce);
				int skillValue = picked.get(skillID);
				skillValue = getSkillCost(skillValue);
				value -= skillValue;
				remaining.put(toReduce, value);
			}
		}
		// A negative typed pool is set to 0 and its deficit taken from ANY, which may then drop
		// below 0. With 3 lore and 4 any, lore skills at ratings 3 and 2 cost 3 + 2 = 5, leaving
		// lore at 0 and any at 2.
		for (PlayerStat stat : ListToolkit.convertToList(new PlayerStat[]{PlayerStat.SKILL_POINTS_POWER, PlayerStat.SKILL_POINTS_ENCHANTING, PlayerStat.SKILL_POINTS_LORE})) {
			int value = remaining.get(stat);
			if (value < 0) {
				remaining.put(stat, 0);
				int valueAny = remaining.get(PlayerStat.SKILL_POINTS_ANY);
				valueAny += value;
				remaining.put(PlayerStat.SKILL_POINTS_ANY, valueAny);
			}
		}
		return remaining;
	}

	/**
	 * Helper method to compute the cost for buying the specified skill rating.
	 *
	 * @param skillValue
	 * @return
	 */
	public static int getSkillCost(int skillValue) {
		switch (skillValue) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 6;
			case 6:
				return 8;
			case 7:
				return 10;
			case 8:
				return 13;
			case 9:
				return 16;
			default:
				// Ratings above 9 cost 4 more each: 10 costs 20, 12 costs 28. Ratings 1 to 4 cost
				// their own value and 5 to 9 follow the table, so rating 9 costs 16.
				return 16 + (skillValue - 9) * 4;
		}
	}

	/**
	 * Returns the computed stat for this choice set.
	 *
	 * @param management
	 * @param stat
	 * @return
	 */
	synchronized public int getStat(CharacterManagement management, PlayerStat stat) {
		if (statCache == null) {
			int bonusAny = 0;
			int bonusEnchanting = 0;
			int bonusLore = 0;
			int bonusPower = 0;
			int pathNumber = 0;
			for (Path path : this.getPaths(management)) {
				pathNumber++;
				if (path != null) {
					int primaryGrants = 0;
					int secondaryGrants = 0;
					int level = this.getLevel();
					// Only the first two paths receive grants. On odd levels the first path takes
					// the larger half and the second the smaller. At level 5 the first path gets 3
					// primary and 2 secondary grants, the second 2 and 3. A third path gets 0 of
					// each.
					switch (pathNumber) {
						case 1:
							primaryGrants = (level + 1) / 2;
							secondaryGrants = level / 2;
							break;
						case 2:
							primaryGrants = level / 2;
							secondaryGrants = (level + 1) / 2;
							break;
					}
					// Skill point strategy of the path: 1-3 single type, 4-9 main plus side type, 10 evenly distributed
					switch (path.getSkillPointStrategy()) {
						case Path.SKILL_POINT_STRATEGY_ENCHANTING:
							bonusEnchanting += primaryGrants * 3;
							bonusEnchanting += secondaryGrants * 2;
							break;
						case Path.SKILL_POINT_STRATEGY_LORE:
							bonusLore += primaryGrants * 3;
							bonusLore += secondaryGrants * 2;
							break;
						case Path.SKILL_POINT_STRATEGY_POWER:
							bonusPower += primaryGrants * 3;
							bonusPower += secondaryGrants * 2;
							break;
						case Path.SKILL_POINT_STRATEGY_ENCHANTING_LORE:
							bonusEnchanting += primaryGrants * 2;
							bonusEnchanting += secondaryGrants;
							bonusLore += primaryGrants;
							bonusLore += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_ENCHANTING_POWER:
							bonusEnchanting += primaryGrants * 2;
							bonusEnchanting += secondaryGrants;
							bonusPower += primaryGrants;
							bonusPower += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_LORE_ENCHANTING:
							bonusLore += primaryGrants * 2;
							bonusLore += secondaryGrants;
							bonusEnchanting += primaryGrants;
							bonusEnchanting += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_KNOWLEDGE_POWER:
							bonusLore += primaryGrants * 2;
							bonusLore += secondaryGrants;
							bonusPower += primaryGrants;
							bonusPower += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_POWER_ENCHANTING:
							bonusPower += primaryGrants * 2;
							bonusPower += secondaryGrants;
							bonusEnchanting += primaryGrants;
							bonusEnchanting += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_POWER_LORE:
							bonusPower += primaryGrants * 2;
							bonusPower += secondaryGrants;
							bonusLore += primaryGrants;
							bonusLore += secondaryGrants;
							break;
						case Path.SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED:
							bonusEnchanting += primaryGrants;
							bonusLore += primaryGrants;
							bonusPower += primaryGrants;
							bonusEnchanting += secondaryGrants;
							bonusLore += secondaryGrants;
							bonusPower += secondaryGrants;
							break;
						default:
							// Unknown strategies give level * 2 to SKILL_POINTS_ANY whatever the
							// path number, so a third path with such a strategy still adds points.
							bonusAny += level * 2;
							break;
					}
				}
			}
			Map<PlayerStat, Integer> skillPointBonuses = new HashMap<>();
			skillPointBonuses.put(PlayerStat.SKILL_POINTS_ANY, bonusAny);
			skillPointBonuses.put(PlayerStat.SKILL_POINTS_ENCHANTING, bonusEnchanting);
			skillPointBonuses.put(PlayerStat.SKILL_POINTS_LORE, bonusLore);
			skillPointBonuses.put(PlayerStat.SKILL_POINTS_POWER, bonusPower);
			statCache = new HashMap<>();
			List<Option> options = this.getGrantedOptions(management);
			for (PlayerStat ps : PlayerStat.values()) {
				int value = ps.GetDefaultValue();
				for (Option option : options) {
					value += option.getStatBonus(ps);
				}
				if (skillPointBonuses.containsKey(ps)) {
					value += skillPointBonuses.get(ps);
				}
				statCache.put(ps, value);
			}
		}

		return statCache.get(stat);
	}

	/**
	 * Returns special (non numbers) stats, like Polearm Proficiency or Push.
	 *
	 * @param management
	 * @param stat
	 * @return
	 */
	synchronized public List<String> getStatTexts(CharacterManagement management, PlayerStat stat) {
		if (statTextCache == null) {
			statTextCache = new HashMap<>();
			List<Option> options = this.getGrantedOptions(management);
			for (PlayerStat ps : PlayerStat.values()) {
				List<String> texts = new ArrayList<>();
				for (Option option : options) {
					texts.addAll(option.getStatBonusTexts(ps));
				}
				statTextCache.put(ps, texts);
			}
		}
		return statTextCache.get(stat);
	}

	public Slot getSlot(Option o, CharacterManagement management) {
		for (Choice choice : this.getPicked(management)) {
			Option currentOption = choice.getOption(management);
			// Matches by option ID, then needs a current slot with the same level and name; null
			// when none fits.
			if (Objects.equals(currentOption.getID(), o.getID())) {
				List<Slot> slots = this.getSlots(management);
				for (Slot slot : slots) {
					if (choice.getLevel() == slot.getLevel() && choice.getSlot().equals(slot.getSlotName())) {
						return slot;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the options this blueprint has chosen for itself, including the parts they grant.
	 * May contain elements multiple times if they had been chosen multiple times.
	 *
	 * @return
	 */
	synchronized public List<Option> getGrantedOptions(CharacterManagement management) {
		if (optionCache == null) {
			int level = this.getLevel();
			List<Option> options = new ArrayList<>();
			// The cache field is set before the list is filled, so a nested call on the same
			// thread during the loop gets the partial list instead of starting over.
			optionCache = options;
			for (Choice choice : this.getPicked(management)) {
				if (choice != null) {
					Option option = choice.getOption(management);
					if (option != null) {
						options.add(addFirstPowerKeywords(option, choice));
						List<Option> furtherConsiderations = new ArrayList<>();

						if (option instanceof Race) {
							Race race = (Race) option;
							// A full race grants racial parts 0, 1, 2 and -1, a primary race parts
							// 0 and 1, a secondary race parts 0 and 2. Parts that come back null
							// are skipped below.
							switch (choice.getSlot()) {
								case "race":
									furtherConsiderations.add(race.getRacialPart(0));
									furtherConsiderations.add(race.getRacialPart(1));
									furtherConsiderations.add(race.getRacialPart(2));
									furtherConsiderations.add(race.getRacialPart(-1));
									break;
								case "primary race":
									furtherConsiderations.add(race.getRacialPart(0));
									furtherConsiderations.add(race.getRacialPart(1));
									break;
								case "secondary race":
									furtherConsiderations.add(race.getRacialPart(0));
									furtherConsiderations.add(race.getRacialPart(2));
									break;
							}
						} else if (option instanceof Destination) {
							Destination destination = (Destination) option;
							for (String type : destination.getDestinationTypes()) {
								Option typeOption = management.readOption("destinationType", type);
								furtherConsiderations.add(typeOption);
							}
						} else if (option instanceof Path) {
							Path path = (Path) option;
							int pathNumber;
							String slot = choice.getSlot();
							try {
								// Path slot names look like "path0"; cutting the four-letter
								// prefix leaves the path number. A name without a number gives -1,
								// which is passed to getAvailabilityLevel as is.
								slot = slot.substring(4);
								pathNumber = Integer.parseInt(slot);
							} catch (Exception ignore) {
								pathNumber = -1;
							}
							for (PathSegment segment : path.getSegments()) {
								int availability = segment.getAvailabilityLevel(pathNumber);
								// A segment with availability 0 is never granted; any other
								// segment is granted once the character level reaches its
								// availability.
								if (availability != 0 && level >= availability) {
									furtherConsiderations.add(segment);
								}
							}
						}

						for (Option further : furtherConsiderations) {
							if (further != null) {
								options.add(further);
							}
						}
					}
				}
			}
		}
		return optionCache;
	}

	private Option addFirstPowerKeywords(Option option, Choice choice) {
        List<String> kwForFirst = choice.getKeywordsForFirstPower();
        List<Power> powers = option.getPowers();
        // When there are no extra keywords or no powers, the option is returned unchanged.
        if(!kwForFirst.isEmpty() && !powers.isEmpty()){
            Power first = powers.remove(0);
            //Clone
            first = new Power(new SimpleDocument(DocumentToolkit.getDeepCopy(first)));
            List<String> kw = first.getKeywords(true);
            for(String newKW : kwForFirst){
                if(!kw.contains(newKW)){
                    kw.add(newKW);
                }
            }
            first.setKeywords(kw);
            powers.add(0,first);
            //Clone
            Option o = Option.convert(DocumentToolkit.getDeepCopy(option));
            o.setPowers(powers);
            return o;
        }else{
            return option;
        }
    }
	
	synchronized public List<Choice> getItemSlotEnchantmentChoices(CharacterManagement management, ItemSlot slot) {
		if (enchantmentCache == null) {
			enchantmentCache = new HashMap<>();
			for (ItemSlot is : ItemSlot.values()) {
				List<Choice> choices = new ArrayList<>();
				String prefix = "itemSlot" + is + "enchantment";
				for (Choice picked : this.getPicked(management)) {
					// Every slot name starting with the prefix counts, so several enchantment
					// picks per item slot are collected. All item slots are filled in one pass.
					if (picked.getSlot().startsWith(prefix)) {
						choices.add(picked);
					}
				}
				enchantmentCache.put(is, choices);
			}
		}
		return enchantmentCache.get(slot);
	}

	/**
	 * Convenience method
	 *
	 * @return
	 */
	public boolean isPolearmProficient(CharacterManagement management) {
		return this.getItemState(management).isPolearmProficient();
	}

	/**
	 * Convenience method
	 *
	 * @return
	 */
	public boolean isShieldProficient(CharacterManagement management) {
		return this.getItemState(management).isShieldProficient();
	}

	/**
	 * Convenience Method
	 *
	 * @return
	 */
	public boolean holdsOffHandItem(CharacterManagement management) {
		return this.getItemState(management).hasOffhandOccupied();
	}

	/**
	 * Convenience Method
	 *
	 * @return
	 */
	public boolean holdsBothHandsItem(CharacterManagement management) {
		return this.getItemState(management).hasBothHandsOccupied();
	}

	/**
	 * Returns the total skill value of two sources (picked and grants).
	 *
	 * @param skillID
	 * @return
	 */
	public int getSkillValue(CharacterManagement management, String skillID) {
		int value = 0;
		Map<String, Integer> picked = this.getPickedSkillValues();
		if (picked.containsKey(skillID)) {
			value += picked.get(skillID);
		}
		Map<String, Integer> granted = this.getSkillValuesFromGrants(management);
		if (granted.containsKey(skillID)) {
			value += granted.get(skillID);
		} else {
			// The base level is added only for a skill the grants map does not contain.
			value += management.getBaseSkillLevel();
		}
		return value;
	}
	
	synchronized public MutableDocument getCache(){
		// Creates and stores an empty cache document on first access, so reading it changes the
		// blueprint. resetCache does not clear it.
		MutableDocument doc = this.tryGetDocument(null, KEY_CACHE);
		if(doc == null){
			doc = new SimpleDocument();
			this.put(KEY_CACHE, doc);
		}
		return doc;
	}
	
	/**
	 * Smart clone without this cache
	 * @return 
	 */
	public Document getCachelessCopy(){
		SimpleDocument doc = new SimpleDocument(this);
		doc.remove(KEY_CACHE);
		return doc;
	}

	synchronized private ItemStateCacheSet getItemState(CharacterManagement management) {
		if (this.proficiencyCache == null) {
			boolean polearm = false;
			boolean shield = false;
			for (Option option : this.getGrantedOptions(management)) {
				// Polearm comes from the both-hands proficiency texts, shield from the armor
				// proficiency texts. The loop ends early once both are found.
				if (option.getStatBonusTexts(PlayerStat.BOTH_HANDS_PROFICIENCY).contains("polearm")) {
					polearm = true;
				}
				if (option.getStatBonusTexts(PlayerStat.ARMOR_PROFICIENCY).contains("shield")) {
					shield = true;
				}
				if (polearm && shield) {
					break;
				}
			}
			boolean hasOffhandOccupied = false;
			boolean hasBothHandsOccupied = false;
			for (Choice choice : this.getPicked(management)) {
				if (!choice.getOption(management).getType().equals("item")) {
					continue;
				}
				String slot = choice.getSlot();
				// The loop stops at the first item pick in either hand slot, so at most one of the
				// two flags is ever true. Picks whose option is not an item are skipped.
				if (slot.equals("itemSlot" + ItemSlot.BOTH_HANDS)) {
					hasBothHandsOccupied = true;
					break;
				} else if (slot.equals("itemSlot" + ItemSlot.OFF_HAND)) {
					hasOffhandOccupied = true;
					break;
				}
			}
			this.proficiencyCache = new ItemStateCacheSet(polearm, shield, hasOffhandOccupied, hasBothHandsOccupied);
		}
		return this.proficiencyCache;
	}

	private int compare(Slot a, Slot b) {
		int la = a.getLevel();
		int lb = b.getLevel();

		// Level-0 slots are ordered race, primary race, secondary race, then the rest. The rest
		// all weigh 100 and compare equal, so the stable List.sort keeps their collected order. A
		// level-0 slot sorts before any higher level.
		if (la == 0 && lb == 0) {
			return getLevel0SlotWeight(a) - getLevel0SlotWeight(b);
		} else if (la != lb) {
			return la - lb;
		} else {
			return a.getSlotName().compareTo(b.getSlotName());
		}
	}

	private int getLevel0SlotWeight(Slot slot) {
		switch (slot.getSlotName()) {
			case "race":
				return 0;
			case "primary race":
				return 1;
			case "secondary race":
				return 2;
			default:
				return 100;
		}
	}

	private void addIfNotNull(DefiningOption o, List<DefiningOption> addTo) {
		if (o != null) {
			addTo.add(o);
		}
	}

	synchronized private Map<String, Skill> getSkillMap(CharacterManagement management) {
		if (this.skillCache == null) {
			this.skillCache = new HashMap<>();
			for (Skill skill : management.getSkills()) {
				this.skillCache.put(skill.getID(), skill);
			}
		}
		return this.skillCache;
	}

	/**
	 * Every cache field must be cleared here or it goes stale after a change. It is called only by
	 * add, remove, clearChoices, setPickedSkillValues and setLevel; the stored KEY_CACHE document is not
	 * touched.
	 */
	private void resetCache() {
		defensePriorityCache = null;
		raceCache = null;
		primaryRaceCache = null;
		secondaryRaceCache = null;
		destinationCache = null;
		pathCache = null;
		slotCache = null;
		skillGrantCache = null;
		increasableSkillsCache = null;
		skillsFromGrantsCache = null;
		skillCache = null;
		statCache = null;
		optionCache = null;
		statTextCache = null;
		proficiencyCache = null;
		enchantmentCache = null;
	}
	
	/**
	 * Returns a picked path other than the one the given option belongs to, or null.
	 * @param o
	 * @param management
	 * @return 
	 */
	public Path getOtherPathForOption(Option o, CharacterManagement management){
		try{
			Path path = DatabaseAccessor.getPathForAnyDocument(o.getID(), management.getStorage());
			if(path == null){
				return null;
			}
			Path other = null;
			for(Path picked : this.getPaths(management)){
				// Returns the first picked path whose ID differs from the path the option belongs
				// to. Null when the option belongs to no path or the lookup throws.
				if(other == null && !picked.getID().equals(path.getID())){
					other = picked;
					break;
				}
			}
			return other;
		} catch(Exception e){
			return null;
		}
	}

}
