package app.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.meizu.datamigration.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The handshake rules: what two peers agree on from their capability headers, and the code that
 * names the receiver's hotspot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WlanProtocolRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The peer's capability header as it arrives over the link. */
    private static ActionRecord overTheLink(ActionRecord header) throws Exception {
        header.put(772, 1);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        WlanHelper.sendRequest(wire, header);
        return WlanHelper.parseResponse(new ByteArrayInputStream(wire.toByteArray()));
    }

    @Test
    public void peersAgreeOnTheLowerVersionAndOnlyOnSharedFeatures() throws Exception {
        WlanProtocol protocol = new WlanProtocol(context);
        ActionRecord older = new ActionRecord();
        older.put(779, 11000036);
        older.put(774, 3);
        older.put(258, true);
        older.put(259, true);
        older.put(780, 1);
        protocol.adoptCapability(overTheLink(older));

        WlanProtocol.Capability adopted = protocol.getAdoptedCapability();
        assertEquals(3, adopted.getProtocolVersion());
        // This side reports tar streams, so they are used; it has no 5 GHz, so 5G is off.
        assertTrue(adopted.isSupportTarStream());
        assertFalse(adopted.isSupport5G());
        // Opcodes of protocol 4 and later are refused with a version-3 peer; older ones pass.
        assertFalse(protocol.supportsOpCode(67847));
        assertTrue(protocol.supportsOpCode(67845));
        assertTrue(protocol.supportsOpCode(1));
        assertEquals(WlanProtocol.UPDATE_DECISION_NONE, protocol.getUpdateDecision());
    }

    @Test
    public void missingFieldsKeepTheirDefaultsAndOwnHeaderRoundTrips() throws Exception {
        WlanProtocol protocol = new WlanProtocol(context);
        ActionRecord own = protocol.getOwnCapability().toProtocolMessage();
        protocol.adoptCapability(overTheLink(own));
        WlanProtocol.Capability same = protocol.getAdoptedCapability();
        assertEquals(6, same.getProtocolVersion());
        assertTrue(same.isSupportTarStream());
        assertEquals(protocol.getOwnCapability().getSystemType(), same.getSystemType());

        // A protocol header without capability fields: version code 0 (nothing to compare), the
        // current protocol, no tar stream.
        ActionRecord bare = new ActionRecord();
        bare.put(776, 0);
        protocol.adoptCapability(overTheLink(bare));
        WlanProtocol.Capability empty = protocol.getAdoptedCapability();
        assertEquals(0, empty.getVersionCode());
        assertEquals(6, empty.getProtocolVersion());
        assertFalse(empty.isSupportTarStream());
        assertEquals(WlanProtocol.UPDATE_DECISION_NONE, protocol.getUpdateDecision());

        // Before any header, the adopted capability is the defaults, and no opcode check passes
        // after a reset.
        protocol.resetAdoptedCapability();
        assertFalse(protocol.supportsOpCode(1));
    }

    @Test
    public void theCodeNamesTheHotspotAndItsKey() {
        // The receiver shows a code; its hotspot's name and key come from it, so only the same
        // code finds the hotspot and opens it.
        String ssid = NetworkUtils.buildSoftApSsid("4821");
        String key = NetworkUtils.hashToNumericId("4821");
        assertTrue(ssid.startsWith("SOFTAP_"));
        assertEquals(15, ssid.length());
        assertEquals(8, key.length());
        assertTrue(key.matches("[0-9]{8}"));
        assertEquals(ssid, NetworkUtils.buildSoftApSsid("4821"));
        assertEquals(key, NetworkUtils.hashToNumericId("4821"));
        assertNotEquals(ssid, NetworkUtils.buildSoftApSsid("4812"));
        assertNotEquals(key, NetworkUtils.hashToNumericId("4812"));
    }
}
