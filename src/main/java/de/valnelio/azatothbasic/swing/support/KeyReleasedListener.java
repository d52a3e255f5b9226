package de.valnelio.azatothbasic.swing.support;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Listens for key releases
 */
public class KeyReleasedListener implements KeyListener
{
	private final KeyEventAction keyReleasedAction;

	/**
	 * Create a new {@link KeyReleasedListener}
	 * @param keyReleasedAction the action to execute on a key release
	 */
	public KeyReleasedListener(KeyEventAction keyReleasedAction)
	{
		// Must not be null, because keyReleased calls it without a check.
		this.keyReleasedAction = keyReleasedAction;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{

	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Every release is forwarded unfiltered; presses and typed events do nothing.
		keyReleasedAction.keyAction(e);
	}

	@Override
	public void keyTyped(KeyEvent e)
	{

	}
}
