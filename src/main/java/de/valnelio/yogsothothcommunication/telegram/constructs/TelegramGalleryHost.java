package de.valnelio.yogsothothcommunication.telegram.constructs;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.telegram.TelegramBot;
import de.valnelio.yogsothothcommunication.telegram.exceptions.TelegramCommunicationException;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramGallery;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramInlineKeyboard;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramInlineKeyboardButton;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessage;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessageParseMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host for a gallery hosted on a user.
 */
public class TelegramGalleryHost {
		
	private static Logger log = LoggerFactory.getLogger(TelegramGalleryHost.class); 
	
	/**
	 * Prefix for a pagination callback.
	 */
	private static final String PREFIX_PAGINATION = "P";
	
	/**
	 * Prefix for a Title callback.
	 */
	private static final String PREFIX_TITLE = "T";
	
	/**
	 * Prefix for an action callback.
	 */
	private static final String PREFIX_ACTION = "A";
	
	/**
	 * The gallery hosted by this.
	 */
	private TelegramGallery gallery;
	
	/**
	 * The bot for access to Telegram.
	 */
	private TelegramBot bot;
	
	/**
	 * The user the gallery is hosted on.
	 */
	private long userID;
	
	/**
	 * The chat the gallery is running on.
	 */
	private long chatID;
	
	/**
	 * The messageID of the message representing this gallery.
	 */
	private long messageID;
	
	/**
	 * The maximum number the columns may have.
	 */
	private int maxColumnCount;
	
	/**
	 * The gallery is still active.
	 */
	private boolean active;
	
	/**
	 * The current page.
	 */
	private int currentPage;
	
	/**
	 * The last interaction.
	 */
	private long lastInteraction;
	
	/**
	 * If set this always shows the short pagination.
	 */
	private boolean forceShortPagination;
		
	/**
	 * The keyboard callback matchings.
	 */
	private Map<String, String> callbackMatchings;
	
	/**
	 * Creates a gallery host.
	 *
	 * @param bot the bot hosting the gallery.
	 * @param gallery the gallery to host.
	 * @param userID the id of the user this is running on.
	 */
	public TelegramGalleryHost(TelegramBot bot, TelegramGallery gallery, long userID) {
		this.gallery = gallery;
		this.bot = bot;
		this.userID = userID;
		this.callbackMatchings = new HashMap<>();
		currentPage = 0;
		active = false;
		// PAGINATION_ONLY allows 7 columns, matching the longest pagination. The in-a-row types
		// size one row to hold every button, for example 12 pages, 3 titles and 2 actions give
		// min(5, 12) + 3 + 2 = 10. Short pagination keeps the page buttons within those 5.
		switch (gallery.getGalleryType()) {
			case PAGINATION_ONLY:
				// up to seven items.
				maxColumnCount = 7;
				forceShortPagination = false;
				break;
			case TITLES_IN_A_ROW:
			case ACTION_IN_A_ROW:
			case PAGINATION_AND_TITLES_IN_A_ROW:
			case PAGINATION_AND_ACTIONS_IN_A_ROW:
			case TITLES_AND_ACTIONS_IN_A_ROW:
			case ALL_IN_A_ROW:
				// five pagination element at most.
				maxColumnCount = Math.min(5, gallery.getBrowsablePageCount());
				// plus all titles plus all actions
				maxColumnCount += gallery.getTitles().size();
				maxColumnCount += gallery.getActions().size();
				forceShortPagination = true;
				break;
			default:
				maxColumnCount = gallery.getPreferredColumnCount();
				forceShortPagination = false;
				break;
		
		}
		
	}
	
	/**
	 * Calls this gallery.
	 *
	 * @throws TelegramCommunicationException in the case of communication problems.
	 */
	public void initialCall() throws TelegramCommunicationException {
		lastInteraction = TimeToolkit.now();
		MutableDocument msg = new SimpleDocument();
		gallery.getStartPage().applyToParameterDocument(msg);
		// Building the keyboard registers its callback codes before the message is sent.
		msg.put("reply_markup", getKeyboard());
		msg.put("chat_id", userID);
		Document response = bot.call("sendMessage", msg);
		// A missing chat or message id reads as 0 and leaves the gallery inactive, so process()
		// ignores every callback.
		chatID = response.tryGetLong(0L, "result", "chat", "id");
		messageID = response.tryGetLong(0L, "result", "message_id");;
		if (chatID == 0 || messageID == 0) {
			log.warn("Coud not initialize gallery for user {}.", userID);
		} else {
			active = true;
			log.debug("Initialized gallery for user {} on chat {} and message {}.", userID, chatID, messageID);
		}
	}
	
	/**
	 * @return the gallery
	 */
	public TelegramGallery getGallery() {
		return gallery;
	}
	
	/**
	 * @return the lastInteraction
	 */
	public long getLastInteraction() {
		return lastInteraction;
	}
	
	/**
	 * @return the chatID
	 */
	public long getChatID() {
		return chatID;
	}
	
	/**
	 * @return the messageID
	 */
	public long getMessageID() {
		return messageID;
	}

	/**
	 * Processes a callback to this gallery.
	 *
	 * @param callbackCode the code for the callback.
	 */
	public void process(String callbackCode) {
		try {
			// Only codes registered by the most recent keyboard match, so buttons from an older
			// keyboard are ignored.
			if (active && callbackMatchings.containsKey(callbackCode)) {
				String callback = callbackMatchings.get(callbackCode);
				// The map is cleared so the keyboard built below registers only its own buttons.
				// If no keyboard is rebuilt, the map stays empty and later presses are ignored.
				callbackMatchings.clear();
				boolean addKeyboard = true;
				TelegramMessage editMessage = null;
				switch (callbackCode.substring(0, 1)) {
					case PREFIX_PAGINATION:
						// Pagination labels are 1-based, so label "4" selects page index 3.
						currentPage = Integer.parseInt(callback) - 1;
						editMessage =  gallery.getBrowsablePage(currentPage);
						break;
					case PREFIX_TITLE:
						currentPage = 0;
						editMessage =  gallery.getTitledPage(callback);
						break;
					case PREFIX_ACTION:
						// A true result replaces the message with "closed" and shows no keyboard.
						if (gallery.callAction(callback)) {
							editMessage = new TelegramMessage("`closed`");
							editMessage.setParseMode(TelegramMessageParseMode.MARKDOWN);
							addKeyboard = false;
							log.debug("closing gallery on {} - {} because action {} returned true.", chatID, messageID, callback);
						}
						break;
					default:
						throw new IllegalArgumentException("callback code unknown");
				}
				if (editMessage != null) {
					if (addKeyboard) {
						editMessage.setInlineKeyboard(getKeyboard());
					}
					bot.sendEdit(chatID, messageID, editMessage);
				}
				// update interaction time.
				lastInteraction = TimeToolkit.now();
			}
		} catch (Exception e) {
			// Unknown prefixes, unparsable page numbers and communication errors are all logged
			// here, never thrown.
			log.warn("Callback processing for {} in gallery for {} - {} failed.", callbackCode, chatID, messageID, e);
		}
	}
	
	/**
	 * Deactivates it. No command inputs will be processed anymore.
	 */
	public void deactivate() {
		active = false;
	}
	
	/**
	 * Gets the keyboard for this. Adds the callback matchings.
	 *
	 * @return the keyboard.
	 */
	private TelegramInlineKeyboard getKeyboard() {
		TelegramInlineKeyboard keyboard = new TelegramInlineKeyboard();
		List<TelegramInlineKeyboardButton> buttons = new ArrayList<>();
		TelegramGalleryType type = gallery.getGalleryType();
		// Each group fills full rows of maxColumnCount, and its remainder gets a row of its own
		// before the next group starts. An empty group adds no row.
		switch (type) {
			case PAGINATION_AND_TITLES:
			case PAGINATION_AND_ACTIONS:
			case TITLES_AND_ACTIONS:
			case ALL:
				if (type.isPaginationShown()) {
					buttons.addAll(getPaginationButtons());
				}
				add(keyboard, buttons, false);
				add(keyboard, buttons, true);
				if (type.areTitlesShown()) {
					buttons.addAll(getTitleButtons());
				}
				add(keyboard, buttons, false);
				add(keyboard, buttons, true);
				
				if (type.areActionsShown()) {
					buttons.addAll(getActionButtons());
				}
				add(keyboard, buttons, false);
				add(keyboard, buttons, true);
				break;
			// Pagination always gets one row of its own, however long. Titles and actions then
			// share wrapped rows.
			case ALL_PAGINATION_SEPARATE:
				if (type.isPaginationShown()) {
					buttons.addAll(getPaginationButtons());
				}
				add(keyboard, buttons, true);
				
				if (type.areTitlesShown()) {
					buttons.addAll(getTitleButtons());
				}
				
				if (type.areActionsShown()) {
					buttons.addAll(getActionButtons());
				}
				add(keyboard, buttons, false);
				add(keyboard, buttons, true);
				break;
			// All groups run together and wrap at maxColumnCount.
			default:
				if (type.isPaginationShown()) {
					buttons.addAll(getPaginationButtons());
				}
				if (type.areTitlesShown()) {
					buttons.addAll(getTitleButtons());
				}
				if (type.areActionsShown()) {
					buttons.addAll(getActionButtons());
				}
				add(keyboard, buttons, false);
				add(keyboard, buttons, true);
				break;
			
		}
		
		return keyboard;
	}
	
	/**
	 * Gets a list of pagination buttons.
	 *
	 * @return the list of pagination buttons.
	 */
	private List<TelegramInlineKeyboardButton> getPaginationButtons() {
		int size = gallery.getBrowsablePageCount();
		List<TelegramInlineKeyboardButton> buttons = new ArrayList<>();
		// Seven buttons are used only when short pagination isn't forced and there are at least 7
		// pages.
		int buttonCount = forceShortPagination || size < 7 ? 5 : 7;
		if (size <= buttonCount) {
			// directly display the pages.
			for (int i = 0; i < size; i++) {
				// Labels are 1-based and codes 0-based, so index 2 shows "3" and registers "P2".
				TelegramInlineKeyboardButton bu = buildAndRegisterButton(i + 1, i, PREFIX_PAGINATION);
				buttons.add(bu);
			}
			return buttons;
		}
		// else:
		int page = currentPage;
		List<Integer> pages = new ArrayList<Integer>(buttonCount);
		// The first and last page are always present. With 5 buttons the page is clamped to [2,
		// size-3], so 10 pages at index 0 give indices 0,1,2,3,9.
		pages.add(0);
		if (buttonCount == 5) {
			if (page < 2) {
				page = 2;
			}
			if (page > size - 3) {
				page = size - 3;
			}
			pages.add(page -1);
			pages.add(page);
			pages.add(page +1);
		} else {
			if (page < 3) {
				page = 3;
			}
			if (page > size - 4) {
				page = size - 4;
			}
			// With 7 buttons the jump is 5 below 20 pages, else 10, kept within 1 and size-2. For
			// example, 30 pages at index 15 give 0,5,14,15,16,25,29, and no index repeats.
			int jump = size < 20 ? 5 : 10;
			int jumpBack = page - jump;
			if (jumpBack < 1) {
				jumpBack = 1;
			}
			pages.add(jumpBack);
			pages.add(page -1);
			pages.add(page);
			pages.add(page +1);
			int jumpForward = page + jump;
			if (jumpForward > size - 2) {
				jumpForward = size - 2;
			}
			pages.add(jumpForward);
		}
		pages.add(size -1);
		for (int i : pages) {
			TelegramInlineKeyboardButton bu = buildAndRegisterButton(i + 1, i, PREFIX_PAGINATION);
			buttons.add(bu);
		}
		
		return buttons;
	}
	
	/**
	 * Gets a list of all title buttons.
	 *
	 * @return the list.
	 */
	private List<TelegramInlineKeyboardButton> getTitleButtons() {
		List<TelegramInlineKeyboardButton> buttons = new ArrayList<>();
		for (String title : gallery.getTitles()) {
			TelegramInlineKeyboardButton bu = buildAndRegisterButton(title, buttons.size(), PREFIX_TITLE);
			buttons.add(bu);
		}
		return buttons;
	}
	
	/**
	 * Gets a list of all action buttons.
	 *
	 * @return the list.
	 */
	private List<TelegramInlineKeyboardButton> getActionButtons() {
		List<TelegramInlineKeyboardButton> buttons = new ArrayList<>();
		for (String action : gallery.getActions()) {
			TelegramInlineKeyboardButton bu = buildAndRegisterButton(action, buttons.size(), PREFIX_ACTION);
			buttons.add(bu);
		}
		return buttons;
	}
	
	
	/**
	 * Builds and registers a button.
	 *
	 * @param label the label to show.
	 * @param content the content of the button, appended to the prefix.
	 * @param prefix the prefix of the callback. Should be PREFIX_PAGINATION, PREFIX_TITLE or PREFIX_ACTION.
	 * @return the built button.
	 */
	private TelegramInlineKeyboardButton buildAndRegisterButton(Object label, Object content, String prefix) {
		String text = StringToolkit.toString(label);
		String fullContent = prefix + content;
		// The map key is prefix plus content, such as "P3". The button adds
		// GALLERY_CALLBACK_PREFIX in front, so process() needs the code without it.
		callbackMatchings.put(fullContent, text);
		return new TelegramInlineKeyboardButton(text, TelegramBot.GALLERY_CALLBACK_PREFIX + fullContent);
	}
		
	/**
	 * Adds a bunch of buttons to the keyboard.
	 * @param keyboard the keyboard.
	 * @param buttons the list to remove the buttons that are added to the keyboard.
	 * @param atLast if set, put all buttons in the given list to the rows - else evaluates which number of rows would fit.
	 */
	private void add(TelegramInlineKeyboard keyboard, List<TelegramInlineKeyboardButton> buttons, boolean atLast) {
		// Without atLast, full rows are taken from the front, so 12 buttons at 5 columns give two
		// rows and leave 2. With atLast, everything left becomes one row. A maxColumnCount below
		// 1 takes no full rows, so all buttons go to that last row.
		if (!atLast || buttons.isEmpty()) {
			while(maxColumnCount > 0 && buttons.size() >= maxColumnCount) {
				TelegramInlineKeyboardButton[] array = new TelegramInlineKeyboardButton[maxColumnCount];
				for (int i = 0; i < maxColumnCount; i++) {
					array[i] = buttons.remove(0);
				}
				keyboard.addButtonRow(array);
			}
		} else {
			TelegramInlineKeyboardButton[] array = new TelegramInlineKeyboardButton[buttons.size()];
			buttons.toArray(array);
			keyboard.addButtonRow(array);
			buttons.clear();
		}
		
	}
	
}
