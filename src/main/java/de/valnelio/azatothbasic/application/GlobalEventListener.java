package de.valnelio.azatothbasic.application;

/**
 * This interface is for objects, which want to be informed of
 * global events.
 */
public interface GlobalEventListener {

	/**
	 * Checks whether this <tt>GlobalEventListener</tt> is listening the passed class of
	 * <tt>GlobalEvent</tt>s.
	 * 
	 * @param c the class of the <tt>GlobalEvent</tt>
	 * 
	 * @return <code>true</code> if this listener listens to this class
	 */
	public boolean listensTo(Class<?> c);
	
	/**
	 * Handles the passed <tt>GlobalEvent</tt> depending on the class of <tt>ge</tt>.
	 * 
	 * @param ge the <tt>GlobalEvent</tt> to handle
	 */
	public void eventOccurred(GlobalEvent ge);
	
}
