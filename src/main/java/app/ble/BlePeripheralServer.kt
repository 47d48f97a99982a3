/*
 * Runs the device as a BLE peripheral: connectSelf starts connectable advertising and opens a GATT
 * server with one primary service, replacing any earlier server. Every characteristic write gets
 * an acknowledgement and a numbered notification, and is appended to receiveBuffer. A write
 * starting with "0x11" ends the transfer; the length it carries selects the payload passed to
 * dataCallback. bluetoothAdapter must already be set by fetchDeviceInfo, and receiveData must be
 * called before a terminator arrives. Connection changes reach deviceListener, and release or
 * close stop advertising with the stored callback and close the server.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.Build
import android.os.ParcelUuid

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicInteger

import kotlin.text.Charsets

import listener.ConnectionListener
import device.DeviceInfo
import vd.ErrorMessages

class BlePeripheralServer(ctx: Context) : BleAdapterBase(ctx) {

	private var advertiser: BluetoothLeAdvertiser? = null
	/**
	 * Holds the callback passed to startAdvertising, because stopAdvertising has to get that same
	 * instance to stop this advertisement.
	 */
	private var advertiseCallback: AdvertiseCallback? = null
	/**
	 * Each connectSelf replaces this field, and the server callbacks respond through it, so they
	 * always use the current server.
	 */
	var gattServer: BluetoothGattServer? = null

	/**
	 * Set by receiveData; a write ending a transfer before that throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var dataCallback: (ByteArray) -> Unit

	override fun sendData(msg: ByteArray) {
		logDebug("sendData()")
	}

	override fun discoverDevices(onDeviceFound: (List<DeviceInfo>?) -> Unit, onFailed: (Int, String) -> Unit) {
		TODO("Not yet implemented")
	}

	@SuppressLint("MissingPermission")
	override fun connectSelf(
		connectionListener: ConnectionListener<DeviceInfo>, selfDeviceInfo: (DeviceInfo) -> Unit
	) {
		logDebug("publish()")
		logInfo("publish with device name ${bluetoothAdapter!!.name}")
		deviceListener = connectionListener
		initCallback = selfDeviceInfo
		// A timeout of 0 means advertising has no time limit. It must be connectable so that
		// centrals can open the GATT connection.
		val settings = AdvertiseSettings.Builder()
			.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
			.setConnectable(true)
			.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setTimeout(0).build()
		// This is the main advertisement packet; dataB is passed as the scan response. Legacy
		// packets hold 31 bytes, so a long device name can overflow them, and that is reported
		// through onStartFailure.
		val manufacturerDataA: AdvertiseData = AdvertiseData.Builder()
			.setIncludeDeviceName(true)
			.setIncludeTxPowerLevel(true)
			.addManufacturerData(1, "bxmv".toByteArray(Charset.defaultCharset())).build()

		val dataB: AdvertiseData = AdvertiseData.Builder().addManufacturerData(
			2, "response".toByteArray(Charset.defaultCharset())
		).addServiceUuid(ParcelUuid(serviceUuid)).build()

		if (advertiser == null) advertiser = bluetoothAdapter!!.bluetoothLeAdvertiser
		if (bluetoothAdapter == null) logError("le not enabled")

		// The callback is stored into advertiseCallback by also before it is handed over. A start
		// failure passes the code and its ErrorMessages text to deviceListener.
		advertiser!!.startAdvertising(settings, manufacturerDataA, dataB, object : AdvertiseCallback() {
			override fun onStartFailure(errorCode: Int) {
				super.onStartFailure(errorCode)
				val txtMsg = ErrorMessages.describe(errorCode)
				deviceListener?.onFailure(errorCode, txtMsg)
				logError("onStartFailure with code :$errorCode,with msg:${txtMsg}")
			}

			override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
				logDebug("onStartSuccess ${settingsInEffect?.timeout}")
			}
		}.also { advertiseCallback = it })

		val gattService = BluetoothGattService(
			serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY
		)

		val bluetoothManager: BluetoothManager =
			context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
		// Under readUuid, readable, writable and notifying; notifyUuid is used as this
		// characteristic's descriptor, not as a characteristic.
		val characteristicA = BluetoothGattCharacteristic(
			readUuid,
			BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
		)
		val descriptor = BluetoothGattDescriptor(
			notifyUuid,
			BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
		)
		characteristicA.addDescriptor(descriptor)
		gattService.addCharacteristic(characteristicA)

		val characteristicB = BluetoothGattCharacteristic(
			writeUuid,
			BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_WRITE
		)
		gattService.addCharacteristic(characteristicB)
		// Tears down the previous server so that a repeated connectSelf does not leave two servers
		// registered.
		gattServer?.clearServices()
		gattServer?.close()
		gattServer = bluetoothManager.openGattServer(context, object : BluetoothGattServerCallback() {
			override fun onCharacteristicReadRequest(
				device: BluetoothDevice?, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic?
			) {
				logInfo("onCharacteristicReadRequest ${characteristic?.value}")
				// The reply starts at offset, and minOf clamps it: a 10-byte value read at offset
				// 4 returns bytes 4 to 9, at offset 12 it returns an empty array, and a null value
				// returns null.
				gattServer?.sendResponse(
					device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
					characteristic?.value?.let { it.copyOfRange(minOf(offset, it.size), it.size) }
				)
			}

			override fun onCharacteristicWriteRequest(
				device: BluetoothDevice?,
				requestId: Int,
				characteristic: BluetoothGattCharacteristic?,
				preparedWrite: Boolean,
				responseNeeded: Boolean,
				offset: Int,
				value: ByteArray?
			) {
				logInfo(
					"onCharacteristicWriteRequest ${String(value!!)} responseNeed:$responseNeeded,requestId:$requestId,offset:$offset,witd device@${device?.address}"
				)
				// The reply is sent whether or not responseNeeded is set, and its text is the same
				// for every write.
				gattServer!!.sendResponse(
					device, requestId, BluetoothGatt.GATT_SUCCESS, offset, ("response@${Build.MANUFACTURER}").toByteArray()
				)
				// The counter is shared by all devices and starts at 1. With confirm set to true
				// the notification is sent as an indication.
				characteristic!!.value = ("msgreply ${writeCounter.incrementAndGet()}@${Build.MANUFACTURER}").toByteArray()
				gattServer!!.notifyCharacteristicChanged(device, characteristic, true)
				// When a write does not fit, the whole pending transfer is discarded. For example,
				// with 190 bytes buffered, a 20-byte write finds only 10 bytes free, so the buffer
				// is cleared and the next write starts again at position 0.
				if (value.size > receiveBuffer.remaining()) {
					logError("onCharacteristicWriteRequest dropped ${value.size} bytes, buffer remaining:${receiveBuffer.remaining()}")
					receiveBuffer.clear()
					return
				}
				// The terminator write is appended as well, which is why its size is subtracted in
				// the length check below.
				receiveBuffer.put(value)

				// A write starting with "0x11" ends the transfer; the rest of it is the payload length
				val text = value.toString(Charsets.UTF_8)
				if (text.startsWith("0x11")) {
					val len = text.replace("0x11", "").trim().toIntOrNull()
					// Example: writes "abcdHELLO" then "0x11 5" leave position at 15; 5 <= 15 - 6 - 4, so
					// bytes 4..8 ("HELLO") are delivered.
					if (len != null && len >= 0 && len <= receiveBuffer.position() - value.size - 4) {
						val payload = ByteArray(len)
						// Skips the first 4 buffered bytes; array() works because allocate returns
						// a heap buffer.
						System.arraycopy(receiveBuffer.array(), 4, payload, 0, len)
						dataCallback(payload)
					} else {
						logError("onCharacteristicWriteRequest invalid payload length in $text")
					}
					// Clears the buffer after a valid or an invalid terminator, so a bad length
					// also throws away the transfer.
					receiveBuffer.clear()
				}
			}

			override fun onConnectionStateChange(device: BluetoothDevice?, status: Int, newState: Int) {
				logInfo("onConnectionStateChange with status:$newState,old:${status},device:$device")
				// Only STATE_CONNECTED reaches deviceListener, with a DeviceInfo that carries just
				// the address; a null device gives onSuccess(null). The other states are only
				// logged.
				when (newState) {
					BluetoothProfile.STATE_DISCONNECTED -> {
						logDebug("onConnectionStateChange STATE_DISCONNECTED ,old ${status} ${device?.address}")
					}

					BluetoothProfile.STATE_CONNECTING -> {
						logDebug("onConnectionStateChange STATE_CONNECTING ,old ${status} ${device!!.address}")
					}

					BluetoothProfile.STATE_CONNECTED -> {
						deviceListener?.onSuccess(
							device?.let { DeviceInfo("", "", it.address) }
						)
						logDebug("onConnectionStateChange STATE_CONNECTED ,old ${status} ${device!!.address}")
					}

					BluetoothProfile.STATE_DISCONNECTING -> {
						logDebug("onConnectionStateChange STATE_DISCONNECTING ,old ${status} ${device?.address}")
					}
				}
			}

			override fun onDescriptorReadRequest(
				device: BluetoothDevice?,
				requestId: Int,
				offset: Int,
				descriptor: BluetoothGattDescriptor?
			) {
				logInfo("onDescriptorReadRequest")
			}

			override fun onDescriptorWriteRequest(
				device: BluetoothDevice?,
				requestId: Int,
				descriptor: BluetoothGattDescriptor?,
				preparedWrite: Boolean,
				responseNeeded: Boolean,
				offset: Int,
				value: ByteArray?
			) {
				logInfo("onDescriptorWriteRequest ${String(value!!)}")
				// Echoes the written bytes back; the descriptor's stored value is not changed
				// here.
				if (responseNeeded) gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
			}

			override fun onExecuteWrite(device: BluetoothDevice?, requestId: Int, execute: Boolean) {
				super.onExecuteWrite(device, requestId, execute)
				logInfo("onExecuteWrite")
			}

			override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
				super.onServiceAdded(status, service)
				logDebug("onServiceAdded")
			}
		})
		gattServer!!.clearServices()
		// The result of adding the service comes back later through onServiceAdded.
		gattServer!!.addService(gattService)

		// For diagnostics only; it logs how many devices are connected under the GATT_SERVER and
		// GATT profiles.
		logInfo(
			"connected device size:${bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER).size},${bluetoothManager.getConnectedDevices(
				BluetoothProfile.GATT
			).size}"
		)
	}

	val writeCounter = AtomicInteger(0)
	/**
	 * The whole transfer, meaning the 4-byte header, the payload and the terminator write, must
	 * fit in 200 bytes; clear resets the position to 0.
	 */
	val receiveBuffer: ByteBuffer = ByteBuffer.allocate(200)

	@SuppressLint("MissingPermission")
	override fun release() {
		// Stops advertising only if a callback was stored; the gattServer field still points at
		// the closed server afterwards.
		advertiseCallback?.let { advertiser?.stopAdvertising(it) }
		gattServer?.close()
	}

	override fun disconnect() {
		TODO("Not yet implemented")
	}

	override fun receiveData(listener: (ByteArray) -> Unit) {
		logDebug("receiveData()")
		// A later call replaces the earlier listener.
		dataCallback = listener
	}

	override fun connect(target: DeviceInfo, connectResultListener: ConnectionListener<DeviceInfo>) {
		connectDevice(target, connectResultListener)
	}

	fun connectDevice(
		target: DeviceInfo, connectResultListener: ConnectionListener<DeviceInfo>
	) {
		TODO("Not yet implemented")
	}

	/**
	 * This override replaces the base close, so no scan is stopped here.
	 */
	@SuppressLint("MissingPermission")
	override fun close(onSuccess: (() -> Unit)?, onFailed: ((Int, String) -> Unit)?) {
		logInfo("close invoked")
		// When no callback was stored, a new one is created just for this call.
		advertiser?.stopAdvertising(advertiseCallback ?: object : AdvertiseCallback() {
			override fun onStartFailure(errorCode: Int) {
				super.onStartFailure(errorCode)
				logDebug("stop onStartFailure")
			}

			override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
				logDebug("stop onStartSuccess ${settingsInEffect?.timeout}")
			}
		})
		gattServer?.close()
		// onSuccess runs at once without waiting for any asynchronous result, and onFailed is
		// never called.
		onSuccess?.invoke()
	}
}
