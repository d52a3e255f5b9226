package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;

/**
 * A defining option, such as a {@link Path} or a {@link Destination}.
 * These carry information such as a description and preferred defenses.
 *
 */
public abstract class DefiningOption extends Option { 
	
	private static final long serialVersionUID = 6577116247011574933L;

	private static final String KEY_DESCRIPTION = "description";
	
	private static final String KEY_ALPHA = "alpha";

	private static final String KEY_PRIMARY_DEFENSE = "defense1";
	
	private static final String KEY_SECONDARY_DEFENSE = "defense2";

	private static final String KEY_TERTIARY_DEFENSE = "defense3";
	
	/**
	 * Wraps the given document.
	 * @param nested the document to wrap.
	 */
	public DefiningOption(Document nested) {
		super(nested);
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return tryGetString("", KEY_DESCRIPTION);
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		if (StringToolkit.hasContent(description)) {
			put(KEY_DESCRIPTION, description);
		} else {
			remove(KEY_DESCRIPTION);
		}
		
	}
	
	/**
	 * @param number the number of the preferred defense (0, 1 or 2)
	 * @return preferred defense depending of its number
	 * @throws IllegalArgumentException if the {@code number} is invalid
	 */
	public PlayerStat getPreferredDefense(int number) {
		// Unset defenses default to DUR, REF and WIL in that order.
		return switch(number) {
			case 0 -> readStat(KEY_PRIMARY_DEFENSE, "DUR");
			case 1 -> readStat(KEY_SECONDARY_DEFENSE, "REF");
			case 2 -> readStat(KEY_TERTIARY_DEFENSE, "WIL");
			default -> throw new IllegalArgumentException("defense number must be 0, 1 or 2");
		};
	}
	
	/**
	 * @param key the key containing the name of the stat
	 * @param defaultValue the default value for the stats name
	 * @return the PlayerStat belonging to the key, or {@link PlayerStat#ARC} if no stat could be read.
	 */
	private PlayerStat readStat(String key, String defaultValue) {
		// The stored name must match a PlayerStat constant exactly, case included; any value that
		// cannot be parsed yields ARC rather than an exception.
		try {
			String toParse = tryGetString(defaultValue, key);
			return PlayerStat.valueOf(toParse);
		} catch(Exception ignore) {
			return PlayerStat.ARC;
		}
	}

	/**
	 * Sets the preferred defenses in the order primary, secondary and tertiary.
	 * @param first - the primary defense
	 * @param second - the secondary defense
	 * @param third - the tertiary defense
	 */
	public void setPreferredDefenses(PlayerStat first, PlayerStat second, PlayerStat third) {
		// Stores constant names that readStat parses back with valueOf; a null argument throws
		// NullPointerException before anything later is written.
		put(KEY_PRIMARY_DEFENSE, first.toString());
		put(KEY_SECONDARY_DEFENSE, second.toString());
		put(KEY_TERTIARY_DEFENSE, third.toString());
	}
	
	/**
	 * @return true if this is an alpha option. false otherwise.
	 */
	public boolean isAlpha() {
		return tryGetBoolean(false, KEY_ALPHA);
	}

	/**
	 * @param alpha if this is an alpha option. false otherwise.
	 */
	public void setAlpha(boolean alpha) {
		// False removes the key, so isAlpha falls back to false.
		if (alpha) {
			put(KEY_ALPHA, alpha);
		} else {
			remove(KEY_ALPHA);
		}
	}
}
