/*
 * Computes and shows the turn order for a fight. init splits the model's entries into a good side
 * (PCs and NPCs) and an evil side (monsters), with one slot per initiative value. It merges the
 * two sides by initiative, giving the side that waits a growing bonus, and ends the order with a
 * null SPAWN slot. The same order is drawn into two addition panels: this one, with a "&gt;"
 * button that rotates turns, and an appended panel without it. The dead list hides slots by name
 * and is changed through notify, which redraws both panels; init must run before any build.
 */
package de.valnelio.soulstone.campaign.ini;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ini.model.IniModel;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IniOrderPanel extends JPanel {

    private static final long serialVersionUID = 746671214297477852L;

    /**
     * Rotating list of slots; the null element marks the SPAWN point between rounds.
     */
    private List<OrderEntry> order;
    private AdditionPanel iniPanel;
    private AdditionPanel iniAppendedPanel;
    /**
     * Names are stored as plain strings, so every slot that shares a dead name is hidden.
     */
    private List<String> deadList;
    private TimeVault timeVault;

    public IniOrderPanel(AdditionPanel appendedPanel, TimeVault timeVault) {
	super(new GridLayout(1, 1));
	this.timeVault = timeVault;

	setPreferredSize(new Dimension(200, 0));
	deadList = new ArrayList<>();
	this.iniAppendedPanel = appendedPanel;
    }

    public void init(IniModel model) {
	List<OrderEntry> good = new ArrayList<>();
	List<OrderEntry> evil = new ArrayList<>();

	for (IniEntry entry : model.pc) {
	    good.add(new OrderEntry(entry.name, entry.initiative, true, true));
	    for (int ini : entry.additionalInitiatives) {
		good.add(new OrderEntry(entry.name, ini, true, true));
	    }
	}
	for (IniEntry entry : model.npc) {
	    good.add(new OrderEntry(entry.name, entry.initiative, true, false));
	    if (entry.hp == 0) {
		deadList.add(entry.name);
	    }
	    for (int ini : entry.additionalInitiatives) {
		good.add(new OrderEntry(entry.name, ini, true, false));
	    }
	}
	for (IniEntry entry : model.monsters) {
	    evil.add(new OrderEntry(entry.name, entry.initiative, false, false));
	    if (entry.hp == 0) {
		deadList.add(entry.name);
	    }
	    for (int ini : entry.additionalInitiatives) {
		evil.add(new OrderEntry(entry.name, ini, false, false));
	    }
	}

	// Sorts each side by initiative, highest first.
	Collections.sort(good, (a, b) -> b.initiative - a.initiative);
	Collections.sort(evil, (a, b) -> b.initiative - a.initiative);

	order = new ArrayList<>();

	int goodAddition = 2;
	int evilAddition = 2;

	// the side that outnumbers the other gets a larger penalty per turn taken
	double factor = 1.0;
	// Each pass raises the ratio by 0.5 and gives the larger side one more point of addition while
	// its count still exceeds the other count times the ratio; factor -1 ends the loop. Example: 7
	// good slots against 2 evil pass ratios 1.5, 2, 2.5 and 3 (7 &gt; 3, 4, 5, 6) and stop at 3.5,
	// so goodAddition ends at 6. An empty side skips the loop.
	while (factor > 0 && !good.isEmpty() && !evil.isEmpty()) {
	    factor += 0.5;
	    if (good.size() > evil.size() * factor) {
		goodAddition++;
	    } else if (evil.size() > good.size() * factor) {
		evilAddition++;
	    } else {
		factor = -1;
	    }
	}

	int goodBonus = 0;
	int evilBonus = 0;

	// Compares the two fronts plus their bonuses, takes the winner and puts the loser back at the
	// front; the waiting side's bonus grows by its addition, and ties go to good. Example with
	// both additions 2: good 10 against evil 11 lets evil go and sets goodBonus to 2, then good 12
	// against evil 9 lets good go.
	while (!good.isEmpty() || !evil.isEmpty()) {
	    if (good.isEmpty()) {
		order.add(evil.remove(0));
	    } else if (evil.isEmpty()) {
		order.add(good.remove(0));
	    } else {
		OrderEntry g = good.remove(0);
		OrderEntry e = evil.remove(0);

		if (g.initiative + goodBonus >= e.initiative + evilBonus) {
		    order.add(g);
		    evil.add(0, e);
		    evilBonus += evilAddition;
		} else {
		    order.add(e);
		    good.add(0, g);
		    goodBonus += goodAddition;
		}
	    }
	}

	// The null slot marks where the round ends; build shows it as SPAWN.
	order.add(null);

	iniPanel = createPanel();
	add(iniPanel);
	build();
    }

    /**
     * Shared factory, so the floating window panel in IniPanel looks the same as this one.
     */
    public static AdditionPanel createPanel() {
	AdditionPanel result = new AdditionPanel(5);
	result.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND, 5));
	result.setBackground(UI.COLOR_BACKGROUND);
	result.setOpaque(true);
	return result;
    }

    private void build() {
	build(iniPanel, true);
	build(iniAppendedPanel, false);
    }

    private void build(AdditionPanel toBuild, boolean button) {
	toBuild.reset();
	if (button) {
	    JButton bu = new JButton(" > ");
	    bu.addActionListener(ae -> {
		// The loop always ends: the SPAWN slot is null and never counts as dead, so at worst the
		// rotation stops there.
		boolean repeat = true;
		while (repeat) {
		    // Rotates the front slot to the back. It keeps going while the new front slot belongs to
		    // a dead name. The timer restarts for the new front slot if it is a PC and stops
		    // otherwise.
		    OrderEntry entry = order.remove(0);
		    order.add(entry);

		    OrderEntry first = order.get(0);
		    repeat = (first != null && deadList.contains(first.name));
		    if (first != null && first.pc) {
			timeVault.start(TimeVault.PREFIX + first.name);
		    } else {
			timeVault.start(null);
		    }
		}
		build();
		updateUI();
	    });
	    bu.setBackground(UI.COLOR_BACKGROUND_BUTTON);
	    bu.setForeground(UI.COLOR_FOREGROUND_BUTTON);
	    bu.setOpaque(true);
	    bu.setBorderPainted(false);
	    toBuild.append(bu);
	}

	// Dead slots are only skipped when drawing and stay in order, so they reappear in place if
	// notify revives the name.
	for (OrderEntry entry : order) {
	    JLabel la;

	    if (entry == null) {
		la = new JLabel("SPAWN");
		la.setBackground(UI.COLOR_BACKGROUND_DARK);
	    } else {
		la = new JLabel(" " + entry.name + " (" + entry.initiative + ") ");
		if (entry.good) {
		    la.setBackground(UI.COLOR_BACKGROUND_INVERSE);
		    la.setForeground(UI.COLOR_FOREGROUND_INVERSE);
		} else {
		    la.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
		    la.setForeground(UI.COLOR_FOREGROUND_INACTIVE);
		}
	    }

	    la.setOpaque(true);
	    la.setFont(UI.FONT_LABELS_BOLD);
	    la.setPreferredSize(new Dimension(100, 30));

	    la.setHorizontalAlignment(JLabel.CENTER);

	    if (entry == null || !deadList.contains(entry.name)) {
		toBuild.append(la);
	    }
	}
	toBuild.append(SwingToolkit.buildSpace(1));
	toBuild.updateUI();
    }

    /**
     * Called by the HP spinners of IniEntryPanel; it redraws both panels but leaves the order as
     * it is, so a death does not move the current turn.
     */
    public void notify(String name, boolean dead) {
	if (dead) {
	    deadList.add(name);
	} else {
	    deadList.remove(name);
	}
	build();
    }
}
