/*
 * Converts legacy line-based sheet text into Race, Path, Destination or CustomOption objects. One
 * shared instance keeps a table from bonus abbreviations to stats and a map from lowercased path
 * file names to generated path IDs. Because of that map, a path has to be converted before any
 * option whose "requirement path" line names it, or that option is dropped. convertHidden builds
 * the structure for each type and passes text to insertFromFile. insertFromFile reads the text
 * line by line and dispatches on each line's prefix.
 */
package de.valnelio.soulstone.options.legacy;

import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A converter from old Fluff-sheet to new format.
 */
public class Converter {

	/**
	 * Maps the abbreviation in a "bonus" line to the stat it raises; bonus lines with any other
	 * abbreviation are skipped.
	 */
	private Map<String, PlayerStat> allowedBonusses;
	/**
	 * Filled by path conversions and read by requirement parsing; it is held by the static
	 * instance, so it keeps its entries across every call to convert.
	 */
	private Map<String, String> pathMap;
	/**
	 * Eagerly created single instance, so every convert call shares allowedBonusses and pathMap.
	 */
	private static Converter instance = new Converter();

	private Converter() {
		allowedBonusses = new HashMap<String, PlayerStat>();
		allowedBonusses.put("SCP", PlayerStat.SUSTAIN_CAPACITY);
		allowedBonusses.put("ATT", PlayerStat.ATTACK_POOL);
		allowedBonusses.put("HPL", PlayerStat.HITPOINTS_PER_LEVEL);
		allowedBonusses.put("INI", PlayerStat.INITIATIVE);
		allowedBonusses.put("SPD", PlayerStat.SPEED);
		allowedBonusses.put("HP", PlayerStat.HP);
		allowedBonusses.put("BON", PlayerStat.BONUS);
		allowedBonusses.put("PRO", PlayerStat.PROWESS);
		allowedBonusses.put("HSR", PlayerStat.SURGES);
		allowedBonusses.put("ARC", PlayerStat.ARC);
		allowedBonusses.put("DUR", PlayerStat.DUR);
		allowedBonusses.put("REF", PlayerStat.REF);
		allowedBonusses.put("MGS", PlayerStat.MGS);
		allowedBonusses.put("WIL", PlayerStat.WIL);
		allowedBonusses.put("APR", PlayerStat.ARMOR_PROFICIENCY);
		pathMap = new HashMap<String, String>();
	}

	/**
	 * Converts the given file into an option object.
	 * 
	 * @param sourceFile
	 * @param type
	 * @return null if the file does not contain necessary data.
	 */
	public static Option convert(File sourceFile, String type) {
		return instance.convertHidden(sourceFile, type);
	}

	public Option convertHidden(File sourceFile, String type) {
		String content = FileToolkit.readFile(sourceFile, "UTF-8");
		String name = sourceFile.getName();
		// The name is the file name up to its first dot, so "Elf.v2.txt" gives "Elf"; a name with
		// no dot makes indexOf return -1, and substring then throws.
		name = name.substring(0, name.indexOf('.')).trim();
		Option result;
		switch (type) {
		case "race":
			Race race = new Race();
			race.setAlpha(true);
			List<String> core = new ArrayList<String>();
			List<String> bloodbound = new ArrayList<String>();
			List<String> primary = new ArrayList<String>();
			List<String> secondary = new ArrayList<String>();
			List<String> general = new ArrayList<String>();
			// Sorts each line into a racial part by its prefix, and ">power" lines join the
			// secondary part; lines with none of these prefixes stay general and go to the race
			// itself.
			for (String line : content.split("\n")) {
				if (line.startsWith(">racialCore")) {
					core.add(line);
				} else if (line.startsWith(">racialPrimary")) {
					primary.add(line);
				} else if (line.startsWith(">racialSecondary") || line.startsWith(">power")) {
					secondary.add(line);
				} else if (line.startsWith(">racialBloodbound")) {
					bloodbound.add(line);
				} else {
					general.add(line);
				}
			}
			insertFromFile(ListToolkit.convertToString(general, "\n"), race);
			// Each list fills the racial part chosen by its indicator: 0 core, -1 bloodbound, 1
			// primary, 2 secondary.
			insert(core, race, 0);
			insert(bloodbound, race, -1);
			insert(primary, race, 1);
			insert(secondary, race, 2);
			result = race;
			break;
		case "path":
			result = new Path();
			((Path) result).setAlpha(true);
			// General and first two tiers:
			PathSegment pathStart = new PathSegment();
			pathStart.setName(name + " legacy");
			pathStart.setAvailabilityLevel(0, 1);
			pathStart.setAvailabilityLevel(1, 2);
			// The Path is the data tile, taking requirements, group, difficulties and description,
			// while pathStart is the rule tile, taking bonuses, powers, minions and features from
			// the same text.
			insertFromFile(content, result, pathStart, true);

			// Primary slots:
			PathSegment primarySlotsSegment = new PathSegment();
			primarySlotsSegment.setName("Primary slots");
			primarySlotsSegment.setAvailabilityLevel(0, 1);
			primarySlotsSegment.setAvailabilityLevel(1, 8);
			// Each slot takes a number, a label, a one-item type list and a source list; primary
			// slots use the numbers 1, 3, 5 and 7 and name "path0" among their sources.
			List<Slot> slotsPrimary = new ArrayList<Slot>();
			// @formatter:off
			slotsPrimary.add(new Slot(1, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(1, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(1, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0") ));

			slotsPrimary.add(new Slot(3, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(3, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0") ));

			slotsPrimary.add(new Slot(5, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(5, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(5, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0") ));

			slotsPrimary.add(new Slot(7, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(7, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0") ));
			slotsPrimary.add(new Slot(7, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0") ));
			// @formatter:on
			primarySlotsSegment.setGrantedSlots(slotsPrimary);

			// Secondary slots:
			PathSegment secondarySlotsSegment = new PathSegment();
			secondarySlotsSegment.setName("Secondary slots");
			secondarySlotsSegment.setAvailabilityLevel(0, 8);
			secondarySlotsSegment.setAvailabilityLevel(1, 2);
			// Secondary slots use the numbers 2, 4 and 6 and name "path1" instead of "path0".
			List<Slot> secondarySlots = new ArrayList<Slot>();
			// @formatter:off
			secondarySlots.add(new Slot(2, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path1") ));
			secondarySlots.add(new Slot(2, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path1") ));

			secondarySlots.add(new Slot(4, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path1") ));
			secondarySlots.add(new Slot(4, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path1") ));

			secondarySlots.add(new Slot(6, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path1") ));
			secondarySlots.add(new Slot(6, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path1") ));
			// @formatter:on
			secondarySlotsSegment.setGrantedSlots(secondarySlots);

			// Primary elite:
			PathSegment segmentElite1 = new PathSegment();
			segmentElite1.setName("Primary elite");
			segmentElite1.setAvailabilityLevel(0, 5);
			segmentElite1.setAvailabilityLevel(1, 8);
			// The elite segment grants no slots, only one ELITE_PICKS_ALLOWED.
			segmentElite1.setStatBonus(PlayerStat.ELITE_PICKS_ALLOWED, 1);

			((Path) result).setSegments(ListToolkit.convertToList(pathStart, primarySlotsSegment,
					secondarySlotsSegment, segmentElite1));

			// Registers the path so that later "requirement path <name>" lines can resolve it to
			// this ID; a later file with the same lowercased name replaces the entry.
			pathMap.put(name.toLowerCase(), result.getID());

			break;
		case "destination":
			result = new Destination();
			((Destination) result).setAlpha(true);
			break;
		case "none":
			// Returns before a name is set or the file's text is parsed.
			return null;
		default:
			result = new CustomOption(type);
		}
		result.setName(name);
		// Race and path were already parsed part by part above, thus no
		// complete parsing here.
		if (!type.equals("race") && !type.equals("path")) {
			// insertFromFile fails only on a path requirement that is not in pathMap, and the
			// whole option is then discarded.
			if (!insertFromFile(content, result)) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Both data and rules go onto the same racial part; escapeDescription is true, so the
	 * ">racialX" word in front of each line is stripped and the rest becomes a feature.
	 */
	private void insert(List<String> text, Race result, int indicator) {
		Option part = result.getRacialPart(indicator);
		insertFromFile(ListToolkit.convertToString(text, "\n"), part, part, true);
		result.setRacialPart(indicator, part);
	}

	private boolean insertFromFile(String content, Option tile) {
		// Only destinations, races and paths turn plain lines into description text; other types
		// turn them into features.
		boolean escapeDescription = tile.getType().equals("destination") || tile.getType().equals("race")
				|| tile.getType().equals("path");
		return insertFromFile(content, tile, tile, escapeDescription);
	}

	/**
	 * The data tile gets requirements, path group, elite flag, destination types, racial family
	 * and description; the rule tile gets stat bonuses, powers, minions and features. It returns
	 * false only on an unknown path requirement and stops there, but what earlier lines set on the
	 * tiles stays set.
	 */
	private boolean insertFromFile(String content, Option datatile, Option ruletile, boolean escapeDescription) {
		for (String line : content.split("\n")) {
			line = line.trim();
			boolean cutted = false;
			// Handle types of features:
			if (escapeDescription && startsAsFeature(line)) {
				line = cutFirst(line, " ");
				cutted = true;
			}
			// The layout is "bonus ABBR size text", so "bonus SPD 2 while mounted" adds 2 to SPEED
			// on the rule tile and records "while mounted" as a bonus text.
			if (line.startsWith("bonus")) {
				line = cutFirst(line, " "); // Part name
				String oldName = StringToolkit.cutToFirst(line, " ");
				line = cutFirst(line, " ");
				String size = StringToolkit.cutToFirst(line, " ").trim();
				line = cutFirst(line, " ");
				String texts = line.trim();
				// The loop gives the same result as a map lookup, and the break stops it after the
				// one matching key.
				for (String abbrev : allowedBonusses.keySet()) {
					if (abbrev.equals(oldName)) {
						PlayerStat stat = allowedBonusses.get(abbrev);
						// Parse bonus number:
						try {
							// Values add to what the tile already has, so two "bonus HP 3" lines
							// give 6; a size that is not a number leaves the value unchanged but
							// still records the text.
							int bonusValue = Integer.parseInt(size);
							bonusValue += ruletile.getStatBonus(stat);
							ruletile.setStatBonus(stat, bonusValue);
						} catch (Exception e) {
							// Do nothing
						}
						// Parse bonus texts:
						if (!texts.isEmpty()) {
							List<String> bonusTexts = ruletile.getStatBonusTexts(stat);
							bonusTexts.add(texts);
							ruletile.setStatBonusTexts(stat, bonusTexts);
						}
						break;
					}
				}
			} else if (line.startsWith("requirement ")) {
				line = line.substring("requirement ".length());
				// Alternatives are split on "|", each as "kind value", both lowercased. One result
				// is added directly, several are joined into an OR requirement, and none (for
				// example, only a group) adds nothing.
				String[] allSingle = line.split("\\|");
				List<Requirement> singles = new ArrayList<>();
				for (String single : allSingle) {
					single = single.trim();
					String type = StringToolkit.cutToFirst(single, " ").trim().toLowerCase();
					String value = cutFirst(single, " ").trim().toLowerCase();
					if (StringToolkit.hasContent(type, value)) {
						switch (type) {
						// Level requirement is not considered, plus elite picks
						// are not considered as well.
						case "group":
							// Path Only:
							if (!value.equals("all") && datatile instanceof Path) {
								((Path) datatile).setPathGroup(value);
							}
							break;
						case "off":
							singles.add(Requirement.buildExplicitRequirement(null, "off", value));
							break;
						case "path":
							// value is already lowercase, so a lookup matches whatever case the
							// path file name had.
							if (pathMap.containsKey(value.toLowerCase())) {
								String pathID = pathMap.get(value.toLowerCase());
								singles.add(Requirement.buildExplicitRequirement(null, "path", pathID));
							} else {
								// Unknown path requirement ignore all.
								return false;
							}
							break;
						case "type":
							singles.add(Requirement.buildDestinationRequirement(null, value));
							break;
						}
					}
				}
				if (singles.size() == 1) {
					List<Requirement> allRequirements = datatile.getRequirements();
					allRequirements.add(singles.get(0));
					datatile.setRequirements(allRequirements);
				} else if (singles.size() > 1) {
					Requirement[] options = new Requirement[singles.size()];
					singles.toArray(options);
					Requirement req = Requirement.buildOrRequirement(null, options);
					List<Requirement> allRequirements = datatile.getRequirements();
					allRequirements.add(req);
					datatile.setRequirements(allRequirements);
				}
			} else if (line.equals("elite")) {
				if (datatile instanceof CustomOption) {
					((CustomOption) datatile).setElite(true);
				}
			} else if (line.startsWith(">power")) {
				// For ">power2Name Fireball", the key "power2Name" yields digits "2" after the
				// five letters of "power", so it fills index 1 with key "name"; with no digits it
				// uses index 0. A line without a space is ignored.
				line = line.substring(1).trim(); // power [A-Z][a-z]* value\n..
				String key, value;
				if (line.contains(" ")) {
					key = line.substring(0, line.indexOf(" "));
					String powerIndex = "";
					// Digits follow directly after "power"
					int i = 5;
					while (key.length() > i && Character.isDigit(key.charAt(i))) {
						char digit = key.charAt(i);
						powerIndex += digit;
						i++;
					}
					key = key.substring(i).toLowerCase();
					int index;
					if (powerIndex.isEmpty()) {
						index = 0;
					} else {
						index = Integer.parseInt(powerIndex) - 1;
					}

					List<Power> allPowers = ruletile.getPowers();
					// Pads the list with fresh powers, each with a random ID, so that "power3"
					// works even when powers 1 and 2 were never given.
					while (allPowers.size() < index + 1) {
						allPowers.add(new Power(StringToolkit.generateRandomID()));
					}

					value = "";
					// The value is everything after the first space, and "||" turns into a line
					// break.
					for (String split : line.substring(line.indexOf(" ")).split("\n")) {
						if (!value.isEmpty())
							value += "\n";
						value += split.trim().replace("||", "\n");
					}
					Power power = allPowers.get(index);
					switch (key.toLowerCase()) {
					// defense1 goes in front and defense2 is added after " + ", so either order
					// gives "AC + REF" for defense1 AC and defense2 REF.
					case "defense1":
						String defense = power.getDefenses();
						if (defense == null) {
							defense = "";
						}
						power.setDefenses(value + defense);
						break;
					case "defense2":
						defense = power.getDefenses();
						if (defense == null) {
							defense = "";
						}
						power.setDefenses(defense + " + " + value);
						break;
					default:
						// Any other key is stored on the power as a lowercase key with its value.
						power.put(key.toLowerCase(), value);
					}
					ruletile.setPowers(allPowers);
				}
			} else if (line.startsWith(">minion")) {
				line = line.substring(">minion".length());
				String indexString = "";
				// The digits right after ">minion" form a 1-based index. With no digits, parseInt
				// throws, and a line of nothing but ">minion" throws at charAt.
				while (Character.isDigit(line.charAt(0))) {
					indexString += line.charAt(0);
					line = line.substring(1);
				}
				int index = Integer.parseInt(indexString);
				List<Minion> allMinions = ruletile.getMinions();
				// Pads the list to the index, so ">minion3" creates minions 1 to 3 if they are
				// missing.
				while (allMinions.size() < index) {
					allMinions.add(new Minion(StringToolkit.generateRandomID()));
				}
				Minion minion = allMinions.get(index - 1);
				String key = StringToolkit.cutToFirst(line, " ");
				String value = cutFirst(line, " ").trim();
				// With ">minion2 Wolf", the text before the first space is empty, so the name
				// becomes "Wolf"; other keys only pad the list.
				if (key.isEmpty()) {
					minion.setName(value);
				}
				ruletile.setMinions(allMinions);
			} else if (line.startsWith(">type") && datatile instanceof Destination) {
				List<String> types = ((Destination) datatile).getDestinationTypes();
				// The word after ">type" is formatted and added once only, so duplicate lines
				// leave the list unchanged.
				String value = StringToolkit.formatWord(cutFirst(line, " ").trim());
				if (!types.contains(value)) {
					types.add(value);
				}
				((Destination) datatile).setDestinationTypes(types);
			} else if (line.startsWith(">family") && datatile instanceof Race) {
				String racialFamily = cutFirst(line, " ").trim().toLowerCase();
				if (!racialFamily.isEmpty()) {
					if (datatile.getType().equals("race")) {
						((Race) datatile).setRacialFamily(racialFamily);
					}
				}
			} else if (!line.startsWith(">")) {
				// Lines starting with "build difficulty: ", "play difficulty: " or "core
				// mechanics: " set those fields on a Path, stored lowercased. Every other line is
				// appended to the description, one line per entry.
				if (escapeDescription && !cutted) { // Escape destination attributes
					if (line.toLowerCase().startsWith("build difficulty: ") && datatile instanceof Path) {
						((Path) datatile).setBuildDifficulty(cutFirst(line, ":").trim().toLowerCase());
					} else if (line.toLowerCase().startsWith("play difficulty: ") && datatile instanceof Path) {
						((Path) datatile).setPlayDifficulty(cutFirst(line, ":").trim().toLowerCase());
					} else if (line.toLowerCase().startsWith("core mechanics: ") && datatile instanceof Path) {
						((Path) datatile).setCoreMechanic(cutFirst(line, ":").trim().toLowerCase());
					} else {
						if (datatile instanceof DefiningOption) {
							String description = ((DefiningOption) datatile).getDescription();
							if (StringToolkit.hasContent(description)) {
								description += "\n" + line;
							} else {
								description = line;
							}
							((DefiningOption) datatile).setDescription(description);
						}
					}
				} else {
					String subtype;
					// A leading "<subtype>" tag sets the feature subtype, for example "<Aura>Burns
					// foes" gives subtype "Aura"; untagged lines and empty tags use "general".
					if (line.startsWith("<") && line.contains(">")) {
						subtype = line.substring(1, line.indexOf(">"));
						line = line.substring(line.indexOf(">") + 1);
					} else {
						subtype = null;
					}
					if (!StringToolkit.hasContent(subtype)) {
						subtype = "general";
					}
					// Parse features if line does not start with 'power '
					if (StringToolkit.hasContent(line) && !line.startsWith("power ")) {
						List<Feature> features = ruletile.getFeatures();
						features.add(new Feature(subtype, line));
						ruletile.setFeatures(features);
					}
				}
			}
		}
		// Reached after every line has been read, including when some lines matched no branch and
		// were skipped.
		return true;
	}

	/**
	 * These are the prefixes whose first word is cut off when escapeDescription is set.
	 */
	private static boolean startsAsFeature(String line) {
		return line.startsWith(">feature") || line.startsWith(">racialCore") || line.startsWith(">racialPrimary")
				|| line.startsWith(">racialSecondary") || line.startsWith(">racialBloodbound");
	}

	/**
	 * Returns the text after the first occurrence of cutter, or "" if it is absent;
	 * cutFirst("bonus SPD 2", " ") gives "SPD 2".
	 */
	private static String cutFirst(String line, String cutter) {
		int index = line.indexOf(cutter);
		if (index == -1) {
			return "";
		}
		line = line.substring(index + cutter.length());
		return line;
	}

}
