/*
 * Two GUI tests of the option editor's contexts on an in-memory storage. The first walks race,
 * destination, path and item in turn: it creates a context with its "new" button, loads it,
 * selects the entry that shows the type's header or editor, edits fields, saves and checks
 * storage, and finally deletes the item after confirming. The second stores two paths and four
 * options with different requirements and checks which names the context list and option list show
 * under text filters, the no-destination box, and the unattached and everything views.
 */
package de.valnelio.soulstone.options.ui;

import static de.valnelio.soulstone.options.ui.EditorDriver.answer;
import static de.valnelio.soulstone.options.ui.EditorDriver.field;
import static de.valnelio.soulstone.options.ui.EditorDriver.names;
import static de.valnelio.soulstone.options.ui.EditorDriver.run;
import static de.valnelio.soulstone.options.ui.EditorDriver.setText;
import static de.valnelio.soulstone.options.ui.EditorDriver.stored;
import static de.valnelio.soulstone.options.ui.EditorDriver.storedNamed;
import static de.valnelio.soulstone.options.ui.EditorDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Contexts of the option editor: type box, filters, new / load / delete, save per context type.
 */
public class OptionEditorContextTest {

  @Test
  public void newLoadSaveDeleteForEveryContextType() {
    Storage db = new RAMStorage();
    // the item editor offers the enchanting skills present when the editor starts
    Skill smithing = new Skill(StringToolkit.generateRandomID());
    smithing.setName("Smithing");
    smithing.setMainAdvantage("enchanting");
    db.silentStore("skill", smithing);
    EditorDriver d = new EditorDriver(db);

    // race: the header panel shows for a racial part, save stores the header's name
    d.type("race");
    d.click("new race");
    // Right after "new race" the race container holds only this race, so get(0) is it, and its
    // generated name is used to load it.
    Race race = (Race) stored(db, "race").get(0);
    d.load("race", race.getName());
    d.selectOption(race.getRacialPart(0).getName());
    setText(field(d.editor, "raceHeader"), "tfName", "Dwarf");
    setText(field(d.editor, "raceHeader"), "tfFamily", "stoneborn");
    d.click("save");
    // The family typed in lowercase is stored unchanged.
    assertEquals("stoneborn", ((Race) storedNamed(db, "race", "Dwarf")).getRacialFamily());

    // destination: the destination entry itself opens the header
    d.type("destination");
    d.click("new destination");
    String unnamed = stored(db, "destination").get(0).getName();
    d.load("destination", unnamed);
    d.selectOption(unnamed);
    setText(field(d.editor, "destinationHeader"), "tfName", "Knight");
    // Types entered in lowercase and separated by ", " are expected back capitalized, as "Tank"
    // and "Guardian".
    setText(field(d.editor, "destinationHeader"), "tfDestinationTypes", "tank, guardian");
    d.click("save");
    assertTrue(((Destination) storedNamed(db, "destination", "Knight")).getDestinationTypes().containsAll(List.of("Tank", "Guardian")));

    // path: a new path gets its preset segments; saving a segment stores the path header
    d.type("path");
    // Before any path exists, the context list holds only the two built-in views, unattached
    // first.
    assertEquals(List.of(OptionEditor.UNATTACHED_PATH_NAME, OptionEditor.EVERYTHING_PATH_NAME), names(d.contexts()));
    d.click("new path");
    Path path = (Path) stored(db, "path").get(0);
    // A new path comes with these three segments in this order.
    assertEquals(List.of("Primary slots", "Secondary slots", "Primary elite"),
        path.getSegments().stream().map(s -> s.getName()).collect(Collectors.toList()));
    d.load("path", path.getName());
    d.selectOption("Primary elite");
    setText(field(d.editor, "pathHeader"), "tfName", "Blade");
    // The header field renames the path and the panel field renames the selected segment; one save
    // stores both, and the count staying 3 shows the segment was renamed, not added.
    setText(d.panel(), "tfName", "Elite of the blade");
    d.click("save");
    Path savedPath = (Path) storedNamed(db, "path", "Blade");
    assertTrue(savedPath.getSegments().stream().anyMatch(s -> s.getName().equals("Elite of the blade")));
    assertEquals(3, savedPath.getSegments().size());

    // item: the item entry opens the item editor, save rebuilds the item from it
    d.type("item");
    d.click("new item");
    String unnamedItem = stored(db, "item").get(0).getName();
    d.load("item", unnamedItem);
    d.selectOption(unnamedItem);
    setText(field(d.editor, "itemEditor"), "tfName", "Longsword");
    d.click("save");
    // The saved item must carry the ID of Smithing, the only enchanting skill stored before the
    // editor started.
    assertEquals(smithing.getID(), ((Item) storedNamed(db, "item", "Longsword")).getSkill());

    // delete the item context after confirming
    EditorDriver.select(d.contexts(), "Longsword");
    d.clickLater("delete item");
    // The confirmation dialog is titled "Delete"; removal is checked by polling because it can
    // finish after the dialog closes.
    answer("Delete", JOptionPane.YES_OPTION);
    waitFor(() -> stored(db, "item").isEmpty());
  }

  @Test
  public void optionListShowsAttachedOptionsAndFiltersApply() {
    Storage db = new RAMStorage();
    // Parry needs Blade and destination Tank, Sharp edge needs only Blade, Bulwark needs Shield,
    // and Kick has no requirement.
    Path path = new Path();
    path.setName("Blade");
    db.silentStore("path", path);
    Path other = new Path();
    other.setName("Shield");
    db.silentStore("path", other);
    CustomOption attached = new CustomOption("trait");
    attached.setName("Sharp edge");
    attached.setRequirements(List.of(Requirement.buildPathRequirement(null, path)));
    db.silentStore("trait", attached);
    CustomOption typed = new CustomOption("trait");
    typed.setName("Parry");
    typed.setRequirements(List.of(Requirement.buildPathRequirement(null, path), Requirement.buildDestinationRequirement(null, "Tank")));
    db.silentStore("trait", typed);
    CustomOption elsewhere = new CustomOption("trait");
    elsewhere.setName("Bulwark");
    elsewhere.setRequirements(List.of(Requirement.buildPathRequirement(null, other)));
    db.silentStore("trait", elsewhere);
    CustomOption loose = new CustomOption("exploit");
    loose.setName("Kick");
    db.silentStore("exploit", loose);

    EditorDriver d = new EditorDriver(db);
    d.type("path");
    // context filters: '|' gives alternatives, a leading '!' negates
    JTextField top1 = field(d.editor, "tfFilterTop1");
    run(() -> top1.setText("blade|shield"));
    // The two built-in views stay at the front under any filter; "blade|shield" keeps both paths,
    // matching regardless of case.
    waitFor(() -> names(d.contexts()).equals(List.of("unattached", "everything", "Blade", "Shield")));
    run(() -> top1.setText("!blade"));
    waitFor(() -> !names(d.contexts()).contains("Blade") && names(d.contexts()).contains("Shield"));
    // Cleared so the following load can find Blade in the list.
    run(() -> top1.setText(""));

    d.load("path", "Blade");
    // Options are grouped by type under a header entry, here "trait", and listed by name below it.
    waitFor(() -> names(d.options()).equals(List.of("trait", "Parry", "Sharp edge")));
    JCheckBox noDestination = field(d.editor, "cbNoDestination");
    // Ticking the box hides options that carry a destination requirement, so Parry drops out.
    run(() -> noDestination.setSelected(true));
    waitFor(() -> names(d.options()).equals(List.of("trait", "Sharp edge")));
    run(() -> noDestination.setSelected(false));
    JTextField bottom1 = field(d.editor, "tfFilterBottom1");
    JTextField bottom2 = field(d.editor, "tfFilterBottom2");
    // Both bottom filters apply at once: the first keeps Parry and Sharp edge, the second drops
    // Sharp edge, leaving Parry.
    run(() -> bottom1.setText("parry|edge"));
    run(() -> bottom2.setText("!sharp"));
    waitFor(() -> names(d.options()).equals(List.of("trait", "Parry")));
    run(() -> bottom1.setText(""));
    run(() -> bottom2.setText(""));

    d.load("path", "unattached");
    // The unattached view lists only options without a path requirement, here Kick under its
    // "exploit" header.
    waitFor(() -> names(d.options()).equals(List.of("exploit", "Kick")));
    d.load("path", "everything");
    // The everything view holds options of any path but not the path contexts themselves.
    waitFor(() -> names(d.options()).containsAll(List.of("Kick", "Parry", "Sharp edge", "Bulwark")));
    assertFalse(names(d.options()).contains("Blade"));
  }
}
