package com.ixnelia.obmevo.common.widget.base.dialog

import android.app.ActivityManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.gyf.immersionbar.ImmersionBar
import com.ixnelia.obmevo.common.widget.base.dullClickable
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * Holds one dialog's settings and keeps the shown dialog in step with showDialog. The dialog is
 * not shown or dismissed while the activity is finishing or destroyed.
 */
class DialogState(
    val showDialog: MutableState<Boolean>,
    private val activity: AppCompatActivity,
) {
    private var dialogFragment: BxDialog? = null
    var outTouchDismiss: Boolean = true
    fun dismiss() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            // The reference is cleared before dismiss runs, so a later show() builds a new dialog even
            // if dismiss throws. runCatching swallows that exception.
            dialogFragment?.let {
                Log.i("CustomDialog", "dismiss dialog $it")
                dialogFragment = null
                runCatching {
                    it.dismiss()
                }
            }
        }
    }

    var bottomSheet: Boolean = false
    var content: @Composable () -> Unit = {}
    var margin = 18.dp

    fun genDialog(): BxDialog {
        return BxDialog().apply {
            animationType = alignment
            state = this@DialogState
            // dismissible is read only when the dialog is built. A new outTouchDismiss value takes
            // effect on the next show(), which always builds a new dialog.
            dismissible = outTouchDismiss
            content = {
                val context = LocalContext.current
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .dullClickable {
                            // The full-screen Box stands for the area outside the panel. Tapping
                            // it closes the dialog only when it is dismissible.
                            if (dismissible) {
                                showDialog.value = false
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        modifier = Modifier
                            .run {
                                // With wrapWidth the panel sizes to its content. Otherwise it
                                // fills the width, less margin on each side.
                                if (wrapWidth) this
                                else fillMaxWidth()
                            }
                            .padding(margin)
                            .background(
                                CommonLib.ColorSurfaceContainerLowest,
                                shape = shape
                            )
                            .align(alignment)
                            .dullClickable(onClick = {}),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        this@DialogState.content()
                        if (bottomSheet) {
                            // Keeps the sheet content above the navigation bar
                            Spacer(
                                modifier = Modifier
                                    .height(
                                        if (ImmersionBar.hasNavigationBar(context)) with(LocalDensity.current) { ImmersionBar.getNavigationBarHeight(context).toDp() }
                                        else 0.dp
                                    )
                                    .width(1.dp),
                            )

                        }
                    }
                }
            }
            // Resets showDialog first, so a dismissal from inside the dialog leaves the state
            // false before the caller's onDismiss runs.
            onDismissAction = {
                showDialog.value = false
                this@DialogState.onDismiss()
            }
        }
    }

    fun show() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Any current dialog is dismissed first, so each call shows a newly built dialog with
            // the current settings. Its dismiss action is cleared first, so replacing it neither
            // resets showDialog nor runs onDismiss.
            dialogFragment?.onDismissAction = {}
            dismiss()
            // Under monkey testing any open dialog is closed and nothing new is shown.
            if (ActivityManager.isUserAMonkey()) {
                Log.i("CustomDialog", "skip for monkey")
                return
            }
            if (dialogFragment == null) {
                dialogFragment = genDialog()
            }
            dialogFragment?.let {
                Log.i("CustomDialog", "show dialog $it")
                it.show(activity)
            }

        }
    }

    /**
     * Called on every recomposition of CustomDialog. While showDialog is true, each call replaces
     * the shown dialog.
     */
    fun sync() {
        if (showDialog.value)
            show()
        else
            dismiss()
    }

    var onDismiss: () -> Unit = {

    }

    var shape: RoundedCornerShape = RoundedCornerShape(24.dp)

    var alignment = Alignment.Center


    var wrapWidth: Boolean = false


}
