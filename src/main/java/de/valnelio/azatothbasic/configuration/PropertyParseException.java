package de.valnelio.azatothbasic.configuration;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * <p>
 * This exception signals, that a property to be read has been attempted to have been
 * parsed to an unreadable target type.
 * </p>
 * 
 * 
 */
public class PropertyParseException extends BasicException {

	private static final long serialVersionUID = 7939372556065204009L;
	
	
	
	public static enum TargetType {
	    INT,
	    LONG,
	    DOUBLE
	}
	
	/**
	 * The type, the string property could not be parsed to.
	 */
	protected TargetType type;
	
	/**
	 * The property value that could not be parsed.
	 */
	protected String property;
	
	
	/**
	 * Creates a new instance.
	 * 
	 * @param property The property that could not be parsed.
	 * @param type The type, the string property could not be parsed to.
	 */
	public PropertyParseException(String property, TargetType type) {
		super("Failed parse of " + property + " to " + type);
		this.type = type;
		this.property = property;
	}

	
	
}
