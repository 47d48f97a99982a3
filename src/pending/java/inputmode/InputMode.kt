/*
 * Inline Int code for the local input mode, with Touch as 0x01 and Keyboard as 0x02; any other
 * code prints as Error.
 */
package inputmode

/**
 * [InputMode], 表示本机事件的输入模式，主要处理本机触控和键盘事件
 *
 */
@JvmInline
value class InputMode(val value: Int) {
    companion object {
        val Touch = InputMode(0x01)
        val Keyboard = InputMode(0x02)
    }

    override fun toString(): String = when (this) {
        Touch -> "Touch"
        Keyboard -> "Keyboard"

        else -> "Error"
    }
}
