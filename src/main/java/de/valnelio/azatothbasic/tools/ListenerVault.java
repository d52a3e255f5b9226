/*
 * Keeps listeners of one type and runs an action on each of them in subscription order, collecting
 * failures instead of stopping.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.tools.support.TypeBasedAction;

import java.util.ArrayList;
import java.util.List;

public class ListenerVault<T> {

	private List<T> listeners;
	
	public ListenerVault() {
		this.listeners = new ArrayList<T>();
	}
	
	/**
	 * Nulls are ignored; adding the same listener twice makes it notified twice.
	 */
	public void subscribe(T listener) {
		if (listener != null) {
			this.add(listener);
		}
	}

	private synchronized void add(T listener) {
		this.listeners.add(listener);
	}
	
	public void unsubscribe(T listener) {
		if (listener != null) {
			this.remove(listener);
		}
	}

	/**
	 * Removes only the first matching entry.
	 */
	private synchronized void remove(T listener) {
		this.listeners.remove(listener);
	}
	
	public synchronized void unsubscribeAll() {
		this.listeners.clear();
	}
	
	public synchronized List<T> getListeners(){
		return new ArrayList<T>(this.listeners);
	}
	
	public List<Exception> notify(TypeBasedAction<T> action){
		List<Exception> exceptions = new ArrayList<Exception>();
		// Loops over a snapshot, so the action may subscribe or unsubscribe without disturbing
		// this loop; a throwing listener's exception is collected and the rest still run.
		for (T listener : this.getListeners()) {
			try{
				action.perform(listener);
			}catch (Exception e) {
				exceptions.add(e);
			}
		}
		return exceptions;
	}
}
