/*
 * Keeps device-screen state in Compose MutableState holders, so readers of the getters recompose
 * when it changes. updateDevices splits found devices over two lists: each known device stays
 * where it was, and new ones go to the shorter list. The class also holds circle geometry.
 * updatePosterInfo sets the poster circle, then updatePhonePosition places the phone circle
 * against it. In P2P mode, setPosterRect must be called first.
 */
package app.fileselect

import android.annotation.SuppressLint
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import device.DeviceInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect as GRect
import obmevo.device.LinkState
import link.LinkStatus
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class DeviceScreenState {
    /**
     * Reading this before setPosterRect, directly or through updatePhonePosition in P2P mode,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var posterRect: GRect

    private val connectionState: MutableState<LinkStatus> = mutableStateOf(LinkStatus.UNAVAILABLE)

    private var deviceName: MutableState<String> = mutableStateOf("")

    private var deviceId: MutableState<String> = mutableStateOf("")

    private var statusMessage: MutableState<String> = mutableStateOf("")

    /**
     * reset replaces phoneInfo, and updatePhonePosition changes it in place; posterInfo changes
     * only through updatePosterInfo.
     */
    private var phoneInfo: CircleInfo = CircleInfo()
    private var posterInfo: CircleInfo = CircleInfo()

    @SuppressLint("MutableCollectionMutableState")
    private var nearbyDevices: MutableState<List<DeviceInfo>> = mutableStateOf(mutableListOf())

    @SuppressLint("MutableCollectionMutableState")
    private var pairedDevices: MutableState<List<DeviceInfo>> = mutableStateOf(mutableListOf())

    /**
     * True only when both lists are empty.
     */
    val isEmpty: Boolean
        get() = nearbyDevices.value.isEmpty() && pairedDevices.value.isEmpty()

    fun clearDevices() {
        nearbyDevices.value = mutableListOf()
        pairedDevices.value = mutableListOf()
    }

    /**
     * Leaves the device lists, the poster circle and posterRect unchanged.
     */
    fun reset() {
        setConnectionState(LinkStatus.UNAVAILABLE)
        setDeviceName("")
        setStatusMessage("")
        setDeviceId("")
        phoneInfo = CircleInfo()
    }

    /**
     * Null or empty input clears both lists. For example, with nearby [A,B], paired [C] and input
     * [B,C,D,E]: A drops out, B and C stay put, D goes to nearby because the sizes tie, and E goes
     * to paired. The result is nearby [B,D] and paired [C,E]. Matching uses DeviceInfo equality.
     */
    fun updateDevices(newDevices: List<DeviceInfo>?) {
        if (newDevices == null || newDevices.isEmpty()) {
            clearDevices()
            return
        }
        val tmpList = mutableListOf<DeviceInfo>()

        tmpList.addAll(newDevices)

        // Devices already shown keep their list; the old instance is kept
        val tmpNearbyDevices = mutableListOf<DeviceInfo>()
        nearbyDevices.value.forEach {
            if (tmpList.contains(it)) {
                tmpList.remove(it)
                tmpNearbyDevices.add(it)
            }
        }

        val tmpPairedDevices = mutableListOf<DeviceInfo>()
        pairedDevices.value.forEach {
            if (tmpList.contains(it)) {
                tmpList.remove(it)
                tmpPairedDevices.add(it)
            }
        }

        // Remaining new devices go to the shorter list
        tmpList.forEach {
            if (tmpNearbyDevices.size <= tmpPairedDevices.size) {
                tmpNearbyDevices.add(it)
            } else {
                tmpPairedDevices.add(it)
            }
        }

        nearbyDevices.value = tmpNearbyDevices
        pairedDevices.value = tmpPairedDevices
    }

    fun getNearbyDevices(): List<DeviceInfo> {
        return nearbyDevices.value
    }

    fun getPairedDevices(): List<DeviceInfo> {
        return pairedDevices.value
    }

    fun getDeviceName(): String {
        return deviceName.value
    }

    fun setDeviceName(name: String) {
        this.deviceName.value = name
    }

    fun getDeviceId(): String {
        return deviceId.value
    }

    fun setDeviceId(deviceId: String) {
        this.deviceId.value = deviceId
    }

    fun getPhoneInfo(): CircleInfo {
        return phoneInfo
    }

    fun getPosterRect(): GRect {
        return posterRect
    }

    fun setPosterRect(posterRect: GRect) {
        this.posterRect = posterRect
    }

    fun getStatusMessage(): String {
        return statusMessage.value
    }

    fun setStatusMessage(statusMessage: String) {
        this.statusMessage.value = statusMessage
    }

    fun getConnectionState(): LinkStatus {
        return connectionState.value
    }

    fun setConnectionState(connectionState: LinkStatus) {
        this.connectionState.value = connectionState
    }

    fun updatePosterInfo(gRect: GRect) {
        posterInfo.cx = gRect.center.x
        posterInfo.cy = gRect.center.y
        // Half the shorter side, so a 200x100 rect gives radius 50.
        posterInfo.radius = min(gRect.width, gRect.height) / 2
    }

    fun updatePhonePosition(left: Int, top: Int, width: Int, height: Int) {
        val phoneCircle = phoneInfo
        phoneCircle.width = width
        phoneCircle.height = height
        // Integer division happens before the float conversion, so width 101 at left 0 gives cx
        // 50.0, not 50.5.
        phoneCircle.cx = (width / 2 + left).toFloat()
        phoneCircle.cy = (height / 2 + top).toFloat()
        phoneCircle.radius = (min(width, height) / 2).toFloat()
        if (LinkState.isP2pMode) {
            phoneCircle.initOffsetX = (left - posterRect.left).toFloat()
            phoneCircle.initOffsetY = (top - posterRect.top).toFloat()
            // Angle from the poster center toward the phone center, with the y difference flipped
            // because screen y grows downward.
            val majorPointAngle = atan2(
                posterInfo.cy - phoneCircle.cy.toDouble(),
                phoneCircle.cx - posterInfo.cx.toDouble()
            )
            val majorPointX = posterInfo.cx + posterInfo.radius * cos(majorPointAngle)
            val majorPointY = posterInfo.cy - posterInfo.radius * sin(majorPointAngle)
            // Moves the phone so that its edge point facing the poster meets the poster's edge
            // point facing the phone. For example, poster center (100,100) radius 50 and phone
            // center (300,100) radius 20 give angle 0, edge points (150,100) and (280,100), and
            // offset (-130,0).
            phoneCircle.offset = 
                Offset(
                    (majorPointX - (phoneCircle.cx - phoneCircle.radius * cos(
                        majorPointAngle
                    ))).toFloat(),
                    (majorPointY - (phoneCircle.cy + phoneCircle.radius * sin(
                        majorPointAngle
                    ))).toFloat()
                )
            
        } else {
            phoneCircle.initOffsetX = posterInfo.cx - phoneCircle.radius

            // Vertical shift only: poster cy 100 radius 50 and phone cy 300 radius 20 give -270,
            // which moves the phone center to y 30 so its bottom meets the poster top at y 50.
            phoneCircle.offset = 
                Offset(
                    0f,
                    posterInfo.cy - posterInfo.radius - phoneCircle.cy - phoneCircle.radius
                )
            
        }

        Log.i(
            "ComposeDebug",
            "updatePhonePosition, left = $left, top = $top, width = $width, height = $height"
        )
        Log.i("ComposeDebug", "updatePhonePosition, phoneInfo = $phoneInfo")
    }
}
