/*
 * Keeps a button's label equal to a fixed prefix followed by the item currently selected in a
 * combo box, updating it on each action event of that box.
 */
package de.valnelio.soulstone.options.ui.support;

import javax.swing.JButton;
import javax.swing.JComboBox;

public class ButtonLabelOnComboBoxChanger {

    private String prefix;
    private JButton button;

    public ButtonLabelOnComboBoxChanger(String prefix, JComboBox<String> source, JButton button) {
        this.prefix = prefix;
        this.button = button;
        source.addActionListener(ie -> {
            change((String) source.getSelectedItem());
        });
    }

    private void change(String text) {
        // String.valueOf turns a null prefix into "null"; a null selection is appended as "null"
        // too.
        button.setText(new StringBuilder(String.valueOf(prefix)).append(text).toString());
        button.updateUI();
    }

}
