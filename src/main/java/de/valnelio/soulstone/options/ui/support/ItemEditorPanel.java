/*
 * A form for editing an Item: ID, name, description, a skill, five stat bonuses, a slot choice,
 * and weapon settings for damage types, rules and proficiency. The constructor builds every widget
 * once. paWeaponHost is emptied and refilled by rebuildWeaponPanel after each slot radio click and
 * at the end of setItem. This shows the damage, rule and proficiency panels only for the one-hand
 * and two-hand slots, and a single proficiency spinner for Body. setItem loads an item into the
 * widgets. insertItem writes them into a prototype, appending slots and rules to the prototype's
 * existing lists.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.swing.support.TextFieldValidator;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.support.DamageType;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.editors.SkillListRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;

public class ItemEditorPanel extends AdditionPanel {

    private static final long                    serialVersionUID  = 745986376817756280L;

    private static final int                     SPINNER_LABEL_SIZE= 40;
    private static final String                  SLOT_HEAD         = "Head";
    private static final String                  SLOT_BODY         = "Body";
    private static final String                  SLOT_FEET         = "Feet";
    private static final String                  SLOT_RING         = "Ring";
    private static final String                  SLOT_HAND         = "One hand";
    private static final String                  SLOT_HANDS        = "Two hands";
    /**
     * Each entry becomes one checkbox. Its exact text is the rule string that setItem looks for
     * and insertItem stores.
     */
    private static final String[]                RULES             = {"axe", "sword", "hammer", "gun", "melee", "melee reach", "ranged", "ranged +5", "ranged +10", "ranged +20", "focus", "brutal 1", "accurate (1)",
                                                                            "accurate (2)", "accurate (3)", "min. range 2", "min. range 3", "min. range 4", "weak", "thrown", "damage +1", "damage +2", "damage +3"};

    private JLabel                               laID              = new JLabel("-");

    private JTextField                           tfName;

    private JTextArea                            taDescription;

    private ButtonGroup                          slotGroup;

    /**
     * One radio can serve several ItemSlot keys. "Ring" covers RING_MAIN_HAND and RING_OFF_HAND,
     * and "One hand" covers MAIN_HAND and OFF_HAND, so selecting that radio makes insertItem add
     * both slots.
     */
    private Map<ItemSlot, JRadioButton>          slotMap;
    /**
     * Keyed by checkbox label: first the formatted DamageType names, then the RULES entries. The
     * label doubles as the rule string on the item.
     */
    private Map<String, JCheckBox>               ruleBoxes;
    /**
     * Keeps the order in which boxes were created, so insertItem appends rules in display order
     * rather than in the map's hash order.
     */
    private List<String>                         ruleBoxKeys;
    private JSpinner                             spARC, spDUR, spREF, spWIL, spMGS;

    private JComboBox<Skill>                     cbSkill;
    /**
     * Mirrors the combo's items. setItem searches it by skill ID, because the combo itself holds
     * Skill objects.
     */
    private List<Skill>                          craftingSkillList;

    private JSpinner                             spMinProficiency;
    private JSpinner                             spBodyProficiency;
    /**
     * A container that rebuildWeaponPanel clears and refills. The damage, rules and proficiency
     * panels are built once and only attached here.
     */
    private AdditionPanel                        paWeaponHost;
    private JPanel                               paDamage;
    private JPanel                               paRules;
    private JPanel                               paProficiencies;
    /**
     * Whether these are enabled depends on the selected slot. insertItem reads their checked state
     * whether or not they are enabled.
     */
    private JCheckBox                            cbPolearm, cbShield, cbOffhand;

    public ItemEditorPanel(CharacterManagement management) {
        super(2);

        Font defaultFont = laID.getFont();
        laID.setFont(new Font(defaultFont.getName(), Font.PLAIN, 10));
        laID.setForeground(ColorDB.FONT_DEACTIVATED);
        JPanel paTop = new JPanel(new BorderLayout());
        paTop.setOpaque(false);
        paTop.add(laID, BorderLayout.CENTER);
        append(paTop);

        tfName = new JTextField();
        new TextFieldValidator(tfName, name -> StringToolkit.isLegalName(name, 0, false, true) && !name.startsWith(" "));
        tfName.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        append(SwingToolkit.addLabel("Name", tfName, 70));

        taDescription = SwingToolkit.buildTextArea("", true);
        JScrollPane jsp = new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jsp.setPreferredSize(new Dimension(0, 100));
        append(SwingToolkit.addLabel("Description", jsp, 70));

        cbSkill = new JComboBox<Skill>();
        craftingSkillList = new ArrayList<Skill>();
        // Only skills whose main advantage equals "enchanting" are offered. Every skill from
        // management must return a non-null main advantage, or the equals call fails.
        for (Skill skill : management.getSkills())
            if (skill.getMainAdvantage().equals("enchanting")) {
                cbSkill.addItem(skill);
                craftingSkillList.add(skill);
            }

        cbSkill.setRenderer(SkillListRenderer.getInstance());
        append(SwingToolkit.addLabel("Skill", cbSkill, 70));

        JPanel paDefenses = new JPanel(new GridLayout(0, 5));
        // Each stat bonus spinner starts at 0 and steps by 1 within -9 to 9.
        spARC = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        paDefenses.add(SwingToolkit.addLabel("ARC", spARC, SPINNER_LABEL_SIZE));
        spDUR = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        paDefenses.add(SwingToolkit.addLabel(" DUR", spDUR, SPINNER_LABEL_SIZE));
        spREF = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        paDefenses.add(SwingToolkit.addLabel(" REF", spREF, SPINNER_LABEL_SIZE));
        spWIL = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        paDefenses.add(SwingToolkit.addLabel(" WIL", spWIL, SPINNER_LABEL_SIZE));
        spMGS = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        paDefenses.add(SwingToolkit.addLabel(" MGS", spMGS, SPINNER_LABEL_SIZE));

        append(SwingToolkit.addLabel("Defenses", paDefenses, 70));

        JPanel paSlot = new JPanel(new GridLayout(0, 3));
        slotMap = new HashMap<ItemSlot, JRadioButton>();
        slotGroup = new ButtonGroup();
        // With three columns, this order lays out Head, Body and One hand in the first row and
        // Ring, Feet and Two hands in the second.
        for (String slot : ListToolkit.convertToList(new String[] {SLOT_HEAD, SLOT_BODY, SLOT_HAND, SLOT_RING, SLOT_FEET, SLOT_HANDS})) {
            JRadioButton radio = new JRadioButton(slot, false);
            // Only the first radio, Head, sees an empty group. Adding it to the group makes it the
            // selection, so every later radio stays unselected and getSelection is never null
            // afterwards.
            if (slotGroup.getSelection() == null)
                radio.setSelected(true);

            radio.setActionCommand(slot);
            // Only user clicks fire this listener. setSelected fires no ActionEvent, which is why
            // setItem calls rebuildWeaponPanel itself.
            radio.addActionListener(ae -> rebuildWeaponPanel());
            switch (slot) {
            case SLOT_HEAD:
                slotMap.put(ItemSlot.HEAD, radio);
                break;
            case SLOT_BODY:
                slotMap.put(ItemSlot.BODY, radio);
                break;
            case SLOT_FEET:
                slotMap.put(ItemSlot.FEET, radio);
                break;
            case SLOT_RING:
                slotMap.put(ItemSlot.RING_MAIN_HAND, radio);
                slotMap.put(ItemSlot.RING_OFF_HAND, radio);
                break;
            case SLOT_HAND:
                slotMap.put(ItemSlot.MAIN_HAND, radio);
                slotMap.put(ItemSlot.OFF_HAND, radio);
                break;
            case SLOT_HANDS:
                slotMap.put(ItemSlot.BOTH_HANDS, radio);
            }
            paSlot.add(radio);
            slotGroup.add(radio);
        }
        append(SwingToolkit.addLabel("Slot", paSlot, 70));

        paWeaponHost = new AdditionPanel(2);
        append(paWeaponHost);

        ruleBoxes = new HashMap<String, JCheckBox>();
        ruleBoxKeys = new ArrayList<String>();
        paDamage = new JPanel(new GridLayout(0, 5));
        // One checkbox is created for every DamageType, labelled with formatWord of the constant's
        // name. That label is also its rule key.
        for (DamageType damageType : DamageType.values()) {
            String damage = StringToolkit.formatWord(damageType.toString());
            JCheckBox cbDamage = new JCheckBox(damage);
            ruleBoxes.put(damage, cbDamage);
            ruleBoxKeys.add(damage);
            paDamage.add(cbDamage);
        }
        paRules = new JPanel(new GridLayout(0, 4));
        for (String rule : RULES) {
            JCheckBox cbRule = new JCheckBox(rule);
            ruleBoxes.put(rule, cbRule);
            ruleBoxKeys.add(rule);
            paRules.add(cbRule);
        }

        // The minimum proficiency ranges from 0 to 4. This model is later shared with the Body
        // spinner.
        spMinProficiency = new JSpinner(new SpinnerNumberModel(0, 0, 4, 1));
        cbPolearm = new JCheckBox("is polearm");
        cbShield = new JCheckBox("is shield");
        cbOffhand = new JCheckBox("limited offhand");
        paProficiencies = new JPanel(new GridLayout(0, 4));
        paProficiencies.add(SwingToolkit.addLabel("Min.", spMinProficiency, SPINNER_LABEL_SIZE));
        paProficiencies.add(cbPolearm);
        paProficiencies.add(cbShield);
        paProficiencies.add(cbOffhand);

        append(SwingToolkit.buildSpace(0));
    }

    /**
     * Rebuilds the weapon section for the selected slot. It must run after any programmatic slot
     * change, otherwise the shown panels and enabled checkboxes match the old slot.
     */
    private void rebuildWeaponPanel() {
        paWeaponHost.reset();
        // The selection is never null, because the constructor leaves Head selected.
        String actionCommand = slotGroup.getSelection().getActionCommand();

        // Polearm is enabled only for Two hands, while shield and limited offhand are enabled only
        // for One hand.
        cbPolearm.setEnabled(actionCommand.equals(SLOT_HANDS));
        cbShield.setEnabled(actionCommand.equals(SLOT_HAND));
        cbOffhand.setEnabled(actionCommand.equals(SLOT_HAND));

        // Head, Ring and Feet match no case, so they leave the weapon host empty.
        switch (actionCommand) {
        case SLOT_HANDS:
            paWeaponHost.append(SwingToolkit.addLabel("Damage", paDamage, 70));
            paWeaponHost.append(SwingToolkit.addLabel("Rules", paRules, 70));
            paWeaponHost.append(SwingToolkit.addLabel("Proficiencies", paProficiencies, 70));
            break;
        case SLOT_HAND:
            paWeaponHost.append(SwingToolkit.addLabel("Damage", paDamage, 70));
            paWeaponHost.append(SwingToolkit.addLabel("Rules", paRules, 70));
            paWeaponHost.append(SwingToolkit.addLabel("Proficiencies", paProficiencies, 70));
            break;
        case SLOT_BODY:
            // A second spinner on the shared model, built once, lets Body edit the same minimum
            // proficiency without taking spMinProficiency out of paProficiencies.
            if (spBodyProficiency == null) {
                spBodyProficiency = new JSpinner(spMinProficiency.getModel());
                spBodyProficiency.setPreferredSize(new Dimension(50, 0));
            }
            paWeaponHost.append(SwingToolkit.addLabel("Proficiency", spBodyProficiency, 70));
            break;

        }
        // Refreshes the host after its children have been swapped, so the new panels appear
        // immediately.
        paWeaponHost.updateUI();
    }

    /**
     * The item must not be null; unlike setDestination, there is no fallback. The weapon panel is
     * rebuilt last so that it follows the slot selected here.
     */
    public void setItem(Item item) {
        laID.setText(item.getID());
        tfName.setText(item.getName());
        taDescription.setText(item.getDescription());
        spARC.setValue(item.getStatBonus(PlayerStat.ARC));
        spDUR.setValue(item.getStatBonus(PlayerStat.DUR));
        spREF.setValue(item.getStatBonus(PlayerStat.REF));
        spWIL.setValue(item.getStatBonus(PlayerStat.WIL));
        spMGS.setValue(item.getStatBonus(PlayerStat.MGS));
        // The group allows one selection, so the radio for the last legal slot wins. For example,
        // [MAIN_HAND, OFF_HAND] both select "One hand". With no legal slots, the previous
        // selection stays.
        for (ItemSlot slot : item.getLegalSlots())
            slotMap.get(slot).setSelected(true);

        // The Body spinner shares this model, so it shows the same value.
        spMinProficiency.setValue(item.getMinimumProficiencyValue());
        cbPolearm.setSelected(item.requiresPolearm());
        cbOffhand.setSelected(item.requiresOffhand());
        cbShield.setSelected(item.requiresShield());
        String selectedSkillID = item.getSkill();
        // If no offered skill has this ID, the combo keeps its previous selection. An item
        // without a skill shows the first offered skill, as a new combo does.
        if (selectedSkillID == null)
            cbSkill.setSelectedItem(craftingSkillList.isEmpty() ? null : craftingSkillList.get(0));
        else
            for (Skill skill : craftingSkillList)
                if (selectedSkillID.equals(skill.getID())) {
                    cbSkill.setSelectedItem(skill);
                    break;
                }

        // Every box is set from the list, which clears boxes left checked by the previous item.
        // Rule strings without a matching box are not shown, and insertItem will not write them.
        List<String> rules = item.getRules();
        for (String rule : ruleBoxes.keySet())
            ruleBoxes.get(rule).setSelected(rules.contains(rule));
        rebuildWeaponPanel();
    }

    /**
     * Writes the form into the prototype without touching its ID. Slots and rules are appended to
     * the lists the prototype already holds, so passing a prototype with empty lists yields
     * exactly the selected values.
     */
    public void insertItem(Item itemPrototype) {
        itemPrototype.setName(tfName.getText().trim());
        itemPrototype.setDescription(taDescription.getText());
        itemPrototype.setStatBonus(PlayerStat.ARC, (Integer) spARC.getValue());
        itemPrototype.setStatBonus(PlayerStat.DUR, (Integer) spDUR.getValue());
        itemPrototype.setStatBonus(PlayerStat.REF, (Integer) spREF.getValue());
        itemPrototype.setStatBonus(PlayerStat.WIL, (Integer) spWIL.getValue());
        itemPrototype.setStatBonus(PlayerStat.MGS, (Integer) spMGS.getValue());
        // Slots are added in ItemSlot.values() order. For example, "One hand" adds MAIN_HAND and
        // OFF_HAND, but with "is shield" checked it adds only OFF_HAND.
        List<ItemSlot> slots = itemPrototype.getLegalSlots();
        for (ItemSlot slot : ItemSlot.values()) {
            // a shield can only be carried in the off hand
            boolean illegal = (cbShield.isSelected() && (slot == ItemSlot.MAIN_HAND));
            // containsKey skips any ItemSlot that has no radio.
            if (!illegal && slotMap.containsKey(slot) && slotMap.get(slot).isSelected())
                slots.add(slot);
        }
        itemPrototype.setLegalSlots(slots);

        itemPrototype.setMinimumProficiencyValue((Integer) spMinProficiency.getValue());
        itemPrototype.setPolearmRequirement(cbPolearm.isSelected());
        itemPrototype.setShieldRequirement(cbShield.isSelected());
        itemPrototype.setOffhandRequirement(cbOffhand.isSelected());

        // The selection is null only when no enchanting skill exists. In that case the item's
        // skill is cleared.
        Skill selectedSkill = (Skill) cbSkill.getSelectedItem();
        itemPrototype.setSkill(selectedSkill == null ? null : selectedSkill.getID());

        // Checked boxes are appended in ruleBoxKeys order: damage types first, then RULES.
        List<String> rules = itemPrototype.getRules();
        for (String rule : ruleBoxKeys)
            if (ruleBoxes.get(rule).isSelected())
                rules.add(rule);
        itemPrototype.setRules(rules);
    }
}
