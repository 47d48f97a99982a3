/*
 * Holds the file-category rows of a type-selection screen as Compose state and drives their
 * loading through the separate TypeSelectViewModel held in sourceViewModel. initItems builds and
 * sorts the rows, starts a backup for each row whose permission needs no check, and registers this
 * object for onTypesSelected. Those callbacks mark a row CACHED and run updateFromCache, which
 * reads a summary into the row, recomputes hasSelection and calls checkAllFinished.
 * sourceViewModel must be assigned before initItems or onCleared runs. A push listener registered
 * at construction marks the link FAILED when a cancel-transfer message arrives.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.router.RouterNavigator
import message.PushMessage
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.ui.album.BxSelectAlbumPresenter
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionBean
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionSender
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.album.SelectAlbumActivity
import sorting.GroupSorter
import kotlinx.coroutines.launch
import push.MessageHandler
import report.BoxingViewModel
import link.LinkStatus

class TypeSelectViewModel2 : BaseViewModel("BX-BOXING_TypeSelectViewModel"), TypeSelectListener {
    private val cacheListener = CacheMessageListener()
    val items = mutableStateListOf<TypeSelectBean>()
    /**
     * Lookup from category to row, filled by rebuildTypeIndex; onTypesSelected uses it to find the
     * row for an incoming category.
     */
    private val itemsByType = mutableMapOf<FileType, TypeSelectBean>()
    /**
     * Must be set before initItems or onCleared, or the lateinit access throws.
     */
    lateinit var sourceViewModel: TypeSelectViewModel

    init {
        PusherManager.registerMsgCallback(cacheListener)
    }

    override fun onCleared() {
        PusherManager.removeMsgCallback(cacheListener)
        super.onCleared()
        // The listener is removed here because initItems registered this object with
        // sourceViewModel.
        sourceViewModel.removeCallback(this)
    }

    val finished = mutableStateOf(false)

    var finishCallback: () -> Unit = {}

    /**
     * Runs from runLoadAction inside viewModelScope, so it is cancelled when the view model is
     * cleared.
     */
    var loadAction: suspend () -> Unit = { }
    private val hasSelection = mutableStateOf(false)

    fun setHasSelection(v: Boolean) {
        hasSelection.value = v
    }

    fun getHasSelection(): Boolean {
        return hasSelection.value
    }

    fun markFinished() {
        finished.value = true
    }

    val sizeLabel: String
        get() {
            // Integer division truncates, so 3,072,000 selected bytes give 100, and any total
            // under 30720 gives 0 before formatting.
            val result =
                items.sumOf { it.selectSize.value } / 30720
            return ResourceUtils.getString(R.string.transfer_need) + " " + GroupSorter.formatDuration(
                result,
                true
            )
        }

    /**
     * Returns null for every message, and its only effect is on a cancel-transfer message whose
     * code and id both match the template.
     */
    class CacheMessageListener : MessageHandler {
        override fun handle(msg: PushMessage): ByteArray? {
            if (msg.code == MessageTemplates.cancelTransferMessage.code &&
                msg.id == MessageTemplates.cancelTransferMessage.id
            ) {
                BoxingViewModel.currentState = LinkStatus.FAILED
            }
            return null
        }
    }

    fun runLoadAction() {
        // Does nothing until at least one row has a selected entry.
        if (!getHasSelection()) {
            return
        }
        viewModelScope.launch {
            loadAction()
        }
    }

    fun openItem(context: Context, bean: TypeSelectBean) {
        if (!bean.hasSubPage) return
        // A row opens only after a successful load.
        if (bean.state.value != LoadState.SUCCESS) return

        bean.setSelected(true)
        // Setting CACHED lets the next updateFromCache pass its guard and refresh this row's
        // figures when the user returns.
        bean.state.value = LoadState.CACHED

        when (bean.displayType) {
            FileType.PIC -> SelectAlbumActivity.start(
                context,
                41,
                BxSelectAlbumPresenter(41)
            )

            FileType.VIDEO -> SelectAlbumActivity.start(
                context,
                43,
                BxSelectAlbumPresenter(43)
            )

            FileType.SETTING -> RouterNavigator.openSystemSetting(context)
            else -> {
                // Takes the first id only, so the category must map to at least one id or indexing
                // throws.
                val fileTypes = bean.displayType.toFileTypeIds()
                RouterNavigator.openChildSelect(context, fileTypes[0])
            }
        }
    }

    fun updateAllFromCache() {
        viewModelScope.launch {
            items.forEach { updateFromCache(it) }
        }
    }

    /**
     * States are compared by order, so a row in any state before CACHED is skipped. A row already
     * UPDATING or later is skipped too, unless it is the settings row.
     */
    fun updateFromCache(bean: TypeSelectBean, callback: (() -> Unit)? = null) {
        val pre = bean.state.value
        if (bean.state.value < LoadState.CACHED) return
        // Only the settings item may be refreshed again while an update is running
        if (bean.state.value >= LoadState.UPDATING && bean.displayType != FileType.SETTING) {
            return
        }
        bean.state.value = LoadState.UPDATING
        viewModelScope.launch {
            val fileTypes = bean.displayType.toFileTypeIds()
            logInfo("start updateFromCache type = ${bean.displayType}, fileTypes = $fileTypes")
            // The settings row has its own summary source, and every other category shares
            // loadCacheSummary.
            val summary: CacheSummary = if (bean.displayType != FileType.SETTING) {
                sourceViewModel.loadCacheSummary(fileTypes)
            } else {
                sourceViewModel.loadSettingSummary(fileTypes)
            }
            logInfo("end updateFromCache: type = ${bean.displayType}, summary = $summary")
            if (summary.count > 0) {
                bean.count.value = summary.count
                bean.size.value = summary.size
                bean.selectCount.value = summary.selectCount
                bean.selectSize.value = summary.selectSize
                bean.state.value = LoadState.SUCCESS
            } else {
                bean.reset()
                if (pre == LoadState.CACHED) {
                    bean.state.value = LoadState.EMPTY
                }
            }
            // Selection is recomputed after every refresh because the summary may have changed the
            // row's selected count.
            refreshSelection()
            callback?.invoke()
        }
    }

    fun refreshSelection() {
        // With no rows the sum would also be 0, so this branch gives the same result as the line
        // below.
        if (items.isEmpty()) {
            setHasSelection(false)
            return
        }
        setHasSelection(items.sumOf { it.selectCount.value } > 0)
    }

    override fun onTypesSelected(fileTypes: List<Int>) {
        for (id in fileTypes) {
            // Ids with no category, or categories with no row (such as calendar when it was not
            // added), are skipped.
            val category = categoryOf(id) ?: continue
            val slot = itemsByType[category] ?: continue
            // Forces CACHED so updateFromCache accepts the row whatever state it was in.
            slot.state.value = LoadState.CACHED
            // Every completed refresh checks whether all rows are loaded, so finishCallback can
            // run more than once.
            updateFromCache(slot) {
                checkAllFinished()
            }
        }
    }

    val totalBytes: Long
        get() = items.sumOf { it.size.value }

    val selectedBytes: Long
        get() = items.sumOf { it.selectSize.value }

    fun checkAllFinished() {
        val list = items.filter { it.isLoaded() }
        logInfo("finish size ${list.size} all size:${items.size}")
        // With no rows both counts are 0, so finishCallback still runs.
        if (list.size == items.size) {
            finishCallback()
        }
    }

    /**
     * Orders by the FileType declaration order, so display order comes from the enum, not from the
     * order rows are added.
     */
    class TypeComparator : Comparator<TypeSelectBean> {
        override fun compare(o1: TypeSelectBean, o2: TypeSelectBean): Int {
            return o1.displayType.ordinal.compareTo(o2.displayType.ordinal)
        }
    }

    fun initItems() {
        // Rows are built once, so repeated calls do nothing, including skipping the callback
        // registration below.
        if (items.isNotEmpty()) return
        items.add(
            TypeSelectBean(
                FileType.CONTACT,
                R.mipmap.icon_type_contact,
                R.string.contract,
                false,
                permission = PermissionBean(
                    type = PermissionSender.CONTACT,
                    permissionDescId = R.string.contact_permission_guide_desc,
                )
            )
        )
        items.add(
            TypeSelectBean(
                FileType.SMS,
                R.mipmap.icon_type_sms,
                R.string.short_msg,
                false,
                permission = PermissionBean(
                    type = PermissionSender.SMS,
                    permissionDescId = R.string.sms_permission_guide_desc,
                )
            )
        )
        items.add(
            TypeSelectBean(
                FileType.CALL,
                R.mipmap.icon_type_calllog,
                R.string.call_record,
                false,
                permission = PermissionBean(
                    type = PermissionSender.CALL,
                    permissionDescId = R.string.calllog_permission_guide_desc,
                )
            )
        )
        // Calendar is offered only when running as a system app.
        if (Services.isSysApp()) {
            items.add(
                TypeSelectBean(
                    FileType.CALENDAR,
                    R.drawable.icon_type_calendar,
                    R.string.calendar,
                    false,
                    permission = PermissionBean(
                        type = PermissionSender.CALENDAR,
                        permissionDescId = R.string.calendar_permission_guide_desc,
                    )
                )
            )
        }
        items.add(TypeSelectBean(FileType.PIC, R.mipmap.icon_picture, R.string.pic, true))
        items.add(TypeSelectBean(FileType.VIDEO, R.mipmap.icon_video, R.string.video, true))
        items.add(TypeSelectBean(FileType.AUDIO, R.mipmap.icon_type_music, R.string.audio, true))
        items.add(TypeSelectBean(FileType.DOC, R.mipmap.icon_doc, R.string.document, true))
        items.add(TypeSelectBean(FileType.APP, R.mipmap.icon_type_app, R.string.app, true))
        // The settings row exists only when BoxingViewModel reports support.
        if (BoxingViewModel.isSupported()) {
            items.add(TypeSelectBean(FileType.SETTING, R.mipmap.icon_type_setting, R.string.setting, true))
        }
        if (items.size > 1) {
            items.sortWith(TypeComparator())
        }
        // The index is built after sorting and before loading starts, because onTypesSelected
        // reads it.
        rebuildTypeIndex()
        reloadSources()
        sourceViewModel.addCallback(this)
    }

    /**
     * Clears the source's earlier data first, then starts backups only for rows whose permission
     * allows skipping the check. The rest wait for onPermissionSync.
     */
    fun reloadSources() {
        sourceViewModel.clear()
        logInfo("loadAllData, linkedInSystemApp:${BoxingViewModel.isSupported()}")
        items.forEach {
            val fileTypes = it.displayType.toFileTypeIds()
            if (it.permission.canSkipCheck()) {
                sourceViewModel.startBackup(fileTypes)
            }
        }
    }

    fun onPermissionSync(permissionBean: PermissionBean) {
        permissionBean.doIfGranted {
            logInfo("permissionSync, loadData")
            val first =
                items.firstOrNull { item -> item.permission.type == permissionBean.type }
            if (first != null) {
                first.state.value = LoadState.LOADING
                sourceViewModel.startBackup(first.displayType.toFileTypeIds())
            }
        }
    }

    fun rebuildTypeIndex() {
        itemsByType.clear()
        // If two rows share a category, the later one wins.
        items.forEach { bean -> itemsByType[bean.displayType] = bean }
    }

    fun setItemSelected(bean: TypeSelectBean, selected: Boolean) {
        // The source is updated before the row, and hasSelection is recomputed last, so the
        // selection flag reflects both.
        viewModelScope.launch {
            val fileTypes = bean.displayType.toFileTypeIds()
            sourceViewModel.setTypesSelected(fileTypes, selected)
            bean.applySelection(selected)
            refreshSelection()
        }
    }


}
