/*
 * One turn slot: a name, that slot's initiative, its side and whether it is a PC.
 */
package de.valnelio.soulstone.campaign.ini;

public class OrderEntry {

    public String name;
    public int initiative;
    public boolean good;
    public boolean pc;

    public OrderEntry(String name, int initiative, boolean good, boolean pc) {
	this.name = name;
	this.initiative = initiative;
	this.good = good;
	this.pc = pc;
    }
}
