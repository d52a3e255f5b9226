/*
 * Runs TelegramBot instances against a local Bot API server that all tests share. Each test
 * creates its own bot account and uses its own chat ID, so messages and updates do not mix. A test
 * usually subscribes a listener, starts polling and posts a user message through the account. It
 * then waits with eventually for the listener, the recorded messages or a callback answer. The
 * message list of a chat holds the user's posts and the bot's outgoing messages in order, which is
 * why indexes such as 1 and 2 pick out the bot's replies.
 */
package de.valnelio.yogsothothcommunication.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import botapi.TelegramBotApiStandIn;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.telegram.behaviors.TelegramSpamBehavior;
import de.valnelio.yogsothothcommunication.telegram.constructs.TelegramGalleryType;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramGallery;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramInlineKeyboard;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramInlineKeyboardButton;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessage;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramReplyKeyboard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The bot against the Bot API stand-in in stubs/telegram, which listens on 127.0.0.1:443; this JVM resolves
 * api.telegram.org to it through stubs/telegram/hosts.
 */
public class TelegramBotTest {

	static {
		// Must be set before this JVM's first name lookup.
		System.setProperty("jdk.net.hosts.file", "stubs/telegram/hosts");
	}

	/**
	 * Upper bound for every wait in this class, including acquiring the port and the test timeout.
	 */
	private static final long TIMEOUT_MS = 30000;

	/**
	 * Shared by all tests; it is started once in startApi and stopped once in stopApi.
	 */
	private static TelegramBotApiStandIn api;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startApi() throws Exception {
		// Confirms the hosts file took effect before any bot talks to the API.
		assertTrue("api.telegram.org must resolve to this machine", InetAddress.getByName("api.telegram.org").isLoopbackAddress());
		// the bot's port is fixed, so a test of another build on this machine may hold it for a while
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// Construction is retried every second while it throws a RuntimeException, and the last
		// exception is rethrown once 30 seconds have passed.
		while (api == null) {
			try {
				api = new TelegramBotApiStandIn(443);
			}
			catch (RuntimeException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	@Test
	public void textMessageReachesListenerWithItsChatIDAndTheReplyArrives() {
		TelegramBotApiStandIn.Bot account = api.createBot("echo");
		TelegramBot bot = new TelegramBot(config(account));
		List<Long> chatIDs = Collections.synchronizedList(new ArrayList<>());
		// The listener receives the bot as source, so the echo goes out through the same bot.
		bot.subscribe((source, text, user, chatID) -> {
			chatIDs.add(chatID);
			source.sendText(chatID, "echo " + text);
		});
		bot.start();
		account.postMessage(4711, "hello");
		assertTrue(eventually(() -> !chatIDs.isEmpty()));
		assertEquals(List.of(4711L), chatIDs);
		// The chat then holds two messages: the posted hello and, at index 1, the bot's echo.
		assertTrue(eventually(() -> account.getMessages(4711).size() == 2));
		assertEquals("echo hello", account.getMessages(4711).get(1).getString("text"));
	}

	@Test
	public void pageButtonEditsTheGallery() {
		TelegramBotApiStandIn.Bot account = api.createBot("gallery");
		TelegramBot bot = new TelegramBot(config(account));
		bot.start();
		// A message from the chat comes first, so the gallery becomes the chat's second message.
		account.postMessage(4712, "/gallery");
		bot.sendGallery(4712, new Pages(TelegramGalleryType.PAGINATION_ONLY, 3, 3));
		JSONObject gallery = account.getMessages(4712).get(1);
		assertEquals("start", gallery.getString("text"));
		// Pressing button 2 asks for the page with index 1, which Pages renders as page 2. The
		// gallery message is edited in place, so index 1 changes its text and no new message
		// appears.
		String query = account.pressButton(4712, gallery.getLong("message_id"), "2");
		assertTrue(eventually(() -> account.getMessages(4712).get(1).getString("text").equals("page 2")));
		// The callback query must also be answered.
		assertTrue(eventually(() -> account.getAnswer(query) != null));
	}

	@Test(timeout = TIMEOUT_MS)
	public void galleryWithoutColumnCountPutsItsButtonsInOneRow() {
		TelegramBotApiStandIn.Bot account = api.createBot("columns");
		// The bot is never started here; sending a gallery does not need polling.
		TelegramBot bot = new TelegramBot(config(account));
		account.postMessage(4713, "/gallery");
		// With a column count of 0, two pages and no titles, the assertions expect one row holding
		// two buttons.
		bot.sendGallery(4713, new Pages(TelegramGalleryType.PAGINATION_AND_TITLES, 0, 2));
		JSONArray rows = account.getMessages(4713).get(1).getJSONObject("reply_markup").getJSONArray("inline_keyboard");
		assertEquals(1, rows.length());
		assertEquals(2, rows.getJSONArray(0).length());
	}

	@Test
	public void callbackReachesTheCallbackListenerAndIsAnswered() {
		TelegramBotApiStandIn.Bot account = api.createBot("callback");
		TelegramBot bot = new TelegramBot(config(account));
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		// The document the listener returns becomes the answer to the callback query, here with
		// the text noted.
		bot.setCallbackListener((source, data, user, chatID, messageID) -> {
			calls.add(data + " in " + chatID);
			MutableDocument answer = new SimpleDocument();
			answer.put("text", "noted");
			return answer;
		});
		bot.start();
		account.postMessage(4714, "/vote");
		TelegramMessage question = new TelegramMessage("Yes or no?");
		TelegramInlineKeyboard keyboard = new TelegramInlineKeyboard();
		keyboard.addButtonRow(new TelegramInlineKeyboardButton("Yes", "vote-yes"), new TelegramInlineKeyboardButton("No", "vote-no"));
		question.setInlineKeyboard(keyboard);
		Document sent = bot.send(4714, question);
		// The message ID sits under result in the API response that send returns.
		String query = account.pressButton(4714, sent.tryGetLong(0, "result", "message_id"), "Yes");
		assertTrue(eventually(() -> account.getAnswer(query) != null));
		assertEquals("noted", account.getAnswer(query).getString("text"));
		// The listener sees the pressed button's data, vote-yes, not its label Yes, together with
		// the chat ID.
		assertEquals(List.of("vote-yes in 4714"), calls);
	}

	@Test
	public void messageWithAReplyKeyboardBuiltRowByRowIsSent() {
		TelegramBotApiStandIn.Bot account = api.createBot("keyboard");
		TelegramBot bot = new TelegramBot(config(account));
		account.postMessage(4717, "/start");
		TelegramMessage message = new TelegramMessage("Pick one");
		TelegramReplyKeyboard keyboard = new TelegramReplyKeyboard();
		keyboard.addButtonRow("Yes", "No");
		message.setReplyKeyboard(keyboard);
		// Only checks that sending yields a response document.
		assertNotNull(bot.send(4717, message));
	}

	@Test
	public void offsetFileLetsARestartedBotSkipWhatItHasSeen() throws Exception {
		TelegramBotApiStandIn.Bot account = api.createBot("restart");
		File offsets = new File(this.folder.getRoot(), "offsets.txt");
		TelegramBotConfig config = config(account);
		// Both bots use this file, which lets the restarted one carry on from what the first
		// recorded.
		config.idPersistence = offsets;
		TelegramBot first = new TelegramBot(config);
		// the first bot's process ends after its first poll, before that poll is confirmed by the next
		HttpRequestClient client = first.client;
		// The replacement passes its first request to the original client and throws on every
		// later one.
		first.client = new HttpRequestClient(new HttpRequestClientConfig()) {
			boolean polled = false;

			@Override
			public Document process(Request request) throws RequestProcessingException {
				if (this.polled) {
					throw new RequestProcessingException("process ended", request, null);
				}
				this.polled = true;
				return client.process(request);
			}
		};
		account.postMessage(4715, "seen");
		first.start();
		// Waits until the file has three lines with the third being 1; lines returns an empty list
		// while the file is missing or unreadable.
		assertTrue(eventually(() -> offsets.exists() && lines(offsets).size() == 3 && lines(offsets).get(2).equals("1")));

		account.postMessage(4715, "new");
		config = config(account);
		config.idPersistence = offsets;
		TelegramBot restarted = new TelegramBot(config);
		List<String> texts = Collections.synchronizedList(new ArrayList<>());
		restarted.subscribe((source, text, user, chatID) -> texts.add(text));
		restarted.start();
		assertTrue(eventually(() -> texts.contains("new")));
		// seen reached the first bot before the restart, so the restarted bot must report only
		// new.
		assertEquals(List.of("new"), texts);
	}

	@Test
	public void spamBehaviourDropsASecondMessageFromABusyChat() {
		TelegramBotApiStandIn.Bot account = api.createBot("busy");
		TelegramBotConfig config = config(account);
		// With this behaviour, a message from a chat whose previous message is still being handled
		// is dropped and answered with an error text.
		config.spamBehavior = TelegramSpamBehavior.DROP_WITH_ERROR;
		TelegramBot bot = new TelegramBot(config);
		List<String> texts = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch release = new CountDownLatch(1);
		// The listener blocks on the latch, keeping chat 4716 busy until release.countDown runs.
		bot.subscribe((source, text, user, chatID) -> {
			texts.add(text);
			try {
				release.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		bot.start();
		account.postMessage(4716, "first");
		assertTrue(eventually(() -> texts.size() == 1));
		account.postMessage(4716, "second");
		// The chat now holds three messages: first, second and the bot's error reply.
		assertTrue(eventually(() -> account.getMessages(4716).size() == 3));
		release.countDown();
		// The error text includes the configured botName, testbot.
		assertEquals("`Please wait for testbot to respond before sending more chats`", account.getMessages(4716).get(2).getString("text"));
		assertEquals(List.of("first"), texts);
	}

	/**
	 * Each bot gets its account's token, certificate checking switched off for the HTTPS server on
	 * port 443, and short polling intervals of 100 and 50 ms so that tests see updates quickly.
	 */
	private static TelegramBotConfig config(TelegramBotApiStandIn.Bot account) {
		TelegramBotConfig config = new TelegramBotConfig();
		config.botName = "testbot";
		config.authToken = account.getToken();
		config.trustAllServerCertificates = true;
		config.updateInMS = 100;
		config.shortUpdateInMS = 50;
		return config;
	}

	/**
	 * Any read error, a missing file included, gives an empty list, so polling callers keep
	 * waiting instead of failing.
	 */
	private static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath());
		}
		catch (Exception e) {
			return List.of();
		}
	}

	/**
	 * Returns false on timeout or interruption instead of throwing, so callers wrap it in
	 * assertTrue.
	 */
	private static boolean eventually(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A gallery of numbered pages.
	 */
	private static class Pages implements TelegramGallery {

		private final TelegramGalleryType type;

		/**
		 * Returned as the preferred column count; galleryWithoutColumnCountPutsItsButtonsInOneRow
		 * passes 0.
		 */
		private final int columns;

		/**
		 * Number of browsable pages the gallery reports.
		 */
		private final int pages;

		Pages(TelegramGalleryType type, int columns, int pages) {
			this.type = type;
			this.columns = columns;
			this.pages = pages;
		}

		@Override
		public int getPreferredColumnCount() {
			return this.columns;
		}

		@Override
		public TelegramMessage getStartPage() {
			return new TelegramMessage("start");
		}

		@Override
		public TelegramGalleryType getGalleryType() {
			return this.type;
		}

		@Override
		public int getBrowsablePageCount() {
			return this.pages;
		}

		@Override
		public TelegramMessage getBrowsablePage(int pageIndex) {
			// Page indexes are zero-based and shown one-based, so index 1 renders as page 2.
			return new TelegramMessage("page " + (pageIndex + 1));
		}

		@Override
		public List<String> getTitles() {
			// No titles are offered, and getTitledPage accordingly returns null.
			return List.of();
		}

		@Override
		public TelegramMessage getTitledPage(String title) {
			return null;
		}

		@Override
		public List<String> getActions() {
			return List.of();
		}

		@Override
		public boolean callAction(String action) {
			return false;
		}

		@Override
		public void expire() {
		}
	}
}
