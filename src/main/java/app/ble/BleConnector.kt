/*
 * Manages a Bluetooth LE link. It scans for a peripheral, opens a GATT connection to it and writes
 * messages to one characteristic in 20-byte pieces. discoverDevices starts a scan whose callback
 * picks a device named with the "bmv-" prefix and hands it to the caller. connect then opens GATT,
 * and the connection callback starts service discovery, whose result reports success or failure to
 * the stored listener. sendData builds a queue of chunks under the object's lock and writes only
 * the first; each onCharacteristicWrite pops and writes the next, so chunks go out one at a time,
 * in order.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.ParcelUuid
import android.widget.Toast
import java.nio.ByteBuffer
import listener.ConnectionListener
import device.DeviceInfo

class BleConnector(ctx: Context) : BleAdapterBase(ctx) {
    private var device: BluetoothDevice? = null
    private var scanner: BluetoothLeScanner? = null
    private var gatt: BluetoothGatt? = null
    /**
     * Holds BluetoothGatt state constants, set only by onConnectionStateChange and disconnect();
     * sendData refuses to send unless it equals STATE_CONNECTED.
     */
    private var state = 0 //0 disconnected, 2: connected.
    /**
     * Pending writes, filled by sendData and drained one item per write completion in
     * onCharacteristicWrite, both under the lock on this object.
     */
    private var queue: MutableList<ByteArray>? = null
    /**
     * Set by discoverDevices and invoked from onScanResult with a one-element list.
     */
    private var deviceFoundCallback: ((List<DeviceInfo>?) -> Unit)? = null

    override fun connectSelf(
        cb: ConnectionListener<DeviceInfo>,
        selfDeviceInfo: (DeviceInfo) -> Unit
    ) {
        TODO("Not yet implemented")
    }


    @SuppressLint("MissingPermission")
    override fun release() {
        // Closes the GATT client but, unlike disconnect(), leaves gatt and state as they were.
        gatt?.close()
    }

    @SuppressLint("MissingPermission")
    override fun sendData(msg: ByteArray) {
        logDebug("sendData() with $state")
        if (state != BluetoothGatt.STATE_CONNECTED) {
            logError("连接未建立！！！！")
            return
        }
        val toSend = msg
        val readLength: Int = toSend.size
        // One 20-byte buffer is reused for every chunk; clear() resets only position and limit,
        // and each queued item copies the whole backing array, so every chunk is 20 bytes long.
        val readBuffer = ByteBuffer.allocate(20)

        logInfo("send data invoked with msg:${toSend.toString(Charsets.UTF_8)},with size: ${readLength},limit: ${readBuffer.limit()},pos:${readBuffer.position()}")

        // onCharacteristicWrite takes the same lock, so it cannot pop while the queue is cleared,
        // rebuilt and its first item written.
        synchronized(this) {
        if (queue == null) {
            queue = mutableListOf()
        }
        queue!!.clear()
        // The queue begins with the bytes of the text "0x00" and ends with "0x11" followed by the
        // message length in decimal, with the data chunks between.
        queue!!.add("0x00".toByteArray())
        // split the message into 20-byte chunks
        var readIndex = 0
        while (readIndex < readLength) {
            readBuffer.clear()
            readIndex += 20
            // For a 45-byte message, bytes 0–19 and 20–39 go through the else branch; on the third
            // pass readIndex becomes 60, is stepped back to 40, max is 5, bytes 40–44 are put, and
            // readIndex ends at 45 so the loop stops.
            if (readIndex > readLength) {
                readIndex -= 20
                val max = readLength - readIndex
                readIndex += max
                logInfo("readIndex1: $readIndex")
                readBuffer.put(toSend, readIndex - max, max)
                var index = readBuffer.position()
                val clone = readBuffer.array().clone()
                logInfo("byteBuffer@ $index with value:${clone.toString(Charsets.UTF_8)}")
                queue!!.add(readBuffer.array().copyOf())
            } else {
                logInfo("readIndex0: $readIndex")
                readBuffer.put(toSend, readIndex - 20, 20)

                var index = readBuffer.position()
                val clone = readBuffer.array().clone()
                logInfo("byteBuffer@ $index with value:${clone.toString(Charsets.UTF_8)}")
                queue!!.add(readBuffer.array().copyOf())
            }

        }
        // In the 45-byte example this adds "0x1145", giving five queued items in all.
        queue!!.add("0x11${readLength}".toByteArray())
        logInfo("task size:${queue!!.size}")
        queue!!.forEach() {
            logInfo("item:${it.toString(Charsets.UTF_8)}")
        }
        val serv = gatt!!.getService(serviceUuid)
        if (serv == null) {
            logError("gatt service is null")
            return
        }
        val write = serv.getCharacteristic(readUuid)

        // Only the first item is written here; removing it lets onCharacteristicWrite continue
        // from the first data chunk.
        val set = write?.setValue(queue!!.removeFirst())//这里只是设置了本机的特征值
        logInfo("set:$set")
        gatt!!.writeCharacteristic(write)
        // Notifications are enabled on the same characteristic, and the descriptor at notifyUuid
        // gets the standard enable value so the peripheral can push data back to
        // onCharacteristicChanged.
        gatt!!.setCharacteristicNotification(write, true)
        val read = write!!.getDescriptor(notifyUuid)
        read.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt!!.writeDescriptor(read)
        }
    }

    override fun receiveData(listener: (ByteArray) -> Unit) {

    }


    override val scanCallback: ScanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            // Batch results are only logged; nothing is reported to deviceFoundCallback from here.
            results!!.forEach() { scanResult ->
                logInfo("onBatchScanResults: ${scanResult.device.name}")
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            logError("onScanFailed")
        }

        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // Only results with a name are considered; a match is stored in device, reported as a
            // DeviceInfo holding the name twice and then the address, and the scan is stopped.
            result?.device?.name?.let {
                logDebug("onScanResult:${result!!.device.name}")
                if (result.device?.name!!.startsWith("bmv-")) {
                    logDebug("onScanResult found")
                    device = result.device
                    val found = mutableListOf<DeviceInfo>()
                    found.clear()
                    found.add(
                        DeviceInfo(
                            device!!.name,
                            device!!.name,
                            device!!.address
                        )
                    )
                    deviceFoundCallback?.invoke(found)
                    scanner!!.stopScan(this)
                    Toast.makeText(ctx, "found it", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Delegates entirely to connectDevice.
     */
    override fun connect(itemBean: DeviceInfo, listener: ConnectionListener<DeviceInfo>) {
        connectDevice(itemBean, listener)
    }


    @SuppressLint("MissingPermission")
    override fun disconnect() {
        logDebug("disconnect()")
        // Both disconnect and close are called to release the client; gatt is then nulled so
        // sendData and the callbacks see no connection.
        gatt?.let {
            it.disconnect()
            it.close()
        } ?: logDebug("not connect yet,no need disconnect")
        gatt = null
        state = BluetoothGatt.STATE_DISCONNECTED
    }

    @SuppressLint("MissingPermission")
    override fun discoverDevices(
        onDeviceFound: (List<DeviceInfo>?) -> Unit,
        onFailed: (Int, String) -> Unit,
    ) {
        logVerbose("discover!!")
        deviceFoundCallback = onDeviceFound
        arrayListOf(
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(serviceUuid))//过滤服务uuid
                .setDeviceName("bx-mover-")
                .build()
        )
        // The scanner is kept so onScanResult can stop this same scan; startScan with only a
        // callback applies no filter, so the name check in onScanResult does the selecting.
        scanner = bluetoothAdapter!!.bluetoothLeScanner
        scanner?.startScan(scanCallback) ?: logError("getBLEScanner failed")
    }

    @SuppressLint("MissingPermission")
    fun connectDevice(device: DeviceInfo?, listener: ConnectionListener<DeviceInfo>?) {
        // The device is looked up by the address in its third field, where onScanResult puts it;
        // fetchDeviceInfo must have set the adapter, or the !! throws.
        logInfo("connecting@${device!!.password}")
        deviceListener = listener
        // Any earlier connection is torn down first so only one GATT client is held; autoConnect
        // false asks for a direct connection attempt.
        disconnect()
        gatt = bluetoothAdapter!!.getRemoteDevice(device.password).connectGatt(
            context,
            false,
            object : BluetoothGattCallback() {
                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic?
                ) {
                    super.onCharacteristicChanged(gatt, characteristic)
                    // Notifications from the peripheral are only logged; nothing is passed on to
                    // callers.
                    logInfo("onCharacteristicChanged ${characteristic!!.value.toString(Charsets.UTF_8)}")
                }

                override fun onCharacteristicRead(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic?,
                    status: Int
                ) {
                    super.onCharacteristicRead(gatt, characteristic, status)
                    logInfo("onCharacteristicRead")
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        logInfo("onCharacteristicRead: ${characteristic?.value?.toString(Charsets.UTF_8)}")
                    }
                }

                override fun onCharacteristicWrite(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic?,
                    status: Int
                ) {
                    super.onCharacteristicWrite(gatt, characteristic, status)
                    logInfo("onCharacteristicWrite ' ${characteristic!!.value.toString(Charsets.UTF_8)} ' ")
                    // send the next queued chunk, if any
                    val next = synchronized(this@BleConnector) {
                        if (queue?.isNotEmpty() == true) queue!!.removeFirst() else null
                    }
                    if (next != null) {
                        characteristic!!.value = next
                        // Writing the next chunk from the completion callback serialises writes,
                        // since Android GATT accepts one outstanding operation at a time.
                        this@BleConnector.gatt!!.writeCharacteristic(characteristic)
                        this@BleConnector.gatt!!.setCharacteristicNotification(
                            characteristic,
                            true
                        )
                    } else {
                        // Reached once the queue is empty, after the trailing length item has been
                        // written.
                        logError("msg send finished")
                    }
                }

                override fun onConnectionStateChange(
                    gatt: BluetoothGatt?,
                    status: Int,
                    newState: Int
                ) {
                    super.onConnectionStateChange(gatt, status, newState)
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            state = BluetoothGatt.STATE_CONNECTED
                            logDebug("Connected to GATT server.")
                            // Discovery finishes later in onServicesDiscovered, so the service
                            // count logged next is taken before that callback runs.
                            this@BleConnector.gatt?.discoverServices()
                            logError("Attempting to start service discovery: ${this@BleConnector.gatt!!.services.size}")
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            state = BluetoothGatt.STATE_DISCONNECTED
                            // disconnect() closes and nulls gatt; the check skips it when an
                            // explicit disconnect() has already cleared the field.
                            if (this@BleConnector.gatt != null) {
                                this@BleConnector.disconnect()
                            }
                            logError("Disconnected from GATT server with old status $status")
                        }
                    }
                }

                override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
                    super.onMtuChanged(gatt, mtu, status)
                    // MTU changes are only logged; sendData keeps 20-byte chunks regardless.
                    logInfo("onMtuChanged $mtu")
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                    super.onServicesDiscovered(gatt, status)
                    logInfo("onServicesDiscovered with status $status ")
                    // Connection success is reported only here, after services are found, so
                    // onSuccess means sendData can look up serviceUuid.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        logError("onServicesDiscovered: ${this@BleConnector.gatt!!.services.size},gat: $gatt,${deviceListener}")
                        deviceListener?.onSuccess(DeviceInfo(gatt!!.device.name,gatt!!.device.name,gatt!!.device.address))
                    } else {
                        deviceListener?.onFailure(status, "service discovery failed")
                        logError("onServicesDiscovered received: $status")
                    }
                }


            })
    }
}
