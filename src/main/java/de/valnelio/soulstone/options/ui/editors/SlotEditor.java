/*
 * Swing panel that edits one Slot. The constructor copies the slot's level, name, keywords, legal
 * types, path sources, overwrite category and replacement texts into controls, and getSlot reads
 * those controls back into a new Slot. Legal types are kept in the typeFields list, and every add
 * or remove rebuilds paTypeFields from that list. The replacement areas and the overwrite-category
 * field are built once and only shown inside a modal dialog opened on demand, so their text
 * survives between openings. Removing or moving the whole editor is left to the two listeners,
 * which receive this panel as their argument.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class SlotEditor extends JPanel {

    private static final long serialVersionUID = 8458206471696910282L;

    /**
     * Suggestion list shared by every type field; it is set in the constructor before any field is
     * created and reused by addTypeField.
     */
    private List<String> autoCompletionTexts;

    private JSpinner spLevel;
    private JCheckBox cbLevel;
    private JTextField tfSlotName;
    private JTextField tfKeywords;
    private List<AutoCompletionField> typeFields;
    private JPanel paTypeFields;

    private JCheckBox cbPrimaryPath;
    private JCheckBox cbSecondaryPath;

    private JTextField tfOverwriteCategory;
    /**
     * Holds at least ten areas, one per replacement position; a blank area stands for an empty
     * entry, so positions stay fixed.
     */
    private List<JTextArea> taReplacements;

    public SlotEditor(Slot slot, EditorCallListener removeListener, EditorCallListener shoveListener) {
        super(new BorderLayout());

        int level = slot.getLevel();
        cbLevel = new JCheckBox();
        // The lambda reads spLevel only when the box is clicked, so assigning spLevel after this
        // listener is registered is fine.
        cbLevel.addActionListener(ae -> {
            spLevel.setEnabled(cbLevel.isSelected());
        });
        // A level of 0 means the slot has no level; the spinner still needs a value in 1..100, so
        // it shows 1 and is disabled, and getSlot turns an unticked box back into 0.
        if (level == 0) {
            spLevel = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
            cbLevel.setSelected(false);
            spLevel.setEnabled(false);
        } else {
            // SpinnerNumberModel rejects an initial value outside its bounds, so a stored level
            // must lie in 1..100 here.
            spLevel = new JSpinner(new SpinnerNumberModel(slot.getLevel(), 1, 100, 1));
            cbLevel.setSelected(true);
        }

        tfSlotName = new JTextField(slot.getSlotName());
        String keywordString = ListToolkit.convertToString(slot.getKeywords(), "; ");
        tfKeywords = new JTextField(keywordString);

        JPanel paButtons = new JPanel(new GridLayout(0, 1));
        JButton bu = new JButton("^");
        bu.addActionListener(ae -> {
            removeListener.call(this);
        });
        paButtons.add(bu);
        // The size is measured while the label is still "^" and is then reused for this remove
        // button and the shove button, so both have the same size.
        Dimension buSize = bu.getPreferredSize();
        bu.setText("x");
        bu.setPreferredSize(buSize);
        // The shove button is added only when a shoveListener is given.
        if (shoveListener != null) {
            bu = new JButton("^");
            bu.addActionListener(ae -> {
                shoveListener.call(this);
            });
            bu.setPreferredSize(buSize);
            paButtons.add(bu);
        }

        bu = new JButton("+");
        bu.addActionListener(ae -> {
            addTypeField();
        });
        paButtons.add(bu);
        JPanel paButtonHost = new JPanel(new BorderLayout());
        paButtonHost.add(paButtons, BorderLayout.NORTH);
        add(paButtonHost, BorderLayout.EAST);

        // Three columns: the "Legal types:" label takes the first cell, so the first row holds two
        // type fields and later rows hold three.
        paTypeFields = new JPanel(new GridLayout(0, 3, 2, 2));
        autoCompletionTexts = ListToolkit.convertToList(new String[]{"basic", "boon", "exploit", "perk", "skill", "trait", "expertise", "keystone", "utility"});

        typeFields = new ArrayList<>();
        for (String type : slot.getLegalTypes()) {
            typeFields.add(new AutoCompletionField(type, 2, autoCompletionTexts));
        }
        JPanel paMid = new JPanel(new BorderLayout(2, 2));
        paMid.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        paMid.add(tfSlotName, BorderLayout.CENTER);
        JPanel paLevel = new JPanel(new BorderLayout(2, 2));
        paLevel.add(spLevel, BorderLayout.CENTER);
        paLevel.add(cbLevel, BorderLayout.EAST);
        paMid.add(paLevel, BorderLayout.EAST);
        paMid.add(new JLabel(" Slot name: "), BorderLayout.WEST);

        cbPrimaryPath = new JCheckBox("1st path");
        // Path sources are stored as the strings "path0" and "path1"; getSlot writes them back the
        // same way.
        cbPrimaryPath.setSelected(slot.getSources().contains("path0"));
        cbSecondaryPath = new JCheckBox("2nd path");
        cbSecondaryPath.setSelected(slot.getSources().contains("path1"));

        JButton buReplacements = new JButton("Replacements");
        buReplacements.addActionListener(ae -> {
            showReplacementDialog();
        });

        JPanel paSources = new JPanel(new GridLayout(0, 3));
        paSources.add(cbPrimaryPath);
        paSources.add(cbSecondaryPath);
        paSources.add(buReplacements);

        AdditionPanel paMidHost = new AdditionPanel(2);
        paMidHost.append(paMid);
        paMidHost.append(paSources);
        paMidHost.append(SwingToolkit.addLabel("keywords (by ';', start with '!' to hide)", tfKeywords, 65));
        paMidHost.append(paTypeFields);
        paMidHost.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        add(SwingToolkit.addLabel("Slot", paMidHost, 70), BorderLayout.CENTER);

        String category = slot.getOverwriteCategory();
        // A null category is shown as empty text; getSlot returns the trimmed text, so null comes
        // back as "".
        tfOverwriteCategory = new JTextField(category == null ? "" : category);

        taReplacements = new ArrayList<>();
        for (String replacement : slot.getReplacements()) {
            JTextArea ta = new JTextArea(replacement.trim());
            ta.setFont(tfOverwriteCategory.getFont());
            taReplacements.add(ta);
        }
        // Pads to ten areas: with 3 stored replacements, index runs from 3 to 9 and adds 7 empty
        // areas; with 12 or more, nothing is added.
        int index = taReplacements.size();
        while (index++ < 10) {
            JTextArea ta = new JTextArea();
            ta.setFont(tfOverwriteCategory.getFont());
            taReplacements.add(ta);
        }

        // Runs last, once typeFields is filled, to lay out the type fields with their remove
        // buttons.
        rebuildTypeFields();
    }

    /**
     * Opens a modal dialog that blocks until it is closed. It places the existing text areas and
     * category field inside, so edits stay in those components for getSlot to read.
     * getLocationOnScreen needs this panel to be showing on screen.
     */
    private void showReplacementDialog() {
        JDialog wnd = new JDialog();
        wnd.setTitle(new StringBuilder("Replacements in ").append(tfSlotName.getText().trim()).toString());
        Point location = getLocationOnScreen();
        wnd.setLocation(new Point(location.x - 50, location.y - 150));
        wnd.setAlwaysOnTop(true);
        wnd.setModal(true);
        wnd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        wnd.setSize(500, 600);
        wnd.setResizable(false);
        JPanel paReplacements = new JPanel(new BorderLayout(2, 2));
        paReplacements.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        paReplacements.add(SwingToolkit.addLabel("Overwrite category", tfOverwriteCategory, 110), BorderLayout.NORTH);

        // Two columns of scrollable areas numbered from 1. Each opening creates a new dialog that
        // re-parents the same components.
        JPanel paReplacementGrid = new JPanel(new GridLayout(0, 2));
        int index = 1;
        for (JTextArea ta : taReplacements) {
            JScrollPane jsp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            paReplacementGrid.add(SwingToolkit.addLabel("" + (index++), jsp, 20));
        }
        paReplacements.add(paReplacementGrid, BorderLayout.CENTER);
        wnd.add(paReplacements);
        wnd.setVisible(true);
    }

    /**
     * Clears and refills the grid from typeFields, giving each field its own "x" button that
     * removes exactly that field. updateUI then refreshes the panel.
     */
    private void rebuildTypeFields() {
        paTypeFields.removeAll();
        paTypeFields.add(new JLabel("Legal types:"));
        for (AutoCompletionField field : typeFields) {
            JPanel pa = new JPanel(new BorderLayout());
            pa.add(field, BorderLayout.CENTER);
            JButton bu = new JButton("x");
            bu.addActionListener(ae -> {
                removeTypeField(field);
            });
            pa.add(bu, BorderLayout.EAST);
            paTypeFields.add(pa);
        }
        paTypeFields.updateUI();
    }

    /**
     * The field and its text are dropped; getSlot no longer sees it.
     */
    private void removeTypeField(AutoCompletionField toRemove) {
        typeFields.remove(toRemove);
        rebuildTypeFields();
    }

    /**
     * New fields start empty; getSlot skips blank ones, so an unused field adds nothing.
     */
    private void addTypeField() {
        typeFields.add(new AutoCompletionField("", 2, autoCompletionTexts));
        rebuildTypeFields();
    }

    /**
     * Builds a new Slot from the current state of the controls on every call; the Slot passed to
     * the constructor is not touched.
     */
    public Slot getSlot() {
        int level = (cbLevel.isSelected() ? ((Integer) spLevel.getValue()) : 0);
        String slotName = tfSlotName.getText();
        List<String> legalTypes = typeFields.stream()
            .map(field -> field.getText())
            .filter(text -> !text.trim().isEmpty())
            .collect(Collectors.toList());
        // "race" and "destination" are always legal sources; only the two path sources depend on
        // the check boxes.
        ArrayList<String> legalSources = new ArrayList<>();
        legalSources.add("race");
        legalSources.add("destination");
        if (cbPrimaryPath.isSelected()) {
            legalSources.add("path0");
        }
        if (cbSecondaryPath.isSelected()) {
            legalSources.add("path1");
        }
        Slot result = new Slot(level, slotName, legalTypes, legalSources);
        // The factor is always 1, whatever the original slot had.
        result.setFactor(1);

        List<String> keywords = ListToolkit.convertToList(tfKeywords.getText(), ";", true);
        // List.remove returns true while an empty string remains, so the empty loop body removes
        // every empty keyword, for example those left by "a;;b".
        while (keywords.remove("")) {
        }
        result.setKeywords(keywords);

        // Blank areas become "" rather than being skipped, so each replacement keeps its numbered
        // position.
        List<String> replacements = new ArrayList<>();
        for (JTextArea ta : taReplacements) {
            String t = ta.getText();
            if (!StringToolkit.hasContent(t)) {
                replacements.add("");
            } else {
                replacements.add(t.trim());
            }
        }
        result.setReplacements(replacements);

        String textCategory = tfOverwriteCategory.getText().trim();
        result.setOverwriteCategory(textCategory);
        return result;
    }

}
