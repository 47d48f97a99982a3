package com.ixnelia.obmevo.business.boxing.ui.debug

import androidx.compose.runtime.mutableStateOf

/**
 * One entry of the debug screen: its button shows title; a new state value tells the list that
 * the title was rewritten.
 */
enum class DebugItem {
    TYP_SELECT, NEW_PHONE,
    DialogTest, LottieTest, ViewModelDebug, ComposeDebug, AlbumDebug, PolestarDebug, HongqiDebug, FlymeDebug,
    QueryInstalled, ApkInstall, FixSdcardData, CloneDesktop,
    PmsSplitDebug, PmsSplitCacheDebug, PmsSplitByRaw, PmsSplitByTar, PmsSplitByStream,
    PmsSplit1000M, PmsSplit200M, PmsSplit500M, BackupGetTotal,
    CloneDisable, CloneQueryInstalled, CloneStartUser, CloneEnableWeibo, CloneDisableWeibo,
    BackupDesktopLayout, RestoreDesktopLayout,
    LOG_ENABLE, LINK_SWITCH, Storage, UnZipDebug, TarDebug, UnTarDebug, Permission3, PushMsg, PushTerminate,
    MutexTest, FileProviderDebug;

    var title: String = name

    val state = mutableStateOf(Any())
}
