package de.valnelio.azatothbasic.swing.support;

/**
 * Marker for text validation functions.
 */
public interface TextValidationFunction
{

}
