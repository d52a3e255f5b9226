/*
 * Encodes every document, null included, as the empty string, never reading its content.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentEncoder;

public class EmptyDocumentEncoder implements DocumentEncoder {

    @Override
    public String encode(Document doc) {
        return "";
    }
}
