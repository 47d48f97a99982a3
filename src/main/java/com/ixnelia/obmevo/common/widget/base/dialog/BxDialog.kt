/*
 * Shows a Compose lambda in a full-screen dialog fragment. onCreateDialog builds the dialog with
 * the dismissible setting, and onCreateView hosts content in a themed ComposeView. onStart
 * stretches the window, styles the system bars by state and chooses the window animation from
 * animationType. onDismiss runs onDismissAction. Callers must set the properties before show,
 * because dismissible is read when the dialog is created and state and animationType are read in
 * onStart.
 */
package com.ixnelia.obmevo.common.widget.base.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import com.gyf.immersionbar.ImmersionBar
import com.ixnelia.obmevo.common.widget.R
import com.ixnelia.obmevo.common.widget.theme.BxComposeTheme

/**
 * @Filename  BxDialog
 */
class BxDialog : AppCompatDialogFragment() {

    /**
     * Read only for bottomSheet in onStart; a null state styles the bars the same way as
     * bottomSheet false.
     */
    var state: DialogState? = null
    // Whether a touch outside or the back key may dismiss the dialog
    var dismissible = true
    var content: @Composable () -> Unit = {}
    var onDismissAction: () -> Unit = {}
    var animationType: Alignment = Alignment.Center

    override fun onStart() {
        super.onStart()
        // Matching the parent in both directions lets the ComposeView cover the whole window.
        dialog?.window?.let { window ->
            val attrs = window.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            window.setAttributes(attrs)
        }
        // Any exception from ImmersionBar is swallowed, so the window animation below is still
        // set.
        runCatching {
            // The bottom-sheet case also makes the navigation bar transparent and uses dark
            // navigation icons; the other case uses light icons.
            if (state?.bottomSheet == true) {
                ImmersionBar.with(this)
                    .transparentStatusBar()
                    .transparentNavigationBar()
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true).init()
            } else {
                ImmersionBar.with(this)
                    .transparentStatusBar()
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(false)
                    .init()
            }
        }

        // 根据动画类型设置不同的窗口动画
        when (animationType) {
            // The bottom alignments take the bottom animation style; any other value gets the
            // default one.
            Alignment.BottomStart, Alignment.BottomCenter, Alignment.BottomEnd -> {
                dialog?.window?.setWindowAnimations(R.style.BxBotDialogAnimation)
            }

            else -> {
                dialog?.window?.setWindowAnimations(R.style.BxDialogAnimation)
            }
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("BxDialog"," " + this + " onViewCreated")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i("BxDialog"," " + this + " onCreateDialog")
        // dismissible is read once here, so changing it after the dialog exists does not change
        // touch-outside cancelling.
        val dialog = AppCompatDialog(requireContext(), R.style.BxDialog)
        dialog.setCanceledOnTouchOutside(dismissible)
        // Returning true consumes the key event; this happens only for a back-key press while
        // dismissible is false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener shouldDismissOnBack(dialog ,keyCode, event)
        }
        return dialog
    }

    private fun shouldDismissOnBack(dialog:DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return !dismissible && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
    }

    private fun onScrimClicked(view: View) {
        dismiss()
    }

    @SuppressLint("CommitTransaction")
    fun show(activity: AppCompatActivity) {
        // Not added adds the fragment under its class name as tag; added but hidden shows it;
        // added and visible does nothing.
        if (!this.isAdded) {
            activity.supportFragmentManager.beginTransaction().apply {
                add(this@BxDialog, BxDialog::class.java.canonicalName)
            }.commit()
        } else if (this.isHidden) {
            activity.supportFragmentManager.beginTransaction().apply {
                show(this@BxDialog)
            }.commit()
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = requireContext().let { context ->
        ComposeView(context).apply {
            fitsSystemWindows = true
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Taps that reach the root ComposeView, and are not consumed by the composed content,
            // dismiss the dialog.
            setOnClickListener { view -> onScrimClicked(view) }
            setContent {
                // Both theme lambda arguments are ignored; only content is drawn inside the theme.
                BxComposeTheme(
                    enable = true
                ) { _, _ -> content() }
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("BxDialog"," " + this + " onDestroyView")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass finishes its dismiss handling, once for each dismissal
        // callback.
        onDismissAction()
    }

}
