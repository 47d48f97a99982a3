/*
 * Saves a few display settings into a DisplaySettingGroup as name and string-value pairs, and
 * writes them back later. Backup reads integer system settings and, on systems before Android O,
 * the global font scale through reflection. Restore walks the group's entries, picks an action by
 * item name, and parses each string back into the type its setter needs. The item name strings are
 * therefore the contract between the two directions.
 */
package migration.display

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import app.migration.backup.DisplaySettingGroup
import app.migration.backup.DisplaySettingItem
import logging.BaseLogger

class DisplayBackupHelper(private val context: Context) : BaseLogger("BX-MIGRATION") {

    /**
     * Items are added in a fixed order: brightness mode, screen-off timeout, then font size, which
     * is added only below API 26. Each value is stored as a decimal string, so a 30000 ms timeout
     * becomes "30000".
     */
    fun backupDisplaySettings(): DisplaySettingGroup {
        logInfo("start back up display settings")
        val builder = DisplaySettingGroup.newBuilder()
        val brightnessBuilder = DisplaySettingItem.newBuilder()
        brightnessBuilder.itemName = "display_brightness_mode"
        //亮度模式：0：手动 1：自动
        brightnessBuilder.itemValue = getSystemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE)
        logInfo("back up brightness. itemName:${brightnessBuilder.itemName}, itemValue:${brightnessBuilder.itemValue}")
        builder.addEntry(brightnessBuilder.build())

        val screenOffTimeoutBuilder = DisplaySettingItem.newBuilder()
        screenOffTimeoutBuilder.itemName = "display_screen_off_timeout"
        screenOffTimeoutBuilder.itemValue = getSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT)
        logInfo("back up screen off timeout. itemName:${screenOffTimeoutBuilder.itemName}, itemValue:${screenOffTimeoutBuilder.itemValue}")
        builder.addEntry(screenOffTimeoutBuilder.build())

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val fontSizeBuilder = DisplaySettingItem.newBuilder()
            fontSizeBuilder.itemName = "display_font_size"

            fontSizeBuilder.itemValue = getSystemFontScale()
            logInfo("back up display font size. itemName:${fontSizeBuilder.itemName}, itemValue:${fontSizeBuilder.itemValue}")
            builder.addEntry(fontSizeBuilder.build())
        }

        return builder.build()
    }

    /**
     * Reads fontScale from the hidden ActivityManagerNative. Any failure is logged and swallowed,
     * so the returned value then comes from the blank local Configuration rather than from the
     * device.
     */
    @SuppressLint("PrivateApi")
    fun getSystemFontScale(): String {
        val config = Configuration()

        try {
            val activityManagerNativeClz =
                Class.forName("android.app.ActivityManagerNative")
            val getDefault = activityManagerNativeClz.getMethod("getDefault")
            val getConfiguration = activityManagerNativeClz.getMethod("getConfiguration")
            val amn = getDefault.invoke(activityManagerNativeClz)
            val configuration = getConfiguration.invoke(amn) as Configuration
            config.updateFrom(configuration)
            logInfo("get system font size ${config.fontScale}")
        } catch (t: Throwable) {
            logError("get system font size error:$t")
        }

        // Float.toString turns 1.15f into "1.15", which restore reads back with toFloat.
        return config.fontScale.toString()
    }

    /**
     * A missing setting reads as 0, so the backup records "0" instead of failing.
     */
    fun getSystemSetting(settingName: String): String {
        logInfo("get system setting $settingName value")
        return Settings.System.getInt(context.contentResolver, settingName, 0).toString()
    }

    /**
     * Entries are applied in list order, and unknown names are skipped. A malformed value makes
     * toInt or toFloat throw NumberFormatException, and because nothing here catches it, the
     * remaining entries are not applied.
     */
    fun restoreDisplaySettings(displaySettingGroup: DisplaySettingGroup) {
        displaySettingGroup.entryList.forEach { item ->
            when (item.itemName) {
                "display_brightness_mode" -> {
                    //亮度模式：0：手动 1：自动
                    restoreSystemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE, item.itemValue.toInt())
                }

                "display_screen_off_timeout" -> {
                    restoreSystemSetting( Settings.System.SCREEN_OFF_TIMEOUT,item.itemValue.toInt())
                }

                "display_font_size" -> {
                    setSystemFontScale(item.itemValue.toFloat())
                }
            }
        }
    }

    /**
     * Only fontScale is set on a fresh Configuration before it is passed to
     * updatePersistentConfiguration. Errors are logged and not rethrown, so callers cannot tell
     * whether the scale was applied.
     */
    @SuppressLint("PrivateApi")
    fun setSystemFontScale(fontScale: Float) {
        val config = Configuration()

        config.fontScale = fontScale

        try {
            val activityManagerNativeClz =
                Class.forName("android.app.ActivityManagerNative")
            val getDefault = activityManagerNativeClz.getMethod("getDefault")
            val updateConfiguration = activityManagerNativeClz.getMethod(
                "updatePersistentConfiguration",
                Configuration::class.java
            )
            val amn = getDefault.invoke(activityManagerNativeClz)
            updateConfiguration.invoke(amn, config)
        } catch (t: Throwable) {
            logError("get system font size error:$t")
        }
    }

    /**
     * Any exception from putInt, such as a denied permission, propagates to
     * restoreDisplaySettings.
     */
    fun restoreSystemSetting(settingName: String, settingValue: Int) {
        logInfo("restore screen system setting $settingName value:$settingValue")
        Settings.System.putInt(context.contentResolver, settingName, settingValue)
    }
}
