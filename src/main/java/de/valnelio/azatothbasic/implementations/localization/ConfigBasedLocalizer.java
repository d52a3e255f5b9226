/*
 * Translates dotted keys by splitting them into a config path and a final key, looking the text up
 * for the language, then filling numbered placeholders and resolving bracket escapes. Dates are
 * formatted with patterns that are also read from config per language, each with a built-in
 * fallback.
 */
package de.valnelio.azatothbasic.implementations.localization;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.localization.Localizer;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Localizer using the config loaders to load the strings.
 *
 */
public class ConfigBasedLocalizer implements Localizer {

    @Override
    public String translate(String s, String languageCode, Object... replacements) {
        if (s == null) {
            return "";
        }

        // extract path
        String path;
        String key;
        // Splits at the last dot, so "menu.file.open" gives path "menu.file" and key "open"; a
        // string with no dot uses an empty path.
        if (s.contains(".")) {
            int indexOfLastDot = s.lastIndexOf('.');
            path = s.substring(0, indexOfLastDot);
            key = s.substring(indexOfLastDot + 1);
        } else {
            path = "";
            key = s;
        }

        // The untranslated string is passed as the fallback, so a missing entry returns the key
        // text itself.
        s = Config.get(path, key, languageCode, s);

        // feed formatter
        for (int i = 0; i < replacements.length; i++) {
            // Both arguments are taken literally, so a "$" or "\" inside a replacement
            // value is kept as is.
            s = s.replace("<" + i + ">", StringToolkit.toString(replacements[i]));
        }
        // Escapes are resolved after substitution: "<<>0>" contains no "<0>", so it survives the
        // loop and becomes a literal "<0>". The patterns contain no regex metacharacters, so
        // replaceAll matches them literally.
        s = s.replaceAll("<<>", "<");
        s = s.replaceAll("<>>", ">");
        return s;
    }

    @Override
    public String formatDate(final Date d, final String languageCode, final boolean date, final boolean time) {
        final String format;
        // Both flags select the "full" pattern, date alone "date", time alone "time". With neither
        // flag set, an empty string is returned and d is never read.
        if (date && time) {
            format = Config.get("format.time", "full", languageCode, "dd.MM.yyyy HH:mm:ss");
        } else if (date) {
            format = Config.get("format.time", "date", languageCode, "dd.MM.yyyy");
        } else if (time) {
            format = Config.get("format.time", "time", languageCode, "HH:mm:ss");
        } else {
            return "";
        }
        // The pattern comes from config unchecked; SimpleDateFormat throws
        // IllegalArgumentException for an invalid pattern.
        final SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(d);
    }
}
