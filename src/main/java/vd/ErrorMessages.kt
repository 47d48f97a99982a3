package vd

import android.bluetooth.le.AdvertiseCallback

/**
 * Text for the error codes BLE advertising reports.
 */
object ErrorMessages {
    fun describe(errorCode: Int): String = when (errorCode) {
        AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE -> "advertise data too large"
        AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "too many advertisers"
        AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED -> "advertising already started"
        AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR -> "advertising internal error"
        AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "advertising not supported"
        else -> "advertising failed ($errorCode)"
    }
}
