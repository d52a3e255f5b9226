/*
 * Writes small legacy text files into a temporary folder and runs Converter.convert on each,
 * passing the kind of option to build. The option's name is expected to be the file name up to its
 * first dot, so "Elf.race.txt" gives "Elf" and "Sharp edge.txt" gives "Sharp edge". The path is
 * converted before the trait, and the trait's path requirement is expected to carry that path's
 * ID.
 */
package de.valnelio.soulstone.options.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The converter of old plain-text option files, on a small legacy tree.
 */
public class ConverterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File file(String name, String content) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void convertsRaceDestinationPathAndAnOptionRequiringThePath() throws Exception {
    // ">family Fey" becomes the lowercase family "fey", and the racialCore bonus line gives racial
    // part 0 a SPEED bonus of 1.
    Race race = (Race) Converter.convert(file("Elf.race.txt", "A graceful folk.\n>family Fey\n>racialCore bonus SPD 1\n"), "race");
    assertEquals("Elf", race.getName());
    assertEquals("fey", race.getRacialFamily());
    assertEquals("A graceful folk.", race.getDescription());
    assertEquals(1, race.getRacialPart(0).getStatBonus(PlayerStat.SPEED));

    // The two type lines differ only in case and collapse into the single entry "Tank".
    Destination destination = (Destination) Converter.convert(file("Knight.txt", ">type tank\n>type TANK\n"), "destination");
    assertEquals("Knight", destination.getName());
    assertEquals(java.util.List.of("Tank"), destination.getDestinationTypes());

    // The path file has no segment lines, yet the path is expected to have four segments. "Easy"
    // is stored in lowercase.
    Path path = (Path) Converter.convert(file("Blade.txt", "requirement group martial\nBuild difficulty: Easy\n"), "path");
    assertEquals("martial", path.getPathGroup());
    assertEquals("easy", path.getBuildDifficulty());
    assertEquals(4, path.getSegments().size());

    // A requirement with "|" becomes one "or" requirement with two alternatives. The text after a
    // bonus's value is kept as its condition. A plain line becomes a feature, and the power lines
    // give two powers, the second with defenses "ARC + DUR".
    Option trait = Converter.convert(file("Sharp edge.txt",
        "requirement path blade\nrequirement type tank | type guardian\nbonus ARC 2 when charging\nbonus PRO 1\nelite\nCuts deep.\n>powerName Slash\n>power2Defense1 ARC\n>power2Defense2 DUR\n"), "trait");
    assertEquals("Sharp edge", trait.getName());
    Requirement pathRequirement = trait.getRequirements().get(0);
    assertEquals("path", pathRequirement.getRequirementType());
    assertEquals(path.getID(), pathRequirement.getRequired());
    assertEquals("or", trait.getRequirements().get(1).getRequirementType());
    assertEquals(2, trait.getRequirements().get(1).getRequiredList().size());
    assertEquals(2, trait.getStatBonus(PlayerStat.ARC));
    assertEquals(java.util.List.of("when charging"), trait.getStatBonusTexts(PlayerStat.ARC));
    assertEquals(1, trait.getStatBonus(PlayerStat.PROWESS));
    assertTrue(Option.isElite(trait));
    assertEquals("Cuts deep.", trait.getFeatures().get(0).getText());
    assertEquals(2, trait.getPowers().size());
    assertEquals("ARC + DUR", trait.getPowers().get(1).getDefenses());
  }

  @Test
  public void unknownPathRequirementOrNoDotGivesNoOption() throws Exception {
    // A path requirement naming no known path yields null, and so does the kind "none".
    assertNull(Converter.convert(file("Lost.txt", "requirement path nowhere\n"), "exploit"));
    assertNull(Converter.convert(file("Anything.txt", "text"), "none"));
    try {
      // "nodot" has no dot to cut the name at.
      Converter.convert(file("nodot", "text"), "exploit");
      throw new AssertionError("a file name without a dot is refused");
    } catch (StringIndexOutOfBoundsException expected) {
      // the legacy import counts this file as failed
    }
  }
}
