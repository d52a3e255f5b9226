/*
 * Orders execution phases EARLY before MID before LATE, while ARBITRARILY or null compares equal
 * to anything.
 */
package de.valnelio.azatothbasic.tools;

public enum ExecutionTiming {

	EARLY, MID, LATE, ARBITRARILY;
	
	/**
	 * Returns negative, zero or positive like a Comparator: compare(MID, EARLY) reaches the inner
	 * switch and gives 1, while compare(ARBITRARILY, LATE) falls to the outer default and gives 0.
	 */
	public static int compare(ExecutionTiming a, ExecutionTiming b) {
		if (a == null || b == null || b == ARBITRARILY) {
			return 0;
		}
		switch (a) {
			case EARLY :
				return (b == EARLY ? 0 : -1);
				
			case LATE :
				return (b == LATE ? 0 : 1);
				
			case MID :
				switch (b) {
				
					case EARLY :
						return 1;
				
					case LATE :
						return -1;
						
					default :
						return 0;
				}
				
			default :
				return 0;
		}
	}
}
