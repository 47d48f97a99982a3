package com.ixnelia.obmevo.migration.message.sms

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.Telephony
import android.text.TextUtils
import app.result.ErrorCode
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.utils.ProviderBulkWriter
import com.ixnelia.obmevo.migration.utils.AppDataOperator as SystemBackupApi
import proto.ExtendedField
import proto.SmsGroup
import proto.SmsMessage
import logging.BaseLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Keeps the extended column list across calls for the life of the process, so every backup in that
 * process reuses the columns found first.
 */
object SmsBackupRestorer : BaseLogger("BX-MIGRATION") {


    /**
     * Once set, the column scan is skipped. A null cursor also sets it, which leaves the extended
     * list empty for later backups.
     */
    private var sliceStatusReady = false

    private val extendedFields = ArrayList<String>()

    fun backupSms(
        context: Context,
        simSlotIndex: String?,
        backupFilePath: String,
        step: Int,
        interruptCheck: () -> Unit
    ): Int = queryAndSaveSms(context, simSlotIndex, backupFilePath, step, interruptCheck)

    private fun collectExtendedFields(context: Context) {
        if (sliceStatusReady) {
            return
        }
        extendedFields.clear()
        var smsCursor: Cursor? = null
        try {
            // LIMIT 1 is appended to the sort order because only the column names are read, not
            // the rows.
            smsCursor = context.contentResolver.query(
                Telephony.Sms.CONTENT_URI, null,
                null,
                null,
                Telephony.Sms.DEFAULT_SORT_ORDER + " LIMIT 1"
            )
            logVerbose("[sms:backup] sms db field size: ${smsCursor?.columnNames?.size}")
            smsCursor?.apply {
                val abort = StringBuffer(" ")
                val extend = StringBuffer("")
                for (fieldName in columnNames) {
                    // Empty names and columns already in the projection set are left out, so no
                    // column is requested twice.
                    if (!TextUtils.isEmpty(fieldName) && !SmsConstants.projectionSet.contains(fieldName)) {
                        extendedFields.add(fieldName)
                        extend.append("-").append(fieldName)
                    } else {
                        abort.append("-").append(fieldName)
                    }
                }
                logDebug("[sms:backup] sms extended filed $extend")
                logVerbose("[sms:backup] sms db field(abort): $abort")
            }
            sliceStatusReady = true
        } catch (e: Exception) {
            logError("[sms:backup] checkout old db filed  occurs exception $e")
        } finally {
            IOUtils.closeQuietly(smsCursor)
        }
    }

    @SuppressLint("Range")
    fun queryAndSaveSms(
        context: Context,
        simSlotIndex: String?,
        backupFilePath: String,
        step: Int,
        interruptCheck: () -> Unit
    ): Int {
        var smsCursor: Cursor? = null
        var projection = SmsConstants.messageColumns
        var selection = SmsConstants.selection
        val isSysApp = PermissionUtils.isSysApp(context)

        logInfo("[sms:backup] getAllSms, isSysApp: $isSysApp, simSlotIndex: $simSlotIndex")
        // Only a system app gets the imsi filter and the extra and extended columns. Other callers
        // back up the base message columns only.
        if (isSysApp) {
            simSlotIndex?.apply {
                // A non-numeric slot index throws here, before any query, and outside the
                // runCatching below.
                SystemBackupApi.getSubscriberId(context, this.toInt()).apply {
                    if (this == null) {
                        selection += " AND imsi IS NULL"
                    } else {
                        selection += " AND imsi = $this"
                    }
                }
            }
            collectExtendedFields(context)
            projection =
                SmsConstants.messageColumns + SmsConstants.extraColumns + extendedFields
        }
        smsCursor = context.contentResolver.query(
            Telephony.Sms.CONTENT_URI,
            projection, selection,
            null, Telephony.Sms.DEFAULT_SORT_ORDER
        )
        // A null cursor means no slice files are written and zero is reported.
        if (smsCursor == null) {
            logError("[sms:backup] getAllSms, cursor is null")
            return 0
        }

        var sliceItemCount = 0
        var sliceIndex = 0
        var count = 0
        // On failure the cursor is closed and the error is passed on to the caller, so a partial
        // backup is never reported as complete.
        runCatching {
            val group = ArrayList<SmsMessage>()
            // The builders are reused for every row and cleared at the top of each loop.
            val smsItem = SmsMessage.newBuilder()
            val extendedFiled = ExtendedField.newBuilder()

            count = smsCursor.count
            logInfo("[sms:backup] getAllSms, count: $count with selection $selection ")

            while (smsCursor.moveToNext()) {
                interruptCheck()
                smsItem.clear()
                smsItem.address = smsCursor.getString(smsCursor.getColumnIndex(Telephony.Sms.ADDRESS))
                smsItem.body = smsCursor.getString(smsCursor.getColumnIndex(Telephony.Sms.BODY))
                smsItem.type = smsCursor.getInt(smsCursor.getColumnIndex(Telephony.Sms.TYPE))
                smsItem.date = smsCursor.getLong(smsCursor.getColumnIndex(Telephony.Sms.DATE))
                smsItem.person = smsCursor.getInt(smsCursor.getColumnIndex(Telephony.Sms.PERSON))
                smsItem.protocol = smsCursor.getInt(smsCursor.getColumnIndex(Telephony.Sms.PROTOCOL))
                smsItem.read = smsCursor.getInt(smsCursor.getColumnIndex(Telephony.Sms.READ))
                smsItem.dateSent = smsCursor.getLong(smsCursor.getColumnIndex(Telephony.Sms.DATE_SENT))
                smsItem.locked = smsCursor.getInt(smsCursor.getColumnIndex(Telephony.Sms.LOCKED))

                if (isSysApp) {
                    for (fieldName in extendedFields) {
                        extendedFiled.clear()
                        extendedFiled.key = fieldName
                        val index = smsCursor.getColumnIndex(fieldName)
                        // A SQL null is stored as an empty string. valueType keeps the cursor
                        // type, so the null type is still recorded.
                        val value = if (smsCursor.isNull(index)) null else smsCursor.getString(index)
                        extendedFiled.value = value ?: ""
                        extendedFiled.valueType = smsCursor.getType(index)
                        smsItem.addExtendedFields(extendedFiled.build())
                    }
                }
                group.add(smsItem.build())
                sliceItemCount++
                // write a slice once it is full or the last row has been read
                if (sliceItemCount >= step || (group.isNotEmpty() && sliceIndex * step + sliceItemCount == count)) {
                    writeSliceFile(group, backupFilePath, sliceIndex)
                    group.clear()
                    sliceIndex++
                    sliceItemCount = 0
                }
            }

            IOUtils.closeQuietly(smsCursor)
        }.onFailure {
            IOUtils.closeQuietly(smsCursor)
            logError("[sms:backup] saveToFile failed. $it")
            throw it
        }

        return count
    }

    /**
     * If the folder is missing or count is zero, successHandler is never invoked.
     */
    fun restoreSmsFolder(
        context: Context,
        path: String,
        count: Int,
        insertSize: Int,
        interruptCheck: () -> Unit,
        callback: MigrationCallback?,
        successHandler: (Int, Int) -> Unit
    ) {
        val folder = File(path)
        if (folder.exists() && folder.isDirectory && count != 0) {
            var insertedTotal = 0
            var failedTotal = 0
            // listFiles gives no order, so slices may be restored in any order. A null result
            // skips restore but still reports success.
            folder.listFiles()?.apply {
                forEach { file ->
                    interruptCheck()
                    logInfo("[sms:restore] restore, slice: ${file.canonicalPath}")
                    val newCallback = object : MigrationCallback {
                        // Progress covers all slices. With count 4500, 2000 already inserted and
                        // current 100, it reports 2100*100/4500 = 46.
                        override fun onInsertProgress(current: Int, total: Int, percent: Int) {
                            callback?.onInsertProgress(
                                insertedTotal + current,
                                count, (insertedTotal + current) * 100 / count
                            )
                        }

                        override fun onRestoreCompleted(failed: Int, total: Int) {
                            failedTotal += failed
                            // Duplicates skipped inside a slice count as inserted here, because
                            // that path reports zero failures.
                            insertedTotal += total - failed
                            logWarn("[sms:restore] restore finished, totalFailed=$failedTotal, totalInserted=$insertedTotal, total=$count")
                        }

                        override fun onError(code: Int, msg: String) {
                            callback?.onError(code, msg)
                        }

                    }
                    restoreSmsFromFile(
                        context, file.canonicalPath, insertSize, interruptCheck, newCallback
                    )
                }
            }
            successHandler.invoke(failedTotal, count)
        }
    }

    fun restoreSmsFromFile(
        context: Context,
        url: String,
        insertSize: Int,
        interruptCheck: () -> Unit,
        callback: MigrationCallback?
    ) {
        val isSysApp = PermissionUtils.isSysApp(context)
        logInfo("[sms:restore] restoreSmsFromFile,sysApp:$isSysApp,isMz:${SysUtils.isMeizu}")
        // An unreadable slice stops only this file. It never calls onRestoreCompleted, so its rows
        // are missing from the totals.
        val group = try {
            FileInputStream(File(url)).use { SmsGroup.parseFrom(it) }
        } catch (e: IOException) {
            logError("[sms:restore] restoreSmsFromFile with exception:$e")
            e.printStackTrace()
            callback?.onErrorOccurred(ErrorCode.IO_EXCEPTION)
            return
        }
        // When messages can't be written, progress is reported at zero and completion is not
        // signalled.
        if (!SmsHelper.checkSmsWritable(group, context, callback)) {
            val total = group.itemsList.size
            callback?.onInsertProgress(0, total, 0)
            return
        }
        val isSysApp2 = PermissionUtils.isSysApp(context)
        val existMsgList = SmsHelper.readSmsList(context, SysUtils.isMeizu)
        val msgList = ArrayList<ContentValues>()
        var duplicatedCount = 0
        val total = group.itemsList.size
        group.itemsList.forEach { item ->
            interruptCheck()
            // Messages already on the device are skipped but counted, so progress can include
            // them.
            if (SmsHelper.containsMessage(existMsgList, item, isSysApp2)) {
                logInfo("sms item :$item duplicated!!")
                duplicatedCount++
                return@forEach
            }
            msgList.add(ContentValues().apply {
                put(Telephony.Sms.TYPE, item.type)
                put(Telephony.Sms.BODY, item.body)
                put(Telephony.Sms.PERSON, item.person)
                put(Telephony.Sms.ADDRESS, item.address)
                put(Telephony.Sms.DATE, item.date)
                put(Telephony.Sms.READ, item.read)
                put(Telephony.Sms.LOCKED, item.locked)
                put(Telephony.Sms.DATE_SENT, item.dateSent)
                put(Telephony.Sms.PROTOCOL, item.protocol)
                item.extendedFieldsList.forEach {
                    // On API 34 and later the subscription id column is dropped from each restored
                    // row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                        && Telephony.Sms.SUBSCRIPTION_ID == it.key
                    ) {
                        // sub_id is not restored on API 34 and later
                        return@forEach
                    }
                    // Extended values are always put as strings, whatever valueType was recorded.
                    put(it.key, it.value)
                }
            })


        }
        logInfo("[sms:restore] exist: ${existMsgList.size}, backup: ${group.itemsList.size}, restore: ${msgList.size},duplicated:$duplicatedCount")
        // Every message was a duplicate, so the slice is reported as fully done with zero
        // failures.
        if (msgList.isEmpty()) {
            logError("[sms:restore] no sms item need be insert ")
            callback?.onInsertProgress(total, total, 100)
            callback?.onRestoreCompleted(0, total)
            return
        }
        val newCallback = object : MigrationCallback {
            override fun onInsertProgress(current: Int, total: Int, percent: Int) {
                callback?.onInsertProgress(
                    current + duplicatedCount, total, percent
                )
            }

            override fun onRestoreCompleted(failed: Int, total: Int) {
                callback?.onRestoreCompleted(failed, total + duplicatedCount)
            }
        }
        ProviderBulkWriter.bulkInsert(
            context,
            Telephony.Sms.CONTENT_URI,
            msgList,
            insertSize,
            interruptCheck,
            newCallback
        )
    }

    /**
     * The file name comes from the slice index only, so an existing slice with the same index is
     * overwritten.
     */
    private fun writeSliceFile(itemList: ArrayList<SmsMessage>, filePath: String, sliceIndex: Int) {
        val sliceFile = "${filePath}${File.separator}tempSlice_$sliceIndex.proto"
        logInfo("[sms:restore] writeSliceTempFile, slice: ${itemList.size}, file = $sliceFile")
        val smsGroup = SmsGroup.newBuilder()
        smsGroup.addAllItems(itemList)
        val sms = smsGroup.build()
        File(sliceFile).parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        FileOutputStream(sliceFile).use { sms.writeTo(it) }
        smsGroup.clear()
    }
}
