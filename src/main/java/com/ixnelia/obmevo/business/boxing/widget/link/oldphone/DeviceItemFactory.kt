/*
 * Inflates the device item layout with no parent and casts it to FrameLayout, serving as the
 * AndroidView factory for the device circle.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixnelia.obmevo.business.boxing.R

object DeviceItemFactory : Function1<Context, FrameLayout> {
    override fun invoke(it: Context): FrameLayout {
        return LayoutInflater.from(it)
            .inflate(R.layout.item_device_list_2, null, false) as FrameLayout
    }
}
