/*
 * Stored by name in SlimMonster; missing or unknown names read back as MIGHT_BASED.
 */
package de.valnelio.soulstone.monster.slim.data;

public enum MonsterInitative {

	MIGHT_BASED,
	INI_1,
	INI_2,
	INI_3,
	INI_4,
	INI_5,
	INI_6,
	SPECIAL,
}
