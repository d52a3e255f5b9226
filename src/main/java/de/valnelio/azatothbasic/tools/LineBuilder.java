/*
 * Joins appended objects into text, one per line, with a newline only between items.
 */
package de.valnelio.azatothbasic.tools;

public class LineBuilder {

	private StringBuilder sb;
	private boolean hasContent;
	
	public LineBuilder() {
		this((String)null);
	}
	
	public LineBuilder(String initialLine) {
		this.sb = new StringBuilder();
		// A null start leaves the builder empty, so the first append adds no leading newline.
		if (initialLine == null) {
			this.hasContent = false;
		}else {
			this.sb.append(initialLine);
			this.hasContent = true;
		}
	}
	
	public LineBuilder(StringBuilder initial) {
		this.sb = new StringBuilder();
		this.sb.append(initial);
		// Marked as having content even when the given builder is empty, so the first append is
		// then preceded by a newline.
		this.hasContent = true;
	}
	
	public void append(Object... objects) {
		// new LineBuilder().append("a", "b") yields "a\nb"; a null element is written as "null".
		for (Object o : objects) {
			if (!this.hasContent) {
				this.hasContent = true;
			}else {
				this.sb.append("\n");
			}
			this.sb.append(o);
		}
	}
	
	public String toString() {
		return this.sb.toString();
	}
	
}
