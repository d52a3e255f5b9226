package de.valnelio.azatothbasic.process.communication;

import de.valnelio.azatothbasic.document.Document;

/**
 * Listens for data sources. 
 */
public interface SourceListener {
	/**
	 * Called when a new document arrives from the given source.
	 * @param source A description of the given source. May be null.
	 * @param doc The received document.
	 */
	void processDocument(String source, Document doc);
}
