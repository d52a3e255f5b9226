package de.valnelio.yogsothothcommunication.telegram.behaviors;

/**
 * This defines some scenarios of behavior choice for spam.
 */
public enum TelegramSpamBehavior {

	/**
	 * Process the message in a waiting queue, where it will send a message to the user about it.
	 */
	PROCESS_ASYNCHRONOUS, 
	
	/**
	 * Process the message immediately. Send no message.
	 */
	PROCESS_SYNCHRONOUS, 
	
	/**
	 * Drop the message with a reaction message.
	 */
	DROP_WITH_ERROR, 
	
	/**
	 * Drop the message without notification.
	 */
	DROP_SILENT;
	
}
