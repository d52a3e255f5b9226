/*
 * Key-value document for one encounter, holding name, recommended level, type, strategy,
 * introduction and up to 25 SlimMonster documents. Each monster sits under its own numbered key,
 * monster1 to monster25, rather than in one list. Getters repair missing or invalid values with
 * defaults: the type becomes story and the level becomes 1. ChallengePicker builds these from
 * stored documents and sorts them by level, type and strategy.
 */
package de.valnelio.soulstone.monster.slim.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * A slim challenge presents a set of monsters to get ready for an encounter.
 * It contains all the participating monsters along with name, level, type and strategy.
 *
 */
public class SlimChallenge extends CustomDocument {

	private static final long serialVersionUID = -8779557068059567397L;

	/**
	 * Upper bound on monster slots; setMonsters and getMonsters both scan keys 1 to this value.
	 */
	public static final int MONSTER_COUNT = 25;
	public static final String CHALLENGE_TYPE_STORY = "story";
	public static final String CHALLENGE_TYPE_FILLER = "filler";
	public static final String CHALLENGE_TYPE_BOSS = "boss";
	public static final String NO_CAMPAIGN = "no campaign";

	private static final String KEY_NAME = "name";
	private static final String KEY_RECOMMENDED_LEVEL = "level";
	private static final String KEY_CHALLENGE_TYPE = "type";
	private static final String KEY_CHALLENGE_STRATEGY = "strategy";
	private static final String KEY_INTRODUCTION = "introduction";
	private static final String KEY_MONSTER_PREFIX = "monster";

	/**
	 * A fresh challenge gets a random ID; the other constructor wraps an existing document.
	 */
	public SlimChallenge() {
		super(StringToolkit.generateRandomID());
	}

	public SlimChallenge(Document doc) {
		super(new SimpleDocument(doc));
	}

	public void setName(String name) {
		this.put(KEY_NAME, name);
	}

	/**
	 * Only the three known types are stored; any other string removes the key, so getChallengeType
	 * then reports story.
	 */
	public void setChallengeType(String type) {
		switch (type) {
		case SlimChallenge.CHALLENGE_TYPE_BOSS:
		case SlimChallenge.CHALLENGE_TYPE_FILLER:
		case SlimChallenge.CHALLENGE_TYPE_STORY:
			this.put(KEY_CHALLENGE_TYPE, type);
			break;
		default:
			this.remove(KEY_CHALLENGE_TYPE);
		}
	}

	public String getChallengeType() {
		// A missing key yields the story default, and an unknown stored value also falls to story.
		switch (tryGetString(SlimChallenge.CHALLENGE_TYPE_STORY, KEY_CHALLENGE_TYPE)) {
		case SlimChallenge.CHALLENGE_TYPE_BOSS:
			return SlimChallenge.CHALLENGE_TYPE_BOSS;
		case SlimChallenge.CHALLENGE_TYPE_FILLER:
			return SlimChallenge.CHALLENGE_TYPE_FILLER;
		case SlimChallenge.CHALLENGE_TYPE_STORY:
		default:
			return SlimChallenge.CHALLENGE_TYPE_STORY;
		}
	}

	public String getName() {
		return this.tryGetString("unnamed challenge", KEY_NAME);
	}

	public void setIntroduction(String introduction) {
		this.put(KEY_INTRODUCTION, introduction);
	}

	public String getIntroduction() {
		return this.tryGetString("", KEY_INTRODUCTION);
	}

	/**
	 * Writes the first up to 25 monsters into monster1 onward and removes every remaining slot up
	 * to monster25, so a shorter list clears old entries. Example: 3 monsters fill monster1 to
	 * monster3 and remove monster4 to monster25; a 30th monster is dropped.
	 */
	public void setMonsters(List<SlimMonster> monsters) {
		int i = 0;
		for (; i < Math.min(monsters.size(), SlimChallenge.MONSTER_COUNT); i++) {
			this.put(KEY_MONSTER_PREFIX + (i + 1), monsters.get(i));
		}
		for (; i < SlimChallenge.MONSTER_COUNT; i++) {
			this.remove(KEY_MONSTER_PREFIX + (i + 1));
		}
	}

	public void setRecommendedLevel(int level) {
		this.put(KEY_RECOMMENDED_LEVEL, level);
	}

	public int getRecommendedLevel() {
		int level = this.tryGetInt(1, KEY_RECOMMENDED_LEVEL);
		// Any level outside 1 to 7 reads as 1, e.g. a stored 0 or 8 both return 1.
		if (level <= 0 || level >= 8) {
			return 1;
		}
		return level;
	}

	/**
	 * Scans slots 1 to 25 in order, skipping absent keys and slots where tryGetDocument yields
	 * null, so gaps in the numbering close up in the result.
	 */
	public List<SlimMonster> getMonsters() {
		List<SlimMonster> list = new ArrayList<>();
		Document doc;
		for (int i = 1; i <= SlimChallenge.MONSTER_COUNT; i++) {
			if (this.has(KEY_MONSTER_PREFIX + i)) {
				doc = this.tryGetDocument(null, KEY_MONSTER_PREFIX + i);
				if (doc != null) {
					list.add(new SlimMonster(doc));
				}
			}
		}
		return list;
	}
	
	public String getStrategy() {
		return this.tryGetString(null, KEY_CHALLENGE_STRATEGY);
	}
	
	public void setStrategy(String strategy) {
		// Blank input removes the key; other values are stored trimmed, so getStrategy returns
		// null when nothing is set.
		if (strategy == null || strategy.trim().isEmpty()) {
			this.remove(KEY_CHALLENGE_STRATEGY);
		}
		else {
			this.put(KEY_CHALLENGE_STRATEGY, strategy.trim());
		}
	}
	
	@Override
	public String toString() {
		String text = "";
		// name
		text += this.getName();
		// level
		text += " (Level ";
		text += this.getRecommendedLevel();
		text += ", ";
		// monsters
		text += this.getMonsters().size();
		text += " monsters, ";
		// type
		text += this.getChallengeType().toLowerCase().replace('_', ' ');
		String strategy = this.getStrategy();
		if (strategy != null && !strategy.isEmpty()) {
			text += " - ";
			text += strategy.replace('_', ' ').toLowerCase();
		}
		text += ")";
		return text;
	}
}
