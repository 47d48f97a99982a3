package app.ble

/**
 * Byte-level transfer: receiveData2 registers the listener for incoming payloads, sendData2 hands
 * bytes out.
 */
interface BleDataChannel {
	fun receiveData2(listener: (ByteArray) -> Unit)
	fun sendData2(msg: ByteArray)
}
