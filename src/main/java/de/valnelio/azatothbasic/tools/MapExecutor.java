/*
 * A single-method function turning one input into one result.
 */
package de.valnelio.azatothbasic.tools;

public interface MapExecutor <Input, Result> {

	Result execute(Input input);
	
}
