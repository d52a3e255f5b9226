/*
 * Callback interface through which a single rule is handed over to be shown.
 */
package de.valnelio.soulstone.rules.ui.support;

import de.valnelio.soulstone.rules.data.Rule;

public interface RuleListener {

    void showRule(Rule rule);
}
