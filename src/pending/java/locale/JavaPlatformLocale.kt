/*
 * A PlatformLocale backed by a java.util.Locale that reports its BCP 47 language tag.
 */
package locale

import java.util.Locale

class JavaPlatformLocale(
    val javaLocale: Locale
) : PlatformLocale {
    override fun getLanguageTag(): String {
        return javaLocale.toLanguageTag()
    }
}
