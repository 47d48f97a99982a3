package com.meizu.datamigration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meizu.datamigration.data.app.PackageMapHelper;
import com.meizu.datamigration.device.Device;
import com.meizu.datamigration.meizu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import action.ActionManager;
import app.migration.session.MigrationSession;

/**
 * After a migration the closing screen shows what moved; the package map that turns iPhone
 * apps into Android ones is refreshed from the migration server (a small server on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {
    private Application app;
    private HttpServer server;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.Companion.startProviders(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int port = server.getAddress().getPort();
        final byte[] map = zipOf("package_map",
                "{\"version\":5,\"items\":\"[{\\\"ios\\\":\\\"com.apple.Pages\\\",\\\"android\\\":\\\"com.example.docs\\\"}]\"}");
        server.createContext("/package/map/info", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"code\":200,\"value\":\"{\\\"version\\\":5,\\\"url\\\":\\\"http://127.0.0.1:" + port
                    + "/package_map.zip\\\"}\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/package_map.zip", exchange -> {
            exchange.sendResponseHeaders(200, map.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(map);
            }
        });
        server.start();
        System.setProperty("datamigration.server", "http://127.0.0.1:" + port);
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("datamigration.server");
    }

    @Test
    public void packageMapComesFromTheServerWhenNewer() throws Exception {
        // The program's start of a migration asks the server for the map's version.
        ActionManager.instance = null;
        java.lang.reflect.Field helper = PackageMapHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ActionManager.getInstance(app);
        File mapFile = new File(app.getFilesDir(), "package_map");
        String text = "";
        for (int i = 0; i < 600 && !text.contains("\"version\":5"); i++) {
            Thread.sleep(25);
            text = mapFile.exists() ? new String(Files.readAllBytes(mapFile.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue("downloaded map: " + text, text.contains("\"version\":5"));
        assertTrue("signed request: " + posts, posts.get(0).contains("nonce=") && posts.get(0).contains("sign="));

        List<Map<String, String>> iphoneApps = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
        pages.put("packageName", "com.apple.Pages");
        iphoneApps.add(pages);
        List<String> android = new ArrayList<>();
        PackageMapHelper.getInstance(app).loadPackageNames(iphoneApps, android);
        assertEquals(Collections.singletonList("com.example.docs"), android);
    }

    @Test
    public void closingScreenShowsWhatWasSentAndCloses() {
        MigrationSession.getInstance(app).setRole(0);
        CompleteRecommendActivity done = Robolectric.buildActivity(CompleteRecommendActivity.class,
                new Intent(app, CompleteRecommendActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.migration_finished_txt_send), done.completeInfo.getText().toString());
        assertTrue(done.summaryView.getText().toString().endsWith(" sent"));
        // Recommendations are off in this build: no app grid.
        assertEquals(View.GONE, done.appGrid.getVisibility());
        done.quitButton.performClick();
        assertTrue(done.isFinishing());
        assertFalse(done.isRecommendEnabled);
    }
}
