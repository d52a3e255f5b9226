package de.valnelio.azatothbasic.toolkit;

import java.util.Random;

public class MathToolkit {

	public static final double GOLDEN_RATIO = (-1 + Math.sqrt(5)) / 2;

	/**
	 * Get the largest of the given integers.
	 */
	public static int max(int... integers) {
		int length = integers.length;
		if (length == 0) {
			throw new IllegalArgumentException("no ints handed.");
		}
		int m = integers[0];
		for (int i = 0; i < length; i++) {
			m = Math.max(m, integers[i]);
		}
		return m;
	}

	/**
	 * Get the smallest of the given integers.
	 */
	public static int min(int... integers) {
		int length = integers.length;
		if (length == 0) {
			throw new IllegalArgumentException("no ints handed.");
		}
		int m = integers[0];
		for (int i = 0; i < length; i++) {
			m = Math.min(m, integers[i]);
		}
		return m;
	}

	/**
	 * Get the largest of the given doubles.
	 */
	public static double max(double... doubles) {
		int length = doubles.length;
		if (length == 0) {
			throw new IllegalArgumentException("no doubles handed.");
		}
		double m = doubles[0];
		for (int i = 0; i < length; i++) {
			m = Math.max(m, doubles[i]);
		}
		return m;
	}

	/**
	 * Get the smallest of the given doubles.
	 */
	public static double min(double... doubles) {
		int length = doubles.length;
		if (length == 0) {
			throw new IllegalArgumentException("no doubles handed.");
		}
		double m = doubles[0];
		for (int i = 0; i < length; i++) {
			m = Math.min(m, doubles[i]);
		}
		return m;
	}

	/**
	 * Get the largest of the given floats.
	 */
	@SuppressWarnings("boxing")
	public static float max(float... floats) {
		int length = floats.length;
		if (length == 0) {
			throw new IllegalArgumentException("no floats handed.");
		}
		float m = floats[0];
		for (int i = 0; i < length; i++) {
			m = Math.max(m, floats[i]);
		}
		return m;
	}

	/**
	 * Get the smallest of the given floats.
	 */
	public static float min(float... floats) {
		int length = floats.length;
		if (length == 0) {
			throw new IllegalArgumentException("no floats handed.");
		}
		float m = floats[0];
		for (int i = 0; i < length; i++) {
			m = Math.min(m, floats[i]);
		}
		return m;
	}

	/**
	 * Get the largest of the absolute values of the given floats.
	 */
	public static float maxAbsolute(float... floats) {
		int length = floats.length;
		if (length == 0) {
			throw new IllegalArgumentException("no floats handed.");
		}
		float m = Math.abs(floats[0]);
		for (int i = 0; i < length; i++) {
			m = Math.max(m, Math.abs(floats[i]));
		}
		return m;
	}

	/**
	 * Get the smallest of the absolute values of the given floats.
	 */
	public static float minAbsolute(float... floats) {
		int length = floats.length;
		if (length == 0) {
			throw new IllegalArgumentException("no floats handed.");
		}
		float m = Math.abs(floats[0]);
		for (int i = 0; i < length; i++) {
			m = Math.min(m, Math.abs(floats[i]));
		}
		return m;
	}

	/**
	 * Clamp a floating point value into the given range.
	 */
	@SuppressWarnings("boxing")
	public static float restrict(float value, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException();
		}
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/**
	 * Clamp an integer value into the given range.
	 */
	public static int restrict(int value, int min, int max) {
		if (min > max) {
			throw new IllegalArgumentException();
		}
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/**
	 * Clamp a double value into the given range.
	 */
	public static double restrict(double value, double min, double max) {
		if (min > max) {
			throw new IllegalArgumentException();
		}
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/**
	 * Get a random number within the given range.
	 */
	public static double random(double min, double max) {
		if (min > max) {
			throw new IllegalArgumentException("min > max");
		}
		return Math.random() * (max - min) + min;
	}

	/**
	 * Get a random integer within the given range.
	 */
	public static int randomInt(int min, int max) {
		return (int) Math.floor(random(min, max + 1d));
	}

	/**
	 * Get a boolean which is true 50% of the times.
	 */
	@SuppressWarnings("boxing")
	public static boolean coinFlip() {
		if (Math.random() < 0.5) {
			return true;
		}
		return false;
	}

	/**
	 * Compute the average of the given doubles.
	 */
	public static double average(double x, double... array) {
		for (double value : array) {
			x = x + value;
		}
		return x / (array.length + 1);
	}

	/**
	 * Compute the average of the given integers.
	 */
	public static double average(int x, int... array) {
		for (double value : array) {
			x = (int) (x + value);
		}
		return x / (array.length + 1d);
	}

	/**
	 * Get a random integer between min (inclusive) and max (inclusive) using the given random object.
	 */
	public static int getRandomInt(int min, int max, Random random) {
		if (min > max) {
			int tmp = min;
			min = max;
			max = tmp;
		}
		return min + random.nextInt(max + 1 - min);

	}

	/**
	 * Transform any object into a long, if that is possible.
	 */
	public static long toLong(Object o) {
		if (o == null) {
			throw new IllegalArgumentException("Null can't be cast to a long.");
		}

		if (o instanceof Long) {
			return ((Long) o).longValue();
		}

		if (o instanceof Integer) {
			return ((Integer) o).longValue();
		}

		if (o instanceof Short) {
			return ((Short) o).longValue();
		}

		if (o instanceof Byte) {
			return ((Byte) o).longValue();
		}

		if (o instanceof Double) {
			return ((Double) o).longValue();
		}

		if (o instanceof Float) {
			return ((Float) o).longValue();
		}

		try {
			return Long.parseLong(StringToolkit.toString(o));
		} catch (Exception e) {
			throw new IllegalArgumentException(o + " can't be cast to a long.");
		}
	}

	/**
	 * Transform any object into a double, if that is possible.
	 */
	public static double toDouble(Object o) {
		if (o == null) {
			throw new IllegalArgumentException("Null can't be cast to a double.");
		}

		if (o instanceof Double) {
			return ((Double) o).doubleValue();
		}

		if (o instanceof Float) {
			return ((Float) o).doubleValue();
		}

		if (o instanceof Long) {
			return ((Long) o).doubleValue();
		}

		if (o instanceof Integer) {
			return ((Integer) o).doubleValue();
		}

		if (o instanceof Short) {
			return ((Short) o).doubleValue();
		}

		if (o instanceof Byte) {
			return ((Byte) o).doubleValue();
		}

		try {
			return Double.parseDouble(StringToolkit.toString(o));
		} catch (Exception e) {
			throw new IllegalArgumentException(o + " can't be cast to a double.");
		}
	}

	private static long gcd2(long a, long b) {
		long temp;
		while (b > 0) {
			temp = b;
			b = a % b;
			a = temp;
		}
		return a;
	}

	public static long gcd(long... input) {
		long result = input[0];
		for (int i = 1; i < input.length; i++) {
			result = gcd2(result, input[i]);
		}
		return result;
	}

	private static long lcm2(long a, long b) {
		return a * (b / gcd(a, b));
	}

	public static long lcm(long... input) {
		long result = input[0];
		for (int i = 1; i < input.length; i++) {
			result = lcm2(result, input[i]);
		}
		return result;
	}

	private static int gcd2(int a, int b) {
		int temp;
		while (b > 0) {
			temp = b;
			b = a % b;
			a = temp;
		}
		return a;
	}

	public static int gcd(int... input) {
		int result = input[0];
		for (int i = 1; i < input.length; i++) {
			result = gcd2(result, input[i]);
		}
		return result;
	}

	private static int lcm2(int a, int b) {
		return a * (b / gcd(a, b));
	}

	public static int lcm(int... input) {
		int result = input[0];
		for (int i = 1; i < input.length; i++) {
			result = lcm2(result, input[i]);
		}
		return result;
	}

	public static int compare(long a, long b) {
		if (a < b) {
			return -1;
		}
		if (b < a) {
			return 1;
		}
		return 0;
	}

	public static int compare(double a, double b) {
		if (a < b) {
			return -1;
		}
		if (b < a) {
			return 1;
		}
		return 0;
	}

}
