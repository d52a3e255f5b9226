package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * User interface element to edit a combination of stat and value.
 * 
 *
 */
public class ConditionalBonusEditor extends JPanel {
	private static final long serialVersionUID = -1653762029829155949L;
	private JTextField tfText;
	private JCheckBox cbLimited;
	private PlayerStat stat;

	/**
	 * Create a new editor panel with initial data.
	 * 
	 * @param stat         to be edited
	 * @param initial      value of the stat
	 * @param removeAction to be invoked when the "remove" button is clicked.
	 *                     (parameter is this editor)
	 */
	public ConditionalBonusEditor(PlayerStat stat, String initial, EditorCallListener removeAction) {
		// Rows for ARMOR_PROFICIENCY, MAIN_HAND_PROFICIENCY and BOTH_HANDS_PROFICIENCY show a
		// checkbox; all other stats show a free-text field. initial must not be null for those
		// three stats.
		super(new BorderLayout());
		tfText = new JTextField();
		this.stat = stat;

		cbLimited = new JCheckBox();

		switch (stat) {
		case ARMOR_PROFICIENCY:
			cbLimited.setText("shield");
			// The box starts checked only when initial is exactly the checkbox label, so the value
			// survives a round trip through getValue.
			cbLimited.setSelected(initial.equals("shield"));
			add(SwingToolkit.addLabel(PlayerStat.getStatReadable(stat), cbLimited, 70));
			break;
		case MAIN_HAND_PROFICIENCY:
			cbLimited.setText("offhand");
			cbLimited.setSelected(initial.equals("offhand"));
			add(SwingToolkit.addLabel(PlayerStat.getStatReadable(stat), cbLimited, 70));
			break;
		case BOTH_HANDS_PROFICIENCY:
			cbLimited.setText("polearm");
			cbLimited.setSelected(initial.equals("polearm"));
			add(SwingToolkit.addLabel(PlayerStat.getStatReadable(stat), cbLimited, 70));
			break;
		default:
			tfText.setText(initial);
			add(SwingToolkit.addLabel(PlayerStat.getStatReadable(stat), tfText, 70));
			break;
		}

		JButton bu = new JButton("x");
		bu.addActionListener(ae -> removeAction.call(this));
		add(bu, BorderLayout.EAST);
	}

	/**
	 * @return checkbox text if selected, otherwise the trimmed text field value
	 */
	public String getValue() {
		if (cbLimited.isSelected()) {
			return cbLimited.getText();
		}

		return tfText.getText().trim();
	}

	/**
	 * @return associated stat
	 */
	public PlayerStat getStat() {
		return stat;
	}
}
