package de.valnelio.soulstone.chargen.ui.support;

/**
 * An expression can be evaluated and produces a boolean result.
 */
public interface Expression<T1, T2> {

	/**
	 * Evaluates the expression with values.
	 * 
	 * @param one   - generic value
	 * @param other - generic value
	 * @return the result of the evaluation
	 */
	public boolean evaluate(T1 one, T2 other);
}
