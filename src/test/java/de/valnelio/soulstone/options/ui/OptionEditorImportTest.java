/*
 * Drives the editor's legacy import from start to finish. Temporary subfolders named after option
 * kinds receive plain-text files, and the import button's folder chooser is pointed at the
 * temporary root. The summary dialog's message and the storage contents are then checked.
 */
package de.valnelio.soulstone.options.ui;

import static de.valnelio.soulstone.options.ui.EditorDriver.all;
import static de.valnelio.soulstone.options.ui.EditorDriver.answer;
import static de.valnelio.soulstone.options.ui.EditorDriver.dialog;
import static de.valnelio.soulstone.options.ui.EditorDriver.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.options.Option;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The legacy import button: a folder of old plain-text option files is converted and stored.
 */
public class OptionEditorImportTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes one UTF-8 file into a named subfolder of the temporary root, creating the subfolder
   * first; mkdirs just returns false when it already exists.
   */
  private void file(String subfolder, String name, String content) throws Exception {
    File dir = new File(folder.getRoot(), subfolder);
    dir.mkdirs();
    Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void legacyImportStoresConvertedOptions() throws Exception {
    file("Trait", "Sharp edge.txt", "requirement path blade\nCuts deep.\n");
    file("Path", "Blade.txt", "A path of steel.\n");
    file("Attack", "Slash.txt", "requirement type striker\nA quick cut.\n");
    file("Exploit", "Lost.txt", "requirement path nowhere\n");
    // This folder name is not an option kind, and the expected summary counts four files, so this
    // file is not among them.
    file("Notes", "Ignored.txt", "text\n");
    Storage db = new RAMStorage();
    EditorDriver d = new EditorDriver(db);
    d.type("path");

    // The chooser is modal, so the click is queued and the test then waits for the dialog by its
    // title.
    d.clickLater("legacy import");
    JDialog chooserDialog = dialog("Choose old soulstone folder to import");
    run(() -> {
      JFileChooser chooser = all(chooserDialog, JFileChooser.class, c -> true).get(0);
      chooser.setSelectedFile(folder.getRoot());
      chooser.approveSelection();
    });
    JDialog summary = dialog("Import finished");
    // The message is read before the dialog is answered, while the pane still exists.
    String message = (String) all(summary, JOptionPane.class, p -> true).get(0).getMessage();
    answer("Import finished", JOptionPane.OK_OPTION);

    // Of the four counted files one fails; Lost.txt is the only one whose required path has no
    // file of its own.
    assertTrue(message, message.endsWith("Total: 3 successful; 1 failed"));
    Option path = Option.convert(db.silentGetDocuments("path", 0, 10).get(0));
    assertEquals("Blade", path.getName());
    Option trait = Option.convert(db.silentGetDocuments("trait", 0, 10).get(0));
    // The trait's requirement points at the stored path by its generated ID, not by the lower-case
    // name used in the file.
    assertEquals(path.getID(), trait.getRequirements().get(0).getRequired());
    // Files from the Attack folder end up in the exploit container.
    assertEquals("Slash", Option.convert(db.silentGetDocuments("exploit", 0, 10).get(0)).getName());
    // The context list, opened on the path type before the import, picks up the imported path.
    assertTrue(EditorDriver.names(d.contexts()).contains("Blade"));
  }
}
