package de.valnelio.soulstone.campaign.ini.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for PCs, NPCs and monsters as separated initiative lists.
 */
public class IniModel implements Serializable
{

	private static final long serialVersionUID = 2016099116919639339L;

	/**
	 * IniSetup fills these lists so that each name appears in only the first list that claims it.
	 */
	public List<IniEntry> pc = new ArrayList<IniEntry>();

	public List<IniEntry> npc = new ArrayList<IniEntry>();

	public List<IniEntry> monsters = new ArrayList<IniEntry>();

}
