package de.valnelio.azatothbasic.tools;

/**
 * providing methods to report the current progress of a running action
 * you should not notify about finishing progress more than
 * once per protocol.
 */
public interface ProgressListener {

	/**
	 * notify that position i of l work has been finished
	 */
	public void notifyProgress(int i, int l);
	
}
