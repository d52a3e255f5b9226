/*
 * Checks that a Persistence writes through to its JSON file. Values are put and removed on one
 * instance, and a second instance opened on the same file must see exactly the result, which
 * proves the data reached the file and did not only stay in memory. The second test covers a file
 * that cannot be parsed.
 */
package de.valnelio.azatothbasic.implementations.document;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A persistence writes every change to its JSON file, and a new one on the same file reads it back.
 */
public class PersistenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void changesAreKeptInTheFileAndReadBack() throws Exception {
        File file = new File(folder.getRoot(), "state.json");
        Persistence persistence = new Persistence(file);
        // The file already exists right after construction, before any value is put.
        Assert.assertTrue(file.exists());
        persistence.put("name", "Ghoul");
        persistence.put("level", 7);
        persistence.put("tags", new ArrayList<>(List.of("undead", "hungry")));
        persistence.put("gone", "soon");
        // The removal must also reach the file; the new instance below checks for it.
        persistence.remove("gone");

        Persistence reread = new Persistence(file);
        Assert.assertEquals("Ghoul", reread.tryGetString(null, "name"));
        // The first argument of tryGetInt is the default that is returned when no int can be read.
        Assert.assertEquals(7, reread.tryGetInt(0, "level"));
        Assert.assertEquals(List.of("undead", "hungry"), reread.getStringList("tags"));
        Assert.assertFalse(reread.has("gone"));

        reread.clear();
        // clear() must empty the file as well, since a fresh instance finds no keys.
        Assert.assertTrue(new Persistence(file).getKeys().isEmpty());
    }

    @Test
    public void unreadableFileIsRefusedAndLeftUntouched() throws Exception {
        File file = new File(folder.getRoot(), "broken.json");
        Files.writeString(file.toPath(), "{ not json");

        // A file that cannot be parsed as JSON makes the constructor throw IllegalStateException.
        // The next assertion checks that the file still holds its original text and was not
        // overwritten.
        Assert.assertThrows(IllegalStateException.class, () -> new Persistence(file));
        Assert.assertEquals("{ not json", Files.readString(file.toPath()));
    }
}
