package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.ui.OptionDisplay;
import de.valnelio.soulstone.options.ui.support.DestinationEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.ItemEditorPanel;
import de.valnelio.soulstone.options.ui.support.PathEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.RaceEditorHeaderPanel;
import java.awt.BorderLayout;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class OptionEditor extends JPanel
{
	private Storage database;
	private OptionDisplay display;
	private ConceptEditor conceptEditor;
	
	
	private JList<Option> liOptions;
	private JButton buCopy;
	private JButton buDelete;
	private boolean reactToLiOptionsChanges;
	private JPanel paEditor;
	private RaceEditorHeaderPanel raceHeader;
	private DestinationEditorHeaderPanel destinationHeader;
	private PathEditorHeaderPanel pathHeader;
	private ItemEditorPanel itemEditor;
	private Option currentContext;
	
	private SingleOptionEditorPanel currentOptionPanel;
	
	private Set<String> editedIDs;

	/**
	 * Rebuilds the editor area for the selected list entry according to the type of the current
	 * context, then updates the display, the copy/delete buttons and the concept editor.
	 */
	private void optionSelected()
	{
		Option selected = liOptions.getSelectedValue();
		// Skipped while list changes are being suppressed, on an empty selection, or on a header
		// entry; the editor is still refreshed so it repaints.
		if(!reactToLiOptionsChanges || selected == null || selected.getType().equals("header"))
		{
			paEditor.updateUI();
			return;
		}


		// When leaving a race sub-document for an entry with another name, the edited sub-document
		// is written back into the race under its name before the submenu is reloaded for the new
		// selection.
		switch(currentContext.getType())
		{
			case "race":
				if(currentOptionPanel != null)
				{
					Option lastEdited = currentOptionPanel.getOption();
					if(!lastEdited.getName().equals(selected.getName()))
					{
						if(lastEdited.getType().equals("subDocument"))
						{
							currentContext.put(lastEdited.getName(), lastEdited);
							reloadRaceSubmenu(selected.getID());
						}
					}
					paEditor.remove(currentOptionPanel);
				}
				break;
		}

		// Clears every child, headers included, so each branch below re-adds what it needs.
		paEditor.removeAll();


		switch(currentContext.getType())
		{
			case "race":
				if(selected.getType().equals("subDocument"))
				{
					paEditor.add(raceHeader, BorderLayout.NORTH);
					raceHeader.setRace((Race)currentContext);
					display.show(selected);
				}
				else
				{
					if(!(selected instanceof DefiningOption) && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				currentOptionPanel = new SingleOptionEditorPanel(selected, false, this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			case "destination":
				if(selected.getType().equals("destination"))
				{
					paEditor.add(destinationHeader, BorderLayout.NORTH);
					destinationHeader.setDestination((Destination)currentContext);
					// The destination header previews the whole destination, not the selected
					// entry.
					display.show(currentContext);
				}
				else
				{
					if(!(selected instanceof DefiningOption) && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				if(currentOptionPanel != null)
				{
					paEditor.remove(currentOptionPanel);
				}
				// Passes false only for the destination entry itself.
				currentOptionPanel = new SingleOptionEditorPanel(selected, !selected.getType().equals("destination"), this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			case "path":
				if(selected.getType().equals("pathSegment"))
				{
					paEditor.add(pathHeader, BorderLayout.NORTH);
					pathHeader.setPath((Path)currentContext);
					// The path header previews the whole path, not the selected segment.
					display.show(currentContext);
				}
				else
				{
					if(!(selected instanceof DefiningOption)  && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				currentOptionPanel = new SingleOptionEditorPanel(selected, true, this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			// Entries other than "item" and "enchantment" leave the editor empty, and "item" does
			// not replace currentOptionPanel.
			case "item":
				if(selected.getType().equals("item"))
				{
					paEditor.add(itemEditor, BorderLayout.CENTER);
					itemEditor.setItem((Item)currentContext);
					display.show(selected);
				}
				else if(selected.getType().equals("enchantment"))
				{
					display.show(selected);
					currentOptionPanel = new SingleOptionEditorPanel(selected, true, this, database, true);
					paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				}
				break;
		}
		
		// Top-level documents and sub documents can neither be deleted nor copied here
		switch(selected.getType())
		{
			case "race":
			case "destination":
			case "path":
			case "item":
			case "subDocument":
				buDelete.setEnabled(false);
				buCopy.setEnabled(false);
				break;
			default:
				buDelete.setEnabled(true);
				buCopy.setEnabled(true);
		}
		conceptEditor.show(selected);
		paEditor.updateUI();
	}

	private boolean checkForChanges()
	{
		return true;
	}
	
	/**
	 * Marks an ID as edited; the list is repainted only the first time an ID is added.
	 */
	public void addEditInfo(String id)
	{
		if(this.editedIDs.contains(id))
		{
			return;
		}
		this.editedIDs.add(id);
		liOptions.updateUI();
	}
}
