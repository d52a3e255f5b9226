/*
 * Builds a panel on the standard background colour that holds one transparent label showing a
 * random ID, newly generated each time the panel is constructed.
 */
package de.valnelio.soulstone.campaign.challenge;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChallengeEditor extends JPanel{

    private static final long serialVersionUID = 6049765956260561156L;

    public ChallengeEditor(Storage db, boolean showCampaignMenu) {
	setBackground(UI.COLOR_BACKGROUND);
	
	JLabel la = new JLabel(StringToolkit.generateRandomID());
	la.setOpaque(false);
	add(la);
    }

}
