package com.ixnelia.obmevo.common.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.common.widget.album.AlbumItem
import com.ixnelia.obmevo.common.widget.album.AlbumItemType
import com.ixnelia.obmevo.common.widget.album.AlbumPresenter
import com.ixnelia.obmevo.common.widget.album.AlbumSelectionViewModel
import com.ixnelia.obmevo.common.widget.album.CheckResult
import com.ixnelia.obmevo.common.widget.album.FileModel
import com.ixnelia.obmevo.common.widget.album.SelectAlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Album selection: counts and sizes follow item checks and select-all; the screen shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlbumSelectionTest {
    class Item(private val bytes: Long, selected: Boolean) : AlbumItem {
        override val selectedState: MutableState<Boolean> = mutableStateOf(selected)
        override val payload: Any = FileModel("/sdcard/DCIM/$bytes.jpg", 41)
        override val itemType = AlbumItemType.PIC
        override val path = "/sdcard/DCIM/$bytes.jpg"
        override fun size() = bytes
    }

    class Presenter(private val src: List<AlbumItem>) : AlbumPresenter {
        val selections = mutableListOf<Pair<Int, Boolean>>()
        override suspend fun loadItems() = src
        override fun setSelection(src: List<AlbumItem>, select: Boolean) {
            selections += src.size to select
        }
        override fun isAllSelected() = false
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private fun items() = listOf(Item(100, true), Item(2000, false), Item(30000, false))

    @Test
    fun countsFollowChecksAndSelectAll() {
        val presenter = Presenter(items())
        val vm = AlbumSelectionViewModel().apply { listener = presenter }
        vm.reloadSelection()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, vm.items.size)
        assertEquals("Has choose 1/3 Unit x", vm.getSelectedSummary(app))
        assertEquals(100L.toSizeUnit().toString(), vm.getSelectedSizeText(app))

        vm.handleItemEvent(1, CheckResult(true))
        assertTrue(vm.items[1].isSelected)
        assertEquals("Has choose 2/3 Unit x", vm.getSelectedSummary(app))
        assertEquals(2100L.toSizeUnit().toString(), vm.getSelectedSizeText(app))
        vm.handleItemEvent(2, "not a check")
        assertFalse(vm.isAllSelected())

        vm.toggleSelectAll()
        assertTrue(vm.isAllSelected())
        assertTrue(vm.items.all { it.isSelected })
        assertEquals(32100L.toSizeUnit().toString(), vm.getSelectedSizeText(app))
        vm.toggleSelectAll()
        assertEquals("Has choose 0/3 Unit x", vm.getSelectedSummary(app))
        assertTrue(vm.items.none { it.isSelected })
        assertEquals(listOf(1 to true, 3 to true, 3 to false), presenter.selections)
    }

    @Test
    fun emptyAlbumIsNeverAllSelected() {
        val vm = AlbumSelectionViewModel().apply { listener = Presenter(emptyList()) }
        vm.reloadSelection()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.isAllSelected())
        vm.toggleSelectAll()
        assertFalse(vm.isAllSelected())
    }

    /** The album screen opened by SelectAlbumActivity.start shows the selection summary. */
    @Test
    fun albumScreenShowsSelection() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val presenter = Presenter(items())
        SelectAlbumActivity.start(host, 7, presenter)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)

        val screen = Robolectric.buildActivity(SelectAlbumActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = composeTexts(screen.window.decorView)
        assertTrue(texts.toString(), texts.contains("Has choose 1/3 Unit x"))
    }

    private fun composeTexts(view: View): List<String> {
        val roots = mutableListOf<ViewRootForTest>()
        fun findRoots(v: View) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) findRoots(v.getChildAt(i))
        }
        findRoots(view)
        val out = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { collect(it) }
        }
        roots.forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }
}
