/*
 * Ignores the text and all hints and returns a new empty SimpleDocument whose ID comes from
 * StringToolkit.generateRandomID, so each call yields a separate document.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentParser;
import de.valnelio.azatothbasic.exceptions.DocumentParserException;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class EmptyDocumentParser implements DocumentParser {

    @Override
    public Document parse(String text, Object... hints) throws DocumentParserException {
        return new SimpleDocument(StringToolkit.generateRandomID());
    }
}
