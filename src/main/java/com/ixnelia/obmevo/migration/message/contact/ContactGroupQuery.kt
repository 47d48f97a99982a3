/*
 * Reads the device's contact groups that are not marked deleted and returns each one as an id and
 * title pair, in cursor order.
 */
package com.ixnelia.obmevo.migration.message.contact

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.provider.ContactsContract
import com.ixnelia.obmevo.base.common.utils.IOUtils
import logging.BaseLogger

object ContactGroupQuery: BaseLogger("BX-MIGRATION") {

    @SuppressLint("Range")
    fun queryGroups(resolver: ContentResolver): List<GroupEntity> {
        val groupList = ArrayList<GroupEntity>()
        // Only rows whose deleted flag is 0 are kept. The condition is a fixed string, so no
        // selection arguments are passed.
        val selection = "( deleted = 0)"

        // Content provider query - query conditions should be put into selection and selectionArgs
        val cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, arrayOf("_id", "title"), selection, null, null)
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val groupId = cursor.getLong(cursor.getColumnIndex("_id"))
                    val groupName = cursor.getString(cursor.getColumnIndex("title"))
                    groupList.add(GroupEntity(groupId, groupName!!))
                }
            } finally {
                // The cursor is closed even if reading a row throws, for example when a title is
                // null and the non-null assertion fails.
                IOUtils.closeQuietly(cursor)
            }
        }
        return groupList
    }
}
