package app.ble

/**
 * Byte-level transfer: receiveData registers the listener for incoming payloads, sendData hands
 * bytes out.
 */
interface BleDataChannel {
	fun receiveData(listener: (ByteArray) -> Unit)
	fun sendData(msg: ByteArray)
}
