/*
 * Reads the device's battery charge as a whole percentage in getBatteryLevel, which asks for the
 * battery-changed Intent through registerReceiverExport with no receiver. The receiver's own
 * onReceive does nothing.
 */
package app.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import com.ixnelia.obmevo.base.logger.core.Logger3

class BatteryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

    }

    companion object {
        private val TAG: String = "BatteryReceiver"


        fun getBatteryLevel(context: Context): Int {
            val batteryStatus: Intent? = context.registerReceiverExport(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

            /**
             * 获取电池电量（百分比）
             * */
            val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
            val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 0
            // Integer division truncates: level 57 with scale 100 gives 57, and level 2 with scale
            // 3 gives 200 / 3 = 66.
            val batteryPercentage = level * 100 / scale

            Logger3.v("BX-BIZ_LINK", TAG, "当前电量 = $batteryPercentage %")
            return batteryPercentage
        }
    }
}
