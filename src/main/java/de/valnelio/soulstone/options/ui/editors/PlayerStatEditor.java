package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * User interface element to edit a combination of stat and value.
 * 
 *
 */
public class PlayerStatEditor extends JPanel {
	private static final long serialVersionUID = 3512672405529292977L;
	private JSpinner spinner;
	private PlayerStat stat;

	/**
	 * Create a new editor panel with initial data.
	 * 
	 * @param stat         to be edited
	 * @param initial      value of the stat
	 * @param removeAction to be invoked when the "remove" button is clicked.
	 *                     (parameter is this editor)
	 */
	public PlayerStatEditor(PlayerStat stat, int initial, EditorCallListener removeAction) {
		super(new BorderLayout());
		// Values run from -99 to 99 in steps of 1. An initial value outside that range makes
		// SpinnerNumberModel throw IllegalArgumentException.
		spinner = new JSpinner(new SpinnerNumberModel(initial, -99, 99, 1));
		this.stat = stat;
		add(SwingToolkit.addLabel(PlayerStat.getStatReadable(stat), spinner, 70));
		JButton bu = new JButton("x");
		bu.addActionListener(ae -> removeAction.call(this));
		add(bu, BorderLayout.EAST);
	}

	/**
	 * @return spinner value as int
	 */
	public int getValue() {
		// The model was built from an int, so its value is an Integer and the cast unboxes it.
		return (int) spinner.getValue();
	}

	/**
	 * @return associated stat
	 */
	public PlayerStat getStat() {
		return stat;
	}
}
