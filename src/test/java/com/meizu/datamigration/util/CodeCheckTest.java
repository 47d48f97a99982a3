package com.meizu.datamigration.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The code check of a code link: the new phone names its hotspot and key after the code it shows,
 * the old phone derives both from the code typed; only the same code gives the same network.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeCheckTest {

    @Test
    public void sameCodeSameNetworkOtherCodeOtherNetwork() {
        String shown = "4821";
        String ssid = NetworkUtils.buildSoftApSsid(shown);
        String key = NetworkUtils.hashToNumericId(shown);
        assertTrue(ssid, ssid.matches("SOFTAP_[0-9a-f]{8}"));
        assertTrue(key, key.matches("[0-9]{8}"));

        assertEquals(ssid, NetworkUtils.buildSoftApSsid("4821"));
        assertEquals(key, NetworkUtils.hashToNumericId("4821"));
        // One digit off: another network name and another key, so the join is refused.
        assertNotEquals(ssid, NetworkUtils.buildSoftApSsid("4822"));
        assertNotEquals(key, NetworkUtils.hashToNumericId("4822"));
    }
}
