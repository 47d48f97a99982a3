/*
 * Translates between FileType categories and numeric file type codes, and labels and counts them.
 * toFileTypeIds expands a category to its codes, categoryOf folds a code back to a category, and
 * the is*Type predicates test a code against fixed sets. The two mappings are not fully symmetric:
 * codes 11, 31 and 32 map to a category in categoryOf but are absent from toFileTypeIds.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.migration.base.FileBean

/**
 * For example, CALL gives [2], and categoryOf(2) gives CALL again.
 */
internal fun FileType.toFileTypeIds(): List<Int> = when (this) {
    FileType.CONTACT -> listOf(1)
    FileType.SMS -> listOf(3)
    FileType.CALL -> listOf(2)
    FileType.CALENDAR -> listOf(44)

    FileType.AUDIO -> listOf(42)
    FileType.VIDEO -> listOf(43)
    FileType.DOC -> listOf(40)
    FileType.APP -> listOf(30)
    FileType.PIC -> listOf(41)

    // SETTING is the only category that expands to several codes (ten of them).
    FileType.SETTING -> listOf(
        10,
        12,
        13,
        14,
        15,
        16,
        39,
        18,
        19,
        20,
    )
}

// Types 1, 2, 3 and 44 report their own count; 31, 32 and 9999 count as zero; any other type counts as one.
internal fun FileBean.resolveFileNumber(): Int =
    when (type) {
        1,
        2,
        3,
        44 -> number

        31,
        32 -> 0

        9999 -> 0

        else -> 1
    }

/**
 * The exhaustive when over the enum means a new FileType will not compile until it gets a label
 * here.
 */
internal fun FileType.getUnitLabel(): String = when (this) {
    FileType.CONTACT ->
        ResourceUtils.getString(R.string.unit_people)

    FileType.SMS,
    FileType.CALL,
    FileType.CALENDAR ->
        ResourceUtils.getString(R.string.unit_strip)

    FileType.AUDIO,
    FileType.VIDEO,
    FileType.DOC,
    FileType.APP,
    FileType.PIC,
    FileType.SETTING ->
        ResourceUtils.getString(R.string.unit_x)
}

/**
 * type is nullable, and a null type yields false.
 */
internal fun FileBean.isCommonFile(): Boolean = isCommonType(this.type)

/**
 * These codes are the ones categoryOf maps to PIC, VIDEO and AUDIO; null gives false.
 */
internal fun isMediaType(type: Int?): Boolean =
    type == 41 || type == 43 || type == 42

/**
 * Code 17 is accepted here even though categoryOf returns null for it.
 */
internal fun isCommonType(type: Int?): Boolean =
    type == 2 || type == 3 || type == 1 || type == 30 || type == 39 ||
        type == 10 || type == 11 || type == 18 || type == 13 || type == 14 ||
        type == 15 || type == 16 || type == 17 || type == 12 || type == 44

/**
 * Codes 19 and 20 are also SETTING codes, while 31 and 32 belong to APP.
 */
internal fun isSpecialType(type: Int?): Boolean =
    type == 31 || type == 32 || type == 19 || type == 20

/**
 * Unknown codes give null from categoryOf, so they return false.
 */
internal fun isSettingCategory(type: Int): Boolean = categoryOf(type) == FileType.SETTING

/**
 * Any code not listed, such as 17 or 9999, maps to null.
 */
internal fun categoryOf(fileType: Int): FileType? = when (fileType) {
    1 -> FileType.CONTACT
    2 -> FileType.CALL
    3 -> FileType.SMS

    10,
    11,
    12,
    13,
    14,
    15,
    16,
    18,
    19,
    20,
    39,
        -> FileType.SETTING

    30,
    31,
    32,
        -> FileType.APP

    40 -> FileType.DOC
    41 -> FileType.PIC
    42 -> FileType.AUDIO
    43 -> FileType.VIDEO
    44 -> FileType.CALENDAR

    else -> null
}
