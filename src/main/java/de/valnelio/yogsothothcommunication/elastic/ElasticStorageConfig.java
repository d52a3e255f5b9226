/*
 * Connection settings ElasticStorage reads: host, port, HTTP client pool size and client decay.
 */
package de.valnelio.yogsothothcommunication.elastic;

public class ElasticStorageConfig {

    public String server = "localhost";
    public int port = 9200;

    public int maxClients = 12;
    public long clientDecayMS = 600_000; //10min

}
