package de.valnelio.yogsothothcommunication.telegram;

import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.telegram.behaviors.TelegramKeyboardRemovalBehavior;
import de.valnelio.yogsothothcommunication.telegram.behaviors.TelegramSpamBehavior;

import java.io.File;

/**
 * The configuration for a Telegram Bot.
 */
public class TelegramBotConfig extends HttpRequestClientConfig {
	
	/**
	 * The bot name.
	 */
	public String botName;
	
	/**
	 * The token for authorization.
	 */
	public String authToken;
	
	/**
	 * The field defaults below are assigned after super(80) returns: updates every 1000 ms, or
	 * every 100 ms after recent requests, galleries last 300000 ms (5 minutes), and the pipeline
	 * uses one thread. botName, authToken and idPersistence start as null.
	 */
	public TelegramBotConfig() {
		super(80);
	}
	
	/**
	 * The interval (in ms) in that the bot updates.
	 */
	public int updateInMS = 1000;
	
	/**
	 * The interval (in ms) the bot updates when there WAS request recently.
	 */
	public int shortUpdateInMS = 100;
	
	/**
	 * The maximum time a message of a gallery will stay active.
	 */
	public int maxGalleryTimeInMS = 300000; // remove after 5 minutes of inactivty.
	
	/**
	 * If set use a deamon thread. Set this to false if something is running this as main thread.
	 */
	public boolean inDeamonThread = true;
	
	/**
	 * The file for the id persistence. If it is unset the old request offset will be lost after restart. In this case some messages will be processed twice.
	 */
	public File idPersistence;
	
	/**
	 * The number of threads for the message pipeline.
	 */
	public int threadCount = 1;
	
	/**
	 * The behavior to use on spam.
	 */
	public TelegramSpamBehavior spamBehavior = TelegramSpamBehavior.PROCESS_SYNCHRONOUS;
	
	/**
	 * The behavior to use by default for keyboard removal.
	 */
	public TelegramKeyboardRemovalBehavior keyboardRemoveBehavior = TelegramKeyboardRemovalBehavior.REMOVE_ON_EACH_MESSAGE;
}
