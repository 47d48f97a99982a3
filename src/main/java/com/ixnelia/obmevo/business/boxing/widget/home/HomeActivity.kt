/*
 * Home screen that, during the setup wizard, redirects to the old-phone selection route; otherwise
 * it builds the new-phone and old-phone buttons and a version-dependent menu button. Privacy
 * consent gates most work. checkLaunchFlow shows the first or newest policy dialog, and
 * presenter.onAgreed queues permission prompting, the update check and the poster animation for
 * the next idle moment. Both phone buttons rerun checkLaunchFlow while consent is missing, then
 * request permissions before opening their screens. Lifecycle callbacks clear exchange state on
 * resume, pair the update receiver with start and stop, and restore WLAN state on back.
 */
package com.ixnelia.obmevo.business.boxing.widget.home

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.analytics.TransferEventReporter
import app.notification.TransferNotificationManager
import app.router.RouterNavigator
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.app.BxConfigManager
import com.ixnelia.obmevo.business.boxing.utils.PagHelper
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.business.boxing.widget.about.AboutActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderViewModel
import com.ixnelia.obmevo.business.boxing.widget.link.oldphone.ClientLinkingActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity
import com.ixnelia.obmevo.business_base.link.manager.WlanStateManager
import com.ixnelia.obmevo.common.widget.base.setDullClickListener
import com.ixnelia.obmevo.common.widget.utils.AppForegroundTracker
import com.ixnelia.obmevo.common.widget.utils.clearViewModel
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import flyme.support.v7.widget.PopupMenu
import kotlinx.coroutines.runBlocking
import updater.UpdateChecker
import update.UpdateReceiverHelper

@Route(path = "/boxing/home")
class HomeActivity : HomeBaseActivity(), PopupMenu.OnMenuItemClickListener {
    companion object {
        private const val REQUEST_CODE_PERMISSION_MEDIA = 0
    }

    /**
     * Created on first access, which happens at the earliest in the idle handler or in onAgreed,
     * after setContentView.
     */
    private val presenter by lazy { componentViewModel(HomeViewModel::class.java) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish only schedules closing, so onCreate returns right after the redirect.
        if (BxConfigManager.isSetupWizard(this)) {
            logInfo("开机向导，双向升级到了首页，默认去旧机选择页面")
            RouterNavigator.openOldLinkSelect(this)
            finish()
            return
        }
        setContentView(R.layout.activity_home)
        //若为系统App，展示新机按钮
        if (Services.isSysApp()) {
            findViewById<View>(R.id.bx_btn_new)!!.apply {
                visibility = View.VISIBLE
                setDullClickListener {
                    onNewPhoneClicked()
                }
            }
        }
        // Filling and stroking the title text thickens its glyphs without needing a bold font.
        findViewById<TextView>(R.id.bx_home_title)!!.paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 0.7f // 描边宽度（根据需要调整）
        }
        findViewById<View>(R.id.bx_btn_old)!!.setDullClickListener{ onOldPhoneClicked() }
        logError("home ${SysUtils.mFlymeVersionMajor}")
        findViewById<ImageView>(R.id.bx_home_menu)!!.let {
            // A popup menu is used only when isMeizu is true, the SDK is below TIRAMISU (API 33)
            // and mFlymeVersionMajor is at most 8. For example, mFlymeVersionMajor 9 or SDK 33
            // takes the else branch and opens AboutActivity directly.
            if (SysUtils.isMeizu && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && SysUtils.mFlymeVersionMajor <= 8) {
                it.setImageResource(R.mipmap.icon_home_more)
                it.setDullClickListener {
                    TransferEventReporter.onEventPage("click_more_options")
                    PopupMenu(this, findViewById(R.id.home_dialog_location)).apply {
                        setGravity(Gravity.START)
                        inflate(R.menu.menu)
                        setOnMenuItemClickListener(this@HomeActivity)
                    }.show()
                }
            } else {
                it.setDullClickListener {
                    TransferEventReporter.onEventPage("click_more_options")
                    startActivity(Intent(this, AboutActivity::class.java))
                }
            }
        }
        logInfo("setCompose..")
        val groupLayout = findViewById<ViewGroup>(R.id.bg_frame_layout)!!
        val pagHelper = PagHelper(groupLayout) { onPosterClick() }
        lifecycle.addObserver(pagHelper)
        // Returning false makes this a one-shot handler that runs once the main queue first goes
        // idle, so loading the policy state waits until the first layout work has been handled.
        Looper.myQueue().addIdleHandler {
            logInfo("on idle task run")
            presenter.activity = this
            presenter.loadPolicyState()
            false
        }
        // presenter.onAgreed is assigned before checkLaunchFlow runs below, so an agreement given
        // from the dialog already has this callback to call.
        presenter.onAgreed = {
            Looper.myQueue().addIdleHandler {
                requestPermissionsAndPrompt()
                checkUpdate()
                //队列中的首开动画需要在其他内容构建完成后加载
                pagHelper.loadAnimation()
                false
            }
        }
        checkLaunchFlow()
    }

    /**
     * When consent was never given, only the first dialog is shown. Otherwise the first dialog is
     * dismissed and checkNewestPolicy may revoke the agreed state until the newest policy is
     * accepted. runOnUiThread keeps the dialog on the main thread whichever thread the callback
     * arrives on.
     */
    fun checkLaunchFlow() {
        //if first agree
        if (!PrivacyPolicyHelper.isPrivacyAgreed()) {
            showFirstPolicyDialog(this) {
                presenter.setPolicyAgreed(true)
            }
        } else {
            dismissFirstDialog()
            checkNewestPolicy {
                presenter.setPolicyAgreed(false)
                runOnUiThread {
                    showNewestPolicyDialog(this) {
                        presenter.setPolicyAgreed(true)
                    }
                }
            }
        }
    }

    /**
     * Skips the check without consent. A dialog is shown only when the result code is 0 and info
     * reports an update; posting to the decor view moves it onto the UI thread.
     */
    fun checkUpdate() {
        if (!PrivacyPolicyHelper.isPrivacyAgreed()) return
        logInfo("checkUpdate")
        UpdateChecker.checkUpdate(this) { code, info ->
            if (code == 0 && info.mExistsUpdate) {
                window.decorView.post {
                    UpdateChecker.showUpdateInfo(this, info)
                }
            }

        }
    }

    /**
     * Without consent, the click only restarts the policy flow. With consent, the next screen
     * opens from the callback passed to requestNecessaryPermissions, after the event is reported.
     */
    fun onNewPhoneClicked() {
        if (!PrivacyPolicyHelper.isPrivacyAgreed()) {
            checkLaunchFlow()
            return
        }
        TransferEventReporter.onEventPage("click_new_phone")
        requestNecessaryPermissions {
            startActivity(Intent(this@HomeActivity, OldPhoneTypeSelectActivity::class.java))
        }
    }

    /**
     * Same gate as onNewPhoneClicked, but opens ClientLinkingActivity.
     */
    fun onOldPhoneClicked() {
        if (!PrivacyPolicyHelper.isPrivacyAgreed()) {
            checkLaunchFlow()
            return
        }
        TransferEventReporter.onEventPage("click_old_phone")
        requestNecessaryPermissions{
            startActivity(Intent(this@HomeActivity, ClientLinkingActivity::class.java))
        }
    }

    fun onPosterClick() {
        // Poster clicks currently do nothing.
    }


    /**
     * item is force-unwrapped, so a null item throws. Every branch returns false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.menu_item_about) {
            TransferEventReporter.onEventPage("click_about_this_phone")
            startActivity(Intent(this, AboutActivity::class.java))
            return false
        }
        if (item.itemId == R.id.menu_item_faq) {
            // Implicit intent for a fixed action string, started in a new task.
            var intent = Intent("flyme.intent.action.BACKUP_RESTORE")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        return false
    }


    /**
     * For the media request, each denied permission is only logged by name through the matching
     * index. No branch retries or blocks the flow.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logInfo("requestCode = [${requestCode}]")
        when (requestCode) {
            REQUEST_CODE_PERMISSION_MEDIA -> {
                grantResults.forEachIndexed { index, result ->
                    if (result == PackageManager.PERMISSION_DENIED) {
                        logInfo("permission refuse：${permissions[index]}")
                    }
                }
            }
        }
    }

    /**
     * Each return to the screen cancels a pending WLAN restore and drops both exchange view
     * models. runCatching swallows any failure from clearing them. The sync flag is recomputed
     * from the setup-wizard state, and the transfer notification is cancelled.
     */
    override fun onResume() {
        super.onResume()
        WlanStateManager.cancelRestore()
        runCatching {
            clearViewModel(ExSenderViewModel::class.java)
            clearViewModel(ExReceiverViewModel::class.java)
        }
        logInfo("HomeAct resume finished")
        AppFlags.setSyncEnabled(BxConfigManager.isSetupWizard(this))
        logInfo("reset fromWizard in homePage = ${AppFlags.isSyncEnabled()}")
        TransferNotificationManager.cancelNotification(this)
    }



    /**
     * Registration in onStart is paired with unregistration in onStop, so the receiver is active
     * only while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        UpdateReceiverHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        UpdateReceiverHelper.unregister(this)
    }

    /**
     * runBlocking holds the main thread until restoreDelayed(0) returns, then every tracked
     * activity is finished before the default back handling.
     */
    override fun onBackPressed() {
        runBlocking { WlanStateManager.restoreDelayed(0) }
        AppForegroundTracker.finishAll()
        super.onBackPressed()
    }



    /**
     * The body is empty, so this persistable variant writes nothing into either bundle.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
    }
}
