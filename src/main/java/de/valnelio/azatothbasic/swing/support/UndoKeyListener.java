package de.valnelio.azatothbasic.swing.support;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.undo.UndoManager;

/**
 * Undoes on Ctrl+Z and redoes on Ctrl+Y
 */
public class UndoKeyListener implements KeyListener
{
	private final UndoManager manager;

	/**
	 * Create a new {@link UndoKeyListener}
	 * @param manager the manager that holds the edits
	 */
	public UndoKeyListener(UndoManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (!e.isControlDown())
			return;
		if (e.getKeyCode() == KeyEvent.VK_Z && manager.canUndo())
			manager.undo();
		else if (e.getKeyCode() == KeyEvent.VK_Y && manager.canRedo())
			manager.redo();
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
