/*
 * Renders one initiative entry as a framed card and writes edits straight back into the given
 * entry. A PC card is a single 30-pixel row with the name, its initiatives and a button that
 * starts that PC's timer in the time vault. Any other card is 150 pixels tall and adds an HP
 * spinner and a text area. Spinner changes update the entry's hp, grey the text area at zero HP
 * and tell the order panel whether that name is dead.
 */
package de.valnelio.soulstone.campaign.ini;

import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomPane;
import de.valnelio.soulstone.campaign.ui.support.CustomSpinner;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

public class IniEntryPanel extends JPanel {

    private static final long serialVersionUID = -8057782291921696071L;

    private CustomSpinner sp;
    private JTextArea ta;

    public IniEntryPanel(IniEntry entry, boolean pc, IniOrderPanel orderPanel, TimeVault timeVault) {
	super(new BorderLayout());
	setOpaque(true);
	setBackground(UI.COLOR_BACKGROUND_DARK);
	setPreferredSize(new Dimension(0, pc ? 30 : 150));

	// CENTER
	String name = entry.name;
	// Example: name "Orc" with initiative 12 and additional initiatives 7 and 3 gives "Orc (12, 7,
	// 3)".
	name += " (";
	name += entry.initiative;
	for (int additional : entry.additionalInitiatives) {
	    name += ", ";
	    name += additional;
	}
	name += ")";

	JLabel la = new JLabel(name);
	la.setFont(UI.FONT_LABELS_BOLD);
	la.setForeground(UI.COLOR_FOREGROUND);
	la.setOpaque(false);
	JPanel paBasicInfo = new JPanel(new BorderLayout());
	paBasicInfo.setOpaque(false);
	paBasicInfo.add(la, BorderLayout.CENTER);

	if (pc) {
	    // The timer key is PREFIX plus the name, the same key IniOrderPanel uses when the turn
	    // moves to a PC, so both add to one total.
	    JButton bu = UI.createButton("!", ae -> timeVault.start(TimeVault.PREFIX + entry.name));
	    paBasicInfo.add(bu, BorderLayout.EAST);
	} else {
	    // The spinner starts at the stored hp and is limited to 0..99999 in steps of 1;
	    // SpinnerNumberModel throws if the stored hp lies outside that range.
	    sp = new CustomSpinner(new SpinnerNumberModel(entry.hp, 0, 99999, 1));
	    sp.setFont(UI.FONT_INPUT);
	    sp.setPreferredSize(new Dimension(125, 1));
	    sp.setForeground(UI.COLOR_FOREGROUND_INPUT);
	    sp.setBackground(UI.COLOR_BACKGROUND_INPUT);
	    sp.setBorder(BorderFactory.createEmptyBorder());
	    // This listener reads the field ta, which is only assigned further down; it runs only on a
	    // later change, by which time ta exists.
	    sp.addChangeListener(ce -> {
		entry.hp = (int) sp.getValue();
		boolean alive = entry.hp > 0;
		ta.setBackground(alive ? UI.COLOR_BACKGROUND_INPUT : UI.COLOR_BACKGROUND_INACTIVE);
	    });
	    paBasicInfo.add(sp, BorderLayout.EAST);
	}

	add(paBasicInfo, pc ? BorderLayout.CENTER : BorderLayout.NORTH);

	if (!pc) {
	    // DEAD
	    la.setPreferredSize(new Dimension(0, 30));
	    // Death means exactly zero HP; with the spinner's minimum of 0, zero is the only value
	    // that is not positive.
	    sp.addChangeListener(ce -> orderPanel.notify(entry.name, (int) sp.getValue() == 0));

	    ta = new JTextArea(entry.text);
	    ta.setBackground(entry.hp > 0 ? UI.COLOR_BACKGROUND_INPUT : UI.COLOR_BACKGROUND_INACTIVE);
	    ta.setForeground(UI.COLOR_FOREGROUND_INPUT);
	    ta.setFont(UI.FONT_INPUT);
	    ta.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
	    // The text is stored trimmed on every caret move, so typing updates the model without a
	    // separate save step.
	    ta.addCaretListener(ce -> entry.text = ta.getText().trim());
	    CustomPane jsp = new CustomPane(ta, true, true);
	    jsp.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	    jsp.setBackground(UI.COLOR_BACKGROUND_DARK);
	    add(jsp, BorderLayout.CENTER);
	}

	setBorder(BorderFactory.createLineBorder(UI.COLOR_FRAME, 10));
    }

}
