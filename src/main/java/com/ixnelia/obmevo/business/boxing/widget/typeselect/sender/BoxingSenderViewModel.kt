/*
 * Acts as one interceptor in the send chain. If prompting is enabled and the selected apps include
 * either of two fixed package names, it shows a prompt and holds the sender. Otherwise it passes
 * control straight on. confirmSend resumes the held sender. On a decline, those packages are first
 * removed from both the app list and the file groups.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import kotlinx.coroutines.launch
import app.transfer.group.firstEntry
import util.containsAny

class BoxingSenderViewModel :
    BaseViewModel("BX-BOXING"),
    SendAction {
    // 当前执行对象
    var activeSender: BoxingSender? = null
    // 设置, 选择MM和QQ应用时是否需要提示
    var promptEnabled = false
    // 是否显示提示
    val showPrompt = mutableStateOf(false)

    override suspend fun execute(sender: BoxingSender) {
        if (needShowPrompt(sender.transferState.appList)) {
            showPrompt.value = true
            activeSender = sender
        } else {
            // Clears any sender left from an earlier run, so a later confirmSend cannot resume it.
            activeSender = null
            sender.proceedNext()
        }
    }

    // 确认发送
    fun confirmSend(confirm: Boolean) {
        viewModelScope.launch {
            // The sender is taken and cleared before resuming, so a repeated confirmSend finds
            // null and every ?. call is skipped.
            val sender = activeSender
            activeSender = null

            if (!confirm) {
                sender?.transferState?.appList?.removeIf {
                    it.pkgName == "com.tencent.mm"
                }
                sender?.transferState?.appList?.removeIf {
                    it.pkgName == "com.tencent.mobileqq"
                }
                // A group is matched by the package of its first entry; groups are non-empty
                // because runTransfer has already removed empty ones.
                sender?.transferState?.groups?.removeIf {
                    it.firstEntry().pkgName == "com.tencent.mm"
                }
                sender?.transferState?.groups?.removeIf {
                    it.firstEntry().pkgName == "com.tencent.mobileqq"
                }
            }
            // The chain continues whether or not the user confirmed; on confirm the lists are left
            // as they were.
            sender?.proceedNext()
        }
    }

    fun needShowPrompt(appList: List<AppDataSelectBean>): Boolean {
        logInfo("needShowPrompt, appList: $appList")
        // When prompting is disabled, the answer is false whatever the list holds.
        return if (promptEnabled) {
            containsAny(
                appList.map { it.pkgName },
                arrayOf("com.tencent.mm", "com.tencent.mobileqq"),
            )
        } else {
            false
        }
    }

    companion object
}
