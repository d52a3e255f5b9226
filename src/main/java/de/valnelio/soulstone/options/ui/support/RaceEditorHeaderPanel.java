/*
 * Builds the Swing form for editing a Race and copies data between it and a Race object. The
 * constructor lays out the id row, name and family fields, a host for the preferred-defense panel,
 * and the description. setRace fills the widgets and rebuilds the defense panel, and insertRace
 * writes them back into a caller's Race. Defenses are written only after setRace has created that
 * panel.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.swing.support.TextFieldValidator;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.editors.PreferredDefensePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class RaceEditorHeaderPanel extends AdditionPanel {

	private static final long serialVersionUID = 2536889810824241197L;

	private JLabel				laID;
	private JCheckBox			cbAlpha;
	private JTextField			tfFamily;
	private JTextField			tfName;

	private JTextArea			taDescription;
	private JPanel				paDefensesHost;
	/**
	 * Null until the first setRace call, then replaced with a new panel on each call.
	 */
	private PreferredDefensePanel paDefenses;

	public RaceEditorHeaderPanel() {
		super(2);

		laID = new JLabel("-");
		Font f = laID.getFont();
		laID.setFont(new Font(f.getName(), Font.PLAIN, 10));
		laID.setForeground(ColorDB.FONT_DEACTIVATED);
		cbAlpha = new JCheckBox("Alpha");
		cbAlpha.setFont(new Font(f.getName(), Font.PLAIN, 10));
		cbAlpha.setForeground(ColorDB.FONT_DEACTIVATED);
		JPanel paTop = new JPanel(new BorderLayout());
		paTop.setOpaque(false);
		paTop.add(laID, BorderLayout.CENTER);
		paTop.add(cbAlpha, BorderLayout.EAST);
		JButton buCopyId = new JButton();
		// Copies the displayed id, which stays "-" until setRace sets a real one.
		buCopyId.addActionListener(ae -> StringToolkit.writeTextToClipboard(laID.getText()));
		paTop.add(buCopyId, BorderLayout.WEST);
		append(paTop);

		tfName = new JTextField();
		// Rejects names that isLegalName refuses with these arguments or that begin with a space.
		new TextFieldValidator(tfName, name -> {
			return de.valnelio.azatothbasic.toolkit.StringToolkit.isLegalName(name, 0, false, true) && !name.startsWith(" ");
		});
		tfName.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFamily = new JTextField();
		tfFamily.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		append(SwingToolkit.buildPair(SwingToolkit.addLabel("Name", tfName, 70),
				SwingToolkit.addLabel(" Family", tfFamily, 70)));

		paDefensesHost = new JPanel(new GridLayout(1, 1));
		append(SwingToolkit.addLabel("Defenses", paDefensesHost, 70));

		taDescription = SwingToolkit.buildTextArea("", true);
		JScrollPane jsp = new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jsp.setPreferredSize(new Dimension(0, 100));
		append(SwingToolkit.addLabel("Description", jsp, 70));
	}

	/**
	 * A null Race is replaced with a new Race, so the form shows that object's defaults instead of
	 * failing.
	 */
	public void setRace(Race race) {
		if(race == null) {
			race = new Race();
		}

		laID.setText(race.getID());
		cbAlpha.setSelected(race.isAlpha());

		tfFamily.setText(race.getRacialFamily());
		tfName.setText(race.getName());
		taDescription.setText(race.getDescription());

		// Drops the old defense panel and builds a new one from the race's three preferred-defense
		// slots; updateUI makes the host redraw its new child.
		paDefensesHost.removeAll();
		paDefenses = new PreferredDefensePanel(race.getPreferredDefense(0), race.getPreferredDefense(1), race.getPreferredDefense(2));
		paDefensesHost.add(paDefenses);
		paDefensesHost.updateUI();
	}

	/**
	 * Name and family are trimmed, but the description is stored exactly as typed.
	 */
	public void insertRace(Race racePrototype) {
		racePrototype.setAlpha(cbAlpha.isSelected());

		racePrototype.setName(tfName.getText().trim());
		racePrototype.setRacialFamily(tfFamily.getText().trim());
		racePrototype.setDescription(taDescription.getText());

		// Defenses on the prototype stay unchanged when setRace has not yet created the panel.
		if(paDefenses != null) {
			racePrototype.setPreferredDefenses(paDefenses.getPrimary(), paDefenses.getSecondary(), paDefenses.getTertiary());
		}
	}
}
