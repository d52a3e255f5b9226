/*
 * Lists the character stats together with the default value that PlayerCharacter.getStat returns
 * when a stat has never been set. Static helpers turn a stat into a display label, with an
 * optional long name for the defences and hitpoints.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.toolkit.StringToolkit;

public enum PlayerStat {
	ARC(3), DUR(3), REF(3), WIL(3), MGS(3),
	HP(35), HITPOINTS_PER_LEVEL(0), SURGES(1),
	ATTACK_POOL(3), BONUS(2), PROWESS(3), RAISES(0), INITIATIVE(3), SUSTAIN_CAPACITY(0), RECOVERY_THRESHOLD(10),
	PRIMARY_DEFENSE(0), SECONDARY_DEFENSE(0), TERTIARY_DEFENSE(0),
	SPEED(5),
	SIZE(0),
	ENCHANT_EFFICIENCY(0),
	ARMOR_PROFICIENCY(0),
	MAIN_HAND_PROFICIENCY(0),
	BOTH_HANDS_PROFICIENCY(0),
	BOW_PROFICIENCY(0),
	GUN_PROFICIENCY(0),

	ELITE_PICKS_ALLOWED(0),	
	SKILL_POINTS_ANY(0),
	SKILL_POINTS_LORE(0),
	SKILL_POINTS_ENCHANTING(0),
	SKILL_POINTS_POWER(0),
	DOMINANCE(0);
	private int defaultValue;

	private PlayerStat(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int GetDefaultValue() {
		return this.defaultValue;
	}

	public static String getStatReadable(PlayerStat stat) {
		String label = stat.toString();
		// Names longer than three characters go through formatWord, while short names such as ARC
		// or HP stay upper case; underscores then become spaces, as in ATTACK_POOL.
		label = label.length() > 3 ? StringToolkit.formatWord(label) : label.toUpperCase();
		label = label.replace("_", " ");
		return label;
	}

	public static String getStatReadable(PlayerStat stat, boolean longName) {
		if (longName) {
			// Only the five defences and HP have long names; every other stat falls back to the
			// short label.
			switch (stat) {
			case ARC:
				return "armor class";
			case DUR:
				return "durability";
			case REF:
				return "reflex";
			case WIL:
				return "willpower";
			case MGS:
				return "magic shielding";
			case HP:
				return "hitpoints";
			default:
				return getStatReadable(stat);
			}
		}
		return getStatReadable(stat);
	}
	
	public static PlayerStat[] getDefenses() {
		// A new array is built on each call, so callers may change it without affecting other
		// callers.
		return new PlayerStat[] {ARC, DUR, REF, WIL, MGS};
	}
}
