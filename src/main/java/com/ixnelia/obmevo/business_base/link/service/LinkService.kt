/*
 * Sets up and tracks a device-to-device link, either as the publishing server or as the connecting
 * client. initManager builds the managers, and which ones it builds depends on the LinkState
 * flags. publishNetwork (server) and connectToServer (client) then drive the rest through a chain
 * of callbacks. On the server, connectSelf publishes and starts a ServerTransManager, then checks
 * each incoming client in validateClientDevice. On the client, the connect step builds a
 * ClientTransManager and asks the server to validate through validateServer. Both sides then start
 * PusherManager and a heartbeat, and they exchange status ordinals over BLE. All status changes go
 * through onLinkStatusChange, and releaseManager tears everything down so that late callbacks find
 * isInitialized false and stop.
 */
package com.ixnelia.obmevo.business_base.link.service

import com.google.protobuf.ByteString
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.perf.BxPerf
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.business_base.link.manager.HeartbeatManager
import com.ixnelia.obmevo.business_base.link.manager.LinkManager
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.business_base.link.manager.TransManager
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import obmevo.device.DeviceInfo
import obmevo.device.LinkMode
import obmevo.device.LinkState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import listener.ConnectionListener
import logging.BaseLogger
import device.DeviceInfo as LinkDevice
import org.json.JSONObject
import message.PushMessage
import link.LinkError
import link.LinkStateParser
import link.LinkStatus
import task.TaskState
import token.ConnectionPhase
import token.TransToken
import transfer2.AbstractTransManager
import transfer2.ClientTransManager
import transfer2.ServerTransManager

/**
 * Holds one link session at a time. initManager must run before discover, publishNetwork or
 * connectToServer, because those act through linkManager, which is null until then (publishNetwork
 * dereferences it with !!).
 */
class LinkService : BaseLogger("BX-BIZ_LINK") {

    companion object

    private var isServer = false
    /**
     * The same value goes to the trans manager's init and to PusherManager.start on both sides.
     */
    private var port = 20000//作为服务端端口,作为客户端可视为目标端口
    private lateinit var extraMap: HashMap<String, String>
    /**
     * Passed unchanged into both trans manager inits as their session limit.
     */
    private var sessionLimit = LinkState.pollInterval
    private var maxTransferSize = 20971520L//20 MB

    /**
     * Holds a ServerTransManager after publishNetwork and a ClientTransManager after a successful
     * connectToServer; later code casts it to whichever type its path expects.
     */
    private var transManager: AbstractTransManager? = null

    private var localDeviceInfo: DeviceInfo? = null

    /**
     * Written from many asynchronous callbacks, so it is volatile; only onLinkStatusChange and its
     * callers change it, and validateClientDevice reads it to refuse a second client.
     */
    @Volatile
    var linkStatus = LinkStatus.UNAVAILABLE
        private set

    private var linkStatusListener: StatusListener? = null
    var connectCallback: ConnectionListener<LinkDevice>? = null
    var deviceCallback: ((LinkDevice) -> Unit)? = null
    private var deviceListener: ((LinkDevice) -> Unit)? = null

    var linkCallback: DeviceListListener? = null
    private var linkManager: LinkManager? = null

    private var bleLinkHelper: TransManager? = null
    private var pusher: TransManager? = null

    private var heartBeat: HeartbeatManager? = null

    /**
     * Cleared first in releaseManager so that publish callbacks arriving after teardown return
     * without acting.
     */
    var isInitialized = false
        private set

    /**
     * When true, validateClientDevice refuses any client whose protocolVersion is null or 0.
     */
    private var checkApkProto = false

    fun setDeviceListener(listener: ((LinkDevice) -> Unit)?) {
        deviceListener = listener
    }

    fun setLinkStatusListener(listener: StatusListener?) {
        linkStatusListener = listener
    }

    /**
     * setDeviceListener must have been given a non-null listener first: linkManager is null on
     * first use and after every releaseManager, so the `deviceListener!!` below always runs and
     * would throw otherwise.
     */
    fun initManager(
        linkMode: LinkMode,
        isServer: Boolean,
        port: Int,
        isCheckApkProto: Boolean,
        extraMap: HashMap<String, String>
    ) {
        logInfo("initManager(linkMode:$linkMode,isServer:$isServer) invoked")
        // Re-initialising releases the previous managers and resets the status before new ones are
        // built, so two sets of managers never run at once.
        if (isInitialized) {
            releaseManager()
        }

        this.extraMap = extraMap

        resetLinkStatus()

        this.isServer = isServer
        this.port = port
        this.checkApkProto = isCheckApkProto

        logInfo("initManager with linkMode $linkMode, linkStatus $linkStatus, isServer $isServer")

        // The BLE helper takes the opposite role (!isServer) from the pusher below, and its device
        // callback is empty; both are built only when the matching LinkState flag is set.
        if (LinkState.isScanning && bleLinkHelper == null) {
            this.bleLinkHelper = TransManager(Services.context, !isServer)
            bleLinkHelper?.fetchDeviceInfo { }
        }

        // The pusher keeps the same role as this side; sendBleMessage uses it on the client and
        // startPushListener on the server, and both do nothing when it is null.
        if (LinkState.isConnected && pusher == null) {
            this.pusher = TransManager(Services.context, isServer)
            this.pusher?.fetchDeviceInfo(deviceListener!!)
        }

        if (linkManager == null) {
            linkManager = LinkManager(linkMode, Services.context, isServer)
            linkManager?.fetchDeviceInfo(deviceListener!!)
        }

        if (heartBeat == null) {
            this.heartBeat = HeartbeatManager(isServer)
        }
        WlanStateManager.clearConnection()
        isInitialized = true
    }

    /**
     * From UNAVAILABLE, a FAILED or LINKED report is dropped, so the status has to pass through
     * AVAILABLE or INVITING first; for example UNAVAILABLE→LINKED is ignored, while
     * UNAVAILABLE→INVITING→LINKED notifies twice. The listener hears only real changes.
     */
    private fun onLinkStatusChange(status: LinkStatus) {
        logInfo("onLinkStatusChange,new:$status!!,old: $linkStatus")
        if (linkStatus == LinkStatus.UNAVAILABLE) {
            if (status == LinkStatus.FAILED || status == LinkStatus.LINKED) {
                return
            }
        }
        if (linkStatus != status) {
            linkStatus = status

            logInfo("notify link status $linkStatus changed")
            linkStatusListener?.onStatusChanged(linkStatus)
        }
    }

    fun discover() {
        logDebug("discover")
        // Success moves the status to AVAILABLE and calls onDevicesFound directly on the
        // callback's thread, whereas a failure sets FAILED and posts onError through MainScope.
        linkManager?.discoverDevices({ list ->
            onLinkStatusChange(LinkStatus.AVAILABLE)
            linkCallback?.onDevicesFound(list)
        }, { code, msg ->
            onLinkStatusChange(LinkStatus.FAILED)
            MainScope().launch {
                linkCallback?.onError(code, msg)
            }
        })
    }

    /**
     * The client side publishes over BLE and waits for the peer's device json,
     * the server side looks for the first BLE device and connects to it.
     */
    fun startBleLink(deviceInfo: ((LinkDevice) -> Unit)?) {
        // On the client, each received payload is decoded as UTF-8 JSON; missing keys come back as
        // empty strings or 0 from optString and optInt, and the numeric status is mapped by
        // LinkStateParser.
        if (!isServer) {
            bleLinkHelper?.connectSelf(object : ConnectionListener<LinkDevice?> {
                override fun onFailure(code: Int, extra: String) {
                    logDebug("ble publish failed with $code, $extra")
                }

                override fun onSuccess(result: LinkDevice?) {
                    logDebug("ble connected with device $result")
                    bleLinkHelper?.receiveData {
                        logDebug("ble receive " + String(it, Charsets.UTF_8) + "  ")
                        val json = JSONObject(String(it, Charsets.UTF_8))
                        val device = LinkDevice(
                            json.optString("id"),
                            json.optString("name"),
                            json.optString("url"),
                            -1,
                            LinkStateParser.parse(json.optInt("status"))
                        )
                        logDebug("ble receive device:$device")
                        deviceInfo?.invoke(device)
                    }
                }
            }, {
                logDebug("ble device:$it")
            })
        } else {
            bleLinkHelper?.discoverDevices({
                // Only the first discovered device is used; a null list leads to the explicit
                // NullPointerException below, and an empty list throws from get(0).
                val target: LinkDevice? = it?.get(0)
                logDebug("ble found with device $target")
                target ?: throw NullPointerException("target is null")
                bleLinkHelper!!.connect(
                    target,
                    object : ConnectionListener<LinkDevice?> {
                        override fun onFailure(code: Int, extra: String) {
                        }

                        override fun onSuccess(result: LinkDevice?) {
                            logDebug("ble connected with slave device $target")
                        }
                    }
                )
            }, { code, msg ->
                logDebug("ble connect() failed with $code, $msg")
            })
        }
    }

    /**
     * Server path. The third callback runs once publishing succeeds and prepares the transfer
     * side, while the listener's onSuccess runs for each client connection and leads to
     * validation.
     */
    fun publishNetwork(localDeviceInfo: DeviceInfo) {
        logInfo(" publishNetwork-${linkManager?.linkMode},server device $localDeviceInfo")

        this.localDeviceInfo = localDeviceInfo

        BxPerf.traceBegin("generateQR")
        // Created before connectSelf so that both callbacks below share the same instance.
        transManager = ServerTransManager()
        linkManager!!.connectSelf(
            object : ConnectionListener<LinkDevice?> {
                override fun onFailure(code: Int, extra: String) {
                    logError(" publish failed($connectCallback) for reason = [$code][$extra] ")
                    MainScope().launch {
                        connectCallback?.onFailure(code, extra)
                    }
                    onLinkStatusChange(LinkStatus.FAILED)
                }

                override fun onSuccess(result: LinkDevice?) {
                    // A connection that arrives after releaseManager is dropped.
                    if (!isInitialized) {
                        //already destory,ignore
                        return
                    }
                    //如果是点对点模式，result不为空，而且只接收一个客户端连接
                    //如果是通过无线接入点模式，需要消费自连接，此时result为空;消费其他设备的连接
                    logInfo(
                        "publishNetwork() ," +
                                "connection listener on success with device $result with status" +
                                " $linkStatus ," +
                                "linkMode:${linkManager?.linkMode}"
                    )

                    // In P2P mode a null result while LINKED means the client left, so FAILED is
                    // set; a non-null result while LINKED is a second client and is turned away; a
                    // null result while AVAILABLE and any result while FAILED are ignored. Only
                    // the remaining cases reach validation.
                    if (linkManager!!.linkMode == LinkMode.P2P) {
                        if ((linkStatus == LinkStatus.LINKED)) {
                            //p2p only one gc client can be linked
                            if (result == null) {
                                logError("p2p client disconnect!!")
                                onLinkStatusChange(LinkStatus.FAILED)
                            } else {
                                logError("only one gc can be linked to go")
                            }
                            return
                        } else if ((linkStatus == LinkStatus.AVAILABLE) && result == null) {
                            //only has connected,the state can be switched to available
                            logError("already ava with result=null")
                            return
                        } else if (linkStatus == LinkStatus.FAILED) {
                            logError("the current status is  failed,abort")
                            return
                        }
                    } else {//APX mode
                        logInfo("on ap publish success ,the client is always null")
                    }
                    // The failure lambda calls connectCallback directly, not through MainScope as
                    // the publish failure does.
                    validateClientDevice(transManager as ServerTransManager, { code, extra ->
                        connectCallback?.onFailure(code, extra)
                    }) { clientInfo ->
                        var clientDevice: LinkDevice? = null
                        // In AP mode the device is built from the validated client info, with the
                        // brand passed as both its second and third argument; in P2P mode the
                        // connected result is reused and gets a blank name replaced by the brand.
                        if (linkManager?.linkMode == LinkMode.AP) {
                            clientDevice = LinkDevice(
                                clientInfo.deviceId,
                                clientInfo.deviceBrand,
                                clientInfo.deviceBrand,
                                status = LinkStatus.LINKED
                            )
                        } else {//直P2P模式
                            clientDevice = result
                        }
                        clientDevice?.deviceInfo = clientInfo
                        if (clientDevice != null && (clientDevice.name.isEmpty() || clientDevice.name.isBlank())) {
                            clientDevice.name = clientInfo.deviceBrand
                        }
                        logInfo("onConnectionCallback($connectCallback) with clientInfo: $clientDevice,server:$localDeviceInfo")
                        connectCallback?.onSuccess(clientDevice)

                        // After a validated client: the pusher starts with no host, the status
                        // becomes LINKED, the server trans manager is terminated with false, and
                        // from then on the heartbeat's reports drive the status.
                        PusherManager.start(null, port)
                        onLinkStatusChange(LinkStatus.LINKED)
                        transManager!!.terminate(false)
                        heartBeat?.startServer {
                            logInfo("heartbeat link status changed $it")
                            onLinkStatusChange(it)
                        }
                    }
                }

            },
            { serverLocalDevice ->
                if (!isInitialized) {
                    // Publishing that finishes after releaseManager is ignored.
                    return@connectSelf
                }
                logInfo(" publishNetwork success with serverInfo:$serverLocalDevice")
                deviceCallback?.invoke(serverLocalDevice)
                //发布成功

                transManager!!.init(
                    serverLocalDevice.address,
                    Services.context,
                    port,
                    sessionLimit,
                    maxTransferSize,
                    Services.context.filesDir.path,
                    extraMap
                )

                onLinkStatusChange(LinkStatus.AVAILABLE)
                (transManager as ServerTransManager).startReceive()
                // startPushListener throws IllegalAccessException unless isServer is true, so this
                // path works only after initManager was called with isServer true.
                startPushListener {
                    // Each push payload is parsed as a link status ordinal. Only LINKED and FAILED
                    // change the status; other values are ignored.
                    val linkStatus = LinkStateParser.parse(it.trim().toInt())
                    if (linkStatus == LinkStatus.LINKED) {
                        onLinkStatusChange(LinkStatus.LINKED)
                    }
                    if (linkStatus == LinkStatus.FAILED) {
                        onLinkStatusChange(LinkStatus.FAILED)
                    }
                }

                BxPerf.traceEnd("generateQR")
            }
        )
    }

    /**
     * Client only. Each call runs a full BLE discovery, connects to the first device found and
     * sends the UTF-8 bytes of msg once the connection succeeds; with no pusher nothing is sent.
     */
    private fun sendBleMessage(msg: String) {
        if (isServer) throw IllegalAccessException("client side api,server can not invoked")
        pusher?.discoverDevices({
            val target: LinkDevice? = it?.get(0)
            logDebug("ble found with device $target")
            target ?: throw NullPointerException("target is null")
            pusher?.connect(
                target,
                object : ConnectionListener<LinkDevice?> {
                    override fun onFailure(code: Int, extra: String) {
                    }

                    override fun onSuccess(result: LinkDevice?) {
                        logDebug("ble connected with slave device $target")
                        pusher!!.sendData(msg.toByteArray(Charsets.UTF_8))
                    }

                }
            )
        }, { code, errorMsg ->
            logDebug("ble connect() failed with $code, $errorMsg")
        })
    }

    fun resetLinkStatus() {
        onLinkStatusChange(LinkStatus.UNAVAILABLE)
    }

    /**
     * Server only. The server publishes itself over BLE through the pusher and hands every
     * received payload, decoded as UTF-8, to replyCall.
     */
    private fun startPushListener(replyCall: (String) -> Unit) {
        if (!isServer) throw IllegalAccessException("server side api,client can not invoked")
        pusher?.connectSelf(object : ConnectionListener<LinkDevice?> {
            override fun onFailure(code: Int, extra: String) {
                logDebug("ble publish failed with $code, $extra")
            }

            override fun onSuccess(result: LinkDevice?) {
                logDebug("ble publish with device $result")
                pusher?.receiveData {
                    val msg = String(it, Charsets.UTF_8)
                    logDebug("ble received push msg:$msg")
                    replyCall.invoke(msg)
                }
            }
        }, {
            logDebug("ble device:$it")
        })
    }

    private fun serializeDevice(deviceInfo: DeviceInfo): String {
        return DeviceInfo.toJson(deviceInfo).toString()
    }

    /**
     * Teardown order: the flag is cleared first so that late callbacks stop, then the connection,
     * the pusher, the trans manager (terminated with true), the helpers and the heartbeat are shut
     * down. The BLE helper and the pusher are released only if their LinkState flag is still set
     * at this point.
     */
    fun releaseManager() {
        logInfo("unInitManager, isInit: $isInitialized")
        if (!isInitialized) {
            return
        }
        isInitialized = false

        stopConnection()

        PusherManager.terminate()

        transManager?.terminate(true)

        if (LinkState.isScanning) {
            bleLinkHelper?.release()
            bleLinkHelper = null
            logInfo("bleLinkHelper united")
        }

        if (LinkState.isConnected) {
            pusher?.release()
            pusher = null
            logInfo("pusher united")
        }

        linkManager?.let {
            it.release()
            linkManager = null
            logInfo("linkMgr united")
        }

        heartBeat?.let {
            it.stop()
            heartBeat = null
            logInfo("hearBeat stopped")
        }

        resetLinkStatus()
    }

    /**
     * Registers a reply handler that receives every task event from the server trans manager and
     * must return a PushMessage. A "connected" event records the client host, a "validate" event
     * accepts or refuses the client, and an EXCEPTION reports server busy. Every reply carries a
     * non-empty msg.
     */
    private fun validateClientDevice(
        transManager: ServerTransManager,
        onFail: ((Int, String) -> Unit)?,
        success: (DeviceInfo) -> Unit
    ) {
        logInfo("validateClientDevice() with server device $localDeviceInfo")
        // host reported by the "connected" message, attached to the device of the later "validate" message
        var clientHost: String? = null
        transManager.reply { remoteDeviceInfo ->
            logInfo(
                "validate client device with remoteDeviceInfo:$remoteDeviceInfo,data: " +
                        "${remoteDeviceInfo.data?.data?.toByteArray()?.decodeToString()}"
            )
            val builder = PushMessage.newBuilder()
            // Seconds: the field has 32 bits, which the millisecond clock overflows.
            builder.setTimestamp((System.currentTimeMillis() / 1000).toInt())
            if (remoteDeviceInfo.state == TaskState.CONNECTED && remoteDeviceInfo.data?.action == "connected") {
                val host = remoteDeviceInfo.data!!.host
                logInfo("client host $host")
                clientHost = host
            }
            if (remoteDeviceInfo.state == TaskState.RECEIVED && remoteDeviceInfo.data?.action == "validate") {
                val remoteDevice = DeviceInfo.fromJson(remoteDeviceInfo.data!!.data.toStringUtf8())
                logInfo("talk finished with remote device $remoteDevice,reply with local device: $localDeviceInfo")
                logInfo("protocolVersion:${remoteDevice.protocolVersion},isCheckApkProto:$checkApkProto")
                // The checks run in order: an existing LINKED client refuses first, then the
                // protocol check, and otherwise the client is accepted. For example, with
                // checkApkProto true and protocolVersion null, `?: 0` gives 0 and the client is
                // refused. Only an accepted client gets action "validate" and the server's device
                // JSON in its reply.
                if (linkStatus == LinkStatus.LINKED) {
                    onFail?.invoke(LinkError.AUTH_CLIENT_LIMIT.code, LinkError.AUTH_CLIENT_LIMIT.message)
                    logInfo("only allow one device connect,$remoteDevice request refuse")
                    builder.setMsg("only allow one device connect")
                    builder.setCode(remoteDeviceInfo.data!!.code)
                } else if (checkApkProto && (remoteDevice.protocolVersion ?: 0) == 0) {
                    onFail?.invoke(
                        LinkError.UPDATE_APK_UNKNOW_SUPPORT.code,
                        LinkError.UPDATE_APK_UNKNOW_SUPPORT.message
                    )
                    logInfo("can not check update apk,${remoteDevice.protocolVersion} and ${remoteDevice.appVersion}")
                    builder.setMsg("can not check update apk")
                    builder.setCode(remoteDeviceInfo.data!!.code)
                } else {
                    // The host comes from an earlier "connected" event; it stays null if none
                    // arrived first.
                    remoteDevice.host = clientHost
                    success.invoke(remoteDevice)
                    builder.setMsg("validate success")
                    builder.setAction("validate")
                    builder.setCode(remoteDeviceInfo.data!!.code)
                    builder.setData(
                        ByteString.copyFrom(serializeDevice(localDeviceInfo!!).toByteArray(Charsets.UTF_8))
                    )
                }
            }
            if (remoteDeviceInfo.state == TaskState.EXCEPTION) {
                logError("validate client failed with exception:${remoteDeviceInfo.state},msg:${remoteDeviceInfo.message}")
                onFail?.invoke(LinkError.AUTH_SERVER_BUSY.code, LinkError.AUTH_SERVER_BUSY.message)
            }
            if (builder.msg.isEmpty()) {
                builder.setMsg("default msg")
            }
            builder.build()
        }
    }

    /**
     * Client side. The client sends a "validate" request that carries its own device JSON and
     * needs localDeviceInfo, which connectToServer sets. A reply with action "validate" and code 0
     * succeeds only while the server's tskStatus is before PREPARED; for example, PREPARED itself
     * gives AUTH_SERVER_BUSY.
     */
    private fun validateServer(
        transManager: ClientTransManager,
        onFail: ((Int, String) -> Unit)?,
        success: (DeviceInfo) -> Unit
    ) {
        logInfo("validateServer()")
        val builder = PushMessage.newBuilder()
        builder.setTimestamp((System.currentTimeMillis() / 1000).toInt())
        builder.setAction("validate")
        builder.setMsg("client request to link")
        builder.setData(ByteString.copyFrom(serializeDevice(localDeviceInfo!!).toByteArray(Charsets.UTF_8)))
        val request = builder.build()
        transManager.sendMessage(request) { taskResult ->
            logInfo("validate server $taskResult")
            val reply = PushMessage.newBuilder()
            if (taskResult?.state == TaskState.RECEIVED && taskResult.data!!.action == "validate") {
                if (taskResult.data!!.code == 0) {
                    val data = taskResult.data!!.data.toStringUtf8()
                    logInfo("validateServer,server reply action = ${taskResult.data!!.action},data:$data}")
                    val serverDevice = DeviceInfo.fromJson(data!!)
                    if (serverDevice.tskStatus.ordinal >= ConnectionPhase.PREPARED.ordinal) {
                        onFail?.invoke(LinkError.AUTH_SERVER_BUSY.code, LinkError.AUTH_SERVER_BUSY.message)
                    } else {
                        success.invoke(serverDevice)
                    }
                } else {
                    onFail?.invoke(LinkError.AUTH_SERVER_BUSY.code, LinkError.AUTH_SERVER_BUSY.message)
                }
                // Once a validate reply has been handled, whether accepted or not, the client
                // trans manager is terminated with false.
                transManager.terminate(false)
                return@sendMessage reply.build()
            }
            // An EXCEPTION reports AUTH_NO_SERVER_ID; every other event just gets an empty reply.
            if (taskResult?.state == TaskState.EXCEPTION) {
                onFail?.invoke(LinkError.AUTH_NO_SERVER_ID.code, LinkError.AUTH_NO_SERVER_ID.message)
            }
            reply.build()
        }
    }

    fun disconnect() {
        logDebug("disconnect()")
        linkManager?.disconnect()
        // The status becomes AVAILABLE whether or not a link existed.
        onLinkStatusChange(LinkStatus.AVAILABLE)
    }

    fun stopConnection() {
        // The server closes its published link; the client disconnects from its target.
        if (isServer) {
            linkManager?.close()
        } else {
            linkManager?.disconnect()
        }
    }

    /**
     * Setting INVITING first moves the status off UNAVAILABLE, so the FAILED or LINKED reported
     * later is not dropped by onLinkStatusChange.
     */
    fun connectToServer(selfDeviceInfo: DeviceInfo, target: LinkDevice) {
        logDebug("connect2Server() with target $target,with selfDeviceInfo:$selfDeviceInfo")
        localDeviceInfo = selfDeviceInfo
        onLinkStatusChange(LinkStatus.INVITING)

        BxPerf.traceBegin("connectWiFi")

        linkManager?.connect(target, object : ConnectionListener<LinkDevice?> {
            override fun onFailure(code: Int, extra: String) {
                logError("connect failed with code $code, reason: $extra")
                onLinkStatusChange(LinkStatus.FAILED)
                MainScope().launch {
                    connectCallback?.onFailure(code, extra)
                }
                // Sent after FAILED has been set, so the server's push listener receives the
                // FAILED ordinal and switches its own status.
                sendBleMessage(linkStatus.ordinal.toString())
            }

            override fun onSuccess(serverDevice: LinkDevice?) {
                logInfo("connect success with info $serverDevice")
                if (serverDevice == null) {
                    logError("sth wrong!!!!!!the result is null")
                    connectCallback?.onFailure(LinkError.LOGIC_ERROR.code, LinkError.LOGIC_ERROR.message)
                    return
                }
                // The cache directory is cleared, and any previous trans manager is stopped,
                // before the new client trans manager uses that directory for storage.
                FileUtils.delDirectory(LinkState.cacheDir)
                transManager?.terminate(false)

                transManager = ClientTransManager()
                    .init(
                        serverDevice.address,
                        Services.context,
                        port,
                        sessionLimit,
                        maxTransferSize,
                        LinkState.cacheDir,
                        extraMap
                    )
                validateServer(transManager as ClientTransManager, { code, extra ->
                    connectCallback?.onFailure(code, extra)
                }) { linkedDeviceInfo ->
                    serverDevice.status = LinkStatus.LINKED
                    // The heartbeat starts only when the server address is known; its later
                    // reports can move the status away from LINKED.
                    serverDevice.address?.let { host ->
                        heartBeat?.startClient(host) {
                            logInfo("heartbeat link status changed $it")
                            onLinkStatusChange(it)
                        }
                    } ?: logWarn("heartbeat cannot start")
                    serverDevice.deviceInfo = linkedDeviceInfo
                    connectCallback?.onSuccess(serverDevice)

                    // This is sent before the switch to LINKED below, so it carries the ordinal of
                    // LINKED explicitly.
                    sendBleMessage(LinkStatus.LINKED.ordinal.toString())

                    onLinkStatusChange(LinkStatus.LINKED)

                    PusherManager.start(serverDevice.address, port)

                    // The address goes through a string template, so a null address becomes the
                    // text "null" in the token.
                    transManager!!.transToken = TransToken(
                        selfDeviceInfo.deviceId, linkedDeviceInfo.deviceId,
                        linkedDeviceInfo.transId, "${serverDevice.address}"
                    )
                    BxPerf.traceEnd("connectWiFi")
                }
            }
        })
    }
}
