/*
 * Describes one phone to its peer and converts that description to and from a flat JSON object.
 * toJson writes a DeviceInfo already in hand, toJsonFromFields builds the same keys from the
 * running phone plus caller-supplied state, and fromJson reads either form back into a DeviceInfo.
 * The three methods share one set of key names, so a key added or renamed in one must be matched
 * in the other two or the peer reads a default instead.
 */
package obmevo.device

import android.os.Build
import app.router.RouterNavigator
import com.ixnelia.obmevo.base.common.utils.InfoUtils
import com.ixnelia.obmevo.base.common.utils.StorageUtils
import org.json.JSONObject
import java.io.Serializable
import token.ConnectionPhase
import token.fromStatus
import link.LinkStateParser
import link.LinkStatus

/**
 * Fields without defaults must all be supplied; protocolVersion defaults to this build's
 * LinkState.versionCode, while extra and host are never written to JSON, so they do not survive a
 * round trip.
 */
data class DeviceInfo(
    val deviceBrand: String,
    val deviceModel: String,
    val osName: String,
    val osVer: String,
    val storage: Long,
    val batteryPercent: Int,
    val appVersion: String,
    val appVerCode: Int,
    val status: LinkStatus,
    val tskStatus: ConnectionPhase,
    val deviceId: String,
    val transId: Int,
    val isSystemApp: Boolean,
    val hasWechatOrQQ: Boolean,
    val androidVersionInt: Int?,
    val supportAppDataSplit: Boolean,
    val supportAppClone: Boolean,
    val supportSoundRecorder: Boolean,
    val permissionContact: Boolean,
    val permissionSms: Boolean,
    val permissionCall: Boolean,
    val permissionCalendar: Boolean,
    val protocolVersion: Int? = LinkState.versionCode,
    var extra: String? = null
) : Serializable {
    /**
     * Address the peer reached this phone from, noted by the link when it validates the peer;
     * never serialized.
     */
    var host: String? = null

    companion object DeviceInfoJson {
        fun toJson(deviceInfo: DeviceInfo): JSONObject {
            return JSONObject().apply {
                put("deviceBrand", deviceInfo.deviceBrand)
                put("deviceModel", deviceInfo.deviceModel)
                put("osName", deviceInfo.osName)
                put("osVer", deviceInfo.osVer)
                put("storage", deviceInfo.storage)
                put("batteryPercent", deviceInfo.batteryPercent)
                // The timestamp is taken at serialization time and is not a field, so fromJson
                // drops it and two calls on the same object produce different JSON.
                put("timestamp", System.currentTimeMillis())
                put("appVersion", deviceInfo.appVersion)
                put("appVerCode", deviceInfo.appVerCode)
                // Enums travel as ordinals, so reordering LinkStatus or ConnectionPhase constants
                // changes the numbers on the wire; fromJson maps them back through
                // LinkStateParser.parse and fromStatus.
                put("linkStatus", deviceInfo.status.ordinal)
                put("tskStatus", deviceInfo.tskStatus.ordinal)
                put("deviceId", deviceInfo.deviceId)
                put("transId", deviceInfo.transId)
                put("isSystemApp", deviceInfo.isSystemApp)
                put("hasWechatOrQQ", deviceInfo.hasWechatOrQQ)
                // With org.json, putting a null value removes the key, so a null androidVersionInt
                // or protocolVersion leaves the key out and fromJson then reads 0 for it.
                put("androidVersionInt", deviceInfo.androidVersionInt)
                put("protocolVersion", deviceInfo.protocolVersion)
                put("supportAppDataSplit", deviceInfo.supportAppDataSplit)
                put("supportAppClone", deviceInfo.supportAppClone)
                put("supportSoundRecorder", deviceInfo.supportSoundRecorder)
                put("permissionContact", deviceInfo.permissionContact)
                put("permissionSms", deviceInfo.permissionSms)
                put("permissionCall", deviceInfo.permissionCall)
                put("permissionCalendar", deviceInfo.permissionCalendar)
            }
        }


        /**
         * Builds the JSON for the running phone without a DeviceInfo. Model, OS version, free
         * storage, app version, hasWechatOrQQ, SDK level and protocol version are read at call
         * time; only link, task, battery, identity, brand and OS name come from the caller.
         * Capability and permission flags default to false, so a caller that omits one reports it
         * as unsupported or not granted.
         */
        fun toJsonFromFields(
            status: LinkStatus,
            deviceId: String,
            taskStatus: ConnectionPhase,
            batteryPercent: Int,
            transId: Int,
            isSystemApp: Boolean,
            deviceBrand: String,
            osName: String,
            supportAppDataSplit: Boolean = false,
            supportAppClone: Boolean = false,
            supportSoundRecorder: Boolean = false,
            permissionContact: Boolean = false,
            permissionSms: Boolean = false,
            permissionCall: Boolean = false,
            permissionCalendar: Boolean = false
        ): JSONObject {
            return JSONObject().apply {
                put("deviceBrand", deviceBrand)
                put("deviceModel", InfoUtils.getModel())
                put("osName", osName)
                put("osVer", InfoUtils.getOSVer())
                put("storage", StorageUtils.getFreeStorage())
                put("batteryPercent", batteryPercent)
                put("timestamp", System.currentTimeMillis())
                put("appVersion", InfoUtils.getVersionName())
                put("appVerCode", InfoUtils.getVersionCode())
                put("linkStatus", status.ordinal)
                put("tskStatus", taskStatus.ordinal)
                put("deviceId", deviceId)
                put("transId", transId)
                put("isSystemApp", isSystemApp)
                put("hasWechatOrQQ", RouterNavigator.getSysUtils().isSystemSupported())
                // SDK_INT is a plain Int, so unlike in toJson this key is always present.
                put("androidVersionInt", Build.VERSION.SDK_INT)
                put("protocolVersion", LinkState.versionCode)
                put("supportAppDataSplit", supportAppDataSplit)
                put("supportAppClone", supportAppClone)
                put("supportSoundRecorder", supportSoundRecorder)
                put("permissionContact", permissionContact)
                put("permissionSms", permissionSms)
                put("permissionCall", permissionCall)
                put("permissionCalendar", permissionCalendar)
            }
        }

        /**
         * Throws JSONException when the text is not a JSON object. Any absent key reads as its
         * type's default (an empty string, 0 or false), so a partial message still yields a
         * DeviceInfo.
         */
        fun fromJson(jsonString: String): DeviceInfo {
            val json = JSONObject(jsonString)
            // optInt gives 0 rather than null for a missing androidVersionInt or protocolVersion,
            // so those nullable fields are never null after parsing, and extra always starts out
            // null.
            return DeviceInfo(
                deviceBrand = json.optString("deviceBrand"),
                deviceModel = json.optString("deviceModel"),
                osName = json.optString("osName"),
                osVer = json.optString("osVer"),
                storage = json.optLong("storage"),
                batteryPercent = json.optInt("batteryPercent"),
                appVersion = json.optString("appVersion"),
                appVerCode = json.optInt("appVerCode"),
                status = LinkStateParser.parse(json.optInt("linkStatus")),
                tskStatus = fromStatus(json.optInt("tskStatus")),
                deviceId = json.optString("deviceId"),
                transId = json.optInt("transId"),
                isSystemApp = json.optBoolean("isSystemApp"),
                hasWechatOrQQ = json.optBoolean("hasWechatOrQQ"),
                androidVersionInt = json.optInt("androidVersionInt"),
                supportAppDataSplit = json.optBoolean("supportAppDataSplit"),
                supportAppClone = json.optBoolean("supportAppClone"),
                supportSoundRecorder = json.optBoolean("supportSoundRecorder"),
                permissionContact = json.optBoolean("permissionContact"),
                permissionSms = json.optBoolean("permissionSms"),
                permissionCall = json.optBoolean("permissionCall"),
                permissionCalendar = json.optBoolean("permissionCalendar"),
                protocolVersion = json.optInt("protocolVersion"),
                extra = null
            )
        }

    }
}
