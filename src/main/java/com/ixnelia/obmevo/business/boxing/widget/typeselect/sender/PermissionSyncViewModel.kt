/*
 * Runs the permission handshake with the peer device over PusherManager push messages.
 * checkPermission stores the bean and returns early if it can skip. Otherwise it reports the bean
 * through beanCheckedCallback and pushes a request carrying the type code as bytes. The listener,
 * registered in init and removed in onCleared, turns an incoming request into remoteListCallback
 * with the group's permission names. It turns an incoming reply, which replyFromRemote sends, into
 * requestDataCallback with the stored bean.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import androidx.lifecycle.viewModelScope
import com.google.protobuf.ByteString
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import push.MessageHandler
import kotlinx.coroutines.launch
import message.PushMessage

class PermissionSyncViewModel : BaseViewModel("BX-BOXING") {

    /**
     * checkPermission must set this before a reply message arrives, because the reply branch reads
     * it.
     */
    lateinit var requestData: PermissionBean

    var beanCheckedCallback: ((PermissionBean) -> Unit) = {}
    var requestDataCallback: ((PermissionBean) -> Unit) = {}
    var remoteListCallback: ((List<String>) -> Unit) = {}

    // Declared before init, which registers it
    private val messageListener = object : MessageHandler {
        override fun handle(msg: PushMessage): ByteArray? {
            when (msg.code) {
                MessageTemplates.permissionRequestBuilder.code -> {
                    msg.data.also {
                        // The payload is the type code that requestRemote wrote with int2Bytes,
                        // read back here with bytes2Int.
                        val type = BaseTypeUtils.bytes2Int(it.toByteArray())
                        val group = PermissionSender.fromCode(type)
                        logInfo("permissionSync, request: $group")
                        // Callbacks are launched in viewModelScope rather than called directly on
                        // the handler's thread.
                        viewModelScope.launch {
                            remoteListCallback(group.permissions)
                        }
                    }
                }

                MessageTemplates.permissionReplyMessage.code -> {
                    logInfo("permissionSync, reply with requestData")
                    viewModelScope.launch {
                        requestDataCallback(requestData)
                    }
                }

            }

            // No response bytes are returned for any message code.
            return null
        }
    }

    init {
        PusherManager.registerMsgCallback(messageListener)
    }

    fun checkPermission(bean: PermissionBean) {
        // Stored even when the check is skipped, so a later reply still reports this bean.
        requestData = bean
        if (bean.canSkipCheck()) {
            logWarn("permissionSync, checkPermission skip")
            return
        }
        viewModelScope.launch {
            beanCheckedCallback(bean)
            requestRemote(bean)
        }
    }

    override fun onCleared() {
        PusherManager.removeMsgCallback(messageListener)
        super.onCleared()
    }

    fun replyFromRemote() {
        logDebug("permissionSync, replyFromRemote")
        PusherManager.push(MessageTemplates.permissionReplyMessage)
    }

    private fun requestRemote(bean: PermissionBean) {
        logDebug("permissionSync, requestRemote")
        // apply changes the template builder itself, so its data keeps the last requested type
        // code between calls.
        val requestMessage = MessageTemplates.permissionRequestBuilder.apply {
            BaseTypeUtils.int2Bytes(bean.type.code).let {
                setData(ByteString.copyFrom(it))
            }
        }.build()
        PusherManager.push(requestMessage)
    }
}
