/*
 * Holds one combatant's initiative data: a name, a main initiative, further initiatives from
 * repeated names, hit points and a free text.
 */
package de.valnelio.soulstone.campaign.ini.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry to the initiative list.
 */
public class IniEntry implements Serializable
{

	private static final long serialVersionUID = 927266357554347064L;

	public String name;

	public int initiative;

	public List<Integer> additionalInitiatives = new ArrayList<Integer>();

	public int hp = 0;

	public String text = "";

}
