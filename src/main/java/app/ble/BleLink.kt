package app.ble

import connection.DeviceConnector
import connection.SelfDeviceConnector

/**
 * One object acts as self connector, device connector and data channel.
 */
interface BleLink : SelfDeviceConnector, DeviceConnector, BleDataChannel
