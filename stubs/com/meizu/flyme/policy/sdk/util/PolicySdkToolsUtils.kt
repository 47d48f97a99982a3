// Stand-in for the Flyme policy SDK's PolicySdkToolsUtils (not served): the language tag policy pages are asked in.
package com.meizu.flyme.policy.sdk.util

import java.util.Locale

class PolicySdkToolsUtils {
    companion object {
        @JvmStatic
        fun getLanguage(): String = Locale.getDefault().toLanguageTag()
    }
}
