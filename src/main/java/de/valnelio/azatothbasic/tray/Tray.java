/*
 * Adds a localized shutdown entry to the running application's tray menu, but only when the
 * platform supports a system tray.
 */
package de.valnelio.azatothbasic.tray;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.localization.Localization;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;

public final class Tray {

	private Tray() {
	}

	public static void addShutdownOption() {
		if (SystemTray.isSupported()) {
			PopupMenu menu = Application.getRunningApplication().getTrayMenu();
			MenuItem item = new MenuItem(Localization.translate("tray.shutdown"));
			// Looks the application up again at click time.
			item.addActionListener((e) -> Application.getRunningApplication().shutdown());
			menu.add(item);
		}
	}
}
