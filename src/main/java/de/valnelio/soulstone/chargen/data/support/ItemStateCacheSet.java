/*
 * Holds four flags about weapon proficiency and hand occupancy in one value. They are set once in
 * the constructor and only read afterwards, since no member writes them again, so a changed state
 * needs a new instance.
 */
package de.valnelio.soulstone.chargen.data.support;

public class ItemStateCacheSet
{
	private boolean	polearmProficient;
	private boolean	shieldProficient;
	private boolean	hasOffhandOccupied;
	private boolean	hasBothHandsOccupied;

	/**
	 * All four parameters are booleans, so the order matters. The offhand flag comes before the
	 * both-hands flag here, while the getters list them the other way round.
	 */
	public ItemStateCacheSet(final boolean polearmProficient, final boolean shieldProficient, final boolean hasOffhandOccupied,
			final boolean hasBothHandsOccupied)
	{
		this.polearmProficient = polearmProficient;
		this.shieldProficient = shieldProficient;
		this.hasOffhandOccupied = hasOffhandOccupied;
		this.hasBothHandsOccupied = hasBothHandsOccupied;
	}

	public boolean isPolearmProficient()
	{
		return polearmProficient;
	}

	public boolean isShieldProficient()
	{
		return shieldProficient;
	}

	public boolean hasBothHandsOccupied()
	{
		return hasBothHandsOccupied;
	}

	public boolean hasOffhandOccupied()
	{
		return hasOffhandOccupied;
	}

}
