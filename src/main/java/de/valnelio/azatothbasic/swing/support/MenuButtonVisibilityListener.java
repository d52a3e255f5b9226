package de.valnelio.azatothbasic.swing.support;

import de.valnelio.azatothbasic.swing.MenuButton;

/**
 * Handles visibility change events for {@link MenuButton}s
 */
public interface MenuButtonVisibilityListener
{
	/**
	 * Called when the visibility for a {@link MenuButton} has changed
	 * @param source The menu button that caused the visibility change
	 * @param isVisible The menu button's new visibility state
	 */
	void visibilityChanged(final MenuButton source, boolean isVisible);
}
