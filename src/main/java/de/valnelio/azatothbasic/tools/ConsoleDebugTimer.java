/*
 * Prints, on each call to print, how many nanoseconds passed since construction or the previous
 * print, tagged with a random per-timer ID and a running call count, both padded through
 * StringToolkit.
 */
package de.valnelio.azatothbasic.tools;

import de.valnelio.azatothbasic.toolkit.StringToolkit;

public class ConsoleDebugTimer {

	private long last;
	private int count;
	private String name;
	
	public ConsoleDebugTimer() {
		this.last = now();
		this.count = 0;
		this.name = StringToolkit.generateRandomID();
	}
	
	public void print() {
		long now = now();
		this.count++;
		String c = StringToolkit.expandToMinimalLengthString(this.count, 3);
		String t = StringToolkit.expandToMinimalLengthString(now-this.last, 17);
		System.out.println("["+this.name+"] "+c+": "+t+" ns");
		// The timer restarts only after println, so the console write itself is not counted in the
		// next interval.
		this.last = now();
	}
	
	private static long now() {
		return System.nanoTime();
	}
	
}
