package com.meizu.datamigration.icloud4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.meizu.datamigration.icloud4j.photo.ParseRecord;
import com.meizu.datamigration.icloud4j.photo.PhotoRecord;
import com.meizu.datamigration.icloud4j.result.ICloudContactEntry;
import com.meizu.datamigration.icloud4j.result.IndexPair;
import com.meizu.datamigration.icloud4j.result.PhotoICloudResult;

import icloud.ICloudServer;

import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parsing of the iCloud contacts and photo records, as the loopback iCloud serves them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ICloudRecordsTest {
    private ICloudServer server;
    private ICloudServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new ICloudServer();
        System.setProperty(ICloudServiceOkhttp.SETUP_URL_PROPERTY, server.url());
        System.setProperty(ICloudServiceOkhttp.AUTH_URL_PROPERTY, server.url());
        account = new ICloudServer.Account("ann@example.com", "s3cret", 1);
        server.addAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ICloudServiceOkhttp client() {
        return ICloudServiceOkhttp.create(RuntimeEnvironment.getApplication(), new OkHttpClient.Builder());
    }

    private ICloudServiceOkhttp smsVerifiedClient() {
        ICloudServiceOkhttp client = client();
        assertNotNull(client.authenticate(account.appleId, account.password.toCharArray()));
        assertTrue(client.sendCode());
        assertTrue(client.verifySmsCode(account.lastCode));
        return client;
    }

    @Test
    public void contactsAreParsedFromTheServiceText() {
        account.contacts.add(new ICloudServer.Contact("Ann", "Lee", "+1 555 0100", "MOBILE", "020-1234", "HOME"));
        account.contacts.add(new ICloudServer.Contact("Bob", "Ray"));
        account.contacts.add(new ICloudServer.Contact("Cy", "Doe", "13800000000", "WORK"));
        String text = new ContactsServiceOkhttp(smsVerifiedClient()).refreshClient();

        List<IndexPair> pairs = ContactsServiceOkhttp.parseResponse(text);
        // Bob has no phones and is left out.
        assertEquals(2, pairs.size());
        List<ICloudContactEntry> entries = ICloudContactEntry.getContactEntryList(text, pairs);
        assertEquals(2, entries.size());
        assertEquals("AnnLee", entries.get(0).getName());
        assertEquals(2, entries.get(0).getmPhoneEntrys().size());
        assertEquals("+15550100", entries.get(0).getmPhoneEntrys().get(0).field);
        assertEquals("MOBILE", entries.get(0).getmPhoneEntrys().get(0).label);
        assertEquals("HOME", entries.get(0).getmPhoneEntrys().get(1).label);
        assertEquals("CyDoe", entries.get(1).getName());
        assertEquals("13800000000", entries.get(1).getmPhoneEntrys().get(0).field);
        assertTrue(ContactsServiceOkhttp.parseResponse("").isEmpty());
    }

    @Test
    public void photoRecordsArePagedAndParsed() {
        for (int i = 0; i < 65; i++) {
            account.photos.add(new ICloudServer.Photo("IMG_" + i + ".JPG", new byte[i + 1], 1000L + i, 2000L + i));
        }
        PhotoICloudResult result = (PhotoICloudResult) new PhotosServiceOkhttp(smsVerifiedClient()).getAllRecords();
        assertTrue(result.mSuccess);
        List<PhotoRecord> records = result.getmPhotoRecords();
        assertEquals(65, records.size());
        assertEquals("IMG_64.JPG", records.get(64).getmFileName());
        assertEquals(65, records.get(64).getmFileSize());
        assertEquals(2064L, records.get(64).getmModifyTime());
        assertTrue(records.get(64).getmUrl().startsWith(server.url()));
    }

    @Test
    public void photoQueryThatReachesNoServiceReportsFailure() {
        PhotosServiceOkhttp photos = new PhotosServiceOkhttp(smsVerifiedClient());
        // the network goes down after the login
        server.stop();
        assertFalse(photos.getAllRecords().mSuccess);
    }

    @Test
    public void recordsWithoutNameOrUrlAreDropped() throws Exception {
        String name = java.util.Base64.getEncoder().encodeToString("a.jpg".getBytes("UTF-8"));
        String json = "{\"records\":["
                // times before fields are lost
                + "{\"created\":{\"timestamp\":5},\"fields\":{\"filenameEnc\":{\"value\":\"" + name + "\"},"
                + "\"resOriginalRes\":{\"value\":{\"downloadURL\":\"http://x/1\",\"size\":7}}}},"
                // resOriginalRes before filenameEnc: no URL kept
                + "{\"fields\":{\"resOriginalRes\":{\"value\":{\"downloadURL\":\"http://x/2\",\"size\":8}},"
                + "\"filenameEnc\":{\"value\":\"" + name + "\"}}},"
                + "{\"fields\":{\"itemType\":{\"value\":\"public.jpeg\"}}}],\"syncToken\":\"t\"}";
        List<PhotoRecord> records = new ParseRecord(json).parse();
        assertEquals(1, records.size());
        assertEquals("a.jpg", records.get(0).getmFileName());
        assertEquals(7, records.get(0).getmFileSize());
        assertEquals(Long.MIN_VALUE, records.get(0).getmCreatedTime());
    }
}
