/*
 * Wraps a PlatformLocale and identifies a locale only by its language tag. equals, hashCode and
 * toString all use languageTag, so two items with the same tag are equal even if their underlying
 * locales were created separately.
 */
package locale

class LocaleItem {
    internal val platformLocale: PlatformLocale


    val languageTag: String
        get() = platformLocale.getLanguageTag()

    internal constructor(platformLocale: PlatformLocale) {
        this.platformLocale = platformLocale
    }

    /**
     * The public constructor parses the tag through the provider obtained from
     * LocaleProviderHolder.
     */
    constructor(languageTag: String) {
        platformLocale = LocaleProviderHolder.get().createLocale(languageTag)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        } else if (other !is LocaleItem) {
            return false
        } else if (this === other) {
            return true
        }
        return languageTag == other.languageTag
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String {
        return languageTag
    }

    companion object
}
