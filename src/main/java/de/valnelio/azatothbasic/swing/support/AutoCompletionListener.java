package de.valnelio.azatothbasic.swing.support;

import de.valnelio.azatothbasic.swing.AutoCompletionField;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyListener for a {@link AutoCompletionField}
 */
public class AutoCompletionListener implements KeyListener
{
	/**
	 * Whether any operation was started from this listener that has not finished yet
	 */
	private boolean isActive = false;
	/**
	 * The text before a key was pressed
	 */
	private String previousText;
	/**
	 * The caret position before a key was pressed
	 */
	private int previousCaretPosition;

	/**
	 * Create a new KeyListener for a {@link AutoCompletionField}
	 * @param source The field to read the text from
	 */
	public AutoCompletionListener(AutoCompletionField source)
	{
		// previousCaretPosition starts at 0 whatever the field's actual caret is.
		previousText = source.getText();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{

	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		AutoCompletionField source = getSource(e);
		// When suppressEvents() returns true the release is ignored entirely, and the recorded
		// text and caret stay as they were.
		if (!source.suppressEvents())
		{
			isActive = true;
			try
			{

				// Both text and caret must differ from the recorded state; a change in only one of
				// them triggers nothing and is not recorded.
				if (hasChanged(source))
				{
					source.displayAutoCompletion();
					// State is recorded after displayAutoCompletion, so the next comparison uses
					// the field as that call left it rather than as typed.
					previousText = source.getText();
					previousCaretPosition = source.getCaretPosition();
				}
			}
			finally
			{
				isActive = false;
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{

	}

	/**
	 * Whether any operation was started from this listener that has not finished yet
	 * @return {@code true} iff any operation was started from this listener that has not finished yet, {@code false} otherwise
	 */
	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * Get the source component of the {@link KeyEvent}.
	 * @param e the {@link KeyEvent}
	 * @return the source component of the {@link KeyEvent}, cast as a {@link AutoCompletionField}
	 */
	private AutoCompletionField getSource(KeyEvent e)
	{
		// Throws ClassCastException if this listener is attached to a component that is not an
		// AutoCompletionField.
		return (AutoCompletionField) e.getSource();
	}

	/**
	 * Whether the auto completion field has changed both its text and its caret position
	 * @param source the field to read the text from
	 * @return {@code true} iff both the text and the caret position of the auto completion field have changed
	 */
	private boolean hasChanged(AutoCompletionField source)
	{
		if (hasChangedText(source) && hasChangedCaretPosition(source))
		{
		return true;}
        return false;
	}

	/**
	 * Whether the text in the input field has changed since this listener was last called
	 * @param source the field to read the text from
	 * @return {@code true} iff the text in the input field has changed since this listener was last called
	 */
	private boolean hasChangedText(AutoCompletionField source)
	{
		return !previousText.equals(source.getText());
	}

	/**
	 * Whether the caret position in the input field has changed since this listener was last called
	 * @param source the field to read the caret position from
	 * @return {@code true} iff the caret position in the input field has changed since this listener was last called
	 */
	private boolean hasChangedCaretPosition(AutoCompletionField source)
	{
		if (previousCaretPosition != source.getCaretPosition())
		{
		return true;}
        return false;
	}
}
