/*
 * Log levels ordered by weight; a message passes a level when its weight is at least the level's,
 * and UNKNOWN (0) marks an unset level that lets everything through.
 */
package de.valnelio.azatothbasic.log;

public enum Severity {

    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    NOLOG(5),

    UNKNOWN(0);

    private int weight;

    Severity(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

}
