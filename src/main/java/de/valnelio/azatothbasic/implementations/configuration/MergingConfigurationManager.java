package de.valnelio.azatothbasic.implementations.configuration;

import de.valnelio.azatothbasic.configuration.ConfigurationManager;
import de.valnelio.azatothbasic.configuration.PropertyCanNotBeWrittenException;
import de.valnelio.azatothbasic.configuration.PropertyParseException;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Merges the first config manager with several others. Properties are looked
 * up in the given order, starting with the first manager; the first manager
 * that provides a value wins. Changes are only written to the first manager.
 */
public class MergingConfigurationManager implements ConfigurationManager {

	private static final Logger log = LoggerFactory.getLogger(MergingConfigurationManager.class);

	private ConfigurationManager setManager;

	private List<ConfigurationManager> managers;

	/**
	 * Creates a new MergingConfigurationManager. Set and delete operations are
	 * delegated to the first given manager.
	 */
	public MergingConfigurationManager(ConfigurationManager first, ConfigurationManager... managers) {
		// first is placed at index 0, so every lookup tries it first and then the other managers
		// in argument order.
		this.managers = ListToolkit.convertToList(managers);

		this.managers.add(0, first);
		this.setManager = first;
	}

	@Override
	public void setProperty(String name, String value, String target) throws PropertyCanNotBeWrittenException {

		// delegate update
		setManager.setProperty(name, value, target);
	}

	@Override
	public void deleteProperty(String name, String target) throws PropertyCanNotBeWrittenException {
		// Deletes only in the first manager. The same key held by a later manager stays visible
		// through getProperty.
		setManager.deleteProperty(name, target);
	}

	@Override
	public boolean hasProperty(String name, String target) {
		// Returns true if any manager has the key, including managers that are never written to.
		for (ConfigurationManager cm : managers) {
			if (cm.hasProperty(name, target)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getProperty(String name, String source) {
		for (ConfigurationManager cm : managers) {
			String property = cm.getProperty(name, source);
			// A null from a manager means "not found there" and the search moves on. An empty
			// string counts as a value and ends the search.
			if (property != null) {
				return property;
			}
		}

		// if execution still goes on after the for loop, no property could be
		// found. :-(
		log.warn("Config entry '{}' from source '{}' could not be found in any of the used configuration managers.",
				name, source);

		// Null is returned only after every manager missed, and the warning is logged on each such
		// call.
		return null;
	}

	@Override
	public void update() throws PropertyParseException {
		// Managers are refreshed in order; an exception from one skips the ones after it.
		for (ConfigurationManager cm : managers) {
			cm.update();
		}
	}

	@Override
	public Set<String> getAvailableProperties(String source) {
		// Builds the union of keys across all managers; duplicate keys collapse into one entry.
		Set<String> available = new HashSet<String>();

		for (ConfigurationManager cm : managers) {
			available.addAll(cm.getAvailableProperties(source));
		}

		return available;
	}
}
