/*
 * Renders Skill list cells as plain labels showing the skill name, or empty text for null;
 * selection and focus don't change the look. getInstance hands out one shared instance.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.soulstone.chargen.data.options.Skill;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SkillListRenderer implements ListCellRenderer<Skill> {

    private static SkillListRenderer instance;
    
    private SkillListRenderer() {
        // Instantiation for singleton
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized SkillListRenderer getInstance() {
        if (instance == null) {
            instance = new SkillListRenderer();
        }

        return instance;
    }

    @Override
	public Component getListCellRendererComponent(JList<? extends Skill> list, Skill value, int i, boolean isSelected, boolean cellHasFocus) {
		return new JLabel(value == null ? "" : value.getName());
	}
}
