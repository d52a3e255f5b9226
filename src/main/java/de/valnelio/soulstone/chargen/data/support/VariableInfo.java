/*
 * Holds how one character variable is displayed. read parses it from a semicolon-separated line,
 * and toString writes it back in the same field order. getFeatureText picks the unit variant for
 * values of 1 and -1, and the general text otherwise.
 */
package de.valnelio.soulstone.chargen.data.support;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.List;

/**
 * Represents the display information about a character variable. The feature text may contain the placeholders '{}', '{D}' and '{+D}'.
 * <p>
 * A second variant of the feature text may also be given for the case that the value is 1 or -1.
 */
public class VariableInfo
{
	public final String	variable;
	public final String	featureCategory;
	private final String	featureText;
	/**
	 * Built by the five-argument constructor, this equals featureText. It is null only when null
	 * is passed explicitly.
	 */
	private final String	featureText1;
	public final String	equalText;
	public final String	presetCategory;

	public VariableInfo(final String variable, final String featureCategory, final String featureText, final String equalText, final String presetCategory)
	{
		this(variable, featureCategory, featureText, featureText, equalText, presetCategory);
	}

	public VariableInfo(final String variable, final String featureCategory, final String featureText, final String featureText1, final String equalText,
			final String presetCategory)
	{
		this.variable = variable;
		this.featureCategory = featureCategory;
		this.featureText = featureText;
		this.featureText1 = featureText1;
		this.equalText = equalText;
		this.presetCategory = presetCategory;
	}

	public String getFeatureText(final int value)
	{
		// For example, -1 or 1 selects the unit text, while 0 or 5 selects the general text.
		return getFeatureText(value == 1 || value == -1);
	}

	public String getFeatureText(final boolean unit)
	{
		// A null unit text falls back to the general text.
		if (unit && featureText1 != null)
		{
			return featureText1;
		}
		return featureText;
	}

	public String getPresetCategory()
	{
		return presetCategory;
	}

	public static VariableInfo read(final String line)
	{
		// String.split drops trailing empty entries, so "a;b;c;;e;" yields five entries. Indexes 0
		// to 4 must exist or an ArrayIndexOutOfBoundsException escapes, because only index 5 is
		// guarded.
		final String[] split = line.split(";");
		final String variable = readEntry(split, 0);
		final String featureCategory = readEntry(split, 1);
		final String featureText = readEntry(split, 2);
		final String featureText1 = readEntry(split, 3);
		final String equalText = readEntry(split, 4);
		String presetCategory;
		try
		{
			presetCategory = readEntry(split, 5);
		}
		catch (final Exception emptyCategory)
		{
			// A missing sixth field gives "". A present but blank or "null" field gives null
			// through readEntry.
			presetCategory = "";
		}

		// Without a unit text, the five-argument constructor copies featureText into featureText1.
		// toString then writes the general text twice.
		if (StringToolkit.hasContent(featureText1))
		{
			return new VariableInfo(variable, featureCategory, featureText,
					featureText1, equalText, presetCategory);
		}
		return new VariableInfo(variable, featureCategory, featureText, equalText, presetCategory);
	}

	private static String readEntry(final String[] array, final int index)
	{
		final String s = array[index].trim();
		// Trimmed blank text, or "null" in any letter case, is read as no value.
		if (StringToolkit.hasContent(s) && !s.equalsIgnoreCase("null"))
		{
			return s;
		}
		return null;
	}

	@Override
	public String toString()
	{

		final List<String> list = ListToolkit.convertToList(variable, featureCategory, featureText,
				featureText1 == null ? "" : featureText1, equalText, presetCategory);
		return ListToolkit.convertToString(list, ";");
	}
}
