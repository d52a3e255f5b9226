/*
 * A single lazily created list renderer that shows each option as a JLabel with its display name.
 * The name is built through CharacterManagement the first time an option id appears and is then
 * reused from a cache.
 */
package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Simple Singleton implementation to generate JLabels for all Options shown in a list.
 */
public class OptionListCellRenderer implements ListCellRenderer<Option> {

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static OptionListCellRenderer INSTANCE = null;

    /**
     * Get the single instance of the renderer.
     */
    public static synchronized OptionListCellRenderer getInstance(final CharacterManagement optionSource) {
        // Only the first caller's CharacterManagement is kept; arguments to later calls are
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new OptionListCellRenderer(optionSource);
        }
        return INSTANCE;
    }

    private CharacterManagement optionSource;
    /**
     * Entries are never removed, so a name stays as first built for as long as the renderer
     * exists.
     */
    private Map<String, String> optionNames;

    private OptionListCellRenderer(final CharacterManagement optionSource) {
        this.optionSource = optionSource;

        // Display names are cached per option id once they have been built.
        this.optionNames = new HashMap<>();
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Option> list, Option value, int index,
            boolean isSelected, boolean cellHasFocus) {

        String displayText;
        if (value == null) {
            displayText = " ";
        } else {
            String id = value.getID();
            // Options sharing an id share one cached name, even if they are different objects.
            if(!optionNames.containsKey(id)) {
                optionNames.put(id, value.getDisplayName(this.optionSource));
            }
            displayText = optionNames.get(id);
        }
        // A new label is created for each call, and the selection and focus flags are not used.
        return new JLabel(displayText);
    }

}
