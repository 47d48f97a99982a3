package providers

import org.robolectric.Robolectric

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
}
