/*
 * Holds a character path: difficulties, a core mechanic, effect texts, a destination group, tags,
 * a skill point strategy and a list of segments, all in the wrapped document. The text setters
 * trim their input, some also lower-case it, and remove the key for empty input. The getters then
 * return the defaults "medium", "none" or null. Segments are stored as documents and wrapped again
 * as PathSegment on each read. getGrantedSkills merges the path's own grants with those of every
 * segment.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A character path.
 */
public class Path extends DefiningOption {
	
	private static final long serialVersionUID = -5040980519628505577L;

	private static final String KEY_PATH_BUILD_DIFFICULTY = "buildDifficulty";
	
	private static final String KEY_PATH_PLAY_DIFFICULTY = "playDifficulty";
	
	private static final String KEY_PATH_CORE_MECHANIC = "coreMechanic";
	
	private static final String KEY_PATH_EXPLOIT = "pathExploit";
	
	private static final String KEY_PATH_TARGET_EFFECT = "pathTargetEffect";
	
	private static final String KEY_PATH_MAJOR_APPLY = "pathMajorApply";
	
	private static final String KEY_PATH_MINOR_APPLY = "pathMinorApply";
	
	private static final String KEY_PATH_DESTINATION_GROUP = "group";
	
	private static final String KEY_PATH_SEGMENTS = "segments";
	
	private static final String KEY_PATH_TAGS = "tags";
	
	private static final String KEY_PATH_SKILL_POINT_STRATEGY = "skillPointStrategy";
	
	/**
	 * Strategy codes run from 0 to 10. 0 is also the default when nothing is stored.
	 */
	public static final int SKILL_POINT_STRATEGY_ANY = 0;
	public static final int SKILL_POINT_STRATEGY_ENCHANTING = 1;
	public static final int SKILL_POINT_STRATEGY_LORE = 2;
	public static final int SKILL_POINT_STRATEGY_POWER = 3;
	public static final int SKILL_POINT_STRATEGY_ENCHANTING_LORE = 4;
	public static final int SKILL_POINT_STRATEGY_ENCHANTING_POWER = 5;
	public static final int SKILL_POINT_STRATEGY_LORE_ENCHANTING = 6;
	public static final int SKILL_POINT_STRATEGY_KNOWLEDGE_POWER = 7;
	public static final int SKILL_POINT_STRATEGY_POWER_ENCHANTING = 8;
	public static final int SKILL_POINT_STRATEGY_POWER_LORE = 9;
	public static final int SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED = 10;
	
	/**
	 * @param nested the document to wrap
	 */
	public Path(Document nested) {
		super(nested);
		// The type "path" is set in every constructor, including when an existing document is
		// wrapped, so any type already in that document is overwritten.
		setType("path");
	}
	
	/**
	 * Creates a new path with a random id.
	 */
	public Path() {
		this(StringToolkit.generateRandomID());
	}
	
	/**
	 * Creates a new path with the given id.
	 * @param id the id of the path.
	 */
	public Path(String id) {
		this(new SimpleDocument(id));
	}

	public String getPlayDifficulty() {
		return tryGetString("medium", KEY_PATH_PLAY_DIFFICULTY);
	}
	
	public void setPlayDifficulty(String difficulty) {
		if (StringToolkit.hasContent(difficulty)) {
			// Example: "  Hard " is stored as "hard". Blank or empty input removes the key, and
			// the getter then gives "medium".
			put(KEY_PATH_PLAY_DIFFICULTY, difficulty.trim().toLowerCase());
		} else {
			remove(KEY_PATH_PLAY_DIFFICULTY);
		}
	}

	public String getBuildDifficulty() {
		return tryGetString("medium", KEY_PATH_BUILD_DIFFICULTY);
	}
	
	public void setBuildDifficulty(String difficulty) {
		if (StringToolkit.hasContent(difficulty)) {
			put(KEY_PATH_BUILD_DIFFICULTY, difficulty.trim().toLowerCase());
		} else {
			remove(KEY_PATH_BUILD_DIFFICULTY);
		}
	}

	public String getCoreMechanic() {
		return tryGetString("none", KEY_PATH_CORE_MECHANIC);
	}

	public void setTargetEffect(String effect) {
		if (StringToolkit.hasContent(effect)) {
			// Effect texts are trimmed but keep their case, unlike the difficulties and the core
			// mechanic.
			put(KEY_PATH_TARGET_EFFECT, effect.trim());
		} else {
			remove(KEY_PATH_TARGET_EFFECT);
		}
	}
	
	public String getTargetEffect() {
		// Returns null when no target effect is stored, as do the other effect getters.
		return tryGetString(null, KEY_PATH_TARGET_EFFECT);
	}
	
	public void setMajorApplyEffect(String effect) {
		if (StringToolkit.hasContent(effect)) {
			put(KEY_PATH_MAJOR_APPLY, effect.trim());
		} else {
			remove(KEY_PATH_MAJOR_APPLY);
		}
	}

	public String getMajorApplyEffect() {
		return tryGetString(null, KEY_PATH_MAJOR_APPLY);
	}


	public void setMinorApplyEffect(String effect) {
		if (StringToolkit.hasContent(effect)) {
			put(KEY_PATH_MINOR_APPLY, effect.trim());
		} else {
			remove(KEY_PATH_MINOR_APPLY);
		}
	}
	
	public String getMinorApplyEffect() {
		return tryGetString(null, KEY_PATH_MINOR_APPLY);
	}

	public void setExploitEffect(String effect) {
		if (StringToolkit.hasContent(effect)) {
			put(KEY_PATH_EXPLOIT, effect.trim());
		} else {
			remove(KEY_PATH_EXPLOIT);
		}
	}
	
	public String getExploitEffect() {
		return tryGetString(null, KEY_PATH_EXPLOIT);
	}
	
	public void setCoreMechanic(String coreMechanic) {
		if (StringToolkit.hasContent(coreMechanic)) {
			put(KEY_PATH_CORE_MECHANIC, coreMechanic.trim().toLowerCase());
		} else {
			remove(KEY_PATH_CORE_MECHANIC);
		}
	}

	public String getPathGroup() {
		return tryGetString("none", KEY_PATH_DESTINATION_GROUP);
	}

	public void setPathGroup(String name) {
		// A name that fails StringToolkit.isLegalName leaves the stored group unchanged, so
		// getPathGroup keeps returning the earlier value or "none".
		if (StringToolkit.isLegalName(name, 3, false, true)) {
			put(KEY_PATH_DESTINATION_GROUP, name);
		}
	}

	public List<String> getTags() {
		return getStringList(KEY_PATH_TAGS);
	}

	public void setTags(List<String> tags) {
		// Tags are trimmed and lower-cased, blank ones are dropped, and the rest is sorted.
		// Example: [" Fire", "", "arcane"] becomes ["arcane", "fire"]. Duplicates are kept, and a
		// list that ends up empty removes the key.
		ArrayList<String> t = new ArrayList<>();
		if (tags != null) {
			for (String tag : tags) {
				if (StringToolkit.hasContent(tag)) {
					t.add(tag.trim().toLowerCase());
				}
			}
		}
		Collections.sort(t);
		if (t.isEmpty()) {
			remove(KEY_PATH_TAGS);
		} else {
			put(KEY_PATH_TAGS, t);
		}
	}
	
	public List<PathSegment> getSegments() {
		List<PathSegment> result = new ArrayList<>();
		// New PathSegment wrappers are built on each call, so two calls return distinct objects.
		List<MutableDocument> documents = getDocumentList(KEY_PATH_SEGMENTS);
		for (MutableDocument document : documents) {
			result.add(new PathSegment(document));
		}
		return result;
	}

	public void setSegments(List<PathSegment> segments) {
		// The list is copied before storing, so segments must not be null: new ArrayList throws
		// NullPointerException on null.
		put(KEY_PATH_SEGMENTS, new ArrayList<>(segments));
	}
	
	public int getSkillPointStrategy() {
		return tryGetInt(SKILL_POINT_STRATEGY_ANY, KEY_PATH_SKILL_POINT_STRATEGY);
	}
	
	public void setSkillPointStrategy(int strategy) {
		// Only 1 to 10 are stored. 0 or anything outside that range, such as 11 or -1, removes the
		// key, so the getter returns SKILL_POINT_STRATEGY_ANY.
		if (strategy > SKILL_POINT_STRATEGY_ANY && strategy < SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED + 1) {
			put(KEY_PATH_SKILL_POINT_STRATEGY, strategy);
		} else {
			remove(KEY_PATH_SKILL_POINT_STRATEGY);
		}
	}

	@Override
	public boolean isKeyPersistent(String key) {
		// no specific keys here
		return false;
	}

	@Override
	public List<SkillGrant> getGrantedSkills() {
		// The path's own grants come first, followed by each segment's grants in stored segment
		// order.
		List<SkillGrant> grants = super.getGrantedSkills();
		// add the skills granted by the segments
		for (PathSegment segment : getSegments()) {
			grants.addAll(segment.getGrantedSkills());
		}
		return grants;
	}
	
	@Override
	public String getDisplayName(CharacterManagement optionSource) {
		// Unlike CustomOption, every requirement is listed. Parentheses appear only when
		// requirements exist, so a path with none shows just its name.
		String display = getName();
		List<String> requirementStrings = new ArrayList<>();
		for (Requirement r : getRequirements()) {
			requirementStrings.add(r.getRequiredClearText(optionSource));
		}
		if (!requirementStrings.isEmpty()) {
			display += " (";
			display += ListToolkit.convertToString(requirementStrings, ", ");
			display += ")";
		}
		return display;
	}
}
