/*
 * Supplies the Android default locale list as a list of LocaleItems, and parses language tags
 * through java.util.Locale. The wrapper is rebuilt only when LocaleList.getDefault returns a
 * different instance from last time. localeList and cachedLocales are read and written together
 * under one lock, so concurrent callers always see a matching pair.
 */
package locale

import android.os.LocaleList
import androidx.compose.ui.text.platform.createSynchronizedObject
import java.util.ArrayList
import java.util.Locale

internal class LocaleProviderImpl : LocaleProvider {
    private var localeList: LocaleList? = null
    private val lock = createSynchronizedObject()
    private var cachedLocales: LocaleListWrapper? = null

    override fun getCurrent(): LocaleListWrapper {
        val platformLocaleList = LocaleList.getDefault()
        return synchronized(lock) {
            var localCachedLocales = cachedLocales
            // The cache is reused only for the very same LocaleList instance
            if (localCachedLocales != null && platformLocaleList === this.localeList) {
                localCachedLocales
            } else {
                // Items keep the platform list's order. For example, a default list of two locales
                // yields a wrapper of two LocaleItems in the same positions.
                val size = platformLocaleList.size()
                val localeItems = ArrayList<LocaleItem>(size)
                for (position in 0 until size) {
                    localeItems.add(LocaleItem(JavaPlatformLocale(platformLocaleList[position])))
                }
                val builtLocales = LocaleListWrapper(localeItems)
                cachedLocales = builtLocales
                this.localeList = platformLocaleList
                builtLocales
            }
        }
    }

    override fun createLocale(languageTag: String): PlatformLocale {
        // For an ill-formed tag, Locale.forLanguageTag keeps the well-formed leading part instead
        // of throwing. A bad tag therefore yields a partial or empty locale.
        val locale = Locale.forLanguageTag(languageTag)
        return JavaPlatformLocale(locale)
    }
}
