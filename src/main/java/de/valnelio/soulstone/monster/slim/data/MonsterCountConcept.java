/*
 * Stored by name in SlimMonster; missing or unknown names read back as FILLER_1.
 */
package de.valnelio.soulstone.monster.slim.data;

public enum MonsterCountConcept {

	EXACTLY_1,
	EXACTLY_2,
	EXACTLY_3,
	EXACTLY_4,
	EXACTLY_5,
	MAX_1,
	FILLER_1,
	FILLER_0,
	RESPAWN_1,
	RESPAWN_2,
	RESPAWN_F1,
	RESPAWN_F0,
	NO_COUNT;

}
