/*
 * Holds a monster theme as a document with three optional texts: apply, check and trigger. Each
 * setter stores its text only when StringToolkit.hasContent accepts it, and otherwise removes the
 * key. The matching getter then returns null rather than an empty string. The document constructor
 * hands the given document straight to the superclass, while MonsterOption wraps its document
 * first.
 */
package de.valnelio.soulstone.monster.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

/**
 * Representation of a monster theme.
 */
public class Theme extends CustomDocument {
	
	private static final long serialVersionUID = 1074834471823082576L;
	
	private static final String KEY_APPLY = "apply";
	private static final String KEY_CHECK = "check";
	private static final String KEY_TRIGGER = "trigger";
	
	public Theme() {
		super();
	}
	
	public Theme(final Document nested) {
		super(nested);
	}
	
	public String getApplyText() {
		return tryGetString(null, KEY_APPLY);
	}
	
	public void setApplyText(final String text) {
		// Routing rejected text to remove clears any text stored earlier, so a getter never
		// returns a stale value.
		if (StringToolkit.hasContent(text)) {
			put(KEY_APPLY, text);
		} else {
			remove(KEY_APPLY);
		}
	}
	
	public String getCheckText() {
		return tryGetString(null, KEY_CHECK);
	}
	
	public void setCheckText(final String text) {
		if (StringToolkit.hasContent(text)) {
			put(KEY_CHECK, text);
		} else {
			remove(KEY_CHECK);
		}
	}
	
	public String getTriggerText() {
		return tryGetString(null, KEY_TRIGGER);
	}
	
	public void setTriggerText(final String text) {
		if (StringToolkit.hasContent(text)) {
			put(KEY_TRIGGER, text);
		} else {
			remove(KEY_TRIGGER);
		}
	}
}
