package de.valnelio.soulstone.chargen.ui.support;

/**
 * Action: executes some code, e.g. when triggered by an event.
 */
public interface Action {

	/**
	 * Executes this action.
	 */
	public void execute();
}
