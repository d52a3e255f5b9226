package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.EquipmentPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

/**
 * Picks a magical effect.
 */
public class EnchantmentPickerPanel extends JPanel implements ListCellRenderer<CustomOption> {

	/** generated serial UID */
	private static final long serialVersionUID = -7922666136429487857L;

	/** the panel to pick an enchantment */
	private JPanel paPick;

	/** the slot to pick for */
	private JLabel laSlot;

	/** the list with the enchantments */
	private JList<CustomOption> enchantmentList;

	/** the button to select an enchantment */
	private JButton buPick;

	/** reference to the caller */
	private ItemSlotPanel currentCaller;

	/**
	 * Constructor: creates the picking menu.
	 * 
	 * @param parent - the parent container showing the selected option
	 */
	public EnchantmentPickerPanel(final EquipmentPanel parent) {
		super(new BorderLayout());

		setBackground(ColorDB.BACKGROUND_DEACTIVATED);
		// A width of 1 leaves the width to the surrounding layout; only the height of 185 is
		// really requested.
		this.setPreferredSize(new Dimension(1, 185));
		this.setBorder(BorderFactory.createLineBorder(ColorDB.BACKGROUND_DEACTIVATED, 5));

		final JPanel paTop = new JPanel(new BorderLayout());
		paTop.setBorder(BorderFactory.createEmptyBorder(0, 2, 3, 2));
		buPick = SwingToolkit.buildButton("+", "", new ActionListener[] { ae -> pick() });
		final JButton buAbort = SwingToolkit.buildButton("x", "", new ActionListener[] { ae -> abort() });
		paTop.add(SwingToolkit.buildPair(buPick, buAbort), BorderLayout.EAST);

		laSlot = new JLabel("");
		paTop.add(laSlot, BorderLayout.CENTER);

		paPick = new JPanel(new BorderLayout());
		paPick.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		paPick.add(paTop, BorderLayout.NORTH);

		this.enchantmentList = new JList<CustomOption>();
		this.enchantmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change is passed to the main panel for display, including a cleared
		// selection, which passes null.
		this.enchantmentList.addListSelectionListener(lse -> parent.getMainPanel()
				.showOption(this.enchantmentList.getSelectedValue(), null));
		this.enchantmentList.setCellRenderer(this);
		// Keeps the pick button enabled only while an entry is selected.
		this.enchantmentList.addListSelectionListener(lse -> updatePickButton());
		final JScrollPane jsp = new JScrollPane(this.enchantmentList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createEmptyBorder());
		this.enchantmentList.setBackground(ColorDB.BACKGROUND_DEACTIVATED_SECOND);
		paPick.add(jsp, BorderLayout.CENTER);
	}

	/**
	 * Updates the active state of the pick button.
	 */
	private void updatePickButton() {
		buPick.setEnabled(enchantmentList.getSelectedIndex() > -1);
	}

	/**
	 * Picks the selected enchantment and closes this panel.
	 */
	private void pick() {
		final CustomOption enchantment = enchantmentList.getSelectedValue();
		// The null check covers a click while no entry is selected.
		if (enchantment != null) {
			// The caller gets the choice before abort(), because abort() sets currentCaller to
			// null.
			currentCaller.pickEnchantment(enchantment);
			abort();
		}
	}

	/**
	 * Aborts the selection of an enchantment.
	 */
	public void abort() {
		// Removing all children leaves this panel empty until the next pick call adds paPick
		// again.
		this.removeAll();
		// An empty model clears the list and its selection.
		this.setEnchantments(new ArrayList<>());
		if (currentCaller != null) {
			currentCaller.setMarked(false);
		}
		currentCaller = null;
		this.updateUI();
	}

	/**
	 * Sets the enchantments which can be picked.
	 * 
	 * @param values - enchantment which can be picked
	 */
	private void setEnchantments(final List<CustomOption> values) {
		final DefaultListModel<CustomOption> model = new DefaultListModel<>();
		for (CustomOption option : values) {
			model.addElement(option);
		}
		enchantmentList.setModel(model);
	}

	/**
	 * Opens this panel for picking.
	 * 
	 * @param caller - the slot panel to pick an enchantment for
	 * @param values - enchantments which can be picked
	 */
	public void pick(final ItemSlotPanel caller, final List<CustomOption> values) {
		// Aborting first unmarks the previous caller, so only one slot is marked at a time.
		abort();
		laSlot.setText(caller.getSlotAsString());
		this.currentCaller = caller;

		this.removeAll();
		this.setEnchantments(values);
		this.add(paPick, BorderLayout.CENTER);

		caller.setMarked(true);

		// The fresh model has no selection, so this disables the pick button.
		updatePickButton();
		this.updateUI();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(final JList<? extends CustomOption> list, final CustomOption value,
			final int index, final boolean selected, final boolean cellHasFocus) {
		// Shows the name and the required soulstones, e.g. name "X" with 3 gives "X (3)".
		String text = value.getName();
		text += " (";
		text += value.getRequiredSoulstones();
		text += ")";

		final JLabel la = new JLabel(text);
		la.setOpaque(true);

		// Selection wins over the alternating colours: even indexes use BACKGROUND, odd ones
		// BACKGROUND_ALTERING.
		if (selected) {
			la.setBackground(ColorDB.BACKGROUND_SELECTED);
		} else if (index % 2 == 0) {
			la.setBackground(ColorDB.BACKGROUND);
		} else {
			la.setBackground(ColorDB.BACKGROUND_ALTERING);
		}

		return la;
	}
}
