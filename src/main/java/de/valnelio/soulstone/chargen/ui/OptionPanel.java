package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.ConsoleDebugTimer;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.support.ParseInfo;
import de.valnelio.soulstone.chargen.ui.support.OptionListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Diese Klasse fasst alle Optionen eines Charakters zusammen und zeigt sie
 * mit ihren jeweiligen Labels als Auswahlboxen an.
 */
public class OptionPanel extends JPanel implements UIElement {
    private static final long serialVersionUID = 8754008361265809615L;
    public static final int LABEL_SIZE = 150;
    public static final int SPACING = 2;

    private static final int LEVEL_SEPARATOR_HEIGHT = 3;

    private AdditionPanel content;
    private AdditionPanel foreignContent;

    private CharacterManagement management; // Hierüber werden alle Charaktere und Optionen verwaltet.

    private MainPanel parent;

    /**
     * Neues OptionPanel erstellen.
     * @param parent Das unmittelbar übergeordnete MainPanel
     */
    public OptionPanel(MainPanel parent) {
        super(new BorderLayout());
        this.parent = parent;

        JPanel paMain = new JPanel(new BorderLayout());
        JScrollPane jsp = new JScrollPane(paMain, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(jsp);
        paMain.setBackground(ColorDB.BACKGROUND_DEACTIVATED);

        content = new AdditionPanel(SPACING);
        content.setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
        content.setOpaque(true);

        foreignContent = new AdditionPanel(SPACING);
        foreignContent.setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
        foreignContent.setOpaque(true);

        // Only content is attached here; foreignContent is handed out through getForeignContent().
        paMain.add(content, BorderLayout.NORTH);
        management = this.parent.getCharacterManagement();
    }

    /**
     * Gibt zurück, ob ein {@link Slot} in diesem OptionPanel angezeigt werden soll.
     * @param slot Slot
     * @return true, wenn der Slot hier angezeigt werden soll.
     */
    private boolean showHere(Slot slot) {
        // Returns true as soon as one legal type is not reserved for the StatPanel. A slot with no
        // legal types returns false and ends up in foreignContent.
        for( String optionType : slot.getLegalTypes() ) {
            if( StatPanel.SLOTS_FOR_STAT_PANEL.contains(optionType) )
                continue; // Diese Slot-Typen sollen ins StatPanel
            return true;
        }
        return false;
    }

    /**
     * Ruft alle Inhalte auf dieser Seite neu ab.
     * @see UIElement#update(CharacterBlueprint, Slot, Map)
     * @param optionMap Liste aller Optionen, die angezeigt werden sollen. Der Key ist der Qualifier des Slots (Slot.getSlotQualifier())
     */
    @Override
    public void update(CharacterBlueprint blueprint, Slot changedSlot, Map<String, List<Option>> optionMap) {
        // Both panels are cleared first. With a null blueprint they stay empty.
        content.reset();
        foreignContent.reset();

        Component focus = null;
        if(blueprint != null ) {
            // Copying into a set collapses picks that are equal to each other.
            Set<Choice> pickedChoices = new HashSet<>(); // Diese Choices einzeln abarbeiten
            for( Choice choice : blueprint.getPicked(management) )
                pickedChoices.add(choice);

            // Choices whose option no longer resolves are dropped here. The match at the selection
            // loop can then call getOption(management).getID() without a null check.
            List<Choice> choicesToRemove = new ArrayList<>(); // Choices, die nicht mehr existieren
            for( Choice choice : pickedChoices ) {
                if( choice.getOption(management) == null ) {
                    choicesToRemove.add(choice); // Darf nicht aktiv aus der Liste entfernt werden, bringt Iterator komplett durcheinander
                }
            }
            for( Choice c : choicesToRemove )
                pickedChoices.remove(c);

            int lastSlotLevel = 0;
            List<Slot> slots = blueprint.getSlots(management);
            for( Slot slot : slots ) {
                if( slot.isItemOrEnchantmentSlot() ) continue; // Hier NICHT anzeigen

                int currentSlotLevel = slot.getLevel();
                if( showHere(slot) ) {
                    // A separator is added only for slots shown in this panel, and only when the
                    // level rises. Slots at level 0 never get one. The first level-1 slot does.
                    // Hidden slots do not advance lastSlotLevel.
                    if (lastSlotLevel < currentSlotLevel) {
                        content.append(SwingToolkit.buildSpace(LEVEL_SEPARATOR_HEIGHT));
                        lastSlotLevel = currentSlotLevel;
                    }
                }

                JComboBox<Option> cb = new JComboBox<>();
                // Index 0 is always the empty choice. The fallback below selects it when no pick
                // matched.
                cb.addItem(Option.EMPTY); // Leere Auswahl für Slot hinzufügen
                String qualifier = slot.getSlotQualifier();
                if( optionMap.containsKey(qualifier) ) {
                    List<Option> options = optionMap.get(qualifier);
                    for (Option opt : options) {
                        cb.addItem(opt);

                        for (Choice pick : pickedChoices) {
                            // If several picks match this option, the combo box keeps the last
                            // match.
                            if (currentSlotLevel == pick.getLevel() && slot.getSlotName().equals(pick.getSlot()) && pick.getOption(management).getID().equals(opt.getID()))
                                cb.setSelectedItem(opt);
                        }
                    }
                }
                cb.setRenderer(OptionListCellRenderer.getInstance(management));
                if( cb.getSelectedIndex() < 0 )
                    cb.setSelectedIndex(0);
                // The listener is added only after the initial selection is set, so restoring the
                // saved pick does not fire selected() and pick the option again.
                cb.addActionListener(ae -> selected(ae, slot, (Option) cb.getSelectedItem(), blueprint));
                // A click shows the details of the current option again without changing the pick.
                // Nothing is shown for the empty choice.
                cb.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        final Option o = (Option) cb.getSelectedItem();
                        if( o != null && o != Option.EMPTY ) {
                            final Path otherPath = blueprint.getOtherPathForOption(o, management);
                            ParseInfo parseInfo = new ParseInfo(otherPath, slot);
                            parent.showOption(o, parseInfo);
                        }
                    }
                });
                int slotLevel = slot.getLevel();
                String label = (slotLevel > 0 ? ("Level " + slotLevel) : "Basic") + " - ";
                String slotName = slot.getSlotName();
                if (slotName.startsWith("path")) {
                    // Slot names like "path<N>" are zero-based: "path0" becomes "primary path",
                    // and "path3" becomes "4th path". A non-numeric suffix makes parseInt throw
                    // NumberFormatException.
                    int index = Integer.parseInt(slotName.substring("path".length()));
                    switch (index) {
                        case 0 ->
                                slotName = "primary path";
                        case 1 ->
                                slotName = "secondary path";
                        case 2 ->
                                slotName = "tertiary path";
                        default ->
                                slotName = (index + 1) + "th path";
                    }
                }
                label = label + StringToolkit.capitalizeFirst(slotName);
                // foreignContent is never added to this panel. Its rows appear only where
                // getForeignContent() is placed.
                if( showHere(slot) )
                    content.append(SwingToolkit.addLabel(label, cb, LABEL_SIZE));
                else
                    foreignContent.append(SwingToolkit.addLabel(label, cb, LABEL_SIZE)); // Diese Anzeigen gehören theoretisch woanders hin
                // The focus is requested only after updateUI. Then the box of the changed slot is
                // already part of the rebuilt panel.
                if (slot != null && changedSlot != null && slot.getID().equals(changedSlot.getID())) {
                    focus = cb;
                }
            }
        }

        content.updateUI();
        foreignContent.updateUI();
        if (focus != null) { // Focus auf die Auswahlbox des geänderten Slots setzen
            focus.requestFocusInWindow();
        }
    }

    public JComponent getForeignContent() {
        return foreignContent;
    }

    /**
     * Eine Auswahl für einen Slot wurde vom User getroffen.<br/>
     * Dann muss diese Auswahl in das aktuelle Blueprint übernommen werden. Dabei wird
     * {@link de.valnelio.soulstone.chargen.management.CharacterManagement} benutzt.
     * @param event Action der JComboBox, in der die Auswahl getroffen wurde
     * @param slot Betroffener Slot
     * @param option Neu gewählte Option
     * @param blueprint Das zum Slot zugeordnete Blueprint
     */
    private void selected(ActionEvent event, Slot slot, Option option, CharacterBlueprint blueprint) {
        ConsoleDebugTimer t = new ConsoleDebugTimer();
        // The pick is stored before parent.update, so the refresh sees the new choice.
        management.pickOption(blueprint, new Choice(slot.getLevel(), slot.getSlotName(), option, slot.getKeywords()));
        t.print();

        parent.update(blueprint, slot); // MainPanel aktualisieren
        t.print();

        final Path otherPath = blueprint.getOtherPathForOption(option, management);
        ParseInfo parseInfo = new ParseInfo(otherPath, slot);
        parent.showOption(option, parseInfo);
        t.print();
    }
}
