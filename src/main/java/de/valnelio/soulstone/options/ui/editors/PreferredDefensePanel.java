/*
 * Three linked combo boxes pick a primary, secondary and tertiary defense stat from DUR, REF, WIL
 * and MGS, and keep the three choices distinct. Construction gives each box its requested stat, or
 * the first free one if that stat is missing or already taken. Each box's listener, guarded by the
 * shared react flag, reassigns whichever other boxes now clash.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class PreferredDefensePanel extends JPanel {

	private static final long serialVersionUID = -2824828201134162848L;
	private JComboBox<PlayerStat> cbFirst;
	private JComboBox<PlayerStat> cbSecond;
	private JComboBox<PlayerStat> cbThird;
	/**
	 * Cleared while a listener moves the other boxes, so the action events their setSelectedItem
	 * calls fire do not start another repair.
	 */
	private boolean react;

	public PreferredDefensePanel(PlayerStat first, PlayerStat second, PlayerStat third) {
		super(new GridLayout(1, 0));
		// One pool is consumed by buildBox in the order first, second, third, so a later box
		// cannot take a stat an earlier box already holds.
		List<PlayerStat> available = ListToolkit.convertToList(new PlayerStat[] {
			PlayerStat.DUR,
			PlayerStat.REF,
			PlayerStat.WIL,
			PlayerStat.MGS
		});
		this.cbFirst= buildBox(first, available);
		this.cbSecond = buildBox(second, available);
		this.cbThird = buildBox(third, available);
		add(SwingToolkit.addLabel("Primary", this.cbFirst, 70));
		add(SwingToolkit.addLabel(" Secondary", this.cbSecond, 70));
		add(SwingToolkit.addLabel(" Tertiary", this.cbThird, 70));
		this.react = true;
		addListener(this.cbFirst, this.cbSecond, this.cbThird);
		addListener(this.cbSecond, this.cbThird, this.cbFirst);
		addListener(this.cbThird, this.cbFirst, this.cbSecond);
	}

	private void addListener(JComboBox<PlayerStat> listened, JComboBox<PlayerStat> a, JComboBox<PlayerStat> b) {
		listened.addActionListener(ae -> {
			if (react) {
				react = false;
				List<PlayerStat> available = ListToolkit.convertToList(new PlayerStat[] {
					PlayerStat.DUR,
					PlayerStat.REF,
					PlayerStat.WIL,
					PlayerStat.MGS
				});
				PlayerStat value = (PlayerStat) listened.getSelectedItem();
				// The new value is claimed first; each other box keeps its value if that value is
				// still free, and a clashing box gets the first stat left. Example: DUR, REF, WIL
				// with the first box changed to REF leaves the pool DUR, WIL, MGS. The second box
				// clashes, the third keeps WIL, and the second gets DUR.
				available.remove(value);
				boolean resetA = false;
				boolean resetB = false;
				PlayerStat valueA = (PlayerStat) a.getSelectedItem();
				PlayerStat valueB = (PlayerStat) b.getSelectedItem();
				if (available.contains(valueA)) {
					available.remove(valueA);
				} else {
					resetA = true;
				}
				if (available.contains(valueB)) {
					available.remove(valueB);
				} else {
					resetB = true;
				}
				if (resetA) {
					a.setSelectedItem(available.remove(0));
				}
				if (resetB) {
					b.setSelectedItem(available.remove(0));
				}
				react = true;
			}
		});
	}

	public PlayerStat getPrimary() {
		return (PlayerStat) this.cbFirst.getSelectedItem();
	}

	public PlayerStat getSecondary() {
		return (PlayerStat) this.cbSecond.getSelectedItem();
	}

	public PlayerStat getTertiary() {
		return (PlayerStat) this.cbThird.getSelectedItem();
	}

	/**
	 * Selects initial and claims it if it is still in the shared pool; otherwise it claims and
	 * selects the pool's first stat. A null initial also takes this fallback.
	 */
	private JComboBox<PlayerStat> buildBox(PlayerStat initial, List<PlayerStat> available) {
		JComboBox<PlayerStat> cb = new JComboBox<>();
		cb.addItem(PlayerStat.DUR);
		cb.addItem(PlayerStat.REF);
		cb.addItem(PlayerStat.WIL);
		cb.addItem(PlayerStat.MGS);
		if (available.contains(initial)) {
			available.remove(initial);
			cb.setSelectedItem(initial);
		} else {
			cb.setSelectedItem(available.remove(0));
		}
		return cb;
	}
}
