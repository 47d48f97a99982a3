/*
 * Backs up and restores browser bookmarks and settings through FlymeBrowserMigrator. Backup writes
 * bookmarks as a JSON list of maps, and settings as a one-element JSON list plus a raw byte file,
 * all inside a browser folder under the backup path. It then zips that folder and reports the
 * archive with the bookmark count. Restore unzips the archive and reads the browser folder that
 * sits beside the zip file. It turns each map back into ContentValues, writes bookmarks and then
 * settings, and finally deletes that folder.
 */
package com.ixnelia.obmevo.migration.setting.browser

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import app.result.StoragePaths
import com.google.gson.reflect.TypeToken
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.ZipUtil
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.GsonHolder
import com.ixnelia.obmevo.migration.utils.ProviderBulkWriter
import java.io.File
import java.io.FileInputStream

class BrowserMigrationTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, "BrowserTask") {
    companion object {
        val browserDir: String = StoragePaths.backupPath + File.separator + "browser"
        val bookmarksPath: String = browserDir + File.separator + "browserBookmarks"
        val settingsPath: String = browserDir + File.separator + "browserSettings"
        val settingRawPath: String = browserDir + File.separator + "browserSettingRaw"
    }

    val dataProvider: FlymeBrowserMigrator = FlymeBrowserMigrator(context)

    override fun backup() {
        // The bookmark count is passed to updateCollect as the expected item count.
        val expectCount = exportBookmarks()
        backupSettings()
        val zippedFile = makeBackupFile(false)
        interruptCheck()
        ZipUtil.zipFolder(browserDir, StoragePaths.backupPath, zippedFile.path, true)
        updateCollect(zippedFile, 13, expectCount)
    }

    fun exportBookmarks(): Int {
        val bookmarksFile = FileUtils.makefile(bookmarksPath, true)
        val bookmarks = dataProvider.readBookmarks()
        bookmarksFile.writeText(toJsonString(bookmarks))
        return bookmarks.size
    }

    fun backupSettings() {
        logInfo("start backup settings")
        val settingFile = FileUtils.makefile(settingsPath, true)
        // If either the settings or the raw data reads as null, the method returns before the
        // settings JSON is written.
        val settingContent = dataProvider.readSettings() ?: return
        val settingRAWFile = FileUtils.makefile(settingRawPath)
        val settingRAWData = dataProvider.readSettingRawData() ?: return
        settingRAWFile.writeBytes(settingRAWData)
        // The settings record points at the raw data file that is packed alongside it
        settingContent.put("_data", settingRawPath)

        settingFile.writeText(toJsonString(listOf(settingContent)))
    }

    /**
     * Each ContentValues becomes one map. Entries with an empty key or a null value are dropped,
     * so they are absent rather than null after restore.
     */
    fun toJsonString(contentValues: List<ContentValues>): String {
        val map = mutableListOf<Map<String, Any>>()
        contentValues.forEach {
            val valueMap = mutableMapOf<String, Any>()
            it.valueSet().forEach { entry ->
                if (!TextUtils.isEmpty(entry.key) && entry.value != null) {
                    valueMap[entry.key] = entry.value
                }
            }
            map.add(valueMap)
        }
        return GsonHolder.getGson().toJson(map)
    }

    fun readSettingsFile(filePath: String): List<HashMap<String, Any>>? {
        val content = FileUtils.readFile(filePath)
        return GsonHolder.getGson().fromJson(content, SettingListType().type)
    }

    /**
     * Subclassing TypeToken keeps the generic list type at runtime, so Gson can build a list of
     * HashMaps.
     */
    class SettingListType : TypeToken<List<HashMap<String, Any>>>()

    fun restoreBookmarks(path: String) {
        val contentValues =
            readSettingsFile(path)?.map { map ->
                ProviderBulkWriter.toContentValues(map)
            }?.toList()
        /**
         * Covers both a null parse result and an empty list; in either case nothing is written.
         */
        if (contentValues.isNullOrEmpty()) {
            logWarn("restoreBookmarks, contentValues isNullOrEmpty")
            return
        }
        val size = contentValues.size
        var finishCount = 0
        /**
         * The callback runs once per finished bookmark. Progress uses integer division, so 3 of 8
         * reports 37 percent.
         */
        dataProvider.restoreBookmarks(contentValues) {
            finishCount++
            taskCallback.onInsertProgress(finishCount, size, (finishCount * 100) / size)
        }
    }

    fun restoreSettings(restoreFileFolder: String) {
        val settingsPath = restoreFileFolder + File.separator + "browserSettings"
        val settingRawPath = restoreFileFolder + File.separator + "browserSettingRaw"
        val settingContentValues =
            readSettingsFile(settingsPath)?.map { map ->
                ProviderBulkWriter.toContentValues(map)
            }?.toList()
        if (settingContentValues.isNullOrEmpty()) {
            logWarn("restoreSettings, settingContentValues isNullOrEmpty")
            return
        }
        // Only the first record is used, which matches the single-element list written at backup.
        val firstConfig = settingContentValues[0]
        // This replaces the stored file path in _data with the raw bytes read from the
        // browserSettingRaw file inside the extracted folder.
        firstConfig.put("_data", FileInputStream(File(settingRawPath)).use { FileUtils.readBytes(it) })
        dataProvider.restoreSettings(firstConfig)
        logInfo("browser restore setting success.")
    }

    override fun restore(file: FileBean) {
        val zipFile = File(file.url)
        ZipUtil.unzipFile(zipFile, StoragePaths.restorePath, false)

        // This resolves against the zip file's own directory, not against the unzip target path.
        val restoreFileFolder =
            zipFile.parent + File.separator + "browser"
        restoreBookmarks(
            restoreFileFolder + File.separator + "browserBookmarks"
        )
        restoreSettings(restoreFileFolder)

        logInfo("restore browser success.")
        // The folder is deleted only after both restores have returned.
        FileUtils.deleteFile(restoreFileFolder)
        restoreCompleted()
    }
}
