package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import android.Manifest

/**
 * The data kinds whose sending needs runtime permissions on both phones; code is what travels in the
 * permission request message.
 */
enum class PermissionSender(val code: Int, val permissions: List<String>) {
    NONE(0, emptyList()),
    CONTACT(1, listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)),
    SMS(2, listOf(Manifest.permission.READ_SMS)),
    CALL(3, listOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)),
    CALENDAR(4, listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR));

    companion object {
        fun fromCode(code: Int): PermissionSender = values().firstOrNull { it.code == code } ?: NONE
    }
}
