/*
 * ChallengePicker orders boss challenges of equal level by this declaration order.
 */
package de.valnelio.soulstone.monster.slim.data;

public enum BossChallengeStrategy {

	ONE_BOSS,
	TWO_ELITES,
	BIGGER_CHALLENGE,
	CROWD
}
