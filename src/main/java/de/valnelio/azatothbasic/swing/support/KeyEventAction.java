package de.valnelio.azatothbasic.swing.support;

import java.awt.event.KeyEvent;

/**
 * Action for {@link java.awt.event.KeyListener}'s methods
 */
public interface KeyEventAction
{
	/**
	 * Execute some action on a key listener's method's call
	 * @param event KeyEvent that caused the listener method call
	 */
	void keyAction(KeyEvent event);
}
