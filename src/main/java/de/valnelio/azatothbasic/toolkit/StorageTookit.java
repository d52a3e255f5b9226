/*
 * Builds the query element named by a document's queryType string, handing the whole document to
 * that type's constructor.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.exceptions.enums.DocumentEntryExceptionType;
import de.valnelio.azatothbasic.storage.QueryElement;
import de.valnelio.azatothbasic.storage.queryelements.DoubleRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.ElementSetQuery;
import de.valnelio.azatothbasic.storage.queryelements.LongRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.storage.queryelements.SingleElementQuery;

public class StorageTookit {

    public static QueryElement toQueryElement(Document document) throws DocumentEntryException {
        // Matching is exact and case-sensitive, and a switch on a null string throws
        // NullPointerException instead of reaching the default branch.
        switch (document.tryGetString("", "queryType")) {
            case "ElementSet":
                return new ElementSetQuery(document);

            case "Order":
                return new OrderQuery(document);

            case "LongRanged":
                return new LongRangeQuery(document);

            case "DoubleRanged":
                return new DoubleRangeQuery(document);

            case "SingleElement":
                return new SingleElementQuery(document);
            // Any other value is rejected as an ILLEGAL_ENTRY, carrying the document ID and the
            // key queryType so callers can find the bad entry.
            default:
                throw new DocumentEntryException("This document states no valid query element type.", document.getID(),
                            DocumentEntryExceptionType.ILLEGAL_ENTRY, "queryType");
        }
    }
}
