/*
 * Shows a setup dialog with three side-by-side text panels for player characters, allied NPCs and
 * enemies, prefilled from a preset, and builds a new model from the edited text when the dialog
 * closes. The panels are read in that order and share one set of taken names, so a name used by an
 * earlier panel is dropped from later ones.
 */
package de.valnelio.soulstone.campaign.ini.setup;

import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ini.model.IniModel;

import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IniSetup extends JPanel
{

	private static final long serialVersionUID = 6342444901878517307L;

	private IniSetupPanel pc;

	private IniSetupPanel npc;

	private IniSetupPanel monsters;

	private IniSetup(IniModel preset)
	{
		super(new GridLayout(1, 0, 2, 2));
		pc = new IniSetupPanel("Player characters", preset.pc);
		npc = new IniSetupPanel("Allied NPC", preset.npc);
		monsters = new IniSetupPanel("Enemies", preset.monsters);
		add(pc);
		add(npc);
		add(monsters);
	}

	private IniModel getResult()
	{
		IniModel result = new IniModel();
		Set<String> taken = new HashSet<String>();
		// Sanitize what we get from UI (double input, etc) and store it in our model
		result.pc = pc.getResult(taken);
		result.npc = npc.getResult(taken);
		result.monsters = monsters.getResult(taken);
		// Collect the names of NPCs and monsters
		Set<String> keys = new HashSet<String>();
		for (IniEntry entry : result.npc)
		{
			keys.add(entry.name);
		}
		for (IniEntry entry : result.monsters)
		{
			keys.add(entry.name);
		}
		return result;
	}

	public static IniModel getInitiative(IniModel preset, JComponent parent)
	{
		IniSetup panel = new IniSetup(preset);
		// The dialog blocks until it is closed, and the result is read afterwards however the
		// dialog was closed.
		JOptionPane.showMessageDialog(parent, panel, "Setup", JOptionPane.PLAIN_MESSAGE);
		return panel.getResult();
	}

}
