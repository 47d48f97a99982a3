package app.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import action.ActionManager;

/**
 * The command channel between the two phones over loopback: the receiver listens, the sender
 * connects; each command arrives as the callback its operation code names, with its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WlanCommandChannelTest {
    @Rule
    public final FixedPorts fixedPorts = new FixedPorts();

    /** Records each callback as "name" or "name:record". */
    static class Recorder implements CommandListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<ActionRecord> records = new LinkedBlockingQueue<>();

        private void on(String name, ActionRecord r) {
            events.add(name);
            if (r != null) {
                records.add(r);
            }
        }

        String next() throws InterruptedException {
            String e = events.poll(15, TimeUnit.SECONDS);
            assertNotNull("no callback", e);
            return e;
        }

        @Override public void onConnectionResult(boolean ok) { on("connected:" + ok, null); }
        @Override public void onConnectionLost() { on("lost", null); }
        @Override public void onProtocolMessage(ActionRecord r) { on("protocol", r); }
        @Override public void onSessionInfo(ActionRecord r) { on("session", r); }
        @Override public void onWlanAck(ActionRecord r) { on("ack", r); }
        @Override public void onSyncRequest(ActionRecord r) { on("sync", r); }
        @Override public void onSyncAck(ActionRecord r) { on("syncAck", r); }
        @Override public void onAvailableSize(ActionRecord r) { on("size", r); }
        @Override public void onUpdateAppInfo(ActionRecord r) { on("updateApp", r); }
        @Override public void onUpdateActionInfo(ActionRecord r) { on("updateAction", r); }
        @Override public void onStopTransfer(ActionRecord r) { on("stop", r); }
        @Override public void onStopTransferSynAck(ActionRecord r) { on("stopSynAck", r); }
        @Override public void onStopTransferAck(ActionRecord r) { on("stopAck", r); }
    }

    private Context context;
    private WlanCommandThread receiver;
    private WlanCommandThread sender;
    private final Recorder atReceiver = new Recorder();
    private final Recorder atSender = new Recorder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        context = RuntimeEnvironment.getApplication();
        ActionManager.instance = null;
        ActionManager.getInstance(context).setStatus(2);
        receiver = new WlanCommandThread(context, 1, atReceiver);
        receiver.start();
        Thread.sleep(300);
        sender = new WlanCommandThread(context, 0, atSender);
        sender.setPeerAddress("127.0.0.1");
        sender.start();
        assertEquals("connected:true", atReceiver.next());
        assertEquals("connected:true", atSender.next());
        Thread.sleep(200);
    }

    @After
    public void tearDown() {
        ActionManager.getInstance(context).setStatus(4);
        sender.stopCommandThread();
        receiver.stopCommandThread();
    }

    @Test
    public void commandsArriveAsTheirCallbacks() throws Exception {
        sender.sendSyncMessage();
        assertEquals("sync", atReceiver.next());
        receiver.sendSyncAck();
        assertEquals("syncAck", atSender.next());

        atReceiver.records.clear();
        atSender.records.clear();
        ActionRecord selection = new ActionRecord();
        selection.put(776, 4);
        selection.put(775, 259);
        selection.put(1537, 45L);
        sender.sendSessionInfo(selection);
        assertEquals("session", atReceiver.next());
        ActionRecord got = atReceiver.records.poll(5, TimeUnit.SECONDS);
        assertEquals(259, got.get(775));
        assertEquals(45L, got.get(1537));
        receiver.sendTransferAck();
        assertEquals("ack", atSender.next());

        // The stop handshake: stop, stop syn-ack, stop ack, each with the status.
        atReceiver.records.clear();
        sender.sendStopTransfer(487);
        assertEquals("stop", atReceiver.next());
        assertEquals(487, atReceiver.records.poll(5, TimeUnit.SECONDS).get(773));
        receiver.sendStopTransferSynAck(487);
        assertEquals("stopSynAck", atSender.next());
        sender.sendStopTransferAck(487);
        assertEquals("stopAck", atReceiver.next());
    }

    @Test
    public void commandsGoOutWhenTheFirstConnectWasRefused() throws Exception {
        sender.stopCommandThread();
        receiver.stopCommandThread();
        Thread.sleep(300);
        // The old phone dials before the new phone listens, so its first attempts are refused.
        Recorder atNewPhone = new Recorder();
        Recorder atOldPhone = new Recorder();
        sender = new WlanCommandThread(context, 0, atOldPhone);
        sender.setPeerAddress("127.0.0.1");
        sender.start();
        Thread.sleep(500);
        receiver = new WlanCommandThread(context, 1, atNewPhone);
        receiver.start();
        assertEquals("connected:true", atOldPhone.next());
        assertEquals("connected:true", atNewPhone.next());

        sender.sendSyncMessage();
        assertEquals("sync", atNewPhone.next());
    }
}
