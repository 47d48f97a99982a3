/*
 * Joins self-connect, peer-connect and byte transfer into a single link type.
 */
package app.ble

import connection.DeviceConnector
import connection.SelfDeviceConnector
import device.DeviceInfo

interface BleLink : SelfDeviceConnector<DeviceInfo>, DeviceConnector<DeviceInfo>, BleDataChannel
