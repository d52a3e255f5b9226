/*
 * Keeps a button's label and enabled state in step with the selection in a list of options,
 * updating on each selection event.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Option;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

/**
 * Helper class to change the label of a button only if the source control holds exactly one selected value.
 */
public class ButtonLabelOnOptionListChanger {

    private String prefix;
    private JButton button;

    public ButtonLabelOnOptionListChanger(String prefix, JList<Option> source, JButton button) {
        this.prefix = prefix;
        this.button = button;
        source.addListSelectionListener(se -> {
            change(source.getSelectedValuesList());
        });
    }

    /**
     * Example: with prefix "Edit " and one selected option of type "skill", the button reads "Edit
     * skill" and is enabled. With no selection, several selections, or a blank or "none" type, it
     * reads "Edit" and is disabled.
     */
    private void change(List<Option> chosenList) {
        boolean disable = true;
        if (chosenList.size() == 1) {
            String type = chosenList.get(0).getType();
            if (StringToolkit.hasContent(type) && !type.equals("none")) {
                button.setText(new StringBuilder(String.valueOf(prefix)).append(type).toString());
                button.setEnabled(true);
                disable = false;
            }
        }
        if (disable) {
            button.setText(prefix.trim());
            button.setEnabled(false);
        }
    }

}
