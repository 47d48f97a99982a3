/*
 * Supports SMS restore: it checks whether the app may write SMS, reads existing local messages
 * into SimpleSms records, and tests whether an incoming message already exists. checkSmsWritable
 * picks a route by app kind. System apps try to grant themselves the write op, and other apps must
 * hold the SMS role or be the default SMS package. readSmsList returns the list shape that
 * containsMessage scans.
 */
package com.ixnelia.obmevo.migration.message.sms

import android.app.AppOpsManager
import android.app.role.RoleManager
import android.content.Context
import android.os.Build
import android.provider.Telephony
import app.result.ErrorCode
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.base.logger.core.Logger
import com.ixnelia.obmevo.migration.base.MigrationCallback
import proto.SmsGroup
import proto.SmsMessage
import sms.model.SimpleSms

object SmsHelper {

    /**
     * Whether the list contains the target item (date, number, and type are the same).
     *
     * @param all list of local messages
     * @param target message to look for
     * @return ret
     */
    fun containsMessage(
        all: List<SimpleSms>, target: SmsMessage,
        isSysApp: Boolean
    ): Boolean {
        // This is a linear scan that returns on the first match, so an empty list gives false and
        // the cost grows with the list size.
        for (item in all) {
            // The date is compared first. All three fields must be equal, so the same date and
            // address with type 1 against type 2 is not a match.
            if (item.date == target.date) {
                val address = target.address
                val type = target.type
                if (item.address == address && item.type == type) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Grants this package the write-SMS app op (15) through reflection.
     */
    fun setWriteSmsAuthority(context: Context): Boolean {
        try {
            // The service is held untyped so that setMode, taking int, int, String and int, can be
            // called by reflection.
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE)
            val params = arrayOf<Class<*>>(
                Int::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!,
                String::class.java,
                Int::class.javaPrimitiveType!!,
            )
            // On SDK 27 or lower, or with no service, nothing is invoked, yet true is still
            // returned.
            if (appOps != null && Build.VERSION.SDK_INT > 27) {
                ReflectUtils.invokeMethod(
                    appOps,
                    "setMode",
                    params,
                    15, context.applicationInfo.uid,
                    context.packageName,
                    AppOpsManager.MODE_ALLOWED
                )
            }
        } catch (e: Exception) {
            // Any failure in the lookup or the reflective call is logged and returned as false,
            // which checkSmsWritable reports as a permission error.
            e.printStackTrace()
            Logger.d(
                "BX-MIGRATION", "SmsHelper",
                "setWriteSmsAuthority with exception :$e"
            )

            return false
        }
        return true
    }

    fun checkSmsWritable(
        smsGroup: SmsGroup?,
        context: Context,
        callback: MigrationCallback?
    ): Boolean {
        // A null group is reported as a broken file before any permission work.
        if (smsGroup == null) {
            callback?.onErrorOccurred(ErrorCode.FILE_BROKEN)
            return false
        }

        // result is true when write access is missing. For system apps that means the reflective
        // grant threw.
        val result: Boolean = if (PermissionUtils.isSysApp(context)) {
            !setWriteSmsAuthority(context)
        } else {
            !hasSmsWritePermission(context)
        }

        if (result) {
            callback?.onErrorOccurred(ErrorCode.NO_SMS_WRITE_PERMISSION)
            return false
        }

        return true
    }

    fun hasSmsWritePermission(context: Context): Boolean {
        // The log records only whether SDK is 26 or higher and system-app status, while the branch
        // below splits at 29.
        Logger.d(
            "hasSmsWritePermission",
            "SmsHelper",
            "${Build.VERSION.SDK_INT >= 26},SysApp:${
                PermissionUtils.isSysApp(
                    context
                )
            }}"
        )
        // From SDK 29 the SMS role decides. Before that the package must equal the default SMS
        // package, so on SDK 28 an app that is not the default gets false.
        return if (Build.VERSION.SDK_INT >= 29) {
            Services.roleMgr.isRoleHeld(RoleManager.ROLE_SMS)
        } else {
            context.packageName.equals(Telephony.Sms.getDefaultSmsPackage(context))
        }
    }

    fun readSmsList(context: Context, isMz: Boolean): List<SimpleSms> {

        val smsList = ArrayList<SimpleSms>()
        val columns = arrayOf(
            Telephony.Sms.THREAD_ID,
            Telephony.Sms.DATE,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.TYPE
        )

        // The extra columns land at indexes 4 and 5, matching the positional reads below, so
        // reordering the columns breaks those reads.
        val projection = if (isMz) {
            columns.plus("uuid")
                .plus("is_favorite")
        } else {
            columns
        }

        val cursor = context.contentResolver.query(
            Telephony.Sms.CONTENT_URI,
            projection,
            SmsConstants.selection,
            null,
            null
        )
        // A null or empty cursor returns the empty list and closes the cursor when there is one.
        if (cursor == null || cursor.count == 0) {
            cursor?.let { IOUtils.closeQuietly(it) }
            return smsList
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the columns array order: thread id, date, address, type.
                val threadId = cursor.getLong(0)
                val date = cursor.getLong(1)
                val address = cursor.getString(2)
                val type = cursor.getInt(3)
                if (isMz) {
                    val uuid = cursor.getString(4)
                    val isFavor = cursor.getInt(5)
                    // Rows with a null address are skipped, and reading goes on. A null uuid is
                    // read as "-1", as for rows read without isMz.
                    if (address == null) continue
                    smsList.add(SimpleSms(threadId, uuid ?: "-1", address, date, isFavor, type))
                } else {
                    // Without isMz the uuid is fixed to "-1" and no favourite value is passed.
                    if (address == null) continue
                    smsList.add(SimpleSms(threadId, "-1", address, date, type = type))
                }
            }
        } catch (e: Exception) {
            // An exception stops reading but is swallowed, so the rows read so far are still
            // returned.
            e.printStackTrace()
        } finally {
            IOUtils.closeQuietly(cursor)
        }

        return smsList
    }
}
