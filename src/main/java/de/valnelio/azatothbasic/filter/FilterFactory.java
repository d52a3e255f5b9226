/*
 * Builds document filters from configuration entries. getFilter reads a filter type from the given
 * config source and picks the filter from it: "listMatch" builds a new ListMatchFilter from a key
 * and a comma-separated value list, while "all" returns the shared accept-all filter. A missing
 * type, a listMatch entry without key or values, or an unknown type is logged and falls back to
 * the shared NoneFilter. As a result, callers always get a filter back and never null.
 */
package de.valnelio.azatothbasic.filter;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.document.DocumentFilter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.List;

/**
 * Class that creates filters according to config entries and delivers them
 */
public class FilterFactory {

	private static final Logger log = LoggerFactory
			.getLogger(FilterFactory.class);

	private static final String FILTER_PREFIX = "filter.";

	private static AllFilter allFilter = new AllFilter();

	private static NoneFilter noneFilter = new NoneFilter();

	public static DocumentFilter getAllFilter() {
		return allFilter;
	}

	public static DocumentFilter getNoneFilter() {
		return noneFilter;
	}

	/**
	 * Returns the filter that matches the given config source and its provided
	 * type.
	 */
	public static DocumentFilter getFilter(String configAnchor,
			String configSource) {
		// Every entry is read under this prefix; for example, anchor "orders" gives prefix
		// "filter.orders".
		String prefix = FILTER_PREFIX + configAnchor;

		String definition = Config.get(prefix, "type", configSource);

		if (!StringToolkit.hasContent(definition)) {
			log.error(
					"Filter '{}' in config source '{}' requested, but not defined. Working with NoneFilter",
					configAnchor, configSource);
			return getNoneFilter();
		}

		switch (definition) {
		case "listMatch":
			String key = Config.get(prefix, "key", configSource);
			String valueString = Config.get(prefix, "values", configSource);
			
			if(!StringToolkit.hasContent(key, valueString)){
				log.error("Filter '{}' in config source '{}' is of type listMatch, but does not define key and/or values. Working with NoneFilter",
						configAnchor, configSource);
				return getNoneFilter();
			}
			
			// The values stay strings, so the filter's equals check only matches documents whose
			// value under the key is a String with equal text.
			List<String> values = ListToolkit.convertToList(valueString, ",",true);			
			
			return new ListMatchFilter(key, values);
		case "all":
			return getAllFilter();
		}

		// Reached only when the type has content but matches neither case.
		log.warn(
				"Filter '{}' from config source '{}' could not be loaded. Found filter type is '{}'.",
				configAnchor, configSource, definition);
		return getNoneFilter();
	}

}
