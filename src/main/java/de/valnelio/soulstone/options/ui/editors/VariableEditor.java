/*
 * Panel that edits one named variable: the variable "origin" gets a combo box of the given
 * origins, and any other name gets a text field. getText reads from whichever control was built.
 * The "x" button passes this panel to the listener.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VariableEditor extends JPanel {

    private static final long serialVersionUID = -9187348868800259761L;
    private JTextField tfText;
    private JComboBox<String> cbOrigin;
    private String name;

    public VariableEditor(String name, String initial, List<String> origins, EditorCallListener listener) {
        super(new BorderLayout());

        this.name = name;
        // Exactly one of cbOrigin and tfText is created, chosen by name; getText makes the same
        // check to read the matching control.
        if ("origin".equals(name)) {
            cbOrigin = new JComboBox<>();
            for (String origin : origins) {
                cbOrigin.addItem(origin);
            }

            // On a non-editable combo box, an initial value that is not in the list leaves the
            // selection on the first added origin.
            cbOrigin.setSelectedItem(initial);
            add(SwingToolkit.addLabel(StringToolkit.formatWord(name), cbOrigin, 70));
        } else {
            tfText = new JTextField(initial);
            tfText.setText(initial);
            add(SwingToolkit.addLabel(StringToolkit.formatWord(name), tfText, 70));
        }

        JButton bu = new JButton("x");
        bu.addActionListener(ae -> {
            listener.call(this);
        });
        add(bu, BorderLayout.EAST);
    }

    /**
     * Overrides Component.getName to return the variable name given to the constructor.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Origin values come from the selected item; text values are trimmed.
     */
    public String getText() {
        if ("origin".equals(name)) {
            return StringToolkit.toString(cbOrigin.getSelectedItem());
        }
        return tfText.getText().trim();
    }

}
