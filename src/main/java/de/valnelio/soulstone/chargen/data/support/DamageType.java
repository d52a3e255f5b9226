/*
 * Enumerates ten damage types, with the first three set apart from the other seven.
 */
package de.valnelio.soulstone.chargen.data.support;

public enum DamageType
{
	CRUSH,
	PIERCE,
	SLASH,
	
	COLD,
	FIRE,
	LIGHTNING,
	ELDRITCH,
	NECROTIC,
	POISON,
	RADIANT;
}
