/*
 * Measures the top and bottom system-bar insets for the area this view covers and reports them to
 * a listener whenever they change. Detectors form a singly linked chain headed by
 * passThroughDetector. Each real detector returns its own value when it is positive and otherwise
 * defers to the next, and the end of the chain yields 0. Insets are recomputed on every
 * window-insets dispatch, configuration change and layout, but only once the view has a height.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.WindowInsets
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.gyf.immersionbar.ImmersionBar
import kotlin.math.max

class AppInsertDetectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var windowInsets: WindowInsets? = null
    private var topInset: Int = 0
    private var bottomInset: Int = 0
    private val passThroughDetector = PassThroughDetector()
    /**
     * Points at the last node of the chain, where addDetector appends.
     */
    private var detectorChain: DetectorNode = passThroughDetector
    private var listener: LayoutBoundsListener? = null

    fun getListener(): LayoutBoundsListener? {
        return listener
    }

    fun setListener(value: LayoutBoundsListener?) {
        listener = value
    }

    init {
        addDetector(VisibleFrameDetector())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            addDetector(WindowInsertDetector())
        } else {
            addDetector(ImmersionBarDetector())
        }
    }

    /**
     * A PassThroughDetector is placed between any two real detectors so that each hop is logged.
     * After init on API 30 and up, the chain runs from the head to VisibleFrameDetector, then a
     * PassThroughDetector, then WindowInsertDetector, so the visible frame is tried first.
     */
    fun addDetector(detector: DetectorNode) {
        if (detectorChain !is PassThroughDetector) {
            val tail = PassThroughDetector()
            detectorChain.next = tail
            detectorChain = tail
        }
        detectorChain.next = detector
        detectorChain = detector
    }

    /**
     * Negative results are clamped to 0, and the listener is called only when either inset differs
     * from the last reported pair. For example, if the visible frame gives -1 for the top and the
     * window insets give 80, the top inset becomes 80.
     */
    fun updateInsets() {
        if (height <= 0) {
            Log.i("AppInsertDetectionView", "view not prepared, height = 0")
            return
        }
        val detectTop = passThroughDetector.detectTopInset()
        val detectBot = passThroughDetector.detectBotInset()
        Log.i("AppInsertDetectionView", "detect detectTop = $detectTop, detectBot = $detectBot")
        val newTopInset = max(0, detectTop)
        val newBottomInset = max(0, detectBot)
        if (topInset != newTopInset || bottomInset != newBottomInset) {
            topInset = newTopInset
            bottomInset = newBottomInset
            Log.i(
                "AppInsertDetectionView",
                "notify listener height = $height, topInsert = $topInset, botInset = $bottomInset"
            )
            listener?.onBoundsChanged(height, topInset, bottomInset)
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        Log.i("AppInsertDetectionView", "detection for window insets")
        // Kept so that WindowInsertDetector reads the insets of this dispatch rather than
        // rootWindowInsets.
        windowInsets = insets
        updateInsets()
        return super.onApplyWindowInsets(insets)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("AppInsertDetectionView", "detection for config changed")
        updateInsets()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.i("AppInsertDetectionView", "detection for layout")
        updateInsets()
    }

    @Keep
    inner class VisibleFrameDetector : DetectorNode() {

        /**
         * Returns -1 when the visible frame or this view has no size, which makes the callers
         * defer to the next detector.
         */
        private fun detectFromVisibleFrame(
            statusBar: Boolean,
            screenLocation: IntArray? = null,
            visibleFrame: Rect? = null,
        ): Int {
            val screenLocation = screenLocation ?: IntArray(2).also { getLocationOnScreen(it) }
            val visibleFrame = visibleFrame ?: Rect().also { getWindowVisibleDisplayFrame(it) }
            if (visibleFrame.width() <= 0 || visibleFrame.height() <= 0) {
                Log.i("AppInsertDetectionView", "can't find window visible frame")
                return -1
            }
            if (width <= 0 || height <= 0) {
                Log.i(
                    "AppInsertDetectionView",
                    "view bad size width = $width, height = $height"
                )
                return -1
            }
            // The top inset is the visible frame's top edge. The bottom inset is how far the
            // view's bottom edge reaches past the visible frame. For example, a view at screen y 0
            // with height 2400 and a frame bottom of 2280 gives 120.
            return when {
                statusBar -> visibleFrame.top
                else -> height + screenLocation[1] - visibleFrame.bottom
            }
        }

        override fun detectBotInset(): Int {
            return (detectFromVisibleFrame(false).let { insert ->
                when {
                    insert <= 0 -> next?.detectBotInset() ?: 0
                    else        -> insert
                }
            })
        }

        override fun detectTopInset(): Int {
            return detectFromVisibleFrame(true).let { insert ->
                when {
                    insert <= 0 -> next?.detectTopInset() ?: 0
                    else        -> insert
                }
            }
        }
    }

    /**
     * Used below API 30. It reports the library's navigation bar height only when the library
     * finds a navigation bar, and the library's status bar height for the top.
     */
    @Keep
    inner class ImmersionBarDetector : DetectorNode() {

        override fun detectBotInset(): Int {
            return when {
                ImmersionBar.hasNavigationBar(context) -> ImmersionBar.getNavigationBarHeight(context)
                else -> 0
            }.let { insert ->
                when {
                    insert <= 0 -> next?.detectBotInset() ?: 0
                    else        -> insert
                }
            }
        }

        override fun detectTopInset(): Int {
            return ImmersionBar.getStatusBarHeight(context).let { insert ->
                when {
                    insert <= 0 -> next?.detectTopInset() ?: 0
                    else        -> insert
                }
            }
        }
    }

    /**
     * Added only on API 30 and up, which the R-only calls below require.
     */
    @Keep
    inner class WindowInsertDetector : DetectorNode() {

        @RequiresApi(Build.VERSION_CODES.R)
        private fun detectFromWindowInsets(
            statusBar: Boolean,
            sourceInsets: WindowInsets? = null,
        ): Int {
            val sourceInsets = sourceInsets ?: rootWindowInsets
            val insets = sourceInsets.let {
                when {
                    // Ignoring visibility reports a bar's size even while the bar is hidden.
                    statusBar -> it.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
                    else       -> it.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                }
            }
            return when {
                statusBar -> insets.top
                else       -> insets.bottom
            }
        }

        override fun detectBotInset(): Int {
            return detectFromWindowInsets(false, windowInsets).let { insert ->
                when {
                    insert <= 0 -> next?.detectBotInset() ?: 0
                    else        -> insert
                }
            }
        }

        override fun detectTopInset(): Int {
            return detectFromWindowInsets(true, windowInsets).let { insert ->
                when {
                    insert <= 0 -> next?.detectTopInset() ?: 0
                    else        -> insert
                }
            }
        }
    }

    // Logs which detector is about to run and delegates to it.
    class PassThroughDetector : DetectorNode() {
        override fun detectBotInset(): Int {
            next?.let {
                Log.i("AppInsertDetectionView", "${it.javaClass.simpleName} detectBotInset")
            }
            return next?.detectBotInset() ?: 0
        }

        override fun detectTopInset(): Int {
            next?.let {
                Log.i("AppInsertDetectionView", "${it.javaClass.simpleName} detectTopInset")
            }
            return next?.detectTopInset() ?: 0
        }
    }

    /**
     * Every detector in this class returns either a positive inset of its own or the next node's
     * result, so a chain of them ends in a value of at least 0.
     */
    abstract class DetectorNode {
        internal var next: DetectorNode? = null

        abstract fun detectTopInset(): Int
        abstract fun detectBotInset(): Int
    }
}
