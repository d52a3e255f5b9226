/*
 * Maps a value of type From to a value of type To.
 */
package de.valnelio.azatothbasic.toolkit.support;

public interface Transformation<From, To> {

	To transform(From value);
}
