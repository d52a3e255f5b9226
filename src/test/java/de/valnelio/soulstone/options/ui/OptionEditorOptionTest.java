/*
 * Exercises the option editor's per-option actions through EditorDriver, against RAM or
 * file-system storage. Each test stores paths and options directly, opens the editor on a type and
 * context, drives buttons and modal dialogs, and then checks what landed in storage. Modal dialogs
 * are opened with clickLater, found by title with dialog, filled on the event thread with run or
 * onEdt, and closed with answer. waitFor polls wherever the editor's update is not awaited by the
 * action itself.
 */
package de.valnelio.soulstone.options.ui;

import static de.valnelio.soulstone.options.ui.EditorDriver.all;
import static de.valnelio.soulstone.options.ui.EditorDriver.answer;
import static de.valnelio.soulstone.options.ui.EditorDriver.dialog;
import static de.valnelio.soulstone.options.ui.EditorDriver.field;
import static de.valnelio.soulstone.options.ui.EditorDriver.onEdt;
import static de.valnelio.soulstone.options.ui.EditorDriver.path;
import static de.valnelio.soulstone.options.ui.EditorDriver.run;
import static de.valnelio.soulstone.options.ui.EditorDriver.stored;
import static de.valnelio.soulstone.options.ui.EditorDriver.storedNamed;
import static de.valnelio.soulstone.options.ui.EditorDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.options.ui.editors.PowerEditor;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Options within a context: select, new / copy / delete, clipboard, fill option set, modify stat
 * and variable, rework categories, info and context statistics.
 */
public class OptionEditorOptionTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Fills the "New option" dialog: the text fields are the type (if shown) and the name. */
  private static void newOption(EditorDriver d, String type, String name) {
    // The click is queued so the test can go on while the modal dialog is open.
    d.clickLater("new option");
    JDialog dialog = dialog("New option");
    // The fields are collected on the event thread before any text is set.
    List<JTextField> fields = onEdt(() -> all(dialog, JTextField.class, f -> true));
    run(() -> {
      if (type != null) {
        fields.get(0).setText(type);
      }
      // Taking the last field covers both layouts: with the type field shown the name is second,
      // and without it the name field is the only one.
      fields.get(fields.size() - 1).setText(name);
    });
    answer("New option", JOptionPane.OK_OPTION);
  }

  @Test
  public void selectShowsEditorAndPreview() {
    Storage db = new RAMStorage();
    Path blade = path(db, "Blade");
    CustomOption trait = new CustomOption("trait");
    trait.setName("Sharp edge");
    // The path requirement ties the trait to Blade, which is the context the test loads before
    // selecting it.
    trait.setRequirements(List.of(Requirement.buildPathRequirement(null, blade)));
    trait.setFeatures(List.of(new Feature("general", "Cuts deep")));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", "Blade");
    d.selectOption("Sharp edge");
    // The wait checks both that a panel exists and that it holds the chosen option rather than one
    // shown earlier.
    waitFor(() -> d.panel() != null && "Sharp edge".equals(d.panel().getOption().getName()));
    assertEquals(1, d.panel().getOption().getFeatures().size());
    // the preview on the left shows the selected option
    javax.swing.JComponent display = field(d.editor, "display");
    // The preview counts as rendered if either a label names the option or a text component shows
    // its feature text.
    waitFor(() -> !all(display, javax.swing.JLabel.class, l -> String.valueOf(l.getText()).contains("Sharp edge")).isEmpty()
        || !all(display, javax.swing.text.JTextComponent.class, t -> t.getText().contains("Cuts deep")).isEmpty());
  }

  @Test
  public void newCopyDeleteAndClipboard() {
    Storage db = new RAMStorage();
    path(db, "Blade");
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", "Blade");

    // Created while Blade is loaded, the new option receives a path requirement, which the next
    // assertion checks.
    newOption(d, "trait", "Sharp edge");
    CustomOption created = (CustomOption) storedNamed(db, "trait", "Sharp edge");
    assertNotNull(created);
    assertEquals("path", created.getRequirements().get(0).getRequirementType());

    d.selectOption("Sharp edge");
    d.click("copy option");
    waitFor(() -> stored(db, "trait").size() == 2);
    // The copy's name is the original's plus " copy " and a suffix, so it is found by prefix
    // rather than by exact name.
    Option copy = stored(db, "trait").stream().filter(o -> o.getName().startsWith("Sharp edge copy ")).findFirst().get();

    d.selectOption(copy.getName());
    d.clickLater("delete option");
    // The deletion is confirmed in a dialog titled Deletion before the count falls back to one.
    answer("Deletion", JOptionPane.YES_OPTION);
    waitFor(() -> stored(db, "trait").size() == 1);

    d.selectOption("Sharp edge");
    // Copying to the clipboard stores nothing. Pasting asks for the target type in an input
    // dialog, answered here with exploit.
    d.click("to clipboard");
    d.clickLater("from clipboard");
    JDialog input = dialog("Input");
    run(() -> all(input, JOptionPane.class, p -> true).get(0).setInputValue("exploit"));
    answer("Input", JOptionPane.OK_OPTION);
    waitFor(() -> storedNamed(db, "exploit", "Sharp edge") != null);
    // The pasted option keeps its name but gets an ID different from the original trait's.
    assertFalse(created.getID().equals(storedNamed(db, "exploit", "Sharp edge").getID()));
  }

  @Test
  public void fillOptionSetForPathAndWarriorRoutine() {
    // on disk, as the program keeps it
    Storage db = new FileSystemStorage(new FileSystemStorageConfig(folder.getRoot()));
    Path blade = path(db, "Blade");
    CustomOption axe = new CustomOption("war");
    axe.setName("Axe / Cleave");
    db.silentStore("war", axe);
    CustomOption spear = new CustomOption("war");
    spear.setName("Spear / Thrust");
    db.silentStore("war", spear);
    EditorDriver d = new EditorDriver(db);
    d.type("path");

    d.load("path", "Blade");
    d.clickLater("fill option set");
    JDialog set = dialog("New path set");
    // The Regular set for Blade is expected to add two segments, three traits and a keystone named
    // Free keystone 1.
    run(() -> EditorDriver.button(set, "Regular").doClick());
    answer("New path set", JOptionPane.OK_OPTION);
    // The path is reread by ID because the set is written to storage, not to the local blade
    // object.
    waitFor(() -> ((Path) stored(db, "path", blade.getID())).getSegments().size() == 2);
    assertEquals(3, stored(db, "trait").size());
    assertNotNull(storedNamed(db, "keystone", "Free keystone 1"));
    PathSegment primary = ((Path) stored(db, "path", blade.getID())).getSegments().get(0);
    assertEquals("Primary slots", primary.getName());
    assertTrue(primary.getGrantedSlots().stream().map(Slot::getSlotName).anyMatch("Basic"::equals));

    // In the unattached context the same button opens a routine dialog instead of the path-set
    // dialog.
    d.load("path", "unattached");
    d.clickLater("fill option set");
    JDialog routine = dialog("Perform routine");
    run(() -> all(routine, JRadioButton.class, b -> b.getText().equals("Warrior")).get(0).setSelected(true));
    answer("Perform routine", JOptionPane.OK_OPTION);
    // Each war option's name has two halves around a slash. The routine joins the left half of one
    // option and the right half of the other around Warstrike, for example Axe with Thrust, and
    // either pairing is accepted.
    waitFor(() -> storedNamed(db, "auto", "Warrior: Axe Warstrike Thrust") != null
        || storedNamed(db, "auto", "Warrior: Spear Warstrike Cleave") != null);
  }

  @Test
  public void modifyStatAndVariableOfSelectedOptions() {
    Storage db = new RAMStorage();
    Path blade = path(db, "Blade");
    CustomOption trait = new CustomOption("trait");
    trait.setName("Sharp edge");
    trait.setRequirements(List.of(Requirement.buildPathRequirement(null, blade)));
    // The first stat starts at 2 and the variable at "4", so a change of one step is visible.
    trait.setStatBonus(PlayerStat.values()[0], 2);
    trait.setVariableBonus("variable", "4");
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", "Blade");
    d.selectOption("Sharp edge");

    d.clickLater("modify stat");
    // Accepting the dialog with its default input raises the bonus from 2 to 3; the title counts
    // the one selected option.
    answer("Modify stat for 1 options", JOptionPane.OK_OPTION);
    assertEquals(3, storedNamed(db, "trait", "Sharp edge").getStatBonus(PlayerStat.values()[0]));

    d.clickLater("modify variable");
    answer("Modify variable for 1 options", JOptionPane.OK_OPTION);
    // The variable bonus is kept as text and rises from "4" to "5".
    assertEquals("5", storedNamed(db, "trait", "Sharp edge").getVariableBonus("variable"));
  }

  @Test
  public void reworkCategoriesInfoAndContextStatistics() {
    Storage db = new RAMStorage();
    Path blade = path(db, "Blade");
    CustomOption trait = new CustomOption("trait");
    trait.setName("Sharp edge");
    trait.setRequirements(List.of(Requirement.buildPathRequirement(null, blade)));
    trait.setFeatures(List.of(new Feature("combat", "Cuts deep")));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);

    // Runs without loading a type or context first.
    d.clickLater("rework categories");
    JDialog categories = dialog("Categories");
    // The first text field is set to Melee, and the stored category is expected in lower case as
    // melee.
    run(() -> all(categories, JTextField.class, f -> true).get(0).setText("Melee"));
    answer("Categories", JOptionPane.OK_OPTION);
    waitFor(() -> "melee".equals(storedNamed(db, "trait", "Sharp edge").getFeatures().get(0).getCategory()));

    d.clickLater("info");
    answer("Info", JOptionPane.OK_OPTION);
    // Only the dialogs are checked here: for each type a Context info dialog must appear and be
    // closed.
    for (String type : new String[] { "race", "destination", "path", "item" }) {
      d.type(type);
      d.clickLater("context");
      answer("Context info", JOptionPane.OK_OPTION);
    }
  }

  @Test
  public void removingAPowerListedAfterAMinionPowerKeepsTheMinionPower() {
    Storage db = new RAMStorage();
    Path blade = path(db, "Blade");
    CustomOption trait = new CustomOption("trait");
    trait.setName("Beast master");
    trait.setRequirements(List.of(Requirement.buildPathRequirement(null, blade)));
    Power bite = new Power(StringToolkit.generateRandomID());
    bite.setName("Bite");
    // A host makes Bite the minion power, as opposed to Command, which has none.
    bite.setHost("Wolf");
    Power command = new Power(StringToolkit.generateRandomID());
    command.setName("Command");
    trait.setPowers(List.of(bite, command));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", "Blade");
    d.selectOption("Beast master");
    // the panel lists "Command" first, as it has no host
    List<PowerEditor> powers = field(d.panel(), "powerCache");
    // Bite is stored first but shown second, so removing the first shown editor must drop Command,
    // not the first stored power.
    EditorDriver.click(powers.get(0), "x");
    d.click("save");
    // The trait is read back by ID after saving, and its remaining power names are compared.
    assertEquals(List.of("Bite"), stored(db, "trait", trait.getID()).getPowers().stream().map(Power::getName).collect(Collectors.toList()));
  }
}
