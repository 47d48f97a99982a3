package app.wlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import action.ActionBase;
import action.ActionManager;
import app.batch.BatchManager;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;
import com.meizu.datamigration.share.service.CodeLinkServiceTest;

/**
 * The data link of a code-link share over loopback: the sending session walks the batches, sends
 * a header per item (answered by the receiving session) and then the file, raw or as a tar stream
 * for a folder; a link that drops ends the share with 481.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WlanSessionLinkTest {
    @Rule
    public final FixedPorts fixedPorts = new FixedPorts();

    private Context context;
    private final List<Message> received = new ArrayList<>();
    private final List<Message> sent = new ArrayList<>();
    private ConnectThread listener;
    /** The sessions hold their handlers weakly; the test keeps them alive. */
    private final List<Handler> handlers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CodeLinkServiceTest.freshProcess();
        System.setProperty("datamigration.ap.host", "127.0.0.1");
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        context = RuntimeEnvironment.getApplication();
        MigrationSession.getInstance(context).setRole(1);
        CodeLinkServiceTest.setUpPhone(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (listener != null) {
            listener.cancel();
        }
    }

    private Handler recorder(List<Message> into) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                into.add(copy);
            }
        };
        handlers.add(handler);
        return handler;
    }

    private ActionBase contacts() {
        ActionManager manager = ActionManager.getInstance(context);
        ActionBase action = manager.findActionByType(259);
        if (action == null) {
            action = manager.createActionByType(259);
            manager.addAction(action, false);
        }
        action.setSelected(true);
        action.setStatus(ActionBase.STATUS_IDLE);
        return action;
    }

    private static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private boolean waitFor(List<Message> list, int what, long ms) throws Exception {
        return waitFor(list, what, 1, ms);
    }

    private boolean waitFor(List<Message> list, int what, int count, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = 0;
            for (Message m : list) {
                if (m.what == what) {
                    n++;
                }
            }
            if (n >= count) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void fileAndFolderCrossTheLink() throws Exception {
        WlanProtocol protocol = WlanProtocol.getInstance(context);
        protocol.adoptCapability(protocol.getOwnCapability().toProtocolMessage());
        ActionBase action = contacts();

        File src = new File(context.getCacheDir(), "src");
        byte[] vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nEND:VCARD\r\n".getBytes("UTF-8");
        write(new File(src, "contact.vcf"), vcf);
        byte[] photo = new byte[70000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        write(new File(src, "album/2026/p1.jpg"), photo);

        // The receiver waits for the data connection; the sender queues its files as the kinds
        // do and then starts its session.
        listener = new ConnectThread(context, socket -> new ServerSession(context, socket,
                new WeakReference<>(recorder(received)), null).start(), 48004);
        listener.start();
        // Wired as DataMigrationService does when it starts.
        BatchManager batches = BatchManager.getInstance(context);
        ActionManager.getInstance(context).setProgressListener(batches);
        batches.setActionManager(ActionManager.getInstance(context));
        BatchManager.TransferElement file = new BatchManager.TransferElement(
                new File(src, "contact.vcf").getPath(), "/Download/DataMigration/contacts", 66305);
        batches.startSingleTransfer(file);
        BatchManager.TransferElement folder = new BatchManager.TransferElement(
                new File(src, "album").getPath(), "/Download/DataMigration/album", 66305, true);
        folder.setMimeType(ItemInfo2.MIME_STREAM_TAR);
        batches.startSingleTransfer(folder);
        action.setBatchAddComplete(true);

        WlanClientSession sender = new WlanClientSession(context, new WeakReference<>(recorder(sent)), null);
        sender.start();

        // Both items arrive; the sender reports each as sent. (One process plays both phones
        // here, so the sender also sees the receiver's batches in the shared action and keeps its
        // session open; it is stopped at the end.)
        assertTrue("both items received", waitFor(received, 8, 2, 45000));
        assertTrue("both items sent", waitFor(sent, 8, 2, 45000));
        sender.stopSession();

        String root = ActionBase.rootPath;
        assertArrayEquals(vcf, Files.readAllBytes(new File(root + "/Download/DataMigration/contacts/contact.vcf").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(root + "/Download/DataMigration/album/album/2026/p1.jpg").toPath()));
        // Every received item was reported as complete with 200.
        int items = 0;
        for (Message m : received) {
            if (m.what == 8) {
                assertEquals(200, ((ItemInfo2) m.obj).status);
                items++;
            }
        }
        assertEquals(2, items);
    }

    @Test
    public void linkThatDropsMidFileEndsTheShareWith481() throws Exception {
        contacts();
        listener = new ConnectThread(context, socket -> new ServerSession(context, socket,
                new WeakReference<>(recorder(received)), null).start(), 48004);
        listener.start();
        Thread.sleep(200);
        // A peer that announces a session, a batch and a 1000-byte item, sends 10 bytes and goes.
        try (Socket peer = FixedPorts.connect(48004)) {
            ActionRecord session = new ActionRecord();
            session.put(776, 4);
            session.put(775, 259);
            ActionRecord batch = new ActionRecord();
            batch.put(776, 1);
            batch.put(775, 66305);
            batch.put(2052, "/Download/DataMigration/contacts");
            batch.put(2305, session);
            ActionRecord item = new ActionRecord();
            item.put(776, 3);
            item.put(772, 1);
            item.put(775, 66305);
            item.put(2049, "cut.vcf");
            item.put(1537, 1000L);
            item.put(2053, "text/x-vcard");
            item.put(2052, "cut.vcf");
            item.put(2305, batch);
            ActionRecord answer = WlanHelper.sendAndReceive(peer.getOutputStream(), peer.getInputStream(), item);
            assertEquals(1, answer.get(773));
            peer.getOutputStream().write(new byte[10]);
            peer.getOutputStream().flush();
        }
        assertTrue(waitFor(received, 21, 10000));
        for (Message m : received) {
            if (m.what == 8) {
                assertEquals(491, ((ItemInfo2) m.obj).status);
            }
            if (m.what == 21) {
                assertEquals(491, m.arg1);
            }
        }
    }
}
