/*
 * Collects timing milestones and byte counters for one transfer task; each timestamp stays -1
 * until its phase is reached, and the counters are atomic so several threads can add to them.
 */
package app.transfer.task

import java.util.concurrent.atomic.AtomicLong

/**
 * 传输描述统计信息
 */
class TransStatistics {
    //任务创建的时间戳
    var createTs : Long = System.currentTimeMillis()
    //成功握手的时间戳
    var handshakeTs : Long = -1
    //准备开始进行发送的时间戳
    var sendTs : Long = -1
    //任务成功结束的时间戳
    var endTs : Long = -1
    //传输总的字节数
    var proceedBytes: AtomicLong = AtomicLong(0)
    //对方应答的总的字节数
    var ackBytes: AtomicLong = AtomicLong(0)

    override fun toString(): String {
        return "createTs:$createTs,handshakeTs:$handshakeTs,sendTs:$sendTs,endTs:$endTs,proceedBytes:$proceedBytes"
    }


}
