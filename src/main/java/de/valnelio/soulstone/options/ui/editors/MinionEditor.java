/*
 * Builds a panel that edits one minion: name, size, keywords, five defense values and movement
 * modes, with removal and optional shove buttons on the right. Each defense field gets a
 * TextFieldValidator that checks its text with allowedDefenseText. getMinion reads every field
 * back into a new Minion, splitting the keyword and movement lists from their comma-separated
 * text.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.swing.support.TextFieldValidator;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Prefab to edit minion data.
 * 
 *
 */
public class MinionEditor extends JPanel {
	private static final long serialVersionUID = 4828505098239191625L;
	/**
	 * Label width for the five short defense captions, which share one row.
	 */
	private static final int DEFENSE_LABEL_SIZE = 30;

	private JTextField tfName;
	private JComboBox<String> cbSize;
	private JTextField tfKeywords;
	private JTextField tfARC;
	private JTextField tfDUR;
	private JTextField tfREF;
	private JTextField tfWIL;
	private JTextField tfMGS;
	private JTextField tfMovement;

	/**
	 * Create an editor panel with initial data.
	 * 
	 * @param removeListener to be executed to remove that editor
	 * @param shoveListener  to be executed to shove this editor towards preceding
	 *                       (if null: no shove)
	 */
	public MinionEditor(Minion minion, EditorCallListener removeListener, EditorCallListener shoveListener) {
		super(new BorderLayout());

		JPanel paMinion = new JPanel(new GridLayout(0, 1, 2, 2));

		tfName = new JTextField(minion.getName());
		cbSize = new JComboBox<String>();
		cbSize.addItem("tiny");
		cbSize.addItem("normal");
		cbSize.addItem("large");
		cbSize.addItem("huge");
		// If the stored size is not one of the four entries, a non-editable JComboBox keeps its
		// current selection, which is "tiny", the first item added.
		cbSize.setSelectedItem(minion.getSize());
		tfKeywords = new JTextField(ListToolkit.convertToString(minion.getKeywords(), ", "));
		tfARC = new JTextField(minion.getARC());
		// Every defense field is paired with the same rule.
		new TextFieldValidator(tfARC, text -> allowedDefenseText(text));
		tfDUR = new JTextField(minion.getDUR());
		new TextFieldValidator(tfDUR, text -> allowedDefenseText(text));
		tfREF = new JTextField(minion.getREF());
		new TextFieldValidator(tfREF, text -> allowedDefenseText(text));
		tfWIL = new JTextField(minion.getWIL());
		new TextFieldValidator(tfWIL, text -> allowedDefenseText(text));
		tfMGS = new JTextField(minion.getMGS());
		new TextFieldValidator(tfMGS, text -> allowedDefenseText(text));
		tfMovement = new JTextField(ListToolkit.convertToString(minion.getMovement(), ", "));

		// All five defenses sit in a single row that fills the "Defenses" line of the form.
		JPanel paDefenses = new JPanel(new GridLayout(1, 5, 2, 2));
		paDefenses.add(SwingToolkit.addLabel("ARC", tfARC, DEFENSE_LABEL_SIZE));
		paDefenses.add(SwingToolkit.addLabel("DUR", tfDUR, DEFENSE_LABEL_SIZE));
		paDefenses.add(SwingToolkit.addLabel("REF", tfREF, DEFENSE_LABEL_SIZE));
		paDefenses.add(SwingToolkit.addLabel("WIL", tfWIL, DEFENSE_LABEL_SIZE));
		paDefenses.add(SwingToolkit.addLabel("MGS", tfMGS, DEFENSE_LABEL_SIZE));

		paMinion.add(SwingToolkit.addLabel("Name", tfName, 70));
		paMinion.add(SwingToolkit.addLabel("Size", cbSize, 70));
		paMinion.add(SwingToolkit.addLabel("Keywords", tfKeywords, 70));
		paMinion.add(SwingToolkit.addLabel("Defenses", paDefenses, 70));
		paMinion.add(SwingToolkit.addLabel("Movement", tfMovement, 70));

		add(SwingToolkit.addLabel("Minion", paMinion, 72));

		JPanel buHostNorth = new JPanel(new GridLayout(0, 1));

		JButton bu = new JButton("^");
		bu.addActionListener(ae -> removeListener.call(this));
		buHostNorth.add(bu);

		// The size is measured while the text is still "^", so the "x" remove button and the shove
		// button end up the same size.
		Dimension buSize = bu.getPreferredSize();
		bu.setText("x");
		bu.setPreferredSize(buSize);

		if (shoveListener != null) {
			bu = new JButton("^");
			bu.addActionListener(ae -> shoveListener.call(this));
			bu.setPreferredSize(buSize);
			buHostNorth.add(bu);
		}

		JPanel buHost = new JPanel(new BorderLayout());
		buHost.add(buHostNorth, BorderLayout.NORTH);

		add(buHost, BorderLayout.EAST);
	}

	/**
	 * Accepts an optional leading "+" or "-" followed by at most two characters, all digits. For
	 * example, "+12" becomes "12" and passes, "123" fails on length, "1a" leaves "a" and fails,
	 * and "", "+" and "-" pass.
	 */
	private boolean allowedDefenseText(String text) {
		if (text.startsWith("+") || text.startsWith("-")) {
			text = text.substring(1);
		}

		// The length is checked after the sign is removed, so "-99" is allowed but "100" is not.
		if (text.length() > 2) {
			return false;
		}

		// Strips leading digits one by one; any character left over means the text held a
		// non-digit.
		while (text.length() > 0 && Character.isDigit(text.charAt(0))) {
			text = text.substring(1);
		}

		return text.isEmpty();
	}

	/**
	 * @return Minion object with non-empty features.
	 */
	public Minion getMinion() {
		String name = tfName.getText().trim();
		Minion minion = new Minion(name);
		minion.setName(name);
		minion.setSize(StringToolkit.toString(cbSize.getSelectedItem()));

		// Defense values are stored exactly as typed, without trimming.
		minion.setARC(tfARC.getText());
		minion.setDUR(tfDUR.getText());
		minion.setREF(tfREF.getText());
		minion.setWIL(tfWIL.getText());
		minion.setMGS(tfMGS.getText());

		String movementString = tfMovement.getText();
		List<String> movementList = new ArrayList<>();

		// Semicolons are turned into commas first, so both work as separators. Blank parts are
		// dropped and the rest are trimmed and lowercased, so "Fly; walk ,," gives ["fly",
		// "walk"].
		for (String movement : movementString.replace(";", ",").split(",")) {
			if (StringToolkit.hasContent(movement)) {
				movementList.add(movement.trim().toLowerCase());
			}
		}

		minion.setMovement(movementList);

		String keywords = tfKeywords.getText();
		List<String> keywordList = new ArrayList<>();

		// Keywords are parsed by the same rules as movement.
		for (String keyword : keywords.replace(";", ",").split(",")) {
			if (StringToolkit.hasContent(keyword)) {
				keywordList.add(keyword.trim().toLowerCase());
			}
		}

		minion.setKeywords(keywordList);

		return minion;
	}
}
