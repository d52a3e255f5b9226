/*
 * Key-value document holding the few stats of one monster: name, role, might, count, keywords,
 * defense order, HP factor, initiative, speed, lore skill, damage traits, skills and options.
 * Setters store only values that differ from the defaults and remove the key otherwise. Getters
 * fall back to those defaults when a value is missing or cannot be parsed. Might affects keywords:
 * getKeywords adds an implied recovery keyword and setKeywords strips it. Set might before
 * keywords, since setKeywords reads the current might. SlimChallenge holds these documents in its
 * numbered monster slots.
 */
package de.valnelio.soulstone.monster.slim.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A slim monster is a version of a monster that holds only the bare minimum
 * of its stats.
 *
 */
public class SlimMonster extends CustomDocument {

	private static final long serialVersionUID = -4260967702193452969L;

	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "type";
	private static final String KEY_MIGHT = "might";
	private static final String KEY_COUNT = "count";
	private static final String KEY_KEYWORDS = "keywords";
	private static final String KEY_DEFENSE_ORDER = "defense order";
	private static final String KEY_HP_FACTOR = "factor";
	private static final String KEY_INITIATIVE = "initiative";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_KNOWLEDGE = "knowledge";
	private static final String KEY_RESISTANCES = "resistances";
	private static final String KEY_VULNERABILITIES = "vulnerabilities";
	private static final String KEY_IMMUNITIES = "immunities";
	private static final String KEY_SKILLS = "skills";

	private static final String KEY_OPTIONS = "options";

	/**
	 * The five defense codes; a valid defense order holds each of them exactly once.
	 */
	public static final String ARC = "ARC";
	public static final String DUR = "DUR";
	public static final String REF = "REF";
	public static final String WIL = "WIL";
	public static final String MGS = "MGS";

	public SlimMonster() {
		super(StringToolkit.generateRandomID());
	}

	public SlimMonster(Document doc) {
		super(new SimpleDocument(doc));
	}

	public String getName() {
		return this.tryGetString("Unnamed", KEY_NAME);
	}

	/**
	 * Storing "Unnamed" or a blank name removes the key instead, so only real names are saved and
	 * the getter's default covers the rest.
	 */
	public void setName(String name) {
		if (name == null) {
			this.remove(KEY_NAME);
		}
		else {
			name = name.trim();
			if (name.isEmpty() || "Unnamed".equals(name)) {
				this.remove(KEY_NAME);
			}
			else {
				this.put(KEY_NAME, name);
			}
		}
	}

	public MonsterRole getMonsterRole() {
		// A missing key gives FIGHTER; an unparsable stored string makes valueOf throw, which is
		// caught, and FIGHTER is returned as well.
		String found = this.tryGetString(MonsterRole.FIGHTER.toString(), KEY_TYPE);
		try {
			return MonsterRole.valueOf(found);
		}
		catch (Exception ignore) {}
		return MonsterRole.FIGHTER;
	}

	public void setMonsterRole(MonsterRole type) {
		this.put(KEY_TYPE, type.toString());
	}

	public MonsterMight getMonsterMight() {
		// Same fallback scheme as getMonsterRole, with STANDARD as the default.
		String found = this.tryGetString(MonsterMight.STANDARD.toString(), KEY_MIGHT);
		try {
			return MonsterMight.valueOf(found);
		}
		catch (Exception ignore) {}
		return MonsterMight.STANDARD;
	}

	public void setMonsterMight(MonsterMight might) {
		this.put(KEY_MIGHT, might.toString());
	}

	public MonsterCountConcept getCount() {
		// Same fallback scheme, with FILLER_1 as the default.
		String found = this.tryGetString(MonsterCountConcept.FILLER_1.toString(), KEY_COUNT);
		try {
			return MonsterCountConcept.valueOf(found);
		}
		catch (Exception ignore) {}
		return MonsterCountConcept.FILLER_1;
	}

	public void setCount(MonsterCountConcept count) {
		this.put(KEY_COUNT, count.toString());
	}
	/**
	 * Returns stored keywords lowercased. For ELITE it appends "recovery 4" and for BOSS "recovery
	 * 5", unless a stored keyword already starts with "recovery ". Example: an ELITE with
	 * ["Flying"] yields ["flying", "recovery 4"]. Finally the first empty string, if any, is
	 * removed.
	 */
	public List<String> getKeywords() {
		List<String> keywords = new ArrayList<>();
		boolean recoveryDone = false;
		// The list from getStringList is copied before iteration, so the stored list is left
		// untouched.
		for (String kw : new ArrayList<>(this.getStringList(KEY_KEYWORDS))) {
			kw = kw.toLowerCase();
			keywords.add(kw);
			if (kw.startsWith("recovery ")) {
				recoveryDone = true;
			}
		}
		switch (this.getMonsterMight()) {
		case ELITE:
			if (!recoveryDone) keywords.add("recovery 4");
			break;
		case BOSS:
			if (!recoveryDone) keywords.add("recovery 5");
			break;
		default:
			break;
		}
		keywords.remove("");
		return keywords;
	}

	/**
	 * Strips the recovery keyword that getKeywords adds, so a getKeywords result can be passed
	 * straight back without storing the implied value. BOSS falls through and removes both
	 * "recovery 5" and "recovery 4". Each remove deletes one occurrence only and matches
	 * case-sensitively, so "Recovery 4" is kept.
	 */
	public void setKeywords(List<String> keywords) {
		ArrayList<String> newKeywords = new ArrayList<>(keywords);
		switch (this.getMonsterMight()) {
		case BOSS:
			newKeywords.remove("recovery 5");
			//$FALL-THROUGH$
		case ELITE:
			newKeywords.remove("recovery 4");
			break;
		default:
			break;
		}
		this.put(KEY_KEYWORDS, newKeywords);
	}

	/**
	 * A stored order is returned only if valid; otherwise the default ARC, DUR, REF, WIL, MGS is
	 * returned.
	 */
	public List<String> getDefenseOrder() {
		List<String> order = this.getStringList(KEY_DEFENSE_ORDER);
		if (this.isValidDefenseOrder(order)) return order;
		return ListToolkit.convertToList(ARC, DUR, REF, WIL, MGS);
	}

	/**
	 * An invalid list removes the key, so the getter falls back to the default order.
	 */
	public void setDefenseOrder(List<String> list) {
		if (isValidDefenseOrder(list)) {
			this.put(KEY_DEFENSE_ORDER, new ArrayList<>(list));
		}
		else {
			this.remove(KEY_DEFENSE_ORDER);
		}
	}

	/**
	 * Five entries that contain all five codes leave no room for duplicates. Example: ARC, ARC,
	 * DUR, REF, WIL fails because MGS is missing.
	 */
	private boolean isValidDefenseOrder(List<String> list) {
		if (list != null && list.size() == 5
			&& list.contains(ARC) && list.contains(DUR) && list.contains(REF)
				&& list.contains(WIL) && list.contains(MGS)
		) {
			return true;
		}
		return false;
	}

	public double getHPFactor() {
		return this.tryGetDouble(1.0, KEY_HP_FACTOR);
	}

	/**
	 * Zero, negative or NaN factors remove the key, so getHPFactor returns 1.0 for them.
	 */
	public void setHPFactor(double factor) {
		if (factor > 0) {
			this.put(KEY_HP_FACTOR, factor);
		}
		else {
			this.remove(KEY_HP_FACTOR);
		}
	}

	public MonsterInitative getInitative() {
		// Same fallback scheme, with MIGHT_BASED as the default.
		String found = this.tryGetString(MonsterInitative.MIGHT_BASED.toString(), KEY_INITIATIVE);
		try {
			return MonsterInitative.valueOf(found);
		}
		catch (Exception ignore) {}
		return MonsterInitative.MIGHT_BASED;
	}

	public void setInitative(MonsterInitative initiative) {
		this.put(KEY_INITIATIVE, initiative.toString());
	}

	public String getSpeed() {
		return this.tryGetString("5", KEY_SPEED);
	}

	/**
	 * Null, empty or "5" removes the key; the getter's default is "5".
	 */
	public void setSpeed(String speed) {
		if (speed == null || speed.isEmpty() || "5".equals(speed)) {
			this.remove(KEY_SPEED);
		}
		else {
			this.put(KEY_SPEED, speed);
		}
	}

	public List<String> getResistances() {
		return this.getStringList(KEY_RESISTANCES);
	}

	/**
	 * Null or empty removes the key; otherwise a new ArrayList of the entries is stored. The same
	 * holds for vulnerabilities and immunities.
	 */
	public void setResistances(List<String> resistances) {
		if (resistances == null || resistances.isEmpty()) {
			this.remove(KEY_RESISTANCES);
		}
		else {
			this.put(KEY_RESISTANCES, new ArrayList<>(resistances));
		}
	}

	public List<String> getVulnerabilities() {
		return this.getStringList(KEY_VULNERABILITIES);
	}

	public void setVulnerabilities(List<String> vulnerabilities) {
		if (vulnerabilities == null || vulnerabilities.isEmpty()) {
			this.remove(KEY_VULNERABILITIES);
		}
		else {
			this.put(KEY_VULNERABILITIES, new ArrayList<>(vulnerabilities));
		}
	}

	public List<String> getImmunities() {
		return this.getStringList(KEY_IMMUNITIES);
	}

	public void setImmunities(List<String> immunities) {
		if (immunities == null || immunities.isEmpty()) {
			this.remove(KEY_IMMUNITIES);
		}
		else {
			this.put(KEY_IMMUNITIES, new ArrayList<>(immunities));
		}
	}

	/**
	 * Wraps each stored option document in a SlimMonsterOption.
	 */
	public List<SlimMonsterOption> getOptions() {
		List<SlimMonsterOption> result = this.getDocumentList(KEY_OPTIONS)
				.stream()
				.map(doc -> new SlimMonsterOption(doc))
				.collect(Collectors.toList());
		return result;
	}

	/**
	 * Drops every option named exactly "Mook resilience", matched case-sensitively. If nothing
	 * remains, or options is null, the key is removed.
	 */
	public void setOptions(List<SlimMonsterOption> options) {
		if (options != null) {
			ArrayList<SlimMonsterOption> remainder = new ArrayList<>();
			for (SlimMonsterOption option : options) {
				if (!"Mook resilience".equals(option.getName())) {
					remainder.add(option);
				}
			}
			if (remainder.isEmpty()) {
				this.remove(KEY_OPTIONS);
				return;
			}
			this.put(KEY_OPTIONS, remainder);
		}
		else {
			this.remove(KEY_OPTIONS);
		}
	}

	public List<String> getSkillProficiencies() {
		return this.getStringList(KEY_SKILLS);
	}

	public void setSkillProficiencies(List<String> skills) {
		this.put(KEY_SKILLS, new ArrayList<>(skills));
	}

	/**
	 * Default is "Natural lore"; the stored value, which is lowercase, passes through
	 * StringToolkit.formatWord.
	 */
	public String getKnowledgeSkill() {
		String lore = this.tryGetString("Natural lore", KEY_KNOWLEDGE);
		return StringToolkit.formatWord(lore);
	}

	/**
	 * Stores the skill trimmed and lowercased; "natural lore" in any case is treated as the
	 * default and removes the key.
	 */
	public void setKnowledgeSkill(String skill) {
		if (skill == null || skill.trim().isEmpty() || "natural lore".equals(skill.trim().toLowerCase())) {
			this.remove(KEY_KNOWLEDGE);
		}
		else {
			this.put(KEY_KNOWLEDGE, skill.trim().toLowerCase());
		}
	}
}
