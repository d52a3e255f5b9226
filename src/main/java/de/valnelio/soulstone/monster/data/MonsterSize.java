/*
 * Five size categories; ordinal() runs from TINY at 0 to GARGANTUAN at 4.
 */
package de.valnelio.soulstone.monster.data;

public enum MonsterSize {
	TINY,
	MEDIUM,
	LARGE,
	HUGE,
	GARGANTUAN;
}
