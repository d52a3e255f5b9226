/*
 * Six stat keys with no fields or behaviour of their own.
 */
package de.valnelio.soulstone.monster.data;

public enum MonsterStat {
	ARC,
	DUR,
	REF,
	WIL,
	MGS,
	HP;
}
