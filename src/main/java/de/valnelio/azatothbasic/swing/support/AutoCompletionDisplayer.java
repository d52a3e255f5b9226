package de.valnelio.azatothbasic.swing.support;

import de.valnelio.azatothbasic.swing.AutoCompletionField;

import java.util.List;

/**
 * Helper that displays autocompletion suggestions in an {@link AutoCompletionField} which delivers possible
 * autocomplete input
 */
public class AutoCompletionDisplayer implements AutoCompleter
{
	/**
	 * The autocompletion field this helper operates on
	 */
	private final AutoCompletionField source;
	/**
	 * The current user input that completes a possible result
	 */
	private final String key;
	/**
	 * The current possible results from the source autocompletion field
	 */
	private final List<String> suggestions;

	/**
	 * True only while displaySuggestion or acceptSuggestion is changing the source field; the
	 * finally blocks reset it even if that change throws.
	 */
	private boolean isActive;

	/**
	 * Construct a new autocompletion helper instance from a {@link AutoCompletionField}
	 * @param source the field this AutoCompletionDisplayer operates on. Returned suggestions during this object's
	 *               lifetime may be misleading if the autocomplete text in this field should change.
	 */
	public AutoCompletionDisplayer(AutoCompletionField source)
	{
		this.source = source;
		// Key and suggestions are read once here, so text typed after construction does not
		// refresh either of them.
		this.key = source.getText();
		this.suggestions = source.getEntries(key);
		this.isActive = false;
	}

	@Override
	public void displayNext()
	{
		if (suggestions.size() > 0)
		{
			displaySuggestion(suggestions.get(getNextIndex()));
		}
	}

	@Override
	public void displayPrevious()
	{
		if (suggestions.size() > 0)
		{
			displaySuggestion(suggestions.get(getPreviousIndex()));
		}
	}

	@Override
	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * Display a string as a possible autocompletion over the source autocompletion field.
	 * The entered text is replaced by the new string and everything from the previous text's end to the new text's end
	 * is marked so that it can continue to be typed over.
	 *
	 * @param word string to display as possible autocompletion
	 */
	private void displaySuggestion(String word)
	{
		isActive = true;
		try
		{
			source.setText(word);

			// The caret goes to the end first and is then moved back to the key's end, which
			// selects the completed tail. Example: key "pr" and word "print" select positions 2 to
			// 5, so typing replaces only "int".
			source.setCaretPosition(word.length());
			source.moveCaretPosition(key.length());
		}
		finally
		{
			isActive = false;
		}
	}

	/**
	 * Get the index of the currently displayed word in the possible word array.
	 */
	private int getCurrentIndex()
	{
		return getIndex(source.getText());
	}

	/**
	 * Get the index of a string in the possible words array
	 *
	 * @param suggestion string to get the index for
	 * @return index of the string or -1 if the string is not in the possible words list
	 */
	private int getIndex(String suggestion)
	{
		return suggestions.indexOf(suggestion);
	}

	/**
	 * Get the next index for the array of possible words.
	 */
	private int getNextIndex()
	{
		if (suggestions.size() == 0)
			return 0;
		// When the current text is not a suggestion, indexOf gives -1, so the next index starts at
		// 0.
		return (getCurrentIndex() + 1) % suggestions.size();
	}

	/**
	 * Get the previous index for the array of possible words.
	 */
	private int getPreviousIndex()
	{
		int size = suggestions.size();
		// Callers must ensure size > 0, because a zero size throws ArithmeticException here.
		// Adding size before the second modulo keeps the result non-negative, since % keeps the
		// sign. Example with size 3: current -1 gives (-2 % 3 + 3) % 3 = 1, and current 0 gives 2.
		return ((getCurrentIndex() - 1) % size + size) % size;
	}

	@Override
	public void acceptSuggestion()
	{
		isActive = true;
		try
		{
			source.unselect();
		}
		finally
		{
			isActive = false;
		}
	}
}
