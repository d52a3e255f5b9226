/*
 * Models a skill as a CustomOption of type "skill" that keeps its description, group and main
 * advantage under document keys. Each setter removes its key when given the value the getter would
 * default to, so only values that differ from the default are stored.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class Skill extends CustomOption
{
	private static final String	KEY_DESCRIPTION					= "description";
	private static final String	KEY_MAIN_ADVANTAGE				= "advantage";
	private static final String	KEY_SKILL_GROUP					= "skillgroup";

	private static final long	serialVersionUID				= 6134718136344225258L;

	public static final String	ADVANTAGE_POWER_ACCESS			= "powers";
	public static final String	ADVANTAGE_LORE					= "lore";
	public static final String	ADVANTAGE_ENCHANTING			= "enchanting";

	public Skill(final String id)
	{
		super("skill", id);
	}

	public Skill(final Document source)
	{
		super(source);
	}

	public String getDescription()
	{
		return tryGetString("no description", KEY_DESCRIPTION);
	}

	public void setDescription(final String description)
	{
		// An empty or null description clears the key, and getDescription then returns "no
		// description".
		if (StringToolkit.hasContent(description))
		{
			put(KEY_DESCRIPTION, description);
		}
		else
		{
			remove(KEY_DESCRIPTION);
		}
	}

	public String getGroup()
	{
		return tryGetString("no group", KEY_SKILL_GROUP);
	}

	public void setGroup(final String group)
	{
		// "no group" in any letter case counts as unset, so passing the getter's placeholder back
		// to setGroup never stores it.
		if (StringToolkit.hasContent(group) && !group.equalsIgnoreCase("no group"))
		{
			put(KEY_SKILL_GROUP, group);
		}
		else
		{
			remove(KEY_SKILL_GROUP);
		}
	}

	public String getMainAdvantage()
	{
		return tryGetString(ADVANTAGE_POWER_ACCESS, KEY_MAIN_ADVANTAGE);
	}

	public void setMainAdvantage(final String mainAdvantage)
	{
		// the default advantage (power access) is not stored
		switch (mainAdvantage)
		{
			case ADVANTAGE_LORE:
			case ADVANTAGE_ENCHANTING:
				put(KEY_MAIN_ADVANTAGE, mainAdvantage);
				break;
			default:
				remove(KEY_MAIN_ADVANTAGE);
				return;
		}
	}
}
