package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.content.OperationApplicationException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.Groups
import android.provider.ContactsContract.RawContacts
import app.result.ErrorCode
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.message.contact.ContactsTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import providers.ContactsProvider
import providers.SystemProviders
import java.io.File

/** Contacts with their phones, mails, photo and groups: exported in slices, restored equal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactsTaskTest {
    private lateinit var app: Application
    private val resolver get() = app.contentResolver

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        SystemProviders.registerAll()
    }

    private fun addGroup(title: String): Long =
        ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, ContentValues().apply { put(Groups.TITLE, title) })!!)

    private fun addData(rawId: Long, mimetype: String, vararg values: Pair<String, Any?>) {
        resolver.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, rawId); put(Data.MIMETYPE, mimetype)
            values.forEach { (k, v) -> if (v is ByteArray) put(k, v) else put(k, v?.toString()) }
        })
    }

    private fun addContact(i: Int, groups: List<Long>, photo: ByteArray?) {
        val rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
            put(RawContacts.STARRED, i % 2)
        })!!)
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to "Person $i",
            StructuredName.GIVEN_NAME to "Person", StructuredName.FAMILY_NAME to "$i")
        addData(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to "1380000$i", Phone.TYPE to Phone.TYPE_MOBILE)
        addData(rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS to "p$i@example.org", Email.TYPE to Email.TYPE_WORK)
        photo?.let { addData(rawId, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO to it) }
        groups.forEach { addData(rawId, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID to it) }
    }

    /** Every contact as its name, starred flag, phones, mails, group titles and photo bytes. */
    private fun contacts(): Set<List<Any?>> {
        val titles = mutableMapOf<String, String>()
        resolver.query(Groups.CONTENT_URI, arrayOf("_id", "title"), null, null, null)!!.use { c ->
            while (c.moveToNext()) titles[c.getString(0)] = c.getString(1)
        }
        val byContact = sortedMapOf<Long, MutableList<String>>()
        val starred = mutableMapOf<Long, String>()
        resolver.query(RawContacts.CONTENT_URI, arrayOf("_id", "starred"), null, null, null)!!.use { c ->
            while (c.moveToNext()) { byContact[c.getLong(0)] = mutableListOf(); starred[c.getLong(0)] = c.getString(1) }
        }
        resolver.query(Data.CONTENT_URI, arrayOf("raw_contact_id", "mimetype", "data1", "data2", "data15"), null, null, null)!!.use { c ->
            while (c.moveToNext()) {
                val value = when (c.getString(1)) {
                    StructuredName.CONTENT_ITEM_TYPE -> "name:" + c.getString(2)
                    Phone.CONTENT_ITEM_TYPE -> "phone:" + c.getString(2) + "/" + c.getString(3)
                    Email.CONTENT_ITEM_TYPE -> "mail:" + c.getString(2) + "/" + c.getString(3)
                    Photo.CONTENT_ITEM_TYPE -> "photo:" + c.getBlob(4)?.toList()
                    GroupMembership.CONTENT_ITEM_TYPE -> "group:" + titles[c.getString(2)]
                    else -> null
                }
                value?.let { byContact[c.getLong(0)]!!.add(it) }
            }
        }
        return byContact.map { (id, rows) -> listOf(starred[id]) + rows.sorted() }.toSet()
    }

    /** Exports this phone's contacts, clears them as on a new phone and restores the export there. */
    private fun exportToANewPhoneWithoutContacts(): RecordingCallback {
        val exported = runTask(ContactsTask(app, TaskInfo(1, "contact"))).collectedFiles().single()
        val received = File(StoragePaths.restorePath, File(exported.url).name)
        File(exported.url).copyTo(received, overwrite = true)
        resolver.delete(Data.CONTENT_URI, null, null)
        resolver.delete(RawContacts.CONTENT_URI, null, null)
        return runTask(ContactsTask(app, TaskInfo(1, "contact").apply {
            isNewPhone = true
            restoreFile = FileBean(received.path, received.length(), received.name, 1).apply { number = exported.number }
        }))
    }

    @Test
    fun contactsWithGroupsAndPhotosComeBackEqual() {
        val family = addGroup("Family")
        val work = addGroup("Work")
        for (i in 1..25) addContact(i, listOfNotNull(family.takeIf { i % 3 == 0 }, work.takeIf { i % 5 == 0 }),
            if (i % 4 == 0) byteArrayOf(0x89.toByte(), 'P'.code.toByte(), i.toByte()) else null)
        val before = contacts()

        val backup = runTask(ContactsTask(app, TaskInfo(1, "contact")))
        val exported = backup.collectedFiles().single()
        assertEquals(25, exported.number)
        val received = File(StoragePaths.restorePath, File(exported.url).name)
        File(exported.url).copyTo(received, overwrite = true)

        // the new phone has its own "Work" group and no contacts
        resolver.delete(Data.CONTENT_URI, null, null)
        resolver.delete(RawContacts.CONTENT_URI, null, null)
        resolver.delete(Groups.CONTENT_URI, null, null)
        addGroup("Work")
        val restore = runTask(ContactsTask(app, TaskInfo(1, "contact").apply {
            isNewPhone = true
            restoreFile = FileBean(received.path, received.length(), received.name, 1).apply { number = exported.number }
        }))
        assertEquals(0 to 25, restore.restored)
        assertEquals(before, contacts())
        // groups are matched by title, not made twice
        resolver.query(Groups.CONTENT_URI, arrayOf("title"), null, null, "title")!!.use { c ->
            assertEquals(2, c.count)
        }
    }

    /** Turns down a batch of more than 16 operations, as the binder turns down too large a transaction. */
    class SmallBatchProvider : ContactsProvider() {
        override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
            if (operations.size > 16) throw OperationApplicationException("batch too large")
            return super.applyBatch(operations)
        }
    }

    @Test
    fun contactsOfABatchSplitForSizeComeBackEqual() {
        Robolectric.setupContentProvider(SmallBatchProvider::class.java, ContactsContract.AUTHORITY)
        for (i in 1..9) addContact(i, emptyList(), null)
        val before = contacts()
        assertEquals(0 to 9, exportToANewPhoneWithoutContacts().restored)
        assertEquals(before, contacts())
    }

    @Test
    fun nameWithPrefixSuffixAndPhoneticPartsComesBackWhole() {
        val rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
            put(RawContacts.STARRED, 0)
        })!!)
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to "Dr. Ann Lee Jr.",
            StructuredName.PREFIX to "Dr.", StructuredName.GIVEN_NAME to "Ann", StructuredName.FAMILY_NAME to "Lee",
            StructuredName.SUFFIX to "Jr.", StructuredName.PHONETIC_GIVEN_NAME to "an",
            StructuredName.PHONETIC_FAMILY_NAME to "li")
        val parts = arrayOf(StructuredName.PREFIX, StructuredName.SUFFIX,
            StructuredName.PHONETIC_GIVEN_NAME, StructuredName.PHONETIC_FAMILY_NAME)
        assertEquals(0 to 1, exportToANewPhoneWithoutContacts().restored)
        resolver.query(Data.CONTENT_URI, parts, "${Data.MIMETYPE}=?", arrayOf(StructuredName.CONTENT_ITEM_TYPE), null)!!.use { c ->
            assertTrue(c.moveToFirst())
            assertEquals(listOf("Dr.", "Jr.", "an", "li"), parts.indices.map { c.getString(it) })
        }
    }

    @Test
    fun noContactsCollectNothingAndAnArchiveWithoutItsCountFails() {
        assertTrue(runTask(ContactsTask(app, TaskInfo(1, "contact"))).backupInfo!!.collectItems.isEmpty())

        // the archive name carries the number of contacts ("contact_25.zip")
        val unnamed = File(StoragePaths.restorePath, "contact.zip").apply { parentFile!!.mkdirs(); writeText("zip") }
        val restore = runTask(ContactsTask(app, TaskInfo(1, "contact").apply {
            isNewPhone = true; restoreFile = FileBean(unnamed.path, unnamed.length(), unnamed.name, 1)
        }))
        assertEquals(listOf(ErrorCode.EXCEPTION.code), restore.errors)
    }
}
