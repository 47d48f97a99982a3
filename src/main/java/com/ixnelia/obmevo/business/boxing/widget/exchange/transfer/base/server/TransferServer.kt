package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server

import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import com.ixnelia.obmevo.migration.base.FileBean
import app.transfer.group.TransGroup
import transfer2.ServerTransListener

/**
 * Sending side of a transfer session. It pushes file batches and a summary to the receiver, and
 * can ask the receiver for its summary.
 */
interface TransferServer {
    /**
     * 停止服务,不关闭服务
     * @param removeListener 是否移除数据传输监听
     * @param terminate 是否关闭服务当前进程
     */
    fun stopServer(removeListener: Boolean, terminate: Boolean, reason: String)

    /**
     * 设置数据传输监听
     * @param transferListener 数据传输监听
     */
    fun setTransferListener(
        transferListener: ServerTransListener?
    )

    /**
     *  发送文件列表
     * @param fileList 文件列表
     * @param lastFlag 是否为最后一批文件
     */
    fun sendFiles(
        fileList: List<TransGroup<FileBean>>,
        lastFlag: Boolean
    )

    /**
     * 发送数据统计摘要信息
     */
    fun sendSummary(summary: TransferSummary)

    /**
     * 触发获取接收端，数据统计摘要信息
     */
    fun requestSummary()
}
