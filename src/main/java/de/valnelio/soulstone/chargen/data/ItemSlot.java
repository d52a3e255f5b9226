/*
 * Fixed set of equipment slots, each with a capacity and a label. Head, both hands, body and feet
 * have capacity 4, and the single-hand and ring slots have 2.
 */
package de.valnelio.soulstone.chargen.data;

public enum ItemSlot {
	HEAD(4, "Head"),
	MAIN_HAND(2, "Main hand"),
	OFF_HAND(2, "Off hand"),
	BOTH_HANDS(4, "Both hands"),
	RING_MAIN_HAND(2, "Ring main hand"),
	RING_OFF_HAND(2, "Ring off hand"),
	BODY(4, "Body"),
	FEET(4, "Feet");
	
	private int capacity;
	private String description;
	
	private ItemSlot(final int capacity, final String description) {
		this.capacity = capacity;
		this.description = description;
	}
	
	public int getCapacity() {
		return this.capacity;
	}
	
	public String getDescription() {
		return this.description;
	}
	
}
