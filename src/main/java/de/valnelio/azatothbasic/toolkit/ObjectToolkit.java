package de.valnelio.azatothbasic.toolkit;

import java.io.ObjectInputFilter;
import java.io.Serializable;

/**
 * A toolkit for plain objects: equality, ordering, type checks and serialization.
 */
public class ObjectToolkit {

	/**
	 * The classes that an object stream from elsewhere may hold: the Java platform's and this
	 * project's. Any other class is refused before it is built.
	 */
	public static final ObjectInputFilter SERIAL_FILTER = ObjectInputFilter.Config.createFilter("java.**;de.valnelio.**;!*");

	/**
	 * Null-safe equality: two nulls are equal. Values of different types are not equal, so 0
	 * does not equal 0.0.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Orders null first, numbers by their numeric value across types, everything else by the
	 * string form.
	 */
	public static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (isIntegerPrimitive(a) && isIntegerPrimitive(b)) {
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}

	/**
	 * True for booleans and numbers, the values that are written without quotes; false for
	 * strings.
	 */
	public static boolean isPrimitive(Object o) {
		return o instanceof Boolean || isIntegerPrimitive(o) || isFloatPrimitive(o);
	}

	public static boolean isIntegerPrimitive(Object o) {
		return o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long;
	}

	public static boolean isFloatPrimitive(Object o) {
		return o instanceof Float || o instanceof Double;
	}

	/**
	 * Serializes an object into a Base64 string; null if that fails.
	 */
	public static String serializeToString(Object o) {
		if (o != null && !(o instanceof Serializable)) {
			return null;
		}
		return StringToolkit.serializableToString((Serializable) o);
	}

	/**
	 * Reads an object from a Base64 string made by {@link #serializeToString(Object)}; null if
	 * that fails.
	 */
	public static Object deserialize(String s) {
		return StringToolkit.serializeString(s);
	}
}
