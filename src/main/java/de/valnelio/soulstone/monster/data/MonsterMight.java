package de.valnelio.soulstone.monster.data;

/**
 * The potential mights, each with a weight.
 */
public enum MonsterMight {

	/**
	 * A quarter of the standard weight.
	 */
	MINION(0.25),
	/**
	 * Half the standard weight.
	 */
	MOOK(0.5),
	/**
	 * The standard weight.
	 */
	STANDARD(1),
	/**
	 * Twice the standard weight.
	 */
	ELITE(2),
	/**
	 * Three times the standard weight.
	 */
	BOSS(3);

	/**
	 * The weight of this might.
	 */
	private double weight;

	/**
	 * Creates a new might with the given weight.
	 * 
	 * @param weight
	 *           The weight of this might. Supports doubles to support minion and
	 *           mook.
	 */
	private MonsterMight(double weight) {
		// Weights are relative to STANDARD at 1. Two MOOKs or four MINIONs weigh as much as one
		// STANDARD, and one BOSS as much as three.
		this.weight = weight;
	}

	/**
	 * Returns the weight of this might. Supports doubles to support minion and
	 * mook.
	 * 
	 * @return The weight of this might. Supports doubles to support minion and
	 *         mook.
	 */
	public double getWeight() {
		return weight;
	}

}
