/*
 * Expands the tag markup in power and option texts into prose, either filled with one character's
 * numbers or, without a character, as descriptive wording such as "your level". refactorText first
 * rewrites the bonus and dice shorthand, then passes each <...> tag to getReplacement, which
 * resolves numbers, slot fill-ins, sums, stats, skills, level, path names, path effects and
 * variables. Effect texts it fetches are passed back through refactorText, so tags nested inside
 * them expand too. The left and right side builders use refactorText to lay out a power's attack,
 * target, recharge and range lines.
 */
package de.valnelio.soulstone.chargen.support;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringComposer {

	/**
	 * Read only for loading Path records when an effect tag names the primary or secondary path.
	 */
	private de.valnelio.azatothbasic.storage.Storage db;
	/**
	 * When null, lookups produce descriptive wording instead of values, and dice groups get no
	 * extra dice since the raise count is 0.
	 */
	private PlayerCharacter valueSource;
	
	/**
	 * Shared instance with neither storage nor character, so it always yields the descriptive
	 * wording.
	 */
	private static StringComposer INSTANCE = new StringComposer(null, null);
	
	public StringComposer(Storage db, PlayerCharacter valueSource) {
		this.db = db;
		this.valueSource = valueSource;
	}
	
	public String refactorText(String text, boolean allowVariables, ParseInfo parseInfo) {
		return refactorText(text, allowVariables, null, parseInfo);
	}
	
	/**
	 * Shorthand is rewritten in a fixed order: power marker, bonus brackets, dice groups, empty
	 * dice, then tags. Dice expansion therefore only sees dice written in the input, not dice that
	 * tags produce later in this call.
	 */
	public String refactorText(String text, boolean allowVariables, String powerName, ParseInfo parseInfo) {
		if (text == null) return "";
		
		// Each "~" becomes a power tag, which getReplacement turns back into the bare power name.
		if (powerName != null) {
			text = text.replace("~", "<power:" + powerName + ">");
		}
		
		// [B] => <1bonus>, [BB] => <2bonus>, ...
		String end = "]";
		// The marker grows by one B per pass, so pass 2 turns "[BB]" into "<2bonus>"; a shorter
		// marker never matches a longer run because "[B" must be followed directly by "]".
		for (int i = 1; i < 10; i++) {
			end = "B" + end;
			text = text.replace("[" + end, "<" + i + "bonus>");
			text = text.replace("[+" + end, "+<" + i + "bonus>");
		}
		
		// d counts down so that a group already widened is never widened again: with 1 raise,
		// "[D]" becomes "[DD]" at d=1, after the d=2 pass has finished. With 2 raises, "[DD]"
		// becomes "[DDDD] (4)".
		int raises = valueSource == null ? 0 : valueSource.getStat(PlayerStat.RAISES);
		// [DD] => [DD plus one D per raise], with the total count appended when above 3
		for (int d = 20; d >= 0; d--) {
			for (String appendix : ListToolkit.convertToList("]", "+A]")) {
				String toReplace = "";
				for (int i = 0; i < d; i++) toReplace += "D";
				if (!text.contains(toReplace + appendix)) continue;
				
				toReplace = "[" + toReplace;
				String addition = "";
				for (int i = 0; i < raises; i++) {
					addition += "D";
				}
				
				String former = toReplace + appendix;
				if (!text.contains(former)) continue;
				
				// With no raises and at most 3 dice there is nothing to add or count, so the group
				// stays as written.
				if (d + raises <= 3 && raises <= 0) continue;
				String after = toReplace + addition + appendix;
				if (d + raises > 3) {
					after += " (" + (d + raises) + ")";
				}
				text = text.replace(former, after);
			}
		}
		// An empty dice bracket means one die when a character is present; with raises, the d=0
		// pass has already filled it with one D per raise.
		if (valueSource != null) {
			text = text.replace("[]", "[D]");
		}
		
		// Tags are replaced left to right, always restarting at the first "<" in the text. A
		// replacement that itself contains "<" is therefore parsed again, and a "<" with no later
		// ">" ends the loop with the rest left untouched.
		boolean running = true;
		while (running) {
			if (!text.contains("<")) {
				running = false;
				continue;
			}
			
			String prefix = StringToolkit.cutToFirst(text,  "<");
			if (text.indexOf(">", text.indexOf("<")) >= 0) {
				int index1 = text.indexOf("<");
				int index2 = text.indexOf(">", index1);
				boolean foundEnd = false;
				// Scanning past the first ">" lets a tag hold one inner closing bracket: in
				// "<a<b>>" the tag content becomes "a<b>". The scan stops early at the next "<".
				for (int index3 = index2 + 1; !foundEnd && text.length() > index3; index3++) {
					char c = text.charAt(index3);
					if (c == '<') {
						foundEnd = true;
					} else if (c == '>') {
						index2 = index3;
						foundEnd = true;
					}
				}
				String toAnalyze = text.substring(index1 + 1, index2);
				text = text.substring(index2 + 1);
				text = prefix + getReplacement(allowVariables, toAnalyze, parseInfo) + text;
			} else running = false;
		}
		return text;
	}
	
	/**
	 * Checks run in a fixed order, and the first that matches decides the result: plain number,
	 * slot fill-in, sum, then a single term with an optional leading factor.
	 */
	public String getReplacement(boolean allowVariables, String toAnalyze, ParseInfo parseInfo) {
		String originalString = toAnalyze;
		toAnalyze = toAnalyze.trim();
		
		// Numbers come back in Double form, so "3" yields "3.0".
		if (StringToolkit.isDouble(toAnalyze)) {
			return Double.parseDouble(toAnalyze) + "";
		}
		if (isSlotReplacement(toAnalyze)) {
			return parseSlotReplacement(allowVariables, toAnalyze, parseInfo);
		}
		// Power tags are excluded so that a power name containing "-" is not split into terms. For
		// example, "level+2" at level 5 sums 5.0 and 2.0 to "7". Without a character, "level"
		// yields "your level", which is not a number, so the raw "level+2" is returned.
		if (!toAnalyze.toLowerCase().startsWith("power:") && (toAnalyze.contains("+") || toAnalyze.contains("-"))) {
			// Sum of terms separated by + and -
			String current = "";
			boolean add = true;
			List<Double> values = new ArrayList<>();
			
			for (char c : toAnalyze.toCharArray()) {
				switch (c) {
				case '+':
					double result = parseToNumber(allowVariables, current, parseInfo);
					// A single term that is not numeric makes the whole tag fall back to its own
					// trimmed text.
					if (Double.isNaN(result)) return toAnalyze;
					values.add(add ? result : -result);
					current = "";
					add = true;
					break;
				case '-':
					result = parseToNumber(allowVariables, current, parseInfo);
					if (Double.isNaN(result)) return toAnalyze;
					values.add(add ? result : -result);
					current = "";
					add = false;
					break;
				default:
					current += c;
				}
			}
			double result = parseToNumber(allowVariables, current, parseInfo);
			if (Double.isNaN(result)) return toAnalyze;
			values.add(add ? result : -result);
			current = "";
			result = 0;
			for (double value : values) {
				result += value;
			}
			// The sum is truncated to a whole number, so 2.5+1 gives "3".
			return (int) result + "";
		}
		
		// Split off a leading numeric factor
		int index = 0;
		while (toAnalyze.length() > index && !Character.isLetter(toAnalyze.charAt(index))) index++;
		// Everything up to the first letter is the factor, so "2 arc" gives factor 2 and "arc".
		// When no digits lead, parsing fails and the factor stays 1.
		String number = toAnalyze.substring(0, index);
		toAnalyze = toAnalyze.substring(index);
		
		double factor = 1;
		try {
			factor = Double.parseDouble(number);
		} catch (Exception ignored) {}
		
		// Names match PlayerStat constants after upper-casing and replacing spaces with
		// underscores; ARC is only a placeholder that is never used when the lookup fails.
		boolean isPlayerStat = true;
		PlayerStat stat = PlayerStat.ARC;
		try {
			stat = PlayerStat.valueOf(toAnalyze.toUpperCase().replace(" ", "_"));
		} catch (Exception ignored) {
			isPlayerStat = false;
		}
		
		if (isPlayerStat) {
			if (valueSource == null) {
				if (factor == 1) return PlayerStat.getStatReadable(stat);
				return getFactor(factor) + "x " + PlayerStat.getStatReadable(stat);
			} else {
				if (factor == 1) return valueSource.getStat(stat) + "";
				// Scaled values are truncated, so 0.5 times a stat of 3 gives "1".
				return (int) (valueSource.getStat(stat) * factor) + "";
			}
		} else if (toAnalyze.toLowerCase().equals("effect:race")) {
			return "";
		} else if (toAnalyze.toLowerCase().equals("primarypath")) {
			String path = valueSource == null || valueSource.getPathCount() < 1 ? "your primary path" : valueSource.getPath(0);
			if (path == null) return "your primary path";
			return path;
		} else if (toAnalyze.toLowerCase().equals("secondarypath")) {
			String path = valueSource == null || valueSource.getPathCount() < 2 ? "your secondary path" : valueSource.getPath(1);
			if (path == null) return "your secondary path";
			return path;
		} else if (toAnalyze.toLowerCase().equals("otherpath")) {
			if (parseInfo == null || parseInfo.getOtherPath() == null) return "your other path";
			return parseInfo.getOtherPath().getName();
		} else if (toAnalyze.toLowerCase().startsWith("effect:")) {
			// The path word must directly precede the key with no space, as in
			// "effect:primaryMajor" or "effect:otherTarget:the ally".
			toAnalyze = toAnalyze.substring(7).trim();
			
			String result = "", replacement = "an enemy";
			String pathText;
			Path path = null;
			if (toAnalyze.toLowerCase().startsWith("other")) {
				pathText = "your other path";
				toAnalyze = toAnalyze.substring(5);
				if (parseInfo != null) path = parseInfo.getOtherPath();
			} else if (toAnalyze.toLowerCase().startsWith("primary")) {
				pathText = "your primary path";
				if (valueSource != null && valueSource.getPathCount() > 0) path = DatabaseAccessor.getPath(db, valueSource.getPath(0));
				toAnalyze = toAnalyze.substring(7);
			} else if (toAnalyze.toLowerCase().startsWith("secondary")) {
				pathText = "your secondary path";
				if (valueSource != null && valueSource.getPathCount() > 1) path = DatabaseAccessor.getPath(db, valueSource.getPath(1));
				toAnalyze = toAnalyze.substring(9);
			} else {
				return "an unknown effect (this is a bug)";
			}
			
			// The key's first letter decides the case of the final text: "Major" yields a
			// capitalized sentence, "major" a lower-case one.
			boolean capitalize = toAnalyze.length() > 0 && Character.isUpperCase(toAnalyze.charAt(0));
			
			switch (toAnalyze.toLowerCase()) {
			case "exploit":
				result = "execute the exploit effect from " + pathText;
				break;
			case "major":
				result = "execute the major effect from " + pathText;
				break;
			case "minor":
				result = "execute the minor effect from " + pathText;
				break;
			default:
				if (toAnalyze.toLowerCase().startsWith("target:")) {
					result = "§§§ is affected by an effect based on " + pathText;
					replacement = toAnalyze.substring(7);
				} else {
					return "an unknown effect (this is a bug)";
				}
			}
			
			// The path's own effect text replaces the default wording when it has content. Without
			// a character, the path asked for or other path, path is null and the default stays.
			String appliedResult = getReplacement(toAnalyze, path);
			if (StringToolkit.hasContent(appliedResult)) result = appliedResult;
			
			// Trailing periods are dropped so the text can sit inside a larger sentence, and "§§§"
			// takes the target name, or "an enemy" for the plain effect keys.
			result = StringToolkit.capitalizeFirst(result);
			while (result.endsWith(".")) {
				result = result.substring(0, result.length() - 1);
			}
			result = result.replace("§§§", replacement);
			
			// The path's own effect text may hold further tags, which this recursive call expands.
			result = refactorText(result, allowVariables, parseInfo);
			
			if (capitalize) result = StringToolkit.capitalizeFirst(result);
			else result = StringToolkit.decapitalizeFirst(result);
			return result;
		} else if (toAnalyze.toLowerCase().startsWith("skill:")) {
			String skillName = toAnalyze.substring(6);
			if (valueSource == null) {
				if (factor == 1) return "your " + skillName.toLowerCase();
				return getFactor(factor) + "x your " + skillName.toLowerCase();
			} else {
				if (factor == 1) return valueSource.getSkillValue(skillName) + "";
				return (int) (valueSource.getSkillValue(skillName) * factor) + "";
			}
		} else if (toAnalyze.equalsIgnoreCase("level")) {
			if (valueSource == null) {
				if (factor == 1) return "your level";
				return getFactor(factor) + "x your level";
			} else {
				if (factor == 1) return valueSource.getLevel() + "";
				// Unlike the other scaled values, this one is not truncated: factor 2 at level 5
				// gives "10.0".
				return (factor * valueSource.getLevel()) + "";
			}
		} else if (toAnalyze.toLowerCase().startsWith("power:")) {
			// Reads from the untrimmed original, so the result is whatever follows the first six
			// characters.
			return originalString.substring(6);
		} else if (allowVariables) {
			if (valueSource == null) {
				if (factor == 1) {
					// A case-sensitive "xD" or "pD" suffix marks a variable that counts dice. With
					// a character, "fooxD" and foo=3 gives "[DDD]", and the "pD" form gives
					// "[+DDD]".
					if (toAnalyze.endsWith("xD")) {
						return "'" + toAnalyze.toLowerCase() + " times [D]'";
					} else if (toAnalyze.endsWith("pD")) {
						return "'+" + toAnalyze.toLowerCase() + " times [D]'";
					} else {
						return "'" + toAnalyze.toLowerCase() + "'";
					}
				} else {
					return getFactor(factor) + "x '" + toAnalyze.toLowerCase() + "'";
				}
			} else {
				if (factor == 1) {
					if (toAnalyze.endsWith("xD")) {
						int variable = valueSource.getVariable(toAnalyze.toLowerCase().substring(0, toAnalyze.length() - 2));
						String result = "[";
						for (int i = 0; i < variable; i++) {
							result += "D";
						}
						return result + "]";
					} else if (toAnalyze.endsWith("pD")) {
						int variable = valueSource.getVariable(toAnalyze.toLowerCase().substring(0, toAnalyze.length() - 2));
						String result = "[+";
						for (int i = 0; i < variable; i++) {
							result += "D";
						}
						return result + "]";
					} else {
						int variable = valueSource.getVariable(toAnalyze.toLowerCase());
						return variable + "";
					}
				} else {
					return (int) (factor * valueSource.getVariable(toAnalyze.toLowerCase())) + "";
				}
			}
		} else return "";
	}
	
	/**
	 * Returns null when there is no path or the key is unknown; the caller then keeps its default
	 * wording.
	 */
	private String getReplacement(String key, Path path) {
		if (path == null) return null;
		switch (key.toLowerCase()) {
		case "exploit":
			return path.getExploitEffect();
		case "major":
			return path.getMajorApplyEffect();
		case "minor":
			return path.getMinorApplyEffect();
		default:
		}
		if (key.toLowerCase().startsWith("target:")) {
			return path.getTargetEffect();
		} else return null;
	}
	
	/**
	 * A tag is a slot fill-in when the text before its first colon is a whole number, as in "2:a
	 * weapon".
	 */
	private boolean isSlotReplacement(String toAnalyze) {
		if (toAnalyze.contains(":")) {
			String cut = StringToolkit.cutToFirst(toAnalyze, ":");
			if (StringToolkit.isLong(cut)) return true;
		}
		return false;
	}
	
	/**
	 * Slots are numbered from 1. With replacements ["x", "sword"], "2:a weapon" gives "sword". A
	 * missing, blank or out-of-range slot yields the text after the colon; index 0 or a negative
	 * index fails in get and is caught.
	 */
	private String parseSlotReplacement(boolean allowVariables, String toAnalyze, ParseInfo parseInfo) {
		String cut = StringToolkit.cutToFirst(toAnalyze, ":");
		String replace = StringToolkit.cutAfterFirst(toAnalyze, ":");
		try {
			int index = Integer.parseInt(cut.trim());
			if (parseInfo != null && parseInfo.getSlot() != null &&
					parseInfo.getSlot().getReplacements().size() >= index) {
				String replacement = parseInfo.getSlot().getReplacements().get(index - 1);
				if (!StringToolkit.hasContent(replacement)) return replace;
				return replacement.trim();
			}
		} catch (Exception ignored) {}
		return replace;
	}
	
	private double parseToNumber(boolean allowVariables, String toParse, ParseInfo parseInfo) {
		toParse = toParse.trim();
		// An empty term counts as 0, so a leading sign as in "-3" sums 0 and -3.
		if (toParse.isEmpty()) return 0;
		
		String replacement = getReplacement(allowVariables, toParse, parseInfo);
		try {
			return Double.parseDouble(replacement.trim());
		} catch (Exception ignoreMe) {}
		return Double.NaN;
	}
	
	/**
	 * Builds the attack line, then the target line, each only when it has content.
	 */
	public List<String> getStringsForLeftSide(Power power, ParseInfo parseInfo) {
		List<String> left = new ArrayList<>();
		
		String type = power.getWeaponType();
		String defenses = power.getDefenses();
		// A power with a host attacks with the character's attack pool, overriding the weapon
		// type.
		if (power.getHost() != null) {
			if (valueSource == null) type = "Attack pool";
			else type = valueSource.getStat(PlayerStat.ATTACK_POOL) + "";
		}
		
		// Without usable type and defenses, an "Automatic hit" line appears only if a key starts
		// with "hit". The weapon name is added only when the type is a real weapon, not natural,
		// the attack pool or a bare number.
		if (!StringToolkit.hasContent(type, defenses)) {
			for (String key : power.getKeys()) {
				if (key.toLowerCase().startsWith("hit")) {
					if (!StringToolkit.hasContent(type) || type.equals("natural") ||
							type.equals("Attack pool") || StringToolkit.isLong(type)) {
						left.add("Automatic hit");
					} else {
						left.add("Automatic hit with " + type);
					}
					break;
				}
			}
		} else {
			left.add(StringToolkit.formatWord(type) + " vs " + defenses);
		}
		
		String target = power.getTarget();
		if (StringToolkit.hasContent(target)) {
			// Targets may use variables, and the first letter is capitalized after expansion.
			left.add(StringToolkit.capitalizeFirst(refactorText(target, true, parseInfo)));
		}
		
		return left;
	}
	
	/**
	 * Recharge text is used as given; only the range goes through tag expansion, after
	 * lower-casing.
	 */
	public List<String> getStringsForRightSide(Power power, String recharge, ParseInfo parseInfo) {
		List<String> right = new ArrayList<>();
		if (StringToolkit.hasContent(recharge)) {
			right.add(recharge);
		}
		
		String range = power.getRange();
		if (StringToolkit.hasContent(range)) {
			right.add(refactorText(range.toLowerCase(), true, parseInfo));
		}
		
		return right;
	}
	
	/**
	 * Drops a negligible fraction so whole factors print as "2" rather than "2.0"; 1.5 prints as
	 * "1.5".
	 */
	private String getFactor(double factor) {
		int integerFactor = (int) factor;
		if (factor - integerFactor < 0.0001) {
			return integerFactor + "";
		}
		return factor + "";
	}
	
	public static synchronized StringComposer get() {
		return INSTANCE;
	}
	
	/**
	 * Only when both arguments are null is the shared instance returned; any other combination
	 * gets a new composer.
	 */
	public static synchronized StringComposer get(Storage db, PlayerCharacter valueSource) {
		if (db == null && valueSource == null) return get();
		else return new StringComposer(db, valueSource);
	}
	
	/**
	 * Finds the path that owns the document, then loads the character's first path with a
	 * different name, compared ignoring case. It returns null when the document has no path or the
	 * character has no other path.
	 */
	public static Path getOtherPath(Document document, PlayerCharacter character, CharacterManagement management) {
		Path path = DatabaseAccessor.getPathForAnyDocument(document.getID(), management.getStorage());
		if (path != null) {
			String found = null;
			String name = path.getName();
			for (int i = 0; i < character.getPathCount(); i++) {
				String currentName = character.getPath(i);
				if (currentName != null && !currentName.equalsIgnoreCase(name)) {
					found = currentName;
					break;
				}
			}
			if (found == null) return null;
			return DatabaseAccessor.getPath(management.getStorage(), found);
		}
		return null;
	}
}
