package providers

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.provider.MediaStore
import android.provider.Telephony
import org.robolectric.Robolectric
import java.io.File

/**
 * Registers the stand-in system providers (stubs/providers) with Robolectric's resolver, as the
 * device would have them. Call it once per test before the code under test touches a provider.
 */
object SystemProviders {
    fun registerAll() {
        Robolectric.setupContentProvider(AlarmClockProvider::class.java, AlarmClockProvider.AUTHORITY)
        Robolectric.setupContentProvider(BrowserProvider::class.java, BrowserProvider.AUTHORITY)
        // the same browser provider under the older browser's authority, which the local backup names
        Robolectric.setupContentProvider(BrowserProvider::class.java, "com.android.browser")
        Robolectric.setupContentProvider(SmsProvider::class.java, SmsProvider.AUTHORITY)
        Robolectric.setupContentProvider(MmsProvider::class.java, MmsProvider.AUTHORITY)
        Robolectric.setupContentProvider(MmsSmsProvider::class.java, MmsSmsProvider.AUTHORITY)
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLogProvider.AUTHORITY)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStoreProvider.AUTHORITY)
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarProvider.AUTHORITY)
        Robolectric.setupContentProvider(PersonEventProvider::class.java, PersonEventProvider.AUTHORITY)
        Robolectric.setupContentProvider(ContactsProvider::class.java, android.provider.ContactsContract.AUTHORITY)
    }

    /** A contact with a name and a mobile number, as the contacts app saves it. */
    @JvmStatic
    fun addContact(cr: ContentResolver, name: String, number: String) {
        val id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, ContentValues().apply { put(RawContacts.ACCOUNT_NAME, "phone") })!!)
        cr.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
            put(StructuredName.DISPLAY_NAME, name); put(StructuredName.GIVEN_NAME, name)
        })
        cr.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            put(Phone.NUMBER, number); put(Phone.TYPE, Phone.TYPE_MOBILE)
        })
    }

    /** A received text message. */
    fun addSms(cr: ContentResolver, address: String, body: String, date: Long) {
        cr.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply {
            put("address", address); put("body", body); put("type", 1); put("date", date); put("date_sent", date)
            put("read", 1); put("locked", 0); put("protocol", 0)
        })
    }

    /** A photo file, listed by the media store as the camera app lists it. */
    fun addPhoto(cr: ContentResolver, file: File) {
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", file.absolutePath); put("title", file.name); put("_display_name", file.name)
            put("_size", file.length()); put("mime_type", "image/jpeg")
        })
    }
}
