/*
 * A single-method callback that receives one untyped Object, which implementers must cast
 * themselves.
 */
package de.valnelio.soulstone.options.ui.support;

public interface EditorCallListener {

    void call(Object destination);

}
