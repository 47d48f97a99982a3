package com.ixnelia.obmevo.business.boxing

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import com.ixnelia.obmevo.business.boxing.permission.PermissionRequestDialog
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.LoadState
import com.permissionx.guolindev.dialog.RationaleDialog
import org.robolectric.shadows.ShadowDialog
import com.ixnelia.obmevo.business.boxing.widget.exchange.sender.ExSenderActivity
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectActivity
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectViewModel2
import com.meizu.datamigration.device.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.SpaceCheckViewModel
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import com.ixnelia.obmevo.common.widget.album.AlbumSelectionViewModel
import com.ixnelia.obmevo.common.widget.album.CheckResult
import com.ixnelia.obmevo.common.widget.album.SelectAlbumActivity

/**
 * The old phone's selection screen: the kinds the old phone holds are listed with their counts and sizes, and
 * ticking one adds its size to the selection the send button needs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class TypeSelectTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppStart.oldPhoneWithService(app)
    }

    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<TypeSelectActivity>>()

    private fun open(intent: Intent): TypeSelectActivity =
        Robolectric.buildActivity(TypeSelectActivity::class.java, intent).setup().also { screens += it }.get()

    /** The user leaves the screen, which releases the view models it shares. */
    @org.junit.After
    fun leave() {
        screens.forEach { it.get().finish(); it.pause().stop().destroy() }
    }

    private fun photo(name: String, bytes: Int) {
        val dir = File(app.getExternalFilesDir(null)!!.parentFile, "DCIM").apply { mkdirs() }
        val file = File(dir, name).apply { writeBytes(ByteArray(bytes) { 7 }) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", file.absolutePath)
            put("title", name)
            put("_display_name", name)
            put("_size", bytes)
            put("mime_type", "image/jpeg")
        })
    }

    private fun idle(activity: TypeSelectActivity) {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
        Screen.texts(activity)
    }

    @Test
    fun photosListedWithCountAndSizeAndUnticked() {
        photo("a.jpg", 3 * 1024 * 1024)
        photo("b.jpg", 1024 * 1024)
        val intent = Intent(app, TypeSelectActivity::class.java).putExtra("remoteFreeStorage", 100_000_000_000L)
        val activity = open(intent)
        idle(activity)
        val vm = ViewModelProvider(activity).get(TypeSelectViewModel2::class.java)
        val pic = vm.items.first { it.displayType == FileType.PIC }
        assertEquals(2, pic.count.value)
        assertEquals(4L * 1024 * 1024, pic.size.value)
        // A loaded kind starts ticked: the header counts its size and the send button is on.
        assertEquals(2, pic.selectCount.value)
        assertEquals(4L * 1024 * 1024, vm.selectedBytes)
        assertTrue(vm.getHasSelection())
        val texts = Screen.texts(activity)
        assertTrue(texts.any { it.startsWith(pic.sizeText) && it.endsWith(pic.countText) })

        vm.setItemSelected(pic, false)
        idle(activity)
        assertEquals(0, pic.selectCount.value)
        assertEquals(0L, vm.selectedBytes)
        assertEquals(4L * 1024 * 1024, vm.totalBytes)
        assertFalse(vm.getHasSelection())
    }

    /**
     * A tap on the photos opens the album; a photo unticked there and Back leave TypeSelect
     * with the count and size of the photo still picked.
     */
    @Test
    fun photoUntickedInTheAlbumLeavesTypeSelectCountAndSize() {
        photo("a.jpg", 3 * 1024 * 1024)
        photo("b.jpg", 1024 * 1024)
        val types = open(Intent(app, TypeSelectActivity::class.java).putExtra("remoteFreeStorage", 100_000_000_000L))
        idle(types)
        val pic = ViewModelProvider(types).get(TypeSelectViewModel2::class.java).items.first { it.displayType == FileType.PIC }
        assertEquals(2, pic.count.value)

        assertTrue(Screen.tap(types, app.getString(R.string.pic)))
        val started = shadowOf(types).nextStartedActivityForResult
        assertEquals(SelectAlbumActivity::class.java.name, started.intent.component!!.className)
        assertEquals(41, started.requestCode)
        screens.first().pause()
        val albumScreen = Robolectric.buildActivity(SelectAlbumActivity::class.java, started.intent).setup()
        val album = albumScreen.get()
        val albumVm = ViewModelProvider(album).get(AlbumSelectionViewModel::class.java)
        repeat(20) { if (albumVm.items.size < 2) idle(types) }
        albumVm.handleItemEvent(albumVm.items.indexOfFirst { it.path.endsWith("b.jpg") }, CheckResult(false))
        assertTrue(Screen.texts(album).contains(app.getString(R.string.has_choose) + " 1/2 " + app.getString(R.string.unit_x)))

        @Suppress("DEPRECATION") album.onBackPressed()
        assertTrue(album.isFinishing)
        albumScreen.pause().stop().destroy()
        screens.first().resume()
        repeat(20) { if (pic.selectCount.value != 1) idle(types) }
        assertEquals(1, pic.selectCount.value)
        assertEquals(3L * 1024 * 1024, pic.selectSize.value)
        assertTrue(Screen.texts(types).contains(pic.statusText))
    }

    /**
     * Contacts need their permission on both phones; the other phone has granted it. Refused on
     * this phone, the item keeps its guide and loads nothing; allowed on a second tap, the contacts
     * are counted.
     */
    @Test
    fun contactsLoadOnlyOnceThisPhoneGrantsTheirPermission() {
        val raw = app.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues().apply { put(ContactsContract.RawContacts.STARRED, 0) })!!
        app.contentResolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, android.content.ContentUris.parseId(raw))
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Person 1")
        })
        report.BoxingViewModel.postCallLiveData.value = com.ixnelia.obmevo.link.LinkFixtures.device("new")
        try { contactsAskedFor() } finally { report.BoxingViewModel.postCallLiveData.value = null }
    }

    private fun contactsAskedFor() {
        val types = open(Intent(app, TypeSelectActivity::class.java).putExtra("remoteFreeStorage", 100_000_000_000L))
        idle(types)
        val contacts = ViewModelProvider(types).get(TypeSelectViewModel2::class.java).items.first { it.displayType == FileType.CONTACT }
        assertEquals(LoadState.NEED_PERMISSION, contacts.state.value)

        fun askAndAnswer(allow: Boolean) {
            assertTrue(Screen.tap(types, app.getString(R.string.contract)))
            idle(types)
            // the program's explanation first, then the system's question
            assertTrue(ShadowDialog.getLatestDialog() is PermissionRequestDialog)
            assertTrue(Screen.tap(types, app.getString(R.string.to_open)))
            idle(types)
            val request = shadowOf(types).lastRequestedPermission
            assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_CONTACTS))
            // allowed, the system grants the whole contacts group
            if (allow) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            // the answer comes back as the system hands it to the activity
            val answer = Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) {
                    if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                })
            android.app.Activity::class.java.getDeclaredMethod(
                "dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java
            ).apply { isAccessible = true }
                .invoke(types, "@android:requestPermissions:", request.requestCode, android.app.Activity.RESULT_OK, answer, "answer")
            idle(types)
            // refused for good: the program's way to the settings, which the user declines
            (ShadowDialog.getLatestDialog() as? RationaleDialog)?.takeIf { it.isShowing }?.negativeButton?.performClick()
            idle(types)
        }

        askAndAnswer(allow = false)
        assertEquals(LoadState.NEED_PERMISSION, contacts.state.value)
        assertEquals(0, contacts.count.value)
        assertTrue(Screen.texts(types).contains(app.getString(R.string.contact_permission_guide_desc)))

        askAndAnswer(allow = true)
        repeat(10) { if (contacts.count.value == 0) idle(types) }
        assertEquals(1, contacts.count.value)
        assertTrue(Screen.texts(types).contains(contacts.statusText))
    }

    private fun openWithPhotos(remoteFree: Long): TypeSelectActivity {
        photo("a.jpg", 3 * 1024 * 1024)
        // The old phone has 64 GB free (4 KB blocks); the link has told where the other phone is.
        org.robolectric.shadows.ShadowStatFs.registerStats(
            android.os.Environment.getExternalStorageDirectory(), 16_000_000, 16_000_000, 16_000_000
        )
        report.BoxingViewModel.eventLiveData.value = device.DeviceInfo(address = "127.0.0.1")
        val intent = Intent(app, TypeSelectActivity::class.java).putExtra("remoteFreeStorage", remoteFree)
        val activity = open(intent)
        val vm = ViewModelProvider(activity).get(TypeSelectViewModel2::class.java)
        repeat(20) { if (!vm.getHasSelection()) idle(activity) }
        assertTrue(vm.getHasSelection())
        assertTrue(Screen.tap(activity, app.getString(R.string.send_data)))
        idle(activity)
        return activity
    }

    /** The space check the selection screen shares with its dialog, kept under its class name. */
    private fun spaceCheck(): SpaceCheckViewModel = ViewModelProvider(
        ShareVmManager.getViewModel(SpaceCheckViewModel::class.java.canonicalName!!),
        ViewModelProvider.AndroidViewModelFactory.getInstance(app)
    ).get(SpaceCheckViewModel::class.java)

    @Test
    fun newPhoneWithoutRoomStopsTheSend() {
        val activity = openWithPhotos(remoteFree = 10L * 1024 * 1024)
        val space = spaceCheck()
        assertTrue(space.dialogVisible.value)
        assertEquals(app.getString(R.string.new_phone) + app.getString(R.string.device_space_not_enough), space.dialogTitle.value)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun roomOnBothPhonesSends() {
        val activity = openWithPhotos(remoteFree = 100L * 1024 * 1024 * 1024)
        assertFalse(spaceCheck().dialogVisible.value)
        val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(ExSenderActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
