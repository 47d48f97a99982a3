/*
 * Classifies boxing files and groups by type code for restore, with groups judged on a normalized
 * type.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import com.ixnelia.obmevo.business.boxing.widget.typeselect.isSettingCategory
import boxing.progress.BoxingFileGroup
import boxing.progress.BoxingFileItem

/**
 * 是否为支持类型
 */
fun BoxingFileItem.isSupportedFile(): Boolean {
    return isSettingCategory(file.type)
}

fun BoxingFileGroup.isSupportedGroup(): Boolean {
    return isSettingCategory(groupType)
}

val BoxingFileGroup.groupType: Int
    get() {
        // A missing fileType yields 9999.
        return fileType?.let { type ->
            // 32 按 31 处理
            if (type == 31 || type == 32) {
                31
            } else {
                type
            }
        } ?: 9999
    }

fun BoxingFileGroup.isSpecialGroup(): Boolean {
    return groupType.let {
        // Uses the normalized type, so a group whose fileType is 32 also counts.
        it == 31 || it == 19 || it == 20
    }
}
