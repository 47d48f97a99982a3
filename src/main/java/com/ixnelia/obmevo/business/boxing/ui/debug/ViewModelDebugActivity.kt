/*
 * Debug screen for the shared view model mechanism. It looks up the debug view model twice under
 * one key, logs both results, and offers a button that opens the lock-memory screen, which repeats
 * the lookup. Comparing the logged instances with the destroy log shows whether the shared store
 * returns one object across calls and across activities.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModelProvider
import com.ixnelia.obmevo.common.widget.base.BxTextButton
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmActivity
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager

class ViewModelDebugActivity : ShareVmActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                BxTextButton(text = "跳转子页面", onclick = {
                    startActivity(Intent(this@ViewModelDebugActivity, LockMemoryDebugActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                })
            }
        }
        // Each lookup binds this activity to the object returned for the key and then uses that
        // object as the store. ViewModelProvider.get returns the stored instance if the store
        // already holds one of that class.
        val viewModel = ShareVmManager.getViewModel(DebugViewModel::class.java.canonicalName!!).apply {
            bind(this@ViewModelDebugActivity)
        }.let {
            ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application))
                .get(DebugViewModel::class.java)
        }
        Log.i("DEBUG_TAG", "activity:$this onCreate, viewModel = $viewModel")
        // Uses the same key and class as above, so identical logged values mean the shared store
        // returned the same instance.
        val viewModel2 = ShareVmManager.getViewModel(DebugViewModel::class.java.canonicalName!!).apply {
            bind(this@ViewModelDebugActivity)
        }.let {
            ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application))
                .get(DebugViewModel::class.java)
        }
        Log.i("DEBUG_TAG", "activity:$this onCreate, viewModel2 = $viewModel2")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs this activity with its destroy, so its lifetime can be matched against the view
        // model log lines.
        Log.i("DEBUG_TAG", "activity:$this onDestroy")
    }
}
