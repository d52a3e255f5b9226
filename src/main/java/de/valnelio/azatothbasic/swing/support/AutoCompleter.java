package de.valnelio.azatothbasic.swing.support;

/**
 * Interface that controls the auto completion features of an {@link de.valnelio.azatothbasic.swing.AutoCompletionField}
 */
public interface AutoCompleter
{
	/**
	 * Auto complete the text to the next matching result.
	 */
	void displayNext();

	/**
	 * Auto complete the text to the previous matching result
	 */
	void displayPrevious();

	/**
	 * Accept the current auto completion as new user input
	 */
	void acceptSuggestion();

	/**
	 * Whether the auto completer currently is deleting auto completed text or adding new auto completed text.
	 * @return {@code true} iff the auto complete process is powering down or ramping up, {@code false} if the auto complete process is running normally.
	 */
	boolean isActive();
}
