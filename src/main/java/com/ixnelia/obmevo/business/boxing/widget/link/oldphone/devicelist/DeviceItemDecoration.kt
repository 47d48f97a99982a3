package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The horizontal device list's gap: space on both sides of every item. */
class DeviceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
    }
}
