package de.valnelio.yogsothothcommunication.request;

/**
 * Identifies an entity involved in a communication (esp. client and server).
 */
public interface Player {


}
