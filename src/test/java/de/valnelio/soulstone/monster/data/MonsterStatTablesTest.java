/*
 * Runs the main methods of MonsterStatFactory and MonsterStatStuff with System.out and System.err
 * captured, and checks the shape and leading values of the printed tables against the factory's
 * own hitpoint methods. A direct hitpoint check for the fighter at CR 1 follows.
 */
package de.valnelio.soulstone.monster.data;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Assert;
import org.junit.Test;

/**
 * The console tables of MonsterStatFactory and MonsterStatStuff.
 */
public class MonsterStatTablesTest {

    /**
     * Swaps both streams for UTF-8 buffers and runs main with no arguments. The originals are
     * restored in finally, so a throwing main does not leave later tests printing into the
     * buffers. Returns standard output first, then error output.
     */
    private static String[] run(Consumer<String[]> main) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream capturedOut = new ByteArrayOutputStream();
        ByteArrayOutputStream capturedErr = new ByteArrayOutputStream();
        System.setOut(new PrintStream(capturedOut, true, "UTF-8"));
        System.setErr(new PrintStream(capturedErr, true, "UTF-8"));
        try {
            main.accept(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[]{capturedOut.toString("UTF-8"), capturedErr.toString("UTF-8")};
    }

    @Test
    public void factoryMainPrintsEveryRoleAtCr10AndTheDamageSamples() throws Exception {
        String[] printed = run(MonsterStatFactory::main);

        String[] lines = printed[0].split("\n");
        // Two lines per role: the role's name, then its CR 10 row.
        Assert.assertEquals(2 * MonsterRole.values().length, lines.length);
        for (MonsterRole role : MonsterRole.values()) {
            Assert.assertEquals(role.toString(), lines[2 * role.ordinal()]);
            // The row must begin with the standard hitpoints for that role at CR 10, taken from
            // getHitpoints itself.
            Assert.assertTrue(lines[2 * role.ordinal() + 1],
                    lines[2 * role.ordinal() + 1].startsWith("\tCR  10:\tHP:" + MonsterStatFactory.getHitpoints(MonsterMight.STANDARD, role, 10) + "\t"));
        }
        // Damage samples go to the error stream, one per line, starting at 15 and including 40 and
        // 100.
        Assert.assertTrue(printed[1], printed[1].startsWith("15: ") && printed[1].contains("\n40: ") && printed[1].contains("\n100: "));
    }

    @Test
    public void statStuffMainComparesSixteenCrsWithTheFormerTable() throws Exception {
        String[] lines = run(MonsterStatStuff::main)[0].split("\n");

        Assert.assertEquals(16, lines.length);
        int hp = MonsterStatFactory.getHitpoints(MonsterMight.STANDARD, MonsterRole.FIGHTER, 10, 1);
        // The first row is CR 10 and begins with the fighter hitpoints from the four-argument
        // getHitpoints; the last of the 16 rows is CR 460.
        Assert.assertTrue(lines[0], lines[0].startsWith("CR 10: " + hp + "     32     "));
        Assert.assertTrue(lines[15], lines[15].startsWith("CR 460: "));
    }

    @Test
    public void fighterAtCr1HasHitPoints() {
        // the fighter's CR is adjusted down to -1
        Assert.assertEquals(26, MonsterStatFactory.getHitpoints(MonsterMight.STANDARD, MonsterRole.FIGHTER, 1));
    }
}
