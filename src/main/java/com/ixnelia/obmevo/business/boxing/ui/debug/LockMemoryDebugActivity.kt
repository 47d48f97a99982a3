/*
 * Empty Compose screen that looks up the shared debug view model under the class's canonical name
 * and logs it. The log line can then be compared with the instances that the launching screen
 * logs.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmActivity
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager

class LockMemoryDebugActivity : ShareVmActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { }
        // The !! throws if the class has no canonical name. The returned object is bound to this
        // activity and then used as the store for ViewModelProvider.
        val viewModel = ShareVmManager.getViewModel(DebugViewModel::class.java.canonicalName!!).apply {
            bind(this@LockMemoryDebugActivity)
        }.let {
            ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application))
                .get(DebugViewModel::class.java)
        }
        Log.i("DEBUG_TAG", "activity:$this onCreate, viewModel3 = $viewModel")
    }
}
