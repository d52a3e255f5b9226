package de.valnelio.azatothbasic.implementations.configuration;

import de.valnelio.azatothbasic.configuration.ConfigurationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Simple implementation of a configuration manager that supports setting and
 * changing entries. Changes to values are valid to everyone accessing a hub
 * with this manager.
 * 
 * This class does not support storing to a file.
 */
public class SimpleConfigurationManager implements ConfigurationManager {

	/**
	 * Holds one Properties object per target, created on the first set; nothing is read from or
	 * written to disk.
	 */
	protected HashMap<String, Properties> map;

	public SimpleConfigurationManager() {
		this.map = new HashMap<String, Properties>();
	}

	@Override
	public void setProperty(String name, String value, String target) {

		Properties p = map.get(target);

		if (p == null) {
			p = new Properties();
			map.put(target, p);
		}

		// Properties is a Hashtable, so a null name or value throws NullPointerException.
		p.put(name, value);
	}

	@Override
	public void deleteProperty(String name, String target) {
		Properties p = map.get(target);

		// Unknown targets and missing keys are ignored without error.
		if (p != null && p.containsKey(name)) {
			p.remove(name);
		}
	}

	@Override
	public boolean hasProperty(String name, String target) {
		Properties p = map.get(target);

		if (p != null) {
			return p.containsKey(name);
		}

		return false;
	}

	@Override
	public String getProperty(String name, String source) {
		Properties p = map.get(source);

		if (p != null) {
			return p.getProperty(name);
		}

		return null;
	}

	/**
	 * Does nothing, since all state lives in memory; it is final so subclasses cannot add a
	 * reload.
	 */
	@Override
	public final void update() {

	}

	@Override
	public Set<String> getAvailableProperties(String source) {
		Set<String> result = new HashSet<String>();
		Properties p = map.get(source);
		
		if(p != null){
			Set<Object> propKeys = p.keySet();
			
			for(Object o: propKeys){
				// Keys that are not Strings are skipped.
				if(o instanceof String){
					result.add((String) o);
				}
			}
			
			return result;
		}

		// An unknown source yields an empty set, never null.
		return result;
	}
}
