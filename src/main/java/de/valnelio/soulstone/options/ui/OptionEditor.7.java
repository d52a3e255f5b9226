package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Panel for creating, copying, pasting and deleting options, driven by the current type and
 * context.
 */
public class OptionEditor extends JPanel {
    /**
     * Structural types that can't be used as the type of a new option.
     */
    private static final List<String> FORBIDDEN_OPTION_TYPES = ListToolkit.convertToList(new String[] { "race",
            "destination", "path", "subDocument", "item", "enchantment", "header", "pathSegment",
            "destinationType" });

    private Storage database;

    private Path unattachedPath;

    private Path everythingPath;

    private JList<Option> liOptions;

    private JPanel paButtons;

    /**
     * Selects the attachment choices and the submenu reloaded after a new option is stored.
     */
    private String currentType;

    /**
     * The option new entries are attached to; it is cast to Race, Destination, Path or Item
     * according to its type.
     */
    private Option currentContext;

    // Set when the bottom list has to be reloaded
    private boolean reloadBottomRequested;


    /**
     * Orders slots by ascending level and, within the same level, by slot name.
     */
    private int compareSlots(Slot slotA, Slot slotB) {
        int levelA = slotA.getLevel();
        int levelB = slotB.getLevel();
        if (levelA == levelB) {
            return slotA.getSlotName().compareTo(slotB.getSlotName());
        }
        return levelA -levelB;
    }

    private void newOption() {
        // Options can't be created while the everything view is the context.
        if ("everything".equals(currentContext.getName())) {
            JOptionPane.showMessageDialog(this, "You can't build an option with this context.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        //Build panel
        JPanel paChoice = new JPanel(new GridLayout(0, 1, 2, 2));
        AutoCompletionField tfType = new AutoCompletionField(ListToolkit.convertToList(new String[] { "exploit",
                "trait", "expertise", "keystone", "utility", "auto" }));
        tfType.setMinimumTextSize(1);
        JTextField tfName = new JTextField();

        JRadioButton rbSegment = new JRadioButton("segment");
        JRadioButton rbSingle = new JRadioButton("single");
        JRadioButton rbMainDestinations = new JRadioButton("main");
        JRadioButton rbOffDestinations = new JRadioButton("off");
        JRadioButton rbAllDestinations = new JRadioButton("all");
        ButtonGroup buttonGroup = new ButtonGroup();
        for (JRadioButton button : new JRadioButton[] { rbSegment, rbSingle, rbMainDestinations, rbOffDestinations,
                rbAllDestinations }) {
            buttonGroup.add(button);
        }
        rbSingle.setSelected(true);


        JTextArea taMessage = SwingToolkit.buildTextArea("Please choose what option to build.", false);
        JComboBox<String> cbAttachement = new JComboBox<>();
        boolean isUnattached = "unattached".equals(currentContext.getName());
        // Inside an item context the type is fixed to enchantment and the type field is not shown.
        if (currentType.equals("item")) {
            tfType.setText("enchantment");
        } else {
            paChoice.add(SwingToolkit.addLabel("Type", tfType, 70));
            // The generation modes are offered only for a concrete path; in every other view the
            // default "single" stays selected.
            if (currentType.equals("path") && !isUnattached) {
                JPanel paButtons = new JPanel(new GridLayout(1, 0));
                for (JRadioButton button : new JRadioButton[] { rbSegment, rbSingle, rbMainDestinations,
                        rbOffDestinations, rbAllDestinations }) {
                    paButtons.add(button);
                    button.addActionListener(ae -> {
                        setActivationOnButtonState(button, rbSegment, tfType);
                    });
                }
                paChoice.add(paButtons);
            }
        }
        paChoice.add(SwingToolkit.addLabel("Name", tfName, 70));
        // The unattached and item views get no attachment choice.
        if (!isUnattached && !currentType.equals("item")) {
            paChoice.add(SwingToolkit.addLabel("Attachement", cbAttachement, 70));
        }
        switch (currentType) {
            case "race":
                cbAttachement.addItem("Race " + currentContext.getName());
                cbAttachement.addItem("Family " + ((Race)currentContext).getRacialFamily());
                break;
            case "destination":
                for (String destinationType : ((Destination) currentContext).getDestinationTypes()) {
                    cbAttachement.addItem(destinationType);
                }
                break;
            case "path":
                cbAttachement.addItem("Path " + currentContext.getName());
                cbAttachement.addItem("Group " + ((Path) currentContext).getPathGroup());
                break;
        }

        JPanel paChoiceHost = new JPanel(new BorderLayout(2,2));
        paChoiceHost.add(taMessage, BorderLayout.NORTH);
        paChoiceHost.add(paChoice, BorderLayout.CENTER);

        boolean userDialog = true;
        int chosen = JOptionPane.CANCEL_OPTION;

        // The list is lowercased because the typed type is lowercased before the lookup, so
        // mixed-case entries like "subDocument" would otherwise never match.
        List<String> forbidden = FORBIDDEN_OPTION_TYPES.stream().map(s -> s.toLowerCase()).collect(Collectors.toList());
        if (currentContext != unattachedPath && currentContext != everythingPath) {
            // Skills may only be created in the unattached or everything views; everywhere else
            // they count as a forbidden type.
            forbidden.add("skill");
        }
        if (currentContext.getType().equals("item") || currentContext == everythingPath) {
            // Enchantments are allowed only when the context is an item or the everything path.
            forbidden.remove("enchantment");
        }
        // The dialog is shown again until the input is valid or the user cancels.
        while (userDialog) {
            chosen = JOptionPane.showConfirmDialog(this, paChoiceHost, "New option",
                    JOptionPane.OK_CANCEL_OPTION);

            boolean legalName = StringToolkit.isLegalName(tfName.getText().trim(), 3, false, true);
            // With "segment" chosen, the type field is disabled and its content is not checked for
            // legality.
            boolean legalType = rbSegment.isSelected() ||  StringToolkit.isLegalName(tfType.getText().trim(), 3,
                                    false, true);
            boolean forbiddenType = forbidden.contains(tfType.getText().trim().toLowerCase());

            if (chosen == JOptionPane.OK_OPTION && (!legalName || !legalType || forbiddenType)) {
                if (!legalName) {
                    taMessage.setText("Please use a name with at least 3 characters, not starting with a number.");
                } else if (!legalType) {
                    taMessage.setText("Please use a type with at least 3 characters that's not starting with a " +
                            "number.");
                } else if (forbiddenType) {
                    taMessage.setText("Please don't use a type from the following list: " + ListToolkit
                            .convertToString(forbidden, ", "));
                }
            } else {
                userDialog = false;
            }
            String name = tfName.getText().trim();
            if (chosen == JOptionPane.OK_OPTION) {
                // Names are compared only against documents of the typed type, so the same name
                // under another type is accepted.
                for (Document d : database.silentGetDocuments(tfType
                        .getText().trim().toLowerCase(), 0, Integer.MAX_VALUE)) {
                    CustomOption forComparison = new CustomOption(d);
                    if (name.equals(forComparison.getName())) {
                        taMessage.setText("Name " + name + " is already taken.");
                        // Setting the flag here overrides the exit decided above, so pressing OK
                        // with a taken name keeps the dialog open.
                        userDialog = true;
                        break;
                    }
                }
            }
        }
        if (chosen == JOptionPane.OK_OPTION) {
            if (rbSegment.isSelected()) {
                PathSegment segment = new PathSegment();
                segment.setName(tfName.getText().trim());
                List<PathSegment> segments = ((Path) currentContext).getSegments();
                segments.add(segment);
                ((Path) currentContext).setSegments(segments);
                database.silentStore("path", currentContext);
                reloadPathSubmenu(segment.getID());
            } else {
                String type = tfType.getText().trim().toLowerCase();
                String name = tfName.getText().trim();
                // Main, off and all each create one option per matching destination type.
                if (!rbSingle.isSelected()) {
                    String generatedID = null;
                    Path currentPath = (Path) currentContext;
                    // Main means the destination types this path requires; off means every other
                    // destination type known to the database.
                    List<String> mainDestinations = OptionEditor.getRequiredDestinationTypesForPath(currentPath);
                    List<String> destinations = new ArrayList<>();
                    for (String destinationType : DatabaseAccessor.getDestinationTypes(database)) {
                        if (rbAllDestinations.isSelected())
                            destinations.add(destinationType);
                        else if (rbMainDestinations.isSelected() && mainDestinations.contains(destinationType))
                            destinations.add(destinationType);
                        else if (rbOffDestinations.isSelected() && ! mainDestinations.contains(destinationType))
                            destinations.add(destinationType);
                    }
                    for (String destination : destinations) {
                        CustomOption generated = new CustomOption(type);
                        // A name "Foo" and destination type "bar" give an option named "Foo bar".
                        generated.setName(name + " " + destination);
                        generated.setMultiplePick(false);
                        List<Requirement> requirements = new ArrayList<>();
                        // The attachment chosen in the combo box applies to every generated option
                        // alike.
                        if (cbAttachement.getSelectedItem().equals("Path " + currentContext.getName())) {
                            requirements.add(Requirement.buildPathRequirement(null, (Path) currentContext));
                        } else {
                            requirements.add(Requirement.buildPathGroupRequirement(null, ((Path) currentContext).getPathGroup()));
                        }
                        requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(),
                        destination));

                        generated.setRequirements(requirements);
                        database.silentStore(type, generated);
                        // Only the first generated option is selected after the reload.
                        if (generatedID == null) {
                            generatedID = generated.getID();
                        }
                    }
                    reloadPathSubmenu(generatedID);
                } else {
                    CustomOption generated;
                    if (type.equals("skill")) {
                        // Skills are built as Skill under their own random ID and never get
                        // requirements attached.
                        generated = new Skill(StringToolkit.generateRandomID());
                    } else {
                        generated = new CustomOption(type);
                    }
                    generated.setName(name);
                    if (currentContext != null && !type.equals("skill")) {
                        List<Requirement> requirements = new ArrayList<>();
                        switch (currentContext.getType()) {
                            case "race":
                                if (cbAttachement.getSelectedItem().equals("Race " + currentContext.getName())) {
                                    requirements.add(Requirement.buildRaceRequirement(null,
                                            (Race) currentContext));
                                } else {
                                    requirements.add(Requirement.buildRacialFamilyRequirement(null,
                                            ((Race) currentContext).getRacialFamily()));
                                }
                                break;
                            case "destination":
                                requirements.add(Requirement.buildDestinationRequirement(null,
                                        cbAttachement.getSelectedItem().toString()));
                                break;
                            case "path":
                                if (cbAttachement.getSelectedItem().equals("Path " + currentContext.getName())) {
                                    requirements.add(Requirement.buildPathRequirement(null,
                                            (Path) currentContext));
                                } else {
                                    requirements.add(Requirement.buildPathGroupRequirement(null,
                                            ((Path) currentContext).getPathGroup()));
                                }
                                break;
                            case "item":
                                Requirement itemAttachment = Requirement.buildEquipmentItemRequirement(null, (Item)
                                        currentContext);
                                // An item attachment is wrapped in an OR requirement rather than
                                // added directly.
                                Requirement itemOrRequirement = Requirement.buildOrRequirement(null, itemAttachment);
                                requirements.add(itemOrRequirement);
                        }
                        // In the unattached view the requirements are built but discarded, so the
                        // option is stored without any.
                        if (!isUnattached) {
                            generated.setRequirements(requirements);
                        }
                    }

                    // Boons, perks and enchantments can be picked more than once; every other type
                    // only once.
                    switch (generated.getType()) {
                        case "boon":
                        case "perk":
                        case "enchantment":
                            generated.setMultiplePick(true);
                            break;
                        default:
                            generated.setMultiplePick(false);
                    }

                    database.silentStore(type, generated);
                    // Only the race, path and destination views are reloaded here; other views are
                    // not refreshed by this method.
                    switch (currentType) {
                        case "race":
                            reloadRaceSubmenu(generated.getID());
                            break;
                        case "path":
                            reloadPathSubmenu(generated.getID());
                            break;
                        case "destination":
                            reloadDestinationSubmenu(generated.getID());
                            break;
                    }
                }
            }
        }
    }


    /**
     * Only the segment button disables the field; since every radio button carries this listener,
     * picking any other one enables it again.
     */
    private void setActivationOnButtonState(JRadioButton buTriggering, JRadioButton buDeactivation,
                                            JTextField toDeactivate) {
        toDeactivate.setEnabled(buTriggering != buDeactivation);
    }

    /**
     * Structural types are skipped. Every other selected option is copied under a fresh random ID,
     * and all copies go into one JSON document under "options".
     */
    private void copyOptionToClipboard() {
        ArrayList<Document> copies = new ArrayList<>();
        for (Option selected : liOptions.getSelectedValuesList()) {
            if (selected != null) {
                switch (selected.getType()) {
                    case "path":
                    case "race":
                    case "destination":
                    case "destinationType":
                    case "pathSegment":
                    case "item":
                    case "subDocument":
                        break;
                    default:
                        MutableDocument copy = new SimpleDocument(StringToolkit.generateRandomID());
                        for (String key : selected.getKeys()) {
                            copy.put(key, selected.get(key));
                        }
                        copies.add(copy);
                }
            }
        }
        // Nothing is written to the clipboard when no selected option qualifies.
        if (!copies.isEmpty()) {
            MutableDocument doc = new SimpleDocument();
            doc.put("options", copies);
            StringToolkit.writeTextToClipboard(JSONConverter.getJSON(doc));
        }
    }

    private void copyOptionFromClipboard() {
        String text = StringToolkit.readTextFromClipboard();
        try {
            Document doc = JSONConverter.getDocument(text);
            List<Option> options = new ArrayList<>();
            for (Document d : doc.getDocumentList("options")) {
                // Documents that don't convert to an option are dropped.
                Option o = Option.convert(d);
                if (o != null) {
                    options.add(o);
                }
            }
            if (!options.isEmpty()) {
                int size = options.size();
                String typeText = size == 1?"Enter the type the option shall have.":
                        "Enter the type the " + size + " options shall have.";
                // The first option's type is offered as the default, and the entered type is
                // applied to all pasted options.
                String input = JOptionPane.showInputDialog(this, typeText,
                     options.get(0).getType());
                // A cancelled or empty input stores nothing, though the bottom list is still
                // flagged for reload.
                if (StringToolkit.hasContent(input)) {
                    input = input.toLowerCase();
                    for (Option o : options) {
                        o.setType(input);
                        database.silentStore(input, o);
                    }
                }
                reloadBottomRequested = true;
            }
        } catch (Exception e) {
            // The text isn't a valid JSON, aborting attempt.
        }
    }

    private void copyOption() {
        for (Option selected : liOptions.getSelectedValuesList()) {
            if (selected != null) {
                switch (selected.getType()) {
                    case "path":
                    case "race":
                    case "destination":
                    case "destinationType":
                    case "item":
                        break;
                    case "subDocument":
                        break;
                    case "pathSegment":
                        List<String> paths = DatabaseAccessor.getPaths(database);
                        // "NONE" is put first and preselected, so closing the dialog without a
                        // choice copies nothing.
                        paths.add(0, "NONE");
                        JList<String> list = new JList<>(paths.toArray(new String[paths.size()]));
                        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        list.setSelectedIndex(0);
                        JScrollPane jsp = new JScrollPane(list,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane
                                .HORIZONTAL_SCROLLBAR_NEVER);
                        jsp.setPreferredSize(new Dimension(400, 600));
                        JOptionPane.showMessageDialog(this, jsp, "Select a path to copy to",
                                JOptionPane.ERROR_MESSAGE, new ImageIcon());
                        String pathName = list.getSelectedValue();
                        if (!"NONE".equals(pathName)) {
                            Path p = DatabaseAccessor.getPath(database, pathName);
                            List<PathSegment> segments = p.getSegments();
                            // The copy takes over the segment's content under a fresh random ID.
                            MutableDocument doc = new SimpleDocument(StringToolkit.generateRandomID(), selected);
                            PathSegment newSegment = new PathSegment(doc);
                            String newName = JOptionPane.showInputDialog(this, "Enter new segment name",
                                    newSegment.getName());
                            if (StringToolkit.hasContent(newName)) {
                                newName = newName.trim();
                                newSegment.setName(newName);
                                segments.add(newSegment);

                                p.setSegments(segments);
                            }
                            database.silentStore("path", p);
                        }
                        break;
                    default:
                        MutableDocument copy = new SimpleDocument(StringToolkit.generateRandomID());
                        for (String key : selected.getKeys()) {
                            if (key.equals("name")) {
                                // The random suffix keeps the copy's name apart from the original
                                // and from earlier copies.
                                copy.put(key, selected.get(key) + " copy " + StringToolkit.generateRandomID());
                            } else {
                                copy.put(key, selected.get(key));
                            }
                        }
                        database.silentStore(selected.getType(), copy);
                        reloadBottomRequested = true;
                }
            }
        }
    }

    private void deleteOption() {
        List<Option> optionsToDelete = liOptions.getSelectedValuesList();
        List<String> optionsAsString = optionsToDelete.stream().map(o -> o.getName()).collect(Collectors.toList());
        String listAsString = "";
        // Starting at 2 puts the first line break after three names and then one after every five
        // more; with eight names the breaks fall after the third and the eighth.
        int count = 2;
        for (String optionName : optionsAsString) {
            listAsString += optionName;
            listAsString += ", ";
            count ++;
            if (count == 5) {
                listAsString += "\n";
                count = 0;
            }
        }
        // Strip the trailing separator, if any names were appended
        if (!listAsString.isEmpty()) {
            // A trailing break means the text ends in ", \n", so three characters are cut;
            // otherwise only the two-character ", " separator goes.
            if (StringToolkit.getLastCharacter(listAsString) == '\n') {
                listAsString = listAsString.substring(0, listAsString.length() -3);
            } else {
                listAsString = listAsString.substring(0, listAsString.length() -2);
            }
        }
        if ((! optionsToDelete.isEmpty()) && JOptionPane.showConfirmDialog(this, "Really delete " + listAsString +
                "?", "Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

            for (Option toDelete : optionsToDelete) {
                // Path segments live inside the current path, so they are removed from its segment
                // list and the path is stored again; all other options are deleted by type and ID.
                if (toDelete.getType().equals("pathSegment")) {
                    Path path = (Path) currentContext;
                    List<PathSegment> segments = path.getSegments();
                    PathSegment segmentToDelete = null;
                    for (PathSegment entry : segments) {
                        if (entry.getID().equals(toDelete.getID())) {
                            segmentToDelete = entry;
                            break;
                        }
                    }
                    if (segmentToDelete != null) {
                        segments.remove(segmentToDelete);
                        path.setSegments(segments);
                        database.silentStore("path", path);
                    }
                } else {
                    database.silentDelete(toDelete.getType(), toDelete.getID());
                }
            }
            reloadBottom(false);
        }
    }

}
