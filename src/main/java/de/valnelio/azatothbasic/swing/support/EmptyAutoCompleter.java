/*
 * An AutoCompleter that leaves the field untouched on every call and never reports itself active.
 */
package de.valnelio.azatothbasic.swing.support;

/**
 * {@link AutoCompleter} which does nothing
 */
public class EmptyAutoCompleter implements AutoCompleter
{

	@Override
	public void displayNext()
	{

	}

	@Override
	public void displayPrevious()
	{

	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public void acceptSuggestion()
	{

	}
}
