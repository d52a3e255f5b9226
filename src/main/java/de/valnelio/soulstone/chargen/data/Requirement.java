package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Requirement class for all prerequisites.
 *
 */
public class Requirement extends CustomDocument {

	/**
	 * Unique id, needed for serialization.
	 */
	private static final long serialVersionUID = -1669152153250374729L;



	/**
	 * Key for the type of
	 * the requirement, which can
	 * be one of the following:<br>
	 * <br>
	 * <b>level</b>: For a required level <br>
	 * <b>race</b>: For a required race <br>
	 * <b>racialFamily</b>: For a required racial family <br>
	 * <b>path</b>: For a required path <br>
	 * <b>pathGroup</b>: For a required path group <br>
	 * <b>type</b>: For a required <a href="Destination.html">Destination</a> page type <br>
	 * <b>off</b>: For a path that is required to be
	 * not taken <br>
	 * <b>skill</b>: For a skill with a certain rating. <br>
	 * <b>stat</b>: For a stat with a certain rating. <br>
	 * <b>or</b>: That the requirement can either be met by the first subrequirement <b>or</b> the second subrequirement <br>
	 * <b>equipment_item</b>: For an item, always treated as fulfilled. <br>
	 * <b>none</b>: Default type, never fulfilled. <br>
	 */
	private static final String KEY_REQUIREMENT_TYPE = "type";




	/**
	 * Key for the fixed value a
	 * skill requirement goes on.
	 */
	private static final String KEY_REQUIREMENT_SKILL_VALUE = "skillValue";





	/**
	 * Key for the value of a
	 * stat requirement.
	 *
	 * <p> This value is bound to the stat
	 * stored in the required value.
	 */
	private static final String KEY_REQUIREMENT_STAT_VALUE = "statValue";







	/**
	 * Key for the stored content of
	 * the requirement. Can be anything
	 * in general, it gets qualified by
	 * the associated requirement type.
	 *
	 * <p> For example, if the associated
	 * requirement type is 'level', this
	 * stores the level required. If the
	 * requirement type is a 'path', this
	 * value stores an alphanumeric ID
	 * for its path required. This or
	 * type is different. It can store
	 * a list of 2 or more requirements,
	 * with one of them being sufficient
	 * to satisfy the requirement.
	 */
	private static final String KEY_REQUIREMENT_REQUIRED = "required";








	/**
	 * Type for a leveling. If this
	 * type is set, the associated 'required'
	 * field contains the level required.
	 */
	public static final String REQUIREMENT_TYPE_LEVEL = "level";

	/**
	 * Type for a race. If this type
	 * is specified, the associated
	 * 'required' field is the id
	 * for the exact race required.
	 */
	public static final String REQUIREMENT_TYPE_RACE = "race";

	/**
	 * Type for a racial family. If this
	 * type is selected, the 'required' field
	 * contains the racial family required.
	 */
	public static final String REQUIREMENT_TYPE_RACIAL_FAMILY = "racialFamily";

	/**
	 * Type for a required path. If this type
	 * is set, the 'required' field contains
	 * the alphanumeric ID to the required path.
	 */
	public static final String REQUIREMENT_TYPE_PATH = "path";

	/**
	 * Type for a required path, qualified by its path group. If this type
	 * is set, the 'required' field contains
	 * the given path group.
	 */
	public static final String REQUIREMENT_TYPE_PATH_GROUP = "pathGroup";

	/**
	 * Type for a destination requirement.
	 * The 'required' field contains the
	 * required destination type.
	 */
	public static final String REQUIREMENT_TYPE_DESTINATION = "type";

	/**
	 * Type for a requirement for a certain path to not be taken.
	 * Uses the 'required' field.
	 */
	public static final String REQUIREMENT_TYPE_OFFPATH = "off";


	/**
	 * Type for a requirement for
	 * certain skill rating. Uses the
	 * 'required' field.
	 */
	public static final String REQUIREMENT_TYPE_SKILL = "skill";



	/**
	 * Type for a requirement for
	 * certain stat rating. Uses the
	 * 'required' field.
	 */
	public static final String REQUIREMENT_TYPE_STAT = "stat";


	/**
	 * Type for an or requirement, looking
	 * if either the requirement on the left hand side
	 * exists <b>or</b> the requirement on the right hand
	 * side exists.
	 */
	public static final String REQUIREMENT_TYPE_OR = "or";

	/**
	 * Type for an item being required. An item is not necessarily something
	 * the player owns, it is more something the player
	 * could have.
	 */
	public static final String REQUIREMENT_TYPE_EQUIPMENT_ITEM = "equipment_item";


	/**
	 * Type for no requirement.
	 */
	public static final String REQUIREMENT_TYPE_NONE = "none";


	/**
	 * Cleartext buffer for the requirement.
	 * Just a little optimization when it
	 * has to be called multiple times.
	 */
	private String clearString;


	/**
	 * Builds a requirement for a requirement type that requires
	 * an ID and a level, for example a skill.
	 *
	 * @param forid ID to associate with, if <code>null</code> is specified, a random ID is created.
	 * @param requirementType Type for the requirement.
	 * @param required Required value, specific to the required type
	 * @param requiredValue Required value on the required item, if it makes sense (i.e. skill requirements)
	 */
	private Requirement(final String forid, final String requirementType, final String required, final int requiredValue) {
		super(forid == null ? StringToolkit.generateRandomID() : forid);

		// The same key name is also the value of REQUIREMENT_TYPE_DESTINATION. The key holds the
		// type, and the constant is one of the values it can take.
		put(KEY_REQUIREMENT_TYPE, requirementType);
		put(KEY_REQUIREMENT_REQUIRED, required);

		// The numeric value is stored only for skill and stat requirements. For every other type,
		// requiredValue is dropped.
		if(requirementType.equals(REQUIREMENT_TYPE_SKILL)) {
			put(KEY_REQUIREMENT_SKILL_VALUE, requiredValue);
		}

		if(requirementType.equals(REQUIREMENT_TYPE_STAT)) {
			put(KEY_REQUIREMENT_STAT_VALUE, requiredValue);
		}

		clearString = null;
	}



	/**
	 * Builds a requirement for an or requirement.
	 *
	 * @param forID ID to associate with, if <code>null</code> is specified, a random ID is created.
	 * @param requirementType Type for the requirement.
	 * @param orValues or requirements to associate with the 'or' requirement.
	 */
	private Requirement(final String forID, final String requirementType, List<Requirement> orValues) {
		super(forID == null ? StringToolkit.generateRandomID() : forID);

		put(KEY_REQUIREMENT_TYPE, requirementType);
		// The cast is checked at runtime, so the list passed in has to be Serializable or the
		// constructor throws ClassCastException.
		put(KEY_REQUIREMENT_REQUIRED, (Serializable) orValues);

		clearString = null;
	}


	/**
	 * Recreates a nested document into a requirement.
	 *
	 * @param nested Document to recreate.
	 */
	public Requirement(MutableDocument nested) {
		super(nested);
	}


	/**
	 * This method returns the stored requirement type,
	 * so you can check it to interpret the request exactly the way
	 * you want to.
	 *
	 * @return Stored requirement type, or 'none' if it is unknown.
	 */
	public String getRequirementType() {
		// A missing type reads as 'none', which never matches and is shown as an unknown type.
		return tryGetString(REQUIREMENT_TYPE_NONE, KEY_REQUIREMENT_TYPE);
	}


	/**
	 * Returns the content of the represented requirement
	 * in a readable form.
	 *
	 * <p>The value will be stored by all requirement types
	 * except or, then the value is null, because it has
	 * a list of stored requirements, this method is
	 * base on. If the or type is stored, use getRequiredList() to get
	 * all requirements stored as value.
	 *
	 * @return Stored requirement value.
	 */
	public String getRequired() {
		return tryGetString(null, KEY_REQUIREMENT_REQUIRED);
	}


	/**
	 * Returns the requirement on the skill, if it is a skill requirement.
	 * Ignored otherwise.
	 *
	 * @return Requirement on the skill, ignored if it isn't a skill requirement.
	 */
	public int getRequiredSkillValue() {
		return tryGetInt(0, KEY_REQUIREMENT_SKILL_VALUE);
	}


	/**
	 * Returns the requirement on the stat, if it is a stat requirement.
	 * Ignored otherwise.
	 *
	 * @return Requirement on the stat, ignored if it isn't a stat requirement.
	 */
	public int getRequiredStatValue() {
		return tryGetInt(0, KEY_REQUIREMENT_STAT_VALUE);
	}


	/**
	 * Returns a list of requirements <b>only</b> if the type
	 * of requirement is 'or'.
	 *
	 * @return List of requirements, if it is a 'or' requirement.
	 */
	public List<Requirement> getRequiredList() {
		// New Requirement objects are built on every call, so nothing cached on them lasts between
		// calls.
		return getDocumentList(KEY_REQUIREMENT_REQUIRED).stream().map(d -> new Requirement(d)).collect(Collectors.toList());
	}


	/**
	 * Returns a cleartext requirement for the requirement. This exists mainly for debugging or the user knowing what he failed.
	 *
	 * <ul>
	 * <li>Show <b>level [x]</b> for level requirements</li>
	 * <li>Show <b>race [Race]</b>, <b>[Family] family</b> or the destination type for race, racial family or destination requirements.</li>
	 * <li>Show <b>path group [x]</b> for path group requirements.</li>
	 * <li>Show <b>not [x]</b> for offpath requirements.</li>
	 * <li>Show <b>[Skill] of [value]</b> for skill and stat requirements.</li>
	 * <li>Show <b>[Subrequirement1] / [Subrequirement2] (/ etc...)</b> for 'or' requirements.</li>
	 * <li>Show <b>requirement of nonreadable type [type]</b> for equipment requirements.</li>
	 * <li>Show <b>requirement of unknown type [type]</b> if the type is unknown.</li>
	 * <li>Show <b>faulty requirement</b> for any error.</li>
	 * </ul>
	 *
	 * @param optionSource Character management to read the options from.
	 * @return Clear text of the requirement saved here.
	 */
	public synchronized String getRequiredClearText(final CharacterManagement optionSource) {

		// The text is built on the first call and then kept for this instance, so a later call
		// with another option source, or a change to the stored fields, returns the first result.
		// The method is synchronized so that two threads do not build this cache at the same time.
		if(clearString == null) {
			try {
				String requirementType = getRequirementType();
				switch(requirementType) {
				case REQUIREMENT_TYPE_LEVEL:
					clearString = "level " + getRequired(); break;
				case REQUIREMENT_TYPE_OFFPATH:
					clearString = "not " + getRequired(); break;
				case REQUIREMENT_TYPE_PATH_GROUP:
					clearString = "path group " + getRequired(); break;
				case REQUIREMENT_TYPE_PATH:
					// If the option source returns nothing for this ID, calling getName throws
					// here, and the catch below turns that into "faulty requirement" rather than
					// an error.
					clearString = (optionSource.readOption("path", getRequired())).getName(); break;
				case REQUIREMENT_TYPE_RACIAL_FAMILY:
					clearString = StringToolkit.capitalizeFirst(getRequired()) + " family"; break;
				case REQUIREMENT_TYPE_RACE:
					clearString = "race " + optionSource.readOption("race", getRequired()).getName(); break;
				case REQUIREMENT_TYPE_SKILL:
					clearString = optionSource.readOption("skill", getRequired()).getName() + " of " + getRequiredSkillValue(); break;
				case REQUIREMENT_TYPE_STAT:
					// The stat is shown by its stored enum name as written, with no lookup, for
					// example "STRENGTH of 3" when the stored name is STRENGTH.
					clearString = getRequired() + " of " + getRequiredStatValue(); break;
				case REQUIREMENT_TYPE_EQUIPMENT_ITEM:
					// The type here is always the equipment item type, so the text names the type
					// and not the item.
					clearString = "requirement of nonreadable type " + requirementType; break;
				case REQUIREMENT_TYPE_DESTINATION:
					clearString = getRequired(); break;
				case REQUIREMENT_TYPE_OR:
					// Each sub-requirement builds and caches its own text, and the parts are
					// joined with " / ", for example "level 3 / not x". The wrappers from
					// getRequiredList are new on each call, so their caches are not reused.
					clearString = ListToolkit.convertToString(getRequiredList().stream().map(r -> r.getRequiredClearText(optionSource)).collect(Collectors.toList()), " / "); break;
				// An explicit 'none' type falls through and gets the same text as a type that is
				// not known.
				case REQUIREMENT_TYPE_NONE:
					// Purposefully no break.
				default:
					// Requirement without a known type.
					clearString = "requirement of unknown type " + requirementType; break;
				}
			} catch(Throwable t) {
				// Deep hierarchies may fail here.
				// Make sure this doesn't crash, since presentation should be more
				// important than completion.
				clearString = "faulty requirement";
			}
		}

		return clearString;
	}


	/**
	 * Checks if the current stored requirement matches.
	 *
	 * @param management Character management to aggregate data from.
	 * @param blueprint Blueprint to use for requirements to match.
	 * @param context Options picked, used for path and off-path requirements.
	 * @param slot Current selected slot, used for level requirements. May be <code>null</code>.
	 * @return <code>true</code> if the requirements match, <code>false</code> otherwise.
	 */
	public boolean matches(final CharacterManagement management, final CharacterBlueprint blueprint, final List<Option> context, final Slot slot) {
		return(matches(management, blueprint, context, null, slot));
	}


	/**
	 * Checks if the current stored requirement matches.
	 *
	 * @param management Character management to aggregate data from.
	 * @param blueprint Blueprint to use for requirements to match.
	 * @param context Options picked, used for path and off-path requirements.
	 * @param slotsToIgnore Slot qualifiers of picks to ignore, may be <code>null</code>.
	 * @param slot Current selected slot, used for level requirements. May be <code>null</code>.
	 * @return <code>true</code> if the requirements match, <code>false</code> otherwise.
	 */
	public boolean matches(final CharacterManagement management, final CharacterBlueprint blueprint, final List<Option> context, List<String> slotsToIgnore, final Slot slot) {

		// This is replaced with an empty list so the contains check in the default branch needs no
		// null test. The same list is also passed down into nested 'or' checks.
		if(slotsToIgnore == null) {
			slotsToIgnore = new ArrayList<>();
		}

		switch(getRequirementType()) {

		case REQUIREMENT_TYPE_PATH_GROUP: {
			for(Path path : blueprint.getPaths(management)) {
				// Any path taken in the blueprint whose group equals the stored value is enough.
				if(path.getPathGroup().equals(getRequired())) {
					return(true);
				}
			}

			return(false);
		}

		// Any of the subrequirements is sufficient.
		case REQUIREMENT_TYPE_OR: {
			// An 'or' with an empty list never matches. Nested 'or' requirements are checked
			// recursively with the same arguments.
			for(Requirement inner : getRequiredList()) {
				if(inner.matches(management, blueprint, context, slotsToIgnore, slot)) {
					return(true);
				}
			}

			return(false);
		}

		// No requirement type is never fulfilled.
		case REQUIREMENT_TYPE_NONE: {
			return(false);
		}

		// Items are always treated as fulfilled.
		case REQUIREMENT_TYPE_EQUIPMENT_ITEM: {
			return(true);
		}

		// For level:
		case REQUIREMENT_TYPE_LEVEL: {
			try {

				// Both the character and the slot the pick is made on
				// have to reach the required level.
				int tryRequiredLevel = Integer.parseInt(getRequired());

				// Check if level slot meets the requirements.
				boolean isRequiredLevelForSelectionFine = slot == null || slot.getLevel() >= tryRequiredLevel;

				// If both has a fit value, this level requirement
				// is meetable by the given request.
				return(blueprint.getLevel() >= tryRequiredLevel && isRequiredLevelForSelectionFine);

			} catch(Exception e) {
				// Exception means failure. This exception is raised
				// if the stored level is a non parsable string.
				return(false);
			}
		}


		// For race: Check picked race.
		// Special case: If the race is a hybrid race and the required race would be a primary or secondary one, check those as well.
		case REQUIREMENT_TYPE_RACE: {
			Race pickedRace = blueprint.getRace(management);

			// Hybrids are composites of 2 races,
			// so both of them are checked.
			if(pickedRace != null && pickedRace.getID().equals("hybrid")) {
				Race primaryRace = blueprint.getPrimaryRace(management);
				// A missing component race gives a null ID here instead of an exception.
				String primaryRaceID = primaryRace == null ? null : primaryRace.getID();

				Race secondaryRace = blueprint.getSecondaryRace(management);
				String secondaryRaceID = secondaryRace == null ? null : secondaryRace.getID();

				// If either primary or secondary race matches, it is sufficient.
				if(ObjectToolkit.equals(primaryRaceID, getRequired()) || ObjectToolkit.equals(secondaryRaceID, getRequired())) {
					return(true);
				} else {
					return(false);
				}
			} else {
				// If the picked race matches the required one, good.
				if(pickedRace != null && pickedRace.getID().equals(getRequired())) {
					return(true);
				} else {
					return(false);
				}
			}
		}

		// For racial families: Check picked race.
		// Special case: If the race is a hybrid race and the required race would be a primary or secondary one, check those as well.
		case REQUIREMENT_TYPE_RACIAL_FAMILY: {
			Race pickedRace = blueprint.getRace(management);

			// Hybrids are composites of 2 races,
			// so both of them are checked.
			if(pickedRace != null && pickedRace.getID().equals("hybrid")) {
				Race primaryRace = blueprint.getPrimaryRace(management);
				String primaryRaceID = primaryRace == null ? null : primaryRace.getRacialFamily();

				Race secondaryRace = blueprint.getSecondaryRace(management);
				String secondaryRaceID = secondaryRace == null ? null : secondaryRace.getRacialFamily();

				// If either primary or secondary race matches, it is sufficient.
				if(ObjectToolkit.equals(primaryRaceID, getRequired()) || ObjectToolkit.equals(secondaryRaceID, getRequired())) {
					return(true);
				} else {
					return(false);
				}
			} else {
				// If the picked race matches the required one, good.
				if(pickedRace != null && pickedRace.getRacialFamily().equals(getRequired())) {
					return(true);
				} else {
					return(false);
				}
			}
		}


		// For destination family: Check if destination type matches.
		case REQUIREMENT_TYPE_DESTINATION: {

			Destination destination = blueprint.getDestination(management);

			// Without a chosen destination, a destination requirement always fails.
			if(destination == null) {
				return(false);
			} else {
				String requiredDestinationType = getRequired();

				for(String destinationType : destination.getDestinationTypes()) {
					if(destinationType != null && destinationType.equals(requiredDestinationType)) {
						// Found it, so return true since it is fulfilled.
						return(true);
					}
				}

				// If this is reached, no destination found, return false.
				return(false);
			}

		}


		// For a requirement to not show up:
		case REQUIREMENT_TYPE_OFFPATH: {

			String invalidatedID = getRequired();

			// This passes as soon as one picked path in the context has no requirement that
			// isPathRequirement ties to the stored ID. Options of other types and null entries are
			// skipped. An empty context or a null stored ID always gives false.
			for(Option option : context) {

				boolean requirementFulfilled = false;

				if(invalidatedID != null && option != null && "path".equals(option.getType())) {
					requirementFulfilled = true;

					Path takenPath = (Path)option;

					for(Requirement requirement : takenPath.getRequirements()) {
						// Check requirements for all to see if they
						// refer to the invalidated ID, if so, skip this path.
						if(isPathRequirement(requirement, invalidatedID)) {
							requirementFulfilled = false;
							break;
						}
					}

					if(requirementFulfilled) {
						return(true);
					}
				}
			}

			// If this is reached, it is still not fulfilled, return false.
			return(false);
		}

		case REQUIREMENT_TYPE_PATH: {
			// A path requirement passes only when an option of type "path" with exactly this ID is
			// in the context. A null stored ID never matches.
			String pathToTest = getRequired();

			for(Option option : context) {
				if(pathToTest != null && option != null && "path".equals(option.getType())) {
					if(pathToTest.equals(option.getID())) {
						return(true);
					}
				}
			}

			// At this point, the requirement could not be
			// fulfilled, return false.
			return(false);
		}

		case REQUIREMENT_TYPE_SKILL: {

			// -- Check the value on the skill.
			int skillValue = blueprint.getSkillValue(management, getRequired());
			// If no threshold is stored, the required value is 0.
			int requiredSkillValue = getRequiredSkillValue();

			if(skillValue >= requiredSkillValue) {
				// Enough of the skill, offer it.
				return(true);
			} else {
				return(false);
			}
		}


		case REQUIREMENT_TYPE_STAT: {
			int statValue;

			// -- Search for stat requirement
			try {
				// Enum.valueOf throws on a name that is not known and on null, and both cases fall
				// into the catch. Then the check passes only if the required value is 0 or less.
				PlayerStat stat = PlayerStat.valueOf(getRequired());

				statValue = blueprint.getStat(management, stat);
			} catch(Exception e) {
				// If parsing did not work, the stat
				// does not exist and is given 0.
				statValue = 0;
			}

			// -- Get the level required
			int requiredStatLevel = getRequiredStatValue();

			if(statValue >= requiredStatLevel) {
				return(true);
			} else {
				return(false);
			}
		}


		// The default option: If none of the former cases matches, check if the
		// stored id matches a picked option.
		default: {

			// Every other type, including types from buildTypedRequirement and
			// buildExplicitRequirement, is matched against the IDs of picked options.
			String idToMatch = getRequired();

			for(Choice pick : blueprint.getPicked(management)) {
				Option granted = pick.getOption(management);

				// This has the same "level - slot" form as Slot.getSlotQualifier, so qualifiers
				// from there can be passed in slotsToIgnore. For example, a pick on level 3 in
				// slot "race" gives "3 - race".
				String slotLevelQualifier = pick.getLevel() + " - " + pick.getSlot();

				if(slotsToIgnore.contains(slotLevelQualifier)) {
					continue;
				}

				if(granted.getID().equals(idToMatch)) {
					//  Requirement is valid and fulfilled.
					return(true);
				}
			}

			// If none of the things were fine, return false.
			return(false);

		}
		}
	}


	/**
	 * Checks if the requirement is for the requested path.
	 *
	 * @param requirement Requirement to check. This is an object in order to able to process the 'or' type.
	 * @param checkFor Path to test for in the requirement.
	 * @return <code>true</code> if the path {@code checkFor} is represented in the requirement, {@code false} otherwise.
	 */
	private static boolean isPathRequirement(final Requirement requirement, final String checkFor) {

		// Only destination-typed requirements and 'or' groups are looked into. Every other type
		// counts as not referring to the ID.
		switch(requirement.getRequirementType()) {

		// Check if the required value is the given one.
		case REQUIREMENT_TYPE_DESTINATION: {
			String offPath = requirement.getRequired();
			if(checkFor.equals(offPath)) {
				return(true);
			} else {
				return(false);
			}
		}


		// Recursively go through the 'or' to see if one of them
		// includes this path, good.
		case REQUIREMENT_TYPE_OR: {
			for(Requirement p : requirement.getRequiredList()) {
				if(isPathRequirement(p, checkFor)) {
					return(true);
				}
			}

			// If none of them matched, return false.
			return(false);
		}

		// All default cases are not paths.
		default: {
			return(false);
		}
		}
	}

	/**
	 * Builds a path requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param required Path for the requirement.
	 * @return Path requirement, linking to the provided path.
	 */
	public static Requirement buildPathRequirement(final String id, Path required) {
		return(new Requirement(id, REQUIREMENT_TYPE_PATH, required.getID(), 0));
	}


	/**
	 * Builds a race requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param required Race for the requirement.
	 * @return Race requirement, linking to the provided race.
	 */
	public static Requirement buildRaceRequirement(final String id, Race required) {
		return(new Requirement(id, REQUIREMENT_TYPE_RACE, required.getID(), 0));
	}


	/**
	 * Builds a requirement for a type of {@code required}.
 	 * This is useful for mechanics for a given option type,
 	 * like races, paths, items, etc...
	 *
	 * @param id ID to represent it in the document
	 * @param required Option to build a requirement for.
	 * @return Requirement, linking to the provided option.
	 */
	public static Requirement buildTypedRequirement(final String id, Option required) {
		// The option's own type string becomes the requirement type. Types without their own case
		// in matches are checked by the default branch against the IDs of picked options.
		return(new Requirement(id, required.getType(), required.getID(), 0));
	}


	/**
	 * Builds a racial family requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param racialFamily Racial family for the requirement.
	 * @return Racial family requirement, linking to the provided family.
	 */
	public static Requirement buildRacialFamilyRequirement(final String id, String racialFamily) {
		return(new Requirement(id, Requirement.REQUIREMENT_TYPE_RACIAL_FAMILY, racialFamily, 0));
	}


	/**
	 * Builds a path group requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param pathGroup Path group for the requirement.
	 * @return Path group requirement, linking to the provided path group.
	 */
	public static Requirement buildPathGroupRequirement(final String id, final String pathGroup) {
		return(new Requirement(id, REQUIREMENT_TYPE_PATH_GROUP, pathGroup, 0));
	}

	/**
	 * Builds a destination requirement.
	 *
	 * <p>The type gets formatted and has to correspond
	 * to one of the types returned by
	 * <code>Destination.getDestinationTypes()</code>.
	 *
	 * @param id ID to represent it in the document
	 * @param destinationType Type of the destination to build a request for.
	 * @return Destination requirement, having the correct ID attached to.
	 */
	public static Requirement buildDestinationRequirement(final String id, final String destinationType) {
		return(new Requirement(id, REQUIREMENT_TYPE_DESTINATION, StringToolkit.formatWord(destinationType), 0));
	}



	/**
	 * Builds a off path requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param destinationType Value that must not be picked as a requirement.
	 * @return Off path requirement.
	 */
	public static Requirement buildOffpathRequirement(final String id, final String destinationType) {
		// The parameter holds the ID that must not be referred to by a taken path, even though its
		// name says destination type.
		return(new Requirement(id, REQUIREMENT_TYPE_OFFPATH, destinationType, 0));
	}


	/**
	 * Builds an or requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param requirements Requirements to match for the 'or'.
	 * @return Or requirement building a correct constraint for linking the provided ones.
	 */
	public static Requirement buildOrRequirement(final String id, Requirement... requirements) {
		return(new Requirement(id, REQUIREMENT_TYPE_OR, ListToolkit.convertToList(requirements)));
	}


	/**
	 * Builds an or requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param requirements Requirements to match for the 'or'.
	 * @return Or requirement building a correct constraint for linking the provided ones.
	 */
	public static Requirement buildOrRequirement(final String id, List<Requirement> requirements) {
		// The list is copied into an array and passed to the varargs builder, so both overloads
		// store the requirements in the same way.
		Requirement[] array = new Requirement[requirements.size()];
		requirements.toArray(array);
		return(buildOrRequirement(id, array));
	}


	/**
	 * Builds an item requirement. Note that an item
	 * requirement is a purely theoretical thing, it
	 * is different from an equipment requirement in the
	 * way that it only checks if this item <b>could</b>
	 * be used, not if it <b>is</b> present in possession
	 * or if there is <b>money</b> to buy it.
	 *
	 * @param id ID to represent it in the document
	 * @param required Item required.
	 * @return Item requirement.
	 */
	public static Requirement buildEquipmentItemRequirement(final String id, Item required) {
		return(new Requirement(id, REQUIREMENT_TYPE_EQUIPMENT_ITEM, required.getID(), 0));
	}


	/**
	 * Builds a skill requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param requiredSkill ID of the required skill.
	 * @param requiredValue Minimum value required on the skill.
	 * @return The built skill requirement.
	 */
	public static Requirement buildSkillRequirement(final String id, final String requiredSkill, final int requiredValue) {
		return(new Requirement(id, REQUIREMENT_TYPE_SKILL, requiredSkill, requiredValue));
	}

	/**
	 * Builds a stat requirement.
	 *
	 * @param id ID to represent it in the document
	 * @param stat The required stat.
	 * @param requiredValue Minimum value required on the stat.
	 * @return The built stat requirement.
	 */
	public static Requirement buildStatRequirement(final String id, final PlayerStat stat, final int requiredValue) {
		return(new Requirement(id, REQUIREMENT_TYPE_STAT, stat.toString(), requiredValue));
	}

	/**
	 * Builds an explicit requirement.
	 *
	 * <p>It is easier for specific
	 * requirements to use one of the
	 * specific builder methods, but in
	 * case of an gap in the provided methods,
	 * this one can be called to build a
	 * requirement of any given type.</p>
	 *
	 * @param id ID to represent it in the document
	 * @param type Type to represent the actual type that you want build.
	 * @param requiredID The value for the requirement. Depends on the given
	 * requirement type.
	 * @return The built requirement.
	 */
	public static Requirement buildExplicitRequirement(final String id, final String type, final String requiredID) {
		return(new Requirement(id, type, requiredID, 0));
	}



	/**
	 * Builds a level requirement, for the given
	 * level that is required.
	 *
	 * @param id ID to represent it in the document
	 * @param requiredLevel Level that is needed to be reached for the requirement.
	 * @return The built level requirement.
	 */
	public static Requirement buildLevelRequirement(final String id, final int requiredLevel) {
		// The level is stored as text, for example 5 becomes "5", and matches parses it back.
		return(new Requirement(id, REQUIREMENT_TYPE_LEVEL, requiredLevel + "", 0));
	}



	/**
	 * Compares the requirement types of the first element to the second one.<br><br>
	 * <b>negative</b>: first smaller than second<br>
	 * <b> 0</b>: first equal to second<br>
	 * <b>positive</b>: first larger than second<br>
	 * <br>
	 * This exists for a nicer presentation of requirements in lists and components.<br>
	 *
	 * <p>So to sort the requirements in the order induced by this comparison,
	 * use the Collections.sort() method:<br><br>
	 *
	 * <p>Collections.sort(list, Requirement::compare);
	 *
	 * <p>The race requirements are ordered first.
	 *
	 * @param a First compare object.
	 * @param b Second compare object.
	 * @return in comparison <code>a <=> b</code>
	 */
	public static int compare(Requirement a, Requirement b) {
		// The order values range from 0 to 8, so the subtraction cannot overflow. Requirements of
		// the same rank compare as 0, and a stable sort such as Collections.sort keeps their input
		// order.
		int ao = getRequirementTypeOrder(a);
		int bo = getRequirementTypeOrder(b);
		return(ao - bo);
	}


	/**
	 * Returns a textual representation of the requirement.
	 */
	@Override
	public String toString() {
		switch(getRequirementType()) {
		// An 'or' prints the toString of each sub-requirement joined with " or ". All other types
		// print as "type: required".
		case REQUIREMENT_TYPE_OR: return("Requirement (" + ListToolkit.convertToString(getRequiredList(), " or ") + ")");
		default: return(getRequirementType() + ": " + getRequired());
		}
	}


	/**
	 * Returns the order of the requirement type, used for sorting.
	 * The race comes first, then the racial family, destination,
	 * offpath, path, path group, skill and level requirements.
	 *
	 * @param r Requirement to get the order for.
	 * @return Order of the requirement type, 8 for all types without a specific order.
	 */
	private static int getRequirementTypeOrder(Requirement r) {
		// Types that are not listed here, such as 'or' and 'stat', share the last rank, 8.
		switch(r.getRequirementType()) {
		case REQUIREMENT_TYPE_RACE: return(0);
		case REQUIREMENT_TYPE_RACIAL_FAMILY: return(1);
		case REQUIREMENT_TYPE_DESTINATION: return(2);
		case REQUIREMENT_TYPE_OFFPATH: return(3);
		case REQUIREMENT_TYPE_PATH: return(4);
		case REQUIREMENT_TYPE_PATH_GROUP: return(5);
		case REQUIREMENT_TYPE_SKILL: return(6);
		case REQUIREMENT_TYPE_LEVEL: return(7);
		}

		// Default case for all orders that can't really be ordered.
		// This is an order that is higher than all firstly
		// defined orders.
		return(8);
	}
}
