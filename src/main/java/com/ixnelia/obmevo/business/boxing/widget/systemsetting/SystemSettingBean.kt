/*
 * Describes one settings type on the selection screen, with Compose-observable selection state and
 * the file groups loaded for it.
 */
package com.ixnelia.obmevo.business.boxing.widget.systemsetting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.fileselect.GroupSendBean

data class SystemSettingBean(
    val fileType: Int,
    val icon: Int,
    val name: Int,
    val isSelected: MutableState<Boolean> = mutableStateOf(false)
) {
    /**
     * Declared in the body, so files is left out of equals, hashCode and copy.
     */
    val files: SnapshotStateList<GroupSendBean> = mutableStateListOf()

    fun hasFiles(): Boolean = files.isNotEmpty()
}
