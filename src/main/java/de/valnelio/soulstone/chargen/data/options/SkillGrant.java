/*
 * Pairs a skill ID with an integer bonus inside a document. The convenience constructors all chain
 * into the (id, skillID, bonus) constructor. A bonus of zero is never stored, and getBonus reads a
 * missing key as 0.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;

public class SkillGrant extends CustomDocument
{
	private static final long	serialVersionUID		= 1333182658177756947L;
	
	private static final String	KEY_SKILL_ID			= "skillID";
	private static final String	KEY_BONUS				= "bonus";
	
	public SkillGrant(final Document nested)
	{
		super(nested);
	}
	
	public SkillGrant(final String id, final String skillID, final int bonus)
	{
		super(id);
		setSkillID(skillID);
		setBonus(bonus);
	}
	
	public SkillGrant(final String skillID, final int bonus)
	{
		// The document ID is passed on as null. What that means is left to CustomDocument.
		this(null, skillID, bonus);
	}
	
	public SkillGrant(final Skill skill, final int bonus)
	{
		this(skill.getID(), bonus);
	}
	
	public SkillGrant(final String skillID)
	{
		this(skillID, 0);
	}
	
	public SkillGrant(final Skill skill)
	{
		this(skill, 0);
	}
	
	public String getSkillID()
	{
		// Returns an empty string when no skill ID is stored.
		return tryGetString("", KEY_SKILL_ID);
	}
	
	public void setSkillID(final String skillID)
	{
		put(KEY_SKILL_ID, skillID);
	}
	
	public int getBonus()
	{
		return tryGetInt(0, KEY_BONUS);
	}
	
	public void setBonus(final int bonus)
	{
		// Zero removes the key rather than storing it, which keeps stored documents minimal while
		// getBonus still returns 0.
		if (bonus == 0)
		{
			remove(KEY_BONUS);
		}
		else
		{
			put(KEY_BONUS, bonus);
		}
	}
	
}
