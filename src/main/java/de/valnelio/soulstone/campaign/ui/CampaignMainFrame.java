/*
 * Builds the top-level tab view: a row of clickable labels across the top and a centre area that
 * shows one editor at a time. Each label maps by its title to a pair of itself and its editor in
 * content. changeTab swaps the centre component and recolours the labels, keeping the current
 * label in laActive. The first tab is shown during construction.
 */
package de.valnelio.soulstone.campaign.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.campaign.challenge.ChallengeEditor;
import de.valnelio.soulstone.campaign.monster.MonsterEditor;
import de.valnelio.soulstone.campaign.skin.SkinEditor;
import de.valnelio.soulstone.campaign.theme.ThemeEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CampaignMainFrame extends JPanel{
	private static final long serialVersionUID = 2507054471322344828L;

	private JPanel paMain;
	private JLabel laActive;
	
	private Map<String, Pair<JLabel, JComponent>> content;
	
	public CampaignMainFrame(Storage database, int baseDistance) {
		super(new BorderLayout());
		//List
		List<Pair<String, JComponent>> tabs = new ArrayList<>(); {
			tabs.add(Pair.p("Campaign Editor", new ChallengeEditor(database, true)));
			tabs.add(Pair.p("Free Challenge Editor", new ChallengeEditor(database, false)));
			tabs.add(Pair.p("Monster Editor", new MonsterEditor(database)));
			tabs.add(Pair.p("Theme Editor", new ThemeEditor(database)));
			tabs.add(Pair.p("Skin Editor", new SkinEditor(database)));
		}
		//Panel for Tabs
		JPanel paTabs = new JPanel(new GridLayout(1, 0, baseDistance / 400, baseDistance / 400)); {
			paTabs.setPreferredSize(new Dimension(0, baseDistance/30));
			paTabs.setOpaque(true);
			paTabs.setBackground(UI.COLOR_BACKGROUND_DARK);
			add(paTabs, BorderLayout.NORTH);
		}
		paMain = new JPanel(new GridLayout(1, 1)); {
			add(paMain, BorderLayout.CENTER);
		}
		content = new HashMap<>();
		//Tab-labels
		boolean first = true;
		for(Pair<String, JComponent> p : tabs) {
			JLabel la = new JLabel(" "+p.getFirst()+" "); {
				la.setOpaque(true);
				la.setFont(UI.FONT_TABS);
				la.setHorizontalAlignment(JLabel.CENTER);
				la.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						// Each listener captures its own pair, so releasing the mouse on a label
						// opens that label's tab by title.
						changeTab(p.getFirst());
					}
				});
				paTabs.add(la);
			}
			// The entry is stored before changeTab is called, since changeTab looks the title up
			// here. A repeated title would replace the earlier entry.
			content.put(p.getFirst(), Pair.p(la, p.getSecond()));
			//The first is special in that it displays the first tab at the start
			if(first) {
				first = false;
				// laActive is still null here, so changeTab skips the deactivation step.
				changeTab(p.getFirst());
				la.setForeground(UI.COLOR_FOREGROUND);
				la.setBackground(UI.COLOR_BACKGROUND);
			}else {
				la.setForeground(UI.COLOR_FOREGROUND_INACTIVE);
				la.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
			}
		}
	}

	private void changeTab(String target) {
		//deactivate old
		if(laActive != null) {
			// Deactivation runs before activation, so choosing the already active tab leaves it
			// coloured as active.
			laActive.setForeground(UI.COLOR_FOREGROUND_INACTIVE);
			laActive.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
		}
		//get new info
		Pair<JLabel, JComponent> toDisplay = content.get(target);
		//put in new content
		paMain.removeAll();
		// The one-cell GridLayout makes the chosen editor fill the whole centre area.
		paMain.add(toDisplay.getSecond());
		//Activate new label
		laActive = toDisplay.getFirst();
		laActive.setForeground(UI.COLOR_FOREGROUND);
		laActive.setBackground(UI.COLOR_BACKGROUND);
		//refresh setup
		paMain.updateUI();
	}

}
