/*
 * Edits a monster's theme as three texts (apply, check and trigger), each in its own field in a
 * single column. Every edit notifies the owning editor through updateMonsterFromUI. updateMonster
 * builds a Theme from the fields, and updateComponents fills the fields from the monster's Theme,
 * hiding the panel when no monster is given.
 */
package de.valnelio.soulstone.campaign.monster.panels;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.campaign.monster.MonsterEditorPanel;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.chargen.ui.support.ExtensiveTextField;
import de.valnelio.soulstone.monster.data.Monster;
import de.valnelio.soulstone.monster.data.Theme;

import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class ThemePanel extends JPanel {
	private static final long serialVersionUID = 3207123407526740623L;

	private static final int ICON = 20;

	private ExtensiveTextField tfApply;
	private ExtensiveTextField tfCheck;
	private ExtensiveTextField tfTrigger;
	
	public ThemePanel(MonsterEditorPanel parent) {
		super(new GridLayout(0, 1, 5, 5));
		setOpaque(false);
		BufferedImage quillIcon = UI.resize("Quill", ICON, ICON);
		ChangeListener listener = ce->parent.updateMonsterFromUI();
		{
			tfApply = new ExtensiveTextField("Apply", quillIcon, false, "That enemy [...].");
			tfCheck = new ExtensiveTextField("Check", quillIcon, false, "An enemy that [...].");
			tfTrigger = new ExtensiveTextField("Trigger", quillIcon, false, "Whenever an enemy [...], recover.");
			// All three fields share one listener, so any edit triggers the same monster refresh.
			for (ExtensiveTextField tf : ListToolkit.convertToList(tfApply, tfCheck, tfTrigger)) {
				tf.addChangeListener(listener);
				add(tf);
			}
		}
	}

	public void updateMonster(Monster target) {
		// A new Theme is built on each call and replaces the monster's existing one rather than
		// changing it.
		Theme t = new Theme();
		t.setApplyText(tfApply.getText());
		t.setCheckText(tfCheck.getText());
		t.setTriggerText(tfTrigger.getText());
		System.out.println(t);
		target.setTheme(t);
	}

	public void updateComponents(Monster source) {
		// Without a monster the panel is left empty, as in BasicPanel.
		setVisible(source != null);
		if (source != null) {
			// The theme is read without a null check, so any monster shown here must carry a
			// Theme.
			Theme t = source.getTheme();
			tfApply.setText(t.getApplyText());
			tfCheck.setText(t.getCheckText());
			tfTrigger.setText(t.getTriggerText());
		}
	}

}
