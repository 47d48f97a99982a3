package com.ixnelia.obmevo.business.boxing.service

import android.app.Application
import android.content.Intent
import com.ixnelia.obmevo.base.common.app.BaseService
import com.ixnelia.obmevo.base.common.utils.NetWorkUtils
import com.ixnelia.obmevo.business.boxing.utils.DeviceIdentity
import com.ixnelia.obmevo.migration.base.FileBean
import obmevo.device.DeviceInfo
import obmevo.device.LinkMode
import app.result.AppConfig2
import transfer2.ServerTransListener
import message.PushMessage
import device.DeviceInfo as RemoteDeviceInfo
import task.TaskResult
import token.TransToken
import app.transfer.group.TransGroup

/**
 * 连接设备、传输文件服务
 */
class MigrationService : BaseService("BX-BOXING", "MigrationService") {

    /**
     * 普通/状态通道管理
     */
    internal val transferManager by lazy {
        // Created on first use; onCreate touches it first through initialize.
        LinkServiceManager()
    }

    /**
     * 业务数据通道
     */
    private val sessionManager by lazy {
        TransferServiceManager()
    }

    /**
     * Values are strings, so the flags become "true"/"false"; the same map goes to both the link
     * manager and the data session.
     */
    private val deviceInfoMap by lazy {
        hashMapOf<String, String>().apply {
            // 本地设备系统
            set("osName", DeviceIdentity.osName())
            // 本地设备品牌
            set("deviceBrand", DeviceIdentity.deviceBrand())
            // 是否支持应用数据拆分传输
            set("supportAppDataSplit", AppConfig2.cacheEnabled.toString())
            // 是否支持克隆App
            set("supportAppClone", AppConfig2.encrypted.toString())
        }
    }

    /**
     * 发送普通文件或媒体文件等
     *
     * @param fileList
     */
    fun sendFileBatch(fileList: List<TransGroup<FileBean>>, lastFlag: Boolean) {
        sessionManager.addWorks(fileList, lastFlag)
    }

    /**
     * 手动连接设备
     *
     */
    fun connectToDevice(selfDeviceInfo: DeviceInfo, target: RemoteDeviceInfo) {
        transferManager.sendConnect(selfDeviceInfo, target)
    }

    /**
     * 取消连接
     *
     * The old phone lists the phones in reach again, to the link device listeners (a client-side
     * call; releasing the link is resetTransferManager's, which both sides call).
     */
    fun cancelConnection() {
        transferManager.restartDiscovery()
    }

    /**
     * 结果回调
     *
     * @param deviceInfo 远端设备信息
     */
    fun setDeviceInfoCallback(
        deviceInfo: ((RemoteDeviceInfo) -> Unit)? = null
    ) {
        transferManager.setDeviceInfoCallback(
            callback = deviceInfo
        )
    }

    /**
     * 启动连接
     *
     * @param linkMode 连接方式
     * @param isServer true: 服务端, false: 客户端
     * @param port 连接端口
     */
    fun startLink(
        linkMode: LinkMode, isServer: Boolean, port: Int, isCheckApkProto: Boolean
    ) {
        transferManager.sendInit(linkMode, isServer, port, isCheckApkProto)
    }

    /**
     * 初始化数据通道
     *
     * @param isServer true:服务端 false:客户端
     * @param serverIp 传输文件服务端ip地址(客户端使用)
     * @param context app的context
     * @param port 文件传输文件服务端端口号（可选）(客户端使用)
     * @param concurrency 传输并发数（可选）
     * @param sliceBufferCapacity 文件切片读取的缓存池大小（可选）
     * @param transToken 文件传输认证及配置信息
     */
    fun initSession(
        isServer: Boolean,
        serverIp: String?,
        context: Application,
        port: Int?,
        concurrency: Int?,
        sliceBufferCapacity: Long?,
        transToken: TransToken,
    ) =
        sessionManager.init(
            isServer,
            serverIp,
            context,
            port,
            concurrency,
            sliceBufferCapacity,
            transToken,
            deviceInfoMap
        )

    /**
     * 连接状态
     *
     * @return true 已连接 false 未连接
     */
    fun isRunning(): Boolean {
        return transferManager.isConnected
    }

    /**
     * 设置本地设备信息
     *
     * @param localDeviceInfo 本地设备信息
     */
    fun setLocalDeviceInfo(localDeviceInfo: DeviceInfo) {
        transferManager.sendDeviceInfo(localDeviceInfo)
    }

    fun registerListener(listener: ServerTransListener?) {
        sessionManager.setTransListener(listener)
    }

    override fun onCreate() {
        super.onCreate()
        // Registers this instance with ServiceLauncher so callers can reach the bound service.
        ServiceLauncher.attachService(this)
        transferManager.initialize(deviceInfoMap)

        // Measures traffic for this app's own uid.
        NetWorkUtils.init(applicationContext.applicationInfo.uid, 1)
        NetWorkUtils.registerSpeedListener(object : NetWorkUtils.SpeedCallBack {
            override fun onSpeed(up: Long, down: Long) {
                logInfo(
                    "transfer speed, up:" + up / 1024 / 1024 + "MB/s,down:" + down / 1024 / 1024 + "MB/s")
            }
        })
        NetWorkUtils.startMeasuringNetSpeed()
    }

    override fun onDestroy() {
        // The link is released and the session released without terminating and keeping its
        // listener, before speed measuring stops and the base service is torn down.
        resetTransferManager()
        releaseSession(removeListener = false, terminate = false)
        NetWorkUtils.stopMeasuringNetSpeed()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Asks ServiceLauncher to start the service again before this instance stops itself.
        ServiceLauncher.start(this)
        stopSelf()
    }


    /**
     * 开始数据传输
     */
    fun startSession() {
        sessionManager.startReceive()
    }

    /**
     * 结束数据传输
     */
    fun endSession() {
        // Only starts sending; the session is released through releaseSession.
        sessionManager.startSend()
    }

    /**
     * 发送消息
     */
    fun sendMessage(msg: PushMessage? = null, callBack: (TaskResult<PushMessage>) -> PushMessage ) {
        // The callback gets the task result and returns the PushMessage to use.
        sessionManager.sendSummary(msg, callBack)
    }

    fun resetTransferManager() {
        transferManager.sendStopLink()
    }

    fun releaseSession(removeListener: Boolean, terminate: Boolean) {
        sessionManager.destroy(removeListener, terminate)
    }


}
