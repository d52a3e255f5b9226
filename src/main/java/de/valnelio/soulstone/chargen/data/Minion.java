/*
 * Document-backed minion stat block holding a name, keywords, five stat strings, a size and
 * movement values. Getters return defaults when an entry is absent: "3" for ARC, "+0" for DUR,
 * REF, WIL and MGS, "5" for movement, "unnamed minion" for the name and normal for size. Setters
 * remove an entry instead of storing a blank or empty value, so a cleared value reads back as its
 * default. Size is limited to the four constants, and normal is never stored but expressed by the
 * missing entry.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

public class Minion extends CustomDocument {
	
	private static final long serialVersionUID = 7924328415017197519L;
	public static final String SIZE_TINY = "tiny";
	public static final String SIZE_NORMAL = "normal";
	public static final String SIZE_LARGE = "large";
	public static final String SIZE_HUGE = "huge";
	private static final String KEY_NAME = "name";
	private static final String KEY_KEYWORDS = "keywords";
	private static final String KEY_ARC = "arc";
	private static final String KEY_DUR = "dur";
	private static final String KEY_REF = "ref";
	private static final String KEY_WIL = "wil";
	private static final String KEY_MGS = "mgs";
	private static final String KEY_SIZE = "size";
	private static final String KEY_MOVEMENT = "movement";
	
	public Minion(final String id) {
		super(id);
	}
	
	public Minion(final MutableDocument nested) {
		super(nested);
	}
	
	public String getName() {
		return this.tryGetString("unnamed minion", KEY_NAME);
	}
	
	public void setName(final String value) {
		setString(KEY_NAME, value);
	}
	
	public List<String> getKeywords() {
		return this.getStringList(KEY_KEYWORDS);
	}
	
	/**
	 * The list is copied into an ArrayList before storing. A null or empty list removes the key,
	 * and getKeywords then reads an absent entry.
	 */
	public void setKeywords(final List<String> value) {
		if ((value != null) && !value.isEmpty()) {
			this.put(KEY_KEYWORDS, new ArrayList<>(value));
		} else {
			this.remove(KEY_KEYWORDS);
		}
	}
	
	public String getARC() {
		return this.tryGetString("3", KEY_ARC);
	}
	
	public void setARC(final String value) {
		setString(KEY_ARC, value);
	}
	
	public String getDUR() {
		return this.tryGetString("+0", KEY_DUR);
	}
	
	public void setDUR(final String value) {
		setString(KEY_DUR, value);
	}
	
	public String getREF() {
		return this.tryGetString("+0", KEY_REF);
	}
	
	public void setREF(final String value) {
		setString(KEY_REF, value);
	}
	
	public String getWIL() {
		return this.tryGetString("+0", KEY_WIL);
	}
	
	public void setWIL(final String value) {
		setString(KEY_WIL, value);
	}
	
	public String getMGS() {
		return this.tryGetString("+0", KEY_MGS);
	}
	
	public void setMGS(final String value) {
		setString(KEY_MGS, value);
	}
	
	public List<String> getMovement() {
		// 5 is the default movement and will be returned if no
		// movement entry is stored
		if (this.has(KEY_MOVEMENT)) {
			return this.getStringList(KEY_MOVEMENT);
		}
		return ListToolkit.convertToList("5");
	}
	
	/**
	 * As with keywords, an empty or null list removes the entry, which makes getMovement report
	 * the default "5" again.
	 */
	public void setMovement(final List<String> value) {
		if ((value != null) && !value.isEmpty()) {
			this.put(KEY_MOVEMENT, new ArrayList<>(value));
		} else {
			this.remove(KEY_MOVEMENT);
		}
	}
	
	/**
	 * Values with content according to StringToolkit.hasContent are trimmed and stored; anything
	 * else removes the key. For example, " +2 " is stored as "+2".
	 */
	private void setString(final String key, String value) {
		if (StringToolkit.hasContent(value)) {
			value = value.trim();
			this.put(key, value);
		} else {
			this.remove(key);
		}
	}
	
	public String getSize() {
		var size = this.tryGetString(Minion.SIZE_NORMAL, KEY_SIZE);
		if (size == null) {
			size = Minion.SIZE_NORMAL;
		} else {
			size = size.toLowerCase();
		}
		// Matching happens after lowercasing. A stored "HUGE" returns "huge", while an unknown
		// value such as "giant" returns "normal".
		switch (size) {
			case Minion.SIZE_TINY:
			case Minion.SIZE_LARGE:
			case Minion.SIZE_HUGE:
				return size;
			default:
				return Minion.SIZE_NORMAL;
		}
	}
	
	public void setSize(String size) {
		if (size == null) {
			size = Minion.SIZE_NORMAL;
		} else {
			size = size.toLowerCase();
		}
		// "normal", null and unrecognised sizes all remove the entry so that getSize falls back to
		// its default. For example, setSize("Large") stores "large".
		switch (size) {
			case Minion.SIZE_TINY:
			case Minion.SIZE_LARGE:
			case Minion.SIZE_HUGE:
				this.put(KEY_SIZE, size);
				break;
			default:
				this.remove(KEY_SIZE);
				break;
		}
	}
	
}
