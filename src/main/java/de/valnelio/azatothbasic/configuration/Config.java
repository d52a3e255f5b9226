package de.valnelio.azatothbasic.configuration;

import de.valnelio.azatothbasic.implementations.configuration.SimpleConfigurationManager;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>
 * Static collection of convenience methods to access and manage configuration properties.
 * </p>
 */
public class Config {
    
    private static final ArrayList<ConfigurationUpdateListener> listeners = new ArrayList<>();
    private static final Logger log = LoggerFactory.getLogger(Config.class);
    
    public static final String CORE = "CORE";
    
    private static ConfigurationManager                manager = new SimpleConfigurationManager();
    private static List<String>                        configSources = ListToolkit.convertToList(new String[]{CORE});
    private static Map<String, Set<String>>            alreadyLoggedKeys = new HashMap<>();
    
    
    /**
     * Sets the data source, the configuration should be loaded from.
     * 
     * @param manager The data source interface.
     */
    public static void setConfigurationManager(ConfigurationManager manager) {
        if (manager == null)
            return;
        Config.manager = manager;
        configurationChanged();
    }
    
    
    
    /**
     * Returns the full current configuration of the given source, sorted by key.
     * 
     * @param source The configuration source.
     * @return The current configuration as key value pairs.
     */
    public static List<Pair<String, String>> getConfig(String source) {
        
        List<String> properties = ListToolkit.convertToList(manager.getAvailableProperties(source));
        properties = properties.stream().sorted().collect(Collectors.toList());

        StringBuilder configOutput = new StringBuilder("Used configuration:");
        List<Pair<String, String>> result = new ArrayList<>();
        for (String property : properties) {
        	configOutput.append("\n");
            result.add(new Pair<>(property, get("", property, source)));
        }
        return result;
    }
    
    
    
    
    
    
    
    /**
     * Sets a property to the value 'value.'
     * 
     * @param name  The full name of the property.
     * @param value The new value of the property.
     * @param source the configuration source for the property.
     * @throws PropertyCanNotBeWrittenException 
     */
    public static void set(String name, Object value, String source) throws PropertyCanNotBeWrittenException {
        String newValue = StringToolkit.toString(value);
        manager.setProperty(name, newValue, source);
        configurationChanged(source);
    }
    
    
    
    /**
     * Sets a property to the value 'value.'
     * 
     * @param name  The full name of the property.
     * @param value The new value of the property.
     * @throws PropertyCanNotBeWrittenException 
     */
    public static void set(String name, String value) throws PropertyCanNotBeWrittenException {
        set(name, value, CORE);
    }
    
    
    
    /**
     * Deletes props[name] from the given source.
     * 
     * @param name The key of the property.
     * @param source the configuration source for the property.
     * @throws PropertyCanNotBeWrittenException 
     */
    public static void delete(String name, String source) throws PropertyCanNotBeWrittenException {
        manager.deleteProperty(name, source);
        configurationChanged();
    }
    
    /**
     * Deletes props[name] from the CORE source.
     * 
     * @param name The key of the property.
     * @throws PropertyCanNotBeWrittenException 
     */
    public static void delete(String name) throws PropertyCanNotBeWrittenException {
        delete(name, CORE);
    }
    
    
    
    
    /**
     * Sets the property value and tries to write it, ignoring or logging property can not be written
     * exceptions.
     * Fires the configurationChanged method of the UpdateListener.
     * 
     * @param name  The key of the property.
     * @param value The new property value.
     * @param source The configuration source for the property.
     */
    public static void commit(String name, String value, String source) {
        try {
            manager.setProperty(name, value, source);
        } catch (PropertyCanNotBeWrittenException e) {
            log.warn("Ignored a property can not be written exception. ({} => {}, value '{}')", source, name, value);
            log.debug("Stack trace:", e);
        }
        configurationChanged(source);
    }
    
    
    /**
     * Sets the property value and tries to write it, ignoring or logging property can not be written
     * exceptions.
     * Fires the configurationChanged method of the UpdateListener.
     * 
     * @param name  The key of the property.
     * @param value The new property value.
     */
    public static void commit(String name, String value) {
        commit(name, value, CORE);
    }
    
    
    
    
    /**
     * Returns true if the the configuration has the given property.
     * 
     * @param name The full name of the property.
     * @param source the configuration source for the property.
     * @return Whether the given property does exist.
     */
    public static boolean has(String name, String source) {
        return manager.hasProperty(name, source);
    }
    
    
    
    /**
     * Returns true if the the configuration has the given property.
     * 
     * @param name The full name of the property.
     * @return Whether the given property does exist.
     */
    public static boolean has(String name) {
        return has(name, CORE);
    }
    
    
    
    
    /**
     * <p>
     * This method grabs all configuration properties that can be related to the given node.
     * </p>
     * <p>
     * Considering the hierarchically model of the configuration, a property key might have several
     * segments, separated by dots. With this method, you can give an variantPrefix, e.g. "variant.english.text",
     * and a key, e.g. "character.name". The last segment of the prefix is dropped until a property is found.
     * </p>
     * <p>
     * The picture below shows the order in which this algorithm lookups the property identifiers. The first
     * found identifier wins:
     * </p>
     * <pre>
     *   variant.english.text.character.name
     *          => variant.english.character.name
     *                 => variant.character.name
     *                         => character.name
     * </pre>
     * 
     * @param prefix The prefix of the property which is also the variant.
     * @param fixName The property name.
     * @param source the configuration source for the property.
     * @return The value of the property or null if there is none.
     */
    public static String get(String prefix, String fixName, String source) {
        while (true) {
            String key;
            if (prefix.isEmpty()) key = fixName;
            else key = StringToolkit.implode(prefix, ".", fixName);
            String property = getExplicitProperty(key, source);
            if (property != null)
                return property;
            if (prefix.isEmpty()) {
                return null;
            } else if (prefix.contains(".")) {
                int index = prefix.lastIndexOf('.');
                prefix = prefix.substring(0, index);
            } else {
                prefix = "";
            }
        }
    }
    
    
    
    /**
     * Reads the configuration property to the given key and returns it trimmed.
     * Returns null if it does not exist or is null.
     * 
     * @param fullName Full name of the configuration property to read.
     * @param source Which config source should be used?
     * @return The read property or null.
     */
    private static String getExplicitProperty(String fullName, String source) {
        if (manager.hasProperty(fullName, source)) {
            Object result = manager.getProperty(fullName, source);
            return result == null ? null : result.toString().trim();
        }
        return null;
    }
    
    
    
    /**
     * Same as get(prefix, fixName, source) for the CORE source.
     * 
     * @param prefix The prefix of the property which is also the variant.
     * @param fixName The property name.
     * @return The value of the property or null if there is none.
     */
    public static String get(String prefix, String fixName) {
        return get(prefix, fixName, CORE);
    }
    
    
    
    /**
     * Same as get(prefix, fixName, source), but returns a default value if there is no property.
     * 
     * @param prefix The prefix of the property which is also the variant.
     * @param fixName The property name.
     * @param source the configuration source for the property.
     * @param def The default value if there is no property.
     * @return The value of the property or def if there is none.
     */
    public static String get(String prefix, String fixName, String source, String def) {
        String property = get(prefix, fixName, source);
        if (property == null) {
        	if (shallILog(source, prefix, fixName))
        		log.info("Could not find property '{}.{}' in source '{}'. Using default parameter '{}'.", prefix, fixName, source, def);
            return def;
        }
        return property.trim();
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns an int instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @return The int value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static int getInt(String prefix, String fixName, String source) throws PropertyParseException {
        String property = get(prefix, fixName, source);
        int i;
        try {
            i = Integer.parseInt(property);
        } catch (Exception e) {
            throw new PropertyParseException(property, PropertyParseException.TargetType.INT);
        }
        return i;
    }
    
    /**
     * Same as get(prefix, fixName), but returns an int instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @return The int value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static int getInt(String prefix, String fixName) throws PropertyParseException {
        return getInt(prefix, fixName, CORE);
    }
    
    
    
    
    /**
     * Same as get(prefix, fixName), but returns an int instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @param def A default value that is returned if the value cannot be read.
     * @return The int value of the property with the name prefix.fixName
     */
    public static int getInt(String prefix, String fixName, String source, int def) {
        String property = get(prefix, fixName, source);
        int i;
        try {
            i = Integer.parseInt(property);
        } catch (Exception e) {
        	if (shallILog(source, prefix, fixName)) {
        		log.info("Ignored an int property could not be parsed exception. Using default '{}'. ('{}' in {} => {}.{})",
        				def, property, source, prefix, fixName);
        		log.debug("Stack trace:", e);
        	}
            return def;
        }
        return i;
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns an int instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param def A default value that is returned if the value cannot be read.
     * @return The int value of the property with the name prefix.fixName
     */
    public static int getInt(String prefix, String fixName, int def) {
        return getInt(prefix, fixName, CORE, def);
    }
    
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a long instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @return The long value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static long getLong(String prefix, String fixName, String source) throws PropertyParseException {
        String property = get(prefix, fixName, source);
        long i;
        try {
            i = Long.parseLong(property);
        } catch (Exception e) {
            throw new PropertyParseException(property, PropertyParseException.TargetType.LONG);
        }
        return i;
    }
    

    /**
     * Same as get(prefix, fixName), but returns a long instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @return The long value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static long getLong(String prefix, String fixName) throws PropertyParseException {
        return getLong(prefix, fixName, CORE);
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a long instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @param def A default value that is returned if the value cannot be read.
     * @return The long value of the property with the name prefix.fixName
     */
    public static long getLong(String prefix, String fixName, String source, long def) {
        String property = get(prefix, fixName, source);
        long i;
        try {
            i = Long.parseLong(property);
        } catch (Exception e) {
        	if (shallILog(source, prefix, fixName)) {
        		log.info("Ignored a long property could not be parsed exception. Using default '{}'. ('{}' in {} => {}.{})",
        				def, property, source, prefix, fixName);
        		log.debug("Stack trace:", e);
        	}
            return def;
        }
        return i;
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a long instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param def A default value that is returned if the value cannot be read.
     * @return The long value of the property with the name prefix.fixName
     */
    public static long getLong(String prefix, String fixName, long def) {
        return getLong(prefix, fixName, CORE, def);
    }
    
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a double instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @return The double value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static double getDouble(String prefix, String fixName, String source) throws PropertyParseException {
        String property = get(prefix, fixName, source);
        double i;
        try {
            i = Double.parseDouble(property);
        } catch (Exception e) {
            throw new PropertyParseException(property, PropertyParseException.TargetType.DOUBLE);
        }
        return i;
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a double instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @return The double value of the property with the name prefix.fixName
     * @throws PropertyParseException
     */
    public static double getDouble(String prefix, String fixName) throws PropertyParseException {
        return getDouble(prefix, fixName, CORE);
    }
    
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a double instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source.
     * @param def A default value that is returned if the value cannot be read.
     * @return The double value of the property with the name prefix.fixName
     */
    public static double getDouble(String prefix, String fixName, String source, double def) {
        String property = get(prefix, fixName, source);
        double i;
        try {
            i = Double.parseDouble(property);
        } catch (Exception e) {
        	if (shallILog(source, prefix, fixName)) {	        	
        		log.info("Ignored a double property could not be parsed exception. Using default '{}'. ('{}' in {} => {}.{})",
        				def, property, source, prefix, fixName);
        		log.debug("Stack trace:", e);
        	}
            return def;
        }
        return i;
    }
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a double instead of a String value.
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param def A default value that is returned if the value cannot be read.
     * @return The double value of the property with the name prefix.fixName
     */
    public static double getDouble(String prefix, String fixName, double def) {
        return getDouble(prefix, fixName, CORE, def);
    }
    
    
    
    
    /**
     * Same as get(prefix, fixName), but returns a boolean instead of a String value.
     * True is determined by the StringToolkit.isTrue function. Boolean.parseBoolean will not suffice!
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @param source The configuration source for the property.
     * @return The boolean value of the property with the name prefix.fixName
     */
    public static boolean is(String prefix, String fixName, String source) {
        String property = get(prefix, fixName, source);
        return StringToolkit.isTrue(property);
    }
    
    
    /**
     * Same as get(prefix, fixName), but returns a boolean instead of a String value.
     * True is determined by the StringToolkit.isTrue function. Boolean.parseBoolean will not suffice!
     * 
     * @param prefix As defined by the get methods.
     * @param fixName As defined by the get methods.
     * @return The boolean value of the property with the name prefix.fixName
     */
    public static boolean is(String prefix, String fixName) {
        return is(prefix, fixName, CORE);
    }
    

    
    
    
    /**
     * Updates the configuration data from the configuration manager and notifies the listeners.
     * 
     * @throws PropertyParseException 
     */
    public static void update() throws PropertyParseException {
        manager.update();
        configurationChanged();
    }
    

    
    
    
    /**
     * Reads the keys of the given configuration source.
     * 
     * @param source The configuration source for the keys.
     * @return A Set of all keys in the source.
     */
    public static Set<String> getKeys(String source) {
        return manager.getAvailableProperties(source);
    }
    

    
    
    
    /**
     * Reads the keys of the given configuration source that match the given prefix.
     * 
     * @param prefix A prefix for the keys.
     * @param source The configuration source for the keys.
     * @return A Set of all matching keys in the source.
     */
    public static Set<String> getKeys(String prefix, String source) {
        Set<String> keys = getKeys(source);
        Set<String> result = new HashSet<>();
        prefix = prefix + ".";
        for (String key : keys) {
            if (key.startsWith(prefix))
                result.add(key);
        }
        return result;
    }
    
    
    
    
    /**
     * Adds a listener for the properties. When calling update or set methods of Config,
     * all listeners are notified through the configurationChanged method.
     * 
     * @param listener The listener to add.
     */
    public static void addUpdateListener(ConfigurationUpdateListener listener) {
        synchronized(listeners) {
            if (listeners.contains(listener))
                removeUpdateListener(listener);
            listeners.add(listener);
        }
    }
    
    
    
    /**
     * Removes a listener from the list of update listeners.
     * 
     * @param listener The listener to remove.
     */
    public static void removeUpdateListener(ConfigurationUpdateListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }
    
    
    
    /**
     * Resets the list of update listeners.
     */
    public static void resetUpdateListeners() {
        synchronized(listeners) {
            while (!listeners.isEmpty())
                listeners.remove(0);
        }
    }
    
    
    
    
	/**
	 * Fires all registered update listeners.
	 * 
     * @param configSource The source of config was changed.
	 */
	private static void configurationChanged(String configSource) {
	    synchronized(listeners) {
			for (ConfigurationUpdateListener listener : new ArrayList<>(listeners)) {
				listener.configurationChanged(configSource);
			}
	    }
	}
	
	
	
	
    /**
     * Fires all registered update listeners.
     */
    private static void configurationChanged() {
        for (String cs : configSources)
            configurationChanged(cs);
    }
    
    
    
    /**
     * Returns true only the first time a key of the given source is asked for, so each key is logged once.
     */
    private synchronized static boolean shallILog(String source, String prefix, String fixName) {
    	String keyToLog = StringToolkit.hasContent(prefix) ? StringToolkit.implode(prefix, ".", fixName) : fixName;
    	Set<String> alreadyLogged;
    	if (alreadyLoggedKeys.containsKey(source))
    		alreadyLogged = alreadyLoggedKeys.get(source);
    	else {
    		alreadyLogged = new HashSet<>();
    		alreadyLoggedKeys.put(source, alreadyLogged);
    	}
    	if (alreadyLogged.contains(keyToLog))
    		return false;
    	alreadyLogged.add(keyToLog);
    	return true;
    }
    
}
