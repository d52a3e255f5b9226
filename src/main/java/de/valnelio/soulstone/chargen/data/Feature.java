/*
 * Holds a text with a category under a random id. Categories are written in lower case and default
 * to "general" when absent.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class Feature extends CustomDocument {
	
	private static final long serialVersionUID = -7089390034783499847L;
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_TEXT = "text";
	
	public Feature(String category, String text) {
		super(StringToolkit.generateRandomID());
		this.setText(text);
		this.setCategory(category);
	}
	
	public Feature(MutableDocument nested) {
		super(nested);
	}
	
	public String getText() {
		return tryGetString("", KEY_TEXT);
	}
	
	public void setText(String text) {
		put(KEY_TEXT, text);
	}
	
	public String getCategory() {
		// Lowercasing again also covers entries that arrive through a nested document without
		// passing setCategory.
		String result = tryGetString("general", KEY_CATEGORY);
		result = result.toLowerCase();
		return result;
	}
	
	public void setCategory(String category) {
		// The category must not be null, since toLowerCase is called on it directly.
		put(KEY_CATEGORY, category.toLowerCase());
	}
	
}
