package de.valnelio.azatothbasic.configuration;

import java.util.Set;

/**
 * Implementations of this interface serve as a data source for the {@link Config} class.
 * Abstracting the provider of property data.
 * 
 */
public interface ConfigurationManager {
	
	/**
	 * Sets the value of a property.
	 * 
	 * @param name The property key.
	 * @param value The value.
	 * @param target The place to write the new property. Maybe the configuration source.
	 * @throws PropertyCanNotBeWrittenException
	 */
    void setProperty(String name, String value, String target) throws PropertyCanNotBeWrittenException;
    
    
    
    /**
     * Deletes a property.
     * 
     * @param name The property key-
     * @param target The place to write the new property. Maybe the configuration source.
     * @throws PropertyCanNotBeWrittenException
     */
    void deleteProperty(String name, String target) throws PropertyCanNotBeWrittenException;
    
    
    
    /**
     * Determines if a property exists.
     * 
     * @param name The property name.
     * @param source The configuration source to search.
     * @return If a property for the given key exists.
     */
    boolean hasProperty(String name, String source);
    
    
    
    /**
     * <p>
     * REturns the value of the property with the given key.
     * </p>
     * <p>
     * Returns null, if the property could not be found.
     * </p>
     * 
     * @param name The full key of the property.
     * @param source The configuration source to search.
     * @return The found property.
     */
    String getProperty(String name, String source);
    
    
    
    /**
     * <p>
     * Updates the configuration data from the source.
     * </p>
     * <p>
     * Call this method before getting or setting property values in order to be sure to work with
     * up to date configuration data.
     * </p>
     * 
     * @throws PropertyParseException
     */
    void update() throws PropertyParseException;
    
    
    
    /**
     * Returns a set of all available property keys for the given configuration source.
     * 
     * @param source The configuration source to search.
     * @return Set of all available property keys.
     */
    Set<String> getAvailableProperties(String source);

}
