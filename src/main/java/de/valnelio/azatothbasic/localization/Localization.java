/*
 * A static front for translation and date formatting. Every call goes to one replaceable
 * Localizer, together with either the given language or the stored default. The default starts as
 * ENUS and falls back to it on blank input. Setting it notifies the registered listeners from a
 * copy of the list taken under the class lock, so a listener may add or remove listeners while it
 * is being called.
 */
package de.valnelio.azatothbasic.localization;

import de.valnelio.azatothbasic.implementations.localization.DummyLocalizer;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Localization {

    private static final String DEFAULT = "ENUS";
    private static String defaultLanguage = DEFAULT;
    /**
     * Starts as a DummyLocalizer, so translate and format calls work before setLocalizer is used.
     */
    private static Localizer localizer = new DummyLocalizer();
    private static List<DefaultLanguageChangeListener> listeners = new ArrayList<>();

    /**
     * A null argument is ignored, so the localizer field never becomes null.
     */
    public static void setLocalizer(Localizer l) {
        if(l != null) {
            localizer = l;
        }
    }

    public static void setDefaultLanguage(String lang) {
        // Any value hasContent rejects resets to ENUS; listeners are notified either way, even
        // when the value did not change.
        if(StringToolkit.hasContent(lang)) {
            defaultLanguage = lang;
        } else {
            defaultLanguage = DEFAULT;
        }
        List<DefaultLanguageChangeListener> snapshot;
        synchronized(Localization.class) {
            snapshot = new ArrayList<>(listeners);
        }
        for(DefaultLanguageChangeListener listener : snapshot) {
            listener.defaultLanguageChanged();
        }
    }

    public static String getDefaultLanguage() {
        return defaultLanguage;
    }

    public static String translate(String text, Object... parameters) {
        return translate(text, defaultLanguage, parameters);
    }

    public static String translate(String text, String lang, Object... parameters) {
        return localizer.translate(text, lang, parameters);
    }

    /**
     * The two flags select the date part, the time part or both; these three methods and their
     * default-language twins differ only in the flags and the language passed.
     */
    public static String formatDate(Date date, String lang) {
        return localizer.formatDate(date, lang, true, false);
    }

    public static String formatTime(Date date, String lang) {
        return localizer.formatDate(date, lang, false, true);
    }

    public static String formatDateTime(Date date, String lang) {
        return localizer.formatDate(date, lang, true, true);
    }

    public static String formatDate(Date date) {
        return localizer.formatDate(date, defaultLanguage, true, false);
    }

    public static String formatTime(Date date) {
        return localizer.formatDate(date, defaultLanguage, false, true);
    }

    public static String formatDateTime(Date date) {
        return localizer.formatDate(date, defaultLanguage, true, true);
    }

    /**
     * Adds the default language change listener.
     *
     * @param listener the {@link DefaultLanguageChangeListener}
     *                 to be added
     */
    public synchronized static void addDefaultLanguageChangeListener(DefaultLanguageChangeListener listener) {
        // Null and duplicates by equals are skipped, so each listener is called at most once per
        // change.
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the default language change listener.
     *
     * @param listener the {@link DefaultLanguageChangeListener} to be
     *                 removed
     */
    public synchronized static void removeDefaultLanguageChangeListener(DefaultLanguageChangeListener listener) {
        listeners.remove(listener);
    }

}
