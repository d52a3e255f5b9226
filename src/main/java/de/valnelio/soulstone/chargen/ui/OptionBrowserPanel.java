/*
 * Builds the option browser tab: two option filter panels shown side by side, each constructed
 * from the same storage and character management passed in.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.ui.support.OptionFilterPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

public class OptionBrowserPanel extends JPanel {
	private static final long	serialVersionUID	= -3061981245461943638L;

	public OptionBrowserPanel(Storage database, CharacterManagement characterManagement) {
		super(new BorderLayout());
		Set<Option> options = new HashSet<>();
		Set<String> containers = database.silentGetContainers();
		for (String container : containers) {
			if (!container.equals("rules")) {
				for (Document document : database.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
					options.add(Option.convert(document));
				}
			}
		}
		// A one-row, two-column grid gives both filter panels equal width.
		JPanel paMain = new JPanel(new GridLayout(1, 2));
		paMain.add(new OptionFilterPanel(database, characterManagement));
		paMain.add(new OptionFilterPanel(database, characterManagement));
		add(paMain, BorderLayout.CENTER);
	}
}
