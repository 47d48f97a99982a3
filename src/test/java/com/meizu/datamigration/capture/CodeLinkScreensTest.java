package com.meizu.datamigration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.CodeLinkServiceTest;
import com.meizu.datamigration.ui.ActionReceiveActivity;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.WifiApHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;

import com.meizu.datamigration.ui.ActionSendActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.migration.DbDataSource;
import app.migration.ReceiverAction;
import app.migration.ReceiverConnection;
import app.migration.SenderAction;
import app.migration.SenderConnection;
import app.migration.session.MigrationSession;
import app.wlan.CommandListener;
import action.ActionBase;
import app.action.ui.ActionBaseItemAdapter;
import app.batch.ItemInfo2;
import app.wlan.ConnectThread;
import app.wlan.FixedPorts;
import app.wlan.ServerSession;
import flyme.support.v7.widget.MzRecyclerView;
import providers.SystemProviders;
import app.wlan.WlanCommandThread;

/**
 * Code-link migration through its screens, two endpoints in this JVM on loopback: one phone runs the program's
 * screens, the other is the program's command link (as the other code-link tests do).
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLinkScreensTest {
    @Rule
    public final FixedPorts fixedPorts = new FixedPorts();

    private Application app;
    private WlanCommandThread peer;
    private ConnectThread peerData;
    private com.meizu.datamigration.share.service.DataMigrationService oldPhone;
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();
    private final BlockingQueue<String> atPeer = new LinkedBlockingQueue<>();
    private final BlockingQueue<app.wlan.ActionRecord> sessionInfos = new LinkedBlockingQueue<>();

    /** Waits (10 s at most) until the code link's command port is free, as after a finished link. */
    private static void awaitPortFree() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(48006)) {
                return;
            } catch (java.io.IOException inUse) {
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void start() throws Exception {
        awaitPortFree();
        CodeLinkServiceTest.freshProcess();
        System.setProperty("datamigration.ap.host", "127.0.0.1");
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        // a bind creates the service it names, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        CodeLinkServiceTest.setUpPhone(app);
    }

    @After
    public void stop() throws InterruptedException {
        // The old phone's user leaves the share, which ends its link (it would redial otherwise).
        if (oldPhone != null) {
            oldPhone.stopTransfer(483);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }
        // The screens unbind their services, which end their sessions, hotspot and timers.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        CodeLinkServiceTest.awaitSessionsEnded();
        if (peer != null) {
            peer.stopCommandThread();
        }
        if (peerData != null) {
            peerData.cancel();
        }
        ShadowChoreographer.setPaused(false);
        System.clearProperty("robolectric.bindRealServices");
        awaitPortFree();
    }

    /** Lets the main looper and the program's threads run until the condition holds (10 s at most). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private WlanCommandThread startPeer(int mode) {
        WlanCommandThread thread = new WlanCommandThread(app, mode, (CommandListener) java.lang.reflect.Proxy.newProxyInstance(
                CommandListener.class.getClassLoader(), new Class<?>[]{CommandListener.class},
                (proxy, method, args) -> {
                    // The new phone's answers: it acks the kinds announced and the network syncs.
                    if (mode == 1 && method.getName().equals("onSessionInfo")) {
                        sessionInfos.add((app.wlan.ActionRecord) args[0]);
                        peer.sendTransferAck();
                    } else if (mode == 1 && method.getName().equals("onSyncRequest")) {
                        peer.sendSyncAck();
                    } else if (mode == 1 && method.getName().equals("onStopTransfer")) {
                        peer.sendStopTransferSynAck(483);
                    }
                    atPeer.add(method.getName() + (args != null && args.length > 0 && args[0] instanceof Boolean ? ":" + args[0] : ""));
                    return null;
                }));
        thread.setPeerAddress("127.0.0.1");
        thread.start();
        return thread;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActionReceiveActivity receive;
    private app.wlan.WlanClientSession link;
    private app.batch.BatchInfo batch;
    private java.io.File vcard;

    /**
     * The new phone shows a code, links with the old phone, opens its receive screen and hears the
     * kinds announced (contacts, a vCard of 100); the old phone's data link then sends the file's
     * session, batch and item headers over 48004 and the new phone waits for its bytes.
     */
    private void linkToTheReceiveScreen() throws Exception {
        SystemProviders.INSTANCE.registerAll();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The hotspot's own address (127.0.0.1), which the new phone names to the old one.
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setDhcpInfo(dhcp);
        ActivityController<DataReceiverActivity> screen = Robolectric.buildActivity(DataReceiverActivity.class).setup();
        screens.add(screen);
        DataReceiverActivity receiver = screen.get();
        TextView codeView = receiver.findViewById(R.id.data_receiver_code);
        // The services are bound a second after the screen starts; the hotspot then comes up.
        waitUntil("the code", () -> codeView.getText().toString().matches("[0-9]{4}"));
        String code = codeView.getText().toString();
        WifiConfiguration hotspot = WifiApHelper.getInstance(app).getWifiConfiguration();
        assertEquals(NetworkUtils.buildSoftApSsid(code), hotspot.SSID);
        assertEquals(NetworkUtils.hashToNumericId(code), hotspot.preSharedKey);
        assertEquals(1, MigrationSession.getInstance(app).getRole());

        // The old phone joins and links on loopback; both sides open with their protocol header.
        peer = startPeer(0);
        assertEquals("onConnectionResult:true", atPeer.poll(15, TimeUnit.SECONDS));
        peer.sendProtocolMessage();
        assertEquals("onProtocolMessage", atPeer.poll(15, TimeUnit.SECONDS));
        Intent[] next = new Intent[1];
        waitUntil("the receive screen", () -> (next[0] = nextStarted(receiver)) != null);
        assertEquals(ActionReceiveActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(receiver.isFinishing());

        // The receive screen hears which kinds come: the contacts, as one vCard file.
        ActivityController<ActionReceiveActivity> receiveScreen = Robolectric.buildActivity(ActionReceiveActivity.class, next[0]).setup();
        screens.add(receiveScreen);
        receive = receiveScreen.get();
        waitUntil("the service", () -> receive.serviceStarted);
        vcard = new java.io.File(app.getCacheDir(), "old/contact.vcf");
        vcard.getParentFile().mkdirs();
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            cards.append("BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee ").append(i).append("\nTEL;TYPE=CELL:100").append(i).append("\nEND:VCARD\n");
        }
        java.nio.file.Files.write(vcard.toPath(), cards.toString().getBytes("UTF-8"));
        app.wlan.ActionRecord kinds = new app.wlan.ActionRecord();
        kinds.put(776, 4);
        kinds.put(775, 259);
        kinds.put(1537, vcard.length());
        kinds.put(257, true);
        peer.sendSessionInfo(kinds);
        waitUntil("the kinds acked", () -> atPeer.contains("onWlanAck"));

        link = new app.wlan.WlanClientSession(app, new java.lang.ref.WeakReference<>(null), peer);
        link.setHost("127.0.0.1");
        link.running.set(true);
        assertTrue(link.connectWlanSocket());
        batch = new app.batch.BatchInfo(66305, 1, "/Download/DataMigration/contacts");
        link.prepareItem(new ItemInfo2(1, null, vcard.getPath(), "contact.vcf", null, "text/x-vcard", 66305, 0, 190, 0, vcard.length(), 0, 0, false));
        assertEquals(1, link.sendHeader(link.buildItemInformationHeader(link.buildBatchInfoHeader(batch,
                link.buildSessionInfoHeader(contacts(), null)))));
    }

    private ActionBase contacts() {
        return action.ActionManager.getInstance(app).findActionByType(259);
    }

    @Test
    public void newPhoneShowsACodeLinksAndRestoresTheContactsItReceivesThenOpensTheCompletion() throws Exception {
        linkToTheReceiveScreen();
        assertEquals(200, link.sendSingleFile(batch));
        link.sendHeader(link.buildShareFinishHeader(link.buildSessionFinishHeader(contacts(), link.buildBatchFinishHeader(batch, null))));
        link.stopSession();

        // The share is done while the new phone still restores them into its contacts: the screen
        // shows the rocket and the kind in progress; once all is in, the rocket flies and the
        // completion screen opens.
        Intent[] next = new Intent[1];
        waitUntil("the completion screen", () -> (next[0] = nextStarted(receive)) != null);
        assertEquals(com.meizu.datamigration.ui.CompleteRecommendActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(View.VISIBLE, receive.recoverStatusLayout.getVisibility());
        String shown = receive.recoverStatusTextView.getText().toString();
        assertTrue(shown, shown.contains(contacts().getName()));
        try (android.database.Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(100, c.getCount());
            c.moveToLast();
            assertEquals("10099", c.getString(0));
        }
    }

    @Test
    public void oldPhoneWritesAnSmsWithALineBreakSoThatTheNewPhoneReadsItBackWhole() throws Exception {
        providers.SystemProviders.INSTANCE.registerAll();
        providers.SystemProviders.INSTANCE.addSms(app.getContentResolver(), "10086", "Hi,\nback at 5=AB", 1700000000000L);
        app.vmsg.VmsgAction sms = new app.vmsg.VmsgAction(app, new java.lang.ref.WeakReference<Handler>(null));
        assertTrue(sms.backupMessages());

        app.vmsg.VMsgParser parser = new app.vmsg.VMsgParser(app, sms.backupPath);
        parser.parseAll();
        String read = parser.entries.get(parser.entries.size() - 1).getContent();
        parser.close();
        assertEquals("Hi,\nback at 5=AB", read);
    }

    @Test
    public void newPhoneShowsTheReceiveFailedWhenTheLinkDropsMidFile() throws Exception {
        linkToTheReceiveScreen();
        link.outputStream.write(java.nio.file.Files.readAllBytes(vcard.toPath()), 0, 100);
        link.outputStream.flush();
        link.stopSession();

        // The share ends with the file cut short: the screen shows the failure, and no rocket flies.
        View buttons = receive.findViewById(R.id.operation_double_button_layout);
        waitUntil("the failure", () -> buttons.getVisibility() == View.VISIBLE);
        assertEquals(receive.getString(R.string.action_base_header_tips_fail_receiver_exception),
                receive.headerState.singleLineTips.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted(receive));
    }

    @Test
    public void newPhoneBringsItsHotspotBackAfterNewCodeAndAfterItWasSwitchedOff() throws Exception {
        ActivityController<DataReceiverActivity> screen = Robolectric.buildActivity(DataReceiverActivity.class).setup();
        screens.add(screen);
        DataReceiverActivity receiver = screen.get();
        TextView tips = receiver.findViewById(R.id.data_receiver_code_tips);
        TextView codeView = receiver.findViewById(R.id.data_receiver_code);
        String shown = receiver.getString(R.string.data_receiver_code_tips);
        stepUntil("the code", 10000, () -> codeView.getText().toString().matches("[0-9]{4}") && shown.equals(tips.getText().toString()));
        // The code is there to be read: its view, laid out, holds a line of its text.
        assertTrue(codeView.getHeight() + " < " + codeView.getLineHeight(), codeView.getHeight() >= codeView.getLineHeight());
        String ssid = WifiApHelper.getInstance(app).getWifiConfiguration().SSID;

        // "New code": the screen says the code is generating while the hotspot goes off and comes
        // back up (on 2.4 GHz); then the code shows again.
        receiver.findViewById(R.id.data_receiver_code_recreate_text).performClick();
        assertEquals(receiver.getString(R.string.data_receiver_code_generating), tips.getText().toString());
        stepUntil("the code again", 10000, () -> shown.equals(tips.getText().toString()));
        assertEquals(WifiApHelper.STATE_ENABLED, WifiApHelper.getInstance(app).getApState());
        assertEquals(ssid, WifiApHelper.getInstance(app).getWifiConfiguration().SSID);

        // The user switches the hotspot off: the screen asks, and its start button brings it back.
        WifiApHelper.getInstance(app).setSoftApEnabled(null, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(closed.isShowing());
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        stepUntil("the hotspot again", 10000, () -> WifiApHelper.getInstance(app).getApState() == WifiApHelper.STATE_ENABLED);
        assertEquals(shown, tips.getText().toString());
    }

    @Test
    public void codeScreensDrawALongTipWithoutSpacesAndScrollForANewCodeWhileTheDigitsRollIn() {
        android.content.Context themed = new android.view.ContextThemeWrapper(app, R.style.Theme_Meizu);
        // The old phone's connecting tip, in a language written without spaces, past 36 characters.
        com.meizu.datamigration.ui.DotAnimTextView connecting = new com.meizu.datamigration.ui.DotAnimTextView(themed, null);
        connecting.setText("正在连接新手机，请保持两台手机靠近，并且不要离开当前页面，以免迁移中断，谢谢配合");
        connecting.setState(1);
        connecting.layout(0, 0, 720, 160);
        connecting.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 160, android.graphics.Bitmap.Config.ARGB_8888)));
        connecting.setState(0);

        // The new phone's code starts to roll in, and "New code" comes before its second is over.
        com.meizu.datamigration.ui.SpannedTextView code = new com.meizu.datamigration.ui.SpannedTextView(themed, null);
        code.setText("4821");
        code.setMode(com.meizu.datamigration.ui.SpannedTextView.ViewMode.DIGITS);
        code.setMode(com.meizu.datamigration.ui.SpannedTextView.ViewMode.SCROLLING);
        assertEquals(com.meizu.datamigration.ui.SpannedTextView.ViewMode.SCROLLING, code.mode);
        code.setMode(com.meizu.datamigration.ui.SpannedTextView.ViewMode.PLACEHOLDER);
    }

    @Test
    public void sendHeaderCountsUpToTheNewTotalAndItsIconTurnsAgainOnEachSend() {
        com.meizu.datamigration.ui.StateView header = new com.meizu.datamigration.ui.StateView(
                new android.view.ContextThemeWrapper(app, R.style.Theme_Meizu), null);
        // As the send list calls it: the new total, then the one shown before.
        header.animateValue(2 * 1024 * 1024, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        com.meizu.datamigration.util.FileUtils2.SizeInfo total = com.meizu.datamigration.util.FileUtils2.formatFileSizeFixed(2 * 1024 * 1024, true);
        assertEquals(total.value + " " + total.unit, header.valueText.getText() + " " + header.scaleText.getText());

        // Sending (its icon turns as it is drawn), back to the list, and sending again.
        header.setStatus(2);
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 720, 480);
        header.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 480, android.graphics.Bitmap.Config.ARGB_8888)));
        header.setStatus(1);
        header.setStatus(2);
        assertTrue(header.icon.getAnimation() != null);
    }

    /**
     * As waitUntil, for screens whose animations never end (the code screen's cursor blinks for
     * ever): the main looper's clock moves in bounded steps instead of running it dry.
     */
    private static void stepUntil(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static ActionBase kind(MzRecyclerView list, int type) {
        if (!(list.getAdapter() instanceof ActionBaseItemAdapter)) {
            return null;
        }
        ActionBaseItemAdapter adapter = (ActionBaseItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ActionBase && ((ActionBase) item).getActionType() == type) {
                return (ActionBase) item;
            }
        }
        return null;
    }

    private void addContact(String name, String number) {
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone");
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, account).getLastPathSegment());
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        n.put("data1", name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        p.put("data1", number);
        p.put("data2", 2);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);
    }

    /** The old phone with a contact to send; frames come only as the clock moves (see stepUntil). */
    private void oldPhoneWithAContact() {
        ShadowChoreographer.setPaused(true);
        SystemProviders.INSTANCE.registerAll();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        addContact("Ann Lee", "10086");
    }

    /**
     * Opens the old phone's code screen. The old phone switched its own hotspot off as it opened;
     * the new phone's comes up, made from the code it shows.
     */
    private DataSenderActivity openSenderBesideHotspotOf(String code) throws InterruptedException {
        ActivityController<DataSenderActivity> screen = Robolectric.buildActivity(DataSenderActivity.class).setup();
        screens.add(screen);
        DataSenderActivity sender = screen.get();
        stepUntil("the service", 10000, () -> sender.migrationService != null);
        oldPhone = sender.migrationService;
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = NetworkUtils.buildSoftApSsid(code);
        hotspot.preSharedKey = NetworkUtils.hashToNumericId(code);
        WifiApHelper.getInstance(app).setSoftApEnabled(hotspot, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return sender;
    }

    @Test
    public void oldPhoneRefusesAWrongCodeThenJoinsAndSendsThePickedKind() throws Exception {
        oldPhoneWithAContact();
        // The new phone: its command link listening and its data port (48004) taking what comes.
        peer = startPeer(1);
        List<ItemInfo2> arrived = new java.util.concurrent.CopyOnWriteArrayList<>();
        Handler newPhone = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8) {
                    arrived.add((ItemInfo2) msg.obj);
                }
            }
        };
        peerData = new ConnectThread(app, socket -> new ServerSession(app, socket,
                new java.lang.ref.WeakReference<>(newPhone), null).start(), 48004);
        peerData.start();

        DataSenderActivity sender = openSenderBesideHotspotOf("4821");
        TextView tips = sender.findViewById(R.id.datv_migration_send_code_tips);

        // A wrong code names another hotspot: nothing answers, and after the minute's wait the code
        // is asked for again.
        sender.codeEditText.setText("4822");
        stepUntil("the code asked again", 30000,
                () -> sender.getString(R.string.data_sender_code_reenter_tips).equals(tips.getText().toString()));
        assertEquals("", sender.codeEditText.getText().toString());
        assertNull(nextStarted(sender));

        // The right code joins the hotspot; the old phone links and both open with their header.
        sender.codeEditText.setText("4821");
        stepUntil("the link", 15000, () -> atPeer.contains("onConnectionResult:true"));
        stepUntil("the old phone's header", 15000, () -> atPeer.contains("onProtocolMessage"));
        peer.sendProtocolMessage();
        Intent[] next = new Intent[1];
        stepUntil("the send screen", 10000, () -> (next[0] = nextStarted(sender)) != null);
        assertEquals(ActionSendActivity.class.getName(), next[0].getComponent().getClassName());

        // The kinds with data are offered; the user starts and the contacts go to the new phone.
        ActivityController<ActionSendActivity> sendScreen = Robolectric.buildActivity(ActionSendActivity.class, next[0]).setup();
        screens.add(sendScreen);
        ActionSendActivity send = sendScreen.get();
        MzRecyclerView list = send.findViewById(R.id.migration_base_item_list);
        stepUntil("contacts ready", 15000, () -> kind(list, 259) != null && kind(list, 259).isReady());
        assertTrue(kind(list, 259).isSelected());
        send.findViewById(R.id.action_base_operation).performClick();
        // The new phone hears which kinds come (the session info command, one record per kind).
        stepUntil("the kinds announced", 15000, () -> !sessionInfos.isEmpty());
        List<Integer> kinds = new java.util.ArrayList<>();
        for (app.wlan.ActionRecord r = sessionInfos.poll(); r != null; r = (app.wlan.ActionRecord) r.get(2305)) {
            kinds.add((Integer) r.get(775));
        }
        assertTrue(kinds.toString(), kinds.contains(259));
        assertFalse(kinds.toString(), kinds.contains(260));
        // The contacts travel as a vCard file over the data port and arrive whole.
        stepUntil("the contacts at the new phone", 30000, () -> !arrived.isEmpty());
        assertEquals(200, arrived.get(0).status);
        String vcard = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                ActionBase.rootPath + "/Download/DataMigration/contacts/contact.vcf").toPath()), "UTF-8");
        assertTrue(vcard, vcard.contains("Ann Lee") && vcard.contains("10086"));
        // The data session holds the new phone's handler weakly; it stays alive to here.
        java.lang.ref.Reference.reachabilityFence(newPhone);
    }

    @Test
    public void oldPhoneOffersToResendWhatTheNewPhoneLacksFromTheRoomRecords() throws Exception {
        oldPhoneWithAContact();
        // An earlier share between these two phones an hour ago, cut short: the old phone's
        // records of what it sent, the new phone's of the link and of the kind still to come.
        String phones = com.meizu.datamigration.util.DeviceIdUtil.getDeviceId(app);
        long before = System.currentTimeMillis() - 3600_000L;
        SenderConnection sent = new SenderConnection();
        sent.receiverImei = phones;
        sent.connectTime = before;
        DbDataSource.getInstance(app).addAlbum(sent);
        SenderAction contacts = new SenderAction();
        contacts.receiverImei = phones;
        contacts.actionType = 259;
        contacts.actionName = "contacts";
        DbDataSource.getInstance(app).addSenderPhotos(contacts);
        ReceiverConnection received = new ReceiverConnection();
        received.senderImei = phones;
        received.connectTime = before;
        DbDataSource.getInstance(app).addCloudInfo(received);
        ReceiverAction pending = new ReceiverAction();
        pending.senderImei = phones;
        pending.actionType = 259;
        pending.status = 5;
        DbDataSource.getInstance(app).addReceiverAction(pending);

        peer = startPeer(1);
        DataSenderActivity sender = openSenderBesideHotspotOf("5307");
        sender.codeEditText.setText("5307");
        stepUntil("the link", 15000, () -> atPeer.contains("onConnectionResult:true"));
        stepUntil("the old phone's header", 15000, () -> atPeer.contains("onProtocolMessage"));
        // The new phone knows the old phone from its header and answers with its records.
        MigrationSession.getInstance(app).setRemoteImei(phones);
        peer.sendProtocolMessage();

        Intent[] next = new Intent[1];
        stepUntil("the resend screen", 10000, () -> (next[0] = nextStarted(sender)) != null);
        assertEquals(com.meizu.datamigration.ui.RetransSelectedActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<com.meizu.datamigration.ui.RetransSelectedActivity> retransScreen =
                Robolectric.buildActivity(com.meizu.datamigration.ui.RetransSelectedActivity.class, next[0]).setup();
        screens.add(retransScreen);
        com.meizu.datamigration.ui.RetransSelectedActivity retrans = retransScreen.get();
        List<Integer> offered = new java.util.ArrayList<>();
        stepUntil("the kinds to resend", 10000, () -> {
            offered.clear();
            for (ActionBase a : action.ActionManager.getInstance(app).getContinueActionList()) {
                offered.add(a.getActionType());
            }
            return offered.contains(259);
        });

        // The session reports that the other phone runs an older system (status 4): the screen says so.
        retrans.statusListener.onProgressUpdate(4);
        stepUntil("the downgrade dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog downgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(retrans.getString(R.string.action_base_socket_system_downgrade_sender),
                ((TextView) downgrade.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        downgrade.dismiss();

        // "Continue" resends them: the send screen opens in resend mode and starts at once.
        retrans.findViewById(R.id.retrans_send).performClick();
        stepUntil("the send screen", 10000, () -> (next[0] = nextStarted(retrans)) != null);
        assertEquals(ActionSendActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(3, next[0].getIntExtra("key_openmode_activity", 0));
        assertTrue(next[0].getBooleanExtra("key_send_action_start_flag", false));
    }
}
