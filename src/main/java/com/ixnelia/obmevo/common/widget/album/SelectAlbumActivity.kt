/*
 * Hosts the album selection screen. start keeps the caller's presenter weakly and launches the
 * activity; onCreate hands it to the view model, clears the duration cache, reloads selection and
 * sets the Compose content. The presenter's onDestroy runs only when destruction is not a
 * configuration change.
 */
package com.ixnelia.obmevo.common.widget.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixnelia.obmevo.base.common.app.BaseActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import java.lang.ref.WeakReference

/**
 * 选择列表入口页
 */
class SelectAlbumActivity : BaseActivity("BX-WIDGET") {

    private val viewModel: AlbumSelectionViewModel by lazy {
        componentViewModel(AlbumSelectionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        VideoMetadataUtils.clearDurationCache()

        // Runs again on recreation, so the presenter's onCreate can be called more than once, and
        // a collected presenter leaves listener null.
        viewModel.listener = presenterRef?.get()
        viewModel.listener?.onCreate()

        viewModel.reloadSelection()

        setBxContent {
            SelectAlbumContent()
            viewModel.listener?.content?.invoke()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            viewModel.listener?.onDestroy()
        }
    }


    companion object Launcher {
        private var presenterRef: WeakReference<AlbumPresenter>? = null

        fun start(context: Context, requestCode: Int, presenter: AlbumPresenter) {
            presenterRef = WeakReference(presenter)


            // startActivityForResult needs an Activity; any other context starts it without a
            // result.
            if (context is Activity) {
                context.startActivityForResult(
                    Intent(context, SelectAlbumActivity::class.java),
                    requestCode
                )
            } else {
                context.startActivity(Intent(context, SelectAlbumActivity::class.java))
            }

        }
    }
}
