package de.valnelio.yogsothothcommunication.telegram;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.telegram.behaviors.TelegramKeyboardRemovalBehavior;
import de.valnelio.yogsothothcommunication.telegram.behaviors.TelegramSpamBehavior;
import de.valnelio.yogsothothcommunication.telegram.constructs.DefaultTelegramCallbackListener;
import de.valnelio.yogsothothcommunication.telegram.constructs.TelegramGalleryHost;
import de.valnelio.yogsothothcommunication.telegram.exceptions.TelegramCommunicationException;
import de.valnelio.yogsothothcommunication.telegram.exceptions.TelegramSpamException;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramCallbackListener;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramGallery;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramMessageListener;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessage;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessageParseMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Telegram bot class to constantly receive updates from a bot chat
 */
public class TelegramBot {

	private static Logger log = LoggerFactory.getLogger(TelegramBot.class);
	public static String                        GALLERY_CALLBACK_PREFIX = "gal";
	private              boolean                started;
	private              int                    threadCount;
	private              boolean                inDeamonThread;
	private              int                    updateInMS;
	private              int                    shortUpdateInMS;
	private              int                    maxGalleryTimeInMS;
	private              String                 botName;
	private              File                   idPersistence;
	private              TelegramSpamBehavior spamBehavior;
	private              TelegramKeyboardRemovalBehavior keyboardRemovalBehavior;
	private              String                                requestURL;
	private              List<TelegramMessageListener>         messageListeners;
	private              TelegramCallbackListener              callbackListener;
	/**
	 * These three values are kept in the persistence file between runs.
	 */
	private              long                                  lastID;
	private              long                                  lastUpdateTime;
	private              long                                  lastUpdateNumber;
	private              boolean                               firstReadout;
	/**
	 * Guarded by this bot's monitor, as are taskQueue and galleries; every access goes through a
	 * synchronized method.
	 */
	private              Set<Long>                             lockedChatIDs;
	private              List<WorkerTask>                      taskQueue;
	private              Map<Long, TelegramGalleryHost>        galleries;
	HttpRequestClient client;

	/**
	 * create a bot from the given config
	 *
	 * @param config the config to use
	 *
	 * @throws IllegalArgumentException if some of the parameters of the config are invalid
	 */
	public TelegramBot(TelegramBotConfig config) throws IllegalArgumentException {

		if (!StringToolkit.hasContent(config.authToken)) {
			throw new IllegalArgumentException("Your bot needs an auth token");
		}

		if (!StringToolkit.hasContent(config.botName)) {
			throw new IllegalArgumentException("Your bot needs a name");
		}

		// Null disables persistence; a path that does not exist yet is accepted.
		if (config.idPersistence != null && config.idPersistence.isDirectory()) {
			throw new IllegalArgumentException("You can't specify a directory as persistence file");
		}

		if (config.updateInMS <= 0) {
			throw new IllegalArgumentException("update period must be positive");
		}

		if (config.shortUpdateInMS <= 0) {
			throw new IllegalArgumentException("update period must be positive");
		}

		if (config.maxGalleryTimeInMS <= 0) {
			throw new IllegalArgumentException("gallery expiration must be positive");
		}

		if (config.threadCount <= 0) {
			throw new IllegalArgumentException("Thread count must be positive");
		}

		this.requestURL = "https://api.telegram.org/bot" + config.authToken;
		this.updateInMS = config.updateInMS;
		this.shortUpdateInMS = config.shortUpdateInMS > 0 ? config.shortUpdateInMS : this.updateInMS;
		this.maxGalleryTimeInMS = config.maxGalleryTimeInMS;
		this.botName = config.botName;
		this.idPersistence = config.idPersistence;
		this.threadCount = config.threadCount;
		this.inDeamonThread = config.inDeamonThread;
		this.spamBehavior = config.spamBehavior;
		this.keyboardRemovalBehavior = config.keyboardRemoveBehavior;
		// The caller's config is changed in place: HTTPS, no explicit port, the Telegram host and
		// the bot endpoint. These must be set before the client is built from the config below.
		config.callHttps = true;
		config.port = -1;
		this.messageListeners = new ArrayList<>();
		this.callbackListener = DefaultTelegramCallbackListener.getInstance();
		this.lastID = -1;
		this.lastUpdateTime = 0;
		this.lastUpdateNumber = -1;
		this.firstReadout = true;
		this.lockedChatIDs = new HashSet<>();
		this.taskQueue = new ArrayList<>();
		this.galleries = new HashMap<>();
		config.address = "api.telegram.org";
		config.endpoint = ListToolkit.convertToList(new String[]{"bot" + config.authToken});
		this.client = new HttpRequestClient(config);
		this.started = false;
	}

	/**
	 * start listening
	 */
	public synchronized void start() {

		// A second call does nothing.
		if (!this.started) {

			for (int i = 0; i < this.threadCount; i++) {
				// Worker threads are always daemons. Only the update loop thread follows
				// inDeamonThread, so that flag alone decides whether the bot keeps the JVM alive.
				Thread tWorker = new Thread(TelegramBot.this::workerLoop);
				tWorker.setDaemon(true);
				tWorker.setName("Bot " + this.botName + " worker thread " + (i + 1));
				tWorker.start();
			}

			Thread t = new Thread(TelegramBot.this::getUpdateLoop);
			t.setDaemon(this.inDeamonThread);
			t.setName("Bot " + this.botName + " update loop");
			t.start();
			// the request URL contains the auth token, so only the host is logged
			log.info("Started telegram bot {}, listening to {} {}.", this.botName, "https://api.telegram.org", this.inDeamonThread ?
			                                                                                        "as deamon thread" :
			                                                                                        "as full thread");
			this.started = true;
		}
	}

	/**
	 * Call a method with the given parameters
	 *
	 * @param method     the method to call
	 * @param parameters the parameters
	 *
	 * @return the resulting Document
	 *
	 * @throws TelegramCommunicationException if the call failed
	 */
	public Document call(String method, Document parameters) throws TelegramCommunicationException {

		Request request = new Request(method, parameters);
		try {
			log.info("processing call {}", method);
			return this.client.process(request);
		}
		catch (RequestProcessingException e) {
			// Every client failure surfaces as TelegramCommunicationException carrying the method
			// and parameters.
			throw new TelegramCommunicationException(method, parameters, e);
		}
	}

	/**
	 * the loop running a worker task
	 */
	private void workerLoop() {

		// Sleep 1 ms while the queue is empty; after a task the next one is taken without pause so
		// a backlog drains back to back.
		int sleep = 1;
		while (true) {
			if (sleep > 0) {
				TimeToolkit.sleep(sleep);
			}
			WorkerTask task = getNextTask();
			if (task == null) {
				sleep = 1;
			}
			else {
				long currentChatID = task.getChatID();
				try {
					task.execute();
				}
				catch (Exception e) {
					log.warn("Task execution failed! This should never happen!", e);
				}
				finally {
					// Chats are locked only under these three behaviors, in addTask or
					// getNextTask, so only they release the lock here. The release sits in finally
					// so a failing task cannot leave its chat locked.
					if (currentChatID != 0) {
						switch (this.spamBehavior) {
							case PROCESS_SYNCHRONOUS:
							case DROP_WITH_ERROR:
							case DROP_SILENT:
								freeChat(currentChatID);
								break;
						}
					}
				}
				sleep = 0;
			}
		}
	}

	/**
	 * frees the given chat id
	 *
	 * @param userID the user id to free
	 */
	private synchronized void freeChat(long userID) {

		this.lockedChatIDs.remove(userID);
	}

	/**
	 * gets the next task
	 *
	 * @return the next task, if any.
	 */
	private synchronized WorkerTask getNextTask() {

		WorkerTask current;
		int size = this.taskQueue.size();
		Long chatID;
		// The index advances only when a task is skipped; a task that is taken is removed and
		// returned at once. Under PROCESS_SYNCHRONOUS the tasks of a locked chat stay queued in
		// their order. So one chat's tasks run one at a time, in arrival order, while other chats
		// go ahead.
		for (int i = 0; i < size; ) {
			current = this.taskQueue.get(i);
			chatID = current.getChatID();
			// Tasks with chat ID 0 are never tied to a chat lock and are handed out whatever the
			// spam behavior.
			if (chatID == 0) {
				this.taskQueue.remove(i);
				return current;
			}
			else {
				switch (this.spamBehavior) {
					case PROCESS_SYNCHRONOUS:
						if (!this.lockedChatIDs.contains(chatID)) {
							this.lockedChatIDs.add(chatID);
							this.taskQueue.remove(i);
							return current;
						}
						i++;
						break;
					default:
						this.taskQueue.remove(i);
						return current;
				}
			}
		}
		return null;
	}

	/**
	 * the loop for checking for new requests
	 */
	private void getUpdateLoop() {

		int exceptionCount = 0;
		boolean lastUpdateHadContent = true;
		while (true) {
			// The short interval follows a poll that found new updates, the long one an empty
			// poll; after a failed poll the previous choice stays. The first poll uses the short
			// interval.
			TimeToolkit.sleep(lastUpdateHadContent ? this.shortUpdateInMS : this.updateInMS);
			try {
				lastUpdateHadContent = processUpdates();
				exceptionCount = 0;
			}
			catch (TelegramCommunicationException e) {
				// Only the first failure in a row is a warning; repeats go to debug until a
				// successful poll resets the count.
				if (exceptionCount == 0) {
					log.warn("telegram bot {} update loop failed.", this.botName, e);
				}
				else {
					log.debug("telegram bot {} update loop failed again ({} times now).", this.botName, exceptionCount, e);
				}
				exceptionCount++;
			}
			// Gallery cleanup runs on every pass, even after a failed poll, and its errors cannot
			// end the loop.
			try {
				cleanGalleries();
			}
			catch (Exception e) {
				log.warn("telegram bot {} gallery cleanup failed.", this.botName, e);
			}
		}
	}

	/**
	 * process updates and tell whether any new ones were found
	 *
	 * @return true, if we found anything to do.
	 *
	 * @throws TelegramCommunicationException if this telegram bot fails.
	 */
	private boolean processUpdates() throws TelegramCommunicationException {

		boolean foundNewContent = false;
		// The persistence file is read only while lastID is negative. It holds three lines,
		// lastID, lastUpdateTime and lastUpdateNumber, in the order written further down.
		if (this.lastID < 0 && this.idPersistence != null) {
			try {
				String fileContent = FileToolkit.readFile(this.idPersistence);
				String[] lines = fileContent.split("\n");
				this.lastID = Long.parseLong(lines[0].trim());
				this.lastUpdateTime = Long.parseLong(lines[1].trim());
				this.lastUpdateNumber = Long.parseLong(lines[2].trim());
				long now = TimeToolkit.now();
				long diff = now - this.lastUpdateTime;
				// 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week. After that the stored numbers
				// are dropped and polling starts without an offset.
				if (diff >= 604800000) {
					log.info("A week has passed since the last message. Last message id is reset.");
					this.lastID = -1;
					this.lastUpdateTime = now;
					this.lastUpdateNumber = -1;
				}
			}
			catch (Exception e) {
				// Only the first failed readout is logged at debug, since a missing file is
				// expected before the first write.
				if (this.firstReadout) {
					log.debug("No persistence file yet.");
				}
				else {
					log.warn("could not read last id from file {}", this.idPersistence, e);
				}
			}
			this.firstReadout = false;
		}
		String command = "getUpdates";
		MutableDocument parameters = new SimpleDocument();
		// getUpdates treats offset as the first update to return and confirms all earlier ones, so
		// the last seen update_id plus one is sent, e.g. 500 gives 501. Without an offset,
		// unconfirmed updates are delivered again.
		if (this.lastUpdateNumber > 0) {
			parameters.put("offset", this.lastUpdateNumber + 1);
		}
		Document resultDoc = call(command, parameters);
		long former = this.lastUpdateNumber;
		this.lastUpdateNumber = processUpdateDocument(resultDoc);
		// Content counts as new only when the returned update_id is higher than the previous one;
		// only then is lastUpdateTime advanced.
		if (former < this.lastUpdateNumber) {
			foundNewContent = true;
		}
		if (foundNewContent) {
			this.lastUpdateTime = TimeToolkit.now();
		}
		// The file is overwritten after every poll in the three-line format read above; a write
		// failure is logged and polling goes on.
		if (this.idPersistence != null) {
			try {
				String persist = "" + this.lastID;
				persist += "\n";
				persist += this.lastUpdateTime;
				persist += "\n";
				persist += this.lastUpdateNumber;
				FileToolkit.writeStringToFile(this.idPersistence, persist, false);
			}
			catch (Exception e) {
				log.warn("Could not write last id to file {}", this.idPersistence, e);
			}
		}
		return foundNewContent;
	}

	/**
	 * clean up all galleries that have expired
	 */
	private synchronized void cleanGalleries() {

		long threshold = TimeToolkit.now() - this.maxGalleryTimeInMS;
		List<Long> expired = new ArrayList<>();
		// Expired IDs are collected first because removing from the map while iterating its key
		// set would throw ConcurrentModificationException. With maxGalleryTimeInMS 600000 and now
		// at 1000000, hosts last used before 400000 expire.
		for (long chatID : this.galleries.keySet()) {
			TelegramGalleryHost host = this.galleries.get(chatID);
			if (host.getLastInteraction() < threshold) {
				expired.add(chatID);
			}
		}
		for (long chatID : expired) {
			removeGallery(chatID, true);
		}
	}

	/**
	 * remove a gallery
	 *
	 * @param chatID  the user ID
	 * @param expired true to tell the gallery, remove or not
	 */
	private synchronized void removeGallery(long chatID, boolean expired) {

		if (this.galleries.containsKey(chatID)) {
			TelegramGalleryHost host = this.galleries.remove(chatID);
			if (host != null) {
				// The host is deactivated before its message is edited. The edit request runs
				// while this bot's monitor is held, so other synchronized methods wait for it.
				host.deactivate();
				TelegramGallery gallery = host.getGallery();
				long messageID = host.getMessageID();
				TelegramMessage msg;
				if (expired) {
					gallery.expire();
					log.debug("Gallery in chat {} expired.", chatID);
					msg = new TelegramMessage("`expired`");
				}
				else {
					msg = new TelegramMessage("`closed`");
				}
				msg.setParseMode(TelegramMessageParseMode.MARKDOWN);
				sendEdit(chatID, messageID, msg);
			}
		}
	}

	/**
	 * adds a gallery host to this bot
	 *
	 * @param host the host to add
	 */
	private synchronized void addGallery(TelegramGalleryHost host) {

		// One gallery per chat: an existing one is closed, not expired, before the new host takes
		// its place.
		removeGallery(host.getChatID(), false);
		this.galleries.put(host.getChatID(), host);
	}

	/**
	 * subscribe, i.e. add the given listener to this bot.
	 *
	 * @param listener the listener to add.
	 */
	public synchronized void subscribe(TelegramMessageListener listener) {

		if (listener != null) {
			this.messageListeners.add(listener);
		}
	}

	/**
	 * set the callback listener.
	 *
	 * @param callbackListener the callback listener.
	 */
	public void setCallbackListener(TelegramCallbackListener callbackListener) {

		if (callbackListener != null) {
			this.callbackListener = callbackListener;
		}
	}

	/**
	 * get a copy of the current listeners
	 *
	 * @return the list of listeners
	 */
	private synchronized List<TelegramMessageListener> getListeners() {

		return new ArrayList<>(this.messageListeners);
	}

	/**
	 * process the update document
	 *
	 * @param doc the update document
	 *
	 * @return the last update
	 */
	private long processUpdateDocument(Document doc) {

		// A missing "ok" counts as false; the response is then treated as an error and -1 is
		// returned.
		if (doc.tryGetBoolean(false, "ok")) {
			Document document = null;
			long lastMessage = -1;
			List<MutableDocument> documents = doc.getDocumentList("result");
			int successful = 0;
			for (Document entry : documents) {
				try {
					document = entry;
					if (document.has("message")) {
						proceedMessage(document.getDocument("message"));
						successful++;
					}
					else if (document.has("callback_query")) {
						proceedCallback(document.getDocument("callback_query"));
						successful++;
					}
					// update_id is read for every entry, also for ones that are neither message
					// nor callback, so the returned value is that of the last entry read. An entry
					// whose handler throws skips this read.
					try {
						lastMessage = document.getLong("update_id");
					}
					catch (DocumentEntryException e) {
						log.warn("Could not read update_id from document:\n{}", document);
					}
				}
				catch (Exception e) {
					log.warn("Could not proceed update:\n{}", document);
				}
			}
			if (successful > 0) {
				log.info("Received {} documents of which {} were actually processed.", documents.size(), successful);
			}
			else {
				log.debug("Received {} documents of which {} were actually processed.", documents.size(), successful);
			}
			return lastMessage;
		}
		else {
			log.warn("Update request resulted in error: {}", JSONConverter.getJSON(doc));
			return -1;
		}
	}

	/**
	 * queue the handling of a callback query
	 *
	 * @param callbackQuery the callback query document of the update
	 */
	private void proceedCallback(Document callbackQuery) {

		Document userDocument;
		long originalChatID;
		long originalMessageID;
		long callbackQueryID;
		String callbackData;
		try {
			userDocument = callbackQuery.getDocument("from");
			originalChatID = callbackQuery.tryGetLong(0, "message", "chat", "id");
			originalMessageID = callbackQuery.tryGetLong(0, "message", "message_id");
			callbackQueryID = callbackQuery.getLong("id");
			callbackData = callbackQuery.tryGetString(null, "data");
		}
		catch (Exception e) {
			userDocument = null;
			originalChatID = 0;
			originalMessageID = 0;
			callbackData = null;
			callbackQueryID = 0;
		}
		/**
		 * final stuff, due to the anonymous call
		 */
		final Document userDocumentFinal = userDocument;
		final long messageIDFinal = originalMessageID;
		final long callbackQueryIDFinal = callbackQueryID;
		final long originalChatIDFinal = originalChatID;
		final String callbackDataFinal = callbackData;
		WorkerTaskExecutable executable =
				() -> executeCallbackListener(callbackDataFinal, userDocumentFinal, originalChatIDFinal, messageIDFinal,
				                              callbackQueryIDFinal);
		WorkerTask task = new WorkerTask(executable, originalChatID);
		try {
			addTask(task);
		}
		catch (TelegramSpamException e) {
			sendMarkdown(e.getUserID(), "`Please wait for " + this.botName + " to respond before sending more chats`");
			Document defaultAnswer;
			try {
				defaultAnswer = DefaultTelegramCallbackListener.getInstance()
				                                               .proceedCallback(this, callbackDataFinal, userDocumentFinal,
				                                                                originalChatIDFinal, originalMessageID);
			}
			catch (Exception e2) {
				defaultAnswer = new SimpleDocument();
			}
			sendCallbackAnswer(userDocument, defaultAnswer, originalMessageID, callbackQueryID);
		}
	}

	/**
	 * queue the handling of a message
	 *
	 * @param message the message document of the update
	 */
	private void proceedMessage(Document message) {

		Document userDocument;
		long chatID;
		try {
			userDocument = message.getDocument("from");
			chatID = message.tryGetLong(0, "chat", "id");
		}
		catch (Exception e) {
			userDocument = null;
			chatID = 0;
		}
		final Document userDocumentFinal = userDocument;
		final long chatIDFinal = chatID;
		final String text = message.tryGetString(null, "text");
		WorkerTaskExecutable executable = () -> executeMessageListeners(userDocumentFinal, text, chatIDFinal);
		WorkerTask task = new WorkerTask(executable, chatID);
		try {
			addTask(task);
		}
		catch (TelegramSpamException e) {
			sendMarkdown(e.getUserID(), "`Please wait for " + this.botName + " to respond before sending more chats`");
		}
	}

	/**
	 * add this task to the list
	 *
	 * @param task the task to add
	 *
	 * @throws TelegramSpamException if spamBehvior is set to DROP_WITH_ERROR and the corresponding chat is locked
	 */
	private synchronized void addTask(WorkerTask task) throws TelegramSpamException {

		switch (this.spamBehavior) {
			case DROP_WITH_ERROR:
				long chatID = task.getChatID();
				// Under both DROP behaviors the chat is locked when the task is queued, not when
				// it runs. A second update from the same chat is turned away while the first is
				// still waiting or running, until the worker releases the lock.
				if (chatID != 0 && this.lockedChatIDs.contains(chatID)) {
					throw new TelegramSpamException(chatID);
				}
				else {
					this.taskQueue.add(task);
					this.lockedChatIDs.add(chatID);
				}
				break;
			case DROP_SILENT:
				chatID = task.getChatID();
				if (chatID != 0 && this.lockedChatIDs.contains(chatID)) {
					log.info("dropped a task from user {} due to spam.", chatID);
				}
				else {
					this.taskQueue.add(task);
					this.lockedChatIDs.add(chatID);
				}
				break;
			// Other behaviors queue without locking here; PROCESS_SYNCHRONOUS locks when a worker
			// takes the task.
			default:
				this.taskQueue.add(task);
		}
	}

	/**
	 * pass a message to all subscribed listeners
	 *
	 * @param userDocument the document of the sending user
	 * @param text         the message text
	 * @param chatID       the ID of the chat
	 */
	private void executeMessageListeners(Document userDocument, String text, long chatID) {

		// Iterates a copy, so listeners run without the bot's lock and a subscription during
		// dispatch does not affect the current one. A failing listener does not stop the rest.
		for (TelegramMessageListener listener : getListeners()) {
			try {
				listener.proceedMessage(this, text, userDocument, chatID);
			}
			catch (Exception e) {
				log.warn("Could not proceed {}. User:\n{}", text, userDocument, e);
			}
		}
	}

	/**
	 * handle a callback, either as gallery callback or via the callback listener, and answer it
	 *
	 * @param callbackData      the data of the callback
	 * @param user              the document of the user
	 * @param originalChatID    the ID of the chat
	 * @param originalMessageID the ID of the message the callback belongs to
	 * @param callbackQueryID   the ID of the callback query
	 */
	private void executeCallbackListener(String callbackData, Document user, long originalChatID, long originalMessageID,
	                                     long callbackQueryID) {

		Document answer;
		try {
			// Any callback data starting with GALLERY_CALLBACK_PREFIX goes to the galleries and
			// never reaches the callback listener, so listener data must not begin with it. Null
			// data goes to the listener.
			if (callbackData == null || !callbackData.startsWith(GALLERY_CALLBACK_PREFIX)) {
				answer = this.callbackListener.proceedCallback(this, callbackData, user, originalChatID, originalMessageID);
			}
			else {
				answer = new SimpleDocument();
				WorkerTaskExecutable executable = proceedGalleryCallback(originalChatID, originalMessageID, callbackData);
				if (executable != null) {
					executable.execute();
				}
			}
		}
		catch (Exception e) {
			log.warn("Could not proceed {} from {}. Using default answer (which does nothing). User:\n{}", callbackData,
			         originalMessageID, user, e);
			answer = DefaultTelegramCallbackListener.getInstance()
			                                        .proceedCallback(this, callbackData, user, originalChatID, originalMessageID);
		}
		sendCallbackAnswer(user, answer, originalMessageID, callbackQueryID);
	}

	/**
	 * process a gallery callback String.
	 *
	 * @param chatID            the ID of the chat
	 * @param originalMessageID the ID of the gallery message
	 * @param callbackData      the data of the callback, including the gallery prefix
	 */
	private synchronized WorkerTaskExecutable proceedGalleryCallback(long chatID, long originalMessageID, String callbackData) {

		if (this.galleries.containsKey(chatID)) {
			TelegramGalleryHost host = this.galleries.get(chatID);
			if (host == null) {
				// ignore
			}
			else {
				// The returned task runs after this method has left the bot's monitor, so a
				// gallery's own processing never holds the lock that addTask and getNextTask need.
				// The prefix is cut off first, e.g. "galnext" reaches the host as "next".
				return () -> host.process(callbackData.substring(GALLERY_CALLBACK_PREFIX.length()));
			}
		}
		else if (chatID != 0 && originalMessageID != 0) {
			TelegramMessage msg = new TelegramMessage("`closed`");
			msg.setParseMode(TelegramMessageParseMode.MARKDOWN);
			sendEdit(chatID, originalMessageID, msg);
		}
		return null;
	}

	/**
	 * send a String to a user, given the document of that user
	 *
	 * @param userDocument the document of the user
	 * @param text         the text to send
	 *
	 * @return the sent message
	 */
	public Document sendText(Document userDocument, String text) {

		if (userDocument != null) {
			return sendText(userDocument.tryGetLong(0, "id"), text);
		}
		return null;
	}

	/**
	 * send a String to a user, given the ID of that user
	 *
	 * @param userID the ID of the user
	 * @param text   the text to send
	 *
	 * @return the sent message
	 */
	public Document sendText(long userID, String text) {

		return send(userID, new TelegramMessage(text));
	}

	/**
	 * send some markdown
	 *
	 * @param userDocument the document of the user
	 * @param markdownCode the code send
	 *
	 * @return the sent message
	 */
	public Document sendMarkdown(Document userDocument, String markdownCode) {

		if (userDocument != null) {
			return sendMarkdown(userDocument.tryGetLong(0, "id"), markdownCode);
		}
		return null;
	}

	/**
	 * send some markdown
	 *
	 * @param userID       the ID of the user
	 * @param markdownCode the code send
	 *
	 * @return the sent message
	 */
	public Document sendMarkdown(long userID, String markdownCode) {

		TelegramMessage message = new TelegramMessage(markdownCode);
		message.setParseMode(TelegramMessageParseMode.MARKDOWN);
		return send(userID, message);
	}

	/**
	 * send a String to a user, given the document of that user
	 *
	 * @param userDocument the document of the user
	 * @param message      the text to send
	 *
	 * @return the sent message
	 */
	public Document send(Document userDocument, TelegramMessage message) {

		if (userDocument != null) {
			return send(userDocument.tryGetLong(0, "id"), message);
		}
		return null;
	}

	/**
	 * send a message to a user, given the ID of that user
	 *
	 * @param userID  the ID of the user
	 * @param message the text to send
	 *
	 * @return the message result, if any.
	 */
	public Document send(long userID, TelegramMessage message) {

		// Chat ID 0, a null message or text without content returns null and sends nothing. The
		// Document overloads end here with 0 when the user has no "id".
		if (userID != 0 && message != null && StringToolkit.hasContent(message.getText())) {
			MutableDocument parameters = new SimpleDocument();
			parameters.put("chat_id", userID);
			message.applyToParameterDocument(parameters);
			switch (this.keyboardRemovalBehavior) {
				case REMOVE_ON_EACH_MESSAGE:
					// A reply_markup set by the message wins; the removal is added only when none
					// is present.
					if (!parameters.has("reply_markup")) {
						MutableDocument removalMessage = new SimpleDocument();
						removalMessage.put("remove_keyboard", true);
						parameters.put("reply_markup", removalMessage);
					}
					break;
			}
			try {
				Document response = call("sendMessage", parameters);
				log.debug("Sent message '{}' to user {}.", message, userID);
				return response;
			}
			catch (TelegramCommunicationException e) {
				log.warn("Could not send message '{}' to user {}.", message, userID, e);
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * send a gallery to the given user
	 *
	 * @param userDocument the user to send to
	 * @param gallery      the gallery
	 */
	public void sendGallery(Document userDocument, TelegramGallery gallery) {

		if (userDocument != null) {
			sendGallery(userDocument.tryGetLong(0, "id"), gallery);
		}
	}

	/**
	 * send a gallery to the given user
	 *
	 * @param userID  the ID of the user to send to
	 * @param gallery the gallery
	 */
	public void sendGallery(long userID, TelegramGallery gallery) {

		try {
			TelegramGalleryHost host = new TelegramGalleryHost(this, gallery, userID);
			host.initialCall();
			// The host is registered only after its initial call succeeded; a failed gallery
			// leaves any earlier gallery of that chat in place.
			addGallery(host);
			log.debug("successfully added gallery for {}.", userID);
		}
		catch (TelegramCommunicationException e) {
			log.warn("Could not initialize gallery for {}.", userID, e);
		}
	}

	/**
	 * edit a message previously sent
	 *
	 * @param chatID    the ID of the chat the user is in
	 * @param messageID the id of the message to change
	 * @param message   the new message
	 */
	public void sendEdit(long chatID, long messageID, TelegramMessage message) {

		if (chatID != 0 && message != null && messageID != 0 && StringToolkit.hasContent(message.getText())) {
			MutableDocument parameters = new SimpleDocument();
			parameters.put("chat_id", chatID);
			parameters.put("message_id", messageID);
			message.applyToParameterDocument(parameters);
			try {
				call("editMessageText", parameters);
				log.debug("Edite message {} in chat {} like {}.", messageID, chatID, message);
			}
			catch (TelegramCommunicationException e) {
				log.warn("Could not edit message {} in chat {} like {}.", messageID, chatID, message, e);
			}
		}
	}

	/**
	 * answer a callback query
	 *
	 * @param user              the document of the user
	 * @param callbackAnswer    the answer parameters
	 * @param originalMessageID the ID of the message the callback belongs to
	 * @param callbackQueryID   the ID of the callback query
	 */
	private void sendCallbackAnswer(Document user, Document callbackAnswer, long originalMessageID, long callbackQueryID) {

		MutableDocument parameters = new SimpleDocument(callbackAnswer);
		parameters.put("callback_query_id", callbackQueryID);
		try {
			call("answerCallbackQuery", parameters);
			log.debug("Sent message '{}' to user {}.", parameters, user.tryGetLong(0, "id"));
		}
		catch (TelegramCommunicationException e) {
			log.warn("Could not send callback answer '{}' to user {}.", parameters, user.tryGetLong(0, "id"), e);
		}
	}

}
