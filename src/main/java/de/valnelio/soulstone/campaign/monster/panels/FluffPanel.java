/*
 * Edits a monster's descriptive texts (keywords, appearance, background and tactics) in four text
 * fields stacked in one column. Every edit in any field notifies the owning editor through
 * updateMonsterFromUI. updateMonster copies the field texts into a Monster, and updateComponents
 * copies a Monster back into the fields, hiding the panel when given null.
 */
package de.valnelio.soulstone.campaign.monster.panels;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.campaign.monster.MonsterEditorPanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.chargen.ui.support.ExtensiveTextField;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class FluffPanel extends JPanel {
	private static final long serialVersionUID = -7385279244128935498L;
	
	private static final int ICON=20;
	
	private ExtensiveTextField tfKeywords;
	private ExtensiveTextField tfAppearance;
	private ExtensiveTextField tfBackground;
	private ExtensiveTextField tfTactics;
	
	public FluffPanel(MonsterEditorPanel parent) {
		// Zero rows with one column lets the grid add a row for each field, with 5-pixel gaps
		// between them.
		super(new GridLayout(0, 1, 5, 5));
		setOpaque(false);
		BufferedImage quillIcon = UI.resize("Quill", ICON, ICON);
		// One listener is shared by all four fields, so any edit triggers the same refresh of the
		// monster from the UI.
		ChangeListener listener = ce->parent.updateMonsterFromUI();
		{
			tfKeywords = new ExtensiveTextField("Keywords (comma separated)", quillIcon, true);
			tfAppearance = new ExtensiveTextField("Appearance", quillIcon);
			tfBackground = new ExtensiveTextField("Background", quillIcon);
			tfTactics = new ExtensiveTextField("Tactics", quillIcon);
			for(ExtensiveTextField tf : ListToolkit.convertToList(tfKeywords, tfAppearance, tfBackground, tfTactics)) {
				tf.addChangeListener(listener);
				add(tf);
			}
		}
	}
	
	/**
	 * Both update methods are synchronized on the panel, so filling the fields and reading them
	 * cannot interleave across threads.
	 */
	public synchronized void updateMonster(Monster target) {
		target.setKeywords(ListToolkit.convertToList(tfKeywords.getText(), 
				",", true));
		target.setAppearance(tfAppearance.getText());
		target.setBackground(tfBackground.getText());
		target.setTacticalAdvice(tfTactics.getText());
	}

	public synchronized void updateComponents(Monster source) {
		// Without a monster the panel is left empty, as in BasicPanel.
		setVisible(source != null);
		if (source != null) {
			// Keywords are joined with a comma and a space, which matches the comma split done in
			// updateMonster.
			tfKeywords.setText(ListToolkit.convertToString(source.getKeywords(), 
					", "));
			tfAppearance.setText(source.getAppearance());
			tfBackground.setText(source.getBackground());
			tfTactics.setText(source.getTacticalAdvice());
		}
		updateUI();
	}
	
}
