/*
 * Key-value document for one monster option: a name, keywords and three text fields named left,
 * right and center. Getters fall back to "unnamed" or an empty string. Setters remove a key for
 * blank input instead of storing it. SlimMonster keeps these documents in its options list and
 * drops any named "Mook resilience".
 */
package de.valnelio.soulstone.monster.slim.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * A slim monster option stores a name, keywords and the left, right
 * and center description texts.
 *
 */
public class SlimMonsterOption extends CustomDocument {

	private static final long serialVersionUID = 383802790406823865L;

	private static final String KEY_NAME = "name";
	private static final String KEY_KEYWORDS = "keywords";
	private static final String KEY_LEFT = "left";
	private static final String KEY_RIGHT = "right";
	private static final String KEY_CENTER = "center";

	public SlimMonsterOption() {
		super(StringToolkit.generateRandomID());
	}

	public SlimMonsterOption(Document doc) {
		super(new SimpleDocument(doc));
	}

	public String getName() {
		return this.tryGetString("unnamed", KEY_NAME);
	}

	/**
	 * Null, blank or "unnamed" removes the key; other names are stored trimmed.
	 */
	public void setName(String name) {
		if (name == null || name.trim().isEmpty() || name.trim().equals("unnamed")) {
			this.remove(KEY_NAME);
		}
		else {
			this.put(KEY_NAME, name.trim());
		}
	}

	public List<String> getKeywords() {
		return this.getStringList(KEY_KEYWORDS);
	}

	public void setKeywords(List<String> keywords) {
		this.put(KEY_KEYWORDS, new ArrayList<>(keywords));
	}

	public String getLeft() {
		return this.tryGetString("", KEY_LEFT);
	}

	/**
	 * Blank text removes the key. Non-blank text is stored untrimmed, unlike the name; the same
	 * holds for right and center.
	 */
	public void setLeft(String left) {
		if (left == null || left.trim().isEmpty()) {
			this.remove(KEY_LEFT);
		}
		else {
			this.put(KEY_LEFT, left);
		}
	}

	public String getRight() {
		return this.tryGetString("", KEY_RIGHT);
	}

	public void setRight(String right) {
		if (right == null || right.trim().isEmpty()) {
			this.remove(KEY_RIGHT);
		}
		else {
			this.put(KEY_RIGHT, right);
		}
	}
	
	public String getCenter() {
		return this.tryGetString("", KEY_CENTER);
	}

	public void setCenter(String center) {
		if (center == null || center.trim().isEmpty()) {
			this.remove(KEY_CENTER);
		}
		else {
			this.put(KEY_CENTER, center);
		}
	}
}
