/*
 * Declares the data operations of the character generator. These cover creating blueprints,
 * picking and dropping choices, changing level and name, listing available options and turning a
 * blueprint into a PlayerCharacter. It also offers lookups of rule data such as skills, origins,
 * innate slots, base skill level and level limits.
 */
package de.valnelio.soulstone.chargen.management;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Skill;

import java.util.List;
import java.util.Map;

/**
 * This class handles most of the data logic operations around blueprints
 * 
 */
public interface CharacterManagement {

	public int getMaxLevel();

	public CharacterBlueprint createBlueprint();

	public PlayerCharacter buildCharacter(CharacterBlueprint characterBlueprint);

	/**
	 * Returns a blueprint, so callers keep using the returned object; whether it is the same
	 * instance is up to the implementation.
	 */
	public CharacterBlueprint pickOption(CharacterBlueprint blueprint, Choice choice);

	public CharacterBlueprint dropOption(CharacterBlueprint blueprint, Choice choice);

	public Map<String, List<Option>> getAvailableOptions(CharacterBlueprint characterBlueprint);

	public boolean areAllSlotsFilled(CharacterBlueprint characterBlueprint);

	public CharacterBlueprint changeLevel(CharacterBlueprint characterBlueprint, int newLevel);

	/**
	 * Unlike pickOption, dropOption and changeLevel, this returns no blueprint.
	 */
	public void changeName(CharacterBlueprint characterBlueprint, String newName);

	public boolean isLegalName(String name);

	public List<String> getRandomNames();

	public Option readOption(String type, String id);

	public List<Slot> getInnateBlueprintSlots();

	public List<Skill> getSkills();

	public int getBaseSkillLevel();

	/**
	 * The limit depends only on the level passed in, not on any blueprint.
	 */
	public int getMaxSoulstones(int level);

	public List<String> getOrigins();

	public Storage getStorage();
}
