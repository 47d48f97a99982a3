package com.ixnelia.obmevo.business_base.link.service

import device.DeviceInfo

/**
 * 设备列表监听器
 */
interface DeviceListListener {
    /**
     * 获取到的设备列表信息回调
     */
    fun onDevicesFound(devices: List<DeviceInfo>?)

    /**
     * 查询列表出错回调
     * @param code int, 错误码
     * @param msg String, 错误原因
     */
    fun onError(code: Int, msg: String)
};
