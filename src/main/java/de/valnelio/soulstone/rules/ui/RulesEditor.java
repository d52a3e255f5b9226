/*
 * Editing workspace for the rules container: a RulesTree with New rule, Remove and Info buttons
 * beside a RuleEditor. Selecting in the tree loads the rule into the editor. Each save rebuilds
 * the tree, which keeps the selection while the rule's ID is still listed. Info lists reference
 * words that no rule uses as a trigger, each with the names of the rules referring to it.
 */
package de.valnelio.soulstone.rules.ui;

import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.rules.data.Rule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RulesEditor extends JPanel {

	private static final long	serialVersionUID	= -5107774803725756876L;

	public static final String	CONTAINER			= "rules";

	private Storage				db;
	private RulesTree			tree;
	private RuleEditor			editor;

	public RulesEditor(Storage db) {
		super(new BorderLayout(1, 1));

		this.db = db;

		JPanel paLeft = new JPanel(new BorderLayout());

		tree = new RulesTree(db, CONTAINER);
		paLeft.add(tree, BorderLayout.CENTER);

		JButton buAdd = SwingToolkit.buildButton("New rule", ae -> addRule());
		JButton buRemove = SwingToolkit.buildButton("Remove", ae -> removeSelectedRules());
		JButton buStats = SwingToolkit.buildButton("Info", ae -> showInfo());
		paLeft.add(SwingToolkit.buildTuple(1, buAdd, buRemove, buStats), BorderLayout.SOUTH);

		add(paLeft, BorderLayout.WEST);

		editor = new RuleEditor(db, CONTAINER);
		add(editor, BorderLayout.CENTER);

		tree.getListeners().subscribe(rule -> editor.edit(rule));
		editor.getListeners().subscribe(tree::updateContent);
	}

	private void showInfo() {
		// Example: rule Burn references "fire" and "smoke", and rule Flame has the trigger "fire".
		// The map first holds fire→[Burn] and smoke→[Burn]; removing the triggers leaves only
		// "smoke: Burn".
		List<Rule> rules = db.silentGetDocuments(CONTAINER, 0, Integer.MAX_VALUE).stream().map(d -> new Rule(d)).toList();

		MutableDocument stats = new SimpleDocument();

		List<String> triggers = new ArrayList<>();

		for (Rule rule : rules) {
			triggers.addAll(rule.getTriggers());

			for (String ref : rule.getReferences()) {
				ref = ref.toLowerCase();

				// The list for a key is extended and stored back as a copy, so one reference word
				// gathers the names of every rule referring to it.
				List<String> present = stats.getStringList(ref);
				present.add(rule.getName());

				stats.put(ref, new ArrayList<>(present));
			}
		}

		for (String trigger : triggers) {
			stats.remove(trigger.toLowerCase());
		}

		List<String> lines = new ArrayList<>();

		for (String key : stats.getKeys().stream().sorted().toList()) {
			List<String> ruleNames = stats.getStringList(key).stream().sorted().toList();

			String line = key + ": " + ListToolkit.convertToString(ruleNames, ", ");

			lines.add(line);
		}

		String shownInfo = ListToolkit.convertToString(lines, "\n");

		JTextArea ta = SwingToolkit.buildTextArea(shownInfo, false);
		JScrollPane jsp = new JScrollPane(ta);
		jsp.setPreferredSize(new Dimension(400, 600));

		JOptionPane.showMessageDialog(this, jsp, "Unresolved references", JOptionPane.PLAIN_MESSAGE);
	}

	private void addRule() {
		Rule newRule = new Rule();

		// The blank rule then appears in the tree under the default name and category.
		db.silentStore(CONTAINER, newRule);

		tree.updateContent();
	}

	private void removeSelectedRules() {
		Rule toRemove = tree.getSelected();
		if (toRemove != null) {
			// After deletion the rebuild no longer finds the selected ID, so the tree reports a
			// null selection and the editor empties.
			db.silentDelete(CONTAINER, toRemove.getID());

			tree.updateContent();
		}
	}
}
