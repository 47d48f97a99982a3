package text.wordbreak

import androidx.compose.ui.text.android.CharSequenceCharacterIterator
import java.text.BreakIterator
import java.util.Locale

/**
 * 使用 BreakIterator 处理选区词边界的辅助类。
 *
 * 搜索范围被限定在选区两侧各扩展 [WINDOW_OFFSET] 个字符的窗口内。
 */
internal class WordBreakWindow(
    private val charSequence: CharSequence,
    start: Int,
    end: Int,
    locale: Locale?
) {
    private val wordIterator: BreakIterator
    /** 搜索边界窗口的起始索引（包含）。 */
    private val windowStart: Int
    /** 搜索边界窗口的结束索引（不包含）。 */
    private val windowEnd: Int

    /**
     * 创建 WordBreakWindow 的新实例。
     *
     * @param charSequence 包含选区的字符序列。
     * @param start 选区起始索引。
     * @param end 选区结束索引。
     * @param locale 边界迭代器使用的区域设置。
     */
    init {
        require(start in 0..charSequence.length) {
            "input start index is outside the CharSequence"
        }
        require(end in 0..charSequence.length) {
            "input end index is outside the CharSequence"
        }

        wordIterator = BreakIterator.getWordInstance(locale)
        // The window is clamped to the sequence. For example, start 10 and end 100 in a
        // 120-character text give a window of 0 to 120.
        windowStart = maxOf(0, start - WINDOW_OFFSET)
        windowEnd = minOf(charSequence.length, end + WINDOW_OFFSET)
        // The iterator gets the widened window, not only the selection range.
        wordIterator.setText(CharSequenceCharacterIterator(charSequence, windowStart, windowEnd))
    }

    /**
     * WINDOW_OFFSET bounds how far boundary searches may reach past the selection.
     */
    companion object {
        /** 窗口在选区两侧扩展的字符数。 */
        private const val WINDOW_OFFSET = 50
    }
}
