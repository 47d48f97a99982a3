package com.ixnelia.obmevo.business.boxing

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.ixnelia.obmevo.business.boxing.widget.childselect.ChildSelectActivity
import com.ixnelia.obmevo.business.boxing.widget.childselect.ChildSelectViewModel
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectActivity
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel2
import com.meizu.datamigration.device.Screen
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A kind with its own list (music) opens ChildSelect from TypeSelect; a song unticked there is
 * taken off the kind's count on TypeSelect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChildSelectTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppStart.oldPhoneWithService(app)
    }

    private fun song(name: String) {
        val file = File(Environment.getExternalStorageDirectory(), "Music/$name.mp3")
            .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096) { 3 }) }
        app.contentResolver.insert(android.net.Uri.parse("content://media/external/audio/media"), ContentValues().apply {
            put("_data", file.path); put("title", name); put("_display_name", "$name.mp3")
            put("_size", file.length()); put("date_modified", 1_700_000_000L)
        })
    }

    private fun idle(until: () -> Boolean) {
        repeat(40) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
    }

    @Test
    fun songUntickedInChildSelectLeavesTypeSelectCount() {
        song("alpha")
        song("beta")
        val typeScreen = Robolectric.buildActivity(
            TypeSelectActivity::class.java,
            Intent(app, TypeSelectActivity::class.java).putExtra("remoteFreeStorage", 100_000_000_000L)
        ).setup()
        val types = typeScreen.get()
        val vm = ViewModelProvider(types).get(TypeSelectViewModel2::class.java)
        val audio = vm.items.first { it.displayType == FileType.AUDIO }
        idle { audio.count.value == 2 }
        assertEquals(2, audio.selectCount.value)

        vm.openItem(types, audio)
        val childIntent = shadowOf(types).nextStartedActivity
        assertEquals(ChildSelectActivity::class.java.name, childIntent.component!!.className)
        assertEquals(42, childIntent.getIntExtra("fileType", -1))

        typeScreen.pause()
        val childScreen = Robolectric.buildActivity(ChildSelectActivity::class.java, childIntent).setup()
        val child = childScreen.get()
        val childVm = ViewModelProvider(child).get(ChildSelectViewModel::class.java)
        idle { childVm.getGroups().size == 2 }
        assertTrue(Screen.texts(child).contains(app.getString(R.string.has_choose) + " 2/2 " + app.getString(R.string.unit_x)))
        childVm.getGroups().first { it.fileBean.name!!.startsWith("beta") }.setSelected(false)
        idle { Screen.texts(child).contains(app.getString(R.string.has_choose) + " 1/2 " + app.getString(R.string.unit_x)) }
        assertTrue(Screen.texts(child).contains(app.getString(R.string.has_choose) + " 1/2 " + app.getString(R.string.unit_x)))

        child.finish()
        childScreen.pause().stop().destroy()
        typeScreen.resume()
        idle { audio.selectCount.value == 1 }
        assertEquals(1, audio.selectCount.value)
        assertEquals(2, audio.count.value)
        // The user leaves the screen, which releases the view models it shares.
        types.finish()
        typeScreen.pause().stop().destroy()
    }
}
