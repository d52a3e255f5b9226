package de.valnelio.yogsothothcommunication.telegram.behaviors;

/**
 * This defines some scenarios of behavior choice for keyboard removal.
 */
public enum TelegramKeyboardRemovalBehavior {

	/**
	 * Remove the keyboard upon every message send.
	 */
	REMOVE_ON_EACH_MESSAGE,
	
	/**
	 * Remove the keyboard only if it explicitely set.
	 */
	REMOVE_EXPLICITELY;
	
}
