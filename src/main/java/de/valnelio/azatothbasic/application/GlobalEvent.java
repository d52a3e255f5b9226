package de.valnelio.azatothbasic.application;

import java.io.Serializable;

/**
 * This is the marker interface for all kind of events. It has
 * to be implemented in order to be applicable for propagation.
 */
public interface GlobalEvent extends Serializable {}
