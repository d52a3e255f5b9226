/*
 * Records one state transition, the new state and the one it replaced, as a GlobalEvent;
 * Application.changeState creates one on each change and dispatches it to every listener whose
 * listensTo accepts this class.
 */
package de.valnelio.azatothbasic.application;

import de.valnelio.azatothbasic.toolkit.StringToolkit;

/**
 * This event is issued whenever the application's state has changed.
 */
public class ApplicationStateEvent implements GlobalEvent {

	private static final long serialVersionUID = 3126271881610202054L;

	private ApplicationState state;
	
	private ApplicationState formerState;
	
	public ApplicationStateEvent(ApplicationState state, ApplicationState formerState) {
		this.state = state;
		this.formerState = formerState;
	}
	
	public ApplicationState getState() {
		return state;
	}
	
	public ApplicationState getFormerState() {
		return formerState;
	}

	@Override
	public String toString() {
		// The debug log in Application.eventOccurred prints each event through this text.
		return StringToolkit.implode("Application state changed from ", formerState, " to ", state);
	}
	
}
