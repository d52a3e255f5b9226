/*
 * Edits one SkillGrant as a row: a combo box of all stored skills sorted by name and displayed
 * through render, beside a bonus spinner from 0 to 9. An x button passes the row to
 * removeListener. getSkill reads the row back and returns null when no skill is selected or the
 * selected skill is no longer in the storage.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SkillGrantEditor extends JPanel {

    private static final long serialVersionUID = -4625149940310186365L;
    
    private JComboBox<Skill> cbSkill;
    private JSpinner spBonus;
    
    private Storage database;

    public SkillGrantEditor(Storage database, SkillGrant skill, EditorCallListener removeListener) {
        super(new BorderLayout());
        
        this.database = database;
       
        // SpinnerNumberModel throws IllegalArgumentException if the stored bonus lies outside 0 to
        // 9.
        spBonus = new JSpinner(new SpinnerNumberModel(skill.getBonus(), 0, 9, 1));

        cbSkill = new JComboBox<>();
        cbSkill.setRenderer((list, value, index, selected, hasFocus) -> render(list, value, index, selected, hasFocus));
        List<Skill> skills = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)
                .stream()
                .map(d -> new Skill(d))
                .sorted((a, b) -> a.getName().compareTo(b.getName()))
                .collect(Collectors.toList());
        for (Skill addedSkill : skills) {
            cbSkill.addItem(addedSkill);
            // Preselects the skill whose ID equals the grant's skill ID; if none matches, the
            // first skill added stays selected.
            if (addedSkill.getID().equals(skill.getSkillID())) {
                cbSkill.setSelectedItem(addedSkill);
            }
        }

        add(SwingToolkit.buildPair(SwingToolkit.addLabel("Skill", cbSkill, 70),
            SwingToolkit.addLabel(" Bonus", spBonus, 70)), BorderLayout.CENTER);

        JPanel buHostNorth = new JPanel(new GridLayout(0, 1));
        JButton bu = new JButton("^");
        bu.addActionListener(ae -> removeListener.call(this));
        buHostNorth.add(bu);
        // Measured while the button shows "^" and kept after the text changes to "x".
        Dimension buSize = bu.getPreferredSize();
        bu.setText("x");
        bu.setPreferredSize(buSize);

        JPanel buHost = new JPanel(new BorderLayout());
        buHost.add(buHostNorth, BorderLayout.NORTH);

        add(buHost, BorderLayout.EAST);
    }
    
    public SkillGrant getSkill() {
        Skill selectedSkill = (Skill)cbSkill.getSelectedItem();
        if (selectedSkill == null) {
            return null;
        }
        String id = selectedSkill.getID();
        // Storage is checked again, so a skill deleted after the combo was filled yields null
        // instead of a grant.
        Document found = database.silentGet("skill", id);
        if (found == null) {
            return null;
        }
        return new SkillGrant(id, (int)spBonus.getValue());
    }
    
    /**
     * Builds a new label per call. Unselected cells stay transparent so the list background shows
     * through, and focus is ignored.
     */
    private Component render(JList<? extends Skill> list, Skill value, int index, boolean selected, boolean hasFocus) {
        JLabel la = new JLabel(value == null ? "" : value.getName());
        if (selected) {
            // a label paints its background only when opaque
            la.setOpaque(true);
            la.setBackground(ColorDB.BACKGROUND_SELECTED);
        }
        return la;
    }
}
