package de.valnelio.azatothbasic.swing.support;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Listens for key presses
 */
public class KeyPressedListener implements KeyListener
{
	private final KeyEventAction keyPressedAction;

	/**
	 * Create a new {@link KeyPressedListener}
	 * @param keyPressedAction the action to execute on a key press
	 */
	public KeyPressedListener(KeyEventAction keyPressedAction)
	{
		// Must not be null, because keyPressed calls it without a check.
		this.keyPressedAction = keyPressedAction;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Every press is forwarded unfiltered; releases and typed events do nothing.
		keyPressedAction.keyAction(e);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{

	}

	@Override
	public void keyTyped(KeyEvent e)
	{

	}
}
