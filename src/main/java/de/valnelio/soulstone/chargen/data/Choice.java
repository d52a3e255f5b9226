/*
 * Records one selection made for a character: its level, its slot and, optionally, the chosen
 * option's id and type, plus keywords for a first power. All of these are stored as document
 * entries. The resolved Option object is kept only in memory. The first constructor fills that
 * cache directly, while the nested-document constructor leaves it empty so that getOption resolves
 * it later through CharacterManagement. For slots starting with "itemSlot", the option is copied
 * before a dominant category taken from the slot name is set on the copy.
 */
package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.List;

public class Choice extends CustomDocument {
	
	private static final long serialVersionUID = 7740423217176049065L;
	private static final String KEY_OPTION_ID = "optionID";
	private static final String KEY_OPTION_TYPE = "optionType";
	private static final String KEY_SLOT = "slot";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_KEYWORDS_FOR_FIRST_POWER = "keywordsFor1stPower";
	
	private Option optionCache;
	private boolean cached;
	
	public Choice(final int level, final String slot, final Option chosenOption, final List<String> keywords) {
		// The document id joins level, slot and option id with dashes. For example, level 3, slot
		// "attack" and option id "x" give "3-attack-x", and without an option the id is
		// "3-attack".
		super(level + "-" + slot + (chosenOption == null ? "" : ("-" + chosenOption.getID())));
		this.put(KEY_LEVEL, level);
		this.put(KEY_SLOT, slot);
		if (chosenOption != null) {
			this.put(KEY_OPTION_ID, chosenOption.getID());
			this.put(KEY_OPTION_TYPE, chosenOption.getType());
			if ((keywords != null) && !keywords.isEmpty()) {
				this.put(KEY_KEYWORDS_FOR_FIRST_POWER, new ArrayList<>(keywords));
			}
			// getDominantCategory reads the slot entry, so the put of KEY_SLOT above must happen
			// before this call.
			var dominantCategory = getDominantCategory();
			Option option;
			if (dominantCategory != null) {
				option = Option.convert(new SimpleDocument(chosenOption));
				option.setDominantCategory(dominantCategory);
			} else {
				option = chosenOption;
			}
			this.optionCache = option;
		} else {
			this.optionCache = null;
		}
		// The cache is marked as filled even when there is no option, so getOption then returns
		// null without asking management.
		this.cached = true;
	}
	
	public Choice(final MutableDocument nested) {
		super(nested);
		this.optionCache = null;
		// The cache fields are not document entries, so a choice rebuilt from stored data resolves
		// its option on the first getOption call.
		this.cached = false;
	}
	
	public int getLevel() {
		return this.tryGetInt(0, KEY_LEVEL);
	}
	
	public String getSlot() {
		return this.tryGetString("", KEY_SLOT);
	}
	
	public List<String> getKeywordsForFirstPower() {
		return this.getStringList(KEY_KEYWORDS_FOR_FIRST_POWER);
	}
	
	public Option getOption(final CharacterManagement management) {
		// Resolution runs once per instance. A null result from readOption is cached as well, and
		// later calls do not retry.
		if (!this.cached) {
			final String type = this.tryGetString("", KEY_OPTION_TYPE);
			final String id = this.tryGetString("", KEY_OPTION_ID);
			this.optionCache=management.readOption(type, id);
			if(this.optionCache!=null && getDominantCategory()!=null) {
				// A copy, as in the constructor: readOption hands out one shared option per id.
				this.optionCache=Option.convert(new SimpleDocument(this.optionCache));
				this.optionCache.setDominantCategory(getDominantCategory());
			}
			
			this.cached=true;
		}
		
		
		return this.optionCache;
	}
	
	private String getDominantCategory() {
		var slot = this.getSlot();
		// Example: "itemSlot2enchantment1" has "enchantment" at index 9 and yields "itemSlot2",
		// while "itemSlot2" alone is returned whole. Slots without the prefix give null.
		if(slot.startsWith("itemSlot")) {
			var index = slot.indexOf("enchantment");
			if(index>0) {
				slot = slot.substring(0, index);
			}
			return slot;
		}
		return null;
	}
	
}
