/*
 * Holds an optional other Path and a Slot under two fixed keys of a document. The getters hand
 * back the stored object when it already has the right type, and otherwise build one from the
 * plain stored document.
 */
package de.valnelio.soulstone.chargen.support;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Path;

public class ParseInfo extends CustomDocument
{
	private static final long serialVersionUID = -4682784087399955961L;
	
	private static final String KEY_SLOT = "slot";
	private static final String KEY_OTHER_PATH = "otherPath";
	
	public ParseInfo() {
	}
	
	/**
	 * Both values go in as given, so either may be null; the getters then return null for it.
	 */
	public ParseInfo(Path otherPath, Slot slot) {
		this();
		this.put(ParseInfo.KEY_OTHER_PATH, otherPath);
		this.put(ParseInfo.KEY_SLOT, slot);
	}

	//
	// User Interface
	//
	
	public void setOtherPath(Path otherPath) {
		// Does nothing; the other path is only set through the constructor.
	}
	
	/**
	 * Returns null when nothing is stored under the key, and otherwise builds a Path from a plain
	 * stored document.
	 */
	public Path getOtherPath() {
		Document doc = this.tryGetDocument(null, ParseInfo.KEY_OTHER_PATH);
		if(doc == null) {
			return null;
		}
		if(doc instanceof Path) {
			return (Path)doc;
		} else {
			return new Path(doc);
		}
	}
	
	public Slot getSlot() {
		Document doc = this.tryGetDocument(null, ParseInfo.KEY_SLOT);
		if(doc == null) {
			return null;
		}
		if(doc instanceof Slot) {
			return (Slot)doc;
		} else {
			// A plain document is wrapped in a SimpleDocument before being passed to the Slot
			// constructor.
			return new Slot(new SimpleDocument(doc));
		}
	}
}
