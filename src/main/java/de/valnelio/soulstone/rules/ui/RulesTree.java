/*
 * Lists the rules of a storage container under bold category headers, narrowed by a filter field,
 * and tracks one selected rule, notifying subscribers when the selection changes. fillTree
 * rebuilds every label from storage and refills the two maps, which are the only link between a
 * highlighted label and its rule. A daemon thread polls the time of the last caret change in the
 * filter field and rebuilds on the event thread, at most about once per second.
 */
package de.valnelio.soulstone.rules.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.ListenerVault;
import de.valnelio.soulstone.rules.data.Rule;
import de.valnelio.soulstone.rules.ui.support.RulesTreeChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class RulesTree extends JPanel {

	private static final long				serialVersionUID	= 4006304350047029107L;

	private String							container;
	private Storage							db;

	private Map<String, JLabel>				ruleToLabelMap;
	private Map<JLabel, Rule>				labelToRuleMap;
	private JPanel							paContent;

	private JTextField						tfFilter;

	/**
	 * Time of the latest caret change in the filter field; it stays 0 until the first change.
	 */
	private long							filterIssued;

	private JLabel							selectedLabel;

	private ListenerVault<RulesTreeChangeListener>	listeners;

	public RulesTree(Storage db, String container) {
		super(new BorderLayout(1, 1));

		this.db = db;
		this.container = container;

		this.paContent = new JPanel(new GridLayout(1, 1));
		add(paContent, BorderLayout.CENTER);

		setPreferredSize(new Dimension(250, 100));

		tfFilter = new JTextField();
		tfFilter.addCaretListener(ce -> issueFilter());
		add(SwingToolkit.addLabel("Filter", tfFilter, 75), BorderLayout.NORTH);

		this.labelToRuleMap = new HashMap<>();
		this.ruleToLabelMap = new HashMap<>();

		this.listeners = new ListenerVault<>();

		fillTree();

		// Until the filter is touched, filterIssued is 0, which is newer than the loop's start
		// value of -1, so the thread rebuilds once right after starting.
		Thread t = new Thread(() -> filterLoop());
		t.setDaemon(true);
		t.start();
	}

	public synchronized void select(Rule rule) {
		// The old highlight is removed first; a null or unlisted rule then leaves nothing
		// selected, which is what a click on a category header does.
		if (selectedLabel != null) {
			selectedLabel.setBackground(Color.WHITE);
			selectedLabel.setOpaque(false);

			selectedLabel = null;
		}

		markSelected(rule);

		selectionChanged();
	}

	private void markSelected(Rule rule) {
		if ((rule != null) && (ruleToLabelMap.containsKey(rule.getID()))) {
			selectedLabel = ruleToLabelMap.get(rule.getID());
			selectedLabel.setOpaque(true);
			selectedLabel.setBackground(Color.LIGHT_GRAY);
		}
	}

	// Rebuilds the tree after filter changes, at most once per second
	private void filterLoop() {
		long lastFilter = -1;

		while (true) {
			try {
				long issued = getFilterIssued();
				long now = TimeToolkit.now();

				if (issued <= lastFilter) {
					TimeToolkit.sleep(10);
					continue;
				}

				SwingUtilities.invokeAndWait(() -> updateContent());

				// now is taken before the rebuild, so a caret change made during the rebuild is
				// newer than lastFilter and causes another pass.
				lastFilter = now;

				TimeToolkit.sleep(1000);
			} catch (Exception e) {}
		}
	}

	public ListenerVault<RulesTreeChangeListener> getListeners() {
		return listeners;
	}

	private synchronized long getFilterIssued() {
		return filterIssued;
	}

	private synchronized void issueFilter() {
		filterIssued = TimeToolkit.now();
	}

	private synchronized void fillTree() {
		List<Rule> rules = db.silentGetDocuments(container, 0, Integer.MAX_VALUE).stream().map(d -> new Rule(d))
				.sorted((a, b) -> StringToolkit.compare(a.getName(), b.getName())).toList();

		Rule previouslySelected = null;
		// Captured before the maps are cleared, because afterwards the old label no longer
		// resolves to a rule.
		if ((selectedLabel != null) && (labelToRuleMap.containsKey(selectedLabel))) {
			previouslySelected = labelToRuleMap.get(selectedLabel);
		}

		labelToRuleMap.clear();
		ruleToLabelMap.clear();

		AdditionPanel paTree = new AdditionPanel(0);
		paTree.setOpaque(true);
		paTree.setBackground(Color.WHITE);

		Set<String> categories = new HashSet<>();
		for (Rule rule : rules) {
			// Categories are lowercased and trimmed, so "Magic" and "magic " share one header, and
			// rules are matched to it case-insensitively below.
			categories.add(rule.getCategory().toLowerCase().trim());
		}

		int target = 0;
		int count = 0;

		for (String category : categories.stream().sorted().toList()) {
			JLabel laCategory = buildTreeLine(category, null, 0);
			paTree.append(laCategory);
			count++;

			for (Rule rule : rules) {
				// A header is still added when the filter hides all of its rules.
				if ((rule.getCategory().trim().equalsIgnoreCase(category)) && (abidesFilter(rule))) {
					JLabel la = buildTreeLine(rule.getName(), rule, 1);
					paTree.append(la);
					count++;

					// If the previous rule is still listed, selectedLabel moves to its new label.
					// Otherwise it keeps the old label, which is no longer in labelToRuleMap, so
					// getSelected returns null.
					if (ruleEqualsSimple(rule, previouslySelected)) {
						target = count;

						selectedLabel = la;
					}
				}
			}
		}

		paTree.append(SwingToolkit.buildSpace(1));

		paContent.removeAll();

		JScrollPane jsp = new JScrollPane(paTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		paContent.add(jsp);

		// Scroll proportionally to the position of the previously selected line
		if (previouslySelected != null) {
			double ratio = target;
			ratio /= count;

			int min = jsp.getVerticalScrollBar().getMinimum();
			int max = jsp.getVerticalScrollBar().getMaximum();

			int scrollValue = min + (int) (Math.round((max - min) * ratio));

			jsp.getVerticalScrollBar().setValue(scrollValue);
		}

		// The new label is freshly built, so its highlight has to be applied again.
		Rule currentSelection = getSelected();
		if (currentSelection != null) {
			markSelected(currentSelection);
		}

		// Listeners hear only of a change in the selected ID, such as the rule being deleted or
		// filtered out; a rebuild that keeps the same rule stays silent.
		if (!ruleEqualsSimple(previouslySelected, currentSelection)) {
			selectionChanged();
		}
	}

	private boolean ruleEqualsSimple(Rule a, Rule b) {
		if ((a == null) && (b == null)) {
			return true;
		}

		if ((a == null) || (b == null)) {
			return false;
		}

		return a.getID().equals(b.getID());
	}

	private JLabel buildTreeLine(String text, Rule connected, int indent) {
		String label = text;
		for (int i = 0; i < indent; i++) {
			label = "  " + label;
		}

		JLabel la = new JLabel(" " + label);

		final Rule connectedPointer = connected;
		la.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					select(connectedPointer);
				}
			}
		});
		// Header lines get a bold font and no map entry, so a click on them selects null.
		if (connectedPointer == null) {
			Font font = la.getFont();
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			la.setFont(font);
		} else {
			ruleToLabelMap.put(connectedPointer.getID(), la);
			labelToRuleMap.put(la, connectedPointer);
		}

		return la;
	}

	private synchronized boolean abidesFilter(Rule rule) {
		String filter = tfFilter.getText().trim();

		// A blank filter admits every rule; otherwise a case-insensitive substring match on the
		// name or on any trigger word admits it.
		if (StringToolkit.hasContent(filter)) {
			String name = rule.getName();
			if (contains(name, filter)) {
				return true;
			}

			List<String> triggerWords = rule.getTriggers();
			for (String trigger : triggerWords) {
				if (contains(trigger, filter)) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	private boolean contains(String text, String contained) {
		text = text.toLowerCase();
		contained = contained.toLowerCase();

		return text.contains(contained);
	}

	private void selectionChanged() {
		Rule selected = getSelected();
		listeners.notify(l -> l.selected(selected));
	}

	public synchronized Rule getSelected() {
		if ((selectedLabel != null) && (labelToRuleMap.containsKey(selectedLabel))) {
			return labelToRuleMap.get(selectedLabel);
		}

		return null;
	}

	public void updateContent() {
		fillTree();
		updateUI();
	}
}
