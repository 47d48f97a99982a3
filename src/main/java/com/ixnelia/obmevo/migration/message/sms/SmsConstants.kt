/*
 * Holds shared SMS query settings: a selection filter, the core message columns, vendor extra
 * column names, and a projection set that also folds in the core columns. SmsHelper.readSmsList
 * passes the selection to its provider query.
 */
package com.ixnelia.obmevo.migration.message.sms

import android.provider.Telephony

/**
 * selection is a var, so a change at run time affects every later query that reads it. It keeps
 * types 1, 2, 4 and 5 and drops protocol 266 while keeping rows whose protocol is null.
 * projectionSet is a HashSet, so repeated names such as port and ERROR_CODE appear once and their
 * order is not fixed.
 */
object SmsConstants {

    /**
     * 短信本地查询条件
     */
    var selection = "(${Telephony.Sms.TYPE}= 1 OR ${Telephony.Sms.TYPE}= 2 " +
            "OR ${Telephony.Sms.TYPE}= 4 OR ${Telephony.Sms.TYPE}=5) " +
            "AND (${Telephony.Sms.PROTOCOL} !=266 OR ${Telephony.Sms.PROTOCOL} is null)"

    /**
     * 短信列表
     */
    val messageColumns = arrayOf(
        Telephony.Sms.ADDRESS,
        Telephony.Sms.BODY,
        Telephony.Sms.TYPE,
        Telephony.Sms.DATE,
        Telephony.Sms.DATE_SENT,
        Telephony.Sms.PROTOCOL,
        Telephony.Sms.PERSON,
        Telephony.Sms.READ,
        Telephony.Sms.LOCKED
    )

    /**
     * 短信扩展列
     */
    val extraColumns = arrayOf(
        "association_id",
        "group_msg_id",
        "imsi",
        "uuid",
        "sim_id",
        "is_favorite"
    )

    /**
     * 短信查询字段
     */
    val projectionSet = hashSetOf(
        Telephony.Sms._ID,
        Telephony.Sms.THREAD_ID,
        Telephony.Sms.STATUS,
        Telephony.Sms.REPLY_PATH_PRESENT,
        Telephony.Sms.SERVICE_CENTER,
        Telephony.Sms.SUBJECT,
        Telephony.Sms.ERROR_CODE,
        Telephony.Sms.SEEN,
        Telephony.Sms.CREATOR,
        Telephony.Sms.ERROR_CODE,
        *messageColumns,
        "port",
        "report_date",
        "port",
        "sync_ver",
        "priority"
    )
}
