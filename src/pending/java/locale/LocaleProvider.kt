/*
 * A source of the current locale list and of locales parsed from language tags.
 */
package locale

internal interface LocaleProvider {
    fun getCurrent(): LocaleListWrapper

    fun createLocale(languageTag: String): PlatformLocale
}
