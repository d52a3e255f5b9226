/*
 * GUI tests that each replay one user sequence in the option editor and then check what storage
 * holds. Most run on an in-memory storage; the modify-stat test uses a temporary folder on disk,
 * where a stored document is a different object from the one the editor holds. They cover concept
 * check boxes and where ticks are saved, saving an option shown in a race view, stat changes on
 * path segments and racial parts, keeping rules out of option lists, removing an enchantment
 * requirement, spinner values across a panel rebuild, and item saves after switching entries.
 */
package de.valnelio.soulstone.options.ui;

import static de.valnelio.soulstone.options.ui.EditorDriver.all;
import static de.valnelio.soulstone.options.ui.EditorDriver.answer;
import static de.valnelio.soulstone.options.ui.EditorDriver.field;
import static de.valnelio.soulstone.options.ui.EditorDriver.names;
import static de.valnelio.soulstone.options.ui.EditorDriver.onEdt;
import static de.valnelio.soulstone.options.ui.EditorDriver.path;
import static de.valnelio.soulstone.options.ui.EditorDriver.run;
import static de.valnelio.soulstone.options.ui.EditorDriver.stored;
import static de.valnelio.soulstone.options.ui.EditorDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.options.ui.editors.RequirementEditor;


import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The faults seen in the option editor, each driven as a user meets it.
 */
public class OptionEditorFaultsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Shows the trait "Parry" (requires the path and the destination Tank) in the path's context
   * and ticks its one "Protecting allies" concept.
   */
  private static EditorDriver tickParryConcept(Storage db, Path blade, CustomOption trait) {
    trait.setName("Parry");
    trait.setRequirements(List.of(Requirement.buildPathRequirement(null, blade), Requirement.buildDestinationRequirement(null, "Tank")));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", blade.getName());
    d.selectOption("Parry");
    JComponent concepts = field(d.editor, "conceptEditor");
    // The concept panel is searched only once it is showing, so its check boxes are present.
    waitFor(() -> concepts.isShowing());
    List<JCheckBox> boxes = onEdt(() -> all(concepts, JCheckBox.class, b -> b.getText().equals("Protecting allies")));
    // Exactly one "Protecting allies" box is expected; it is ticked but not saved, leaving the
    // save to each caller.
    assertEquals(1, boxes.size());
    run(() -> boxes.get(0).setSelected(true));
    return d;
  }

  @Test
  public void conceptCheckBoxesShowForAnOptionWithAPathRequirementAndAreSaved() {
    Storage db = new RAMStorage();
    CustomOption trait = new CustomOption("trait");
    EditorDriver d = tickParryConcept(db, path(db, "Blade"), trait);
    d.click("save");
    // The tick is stored as the lowercase destination type joined to the lowercase concept by an
    // underscore: Tank and Protecting allies give "tank_protecting allies".
    assertEquals(List.of("tank_protecting allies"), stored(db, "trait", trait.getID()).getFulfilledConcepts());
  }

  @Test
  public void conceptsShownForOneOptionAreNotSavedIntoTheNext() {
    Storage db = new RAMStorage();
    // The path has one segment, so after Parry's concept is ticked the selection can move to that
    // segment.
    Path blade = new Path();
    blade.setName("Blade");
    PathSegment elite = new PathSegment();
    elite.setName("Primary elite");
    blade.setSegments(List.of(elite));
    db.silentStore("path", blade);
    EditorDriver d = tickParryConcept(db, blade, new CustomOption("trait"));
    d.selectOption("Primary elite");
    d.click("save");
    // Saving the segment stores the path, which must carry no concept: the box ticked for Parry
    // must not be applied to it.
    assertTrue(stored(db, "path", blade.getID()).getFulfilledConcepts().isEmpty());
  }

  @Test
  public void conceptsStayWhenTheRequiredPathCannotBeRead() {
    Storage db = new RAMStorage();
    Race dwarf = new Race();
    dwarf.setName("Dwarf");
    db.silentStore("race", dwarf);
    // This path is never stored, so the trait's path requirement points at a document the editor
    // cannot read.
    Path deleted = new Path();
    deleted.setName("Blade");
    CustomOption trait = new CustomOption("trait");
    trait.setName("Parry");
    trait.setRequirements(List.of(Requirement.buildRaceRequirement(null, dwarf), Requirement.buildPathRequirement(null, deleted)));
    trait.setFulfilledConcepts(List.of("tank_protecting allies"));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("race");
    d.load("race", "Dwarf");
    d.selectOption("Parry");
    d.click("save");
    // Saving from the race view must leave the concept list as it was rather than clearing it.
    assertEquals(List.of("tank_protecting allies"), stored(db, "trait", trait.getID()).getFulfilledConcepts());
  }

  @Test
  public void traitSavedFromTheRaceViewIsStoredOnItsOwnAndTheRaceStays() {
    Storage db = new RAMStorage();
    Race dwarf = new Race();
    dwarf.setName("Dwarf");
    dwarf.setRacialFamily("stoneborn");
    db.silentStore("race", dwarf);
    CustomOption trait = new CustomOption("trait");
    trait.setName("Stonecunning");
    trait.setRequirements(List.of(Requirement.buildRaceRequirement(null, dwarf)));
    db.silentStore("trait", trait);
    EditorDriver d = new EditorDriver(db);
    d.type("race");
    d.load("race", "Dwarf");
    d.selectOption("Stonecunning");
    // The panel shows the trait, so its name field renames the trait and not the race.
    EditorDriver.setText(d.panel(), "tfName", "Deep stonecunning");
    d.click("save");
    assertEquals("Deep stonecunning", stored(db, "trait", trait.getID()).getName());
    Race race = (Race) stored(db, "race", dwarf.getID());
    assertEquals("Dwarf", race.getName());
    assertEquals("stoneborn", race.getRacialFamily());
    // The race keeps its name and family, and has must not find the new trait name in it.
    assertFalse(race.has("Deep stonecunning"));
  }

  /** Makes a new context of the type, loads it, selects its part and adds 1 to the first stat. */
  private static Option newContextWithFirstStatModified(EditorDriver d, String type, String part) {
    d.type(type);
    d.click("new " + type);
    // Right after "new", the container holds only the new context, read with offset 0 and limit 1.
    Option context = Option.convert(d.db.silentGetDocuments(type, 0, 1).get(0));
    d.load(type, context.getName());
    d.selectOption(part);
    d.clickLater("modify stat");
    // The title counts the affected options, here 1; OK accepts the dialog's preset values.
    answer("Modify stat for 1 options", JOptionPane.OK_OPTION);
    return context;
  }

  @Test
  public void modifyStatOnAPathSegmentOrRacialPartStoresItsContext() {
    // on disk, where the stored path is not the editor's object
    Storage db = new FileSystemStorage(new FileSystemStorageConfig(folder.getRoot()));
    EditorDriver d = new EditorDriver(db);
    Option path = newContextWithFirstStatModified(d, "path", "Primary elite");
    Path saved = (Path) stored(db, "path", path.getID());
    // The bonus for PlayerStat.values()[0], the first stat, must be 1 on the segment inside the
    // stored path.
    assertEquals(1, saved.getSegments().stream().filter(s -> s.getName().equals("Primary elite")).findFirst().get().getStatBonus(PlayerStat.values()[0]));
    // The segment lives inside the path document; no separate "pathSegment" container may appear.
    assertFalse(db.silentGetContainers().contains("pathSegment"));
    // the modify requests a reload of the option list, which would clear a later selection
    waitFor(() -> !EditorDriver.<Boolean>field(d.editor, "reloadBottomRequested"));
    // A new race's part named "core" is its first racial part, checked the same way below.
    Option race = newContextWithFirstStatModified(d, "race", "core");
    assertEquals(1, ((Race) stored(db, "race", race.getID())).getRacialPart(0).getStatBonus(PlayerStat.values()[0]));
    // As with the path, no separate "subDocument" container may appear.
    assertFalse(db.silentGetContainers().contains("subDocument"));
  }

  @Test
  public void rulesAreNotListedAsOptions() {
    Storage db = new RAMStorage();
    de.valnelio.soulstone.rules.data.Rule rule = new de.valnelio.soulstone.rules.data.Rule();
    rule.setName("Flanking");
    // A rule stored under "rules" sits beside the option containers; it must show in neither view
    // while Kick does.
    db.silentStore("rules", rule);
    CustomOption loose = new CustomOption("exploit");
    loose.setName("Kick");
    db.silentStore("exploit", loose);
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.load("path", "everything");
    // Waiting for Kick first ensures the list is filled before the absence of Flanking is checked.
    waitFor(() -> names(d.options()).contains("Kick"));
    assertFalse(names(d.options()).contains("Flanking"));
    d.load("path", "unattached");
    waitFor(() -> names(d.options()).contains("Kick"));
    assertFalse(names(d.options()).contains("Flanking"));
  }

  @Test
  public void enchantmentRequirementCanBeRemovedWhileItsItemAttachmentComesLater() {
    Storage db = new RAMStorage();
    Item item = new Item();
    item.setName("Longsword");
    db.silentStore("item", item);
    CustomOption enchantment = new CustomOption("enchantment");
    enchantment.setName("Flaming");
    // Three requirements: two destinations and an or-group holding the item; the first one is
    // removed below.
    enchantment.setRequirements(List.of(Requirement.buildDestinationRequirement(null, "Tank"),
        Requirement.buildDestinationRequirement(null, "Guardian"),
        Requirement.buildOrRequirement(null, Requirement.buildEquipmentItemRequirement(null, item))));
    db.silentStore("enchantment", enchantment);
    EditorDriver d = new EditorDriver(db);
    d.type("item");
    d.load("item", "Longsword");
    d.selectOption("Flaming");
    // The panel keeps one requirement editor per requirement, in order.
    List<RequirementEditor> requirements = field(d.panel(), "requirementCache");
    assertEquals(3, requirements.size());
    // The "x" button of the first editor removes it, so after saving two of the three remain.
    EditorDriver.click(requirements.get(0), "x");
    d.click("save");
    assertEquals(2, stored(db, "enchantment", enchantment.getID()).getRequirements().size());
  }

  @Test
  public void segmentAvailabilityStaysWhenThePanelIsRebuilt() {
    Storage db = new RAMStorage();
    EditorDriver d = new EditorDriver(db);
    d.type("path");
    d.click("new path");
    Path path = (Path) Option.convert(db.silentGetDocuments("path", 0, 1).get(0));
    d.load("path", path.getName());
    d.selectOption("Primary elite");
    List<JSpinner> spinners = field(d.panel(), "availabilitySpinners");
    // The first availability spinner is set to the text "3".
    run(() -> spinners.get(0).setValue("3"));
    // "stat" adds a stat editor and rebuilds the panel from its option
    EditorDriver.clickLater(d.panel(), "stat");
    // Answering the stat choice rebuilds the panel, so the spinner list is read again and must
    // still show "3".
    answer("Please select a stat", JOptionPane.OK_OPTION);
    List<JSpinner> rebuilt = field(d.panel(), "availabilitySpinners");
    assertEquals("3", onEdt(() -> rebuilt.get(0).getValue()));
    d.click("save");
    Path saved = (Path) stored(db, "path", path.getID());
    // The stored availability for index 0 of the segment must be the number 3.
    assertEquals(3, saved.getSegments().stream().filter(s -> s.getName().equals("Primary elite")).findFirst().get().getAvailabilityLevel(0));
  }

  @Test
  public void itemSaveAfterAnEnchantmentWasSelectedStoresTheItem() {
    Storage db = new RAMStorage();
    // The constructor argument "smithing" is the skill's ID.
    de.valnelio.soulstone.chargen.data.options.Skill smithing = new de.valnelio.soulstone.chargen.data.options.Skill("smithing");
    smithing.setName("Smithing");
    smithing.setMainAdvantage("enchanting");
    db.silentStore("skill", smithing);
    Item item = new Item();
    item.setName("Longsword");
    db.silentStore("item", item);
    CustomOption enchantment = new CustomOption("enchantment");
    enchantment.setName("Flaming");
    enchantment.setRequirements(List.of(Requirement.buildOrRequirement(null, Requirement.buildEquipmentItemRequirement(null, item))));
    db.silentStore("enchantment", enchantment);
    EditorDriver d = new EditorDriver(db);
    d.type("item");
    d.load("item", "Longsword");
    d.selectOption("Flaming");
    // The enchantment is selected first, then the item itself, whose editor is used for the
    // rename.
    d.selectOption("Longsword");
    EditorDriver.setText(field(d.editor, "itemEditor"), "tfName", "Greatsword");
    d.click("save");
    assertEquals("Greatsword", stored(db, "item", item.getID()).getName());
  }

  @Test
  public void itemWithoutSkillShownAfterOneWithASkillIsNotSavedWithThatSkill() {
    Storage db = new RAMStorage();
    Item sword = new Item();
    sword.setName("Longsword");
    Item ring = new Item();
    ring.setName("Ring");
    // Both skills are enchanting skills in group "craft"; after the loop the sword's skill is
    // "tailoring", the ID of the last one.
    for (String name : new String[] { "Smithing", "Tailoring" }) {
      de.valnelio.soulstone.chargen.data.options.Skill skill = new de.valnelio.soulstone.chargen.data.options.Skill(name.toLowerCase());
      skill.setName(name);
      skill.setGroup("craft");
      skill.setMainAdvantage("enchanting");
      db.silentStore("skill", skill);
      sword.setSkill(skill.getID());
    }
    db.silentStore("item", sword);
    db.silentStore("item", ring);
    EditorDriver d = new EditorDriver(db);
    d.type("item");
    d.load("item", "Longsword");
    d.selectOption("Longsword");
    d.load("item", "Ring");
    d.selectOption("Ring");
    d.click("save");
    // The ring has no skill of its own and must be saved with "smithing", not with "tailoring"
    // shown for the sword before it.
    assertEquals("smithing", ((Item) stored(db, "item", ring.getID())).getSkill());
  }
}
