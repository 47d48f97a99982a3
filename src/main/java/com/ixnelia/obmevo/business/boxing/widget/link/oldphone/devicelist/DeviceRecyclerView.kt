/*
 * Swallows every touch event while the shared Compose flag is true, so whatever owns that state
 * can block interaction with the list.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist

import android.content.Context
import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import flyme.support.v7.widget.MzRecyclerView

class DeviceRecyclerView : MzRecyclerView {
    var isIntercepting: MutableState<Boolean> = mutableStateOf(false)

    constructor(context: Context) : super(context)

    constructor(context: Context, isIntercept: MutableState<Boolean>) : this(context) {
        this.isIntercepting = isIntercept
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true consumes the event without passing it on to children.
        return if (isIntercepting.value) true else super.dispatchTouchEvent(ev)
    }
}
