package de.valnelio.azatothbasic.configuration;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * <p>
 * Exception thrown if a configuration property handling implementation cannot write a given value to
 * the known configuration source.
 * </p>
 * 
 * 
 */
public class PropertyCanNotBeWrittenException extends BasicException {

    private static final long serialVersionUID = -2471925059578915720L;



    /**
     * Creates a new instance with the given message.
     * 
     * @param message The occurred problem.
     */
    public PropertyCanNotBeWrittenException(String message) {
        super(message);
    }

}
