/*
 * Full-screen scanner screen reached through its route. It builds the view model and the camera
 * controller lazily, feeds camera frames into the view model, and shows the scanning content. It
 * returns the view model's result as SCANNING_RESULT with RESULT_OK and then finishes. The is_hand
 * extra opens Wi-Fi settings at once, and onDestroy releases the camera.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.base.common.app.BaseActivity
import com.ixnelia.obmevo.business.boxing.utils.camera.CameraXController
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.common.widget.utils.componentViewModel

@Route(path = "/boxing/captureQrcode")
class ScanningQrCodeActivity : BaseActivity("BX-BOXING") {

    companion object

    private val viewModel by lazy {
        componentViewModel(ScanViewModel::class.java)
    }


    /**
     * Created on first access, which also builds the view model so frames reach it from the first
     * one onward.
     */
    private val cameraX by lazy {
        CameraXController(this, this).apply {
            initCamera()
            setFrameListener(viewModel)
        }
    }

    override fun isTransparentBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setBxContent(isTransparent = true) {
            ScanningQrCodeContent(it, cameraX = cameraX)
        }

        // Assigned in every onCreate so the listener captures the current activity; scanned text
        // and manualConnect both end the screen.
        viewModel.resultListener = { scannedText ->
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("SCANNING_RESULT", scannedText)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        if (intent.getBooleanExtra("is_hand", false)) {
            launchWifiSettings(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraX.release()
    }

    private fun launchWifiSettings(context: Context) {
        viewModel.openWifiSettings(context)
    }
}
