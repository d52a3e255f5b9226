/*
 * An end-to-end test that builds content through the GUI into a folder on disk, then reads that
 * folder with a separate storage and DatabaseCharacterManagement. One driver creates an enchanting
 * skill, a race, a destination of type Tank and a path holding an exploit. A second driver, opened
 * afterwards, creates a body item and an enchantment, and a RulesEditor adds a rule. The
 * assertions walk a character blueprint through race, destination, path and item and check that
 * each created option is offered under the expected slot key and that the rule viewer lists the
 * rule.
 */
package de.valnelio.soulstone.options.ui;

import static de.valnelio.soulstone.options.ui.EditorDriver.all;
import static de.valnelio.soulstone.options.ui.EditorDriver.answer;
import static de.valnelio.soulstone.options.ui.EditorDriver.dialog;
import static de.valnelio.soulstone.options.ui.EditorDriver.field;
import static de.valnelio.soulstone.options.ui.EditorDriver.onEdt;
import static de.valnelio.soulstone.options.ui.EditorDriver.run;
import static de.valnelio.soulstone.options.ui.EditorDriver.setText;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;
import de.valnelio.soulstone.rules.ui.RulesEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the option editor and the Rules tab write into the storage folder is what the character
 * generator reads from it.
 */
public class OptionEditorChargenTest {

  /**
   * JUnit creates a new folder for each test and removes it afterwards, so the on-disk storage
   * starts empty.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Two storages on the same root stand for the editors and for the character generator reading
   * the same files.
   */
  private static Storage storage(File root) {
    return new FileSystemStorage(new FileSystemStorageConfig(root));
  }

  private static void newOption(EditorDriver d, String type, String name) {
    // Opens the "New option" dialog without waiting, fills it and confirms it. The first text
    // field takes the type and the last the name; with a null type the first field keeps what the
    // dialog put there, as in the Warding call below.
    d.clickLater("new option");
    JDialog dialog = dialog("New option");
    // Fields are collected once in tree order; both are filled in one event-thread task before the
    // dialog is answered.
    List<JTextField> fields = onEdt(() -> all(dialog, JTextField.class, f -> true));
    run(() -> {
      if (type != null) {
        fields.get(0).setText(type);
      }
      fields.get(fields.size() - 1).setText(name);
    });
    answer("New option", JOptionPane.OK_OPTION);
  }

  private static Option named(List<Option> options, String name) {
    // A missing slot key gives null from the map; returning null then lets the assertion fail with
    // its message instead of a NullPointerException.
    return options == null ? null : options.stream().filter(o -> name.equals(o.getName())).findFirst().orElse(null);
  }

  @Test
  public void whatTheEditorsMakeShowsUpInTheCharacterGenerator() {
    Storage db = storage(folder.getRoot());
    EditorDriver d = new EditorDriver(db);

    // a skill (in the unattached view), made an enchanting skill for the item below
    d.type("path");
    // The skill is made in the unattached path view, and its advantage box is set to enchanting
    // before the save.
    d.load("path", "unattached");
    newOption(d, "skill", "Smithing");
    d.selectOption("Smithing");
    JComboBox<String> advantage = field(d.panel(), "cbSkillAdvantage");
    run(() -> advantage.setSelectedItem("enchanting"));
    d.click("save");

    d.type("race");
    d.click("new race");
    // A new context is listed as "unnamed"; its first option entry is taken by position rather
    // than by name.
    d.load("race", "unnamed");
    d.selectOption(EditorDriver.names(d.options()).get(0));
    setText(field(d.editor, "raceHeader"), "tfName", "Dwarf");
    d.click("save");

    d.type("destination");
    d.click("new destination");
    d.load("destination", "unnamed");
    d.selectOption("unnamed");
    setText(field(d.editor, "destinationHeader"), "tfName", "Knight");
    setText(field(d.editor, "destinationHeader"), "tfDestinationTypes", "Tank");
    d.click("save");

    d.type("path");
    d.click("new path");
    d.load("path", "unnamed");
    // Selecting a segment shows the path header, whose name field renames the path; it is then
    // loaded again under "Blade" so the exploit is created inside it.
    d.selectOption("Primary slots");
    setText(field(d.editor, "pathHeader"), "tfName", "Blade");
    d.click("save");
    d.load("path", "Blade");
    newOption(d, "exploit", "Cleave");

    // the item editor lists the enchanting skills present at start, as after a restart
    EditorDriver d2 = new EditorDriver(db);
    d2.type("item");
    d2.click("new item");
    d2.load("item", "unnamed");
    d2.selectOption("unnamed");
    Object itemEditor = field(d2.editor, "itemEditor");
    setText(itemEditor, "tfName", "Breastplate");
    // The radio button labelled "Body" chooses the item's slot, matching the itemSlotBODY key
    // checked further down.
    run(() -> all((java.awt.Container) itemEditor, JRadioButton.class, b -> b.getText().equals("Body")).get(0).setSelected(true));
    d2.click("save");
    newOption(d2, null, "Warding");

    RulesEditor rules = onEdt(() -> new RulesEditor(db));
    EditorDriver.show(rules);
    EditorDriver.click(rules, "New rule");
    // The new rule is read back as the first document of RulesEditor.CONTAINER so the tree can be
    // told to select it before its name is edited.
    de.valnelio.soulstone.rules.data.Rule rule = new de.valnelio.soulstone.rules.data.Rule(db.silentGetDocuments(RulesEditor.CONTAINER, 0, 1).get(0));
    Object tree = field(rules, "tree");
    run(() -> ((de.valnelio.soulstone.rules.ui.RulesTree) tree).select(rule));
    setText(field(rules, "editor"), "tfName", "Flanking");
    EditorDriver.click((java.awt.Container) field(rules, "editor"), "save");

    // the character generator, reading the same folder
    Storage read = storage(folder.getRoot());
    DatabaseCharacterManagement chargen = new DatabaseCharacterManagement(read);
    assertTrue(chargen.getSkills().stream().anyMatch(s -> s.getName().equals("Smithing")));
    CharacterBlueprint blueprint = chargen.createBlueprint();
    Map<String, List<Option>> available = chargen.getAvailableOptions(blueprint);
    // Map keys are the level, " - " and the slot name, as in "0 - race"; race and destination are
    // picked at level 0 before the path slot is queried.
    Option race = named(available.get("0 - race"), "Dwarf");
    Option destination = named(available.get("0 - destination"), "Knight");
    assertTrue(available.toString(), race != null && destination != null);
    chargen.pickOption(blueprint, new Choice(0, "race", race, new ArrayList<>()));
    chargen.pickOption(blueprint, new Choice(0, "destination", destination, new ArrayList<>()));
    available = chargen.getAvailableOptions(blueprint);
    Option path = named(available.get("0 - path0"), "Blade");
    assertTrue(available.get("0 - path0").toString(), path != null);
    chargen.pickOption(blueprint, new Choice(0, "path0", path, new ArrayList<>()));
    // the path's preset segments grant its slots, where its options can be picked
    List<Slot> slots = blueprint.getSlots(chargen);
    assertTrue(slots.stream().anyMatch(s -> s.getLevel() == 1 && s.getSlotName().equals("Exploit")));
    assertTrue(named(chargen.getAvailableOptions(blueprint).get("1 - Exploit"), "Cleave") != null);

    // Picking the body item must open "0 - itemSlotBODYenchantment", where Warding is expected.
    Option item = named(chargen.getAvailableOptions(blueprint).get("0 - itemSlotBODY"), "Breastplate");
    assertTrue(item != null);
    chargen.pickOption(blueprint, new Choice(0, "itemSlotBODY", item, new ArrayList<>()));
    assertTrue(named(chargen.getAvailableOptions(blueprint).get("0 - itemSlotBODYenchantment"), "Warding") != null);

    // the rule viewer of the character generator lists the rule
    de.valnelio.soulstone.rules.ui.RuleViewerPanel viewer = onEdt(() -> new de.valnelio.soulstone.rules.ui.RuleViewerPanel(read));
    // Exactly one label whose trimmed text is Flanking must appear in the viewer built on the
    // reading storage.
    assertTrue(onEdt(() -> all(viewer, JLabel.class, l -> l.getText().trim().equals("Flanking")).size() == 1));
  }
}
