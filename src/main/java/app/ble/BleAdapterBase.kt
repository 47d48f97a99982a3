/*
 * Holds the Bluetooth state shared by the link: the listener, the init callback, the adapter and
 * four fixed UUIDs that are parsed and logged at construction. fetchDeviceInfo stores the
 * callback, fetches the default adapter, renames it and asks the user to turn Bluetooth on when it
 * is off. It has to run before any code that reads bluetoothAdapter. close stops the LE scan that
 * was started with scanCallback.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.UUID

import logging.BaseLogger
import listener.ConnectionListener
import device.DeviceInfo

abstract class BleAdapterBase(val context: Context) : BaseLogger("BX-BT"),
	BleLink {

	var deviceListener: ConnectionListener<DeviceInfo>? = null
	var initCallback: ((DeviceInfo) -> Unit)? = null
	var bluetoothAdapter: BluetoothAdapter? = null
	/**
	 * Set once in init; subclasses build their GATT service, characteristics and descriptor from
	 * these four values.
	 */
	val serviceUuid: UUID
	val readUuid: UUID
	val writeUuid: UUID
	val notifyUuid: UUID
 	init {
		serviceUuid = UUID.fromString("46400000-8cc0-11bd-b43e-10d46e4ef14d").also {
			logVerbose("uuidService:$it")
		}
		readUuid = UUID.fromString("46400001-8cc0-11bd-b43e-10d46e4ef14d").also {
			logVerbose("uuidRead:$it")
		}
		writeUuid = UUID.fromString("46400002-8cc0-11bd-b43e-10d46e4ef14d").also {
			logVerbose("uuidWrite:$it")
		}
		notifyUuid = UUID.fromString("46400003-8cc0-11bd-b43e-10d46e4ef14d").also {
			logVerbose("uuidNotify:$it")
		}
	}

	@SuppressLint("MissingPermission")
	override fun fetchDeviceInfo(initDeviceInfo: (DeviceInfo) -> Unit) {
		logDebug("init()")
		// Stored only; this method never invokes it.
		initCallback = initDeviceInfo
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
		// The name is cut when it exceeds 16 characters: a 13-letter brand gives 17 characters,
		// cut to 15, while a 12-letter brand gives exactly 16 and is kept.
		val name: String = "bmv-${Build.BRAND}".let {
			if (it.length > 16) it.substring(0, 15) else it
		}

		bluetoothAdapter?.setName(name)
		// A null adapter gives null rather than false here, so no enable request is made.
		if (bluetoothAdapter?.isEnabled == false) {
			val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
			// The new-task flag is required because an Activity is started from a plain Context.
			context.startActivity(enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
		}
	}

	class EmptyScanCallback : ScanCallback()

	/**
	 * The callback a scan of this object was started with, so that close stops that very scan.
	 */
	protected open val scanCallback: ScanCallback = EmptyScanCallback()

	@SuppressLint("MissingPermission")
	override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
		logDebug("close()")
		val leScanner: BluetoothLeScanner? = bluetoothAdapter?.getBluetoothLeScanner()
		leScanner!!.stopScan(scanCallback)
	}

}
