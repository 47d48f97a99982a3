/*
 * Feeds an album screen with the items of one file type, loaded and selected through a shared
 * TypeSelectViewModel. Between onCreate and onDestroy the presenter listens to BoxingViewModel
 * link states. A FAILED state sets errorState, which the composable content passes to
 * LinkErrorDialog.
 */
package com.ixnelia.obmevo.business.boxing.ui.album

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import com.ixnelia.obmevo.business.boxing.widget.LinkErrorDialog
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import com.ixnelia.obmevo.common.widget.album.AlbumItem as BaseAlbumItem
import com.ixnelia.obmevo.common.widget.album.BaseAlbumPresenter
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import link.LinkStatus
import report.BoxingViewModel
import report.StateListener

class BxSelectAlbumPresenter(private val fileType: Int) : BaseAlbumPresenter(), StateListener {

    private val errorState = mutableStateOf(false)

    /**
     * This runs on first use. It fetches the shared store keyed by the view model's canonical name
     * and binds this presenter to it. It then uses that store as the ViewModelStoreOwner, so
     * lookups against the same store return the same TypeSelectViewModel.
     */
    private val viewModelLazy = lazy {
        ShareVmManager.getViewModel(TypeSelectViewModel::class.java.canonicalName!!)
            .apply { bind(this@BxSelectAlbumPresenter) }
            .let { viewModel ->
                ViewModelProvider(
                    owner = viewModel,
                    factory = ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)
                )
                    .get(TypeSelectViewModel::class.java)
            }
    }

    private val viewModel: TypeSelectViewModel by viewModelLazy

    override fun isAllSelected(): Boolean = fileType == 41

    override fun onCreate() {
        super.onCreate()
        BoxingViewModel.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BoxingViewModel.removeListener(this)
    }

    override val content: (@Composable () -> Unit)
        get() = {
            LinkErrorDialog(errorState)
        }

    override suspend fun loadItems(): List<BaseAlbumItem> {
        // Loading is delegated to the view model, and each loaded GroupSendBean is wrapped in a
        // BxAlbumItem.
        return viewModel.loadMappedItems(fileType) { BxAlbumItem(it) }
    }

    override fun setSelection(src: List<BaseAlbumItem>, select: Boolean) {
        // Selection is written to the underlying beans inside runWhenReady, and items that are not
        // BxAlbumItem are skipped. Each wrapper's selectedState is not touched here.
        viewModel.runWhenReady {
            src.forEach { item ->
                if (item is BxAlbumItem) {
                    item.item.setSelected(select)
                }
            }
        }
    }

    override fun onStateChanged(fromState: LinkStatus?, toState: LinkStatus?) {
        // Only a move to FAILED sets the flag, and this listener never clears it.
        if (toState == LinkStatus.FAILED) {
            errorState.value = true
        }
    }
}
