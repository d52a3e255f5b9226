package de.valnelio.azatothbasic.swing.support;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.toolkit.support.Filter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Listener for a {@link JTextField} that permits only inputs accepted by its filter
 */
public class TextFieldValidator implements KeyListener
{
	/**
	 * The filter used to validate the text field
	 */
	private Filter<String> filter;
	/**
	 * The current accepted content of {@link #toValidate}
	 */
	private String currentContent;
	/**
	 * The text field this TextFieldValidator visits
	 */
	private JTextField toValidate;

	/**
	 * The semaphore to restrict access to the validator on multi-threads
	 */
	private Semaphore semaphore;

	/**
	 * Whether we actually validate the field or just return on each key release
	 */
	private boolean react;

	/**
	 * Create a new field validator
	 * @param toValidate field whose text should be validated
	 * @param filter filter which accepts or declines text input
	 */
	public TextFieldValidator(JTextField toValidate, Filter<String> filter)
	{
		this.filter = filter;
		this.toValidate = toValidate;
		this.semaphore = new Semaphore();
		// Starts empty, so the validateText call below either accepts the initial text or replaces
		// it with "".
		this.currentContent = "";
		this.react = true;
		toValidate.addKeyListener(this);
		validateText();
	}

	/**
	 * Validates the {@link #toValidate} field.
	 * The field's content is read under the write lock and checked by the filter. If the content is rejected, the field's content is replaced by the last accepted content.
	 */
	public void validateText()
	{
		boolean reactivateReaction = false;
		try
		{
			semaphore.lockWrite();
			if (react) // skip validation while a validation is already in progress
			{
                react = false;
                // Only the call that cleared react restores it in finally, so a nested call that
                // skipped validation cannot re-enable it early.
                reactivateReaction = true;
                String text = toValidate.getText();
                if (filter.accept(text))
                {
                    currentContent = text;
                } else
                {
                    // Rejected text is reverted to the last accepted content; currentContent
                    // changes only when the filter accepts.
                    toValidate.setText(currentContent);
                }
            }
		} finally
		{
		    if (reactivateReaction)
		    {
		        react = true;
            }
			semaphore.unlockWrite();
		}
	}

	@Override
	public void keyPressed(KeyEvent keyEvent)
	{
	}

	@Override
	public void keyReleased(KeyEvent keyEvent)
	{
		// Validation runs on release, so it sees the text after the key's edit has been applied.
		validateText();
	}

	@Override
	public void keyTyped(KeyEvent keyEvent)
	{
	}
}
