/*
 * Source of current time that TimeToolkit.now returns once installed.
 */
package de.valnelio.azatothbasic.toolkit.support;

public interface NowProvider {

	long now();
}
