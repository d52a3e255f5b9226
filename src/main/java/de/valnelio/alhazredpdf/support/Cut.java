/*
 * Models a span from start to end with a line value at each end and a signed depth, and tests
 * spans for overlap, counting shared endpoints as overlapping.
 */
package de.valnelio.alhazredpdf.support;

import java.util.List;

public class Cut {
	public float spot;
	public float depth;
	public float start;
	public float end;
	public float startLineValue;
	public float endLineValue;

	public boolean intersects(List<Cut> otherCuts) {
		for (Cut otherCut : otherCuts) {
			if (intersects(otherCut)) {
				return true;
			}
		}
		return false;
	}

	public boolean intersects(Cut otherCut) {
		if (start < end) {
			return !(start > otherCut.end || end < otherCut.start);
		} else {
			return !(start < otherCut.end || end > otherCut.start);
		}
	}

	public float getPeak() {
		// Negative depth measures down from the lower end value, so values 10 and 14 with depth -3
		// give a peak of 7.
		if (depth < 0)
			return Math.min(startLineValue, endLineValue) + depth;
		else
			return Math.max(startLineValue, endLineValue) + depth;
	}

	public String toString() {
		return "" + spot + " (" + start + " (" + startLineValue + ") to " + end + " (" + endLineValue + ")): "
				+ depth;
	}
}
