package app.heartbeat

/**
 * Fields declared val can only be changed through copy(). With the defaults, the 1000 ms reply
 * timeout ends before the next beat is due 2000 ms later.
 */
data class HeartbeatConfig(
    /**
     *  当有新的连接加入时的策略
     */
    var clientJoinStrategy: ClientJoinStrategy = ClientJoinStrategy.KeepConnectWhenNewJoin,
    /**
     * TCP 端口号
     */
    var tcpPort: Int = 30000,
    /**
     * 客户端连接超时时间
     */
    val connectionTimeOut: Int = 10000,
    /**
     * 客户端读写超时时间
     */
    val readWriteTimeOut: Int = 10000,
    /**
     * 是否允许重试
     */
    var allowRetry: Boolean = true,
    /**
     * 是否允许客户端 Server 端断开连接之后进行重试
     */
    var autoReconnect: Boolean = true,
    /**
     * 发送 Beat 后，收不到反馈时，是否丢弃客户端
     */
    var disconnectClientWhenTimeout: Boolean = true,
    /**
     * 客户端最大重连次数
     */
    var retryTimes: Int = 3,
    /**
     * 客户端心跳发送间隔(ms)
     */
    var beatIntervalInMills: Long = 2000L,
    /**
     * 客户端心跳等待回复的超时时长(ms)
     */
    var beatTimeoutInMills: Long = 1 * 1000L,
    /**
     * 连续心跳超时的间隔时长(ms)
     */
    var beatTimeoutIntervalInMills: Long = 200L,
    /**
     * 上一次 Socket 关闭之后，多长时间内进行重连动作(ms)
     */
    var retryWaitTimeInMills: Long = 30000L,
    /**
     * 开始发送心跳之前，是否需要满足一定的 index
     */
    var beatStartIndex: Int = 0,
    /**
     * 发送 udp ping 之前会有一个 delay
     */
    var pingTaskDelayInMills: Long = 2500L,
    /**
     * udp ping 校验超时时长
     */
    var pingTimeoutInMills: Int = 200,
    /**
     * 每次 udp ping 之间有一个 interval
     */
    var pingIntervalInMills: Long = 100L,
    /**
     * udp ping 最大失败次数
     */
    var maxPingFailedCount: Int = 500,
    /**
     * udp ping 最大成功次数
     */
    var maxPingSucceedCount: Int = 5,
    /**
     * 是否使用 UDP 作为客户端心跳发送
     */
    val isUdpHeartbeat: Boolean = true,
    /**
     * 数据包容纳最大字节数
     */
    val byteSize: Int = 100,
    /**
     * UDP 端口号
     */
    val udpPort: Int = 30002,
    /**
     * 该 socket 所允许的传输类型
     */
    val trafficClass: Int = 20,
    /**
     * 此套接字超时 0 表示无限超时。
     */
    val udpSoTimeout: Int = 2000
)
