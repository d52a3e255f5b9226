package de.valnelio.soulstone.monster.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The data of a monster.
 * <p>
 * Read and write access to an {@link Document} with all relevant keys.
 * Undefined values are represented by their absence from the document.
 */
public class Monster extends CustomDocument {

	/**
	 * The class version.
	 */
	private static final long serialVersionUID = 7030432035015588096L;

	/**
	 * The name of the monster.
	 */
	private static final String KEY_NAME = "name";
	/**
	 * The monster role.
	 */
	private static final String KEY_TYPE = "type";
	/**
	 * The monster might.
	 */
	private static final String KEY_MIGHT = "might";
	/**
	 * The keywords.
	 */
	private static final String KEY_KEYWORDS = "keywords";
	/**
	 * The order of the defense stats.
	 */
	private static final String KEY_DEFENSE_ORDER = "defenseOrder";
	/**
	 * The HP factor.
	 */
	private static final String KEY_HP_FACTOR = "factor";
	/**
	 * The monster initative.
	 */
	private static final String KEY_INITIATIVE = "initiative";
	/**
	 * The monster speed (diverse special moves).
	 */
	private static final String KEY_SPEED = "speed";
	/**
	 * The monster lore skill.
	 */
	private static final String KEY_LORE = "lore";
	/**
	 * The monster size.
	 */
	private static final String KEY_SIZE = "size";
	/**
	 * The monster origin.
	 */
	private static final String KEY_ORIGIN = "origin";

	/**
	 * Whether monsters can fly higher.
	 */
	private static final String KEY_HIGH_FLIGHT = "highFlight";
	/**
	 * Whether the monster has the feather fall ability.
	 */
	private static final String KEY_FEATHER_FALL = "featherFall";
	/**
	 * Whether the monster has the immobilized ability.
	 */
	private static final String KEY_IMMOBILIZED = "immobilized";
	/**
	 * Whether the monster has the aquatic ability.
	 */
	private static final String KEY_AQUATIC = "aquatic";
	/**
	 * The defense bonus.
	 */
	private static final String KEY_DEFENSE_BONUS = "defense";
	/**
	 * The recovery bonus.
	 */
	private static final String KEY_RECOVERY = "recovery";
	/**
	 * The resistances.
	 */
	private static final String KEY_RESISTANCES = "resistances";
	/**
	 * The vulnerabilities.
	 */
	private static final String KEY_VULNERABILITIES = "vulnerabilities";
	/**
	 * The immunities.
	 */
	private static final String KEY_IMMUNITIES = "immunities";
	/**
	 * The hardened.
	 */
	private static final String KEY_HARDENED = "hardened";
	/**
	 * The skills.
	 */
	private static final String KEY_SKILLS = "skills";
	/**
	 * The options.
	 */
	private static final String KEY_OPTIONS = "options";
	/**
	 * The appearance.
	 */
	private static final String KEY_APPEARANCE = "appearance";
	/**
	 * The background.
	 */
	private static final String KEY_BACKGROUND = "background";
	/**
	 * The tactical advice.
	 */
	private static final String KEY_TACTICAL_ADVICE = "tactics";
	/**
	 * The image name.
	 */
	private static final String KEY_IMAGE_NAME = "imageName";

	/**
	 * The symbol name.
	 */
	private static final String KEY_ICON_NAME = "iconName";
	/**
	 * The symbol color red part.
	 */
	private static final String KEY_ICON_R = "iconColorRed";
	/**
	 * The symbol color green part.
	 */
	private static final String KEY_ICON_G = "iconColorGreen";
	/**
	 * The symbol color blue part.
	 */
	private static final String KEY_ICON_B = "iconColorBlue";

	/**
	 * The symbol appendix name.
	 */
	private static final String KEY_ICON_APPENDIX_NAME = "iconAppendixName";
	/**
	 * The symbol appendix color red part.
	 */
	private static final String KEY_ICON_APPENDIX_R = "iconAppendixColorRed";
	/**
	 * The symbol appendix color green part.
	 */
	private static final String KEY_ICON_APPENDIX_G = "iconAppendixColorGreen";
	/**
	 * The symbol appendix color blue part.
	 */
	private static final String KEY_ICON_APPENDIX_B = "iconAppendixColorBlue";

	/**
	 * The tags.
	 */
	private static final String KEY_TAGS = "selectors";
	/**
	 * The theme.
	 * 
	 * @see Theme
	 */
	private static final String KEY_THEME = "theme";

	/**
	 * Constant for the ARC defense.
	 */
	public static final String ARC = "ARC";
	/**
	 * Constant for the DUR defense.
	 */
	public static final String DUR = "DUR";
	/**
	 * Constant for the REF defense.
	 */
	public static final String REF = "REF";
	/**
	 * Constant for the WIL defense.
	 */
	public static final String WIL = "WIL";
	/**
	 * Constant for the MGS defense.
	 */
	public static final String MGS = "MGS";

	/**
	 * Walking speed.
	 */
	public static final String SPEED_WALK = "walk";
	/**
	 * Shift speed.
	 */
	public static final String SPEED_SHIFT = "shift";
	/**
	 * Climb speed.
	 */
	public static final String SPEED_CLIMB = "climb";
	/**
	 * Swim speed.
	 */
	public static final String SPEED_SWIM = "swim";
	/**
	 * Fly speed.
	 */
	public static final String SPEED_FLY = "fly";
	/**
	 * Teleport speed.
	 */
	public static final String SPEED_TELEPORT = "teleport";
	/**
	 * Hover
	 */
	public static final String SPEED_HOVER = "hover";

	/**
	 * Creates an empty monster.
	 */
	public Monster() {
		// A new monster gets a random ID.
		super(StringToolkit.generateRandomID());
	}

	/**
	 * Creates a monster as copy of the given document.
	 * 
	 * @param doc
	 *           The document to copy from.
	 */
	public Monster(Document doc) {
		// Wraps a SimpleDocument built from doc, not doc itself.
		super(new SimpleDocument(doc));
	}

	/**
	 * Returns the name (Unnamed if undefined).
	 * 
	 * @return The name (Unnamed if undefined).
	 */
	public String getName() {
		return tryGetString("Unnamed", KEY_NAME);
	}

	/**
	 * Sets the name (remove if null).
	 * 
	 * @param name
	 *           The name to set, trimmed (<code>null</code> or empty to remove).
	 */
	public void setName(String name) {
		if (name == null) {
			remove(KEY_NAME);
		} else {
			// Whitespace-only names are removed, so getName then returns "Unnamed".
			name = name.trim();
			if (name.isEmpty()) {
				remove(KEY_NAME);
			} else {
				put(KEY_NAME, name);
			}
		}
	}

	/**
	 * Returns the monster role (FIGHTER if undefined).
	 * 
	 * @return The monster role (FIGHTER if undefined).
	 */
	public MonsterRole getMonsterRole() {
		// An unknown or renamed stored value falls back to FIGHTER rather than throwing from
		// valueOf. The getters for might, initiative and size follow the same pattern.
		final String found =
				tryGetString(MonsterRole.FIGHTER.toString(), KEY_TYPE);
		try {
			return MonsterRole.valueOf(found);
		} catch (Exception ignore) {
			return MonsterRole.FIGHTER;
		}
	}

	/**
	 * Sets the monster role.
	 * 
	 * @param type
	 *           The monster role to set.
	 */
	public void setMonsterRole(MonsterRole type) {
		// A null role throws a NullPointerException here.
		put(KEY_TYPE, type.toString());
	}

	/**
	 * Returns the monster might (STANDARD if undefined).
	 * 
	 * @return The monster might (STANDARD if undefined).
	 */
	public MonsterMight getMonsterMight() {
		final String found =
				tryGetString(MonsterMight.STANDARD.toString(), KEY_MIGHT);
		try {
			return MonsterMight.valueOf(found);
		} catch (Exception ignore) {
			return MonsterMight.STANDARD;
		}
	}

	/**
	 * Sets the monster might.
	 * 
	 * @param might
	 *           The monster might to set.
	 */
	public void setMonsterMight(MonsterMight might) {
		// For this enum, toString is the constant name, so getMonsterMight can read it back with
		// valueOf. Renaming a constant makes old data read as STANDARD.
		put(KEY_MIGHT, might.toString());
	}

	/**
	 * Returns the keywords (never null).
	 * 
	 * @return The keywords (never null).
	 */
	public List<String> getKeywords() {
		// Returns a new list, so changes by the caller do not reach the document.
		return new ArrayList<>(getStringList(KEY_KEYWORDS));
	}

	/**
	 * Sets the keywords (no special treatment).
	 * 
	 * @param keywords
	 *           The keywords to set.
	 */
	public void setKeywords(List<String> keywords) {
		// The list is stored even when empty, unlike resistances. A null list throws a
		// NullPointerException.
		put(KEY_KEYWORDS, new ArrayList<>(keywords));
	}

	/**
	 * Returns the defense order.
	 * 
	 * @return The defense order.
	 */
	public List<String> getDefenseOrder() {
		// The stored list is returned without wrapping, and only if valid. Otherwise the default
		// order is ARC, DUR, REF, WIL, MGS.
		final List<String> order = getStringList(KEY_DEFENSE_ORDER);
		if (isValidDefenseOrder(order)) {
			return order;
		}
		return ListToolkit.convertToList(ARC, DUR, REF, WIL, MGS);
	}

	/**
	 * Sets (remove if null or invalid) the defense order.
	 * 
	 * @param list
	 *           The defense order to set.
	 */
	public void setDefenseOrder(List<String> list) {
		if (isValidDefenseOrder(list)) {
			put(KEY_DEFENSE_ORDER, new ArrayList<>(list));
		} else {
			remove(KEY_DEFENSE_ORDER);
		}
	}

	/**
	 * Returns whether the given list describes a valid order (five entries
	 * containing arc, dur, ref, wil and mgs).
	 * 
	 * @param list
	 *           The list to set.
	 * @return <code>true</code> if the order is valid.
	 */
	private boolean isValidDefenseOrder(List<String> list) {
		// Size five plus all five names present means each appears exactly once. A size-five list
		// with a duplicate must miss one name and fails.
		if (list == null || list.size() != 5 || !list.contains(ARC)
				|| !list.contains(DUR) || !list.contains(REF)
				|| !list.contains(WIL) || !list.contains(MGS)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the HP factor (1.0 if undefined or invalid).
	 * 
	 * @return The HP factor.
	 */
	public double getHPFactor() {
		// A stored zero or negative factor reads as 1. For example, 0.5 is kept, but -2 yields 1.
		final double factor = tryGetDouble(1, KEY_HP_FACTOR);
		return factor > 0 ? factor : 1;
	}

	/**
	 * Sets the HP factor. Invalid values (up to and including 0) are removed.
	 * 
	 * @param factor
	 *           The HP factor.
	 */
	public void setHPFactor(double factor) {
		// Unlike a walk speed of 5, the default factor 1 is stored rather than removed.
		if (factor > 0) {
			put(KEY_HP_FACTOR, factor);
		} else {
			remove(KEY_HP_FACTOR);
		}
	}

	/**
	 * Return the initative (MIGHT_BASED if undefined).
	 * 
	 * @return The initative (MIGHT_BASED if undefined).
	 */
	public MonsterInitative getInitative() {
		final String found =
				tryGetString(MonsterInitative.MIGHT_BASED.toString(),
						KEY_INITIATIVE);
		try {
			return MonsterInitative.valueOf(found);
		} catch (Exception ignore) {
			return MonsterInitative.MIGHT_BASED;
		}
	}

	/**
	 * Sets the initative.
	 * 
	 * @param initiative
	 *           The initative.
	 */
	public void setInitative(MonsterInitative initiative) {
		put(KEY_INITIATIVE, initiative.toString());
	}

	/**
	 * Return the size (MEDIUM if undefined).
	 * 
	 * @return The size (MEDIUM if undefined).
	 */
	public MonsterSize getSize() {
		final String found =
				tryGetString(MonsterSize.MEDIUM.toString(), KEY_SIZE);
		try {
			return MonsterSize.valueOf(found);
		} catch (Exception ignore) {
			return MonsterSize.MEDIUM;
		}
	}

	/**
	 * Sets the size.
	 * 
	 * @param size
	 *           The size.
	 */
	public void setSize(MonsterSize size) {
		put(KEY_SIZE, size.toString());
	}

	/**
	 * Return the speed for the type (5 for walking, otherwise 0 if undefined).
	 * 
	 * @param type
	 *           The type of speed.
	 * @return The speed for the type.
	 */
	public int getSpeed(String type) {
		// Speeds live in a nested document keyed by speed type. A null type throws a
		// NullPointerException from contentEquals.
		final Document doc =
				tryGetDocument(new SimpleDocument(), KEY_SPEED);
		return doc.tryGetInt(SPEED_WALK.contentEquals(type) ? 5 : 0, type);
	}

	/**
	 * Sets the speed for the type. Default values (5 for walking, otherwise 0)
	 * are removed.
	 * 
	 * @param type
	 *           The type of speed.
	 * @param speed
	 *           The speed to set.
	 */
	public void setSpeed(String type, int speed) {
		// The nested document is always written back, even when every speed was reset to its
		// default. A monster with walk 5 and no other speeds keeps an empty speed document.
		MutableDocument doc = tryGetDocument(null, KEY_SPEED);
		if (doc == null) {
			doc = new SimpleDocument();
		}
		if (SPEED_WALK.contentEquals(type)) {
			if (speed == 5) {
				doc.remove(type);
			} else {
				doc.put(type, speed);
			}
		} else {
			if (speed == 0) {
				doc.remove(type);
			} else {
				doc.put(type, speed);
			}
		}
		put(KEY_SPEED, doc);
	}

	/**
	 * Return the resistances (never null).
	 * 
	 * @return The resistances (never null).
	 */
	public List<String> getResistances() {
		// Unlike getKeywords, the result is returned without copying.
		return getStringList(KEY_RESISTANCES);
	}

	/**
	 * Sets the resistances. Undefined values (including an empty list) are
	 * removed.
	 * 
	 * @param resistances
	 *           The resistances.
	 */
	public void setResistances(List<String> resistances) {
		// Null and empty both remove the key, so an empty list is never stored. The other list
		// setters below follow this rule.
		if (resistances == null || resistances.isEmpty()) {
			remove(KEY_RESISTANCES);
		} else {
			put(KEY_RESISTANCES, new ArrayList<>(resistances));
		}
	}

	/**
	 * Return the vulnerabilities (never null).
	 * 
	 * @return The vulnerabilities (never null).
	 */
	public List<String> getVulnerabilities() {
		return getStringList(KEY_VULNERABILITIES);
	}

	/**
	 * Sets the vulnerabilities. Undefined values (including an empty list) are
	 * removed.
	 * 
	 * @param vulnerabilities
	 *           The vulnerabilities.
	 */
	public void setVulnerabilities(List<String> vulnerabilities) {
		if (vulnerabilities == null || vulnerabilities.isEmpty()) {
			remove(KEY_VULNERABILITIES);
		} else {
			put(KEY_VULNERABILITIES, new ArrayList<>(vulnerabilities));
		}
	}

	/**
	 * Returns the immunities (never null).
	 * 
	 * @return The immunities (never null).
	 */
	public List<String> getImmunities() {
		return getStringList(KEY_IMMUNITIES);
	}

	/**
	 * Sets the immunities. Undefined values (including an empty list) are
	 * removed.
	 * 
	 * @param immunities
	 *           The immunities.
	 */
	public void setImmunities(List<String> immunities) {
		if (immunities == null || immunities.isEmpty()) {
			remove(KEY_IMMUNITIES);
		} else {
			put(KEY_IMMUNITIES, new ArrayList<>(immunities));
		}
	}

	/**
	 * Returns the hardened (never null).
	 * 
	 * @return The hardened (never null).
	 */
	public List<String> getHardened() {
		return getStringList(KEY_HARDENED);
	}

	/**
	 * Sets the hardened. Undefined values (including an empty list) are removed.
	 * 
	 * @param hardened
	 *           The hardened.
	 */
	public void setHardened(List<String> hardened) {
		if (hardened == null || hardened.isEmpty()) {
			remove(KEY_HARDENED);
		} else {
			put(KEY_HARDENED, new ArrayList<>(hardened));
		}
	}

	/**
	 * Return the options (never null).
	 * 
	 * @return The options (never null).
	 */
	public List<MonsterOption> getOptions() {
		// Each stored document is wrapped in a new MonsterOption.
		return getDocumentList(KEY_OPTIONS).stream()
				.map(doc -> new MonsterOption(doc)).collect(Collectors.toList());
	}

	/**
	 * Sets the options. Undefined values (including an empty list) are removed.
	 * 
	 * @param options
	 *           The options.
	 */
	public void setOptions(List<MonsterOption> options) {
		if (options == null || options.isEmpty()) {
			remove(KEY_OPTIONS);
		} else {
			put(KEY_OPTIONS, new ArrayList<>(options.stream()
					.map(doc -> new MonsterOption(doc))
					.collect(Collectors.toList())));
		}
	}

	/**
	 * Return the skill proficiencies (never null).
	 * 
	 * @return The skill proficiencies (never null).
	 */
	public List<String> getSkillProficiencies() {
		return getStringList(KEY_SKILLS);
	}

	/**
	 * Sets the skill proficiencies (no special treatment).
	 * 
	 * @param skills
	 *           The skills.
	 */
	public void setSkillProficiencies(List<String> skills) {
		// Stored even when empty. A null list throws a NullPointerException.
		put(KEY_SKILLS, new ArrayList<>(skills));
	}

	/**
	 * Return the lore skill (natural lore if undefined).
	 * 
	 * @return The lore skill (natural lore if undefined).
	 */
	public String getLoreSkill() {
		// Lowercased on read as well, so a mixed-case value stored elsewhere still reads
		// lowercase.
		return tryGetString("natural lore", KEY_LORE).toLowerCase();
	}

	/**
	 * Sets the lore skill. Undefined values (including natural lore) are removed
	 * (effectively setting them to natural lore).
	 * 
	 * @param skill
	 *           The lore skill.
	 */
	public void setLoreSkill(String skill) {
		// Blank input and "natural lore" in any case or padding both remove the key, which reads
		// back as the same default. " Arcane " is stored as "arcane".
		if (!StringToolkit.hasContent(skill)
				|| "natural lore".equals(skill.trim().toLowerCase())) {
			remove(KEY_LORE);
		} else {
			put(KEY_LORE, skill.trim().toLowerCase());
		}
	}

	/**
	 * Return the origin (natural if undefined).
	 * 
	 * @return The origin (natural if undefined).
	 */
	public String getOrigin() {
		// Unlike lore, the origin keeps its case.
		return tryGetString("natural", KEY_ORIGIN);
	}

	/**
	 * Sets (remove if null) the origin.
	 * 
	 * @param origin
	 *           The origin to set, trimmed (<code>null</code> or empty to
	 *           remove).
	 */
	public void setOrigin(String origin) {
		if (origin == null) {
			remove(KEY_ORIGIN);
		} else {
			origin = origin.trim();
			if (origin.isEmpty()) {
				remove(KEY_ORIGIN);
			} else {
				put(KEY_ORIGIN, origin);
			}
		}
	}

	/**
	 * Return the appearance ("" if undefined).
	 * 
	 * @return The appearance ("" if undefined).
	 */
	public String getAppearance() {
		return tryGetString("", KEY_APPEARANCE);
	}

	/**
	 * Return the background ("" if undefined).
	 * 
	 * @return The background ("" if undefined).
	 */
	public String getBackground() {
		return tryGetString("", KEY_BACKGROUND);
	}

	/**
	 * Return the tactical advice ("" if undefined).
	 * 
	 * @return The tactical advice ("" if undefined).
	 */
	public String getTacticalAdvice() {
		return tryGetString("", KEY_TACTICAL_ADVICE);
	}

	/**
	 * Sets a string (remove if null).
	 * 
	 * @param text
	 *           The text to set, trimmed (<code>null</code> or empty to remove).
	 * @param key
	 *           The key to set.
	 */
	private void setString(String text, String key) {
		// Whitespace-only text is removed, so the getters cannot tell blank from absent; both
		// return "".
		if (text == null) {
			remove(key);
		} else {
			text = text.trim();
			if (text.isEmpty()) {
				remove(key);
			} else {
				put(key, text);
			}
		}
	}

	/**
	 * Sets the appearance. Undefined values are removed.
	 * 
	 * @param appearance
	 *           The appearance.
	 */
	public void setAppearance(String appearance) {
		setString(appearance, KEY_APPEARANCE);
	}

	/**
	 * Sets the background. Undefined values are removed.
	 * 
	 * @param background
	 *           The background.
	 */
	public void setBackground(String background) {
		setString(background, KEY_BACKGROUND);
	}

	/**
	 * Sets the tactical advice. Undefined values are removed.
	 * 
	 * @param advice
	 *           The tactical advice.
	 */
	public void setTacticalAdvice(String advice) {
		setString(advice, KEY_TACTICAL_ADVICE);
	}

	/**
	 * Return the upload reference to the image ("" if undefined).
	 * 
	 * @return The upload reference to the image ("" if undefined).
	 */
	public String getImageName() {
		return tryGetString("", KEY_IMAGE_NAME);
	}

	/**
	 * Sets the upload reference to the image. Undefined values are removed.
	 * 
	 * @param imageName
	 *           The upload reference to image, trimmed (<code>null</code> or
	 *           empty to remove).
	 */
	public void setImageName(String imageName) {
		if (imageName == null) {
			remove(KEY_IMAGE_NAME);
		} else {
			imageName = imageName.trim();
			if (imageName.isEmpty()) {
				remove(KEY_IMAGE_NAME);
			} else {
				put(KEY_IMAGE_NAME, imageName);
			}
		}
	}

	/**
	 * Returns the name of the icon (null if undefined).
	 * 
	 * @return The name of the icon.
	 */
	public String getIconName() {
		// Unlike the image name, the default here is null, so callers must handle it.
		return tryGetString(null, KEY_ICON_NAME);
	}

	/**
	 * Sets the name of the icon. Undefined values are removed.
	 * 
	 * @param iconName
	 *           The name of the icon, trimmed (<code>null</code> or empty to
	 *           remove).
	 */
	public void setIconName(String iconName) {
		if (iconName == null) {
			remove(KEY_ICON_NAME);
		} else {
			iconName = iconName.trim();
			if (iconName.isEmpty()) {
				remove(KEY_ICON_NAME);
			} else {
				put(KEY_ICON_NAME, iconName);
			}
		}
	}

	/**
	 * Returns the {@link Color} of the icon (dark gray if undefined).
	 * 
	 * @return The color.
	 */
	public Color getIconColor() {
		// Each channel falls back to 31 separately, so a partly stored color mixes stored and
		// default channels. Values outside 0 to 255 make the Color constructor throw.
		final int r = tryGetInt(31, KEY_ICON_R);
		final int g = tryGetInt(31, KEY_ICON_G);
		final int b = tryGetInt(31, KEY_ICON_B);
		return new Color(r, g, b);
	}

	/**
	 * Sets the {@link Color} of the icon. Undefined values are removed.
	 * 
	 * @param c
	 *           The color (<code>null</code> to remove).
	 */
	public void setIconColor(Color c) {
		if (c == null) {
			remove(KEY_ICON_R);
			remove(KEY_ICON_G);
			remove(KEY_ICON_B);
		} else {
			// Alpha is not stored, so a translucent color reads back opaque.
			put(KEY_ICON_R, c.getRed());
			put(KEY_ICON_G, c.getGreen());
			put(KEY_ICON_B, c.getBlue());
		}
	}

	/**
	 * Returns the name of the icon appendix (null if undefined).
	 * 
	 * @return The name of the icon appendix.
	 */
	public String getIconAppendixName() {
		return tryGetString(null, KEY_ICON_APPENDIX_NAME);
	}

	/**
	 * Sets the name of the icon appendix. Undefined values are removed.
	 * 
	 * @param iconName
	 *           The name of the icon appendix, trimmed (<code>null</code> or
	 *           empty to remove).
	 */
	public void setIconAppendixName(String iconName) {
		if (iconName == null) {
			remove(KEY_ICON_APPENDIX_NAME);
		} else {
			iconName = iconName.trim();
			if (iconName.isEmpty()) {
				remove(KEY_ICON_APPENDIX_NAME);
			} else {
				put(KEY_ICON_APPENDIX_NAME, iconName);
			}
		}
	}

	/**
	 * Returns the {@link Color} of the icon appendix (dark gray if undefined).
	 * 
	 * @return The color.
	 */
	public Color getIconAppendixColor() {
		final int r = tryGetInt(31, KEY_ICON_APPENDIX_R);
		final int g = tryGetInt(31, KEY_ICON_APPENDIX_G);
		final int b = tryGetInt(31, KEY_ICON_APPENDIX_B);
		return new Color(r, g, b);
	}

	/**
	 * Sets the {@link Color} of the icon appendix. Undefined values are removed.
	 * 
	 * @param c
	 *           The color (<code>null</code> to remove).
	 */
	public void setIconAppendixColor(Color c) {
		if (c == null) {
			remove(KEY_ICON_APPENDIX_R);
			remove(KEY_ICON_APPENDIX_G);
			remove(KEY_ICON_APPENDIX_B);
		} else {
			put(KEY_ICON_APPENDIX_R, c.getRed());
			put(KEY_ICON_APPENDIX_G, c.getGreen());
			put(KEY_ICON_APPENDIX_B, c.getBlue());
		}
	}

	/**
	 * Returns the tags (never null).
	 * 
	 * @return The tags (never null).
	 */
	public List<String> getTags() {
		return new ArrayList<>(getStringList(KEY_TAGS));
	}

	/**
	 * Sets the tags (no special treatment).
	 * 
	 * @param tags
	 *           The tags to set.
	 */
	public void setTags(List<String> tags) {
		put(KEY_TAGS, new ArrayList<>(tags));
	}

	/**
	 * Returns whether this monster can fly higher.
	 * 
	 * @return whether this monster can fly higher.
	 */
	public boolean hasHighFlight() {
		return tryGetBoolean(false, KEY_HIGH_FLIGHT);
	}

	/**
	 * Stores whether this monster can fly higher. Values of false are removed.
	 * 
	 * @param highFlight
	 *           whether this monster can fly higher.
	 */
	public void setHighFlight(boolean highFlight) {
		// Only true is stored, so false and absent read the same.
		if (highFlight) {
			put(KEY_HIGH_FLIGHT, true);
		} else {
			remove(KEY_HIGH_FLIGHT);
		}
	}

	/**
	 * Returns whether this monster has the feather fall ability.
	 * 
	 * @return whether this monster has the feather fall ability.
	 */
	public boolean hasFeatherFall() {
		return tryGetBoolean(false, KEY_FEATHER_FALL);
	}

	/**
	 * Stores whether this monster has the feather fall ability. Values of false
	 * are removed.
	 * 
	 * @param featherFall
	 *           whether this monster has the feather fall ability.
	 */
	public void setFeatherFall(boolean featherFall) {
		if (featherFall) {
			put(KEY_FEATHER_FALL, true);
		} else {
			remove(KEY_FEATHER_FALL);
		}
	}

	/**
	 * Returns whether this monster has the aquatic ability.
	 * 
	 * @return whether this monster has the aquatic ability.
	 */
	public boolean isAquatic() {
		return tryGetBoolean(false, KEY_AQUATIC);
	}

	/**
	 * Stores whether this monster has the aquatic ability. Values of false are
	 * removed.
	 * 
	 * @param aquatic
	 *           whether this monster has the aquatic ability.
	 */
	public void setAquatic(boolean aquatic) {
		if (aquatic) {
			put(KEY_AQUATIC, true);
		} else {
			remove(KEY_AQUATIC);
		}
	}

	/**
	 * Returns whether this monster has the immobilized ability.
	 * 
	 * @return whether this monster has the immobilized ability.
	 */
	public boolean isImmobilized() {
		return tryGetBoolean(false, KEY_IMMOBILIZED);
	}

	/**
	 * Stores whether this monster has the immobilized ability. Values of false
	 * are removed.
	 * 
	 * @param immobilized
	 *           whether this monster has the immobilized ability.
	 */
	public void setImmobilized(boolean immobilized) {
		if (immobilized) {
			put(KEY_IMMOBILIZED, true);
		} else {
			remove(KEY_IMMOBILIZED);
		}
	}

	/**
	 * Sets the defense bonus.
	 * 
	 * @param bonus
	 *           The defense bonus. A bonus of 0 is removed.
	 */
	public void setDefenseBonus(int bonus) {
		// A bonus of 0 is removed and reads back as 0.
		if (bonus == 0) {
			remove(KEY_DEFENSE_BONUS);
		} else {
			put(KEY_DEFENSE_BONUS, bonus);
		}
	}

	/**
	 * Returns the defense bonus (0 unless defined).
	 * 
	 * @return The defense bonus (0 unless defined).
	 */
	public int getDefenseBonus() {
		return tryGetInt(0, KEY_DEFENSE_BONUS);
	}

	/**
	 * Sets the recovery bonus.
	 * 
	 * @param bonus
	 *           The recovery bonus (0 will not be removed, but set).
	 */
	public void setRecoveryBonus(int bonus) {
		// Unlike the defense bonus, 0 is stored explicitly. Reading gives 0 either way.
		put(KEY_RECOVERY, bonus);
	}

	/**
	 * Returns the recovery bonus (0 unless defined).
	 * 
	 * @return The recovery bonus (0 unless defined).
	 */
	public int getRecoveryBonus() {
		return tryGetInt(0, KEY_RECOVERY);
	}

	/**
	 * Returns the {@link Theme} (default {@link Theme} if undefined).
	 * 
	 * @return The {@link Theme} (default {@link Theme} if undefined).
	 */
	public Theme getTheme() {
		// A missing theme yields a fresh default Theme each call.
		final Document found = tryGetDocument(null, KEY_THEME);
		if (found == null) {
			return new Theme();
		}
		return new Theme(found);
	}

	/**
	 * Sets the theme. Only the apply, check and trigger texts are kept.
	 * 
	 * @param theme
	 *           The theme to set (<code>null</code> is ignored).
	 */
	public void setTheme(Theme theme) {
		// A null theme leaves any stored theme unchanged. Otherwise only the three texts are
		// copied into a fresh Theme, and all other fields of the given theme are dropped.
		if (theme != null) {
			final Theme t = new Theme();
			t.setApplyText(theme.getApplyText());
			t.setCheckText(theme.getCheckText());
			t.setTriggerText(theme.getTriggerText());
			put(KEY_THEME, t);
		}
	}
}
