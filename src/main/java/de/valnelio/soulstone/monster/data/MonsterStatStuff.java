/*
 * Prints the STANDARD FIGHTER hit points from MonsterStatFactory beside one entry of a fixed
 * 16-value table, with their ratio. At CR 10 both values are 32.
 */
package de.valnelio.soulstone.monster.data;

import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.List;

public class MonsterStatStuff {

	public static void main(String[] args) {
		// hit points of the former table
		List<Integer> old = ListToolkit.convertToList(new Integer[] {
		32 , 107, 200, 306, 422, 546, 677, 814, 957, 1104,
		1257, 1658, 2082, 2528, 2993, 3475
		});
		// Steps by 20 up to 210, then by 50 up to 460. That gives 16 passes, so each remove(0)
		// takes exactly one table entry.
		for(int cr = 10; cr < 500; cr += cr > 200 ? 50 : 20){
			int hp = MonsterStatFactory.getHitpoints(MonsterMight.STANDARD, MonsterRole.FIGHTER, cr, 1);
			int oldEntry = old.remove(0);
			System.out.println("CR " + cr + ": " + hp + "     " + oldEntry + "     " + ((hp * 1D) / oldEntry));
		}
	}

}
