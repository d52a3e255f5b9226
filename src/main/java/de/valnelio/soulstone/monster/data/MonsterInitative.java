package de.valnelio.soulstone.monster.data;

/**
 * The potential initative modifiers.
 */
public enum MonsterInitative {

	/**
	 * Based on might.
	 */
	MIGHT_BASED,
	/**
	 * Special trigger.
	 */
	SPECIAL,
	/**
	 * Extra first place.
	 */
	INI_1,
	/**
	 * Extra second place.
	 */
	INI_2,
	/**
	 * Extra third place.
	 */
	INI_3,
	/**
	 * Extra fourth place.
	 */
	INI_4,
	/**
	 * Extra fifth place.
	 */
	INI_5,
	/**
	 * Extra sixth place.
	 */
	INI_6,
	/**
	 * Extra seventh place.
	 */
	INI_7,
	/**
	 * Extra eighth place.
	 */
	INI_8,
	/**
	 * Extra ninth place.
	 */
	INI_9;

}
