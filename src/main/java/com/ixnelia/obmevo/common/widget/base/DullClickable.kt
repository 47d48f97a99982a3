/*
 * throttleClick and dullClickable compare SystemClock.elapsedRealtime, which ignores wall-clock
 * changes, with their own last accepted time, and they play ClickFeedbackUtils feedback on every
 * click, even a blocked one; setDullClickListener hands Views to ThrottleClickListener.
 */
package com.ixnelia.obmevo.common.widget.base

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext
import com.ixnelia.obmevo.common.widget.utils.ClickFeedbackUtils

/**
 * 包装点击回调，距上次有效点击不足 intervalTime 毫秒的点击会被拦截
 */
fun throttleClick(
    context: Context,
    intervalTime: Int,
    onClick: () -> Unit
): () -> Unit {
    // clickTime is held inside the returned lambda, so each throttleClick call starts its own
    // timer and callers must reuse one returned lambda for throttling to work.
    var clickTime = 0L
    return {
        val current = SystemClock.elapsedRealtime()
        ClickFeedbackUtils.perform(context)

        // With intervalTime 400, clicks at 1000, 1300 and 1400 run, are skipped and run, because
        // 1300 − 1000 = 300 is below 400.
        if (current - clickTime >= intervalTime) {
            clickTime = current
            onClick()
        } else {
            Log.i("dullClick", "intercept fast click")
        }
    }
}

/**
 * 限制在一定时间间隔内的点击触发
 *
 * @param [timeInterval]每次点击事件触发需要间隔的时间，单位ms，默认为400ms
 * @param [onClick] 点击事件被触发时的回用
 * @return 被修饰后拥有限制点击间隔的Modifier
 */
fun Modifier.dullClickable(
    timeInterval: Long,
    onClick: () -> Unit
) = composed {
    // remember keeps the timestamp across recompositions of this element, and it resets when the
    // modifier leaves composition.
    var lastClickTime by remember { mutableLongStateOf(0L) }
    val context = LocalContext.current
    // Because indication is null, no ripple is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    return@composed clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = {
            val nowTime = SystemClock.elapsedRealtime()
            ClickFeedbackUtils.perform(context)
            if (nowTime - timeInterval >= lastClickTime) {
                onClick.invoke()
                lastClickTime = nowTime
            }
        }
    )
}

fun Modifier.dullClickable(onClick: () -> Unit): Modifier {
    return dullClickable(400L, onClick)
}

fun View.setDullClickListener(viewClick: (View) -> Unit) {
    setOnClickListener(ThrottleClickListener {
        viewClick.invoke(this)
    })
}
