/*
 * A custom option of type "pathSegment" that stores an availability level for each path number,
 * under a key formed from a prefix plus that number. These level keys are reported persistent, and
 * all other keys defer to CustomOption, which reports none.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

/**
 * Path segments are custom options that are part of a {@link Path}
 * and carry an availability level per path number.
 *
 */
public class PathSegment extends CustomOption {

	private static final long serialVersionUID = 6689765969712733631L;
	
	/**
	 * Example: path number 2 uses the key "pathSegmentLevelPrefix2".
	 */
	private static String KEY_PATH_SEGMENT_LEVEL_PREFIX = "pathSegmentLevelPrefix";

	public PathSegment(Document nested) {
		super(nested);
	}

	public PathSegment() {
		this(StringToolkit.generateRandomID());
	}

	public PathSegment(String id) {
		super("pathSegment", id);
	}
	
	public int getAvailabilityLevel(int pathNumber) {
		// Returns 0 when no level is stored for that path number.
		return tryGetInt(0, KEY_PATH_SEGMENT_LEVEL_PREFIX + pathNumber);
	}
	
	public void setAvailabilityLevel(int pathNumber, int level) {
		put(KEY_PATH_SEGMENT_LEVEL_PREFIX + pathNumber, level);
	}
	
	@Override
	public boolean isKeyPersistent(String key) {
		// The prefix match makes the level key of every path number count as persistent.
		if (key.startsWith(KEY_PATH_SEGMENT_LEVEL_PREFIX)) {
			return true;
		} else {
			return super.isKeyPersistent(key);
		}
	}

}
