/*
 * Callback interface that receives the rule reported as selected.
 */
package de.valnelio.soulstone.rules.ui.support;

import de.valnelio.soulstone.rules.data.Rule;

public interface RulesTreeChangeListener {

    void selected(Rule rule);

}
