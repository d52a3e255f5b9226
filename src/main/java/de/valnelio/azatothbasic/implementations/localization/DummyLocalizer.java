/*
 * Localizer without any lookup: the given string is its own translation, with numbered
 * placeholders filled and bracket escapes resolved in the same way as the config-based localizer.
 * Dates use fixed patterns whatever the language.
 */
package de.valnelio.azatothbasic.implementations.localization;

import de.valnelio.azatothbasic.localization.Localizer;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dummy Localizer filling in the data on max effort.
 *
 */
public class DummyLocalizer implements Localizer {

    @Override
    public String translate(String s, final String languageCode, final Object... replacements) {
        if (s == null) {
            return "";
        }
        // "<0>" takes replacements[0], "<1>" takes replacements[1], and so on; "Hello <0>" with
        // "world" gives "Hello world".
        for (int i = 0; i < replacements.length; i++) {
            s = s.replace("<" + i + ">", StringToolkit.toString(replacements[i]));
        }
        s = s.replaceAll("<<>", "<");
        s = s.replaceAll("<>>", ">");
        return s;
    }

    @Override
    public String formatDate(final Date d, final String languageCode, final boolean date, final boolean time) {
        final SimpleDateFormat f;
        // Unlike the config-based localizer, clearing both flags falls through to the time-only
        // pattern instead of returning an empty string.
        if (date && time)
            f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        else if (date)
            f = new SimpleDateFormat("dd.MM.yyyy");
        else
            f = new SimpleDateFormat("HH:mm:ss");
        return f.format(d);
    }
}
