package com.meizu.datamigration.device

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.FileOutputStream

/**
 * What a person sees and does on a screen under Robolectric: the texts shown (Views and Compose),
 * a tap or a long press on a text, typing into a field, and a PNG of the window, with the dialogs shown over it.
 */
object Screen {

    /**
     * Runs the main looper until nothing is due. While frames come only with the clock (the start
     * command's screens, one of which may animate without end), one frame's time passes first.
     */
    fun idle() = if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
    else shadowOf(Looper.getMainLooper()).idle()

    /**
     * The activity's window, then the windows of its own dialogs and popups shown over it, bottom to
     * top. The windows of other activities (those below it are still shown: nothing stops them here)
     * and theirs are left out.
     */
    private fun windows(activity: Activity): List<View> {
        val root = activity.window.decorView
        val tokens = mutableSetOf(activity.window.attributes.token, root.windowToken)
        val out = mutableListOf(root)
        android.view.WindowManagerGlobal.getInstance().windowViews.forEach {
            val token = (it.layoutParams as? android.view.WindowManager.LayoutParams)?.token
            if (it !== root && it.isShown && it.isAttachedToWindow && token != null && token in tokens) {
                out += it
                tokens += it.windowToken
            }
        }
        return out
    }

    /** The texts the window shows, Views first, then Compose, in tree order. */
    fun texts(activity: Activity): List<String> {
        idle()
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is EditText && v.text.isEmpty() && !v.hint.isNullOrEmpty()) out += "[${v.hint}]"
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        for (root in windows(activity)) {
            walk(root)
            composeNodes(root).forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            }
        }
        return out
    }

    /** The addresses the window's shown WebViews were last asked to load (loadUrl), in tree order. */
    fun webUrls(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is WebView) shadowOf(v).lastLoadedUrl?.let { out += it }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows(activity).forEach { walk(it) }
        return out
    }

    /**
     * Taps the view or Compose node that shows [text] (or has it as its content description): a
     * finger's down and up at the view's centre, given to its window, or the node's click action.
     */
    fun tap(activity: Activity, text: String): Boolean = touch(activity, text, false)

    /** Presses the view or Compose node that shows [text] and holds it past the long-press timeout. */
    fun longPress(activity: Activity, text: String): Boolean = touch(activity, text, true)

    private fun touch(activity: Activity, text: String, long: Boolean): Boolean = touch(touchedWindow(activity), text, long)

    /** The window a finger's next touch goes to: the top one (a dialog takes the touches meant for the window below). */
    private fun touchedWindow(activity: Activity): View {
        // a person's taps are more than the screens' double-tap guard (400 ms) apart
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        return windows(activity).last()
    }

    private fun touch(root: View, text: String, long: Boolean): Boolean {
        findView(root) {
            (it is TextView && it.text.toString() == text) || it.contentDescription?.toString() == text
        }?.let { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            press(root, at[0] + v.width / 2f, at[1] + v.height / 2f, long)
            return true
        }
        val wanted = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        for (node in composeNodes(root)) {
            val shown = node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
            if (!shown) continue
            var n: SemanticsNode? = node
            while (n != null && n.config.getOrNull(wanted) == null) n = n.parent
            val action = (n ?: node).config.getOrNull(wanted) ?: continue
            action.action?.invoke()
            idle()
            return true
        }
        return false
    }

    /**
     * Taps the point [x], [y] (pixels) of the top window as a finger does, for what shows no text (a
     * photo in the album); the activity's window is its PNG's whole picture.
     */
    fun tapAt(activity: Activity, x: Float, y: Float): Boolean {
        press(touchedWindow(activity), x, y, false)
        return true
    }

    /** A finger's down and up at [x], [y] of the window [root]; [long] holds it past the long-press timeout. */
    private fun press(root: View, x: Float, y: Float, long: Boolean) {
        val down = android.os.SystemClock.uptimeMillis()
        fun send(action: Int) = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0).let {
            root.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN)
        // a long press: the finger stays past the long-press timeout while the looper runs
        if (long) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
            (ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()).toLong()))
        send(MotionEvent.ACTION_UP)
        // a list hands its item click on once the row's pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration().toLong()))
        idle()
    }

    /** Types [value] into the field whose text or hint is [field], or into the first field when it is null. */
    fun type(activity: Activity, field: String?, value: String): Boolean {
        idle()
        return type(windows(activity).last(), field, value)
    }

    private fun type(root: View, field: String?, value: String): Boolean {
        findView(root) {
            it is EditText && (field == null || it.hint?.toString() == field || it.text.toString() == field)
        }?.let { (it as EditText).setText(value); idle(); return true }
        for (node in composeNodes(root)) {
            val set = node.config.getOrNull(SemanticsActions.SetText) ?: continue
            val shown = node.config.getOrNull(SemanticsProperties.EditableText)?.text
            val label = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
            if (field == null || shown == field || label == field) {
                set.action?.invoke(AnnotatedString(value))
                idle()
                return true
            }
        }
        return false
    }

    /** Draws the window into a PNG file. */
    fun png(activity: Activity, file: File) {
        idle()
        val root = activity.window.decorView
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        windows(activity).drop(1).forEach { dialog ->
            canvas.save()
            canvas.translate((w - dialog.width) / 2f, (h - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun findView(v: View, match: (View) -> Boolean): View? {
        if (!v.isShown) return null
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun composeNodes(root: View): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        fun find(v: View) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        find(root)
        val out = mutableListOf<SemanticsNode>()
        fun collect(node: SemanticsNode) {
            out += node
            node.children.forEach { collect(it) }
        }
        roots.forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }
}
