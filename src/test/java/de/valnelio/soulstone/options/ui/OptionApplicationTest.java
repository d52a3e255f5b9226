/*
 * A single test of OptionApplication's private step reworkAllDocuments, run by reflection on an
 * in-memory storage. It stores a destination with two destination types, a trait whose nested
 * feature document has no ID, and a document in container "rules" with a nested document. It then
 * expects the destination to carry a generated description, the nested feature to have received an
 * ID, and the nested document under "rules" to still have none.
 */
package de.valnelio.soulstone.options.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

/**
 * The start-up rework of stored documents that OptionApplication runs before its window opens.
 */
public class OptionApplicationTest {

  @Test
  public void startReworkGivesNestedDocumentsIdsAndDescribesDestinations() throws Exception {
    Storage db = new RAMStorage();
    Destination archer = new Destination();
    archer.setName("Archer");
    archer.setDestinationTypes(List.of("Guardian", "Tank"));
    db.silentStore("destination", archer);
    CustomOption trait = new CustomOption("trait");
    trait.setName("Volley");
    SimpleDocument nested = new SimpleDocument();
    nested.put("text", "no id yet");
    trait.put("features", new java.util.ArrayList<>(List.of(nested)));
    db.silentStore("trait", trait);
    SimpleDocument rule = new SimpleDocument(StringToolkit.generateRandomID());
    rule.put("inner", new SimpleDocument());
    db.silentStore("rules", rule);

    // The method is private, so it is looked up by name and parameter type and made accessible;
    // renaming it or changing its signature fails here with NoSuchMethodException.
    Method rework = OptionApplication.class.getDeclaredMethod("reworkAllDocuments", Storage.class);
    rework.setAccessible(true);
    rework.invoke(new OptionApplication(), db);

    Destination reworked = (Destination) Option.convert(db.silentGet("destination", archer.getID()));
    // The exact expected wording lists four abilities in alphabetical order for the types Guardian
    // and Tank.
    assertEquals("As an archer, you have, among others, access to options that allow:\n- clearing out minions"
        + "\n- improving your allies' offense\n- mending conditions\n- protecting allies", reworked.getDescription());
    Document feature = db.silentGet("trait", trait.getID()).getDocumentList("features").get(0);
    assertTrue(StringToolkit.hasContent(feature.getID()));
    // tryGetDocument with null as its first argument reads the nested document; its ID staying
    // null shows that the ID assignment skips documents under "rules".
    assertNull(db.silentGet("rules", rule.getID()).tryGetDocument(null, "inner").getID());
  }
}
