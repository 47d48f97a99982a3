package com.ixnelia.obmevo.common.widget.base.letterscroll

import android.graphics.Paint
import com.meizu.datamigration.util.PinyinUtil

/**
 * The letter index beside a name-sorted list: its letters (A to Z, then # for the rest), how they
 * are drawn and spaced, and the callback told which letter a touch is on.
 */
class LetterScrollHelper {
    val letters: List<String> = ('A'..'Z').map { it.toString() } + "#"

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = 0xFF888888.toInt()
    }

    var textSize: Float
        get() = paint.textSize
        set(value) {
            paint.textSize = value
        }

    var callback: ((String) -> Unit)? = null

    /** The height of one letter row: the text size. */
    val letterHeight: Float get() = textSize

    val letterSpacing: Float get() = textSize / 3

    val verticalPadding: Float get() = textSize / 2

    val horizontalPadding: Float get() = textSize / 2

    companion object {
        /**
         * The index letter a name files under: its first letter in Latin spelling (Chinese
         * characters as pinyin), or '#' when that is no letter A to Z.
         */
        fun firstLetterOf(name: String?): Char {
            val first = PinyinUtil.getPinyin(name ?: "")?.trim()?.firstOrNull()?.uppercaseChar() ?: return '#'
            return if (first in 'A'..'Z') first else '#'
        }
    }
}
