package app.wlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.batch.FileProgress;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import kb.TarEntry;
import tar.TarOutput;

/**
 * The WLAN link's framing: command headers (version, opcode, two-byte length, then the record),
 * a link that drops, and the tar stream a folder item travels in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WlanFramingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void headerGoesOverLoopbackWithItsOpcodeInTheFrame() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            ActionRecord parent = new ActionRecord();
            parent.put(776, 1);
            parent.put(2052, "/Download/DataMigration/contacts");
            ActionRecord header = new ActionRecord();
            header.put(772, 1);
            header.put(776, 3);
            header.put(775, 66305);
            header.put(1537, 5000000000L);
            header.put(258, true);
            header.put(2049, "contact.vcf");
            header.put(2305, parent);
            WlanHelper.sendRequest(client.getOutputStream(), header);

            InputStream in = peer.getInputStream();
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals(1, head[0]);
            assertEquals(1, head[1]);
            int length = ((head[2] & 0xff) << 8) + (head[3] & 0xff);
            byte[] body = new byte[length - 4];
            int off = 0;
            while (off < body.length) {
                off += in.read(body, off, body.length - off);
            }
            // The opcode is not repeated in the body.
            ActionRecord inBody = new ActionRecord();
            inBody.fromBytes(body);
            assertNull(inBody.get(772));

            // parseResponse reads the same frame and puts the opcode back.
            byte[] frame = new byte[length];
            System.arraycopy(head, 0, frame, 0, 4);
            System.arraycopy(body, 0, frame, 4, body.length);
            ActionRecord read = WlanHelper.parseResponse(new ByteArrayInputStream(frame));
            assertEquals(1, read.get(772));
            assertEquals(3, read.get(776));
            assertEquals(66305, read.get(775));
            assertEquals(5000000000L, read.get(1537));
            assertEquals(true, read.get(258));
            assertEquals("contact.vcf", read.get(2049));
            ActionRecord readParent = (ActionRecord) read.get(2305);
            assertEquals(1, readParent.get(776));
            assertEquals("/Download/DataMigration/contacts", readParent.get(2052));
        }
    }

    @Test
    public void droppedLinkReadsAsAStopRequest() throws Exception {
        // The peer closes in the middle of a body: the reader reports a stop (19) that may be
        // retried (775 = 100) with the link error 481.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            OutputStream out = client.getOutputStream();
            out.write(new byte[]{1, 1, 0, 40, 0, 1});
            out.flush();
            client.close();
            ActionRecord stop = WlanHelper.readResponse(peer.getInputStream());
            assertEquals(19, stop.get(776));
            assertEquals(100, stop.get(775));
            assertEquals(481, stop.get(773));
        }
        // The peer closes between two frames: the same stop, not an empty read to wait out.
        ActionRecord closed = WlanHelper.readResponse(new ByteArrayInputStream(new byte[0]));
        assertEquals(19, closed.get(776));
        assertEquals(481, closed.get(773));
        // No stream at all: a stop without the retry flag.
        ActionRecord noStream = WlanHelper.readResponse(null);
        assertEquals(19, noStream.get(776));
        assertEquals(481, noStream.get(773));
        assertNull(noStream.get(775));
        // A frame with no body is no record; a failed send is reported as false.
        assertNull(WlanHelper.parseResponse(new ByteArrayInputStream(new byte[]{1, 5, 0, 4})));
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("link down");
            }
        };
        ActionRecord any = new ActionRecord();
        any.put(772, 1);
        assertFalse(WlanHelper.sendRequestSafely(broken, any));
    }

    @Test
    public void folderTravelsAsTarEntriesEndingWithTheEofMarker() throws Exception {
        File root = tmp.newFolder("album");
        File sub = new File(root, "sub");
        sub.mkdirs();
        byte[] a = new byte[700];
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) i;
        }
        write(new File(root, "a.jpg"), a);
        write(new File(sub, "b.txt"), "hello".getBytes("UTF-8"));

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TarOutput out = new TarOutput(wire);
        final long[] progress = {0};
        FileProgress.ProgressCallback callback = bytes -> progress[0] += bytes;
        TarFileSender sender = new TarFileSender();
        assertTrue(sender.writeArchive("/", out, new File(root, "a.jpg"), callback, 1));
        assertTrue(sender.writeArchive("/sub/", out, new File(sub, "b.txt"), callback, 1));
        assertFalse(sender.writeArchive("/", out, new File(root, "missing"), callback, 1));
        sender.writeEndMarker(root.getPath(), out, callback, 1);
        out.flush();
        assertEquals(705, progress[0]);
        assertFalse(new File(root, ".MigrationEOF").exists());

        byte[] bytes = wire.toByteArray();
        // Every entry starts on a 512-byte block: 700 bytes take two blocks after their header.
        assertEquals(0, bytes.length % 512);
        TarEntry first = new TarEntry(java.util.Arrays.copyOfRange(bytes, 0, 512));
        assertEquals("/a.jpg", first.getName());
        assertEquals(700, first.getSize());
        assertArrayEquals(a, java.util.Arrays.copyOfRange(bytes, 512, 1212));
        TarEntry second = new TarEntry(java.util.Arrays.copyOfRange(bytes, 1536, 2048));
        assertEquals("/sub/b.txt", second.getName());
        TarEntry eof = new TarEntry(java.util.Arrays.copyOfRange(bytes, 2560, 3072));
        assertEquals(".MigrationEOF/", eof.getName());
        assertTrue(eof.isDirectory());
        assertEquals(3072, bytes.length);

        // The blocks are plain ustar: another tar reader sees the same entries.
        List<String> names = new ArrayList<>();
        try (TarArchiveInputStream tin = new TarArchiveInputStream(new ByteArrayInputStream(bytes))) {
            TarArchiveEntry e;
            while ((e = tin.getNextTarEntry()) != null) {
                names.add(e.getName() + ":" + e.getSize());
            }
        }
        assertEquals("[/a.jpg:700, /sub/b.txt:5, .MigrationEOF/:0]", names.toString());
    }

    private static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(data);
        }
    }
}
