package de.valnelio.soulstone.chargen.ui;

import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;

import java.util.List;
import java.util.Map;

/**
 * Every class that has UI components that change state once a Character is detected
 */
public interface UIElement {
	/**
	 * Called when the character changes; a null character means none is loaded.
	 */
	void update(CharacterBlueprint character, Slot changedSlot, Map<String, List<Option>> optionMap);
}
