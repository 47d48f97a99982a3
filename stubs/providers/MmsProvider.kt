// Stand-in for the telephony MMS provider (content://mms) and its thread lookup (content://mms-sms/threadID):
// the pdu, addr and part tables with the columns the framework's PduPersister and the MMS backup use.
package providers

import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.google.android.mms.util.PduCache
import java.io.File

/**
 * content://mms, /inbox, /sent ... name the pdu table (a box path sets and filters msg_box);
 * content://mms/N/addr and /N/part the addresses and parts of message N; content://mms/part/N one
 * part, whose data is a file (_data) opened through openFile.
 */
class MmsProvider : TableProvider(
    mapOf(
        "pdu" to listOf(
            "thread_id", "date", "date_sent", "msg_box", "read", "seen", "m_id", "sub", "sub_cs", "ct_t",
            "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id",
            "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "resp_txt", "d_tm", "d_rpt",
            "locked", "sub_id", "text_only", "creator", "association_id", "protocol", "is_favorite", "imsi",
            "uuid", "file_link", "slideshow_description", "sim_id"
        ),
        "addr" to listOf("msg_id", "contact_id", "address", "type", "charset"),
        "part" to listOf("mid", "seq", "ct", "name", "chset", "cd", "fn", "cid", "cl", "ctt_s", "ctt_t", "_data", "text")
    )
) {
    private val boxes = mapOf("inbox" to 1, "sent" to 2, "drafts" to 3, "outbox" to 4)

    override val integerColumns = setOf(
        "thread_id", "date", "date_sent", "msg_box", "read", "seen", "m_type", "v", "m_size", "locked",
        "text_only", "protocol", "is_favorite", "sim_id", "association_id", "msg_id", "type", "charset",
        "mid", "seq", "chset"
    )

    override fun onCreate(): Boolean {
        PduCache.getInstance().purgeAll()
        return super.onCreate()
    }

    /** The table, the row selection and the values the uri implies. */
    private class Target(val table: String, val selection: String?, val args: Array<String>, val fixed: ContentValues)

    private fun target(uri: Uri): Target? {
        val s = uri.pathSegments
        val fixed = ContentValues()
        return when {
            s.isEmpty() -> Target("pdu", null, emptyArray(), fixed)
            s[0] == "part" && s.size == 2 -> Target("part", "_id=?", arrayOf(s[1]), fixed)
            s[0] == "part" -> Target("part", null, emptyArray(), fixed)
            s.size == 2 && s[0].toLongOrNull() != null && (s[1] == "addr" || s[1] == "part") -> {
                val column = if (s[1] == "addr") "msg_id" else "mid"
                fixed.put(column, s[0].toLong())
                Target(s[1], "$column=?", arrayOf(s[0]), fixed)
            }
            s[0].toLongOrNull() != null -> Target("pdu", "_id=?", arrayOf(s[0]), fixed)
            boxes.containsKey(s[0]) -> {
                fixed.put("msg_box", boxes.getValue(s[0]))
                if (s.size > 1) Target("pdu", "msg_box=? AND _id=?", arrayOf(boxes.getValue(s[0]).toString(), s[1]), fixed)
                else Target("pdu", "msg_box=?", arrayOf(boxes.getValue(s[0]).toString()), fixed)
            }
            else -> null
        }
    }

    private fun and(t: Target, selection: String?, args: Array<String>?): Pair<String?, Array<String>> {
        val sel = listOfNotNull(t.selection, selection?.takeIf { it.isNotEmpty() }).joinToString(" AND ") { "($it)" }
        return sel.ifEmpty { null } to (t.args + (args ?: emptyArray()))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val t = target(uri) ?: return null
        val (sel, args) = and(t, selection, selectionArgs)
        return db.query(t.table, projection, sel, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val t = target(uri) ?: return null
        val row = known(t.table, values)
        row.putAll(t.fixed)
        if (t.table == "pdu" && !row.containsKey("msg_box")) return null
        val id = db.insert(t.table, null, row)
        if (id < 0) return null
        return when (t.table) {
            "part" -> Uri.parse("content://$AUTHORITY/part/$id")
            "addr" -> Uri.parse("content://$AUTHORITY/${uri.pathSegments[0]}/addr/$id")
            else -> ContentUris.withAppendedId(uri, id)
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val t = target(uri) ?: return 0
        val (sel, args) = and(t, selection, selectionArgs)
        PduCache.getInstance().purgeAll() // the framework's cache of loaded messages, as the device's provider does
        return db.update(t.table, known(t.table, values), sel, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val t = target(uri) ?: return 0
        val (sel, args) = and(t, selection, selectionArgs)
        PduCache.getInstance().purgeAll()
        if (t.table == "pdu") {
            // a message's addresses and parts go with it
            db.query("pdu", arrayOf("_id"), sel, args, null, null, null).use {
                while (it.moveToNext()) {
                    db.delete("addr", "msg_id=?", arrayOf(it.getString(0)))
                    db.delete("part", "mid=?", arrayOf(it.getString(0)))
                }
            }
        }
        return db.delete(t.table, sel, args)
    }

    /** The data file of a part, made under the provider's files the first time it is written. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val t = target(uri)?.takeIf { it.table == "part" && it.selection != null } ?: return null
        var path = db.query("part", arrayOf("_data"), t.selection, t.args, null, null, null).use {
            if (!it.moveToFirst()) return null
            it.getString(0)
        }
        if (path == null) {
            val dir = File(context!!.filesDir, "mms_parts").apply { mkdirs() }
            path = File(dir, "PART_${t.args[0]}").path
            db.update("part", ContentValues().apply { put("_data", path) }, t.selection, t.args)
        }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    companion object {
        const val AUTHORITY = "mms"
    }
}

/** content://mms-sms/threadID?recipient=...: the id of the conversation with those recipients, made on first use. */
class MmsSmsProvider : TableProvider(mapOf("threads" to listOf("recipients"))) {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        if (uri.pathSegments.firstOrNull() != "threadID") return null
        val recipients = uri.getQueryParameters("recipient").sorted().joinToString(" ")
        val id = db.query("threads", arrayOf("_id"), "recipients=?", arrayOf(recipients), null, null, null).use {
            if (it.moveToFirst()) it.getLong(0) else null
        } ?: db.insert("threads", null, ContentValues().apply { put("recipients", recipients) })
        return MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf<Any>(id)) }
    }

    companion object {
        const val AUTHORITY = "mms-sms"
    }
}
