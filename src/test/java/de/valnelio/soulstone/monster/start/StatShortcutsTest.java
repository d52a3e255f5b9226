/*
 * Captures standard output while StatShortcuts.main runs and checks the printed table: one header
 * line, then one line per role in declaration order.
 */
package de.valnelio.soulstone.monster.start;

import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterStatFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

/**
 * The main prints a header and one row per role, each with the role's hit points split in a third
 * and the rest.
 */
public class StatShortcutsTest {

    @Test
    public void mainPrintsOneRowPerRole() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 stream so the bytes can be decoded the same way; the
        // finally block puts the console back even if main throws.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            StatShortcuts.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Lines are trimmed and blank lines dropped, so trailing newlines or padding do not change
        // the count.
        List<String> lines = Arrays.stream(captured.toString("UTF-8").split("\n"))
                .map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());

        Assert.assertTrue(lines.get(0).startsWith("ROLE  DEF 1"));
        Assert.assertEquals(MonsterRole.values().length + 1, lines.size());
        for (MonsterRole role : MonsterRole.values()) {
            int hp = MonsterStatFactory.getHitpoints(MonsterMight.ELITE, role, 59);
            String row = lines.get(role.ordinal() + 1);
            Assert.assertTrue(row, row.startsWith(role + " "));
            // A row with 100 hit points must contain " 100 (33 + 67)": the integer third, then the
            // rest.
            Assert.assertTrue(row, row.contains(" " + hp + " (" + hp / 3 + " + " + (hp - hp / 3) + ")"));
        }
    }
}
