/*
 * Opens the system-settings screen at its route. It creates its own view model and gives it the
 * shared TypeSelectViewModel, which holds the real selection. It then starts loading the file
 * groups for each type and sets the Compose content. The order in onCreate matters: loadFileGroups
 * reads the lateinit sourceViewModel, so that must be assigned first.
 */
package com.ixnelia.obmevo.business.boxing.widget.systemsetting

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager

@Route(path = "/boxing/systemSetting")
class SystemSettingActivity : AppBaseActivity() {

    /**
     * Kept as a Lazy, so the viewModel delegate declared at the bottom resolves it only on first
     * access, inside onCreate.
     */
    private val viewModelLazy = lazy { componentViewModel(SystemSettingViewModel::class.java) }

    override val isDoBackAction: Boolean get() {
        return false

    }

    override val isErrorDialogEnabled: Boolean get() {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuse the shared type-select view model so selections here are applied to it
        viewModel.sourceViewModel = run {
            val canonicalName = TypeSelectViewModel::class.java.canonicalName!!
            val owner = ShareVmManager.getViewModel(canonicalName)
            owner.bind(this)
            // The provider is built on the shared owner rather than on this activity, so the
            // TypeSelectViewModel comes from that owner's store and not from one scoped to this
            // screen.
            ViewModelProvider(
                owner,
                ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)
            ).get(TypeSelectViewModel::class.java)
        }
        viewModel.loadFileGroups()
        setBxContent { SystemSettingContent() }
    }

    private val viewModel by viewModelLazy

}
