/*
 * Builds a random name from a chain of elements that alternate between vowels and consonants. Some
 * elements are doubled into two letters, and at most one apostrophe may be inserted. The name
 * comes back with its first letter capitalized.
 */
package de.valnelio.soulstone.chargen.management;

import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * This class generates a random name
 * 
 */
public class TreeNameGenerator {
	private static String[] VOWELS = new String[] { "a", "e", "i", "o", "u" };
	private static String[] CONSONANTS = new String[] { "b", "c", "d", "f", "g", "h", "j", "k", "l", "m", "n", "p",
			"qu", "r", "s", "t", "v", "w", "x", "y", "z" };
	private static String[] ALLOWED_DOUBLES = new String[] { "a", "b", "d", "f", "g", "l", "m", "n", "o", "p", "t" };

	public static String buildName() {
		List<Boolean> bools = new ArrayList<>();
		boolean last = oneIn(2);
		bools.add(last);
		int maxSize = 7;
		int minSize = 2;
		int perfectSize = 5;
		// minSize becomes 2 plus the larger of two draws from 0 to 2, so it lies between 2 and 4
		// and leans high. Draws of 0 and 2 give 4.
		minSize += Math.max(getRandomInt(perfectSize - minSize), getRandomInt(perfectSize - minSize));
		// The chain always grows to minSize, then by one-in-two steps up to 5 elements, and by
		// one-in-five steps up to 7. Each new element flips between vowel and consonant.
		for (int size = bools.size(); (size < minSize) || ((size < perfectSize) && oneIn(2))
				|| ((size < maxSize) && oneIn(5)); size = bools.size()) {
			last = !last;
			bools.add(last);
		}
		StringBuilder sb = new StringBuilder();
		// Only a leading vowel may be doubled, with a one-in-five chance.
		boolean twin = bools.get(0) ? oneIn(5) : false;
		boolean usedApostrophe = false;
		boolean lastQ = false;
		for (int i = 0; i < bools.size(); i++) {
			boolean b = bools.get(i);
			String add = getElement(b, twin, lastQ);
			sb.append(add);
			lastQ = add.endsWith("qu");
			if (add.contains("q")) {
				twin = false;
			} else if (i == bools.size() - 2) {
				twin = b ? false : oneIn(6);
			} else {
				if (b) {
					twin = oneIn(3);
				} else {
					twin = oneIn(5);
				}
			}
			// The apostrophe never follows the first two or the last two elements. It has a
			// one-in-fifteen chance and turns off doubling for the next element.
			if (!usedApostrophe
					&& (i != 0 && i != 1 && i != bools.size() - 1 && i != bools.size() - 2)
					&& oneIn(15)) {
				sb.append("'");
				usedApostrophe = true;
				twin = false;
			}
		}
		return StringToolkit.capitalizeFirst(sb.toString());
	}

	private static String getElement(boolean vowel, boolean twin, boolean lastQ) {
		String[] reference = (vowel) ? VOWELS : CONSONANTS;
		String start = getRandom(reference);
		// Redraws so that "qu" is not followed by a plain "u".
		while (lastQ && start.equals("u")) {
			start = getRandom(reference);
		}
		if (start.equals("qu")) {
			twin = false;
		}
		if (twin) {
			String tmp = getRandom(reference);
			boolean mayDouble = false;
			String[] allowed;
			int length = (allowed = ALLOWED_DOUBLES).length;
			for (int i = 0; i < length; i++) {
				String s = allowed[i];
				if (s.equals(tmp)) {
					mayDouble = true;
					break;
				}
			}
			// A second letter outside ALLOWED_DOUBLES is redrawn until it differs from the first
			// one.
			while ((!mayDouble) && (tmp.equals(start))) {
				tmp = getRandom(reference);
			}
			start = new StringBuilder(String.valueOf(start)).append(tmp).toString();
			return start;
		}
		return start;
	}

	private static String getRandom(String[] elements) {
		return elements[getRandomInt(elements.length)];
	}

	private static int getRandomInt(int threshold) {
		// Returns 0 to threshold - 1; oneIn(n) is true with probability 1/n.
		return (int) (Math.random() * threshold);
	}

	private static boolean oneIn(int threshold) {
		if (getRandomInt(threshold) < 1) {
			return true;
		}
		return false;
	}
}
