/*
 * Classifies the first configured locale as Chinese with or without the mainland country.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.content.Context
import java.util.Locale

object LocaleUtils {

    private fun getLocale(context: Context): Locale {
        val configuration = context.resources.configuration
        val locales = configuration.locales

        return locales[0] ?: configuration.locale
    }

    fun isChineseMainland(context: Context): Boolean {
        val locale = getLocale(context)

        // displayCountry is localized to the default display locale, so this comparison matches
        // only when that locale renders the country name in Chinese.
        return locale.language.endsWith("zh", true) && locale.displayCountry == "中国"
    }

    /**
     * 中文，非中文大陆
     */
    fun isChineseNonMainland(context: Context): Boolean {
        val locale = getLocale(context)

        return locale.language.endsWith("zh", true) && locale.displayCountry != "中国"
    }
}
