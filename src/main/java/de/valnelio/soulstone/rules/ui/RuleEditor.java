/*
 * Edits one rule in a form with fields for name, category, trigger words, reference words and
 * text, then stores it into the given container and notifies subscribed actions. The form widgets
 * are built once in the constructor and reused; edit fills them from a rule, or empties the panel
 * when given null. On save, name and text are trimmed and the category is trimmed and lowercased.
 * The two word fields are split on semicolons and lowercased, which keeps stored triggers in the
 * lowercase form that reference lookups compare against.
 */
package de.valnelio.soulstone.rules.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.tools.ListenerVault;
import de.valnelio.soulstone.chargen.ui.support.Action;
import de.valnelio.soulstone.rules.data.Rule;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RuleEditor extends JPanel {

	private static final long			serialVersionUID	= 8625682688558678408L;

	private Storage						db;
	private String						container;
	private ListenerVault<Action>		listeners;
	
	private AdditionPanel				paContent;
	private JTextField					tfName, tfTriggerWords, tfCategory, tfReferences;
	private JTextArea					taText;
	
	private Rule 						current;
	
	public RuleEditor(Storage db, String container) {
		super(new BorderLayout());

		this.db = db;
		this.container = container;
		
		this.listeners = new ListenerVault<>();
		
		this.paContent = new AdditionPanel(1);
		
		this.tfName = new JTextField();
		int labelSize = 120;
		paContent.append(SwingToolkit.addLabel("Name", tfName, labelSize));
		
		this.tfCategory = new JTextField();
		paContent.append(SwingToolkit.addLabel("Category", tfCategory, labelSize));
		
		this.tfTriggerWords = new JTextField();
		paContent.append(SwingToolkit.addLabel("Triggers (by ;)", tfTriggerWords, labelSize));
		
		this.tfReferences = new JTextField();
		paContent.append(SwingToolkit.addLabel("Reference words (by ;)", tfReferences, labelSize));
		
		this.taText = SwingToolkit.buildTextArea("", true);
		JScrollPane jsp = new JScrollPane(taText);
		paContent.append(SwingToolkit.addLabel("Text", jsp, labelSize));
	}
	
	public ListenerVault<Action> getListeners() {
		return listeners;
	}
	
	public void edit(Rule rule) {
		removeAll();
		
		if(rule == null) {
			current = null;
		}
		else {
			// The form and a new save button are only attached for a non-null rule, so no save is
			// reachable while nothing is being edited.
			add(paContent, BorderLayout.CENTER);
			
			JButton bu = SwingToolkit.buildButton("save", ae -> save());
			JPanel paButton = new JPanel();
			paButton.add(bu);
			add(paButton, BorderLayout.SOUTH);
			
			current = rule;
			tfName.setText(rule.getName());
			
			// Lists are joined with "; " so that separate, which splits on ';' and trims, reads
			// the same words back.
			tfTriggerWords.setText(ListToolkit.convertToString(rule.getTriggers(), "; "));
			tfCategory.setText(rule.getCategory());
			taText.setText(rule.getText());
			tfReferences.setText(ListToolkit.convertToString(rule.getReferences(), "; "));
		}
		
		updateUI();
	}
	
	private void save() {
		if(current == null) {
			current = new Rule();
		}
		
		String name = tfName.getText().trim();
		current.setName(name);
		
		String category = tfCategory.getText().trim().toLowerCase();
		current.setCategory(category);
		
		String text = taText.getText().trim();
		current.setText(text);
		
		current.setTriggers(separate(tfTriggerWords));
		current.setReferences(separate(tfReferences));
	
		db.silentStore(container, current);
		
		listeners.notify(a -> a.execute());
	}
	
	/**
	 * Example: " Fire; ;ICE " yields ["fire", "ice"]. Empty pieces are dropped, so an all-blank
	 * field gives an empty list and the setter removes the key.
	 */
	private ArrayList<String> separate(JTextField tf) {
		String text = tf.getText();
		
		ArrayList<String> result = new ArrayList<>();
		
		for(String element : text.split(";")) {
			element = element.trim();
			
			if(!element.isEmpty()) {
				result.add(element.toLowerCase());
			}
		}
		
		return result;
	}
}
