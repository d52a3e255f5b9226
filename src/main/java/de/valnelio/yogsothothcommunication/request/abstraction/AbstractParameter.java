package de.valnelio.yogsothothcommunication.request.abstraction;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;

import java.io.Serializable;

/**
 * A parameter object for the interface abstraction. This contains the class name as well as the
 * parameter value in serialized form.
 */
public class AbstractParameter extends CustomDocument {

    private static final long serialVersionUID = 2405620331055669883L;
    private static final String KEY_CLASS_NAME = "className";
    private static final String KEY_VALUE = "value";

    /**
     * Creates a new parameter object with the given parameter data.
     * @param className Name of the class.
     * @param value Value of the parameter as serializable object.
     */
    public AbstractParameter(String className, Serializable value) {
        setClassName(className);
        setValue(value);
    }

    /**
     * Wraps the given document.
     * @param nested Document to be wrapped.
     */
    public AbstractParameter(Document nested) {
        super(nested);
    }

    /**
     * Returns the classname.
     * @return Name of the class of this parameter.
     */
    public String getClassName() {
        return tryGetString(null, KEY_CLASS_NAME);
    }

    /**
     * Sets the classname.
     * @param className Name of the class of this parameter.
     */
    public void setClassName(String className) {
        put(KEY_CLASS_NAME, className);
    }

    /**
     * Returns the value of this parameter.
     * @return Deserialized object.
     */
    public Serializable getValue(){
        String serialized = tryGetString(null, KEY_VALUE);
        return (Serializable) ObjectToolkit.deserialize(serialized);
    }


    /**
     * Sets the value for this parameter, which is stored in serialized form.
     * @param value The parameter value.
     */
    public void setValue(Serializable value){
        String serialized = ObjectToolkit.serializeToString(value);
        put(KEY_VALUE, serialized);
    }
}
