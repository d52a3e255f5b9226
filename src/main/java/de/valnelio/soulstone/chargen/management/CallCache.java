package de.valnelio.soulstone.chargen.management;

import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.options.Option;

import java.util.HashMap;
import java.util.Map;

/**
 * This class caches the picked choices of a blueprint by the ID of their option
 * 
 */
public class CallCache {
	/**
	 * Keyed by option ID. If two picked choices share an option ID, the later one returned by
	 * getPicked wins.
	 */
	public Map<String, Choice> choicesByOptions = new HashMap<>();

	public CallCache(CharacterBlueprint blueprint, CharacterManagement management) {
		for (Choice c : blueprint.getPicked(management)) {
			Option o = c.getOption(management);
			choicesByOptions.put(o.getID(), c);
		}
	}
}
