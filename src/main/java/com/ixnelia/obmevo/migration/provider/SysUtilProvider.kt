/*
 * Implements ISysUtils as an ARouter route at /migration/sysUtils so callers can look it up by
 * path. The support check asks AppUtils2 whether a particular app is installed, the debug check
 * returns Services.isSysApp, and init does nothing.
 */
package com.ixnelia.obmevo.migration.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.utils.AppUtils2 as AppUtils
import com.ixnelia.obmevo.router.provider.ISysUtils

@Route(path = "/migration/sysUtils")
class SysUtilProvider : ISysUtils {
    override fun isSystemSupported(): Boolean {
        return AppUtils.isSpecialAppInstalled()
    }

    override fun isDebugMode(): Boolean {
       return  Services.isSysApp()
    }

    override fun init(context: Context?) {
        return
    }
}
