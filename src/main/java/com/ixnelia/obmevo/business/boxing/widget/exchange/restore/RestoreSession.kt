package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import app.boxing.RestoreState
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback

interface RestoreSession : TransferCallback {

    /**
     * Supplies the backend that performs app-data and file restores.
     */
    fun bindServer(server: RestoreBackend)

    /**
     * Entries are typed as RestoreFile, the same type onFileUpdated receives.
     */
    val fileList: List<RestoreFile>

    /**
     * 停止
     */
    fun release()

    /**
     * 恢复
     */
    fun unlockFile(restoreKey: String, fixedFileUrl: String? = null): Boolean

    /**
     * 添加进度监听
     */
    fun addCallback(callback: RestoreListener2)

    /**
     * Marks the package's app data as failed.
     */
    fun notifyAppdataFailure(pkgName: String)

    /**
     * 进度回调
     */
    fun onFileUpdated(file: RestoreFile) {}

    /**
     * Current state; listeners added through addCallback get transitions as from/to pairs.
     */
    val state: RestoreState

}
