package com.meizu.datamigration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.widget.TextView;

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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.migration.session.MigrationSession;
import app.wlan.CommandListener;
import app.wlan.FixedPorts;
import app.wlan.WlanCommandThread;

/**
 * J6 through its screens, two endpoints in this JVM on loopback: one phone runs the program's
 * screens, the other is the program's command link (as the other J6 tests do).
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLinkScreensTest {
    @Rule
    public final FixedPorts fixedPorts = new FixedPorts();

    private Application app;
    private WlanCommandThread peer;
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();
    private final BlockingQueue<String> atPeer = new LinkedBlockingQueue<>();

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
        if (peer != null) {
            peer.stopCommandThread();
        }
        // The screens unbind their services, which end their sessions, hotspot and timers.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        awaitPortFree();
    }

    /** Lets the main looper and the program's threads run until the condition holds (10 s at most). */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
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

    @Test
    public void newPhoneShowsACodeItsHotspotIsMadeOfAndOpensTheReceiveScreenOnceLinked() throws Exception {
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
    }
}
