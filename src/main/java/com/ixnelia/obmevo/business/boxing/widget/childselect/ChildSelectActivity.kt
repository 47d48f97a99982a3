/*
 * Hosts the child-selection screen. In onCreate it takes the shared TypeSelectViewModel holder
 * from ShareVmManager, binds it to this activity and uses it as the ViewModelStoreOwner to obtain
 * the TypeSelectViewModel instance. That instance becomes the source for ChildSelectViewModel,
 * which then gets the intent's file type and reloads its groups before the composed content is
 * set.
 */
package com.ixnelia.obmevo.business.boxing.widget.childselect

import android.graphics.Rect
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager

@Route(path = "/boxing/childSelect")
class ChildSelectActivity : AppBaseActivity() {

    /**
     * Lazy, so the view model is first resolved inside onCreate, after the activity exists.
     */
    private val childSelectViewModel by lazy {
        componentViewModel(ChildSelectViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if TypeSelectViewModel has no canonical name.
        val sourceViewModel =
            ShareVmManager.getViewModel(TypeSelectViewModel::class.java.canonicalName!!)

        sourceViewModel.bind(this)

        val factory =
            ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)

        val typeSelectVm =
            ViewModelProvider(
                sourceViewModel,
                factory
            ).get(
                TypeSelectViewModel::class.java
            )


        // 注入源头
        childSelectViewModel.sourceViewModel = typeSelectVm
        // A missing "fileType" extra reaches setFileType as -1.
        childSelectViewModel.setFileType(
            intent.getIntExtra(
                "fileType",
                -1
            )
        )

        // Groups are reloaded only after the source model and file type have been set.
        childSelectViewModel.reloadGroups()

        setBxContent { ChildSelectContent() }
    }

    fun onContentRectChanged(rect: Rect?) {

    }

    /**
     * Fixed at true, so error dialogs stay enabled whatever the screen's state.
     */
    override val isErrorDialogEnabled: Boolean
        get() {
            return true
        }


    override val isDoBackAction: Boolean
        get() = false
}
