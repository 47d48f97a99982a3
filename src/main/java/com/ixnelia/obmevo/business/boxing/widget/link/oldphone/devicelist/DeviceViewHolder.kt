/*
 * Holds a square, round device card and its name label; bind stores the device and installs a
 * click handler that passes the current adapter position to clickListener.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.base.setDullClickListener
import device.DeviceInfo

class DeviceViewHolder(width: Int, parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_list_2, parent, false)
    ) {

    val deviceNameView: TextView = itemView.findViewById<TextView>(R.id.view_device_name)!!
    val deviceCard: CardView = itemView.findViewById<CardView>(R.id.view_device)!!

    var device: DeviceInfo? = null
        private set

    var clickListener: ((View, Int) -> Unit)? = null

    /**
     * Width sets both sides and the radius is half of it, making a circle; width 200 gives radius
     * 100.
     */
    init {
        deviceCard.layoutParams.width = width
        deviceCard.layoutParams.height = width
        deviceCard.radius = width / 2f
        Log.i(
            "ComposeDebug",
            "updateDeviceLayout, width = ${width}, radius = ${deviceCard.radius}"
        )
    }

    fun bind(device: DeviceInfo) {
        this.device = device
        deviceNameView.text = device.name

        // The position is read when the click happens, so it stays correct after items move.
        itemView.setDullClickListener {
            val position = absoluteAdapterPosition
            // NO_POSITION means the holder no longer maps to an item, such as while it is being
            // removed.
            if (position == RecyclerView.NO_POSITION) return@setDullClickListener

            clickListener?.invoke(itemView, position)
        }
    }
}
