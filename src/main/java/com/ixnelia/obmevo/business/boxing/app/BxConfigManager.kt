/*
 * Decides which transfer features are on by combining checks on this device with the peer's reply
 * held in BoxingViewModel.postCallLiveData, and stores the results as flags on AppConfig2.
 * configFeatures sets the local flags (cacheEnabled, encrypted, verbose), and the configAll steps
 * then combine those with the peer's fields. So configFeatures has to run before configAll, and
 * the peer reply must already be posted; otherwise the peer's values fall back to false or 0. init
 * runs once at startup to set runtime switches and the setup-wizard sync flag.
 */
package com.ixnelia.obmevo.business.boxing.app

import android.content.Context
import android.provider.Settings
import clone.AppCloneHelper
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.common.widget.utils.PlatformUtil
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.utils.AppUtils2
import report.BoxingViewModel
import obmevo.device.LinkState
import app.state.FlagState
import rg.RuntimeSwitches
import logging.BaseLogger
import app.result.AppConfig2

object BxConfigManager : BaseLogger("BX-MIGRATION", "BxConfigManager") {

    /**
     * 配置两台设备是否都支持AppClone
     */
    fun configAppClone() {
        val config = AppConfig2
        val remoteInfo = BoxingViewModel.postCallLiveData.value
        val remoteEnable = remoteInfo?.supportAppClone ?: false
        // autoBackup is true only when the peer reports supportAppClone and the local encrypted
        // flag from configFeatures is true; a missing peer reply gives false.
        config.autoBackup = remoteEnable && config.encrypted
        logInfo("configAppClone, bothAppCloneEnable=${config.autoBackup}, remoteAppCloneEnable=$remoteEnable, selfAppCloneEnable=${config.encrypted}")
    }

    /**
     * 配置两台设备是否都支持录音机
     */
    fun configSoundRecorder(isServer: Boolean) {
        val config = AppConfig2
        val remoteInfo = BoxingViewModel.postCallLiveData.value
        val remoteEnable = remoteInfo?.supportSoundRecorder ?: false
        // A server copies its own verbose flag, while a client takes only the peer's flag; for
        // example, a server with verbose=true sets compressed=true whatever the peer reports.
        if (isServer) {
            config.compressed = config.verbose
        } else {
            config.compressed = remoteEnable
        }
        logInfo("configSoundRecorder, isServer=$isServer, bothSupportSoundRecorder=${config.compressed}, remoteEnable=$remoteEnable, selfEnable=${config.verbose}")
    }

    /**
     * 配置两台设备是否都支持AppData数据拆分
     */
    fun configSplitAppData() {
        val config = AppConfig2
        val remoteVerCode = (BoxingViewModel.postCallLiveData.value)?.appVerCode ?: 0
        val selfVerCode = (BoxingViewModel.deviceInfoLiveData.value)?.appVerCode ?: 0

        // Both version codes must reach 10000208, and a missing record counts as 0; for example,
        // remote 10000208 with no local record gives 0, so mask is false.
        val mask = (remoteVerCode >= 10000208) && (selfVerCode >= 10000208)
        // sandboxed depends on the peer's version code alone.
        config.sandboxed = remoteVerCode >= 10000208
        logInfo("configSplitAppData, remoteAppVerCode=$remoteVerCode, selfAppVerCode=$selfVerCode, isAppDataSplitStable=$mask")

        // Splitting needs all four conditions: crashReportEnabled, mask, the peer's
        // supportAppDataSplit and the local cacheEnabled; if any one fails, debugMode is false.
        if (config.crashReportEnabled && mask) {
            val remoteInfo = BoxingViewModel.postCallLiveData.value
            val remoteEnable = remoteInfo?.supportAppDataSplit ?: false
            config.debugMode = remoteEnable && config.cacheEnabled
            logInfo("configSplitAppData, remotePartEnable=$remoteEnable, selfPartEnable=${config.cacheEnabled}")
        } else {
            config.debugMode = false
        }
        // pollInterval becomes 6 when debugMode is on and 5 when it is off, and the log below
        // reports it as concurrency.
        LinkState.pollInterval = if (config.debugMode) 6 else 5
        logInfo("configSplitAppData, bothSupportAppDataSplit=${config.debugMode}, concurrency=${LinkState.pollInterval}, remoteSupportRectifyPath=${config.sandboxed}")
    }

    fun init(context: Context) {
        // Sets fixed startup switches, stores the setup-wizard result as the sync flag and turns
        // off tar logging.
        FlagState.setEnabled(false)
        val rts = RuntimeSwitches
        rts.flagA = true
        rts.flagB = false
        AppFlags.setSyncEnabled(isSetupWizard(context))
        BxTar.enableLog = false
        logInfo("init, brand=${PlatformUtil.brand}, isCTA=${SysUtils.isCta}")

    }

    /**
     * 根据本机情况配置各功能是否可用
     */
    fun configFeatures() {
        val config = AppConfig2
        // cacheEnabled follows PmsSliceUtils.isPmsLocked() only when crashReportEnabled is set;
        // otherwise it is forced off.
        if (config.crashReportEnabled) {
            config.cacheEnabled = PmsSliceUtils.isPmsLocked()
        } else {
            config.cacheEnabled = false
        }
        if (config.autoRestore) {
            config.encrypted = AppCloneHelper.isCloneSupported(Services.context)
        } else {
            config.encrypted = false
        }
        // Returns null when the package is not installed, and the version check is then skipped.
        // verbose is only ever set to true here, so below the threshold it keeps its earlier
        // value.
        val pkgInfoEx = AppUtils2.getPackageInfo(Services.context, "com.android.soundrecorder");
        if (pkgInfoEx != null) {
            logInfo("SoundRecorder, info=" + pkgInfoEx.packageName + "," + pkgInfoEx.versionName + "," + pkgInfoEx.versionCode)
            if (pkgInfoEx.versionCode >= 10005000) {
                config.verbose = true
            }
        }
    }

    /**
     * Both settings default to 0 when they are unset, so an unset key counts as not provisioned;
     * the result is true only for a system app with both values at 0, and a system app with
     * device_provisioned=1 gives false.
     */
    fun isSetupWizard(context: Context): Boolean {
        val deviceProvisioned =
            Settings.Global.getInt(context.contentResolver, "device_provisioned", 0)
        val userSetupComplete =
            Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0)
        val isWizard = (Services.isSysApp() && deviceProvisioned == 0 && userSetupComplete == 0)
        logInfo("isSetupWizard, deviceProvisioned=$deviceProvisioned, userSetupComplete=$userSetupComplete, isWizard=$isWizard")
        return isWizard
    }

    /**
     * Runs the three steps in a fixed order; none of them reads a flag that another writes, since
     * each reads only the peer reply and the fields set by configFeatures.
     */
    fun configAll(isServer: Boolean) {
        configAppClone()
        configSplitAppData()
        configSoundRecorder(isServer)
    }
}
