package de.valnelio.soulstone.chargen.api.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a document modeling a character choice record for the character generator.
 */
public class CharacterChoiceRecord extends CustomDocument {
	
	private static final long serialVersionUID = 2085049788574137152L;
	
	private static final String KEY_NAME = "name";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_OPTION_DOCUMENT = "optionDocument";
	private static final String KEY_SKILL_DOCUMENT = "skillDocument";
	private static final String KEY_DEFENSE_ORDER = "defenses";
	private static final String KEY_PICTURE = "picture";
	
	/**
	 * Get the character's name.
	 * 
	 * @return the character's name
	 */
	public String getName() {
		// Falls back to "no name" when no name is stored.
		return this.tryGetString("no name", KEY_NAME);
	}
	
	/**
	 * Set the character's name.
	 * 
	 * @param name
	 *            new name. Will be ignored if this is null or empty
	 */
	public void setName(final String name) {
		// Null or empty names are ignored, so this setter never clears a stored name.
		if (StringToolkit.hasContent(name)) {
			this.put(KEY_NAME, name);
		}
	}
	
	
	/**
	 * Get the character's level. The default value is 1.
	 * 
	 * @return level
	 */
	public int getLevel() {
		// Falls back to 1 when no level is stored.
		return this.tryGetInt(1, KEY_LEVEL);
	}
	
	/**
	 * Set the character's picture. If the image cannot be encoded, any existing picture entry will be cleared.
	 * 
	 * @param img image to use
	 */
	public void setPicture(final BufferedImage img) {
		// A null encoding removes the old picture, so a failed update never leaves a stale image
		// behind.
		var encoded = ImageToolkit.imageToBase64String(img);
		if (encoded == null) {
			this.remove(KEY_PICTURE);
		} else {
			this.put(KEY_PICTURE, encoded);
		}
	}
	
	/**
	 * Get the character's picture.
	 * 
	 * @return the picture, or null if none is stored
	 */
	public BufferedImage getPicture() {
		var encoded = this.tryGetString(null,KEY_PICTURE);
		if (encoded == null) {
			return null;
		}
		// The picture is stored as a Base64 string and decoded on every call.
		return ImageToolkit.base64StringToImage(encoded);
	}
	
	/**
	 * Set the character's level.
	 * 
	 * @param level
	 *            new level
	 */
	public void setLevel(final int level) {
		this.put(KEY_LEVEL, level);
	}
	
	/**
	 * Get the character's defense priority list.
	 * 
	 * @return the defense priority list. Items will be ordered by priority.
	 */
	public List<String> getDefensePriorities() {
		return this.getStringList(KEY_DEFENSE_ORDER);
	}
	
	/**
	 * Set the character's defense priority list.
	 * 
	 * @param defenses
	 *            defenses ordered by priority
	 */
	public void setDefensePriorities(final List<String> defenses) {
		// Stores a copy, so later changes to the caller's list do not reach the record. A null
		// list throws NullPointerException.
		this.put(KEY_DEFENSE_ORDER, new ArrayList<>(defenses));
	}
	
	/**
	 * Get the modifiable option document associated with this character. Initializes an empty document if none has been
	 * created yet. <b>This method is synchronized.</b>
	 * 
	 * @return modifiable option document
	 */
	public synchronized MutableDocument getModifiableOptionDocument() {
		// Synchronized so two callers cannot each create a separate document, which would lose one
		// caller's changes.
		Object entry = this.get(KEY_OPTION_DOCUMENT);
		MutableDocument result;
		// A missing entry, or one that is not a MutableDocument, is replaced by a new empty
		// document and the old value is lost.
		if (entry == null || !(entry instanceof MutableDocument)) {
			result = new SimpleDocument();
			this.put(KEY_OPTION_DOCUMENT, result);
		} else {
			result = (MutableDocument)entry;
		}
		
		return result;
	}
	
	/**
	 * Get the modifiable skill document associated with this character. Initializes an empty document if none has been
	 * created yet. <b>This method is synchronized.</b>
	 * 
	 * @return modifiable skill document
	 */
	public synchronized MutableDocument getModifiableSkillDocument() {
		// Same rules as the option document, under the skill key.
		Object entry = this.get(KEY_SKILL_DOCUMENT);
		MutableDocument result;
		if (entry == null || !(entry instanceof MutableDocument)) {
			result = new SimpleDocument();
			this.put(KEY_SKILL_DOCUMENT, result);
		} else {
			result = (MutableDocument)entry;
		}
		return result;
	}
	
}
