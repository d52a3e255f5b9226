package botapi;

import io.undertow.Undertow;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for Telegram's Bot HTTP API on this machine, for the tests of TelegramBot. It is not Telegram and
 * never talks to it.
 * <p>
 * It serves, over HTTPS with JSON bodies at /bot&lt;token&gt;/&lt;method&gt;, the four methods TelegramBot calls:
 * getUpdates, sendMessage, editMessageText and answerCallbackQuery, for every bot made with {@link #createBot}.
 * Each bot keeps a queue of updates with increasing update_id (an offset confirms and drops all updates below it),
 * its private chats with their messages (message ids count up per chat; an edit changes the stored message) and
 * the callback queries with their answers. A test plays the users: {@link Bot#postMessage} sends a user's text,
 * {@link Bot#pressButton} presses an inline button of a stored message.
 * <p>
 * Its certificate is made at start with the JDK's keytool for api.telegram.org. A client reaches it by resolving
 * that name to 127.0.0.1 (e.g. -Djdk.net.hosts.file=stubs/telegram/hosts) and by trusting the certificate.
 */
public class TelegramBotApiStandIn {

	private static final String HOST = "api.telegram.org";

	private final Undertow server;

	private final Map<String, Bot> bots = new HashMap<>();

	private final SecureRandom random = new SecureRandom();

	private long nextBotID = 100001;

	/**
	 * Starts the stand-in on 127.0.0.1.
	 *
	 * @param port the HTTPS port, 443 for TelegramBot.
	 * @throws Exception if the certificate can't be made or the port can't be bound.
	 */
	public TelegramBotApiStandIn(int port) throws Exception {
		this.server = Undertow.builder().addHttpsListener(port, "127.0.0.1", makeSSLContext())
		                      .setHandler(exchange -> exchange.getRequestReceiver().receiveFullString(this::handle)).build();
		this.server.start();
	}

	/**
	 * Stops the server.
	 */
	public void stop() {
		this.server.stop();
	}

	/**
	 * Makes a new bot with its own token.
	 *
	 * @param name the bot's name.
	 * @return the bot.
	 */
	public synchronized Bot createBot(String name) {
		long id = this.nextBotID++;
		Bot bot = new Bot(id + ":" + Long.toHexString(this.random.nextLong()), new JSONObject().put("id", id).put("is_bot", true)
		                                                                                   .put("first_name", name).put("username", name));
		this.bots.put(bot.token, bot);
		return bot;
	}

	/**
	 * Answers one API call.
	 */
	private void handle(HttpServerExchange exchange, String body) {
		JSONObject answer;
		int status = 200;
		String[] path = exchange.getRequestPath().split("/");
		try {
			JSONObject parameters = body.isBlank() ? new JSONObject() : new JSONObject(body);
			Bot bot;
			synchronized (this) {
				bot = path.length == 3 && path[1].startsWith("bot") ? this.bots.get(path[1].substring(3)) : null;
			}
			if (bot == null) {
				throw new ApiException(401, "Unauthorized");
			}
			answer = new JSONObject().put("ok", true).put("result", bot.call(path[2], parameters));
		}
		catch (ApiException e) {
			status = e.code;
			answer = new JSONObject().put("ok", false).put("error_code", e.code).put("description", e.getMessage());
		}
		catch (Exception e) {
			status = 400;
			answer = new JSONObject().put("ok", false).put("error_code", 400).put("description", "Bad Request: " + e.getMessage());
		}
		exchange.setStatusCode(status);
		exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
		exchange.getResponseSender().send(answer.toString());
	}

	/**
	 * Makes a key pair and a self-signed certificate for the Telegram host name with keytool.
	 */
	private static SSLContext makeSSLContext() throws Exception {
		File file = File.createTempFile("telegram-standin", ".p12");
		file.delete();
		char[] password = "standin".toCharArray();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", HOST,
			                                     "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=" + HOST,
			                                     "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", file.getPath(),
			                                     "-storepass", new String(password)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		}
		finally {
			file.delete();
		}
	}

	/**
	 * An error answer of the API.
	 */
	private static class ApiException extends Exception {

		private static final long serialVersionUID = 1L;

		private final int code;

		ApiException(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	/**
	 * One bot: its token, its updates, its chats and its callback queries. Guarded by the stand-in's monitor.
	 */
	public class Bot {

		private final String token;

		private final JSONObject user;

		private final List<JSONObject> updates = new ArrayList<>();

		private final Map<Long, List<JSONObject>> chats = new HashMap<>();

		private final Map<String, JSONObject> callbackQueries = new HashMap<>();

		private final Map<String, JSONObject> answers = new HashMap<>();

		private long nextUpdateID = 1;

		private long nextQueryID = 1;

		private Bot(String token, JSONObject user) {
			this.token = token;
			this.user = user;
		}

		/**
		 * @return the token for the bot's config.
		 */
		public String getToken() {
			return this.token;
		}

		/**
		 * A user writes to the bot in their private chat, whose id is the user's id.
		 *
		 * @param userID the user's id.
		 * @param text   the text.
		 * @return the message id.
		 */
		public long postMessage(long userID, String text) {
			synchronized (TelegramBotApiStandIn.this) {
				JSONObject from = new JSONObject().put("id", userID).put("is_bot", false).put("first_name", "User " + userID);
				JSONObject message = newMessage(userID, from, text);
				this.chats.get(userID).add(message);
				addUpdate("message", new JSONObject(message.toString()));
				return message.getLong("message_id");
			}
		}

		/**
		 * The user of a private chat presses an inline button of a message the bot sent there.
		 *
		 * @param chatID    the chat.
		 * @param messageID the message.
		 * @param label     the button's text.
		 * @return the id of the callback query.
		 */
		public String pressButton(long chatID, long messageID, String label) {
			synchronized (TelegramBotApiStandIn.this) {
				JSONObject message = findMessage(chatID, messageID);
				if (message == null || !message.has("reply_markup")) {
					throw new IllegalArgumentException("No message " + messageID + " with buttons in chat " + chatID);
				}
				for (Object row : message.getJSONObject("reply_markup").getJSONArray("inline_keyboard")) {
					for (Object button : (JSONArray) row) {
						JSONObject b = (JSONObject) button;
						if (label.equals(b.getString("text")) && b.has("callback_data")) {
							String id = Long.toString(this.nextQueryID++);
							JSONObject query = new JSONObject().put("id", id)
							                                   .put("from", new JSONObject().put("id", chatID).put("is_bot", false)
							                                                                .put("first_name", "User " + chatID))
							                                   .put("message", new JSONObject(message.toString()))
							                                   .put("chat_instance", Long.toString(chatID))
							                                   .put("data", b.getString("callback_data"));
							this.callbackQueries.put(id, query);
							addUpdate("callback_query", query);
							return id;
						}
					}
				}
				throw new IllegalArgumentException("No button " + label + " on message " + messageID);
			}
		}

		/**
		 * @param chatID the chat.
		 * @return copies of the chat's messages, oldest first, both from the user and from the bot.
		 */
		public List<JSONObject> getMessages(long chatID) {
			synchronized (TelegramBotApiStandIn.this) {
				List<JSONObject> copy = new ArrayList<>();
				for (JSONObject message : this.chats.getOrDefault(chatID, new ArrayList<>())) {
					copy.add(new JSONObject(message.toString()));
				}
				return copy;
			}
		}

		/**
		 * @param queryID the callback query.
		 * @return a copy of the bot's answer to it, null while unanswered.
		 */
		public JSONObject getAnswer(String queryID) {
			synchronized (TelegramBotApiStandIn.this) {
				JSONObject answer = this.answers.get(queryID);
				return answer == null ? null : new JSONObject(answer.toString());
			}
		}

		/**
		 * Executes an API method.
		 */
		private Object call(String method, JSONObject parameters) throws ApiException {
			synchronized (TelegramBotApiStandIn.this) {
				switch (method) {
					case "getUpdates":
						return getUpdates(parameters);
					case "sendMessage":
						return sendMessage(parameters);
					case "editMessageText":
						return editMessageText(parameters);
					case "answerCallbackQuery":
						return answerCallbackQuery(parameters);
					default:
						throw new ApiException(404, "Not Found");
				}
			}
		}

		private JSONArray getUpdates(JSONObject parameters) {
			long offset = parameters.optLong("offset", 0);
			int limit = parameters.optInt("limit", 100);
			// An offset confirms every update below it; those are never sent again.
			this.updates.removeIf(update -> update.getLong("update_id") < offset);
			JSONArray result = new JSONArray();
			for (int i = 0; i < this.updates.size() && i < limit; i++) {
				result.put(this.updates.get(i));
			}
			return result;
		}

		private JSONObject sendMessage(JSONObject parameters) throws ApiException {
			long chatID = parameters.getLong("chat_id");
			if (!this.chats.containsKey(chatID)) {
				throw new ApiException(400, "Bad Request: chat not found");
			}
			JSONObject message = newMessage(chatID, this.user, checkText(parameters));
			putMarkup(message, parameters);
			this.chats.get(chatID).add(message);
			return message;
		}

		private JSONObject editMessageText(JSONObject parameters) throws ApiException {
			JSONObject message = findMessage(parameters.getLong("chat_id"), parameters.getLong("message_id"));
			if (message == null) {
				throw new ApiException(400, "Bad Request: message to edit not found");
			}
			if (message.getJSONObject("from").getLong("id") != this.user.getLong("id")) {
				throw new ApiException(400, "Bad Request: message can't be edited");
			}
			JSONObject edited = new JSONObject().put("text", checkText(parameters));
			putMarkup(edited, parameters);
			JSONObject oldMarkup = message.optJSONObject("reply_markup");
			JSONObject newMarkup = edited.optJSONObject("reply_markup");
			if (edited.getString("text").equals(message.getString("text"))
			    && (oldMarkup == null ? newMarkup == null : newMarkup != null && oldMarkup.similar(newMarkup))) {
				throw new ApiException(400, "Bad Request: message is not modified");
			}
			message.put("text", edited.getString("text"));
			message.remove("reply_markup");
			if (newMarkup != null) {
				message.put("reply_markup", newMarkup);
			}
			message.put("edit_date", System.currentTimeMillis() / 1000);
			return message;
		}

		private boolean answerCallbackQuery(JSONObject parameters) throws ApiException {
			String id = parameters.get("callback_query_id").toString();
			if (!this.callbackQueries.containsKey(id) || this.answers.containsKey(id)) {
				throw new ApiException(400, "Bad Request: query is too old and response timeout expired or query ID is invalid");
			}
			JSONObject answer = new JSONObject(parameters.toString());
			answer.remove("callback_query_id");
			this.answers.put(id, answer);
			return true;
		}

		/**
		 * @return the text of a send or edit, after Telegram's checks.
		 */
		private String checkText(JSONObject parameters) throws ApiException {
			String text = parameters.optString("text", "");
			if (text.isBlank()) {
				throw new ApiException(400, "Bad Request: message text is empty");
			}
			if (text.length() > 4096) {
				throw new ApiException(400, "Bad Request: message is too long");
			}
			String parseMode = parameters.optString("parse_mode", "").toLowerCase();
			if (!parseMode.isEmpty() && !parseMode.equals("markdown") && !parseMode.equals("markdownv2") && !parseMode.equals("html")) {
				throw new ApiException(400, "Bad Request: unsupported parse_mode");
			}
			return text;
		}

		/**
		 * Keeps an inline keyboard with the message, as Telegram returns it; reply keyboards are not kept.
		 */
		private void putMarkup(JSONObject message, JSONObject parameters) throws ApiException {
			JSONObject markup = parameters.optJSONObject("reply_markup");
			if (markup != null && markup.has("inline_keyboard")) {
				for (Object row : markup.getJSONArray("inline_keyboard")) {
					for (Object button : (JSONArray) row) {
						String data = ((JSONObject) button).optString("callback_data", "");
						if (data.getBytes(StandardCharsets.UTF_8).length > 64) {
							throw new ApiException(400, "Bad Request: BUTTON_DATA_INVALID");
						}
					}
				}
				message.put("reply_markup", new JSONObject().put("inline_keyboard", markup.getJSONArray("inline_keyboard")));
			}
		}

		private JSONObject newMessage(long chatID, JSONObject from, String text) {
			List<JSONObject> chat = this.chats.computeIfAbsent(chatID, id -> new ArrayList<>());
			long messageID = chat.isEmpty() ? 1 : chat.get(chat.size() - 1).getLong("message_id") + 1;
			return new JSONObject().put("message_id", messageID).put("from", from)
			                       .put("chat", new JSONObject().put("id", chatID).put("type", "private"))
			                       .put("date", System.currentTimeMillis() / 1000).put("text", text);
		}

		private JSONObject findMessage(long chatID, long messageID) {
			for (JSONObject message : this.chats.getOrDefault(chatID, new ArrayList<>())) {
				if (message.getLong("message_id") == messageID) {
					return message;
				}
			}
			return null;
		}

		private void addUpdate(String kind, JSONObject content) {
			this.updates.add(new JSONObject().put("update_id", this.nextUpdateID++).put(kind, content));
		}
	}
}
