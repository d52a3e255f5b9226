package de.valnelio.azatothbasic.process.communication;

import de.valnelio.azatothbasic.document.Document;

/**
 * A target adapter is responsible for sending documents to external entities.
 */
public interface TargetAdapter {
	/**
	 * Delivers the given document to the entity which is implicitly determined by this target adapter.
	 * @param target A string that contains information about the target to deliver documents to.
	 * @param doc The document to deliver.
	 * @throws DeliveryFailedException This exception can be thrown if delivery cannot be guaranteed.
	 */
	void deliver(String target, Document doc)throws DeliveryFailedException;
	/**
	 * Wires a source listener for document arrival.
	 * @param listener The source listener to wire.
	 */
	void addSourceListener(SourceListener listener);
	
	/**
	 * Removes a source listener for document arrival.
	 * It is not guaranteed that the listener did not receive any document before the call of this method. It may been processed in parallel to this call.
	 * @param listener The source listener to remove.
	 */
	void removeSourceListener(SourceListener listener);
}
