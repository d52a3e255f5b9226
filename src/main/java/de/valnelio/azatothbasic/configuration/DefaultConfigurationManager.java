package de.valnelio.azatothbasic.configuration;

public class DefaultConfigurationManager {

}
