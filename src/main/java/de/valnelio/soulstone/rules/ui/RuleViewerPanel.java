/*
 * Read-only rule browser with a RulesTree on the left and a RuleDisplay in the center, which shows
 * every tree selection, including a cleared one. display(String) resolves a reference word to the
 * first stored rule whose triggers hold it exactly and selects that rule in the tree.
 */
package de.valnelio.soulstone.rules.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.rules.data.Rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

public class RuleViewerPanel extends JPanel {

	private static final long	serialVersionUID	= 8952276403762706487L;

	private RulesTree			tree;
	private Storage				db;
	RuleDisplay					display;
	
	public RuleViewerPanel(Storage db) {
		super(new BorderLayout(2, 2));
		
		setBackground(Color.WHITE);
		setOpaque(true);
		
		this.db = db;
		
		JPanel paLeft = new JPanel(new BorderLayout());
		
		tree = new RulesTree(db, RulesEditor.CONTAINER);
		paLeft.add(tree, BorderLayout.CENTER);
		
		add(paLeft, BorderLayout.WEST);
		
		this.display = new RuleDisplay(this);
		add(display, BorderLayout.CENTER);
		
		tree.getListeners().subscribe(r -> display.display(r));
	}
	
	public void display(String reference) {
		if(StringToolkit.hasContent(reference)) {
			reference = reference.toLowerCase().trim();
	
			List<Rule> rules = db.silentGetDocuments(RulesEditor.CONTAINER, 0, Integer.MAX_VALUE).stream().map(d -> new Rule(d)).toList();
			for(Rule rule : rules) {
				if(rule.getTriggers().contains(reference)) {
					// If the filter hides this rule, the tree has no label for it, so the
					// selection becomes null and the display is cleared.
					tree.select(rule);
					
					return;
				}
			}
		}
	}
}
