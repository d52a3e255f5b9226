/*
 * A single-method callback that receives an Option to act on. It can be written as a lambda.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.soulstone.chargen.data.options.Option;

public interface OptionModification {

    void modify(Option option);

}
