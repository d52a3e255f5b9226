/*
 * Swing panel for picking one or several stored challenges from a chosen campaign. A combo box
 * lists the campaign names passed in. Choosing one fetches the documents of that container from
 * the Storage, wraps each as a SlimChallenge, orders them with sort and replaces the list
 * contents. The panel also serves as the list's cell renderer. Callers read the result through
 * getPicked, getFirstPicked and getCampaign once the user has chosen.
 */
package de.valnelio.soulstone.monster.slim;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.monster.slim.data.BossChallengeStrategy;
import de.valnelio.soulstone.monster.slim.data.SlimChallenge;
import de.valnelio.soulstone.monster.slim.data.StoryChallengeStrategy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

public class ChallengePicker extends JPanel implements ListCellRenderer<SlimChallenge> {

	private static final long serialVersionUID = 6569631611995629855L;

	private JList<SlimChallenge> liChallenges = new JList<>();
	private JComboBox<String> cbCampaignsForLoading;

	public ChallengePicker(Storage db, boolean allowMultipick, List<String> campaigns) {
		// allowMultipick decides whether getPicked can return more than one challenge.
		this.liChallenges.setSelectionMode(allowMultipick ?
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(this.liChallenges,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		scrollPane.setOpaque(false);
		// A one-pixel-wide bar keeps the list scrollable by wheel while taking almost no room;
		// each wheel step moves 16 pixels.
		JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
		verticalScrollBar.setPreferredSize(new Dimension(1, 0));
		verticalScrollBar.setUnitIncrement(16);
		scrollPane.setVerticalScrollBar(verticalScrollBar);
		this.cbCampaignsForLoading = new JComboBox<>();
		for (String campaign : campaigns) {
			this.cbCampaignsForLoading.addItem(campaign);
		}
		// The listener is registered before setSelectedIndex(0) below, so that call fires it and
		// the first campaign is loaded at once.
		this.cbCampaignsForLoading.addActionListener(ae -> {
			String container = StringToolkit.toString(this.cbCampaignsForLoading.getSelectedItem());
			// The selected item is the container name; the range 0 to Integer.MAX_VALUE asks for
			// all of its documents.
			List<Document> docs = db.silentGetDocuments(container, 0, Integer.MAX_VALUE);
			List<SlimChallenge> challenges = docs.stream()
				.map(doc -> new SlimChallenge(doc))
				.sorted((a,b) -> sort(a,b))
				.collect(Collectors.toList());
			this.liChallenges.setListData(new Vector<>(challenges));
			this.liChallenges.setCellRenderer(this);
		});
		// campaigns must not be empty: on an empty combo box, index 0 is out of range and Swing
		// throws IllegalArgumentException.
		this.cbCampaignsForLoading.setSelectedIndex(0);

		this.setLayout(new BorderLayout(5, 5));
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(this.cbCampaignsForLoading, BorderLayout.NORTH);
		this.setPreferredSize(new Dimension(500, 600));
	}

	/**
	 * Orders by recommended level ascending, then by type rank (story, boss, filler), then for
	 * boss and story by strategy declaration order, falling back to the name. Example: two level 3
	 * boss challenges with TWO_ELITES and ONE_BOSS put ONE_BOSS first; with equal strategies they
	 * sort by name.
	 */
	private int sort(SlimChallenge a, SlimChallenge b) {
		// Name order is the fallback whenever level, type and strategy give no decision.
		int result = a.getName().compareTo(b.getName());
		if (a.getRecommendedLevel() == b.getRecommendedLevel()) {
			if (a.getChallengeType().equals(b.getChallengeType())) {
				if (!StringToolkit.toString(a.getStrategy()).equals(StringToolkit.toString(b.getStrategy()))) {
					// Filler strategies have no defined order, so filler challenges of one level
					// stay in name order.
					switch (a.getChallengeType()) {
					case SlimChallenge.CHALLENGE_TYPE_FILLER:
						break;
					case SlimChallenge.CHALLENGE_TYPE_BOSS:
						// An unknown or missing strategy makes valueOf throw; the exception is
						// caught and the name order stays in effect.
						try {
							BossChallengeStrategy aStrategy = BossChallengeStrategy.valueOf(a.getStrategy());
							BossChallengeStrategy bStrategy = BossChallengeStrategy.valueOf(b.getStrategy());
							result = aStrategy.compareTo(bStrategy);
						}
						catch (Exception e) {};
						break;
					case SlimChallenge.CHALLENGE_TYPE_STORY:
						try {
							StoryChallengeStrategy aStrategy = StoryChallengeStrategy.valueOf(a.getStrategy());
							StoryChallengeStrategy bStrategy = StoryChallengeStrategy.valueOf(b.getStrategy());
							// The ordinal difference has the sign of declaration order, e.g. INTRO
							// (0) against THIRD (3) gives -3.
							result = aStrategy.ordinal() - bStrategy.ordinal();
						}
						catch (Exception e) {};
						break;
					}
				}
			}
			else {
				// Same level but different types: the rank from getChallengeTypeValue decides, so
				// story (0) precedes boss (1), which precedes filler (2).
				int valueA = getChallengeTypeValue(a.getChallengeType());
				int valueB = getChallengeTypeValue(b.getChallengeType());
				result = valueA - valueB;
			}
		}
		else {
			// A smaller level sorts first, e.g. level 2 against level 5 gives -3.
			result = a.getRecommendedLevel() - b.getRecommendedLevel();
		}
		return result;
	}

	/**
	 * Ranks types for sorting; any unrecognised string ranks with filler as 2.
	 */
	private int getChallengeTypeValue(String challengeType) {
		switch (challengeType) {
		case SlimChallenge.CHALLENGE_TYPE_STORY:
			return 0;
		case SlimChallenge.CHALLENGE_TYPE_BOSS:
			return 1;
		case SlimChallenge.CHALLENGE_TYPE_FILLER:
		default:
			return 2;
		}
	}

	/**
	 * Returns the selected challenges in list order, or an empty list when nothing is selected.
	 */
	public List<SlimChallenge> getPicked() {
		return this.liChallenges.getSelectedValuesList();
	}

	/**
	 * Returns the selected challenge with the lowest index, or null when nothing is selected.
	 */
	public SlimChallenge getFirstPicked() {
		return this.liChallenges.getSelectedValue();
	}

	/**
	 * Returns null only when the combo box has no selected item.
	 */
	public String getCampaign() {
		Object campaign = this.cbCampaignsForLoading.getSelectedItem();
		return campaign == null ? null :StringToolkit.toString(campaign);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends SlimChallenge> list, SlimChallenge challenge, int index,
			boolean isSelected, boolean hasFocus) {
		// A new opaque label is built for every cell, so its background colour shows; the text
		// comes from SlimChallenge.toString.
		JLabel label = new JLabel(challenge.toString());
		label.setOpaque(true);
		if (isSelected) {
			label.setBackground(ColorDB.BACKGROUND_SELECTED);
		}
		else {
			label.setBackground(ColorDB.BACKGROUND);
		}
		return label;
	}
}
