package de.valnelio.azatothbasic.document;

import de.valnelio.azatothbasic.exceptions.DocumentParserException;

/**
 * Functional interface to create documents from strings.
 */
public interface DocumentParser
{
    /**
     * @param from is a string representing a document
     * @param args optional arguments
     * @return the document being parsed from the string
     * @throws DocumentParserException if parsing fails
     */
    Document parse(String from, Object... args) throws DocumentParserException;
}
