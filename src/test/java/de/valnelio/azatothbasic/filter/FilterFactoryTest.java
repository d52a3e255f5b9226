/*
 * Sets config entries named "filter.<anchor>.type", ".key" and ".values" under one config source,
 * then asks FilterFactory for the filter of an anchor and checks which documents it accepts.
 * Config.set writes to shared config, so both tests put their entries in the same source. Each
 * test uses different anchors, so their entries never overlap.
 */
package de.valnelio.azatothbasic.filter;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.document.DocumentFilter;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import org.junit.Assert;
import org.junit.Test;

/**
 * Filters built from the entries of a config source.
 */
public class FilterFactoryTest {

    private static final String SOURCE = "FILTERS";

    private static SimpleDocument doc(String kind) {
        SimpleDocument doc = new SimpleDocument();
        doc.put("kind", kind);
        return doc;
    }

    @Test
    public void listMatchFilterAcceptsOnlyTheListedValues() throws Exception {
        Config.set("filter.news.type", "listMatch", SOURCE);
        Config.set("filter.news.key", "kind", SOURCE);
        // Values are separated by a comma and a space, yet "story" must match, so the test expects
        // each listed value to be trimmed.
        Config.set("filter.news.values", "report, story", SOURCE);

        DocumentFilter filter = FilterFactory.getFilter("news", SOURCE);

        Assert.assertTrue(filter.accept(doc("story")));
        Assert.assertFalse(filter.accept(doc("advert")));
        // A document that lacks the key is rejected, just like one holding a value that is not
        // listed.
        Assert.assertFalse(filter.accept(new SimpleDocument()));
    }

    @Test
    public void allUndefinedIncompleteAndUnknownFilters() throws Exception {
        Config.set("filter.everything.type", "all", SOURCE);
        Config.set("filter.incomplete.type", "listMatch", SOURCE);
        Config.set("filter.incomplete.key", "kind", SOURCE);
        Config.set("filter.odd.type", "some", SOURCE);

        DocumentFilter all = FilterFactory.getFilter("everything", SOURCE);
        Assert.assertTrue(all.accept(doc("advert")));
        // Even the "all" type rejects a null document.
        Assert.assertFalse(all.accept(null));
        // Each case is expected to give a filter that rejects everything: no entries at all, a
        // listMatch with no values, and a type name the factory does not know.
        for (String anchor : new String[]{"undefined", "incomplete", "odd"}) {
            DocumentFilter none = FilterFactory.getFilter(anchor, SOURCE);
            Assert.assertFalse(anchor, none.accept(doc("story")));
        }
    }
}
