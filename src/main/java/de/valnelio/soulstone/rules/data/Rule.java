/*
 * Wraps a stored document as a rule with a name, category, body text, trigger words and reference
 * words, each under its own key. The text getters fall back to defaults when the key is missing
 * ("unnamed rule", "glossary", empty text). The setters remove the key instead of storing blank
 * text or a null or empty list, so an absent key and an empty value read back the same.
 */
package de.valnelio.soulstone.rules.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

public class Rule extends CustomDocument {

	private static final long	serialVersionUID	= -2504240112369704145L;

	private static final String KEY_NAME = "name";
	private static final String KEY_TRIGGER_WORDS = "triggers";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_TEXT = "text";
	private static final String KEY_REFERENCES = "references";
	
	public Rule(Document nested) {
		super(nested);
	}

	public Rule() {}
	
	public String getName() {
		return tryGetString("unnamed rule", KEY_NAME);
	}
	
	public void setName(String name) {
		if(StringToolkit.hasContent(name)) {
			put(KEY_NAME, name);
		}
		else {
			remove(KEY_NAME);
		}
	}
	
	public List<String> getTriggers() {
		return getStringList(KEY_TRIGGER_WORDS);
	}
	
	/**
	 * The list is copied into a new ArrayList before it is stored, so later changes to the
	 * caller's list do not reach the document.
	 */
	public void setTriggers(List<String> triggers) {
		if((triggers != null) && (!triggers.isEmpty())) {
			put(KEY_TRIGGER_WORDS, new ArrayList<String>(triggers));
		}
		else {
			remove(KEY_TRIGGER_WORDS);
		}
	}
	
	public String getCategory() {
		return tryGetString("glossary", KEY_CATEGORY);
	}

	public void setCategory(String category) {
		if(StringToolkit.hasContent(category)) {
			put(KEY_CATEGORY, category);
		}
		else {
			remove(KEY_CATEGORY);
		}
	}
	
	public String getText() {
		return tryGetString("", KEY_TEXT);
	}
	
	public void setText(String text) {
		if(StringToolkit.hasContent(text)) {
			put(KEY_TEXT, text);
		}
		else {
			remove(KEY_TEXT);
		}
	}
	
	public List<String> getReferences() {
		return getStringList(KEY_REFERENCES);
	}
	
	public void setReferences(List<String> linked) {
		if((linked != null) && (!linked.isEmpty())) {
			put(KEY_REFERENCES, new ArrayList<String>(linked));
		}
		else {
			remove(KEY_REFERENCES);
		}
	}
}
