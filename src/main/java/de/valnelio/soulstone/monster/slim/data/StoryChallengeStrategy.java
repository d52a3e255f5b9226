/*
 * ChallengePicker orders equal-level story challenges by this declaration order, using ordinals.
 */
package de.valnelio.soulstone.monster.slim.data;

public enum StoryChallengeStrategy {

	INTRO,
	FIRST,
	SECOND,
	THIRD,
	FOURTH,
	FIFTH,
	SIXTH,
	SEVENTH,
}
