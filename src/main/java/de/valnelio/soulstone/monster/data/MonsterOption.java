/*
 * Holds one monster option as a document: a name, a list of keywords, and three optional strings
 * under the keys left, right and center. Each setter removes its key when given null or blank
 * input, so the getter falls back to its default: "unnamed" for the name and an empty string for
 * the others. The no-argument constructor starts from a generated random ID. The other constructor
 * wraps the given document in a new SimpleDocument.
 */
package de.valnelio.soulstone.monster.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

public class MonsterOption extends CustomDocument {
	
	private static final long serialVersionUID = -3007631400569577845L;
	
	private static final String KEY_NAME = "name";
	private static final String KEY_KEYWORDS = "keywords";
	
	private static final String KEY_LEFT = "left";
	private static final String KEY_RIGHT = "right";
	private static final String KEY_CENTER = "center";
	
	public MonsterOption() {
		super(StringToolkit.generateRandomID());
	}
	
	public MonsterOption(final Document doc) {
		super(new SimpleDocument(doc));
	}
	
	public String getName() {
		return tryGetString("unnamed", KEY_NAME);
	}
	
	public void setName(final String name) {
		// Storing "unnamed" would be the same as having no name, so that input also removes the
		// key. The name is stored trimmed, while left, right and center keep their surrounding
		// spaces.
		if (name == null || name.trim().isEmpty() || name.trim().equals("unnamed")) {
			remove(KEY_NAME);
		} else {
			put(KEY_NAME, name.trim());
		}
	}
	
	public List<String> getKeywords() {
		return getStringList(KEY_KEYWORDS);
	}
	
	public void setKeywords(final List<String> keywords) {
		// Stores a new ArrayList, so later edits to the caller's list do not reach the document. A
		// null list throws a NullPointerException.
		put(KEY_KEYWORDS, new ArrayList<String>(keywords));
	}
	
	public String getLeft() {
		return tryGetString("", KEY_LEFT);
	}
	
	public void setLeft(final String left) {
		if (left == null || left.trim().isEmpty()) {
			remove(KEY_LEFT);
		} else {
			put(KEY_LEFT, left);
		}
	}
	
	public String getRight() {
		return tryGetString("", KEY_RIGHT);
	}
	
	public void setRight(final String right) {
		if (right == null || right.trim().isEmpty()) {
			remove(KEY_RIGHT);
		} else {
			put(KEY_RIGHT, right);
		}
	}
	
	public String getCenter() {
		return tryGetString("", KEY_CENTER);
	}
	
	public void setCenter(final String center) {
		if (center == null || center.trim().isEmpty()) {
			remove(KEY_CENTER);
		} else {
			put(KEY_CENTER, center);
		}
	}
}
