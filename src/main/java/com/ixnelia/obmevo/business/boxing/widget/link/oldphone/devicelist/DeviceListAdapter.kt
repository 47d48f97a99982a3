/*
 * Keeps its own copy of the device list and diffs each new list against it by equality, sending
 * per-item remove and insert notifications. A click finds the device by adapter position, reports
 * the window location of the card showing it to the view model, then passes it to onItemClick.
 * Every created holder is remembered so that card can be found.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.OldPhoneLinkViewModel
import device.DeviceInfo
import flyme.support.v7.widget.MzRecyclerView

class DeviceListAdapter(
    val context: Context,
    val itemWidth: Int,
    private val viewModel: OldPhoneLinkViewModel,
) :
    MzRecyclerView.Adapter<DeviceViewHolder>() {

    companion object {
        /**
         * Lives in the companion, so it is shared by every adapter instance.
         */
        val selectedDevice = MutableLiveData<DeviceInfo>()
    }

    private val devices = mutableListOf<DeviceInfo>()
    /**
     * Each holder ever created; reportDeviceLocation scans these to find the one currently bound
     * to the clicked device.
     */
    private val holders = ArrayList<DeviceViewHolder>()

    var onItemClick: ((DeviceInfo) -> Unit)? = null

    override fun getItemCount(): Int = devices.size

    override fun getItemId(position: Int): Long {
        // Derived from the device's hash, so equal devices get the same id.
        return devices[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val holder = DeviceViewHolder(itemWidth, parent)
        holder.clickListener = { _, index ->
            reportDeviceLocation(devices[index])
            onItemClick?.invoke(devices[index])
        }

        holders.add(holder)
        return holder
    }

    fun updateDevices(devices: List<DeviceInfo>?, firstVisibleIndex: Int): UpdateResult {
        val willRemoved = ArrayList<Int>()
        val willInserted: ArrayList<DeviceInfo> = ArrayList()
        // A null list is treated as empty, so every current device is removed.
        if (devices != null) {
            willInserted.addAll(devices)
        }

        // Each kept device consumes one equal entry, so duplicates match one to one; whatever is
        // left over is appended at the end in its given order.
        return this.devices.forEachIndexed { t, u ->
            if (willInserted.contains(u)) {
                willInserted.remove(u)
            } else {
                willRemoved.add(t)
            }
        }.run {
            // 每删除一项，后续下标前移一位
            willRemoved.forEachIndexed { index, pos ->
                val realPos = pos - index
                this@DeviceListAdapter.devices.removeAt(realPos)
                notifyItemRemoved(realPos)
            }


            willInserted.forEach { device ->
                this@DeviceListAdapter.devices.add(device)
                notifyItemInserted(this@DeviceListAdapter.devices.size - 1)
            }

            UpdateResult(
                hasRemoved = willRemoved.isNotEmpty(),
                hasInserted = willInserted.isNotEmpty()
            )
        }
    }

    private fun reportDeviceLocation(select: DeviceInfo) {
        holders.forEach {
            if (select == it.device) {
                it.deviceCard.run {
                    val position = IntArray(2)
                    getLocationInWindow(position)
                    viewModel.linkChange.updatePhonePosition(position[0], position[1], width, height)
                }
            }
        }

    }
}
