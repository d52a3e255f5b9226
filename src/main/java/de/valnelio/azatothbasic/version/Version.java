/*
 * Describes a module's name, version and release date, and formats several modules into one text
 * block.
 */
package de.valnelio.azatothbasic.version;

import de.valnelio.azatothbasic.localization.Localization;

import java.util.Date;

public abstract class Version {
	protected Version() {
	}

	public abstract String getModuleName();

	public abstract String getModuleVersion();

	public abstract Date release();

	public static final String getVersionString(Version... versions) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Null entries are skipped and lines are joined by newlines, e.g. two modules give "A (1.0
		// - date)" and "B (2.0 - date)" on separate lines with no trailing newline; no versions
		// give "".
		for (Version v : versions) {
			if (v != null) {
				if (first) {
					first = false;
				} else {
					sb.append("\n");
				}
				sb.append(v.getModuleName());
				sb.append(" (");
				sb.append(v.getModuleVersion());
				sb.append(" - ");
				sb.append(Localization.formatDate(v.release()));
				sb.append(")");
			}
		}
		return sb.toString();
	}
}
