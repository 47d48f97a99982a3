package com.ixnelia.obmevo.business.boxing.app

import android.content.Context
import android.provider.Settings
import bg.AppCloneHelper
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
        // Missing remote info counts as disabled. Auto backup needs both the remote flag and the
        // local isEncrypted.
        val remoteEnable = remoteInfo?.appCloneEnabled ?: false
        config.setAutoBackup(remoteEnable && config.isEncrypted)
        logInfo("configAppClone, bothAppCloneEnable=${config.isAutoBackup}, remoteAppCloneEnable=$remoteEnable, selfAppCloneEnable=${config.isEncrypted}")
    }

    /**
     * 配置两台设备是否都支持录音机
     */
    fun configSoundRecorder(isServer: Boolean) {
        val config = AppConfig2
        val remoteInfo = BoxingViewModel.postCallLiveData.value
        val remoteEnable = remoteInfo?.soundRecorderEnabled ?: false
        // The server keeps its own verbose flag, while the client adopts the remote
        // soundRecorderEnabled.
        if (isServer) {
            config.setCompressed(config.verbose)
        } else {
            config.setCompressed(remoteEnable)
        }
        logInfo("configSoundRecorder, isServer=$isServer, bothSupportSoundRecorder=${config.isCompressed}, remoteEnable=$remoteEnable, selfEnable=${config.verbose}")
    }

    /**
     * 配置两台设备是否都支持AppData数据拆分
     */
    fun configSplitAppData() {
        val config = AppConfig2
        // Missing device info yields 0, which fails both version checks.
        val remoteVerCode = (BoxingViewModel.postCallLiveData.value)?.versionCode ?: 0
        val selfVerCode = (BoxingViewModel.deviceInfoLiveData.value)?.versionCode ?: 0

        val mask = (remoteVerCode >= 10000208) && (selfVerCode >= 10000208)
        // isSandboxed depends only on the remote version, not on mask.
        config.setSandboxed(remoteVerCode >= 10000208)
        logInfo("configSplitAppData, remoteAppVerCode=$remoteVerCode, selfAppVerCode=$selfVerCode, isAppDataSplitStable=$mask")

        // Debug mode needs four things: isCrashReportEnabled, both versions at least 10000208,
        // remote pmsPackageEnabled and local isCacheEnabled. Example: remote 10000300 and self
        // 10000100 give mask false, so debug mode is false and the poll interval is 5.
        if (config.isCrashReportEnabled && mask) {
            val remoteInfo = BoxingViewModel.postCallLiveData.value
            val remoteEnable = remoteInfo?.pmsPackageEnabled ?: false
            config.setDebugMode(remoteEnable && config.isCacheEnabled)
            logInfo("configSplitAppData, remotePartEnable=$remoteEnable, selfPartEnable=${config.isCacheEnabled}")
        } else {
            config.setDebugMode(false)
        }
        LinkState.setMessagePollInterval(if (config.isDebugMode) 6 else 5)
        logInfo("configSplitAppData, bothSupportAppDataSplit=${config.isDebugMode}, concurrency=${LinkState.getMessagePollInterval()}, remoteSupportRectifyPath=${config.isSandboxed}")
    }

    fun init(context: Context) {
        FlagState.setEnabled(false)
        val rts = RuntimeSwitches
        rts.flagA = true
        rts.flagB = false
        // Sync is enabled only if the device is in the setup wizard when init runs.
        AppFlags.setSyncEnabled(isSetupWizard(context))
        BxTar.setEnableLog(false)
        logInfo("init, brand=${PlatformUtil.brand}, isCTA=${SysUtils.isCta()}")

    }

    /**
     * 根据本机情况配置各功能是否可用
     */
    fun configFeatures() {
        // Sets the local flags that configAll later reads (isCacheEnabled, isEncrypted, verbose),
        // so this runs before configAll.
        val config = AppConfig2
        if (config.isCrashReportEnabled) {
            config.setCacheEnabled(PmsSliceUtils.isPmsLocked())
        } else {
            config.setCacheEnabled(false)
        }
        if (config.isAutoRestore) {
            config.setEncrypted(AppCloneHelper.isCloneSupported(Services.context))
        } else {
            config.setEncrypted(false)
        }
        val pkgInfoEx = AppUtils2.getPackageInfo2(Services.context, "com.android.soundrecorder");
        if (pkgInfoEx != null) {
            logInfo("SoundRecorder, info=" + pkgInfoEx.packageName + "," + pkgInfoEx.versionName + "," + pkgInfoEx.versionCode)
            // This only ever sets verbose to true. A missing package or a lower version code
            // leaves it unchanged.
            if (pkgInfoEx.versionCode >= 10005000) {
                config.setVerbose(true)
            }
        }
    }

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
     * All three read whatever postCallLiveData holds now. If it is null, every remote feature
     * counts as off.
     */
    fun configAll(isServer: Boolean) {
        configAppClone()
        configSplitAppData()
        configSoundRecorder(isServer)
    }
}
