/*
 * Builds a Swing editor row for one Requirement and turns the user's choices back into a
 * Requirement. The constructor switches on the requirement type. It fills a combo box, plus a 0 to
 * 20 spinner for stat and skill, from the Storage and preselects the stored value. Unknown types
 * get a "Custom" container picker whose selection drives adjustByType. An "or" requirement nests
 * one RequirementEditor per inner requirement; its + and ! buttons and the removal callback change
 * innerEditors and then notify updateListener. getRequirement switches on the same type string, so
 * each constructor branch has a matching read-back branch.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.options.ui.SingleOptionEditorPanel;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;

public class RequirementEditor extends JPanel {

    private static final long serialVersionUID = -7864457650137407180L;

    /**
     * Taken once from the initial requirement; the constructor and getRequirement both branch on
     * it, so the widgets built in one branch are the ones read in the other.
     */
    private String requirementType;

    /**
     * Kept for its ID, which getRequirement reuses, and for the stored required ID that
     * adjustByType preselects.
     */
    private Requirement initial;

    /**
     * True only for an "or" editor whose initial inner requirements include at least one
     * equipment_item; it makes removed keep at least one inner editor and makes add copy the first
     * inner editor's item.
     */
    private boolean hasItemRequirements;
    
    private JComboBox<String> cbRequired;
    /**
     * Filled and shown only for custom requirement types; it lists storage containers, and its
     * selection decides what cbRequired offers.
     */
    private JComboBox<String> cbType;
    /**
     * Created only for stat and skill requirements; every other type leaves it null.
     */
    private JSpinner spRequiredValue;
    
    /**
     * Non-null only for "or" requirements; holds the nested editors whose requirements
     * getRequirement collects.
     */
    private List<RequirementEditor> innerEditors;
    /**
     * Notified after inner editors are added or removed. Nested editors receive null here, so they
     * never show the + or ! buttons.
     */
    private EditorCallListener updateListener;

    private Storage database;

    public RequirementEditor(Requirement initial, Storage database, EditorCallListener removeListener,
        EditorCallListener updateListener) {
        super(new BorderLayout());

        this.requirementType = initial.getRequirementType();
        this.initial = initial;

        this.database = database;
        this.updateListener = updateListener;
        
        hasItemRequirements = false;
        // Set only by the "or" branch; together with a non-null updateListener it adds the + and !
        // buttons below.
        boolean addButton = false;
        
        cbRequired = new JComboBox<>();
        cbType = new JComboBox<>();

        AdditionPanel paCenter = new AdditionPanel(2);
        // Each branch fills the widgets and yields the label text. The default branch yields null,
        // which selects the "Custom" layout below.
        String text = switch (requirementType) {
            case "type":
                for (String destinationType : DatabaseAccessor.getDestinationTypes(database)) {
                    cbRequired.addItem(destinationType);
                }
                cbRequired.setSelectedItem(initial.getRequired());
                paCenter.append(cbRequired);
                yield "Destination";
                
            case "path":
                for (String path : DatabaseAccessor.getPaths(database)) {
                    cbRequired.addItem(path);
                }
                // The requirement stores a path ID while the combo lists names, so the ID is
                // resolved to its document and that document's name is selected. If no document is
                // found, the first entry added stays selected.
                Document foundPath = database.silentGet("path", initial.getRequired());
                if (foundPath != null) {
                    cbRequired.setSelectedItem(new Path(foundPath).getName());
                }
                paCenter.append(cbRequired);
                yield "Path";
                
            case "race":
                for (String race : DatabaseAccessor.getRaces(database)) {
                    cbRequired.addItem(race);
                }
                Document foundRace = database.silentGet("race", initial.getRequired());
                if (foundRace != null) {
                    cbRequired.setSelectedItem(new Race(foundRace).getName());
                }
                paCenter.append(cbRequired);
                yield "Race";
                
            case "pathGroup":
                for (String pathGroup : DatabaseAccessor.getPathGroups(database)) {
                    cbRequired.addItem(pathGroup);
                }
                // Selection compares with the lowercased stored value, so a stored "Mage" selects
                // an entry "mage".
                cbRequired.setSelectedItem(initial.getRequired().toLowerCase());
                paCenter.append(cbRequired);
                yield "Path group";
               
            case "off":
                for (String destinationType : DatabaseAccessor.getDestinationTypes(database)) {
                    cbRequired.addItem(destinationType);
                }
                cbRequired.setSelectedItem(initial.getRequired());
                paCenter.append(cbRequired);
                yield "Offpath";
                
            case "racialFamily":
                for (String racialFamily : DatabaseAccessor.getRacialFamilies(database)) {
                    cbRequired.addItem(racialFamily);
                }
                cbRequired.setSelectedItem(initial.getRequired().toLowerCase());
                paCenter.append(cbRequired);
                yield "Family";
                
            case "equipment_item":
                for (String item : DatabaseAccessor.getItems(database)) {
                    cbRequired.addItem(item);
                }
                Document foundItem = database.silentGet("item", initial.getRequired());
                if (foundItem != null) {
                    cbRequired.setSelectedItem(new Item(foundItem).getName());
                }
                paCenter.append(cbRequired);
                yield "Item";
                
            case "level":
                // Levels are offered as the strings "1" to "7"; a stored value equal to none of
                // them leaves "1" selected.
                for (int i = 1; i <= 7; i++) {
                    cbRequired.addItem(i + "");
                }
                cbRequired.setSelectedItem(initial.getRequired());
                paCenter.append(cbRequired);
                yield "Level";
                
            case "or":
                innerEditors = new ArrayList<>();
                // Each inner requirement gets its own editor whose remove button routes back to
                // removed. A single equipment_item among them switches on the last-item
                // protection.
                for (Requirement inner : initial.getRequiredList()) {
                    if (inner.getRequirementType().equals("equipment_item")) {
                        hasItemRequirements = true;
                    }
                    RequirementEditor editor = new RequirementEditor(inner, database,
                        r -> removed((RequirementEditor) r), null);
                    paCenter.append(editor);
                    innerEditors.add(editor);
                }

                addButton = true;
                yield "Requirement";
                
            case "stat":
                int reqInitial = initial.getRequiredStatValue();
                // SpinnerNumberModel rejects an initial value outside 0 to 20 with an
                // IllegalArgumentException, so a stored stat value must lie in that range.
                spRequiredValue = new JSpinner(new SpinnerNumberModel(reqInitial, 0, 20, 1));
                
                PlayerStat[] stats = PlayerStat.values();
                for (PlayerStat stat : stats) {
                    cbRequired.addItem(stat.toString());
                }
                
                if (initial != null) {
                    cbRequired.setSelectedItem(initial.getRequired());
                }
                
                JPanel paStatHost = new JPanel(new BorderLayout());
                paStatHost.add(cbRequired, BorderLayout.CENTER);
                paStatHost.add(spRequiredValue, BorderLayout.EAST);
                paStatHost.setOpaque(false);
                
                paCenter.append(paStatHost);
                yield "Stat";
                
            case "skill":
                String selectedSkill = null;
                int value = initial.getRequiredSkillValue();
                // Same 0 to 20 range as for stats; a stored skill value outside it makes the
                // constructor throw.
                spRequiredValue = new JSpinner(new SpinnerNumberModel(value, 0, 20, 1));

                List<String> skillNames = new ArrayList<>();
                // Skills are listed by name while the requirement stores an ID. The loop therefore
                // collects names and remembers the name of the skill whose ID equals the stored
                // one.
                for (Document doc : database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)) {
                    Skill skill = (Skill) Option.convert(doc);
                    skillNames.add(skill.getName());
                    
                    if (initial.getRequired().equals(skill.getID())) {
                        selectedSkill = skill.getName();
                    }
                }
                // Sorting happens after the scan, and the remembered name is selected only once
                // the combo is filled.
                skillNames.sort((a, b) -> a.compareTo(b));
                for (String skillName : skillNames) {
                    cbRequired.addItem(skillName);
                }
                if (selectedSkill != null) {
                    cbRequired.setSelectedItem(selectedSkill);
                }
                
                JPanel paSkillHost = new JPanel(new BorderLayout());
                paSkillHost.add(cbRequired, BorderLayout.CENTER);
                paSkillHost.add(spRequiredValue, BorderLayout.EAST);
                paSkillHost.setOpaque(false);

                paCenter.append(paSkillHost);
                yield "Skill";   
                
            default:
                /*
                 * Non-default requirement
                 */
                List<String> unusedTypes = ListToolkit.convertToList(
                    new String[] { "destination", "enchantment", "item", "none", "path", "pathSegment", "race",
                        "subDocument", "destinationType", "rules" });
                
                // Every storage container not in unusedTypes becomes a custom type entry, in the
                // order silentGetContainers returns them.
                for (String type : database.silentGetContainers()) {
                    if (!unusedTypes.contains(type)) {
                        cbType.addItem(type);
                    }
                }
                
                yield null;
        };
        if (text != null) {
            add(SwingToolkit.addLabel(text, paCenter, 70), BorderLayout.CENTER);
        } 
        else {
            JPanel paPair = new JPanel(new BorderLayout(2, 2));
            paPair.add(cbType, BorderLayout.WEST);
            paPair.add(cbRequired, BorderLayout.CENTER);
            add(SwingToolkit.addLabel("Custom", paPair, 70), BorderLayout.CENTER);

            // The listener is registered before the stored type is selected, so that selection
            // reaches adjustByType, which fills cbRequired.
            cbType.addActionListener(ae -> adjustByType());
            cbType.setSelectedItem(initial.getRequirementType());
        }

        JPanel buHostNorth = new JPanel(new GridLayout(0, 1));
        JButton bu = new JButton("^");
        bu.addActionListener(ae -> removeListener.call(this));
        buHostNorth.add(bu);
        // The size is measured while the button shows "^" and kept after the text changes to "x".
        // The + and ! buttons get the same size, so the button column is uniform.
        Dimension buSize = bu.getPreferredSize();
        bu.setText("x");
        bu.setPreferredSize(buSize);

        if (addButton && updateListener != null) {
            bu = new JButton("+");
            bu.addActionListener(ae -> add());
            bu.setPreferredSize(buSize);
            buHostNorth.add(bu);

            bu = new JButton("!");
            bu.addActionListener(ae -> addMulti());
            bu.setPreferredSize(buSize);
            buHostNorth.add(bu);
        }

        JPanel buHost = new JPanel(new BorderLayout());
        buHost.add(buHostNorth, BorderLayout.NORTH);

        add(buHost, BorderLayout.EAST);
    }

    /**
     * Fills cbRequired with the names of all documents in the container chosen in cbType, sorted
     * by name. It selects the one whose ID equals the initial requirement's required ID; when none
     * matches, the first name added stays selected.
     */
    private void adjustByType() {
        cbRequired.removeAllItems();
        
        List<Option> options = new ArrayList<>();
        
        for (Document doc : database.silentGetDocuments(StringToolkit.toString(cbType.getSelectedItem()), 0,
            Integer.MAX_VALUE)) {
            Option found = Option.convert(doc);
            options.add(found);
        }
        
        options.sort((a, b) -> a.getName().compareTo(b.getName()));
        
        String id = initial.getRequired();
        // A null stored ID is replaced so the equals call below cannot throw.
        if (id == null) {
            id = "";
        }
        for (Option option : options) {
            cbRequired.addItem(option.getName());
            if (id.equals(option.getID())) {
                cbRequired.setSelectedItem(option.getName());
            }
        }
        
        cbType.updateUI();
    }
    
    /**
     * Called by an inner editor's remove button. While item requirements are present, the last
     * inner editor is kept and an error dialog is shown instead. Otherwise the editor is dropped
     * from innerEditors and updateListener, when set, is notified.
     */
    private void removed(RequirementEditor inner) {
        if (hasItemRequirements) {
            if (innerEditors.size() > 1) {
                innerEditors.remove(inner);
                if (updateListener != null) {
                    updateListener.call(this);
                }
            } else {
                JOptionPane.showMessageDialog(this,
                    "You can't take the last item attachement from an enchantment subrequirement.", "Removal impossible",
                    JOptionPane.ERROR_MESSAGE);
            }
        } else {
            innerEditors.remove(inner);
            if (updateListener != null) {
                updateListener.call(this);
            }
        }
    }    
    
    /**
     * Lets the user pick one container type, then any number of its documents by name. It appends
     * one inner editor per chosen document, each with a fresh random ID.
     */
    private void addMulti() {
        List<String> types = new ArrayList<>(database.silentGetContainers());
        
        // Unlike the custom type list, path and race stay selectable here because they have
        // dedicated builders below, while skill is excluded.
        types.removeAll(ListToolkit.convertToList(new String[] { "destination", "enchantment", "item", "none",
            "pathSegment", "subDocument", "skill", "destinationType", "rules" }));

        Collections.sort(types);

        List<String> selectedType = selectByUI(types, "Choose type", false);
        // Cancelling the first dialog, or selecting nothing, returns without change. Cancelling
        // the second dialog still reaches the updateListener call.
        if (selectedType.isEmpty()) {
            return;
        }
        String type = selectedType.get(0);

        // Keyed by name: if two documents share a name, the later one replaces the earlier, so the
        // list shows each name once.
        Map<String, Option> map = new HashMap<>();
        for (Document document : database.silentGetDocuments(type, 0, Integer.MAX_VALUE)) {
            Option option = Option.convert(document);
            map.put(option.getName(), option);
        }

        List<String> names = new ArrayList<>(map.keySet());
        Collections.sort(names);

        for (String requirement : selectByUI(names, "Select requirements", true)) {
            String id = StringToolkit.generateRandomID();
            Option required = map.get(requirement);

            // Path and race options are cast to their types for their own builders; any other type
            // becomes an explicit requirement on the option's ID.
            Requirement generated = switch (type) {
                case "path":
                    yield Requirement.buildPathRequirement(id, (Path) required);
                    
                case "race":
                    yield Requirement.buildRaceRequirement(id, (Race) required);
                    
                default:
                    yield Requirement.buildExplicitRequirement(id, type, required.getID());
            };

            RequirementEditor editor = new RequirementEditor(generated, database,
                r -> removed((RequirementEditor) r), null);
            innerEditors.add(editor);
        }

        // updateListener is non-null here because the ! button that calls this method is created
        // only when it is set.
        updateListener.call(this);
    }

    /**
     * Shows the strings in a JList inside an OK/Cancel dialog of 300 by 700 pixels. OK returns the
     * selected values, which may be none; any other answer returns a new empty list.
     */
    private List<String> selectByUI(List<String> strings, String title, boolean multiselect) {
        String[] values = new String[strings.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = strings.get(i);
        }

        JList<String> list = new JList<>(values);
        list.setSelectionMode(multiselect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        
        JScrollPane jsp = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setPreferredSize(new Dimension(300, 700));
        if (JOptionPane.showConfirmDialog(this, jsp, title, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            return list.getSelectedValuesList();
        }

        return new ArrayList<>();
    }

    /**
     * Handler of the + button. With item requirements, it copies the first inner editor's item
     * into a new equipment_item requirement with a null ID, without a dialog; otherwise it asks
     * the user through buildNewRequirementByUI.
     */
    private void add() {
        Requirement generated;
        if (hasItemRequirements) {
            // get(0) cannot fail. hasItemRequirements is set only when an inner editor was
            // created, and removed never drops the last one while it is set.
            Requirement reference = innerEditors.get(0).getRequirement();
            generated = Requirement.buildExplicitRequirement(null, "equipment_item", reference.getRequired());
        } else {
            generated = SingleOptionEditorPanel.buildNewRequirementByUI(false, false, this);
        }

        RequirementEditor editor = new RequirementEditor(generated, database, r -> removed((RequirementEditor) r), null);
        innerEditors.add(editor);

        // As with addMulti, the + button exists only when updateListener is set.
        updateListener.call(this);
    }
    
    /**
     * Reads the current widget state into a new Requirement that keeps the initial requirement's
     * ID; the branch taken follows requirementType.
     */
    public Requirement getRequirement() {
        String id = initial.getID();

        return switch (requirementType) {
            case "type":
                yield Requirement.buildDestinationRequirement(id, StringToolkit.toString(cbRequired.getSelectedItem()));
                
            case "path":
                String name = StringToolkit.toString(cbRequired.getSelectedItem());
                // The combo holds names, so the name is mapped back to a path ID; an unknown name
                // yields an empty required ID.
                String idToMatch = DatabaseAccessor.getIDByName(database, "path", name);
                yield Requirement.buildExplicitRequirement(id, requirementType, idToMatch != null ? idToMatch : "");
                
            case "race":
                name = StringToolkit.toString(cbRequired.getSelectedItem());
                idToMatch = DatabaseAccessor.getIDByName(database, "race", name);
                yield Requirement.buildExplicitRequirement(id, requirementType, idToMatch != null ? idToMatch : "");
                
            case "pathGroup":
                yield Requirement.buildPathGroupRequirement(id, StringToolkit.toString(cbRequired.getSelectedItem()));
                
            case "off":
                StringToolkit.toString(cbRequired.getSelectedItem());
                yield Requirement.buildExplicitRequirement(id, requirementType,
                    StringToolkit.toString(cbRequired.getSelectedItem()));
                
            case "equipment_item":
                name = StringToolkit.toString(cbRequired.getSelectedItem());
                idToMatch = DatabaseAccessor.getIDByName(database, "item", name);
                yield Requirement.buildExplicitRequirement(id, requirementType, idToMatch != null ? idToMatch : "");
                
            case "racialFamily":
                yield Requirement.buildRacialFamilyRequirement(id, StringToolkit.toString(cbRequired.getSelectedItem()));
                
            case "level":
                int level;
                try {
                    // Falls back to level 1 whenever the selection doesn't parse as a number, for
                    // example when nothing is selected.
                    level = Integer.parseInt(StringToolkit.toString(cbRequired.getSelectedItem()));
                } catch (Exception e) {
                    level = 1;
                }
                yield Requirement.buildLevelRequirement(id, level);
                
            case "or":
                // Inner requirements are built recursively, in innerEditors order.
                List<Requirement> inner = new ArrayList<>();
                for (RequirementEditor editor : innerEditors) {
                    inner.add(editor.getRequirement());
                }
                Requirement[] array = new Requirement[inner.size()];
                inner.toArray(array);
                yield Requirement.buildOrRequirement(id, array);
                
            case "stat":
                String selectedStat = StringToolkit.toString(cbRequired.getSelectedItem());
                int selectedValue = (int) spRequiredValue.getValue();
                // PlayerStat.valueOf throws IllegalArgumentException when the selected text is not
                // the name of a PlayerStat constant.
                yield Requirement.buildStatRequirement(id, PlayerStat.valueOf(selectedStat), selectedValue);
                
            case "skill":
                String selectedName = StringToolkit.toString(cbRequired.getSelectedItem());
                String selectedID = "";
                // Scans all skills and takes the first one whose name equals the selection. When
                // none matches, the skill ID stays empty.
                for (Document doc : database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)) {
                    Skill skill = (Skill) Option.convert(doc);
                    if (skill.getName().equals(selectedName)) {
                        selectedID = skill.getID();
                        break;
                    }
                }
                
                yield Requirement.buildSkillRequirement(id, selectedID, (int)spRequiredValue.getValue());
                
            default:
                // Custom types resolve the selected name within the container chosen in cbType,
                // with an empty ID when it is not found.
                String type = StringToolkit.toString(cbType.getSelectedItem());
                name = StringToolkit.toString(cbRequired.getSelectedItem());
                idToMatch = DatabaseAccessor.getIDByName(database, type, name);
                yield Requirement.buildExplicitRequirement(id, type, idToMatch != null ? idToMatch : "");
        };
    }
}
