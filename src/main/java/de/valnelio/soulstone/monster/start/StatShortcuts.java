/*
 * Prints to standard output a text table of the stats MonsterStatFactory derives for every
 * MonsterRole at one fixed cr of 59 and ELITE might. Each role gets one row of right-aligned
 * columns whose widths match the header printed first, and a blank line follows every third role.
 */
package de.valnelio.soulstone.monster.start;

import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterStatFactory;

public class StatShortcuts {

    public static void main(String[] args) {
        // Change these two values to print the table for another combination.
        int cr = 59;
        MonsterMight might = MonsterMight.ELITE;

        // Header widths must equal the widths used for the matching values below, or the columns
        // drift.
        print("ROLE", 12);
        print("DEF 1", 7);
        print("DEF 2", 7);
        print("DEF 3", 7);
        print("DEF 4", 7);
        print("DEF 5", 7);
        print("DMG", 5);
        print("MELEE", 7);
        print("HP          ", 20);
        print("ATT", 5);
        print("INI", 5);
        print("RES", 5);
        print("VUL", 5);
        System.out.println();

        int line = 0;

        for (MonsterRole role : MonsterRole.values()) {
            // Starts a new row, which also ends the previous one.
            System.out.println();
            // Five defense values are read, so the returned array needs at least five entries.
            int[] defenses = MonsterStatFactory.getDefenses(might, role, cr);
            int dmg = MonsterStatFactory.getDamage(1f, might, role, false, cr);
            // This is the same call as the line above except for the boolean argument, which is
            // true for the MELEE column.
            int melee = MonsterStatFactory.getDamage(1f, might, role, true, cr);
            int hp = MonsterStatFactory.getHitpoints(might, role, cr);
            int ini = MonsterStatFactory.getInitiative(might, role, cr);
            int resistance = MonsterStatFactory.getResistance(1, might, role, cr);
            int vulnerability = MonsterStatFactory.getVulnerability(1, might, role, cr);
            int attack = MonsterStatFactory.getAttackDice(might, role, cr);

            print(role, 12);
            print(defenses[0], 7, true);
            print(defenses[1], 7, true);
            print(defenses[2], 7, true);
            print(defenses[3], 7, true);
            print(defenses[4], 7, true);
            print(dmg, 5);
            print(melee, 7);
            // Integer division puts the remainder in the second part, e.g. hp 100 prints "100 (33
            // + 67)".
            int wounded = hp / 3;
            print(hp + " (" + wounded + " + " + (hp - wounded) + ")", 20, true);
            print(attack, 5, true);
            print(ini, 5, true);
            print(resistance, 5);
            print(vulnerability, 5);

            // an extra blank line after every three roles
            line++;
            // line counts 1, 2, 3; on the third role it resets to 0 and adds a blank line.
            if (line > 2) {
                line = 0;
                System.out.println();
            }
        }
    }

    private static void print(Object o, int max) {
        print(o, max, false);
    }

    /**
     * Left-pads with spaces to max characters. With small set, a trailing space is added first,
     * e.g. 7 at width 5 becomes "   7 ". Text longer than max is printed whole.
     */
    private static void print(Object o, int max, boolean small) {
        String s = o.toString();
        if (small)
            s += " ";
        while (s.length() < max)
            s = " " + s;
        System.out.print(s);
    }

}
