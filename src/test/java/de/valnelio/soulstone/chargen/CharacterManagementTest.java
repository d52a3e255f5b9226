/*
 * Tests DatabaseCharacterManagement over a RAMStorage that setup refills from ChargenData before
 * every test, so each test starts from the same small option set. The static warrior helper builds
 * the shared starting blueprint by picking race, destination and first path in that order, and the
 * export and panel tests reuse it. Each pickOption and changeLevel result is assigned back,
 * because later steps work on the returned blueprint rather than the one passed in. The tests then
 * check the built PlayerCharacter, the level 2 slots and segments, the skill point budget,
 * requirement order and a JSON save and load.
 */
package de.valnelio.soulstone.chargen;

import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The character management on the small option set, as MainPanel and the HTTP exposure use it.
 */
public class CharacterManagementTest {

	/**
	 * Refilled in setup for every test, so items a test stores, such as the dagger, never reach
	 * another test.
	 */
	private Storage db;
	private CharacterManagement management;

	@Before
	public void setup() throws Exception {
		db = ChargenData.fill(new RAMStorage());
		// The management reads from this same storage, so the dagger test can store an item after
		// this line and still read it through readOption.
		management = new DatabaseCharacterManagement(db);
	}

	/** A human warrior of the blade path, as the Options tab picks it. */
	public static CharacterBlueprint warrior(CharacterManagement management) {
		CharacterBlueprint blueprint = management.createBlueprint();
		// Each Choice gets index 0, a slot key and the option read from its type's container; the
		// path goes into path0, one of the slots the blade path's level 2 slot lists.
		blueprint = management.pickOption(blueprint, new Choice(0, "race", management.readOption("race", "race-human"), null));
		blueprint = management.pickOption(blueprint, new Choice(0, "destination", management.readOption("destination", "dest-warrior"), null));
		return management.pickOption(blueprint, new Choice(0, "path0", management.readOption("path", "path-blade"), null));
	}

	@Test
	public void buildCharacter_picksAndSkills() {
		// Human race and blade path give the character its race name and one lockpicking grant
		// each.
		PlayerCharacter character = management.buildCharacter(warrior(management));
		Assert.assertEquals("Human", character.getRace());
		// base 2, +1 from the race, +1 from the path; the skill's name starts in lower case
		Assert.assertEquals(4, character.getSkillValue("lockpicking"));
		// The variable string form must resolve skill:lockpicking to the same 4 as the direct
		// lookup.
		Assert.assertEquals(4, Option.parseVariableString("skill:lockpicking", character));
	}

	@Test
	public void buildCharacter_oneItemInBothHandsKeepsEachHand() throws Exception {
		// The dagger is legal in either hand and carries one power, so picking it into both hand
		// slots tests how that power is labelled.
		Power stab = new Power("pow-stab");
		stab.setName("Stab");
		stab.setRecharge("at will");
		Item dagger = new Item("item-dagger");
		dagger.setName("Dagger");
		dagger.setLegalSlots(ListToolkit.convertToList(ItemSlot.MAIN_HAND, ItemSlot.OFF_HAND));
		dagger.setPowers(ListToolkit.convertToList(stab));
		db.store("item", dagger);
		CharacterBlueprint blueprint = warrior(management);
		blueprint = management.pickOption(blueprint, new Choice(0, "itemSlot" + ItemSlot.MAIN_HAND, management.readOption("item", "item-dagger"), null));
		blueprint = management.pickOption(blueprint, new Choice(0, "itemSlot" + ItemSlot.OFF_HAND, management.readOption("item", "item-dagger"), null));
		// get() throws if no power named Stab is built, which fails the test.
		Power built = management.buildCharacter(blueprint).getPowers().stream().filter(p -> "Stab".equals(p.getName())).findFirst().get();
		// One keyword naming both hands, main hand first, rather than one keyword per slot.
		Assert.assertEquals(List.of("armament (main hand, off hand)"), built.getKeywords(false));
	}

	@Test
	public void changeLevel_showsTheNewLevelsSlotsAndSegments() {
		CharacterBlueprint blueprint = warrior(management);
		// Options are requested once at level 1 first, so the later call checks the results after
		// the level change rather than a first computation.
		management.getAvailableOptions(blueprint);
		blueprint = management.changeLevel(blueprint, 2);
		List<String> slots = blueprint.getSlots(management).stream().map(Slot::getSlotName).collect(Collectors.toList());
		Assert.assertTrue(slots.contains("Blade technique"));
		Assert.assertTrue(blueprint.getGrantedOptions(management).stream().anyMatch(o -> "seg-blade-2".equals(o.getID())));
		// The key joins the slot's level 2 and its name from ChargenData, and the perk is the one
		// option of type perk in the set.
		Assert.assertTrue(management.getAvailableOptions(blueprint).get("2 - Blade technique").stream().anyMatch(o -> "perk-quick".equals(o.getID())));
	}

	@Test
	public void defensePriorityCandidates_stayWhenTheCallerChangesTheList() {
		CharacterBlueprint blueprint = warrior(management);
		// Removes DUR from the returned list; the next call must still return DUR and MGS, so
		// callers can change the list without affecting the blueprint.
		blueprint.getDefensePriorityCandidates(management).remove(PlayerStat.DUR);
		Assert.assertEquals(List.of(PlayerStat.DUR, PlayerStat.MGS), blueprint.getDefensePriorityCandidates(management));
	}

	@Test
	public void skillNotIncreasable_whenItsCostSpendsEveryPoint() {
		// level 5 gives 3 lore and 10 any points; rating 8 costs all 13
		CharacterBlueprint blueprint = management.changeLevel(warrior(management), 5);
		HashMap<String, Integer> picked = new HashMap<>();
		// Picks the lockpicking skill at rating 8, the value the comment above prices at all 13
		// points.
		picked.put(ChargenData.SKILL, 8);
		blueprint.setPickedSkillValues(picked);
		Assert.assertFalse(blueprint.isSkillIncreasable(management, ChargenData.SKILL));
	}

	@Test
	public void requirements_skillSortsBeforeLevel() {
		// ChargenData stores the level requirement before the skill requirement, so reading the
		// perk back must put the skill requirement first.
		List<Requirement> requirements = management.readOption("perk", "perk-quick").getRequirements();
		Assert.assertEquals(Requirement.REQUIREMENT_TYPE_SKILL, requirements.get(0).getRequirementType());
	}

	@Test
	public void saveLoad_roundTrip() throws Exception {
		CharacterBlueprint blueprint = management.changeLevel(warrior(management), 2);
		// Builds once before saving, so the save happens on a blueprint that has already been
		// built, as in the application.
		management.buildCharacter(blueprint);
		// what MainPanel.saveCharacter writes and loadCharacter reads back
		String json = JSONConverter.getJSON(blueprint.getCachelessCopy());
		// The parsed JSON is wrapped in a SimpleDocument so the blueprint constructor reads it the
		// way it reads a stored document.
		CharacterBlueprint loaded = new CharacterBlueprint(new SimpleDocument(JSONConverter.getDocument(json)));
		Assert.assertEquals(blueprint.getName(), loaded.getName());
		Assert.assertEquals(2, loaded.getLevel());
		// The loaded blueprint must resolve the same number of picks against the management.
		Assert.assertEquals(blueprint.getPicked(management).size(), loaded.getPicked(management).size());
		// Building the loaded copy must still find the blade path in the first path slot.
		Assert.assertEquals("Blade", management.buildCharacter(loaded).getPath(0));
	}
}
