/*
 * The back end Localization delegates to: translation with parameters, and date formatting with
 * separate flags for the date and time parts.
 */
package de.valnelio.azatothbasic.localization;

import java.util.Date;

public interface Localizer {

    String translate(String text, String language, Object... parameters);

    String formatDate(Date date, String language, boolean includeDate, boolean includeTime);

}
