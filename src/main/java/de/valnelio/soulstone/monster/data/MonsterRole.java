/*
 * Monster roles, each fixed as a worthy opponent or not when its constant is built.
 */
package de.valnelio.soulstone.monster.data;

public enum MonsterRole {
	ARTILLERY(true),
	BRUTE(true),
	CRIPPLER(false),
	DECIMATOR(true),
	FIGHTER(true),
	LEADER(false),
	SKIRMISHER(true),
	SOLDIER(false);
	
	/**
	 * True for five of the eight roles.
	 */
	private boolean worthyOpponent;

	MonsterRole(final boolean worthy) {
		worthyOpponent = worthy;
	}

	public boolean isWorthyOpponent() {
		return worthyOpponent;
	}
}
