package de.valnelio.azatothbasic.localization;

/**
 * The listener interface for receiving defaultLanguageChange events.
 * Implementations are registered with
 * {@link Localization#addDefaultLanguageChangeListener(DefaultLanguageChangeListener)}.
 * When the default language is set, the listener's
 * {@link DefaultLanguageChangeListener#defaultLanguageChanged()}
 * method is invoked.
 */
public interface DefaultLanguageChangeListener {


    /**
     * Called after the new language is stored, so getDefaultLanguage already returns it.
     */
    void defaultLanguageChanged();
}
