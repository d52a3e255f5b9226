/*
 * Shows a single transparent label holding a random ID from StringToolkit, on the shared UI
 * background colour.
 */
package de.valnelio.soulstone.campaign.theme;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThemeEditor extends JPanel{
	private static final long serialVersionUID = -8343331832643737960L;
	
	public ThemeEditor(Storage db) {
		setBackground(UI.COLOR_BACKGROUND);
		{
			JLabel la = new JLabel(StringToolkit.generateRandomID());
			// The label is transparent so the panel's background colour shows behind the text.
			la.setOpaque(false);
			add(la);
		}
	}

}
