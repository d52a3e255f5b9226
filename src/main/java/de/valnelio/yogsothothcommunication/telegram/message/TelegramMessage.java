/*
 * Holds the settings of one outgoing text message and writes them into a request parameter
 * document. applyToParameterDocument puts every option that is set and removes the key of each
 * option left at its default, so a reused document keeps no values from an earlier message.
 * toString renders the same parameters as JSON. Only one keyboard is held at a time, since setting
 * either kind clears the other.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;

public class TelegramMessage {
	
	private String text;
	private TelegramMessageParseMode parseMode;
	private boolean disableWebPagePreview;
	private boolean disableNotification;
	private long replyToMessageID;
	private TelegramReplyKeyboard replyKeyboard;
	private TelegramInlineKeyboard inlineKeyboard;
	
	/**
	 * Defaults are plain text, previews and notifications enabled, no reply target and no
	 * keyboard.
	 */
	public TelegramMessage(String text) {
		this.text = text;
		this.parseMode = TelegramMessageParseMode.PLAIN;
		this.disableWebPagePreview = false;
		this.disableNotification = false;
		// 0 means no reply target; applyToParameterDocument then removes reply_to_message_id.
		this.replyToMessageID = 0L;
		this.replyKeyboard = null;
		this.inlineKeyboard = null;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setParseMode(TelegramMessageParseMode parseMode) {
		this.parseMode = parseMode;
	}

	public void setDisableWebPagePreview(boolean disableWebPagePreview) {
		this.disableWebPagePreview = disableWebPagePreview;
	}

	public void setDisableNotification(boolean disableNotification) {
		this.disableNotification = disableNotification;
	}

	public void setReplyToMessageID(long replyToMessageID) {
		this.replyToMessageID = replyToMessageID;
	}

	public void setReplyKeyboard(TelegramReplyKeyboard replyKeyboard) {
		this.replyKeyboard = replyKeyboard;
		this.inlineKeyboard = null;
	}

	public void setInlineKeyboard(TelegramInlineKeyboard inlineKeyboard) {
		this.inlineKeyboard = inlineKeyboard;
		this.replyKeyboard = null;
	}
	
	public void applyToParameterDocument(MutableDocument parameters) {
		// Text is written unconditionally; all other keys depend on their settings.
		parameters.put("text", text);
		// PLAIN has no code, so the key is removed rather than written.
		if(this.parseMode == TelegramMessageParseMode.PLAIN) {
			parameters.remove("parse_mode");
		} else {
			parameters.put("parse_mode", this.parseMode.getCode());
		}
		if(this.disableWebPagePreview) {
			parameters.put("disable_web_page_preview", true);
		} else {
			parameters.remove("disable_web_page_preview");
		}
		if(this.disableNotification) {
			parameters.put("disable_notification", true);
		} else {
			parameters.remove("disable_notification");
		}
		if(replyToMessageID != 0L) {
			parameters.put("reply_to_message_id", this.replyToMessageID);
		} else {
			parameters.remove("reply_to_message_id");
		}
		// The reply keyboard wins if both were set; with neither, reply_markup is removed.
		if(this.replyKeyboard != null) {
			parameters.put("reply_markup", this.replyKeyboard);
		} else if(this.inlineKeyboard != null) {
			parameters.put("reply_markup", this.inlineKeyboard);
		} else {
			parameters.remove("reply_markup");
		}
	}
	
	@Override
	public String toString() {
		// A fresh document is used, so the output shows only this message's keys.
		MutableDocument doc = new SimpleDocument();
		this.applyToParameterDocument(doc);
		return "Telegram message: " + JSONConverter.getJSON(doc);
	}
	
}
