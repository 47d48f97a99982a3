package pbkdf2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import checksum.ChecksumOutputStream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

/** Key derivation and checksummed writes, checked against the JDK's own implementations. */
public class Pbkdf2Test {

    private static byte[] jdk(String algorithm, char[] password, byte[] salt, int iterations, int bytes)
            throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2With" + algorithm)
                .generateSecret(new PBEKeySpec(password, salt, iterations, bytes * 8)).getEncoded();
    }

    @Test
    public void derivedKeysMatchTheJdkIncludingPartialLastBlockAndNonAsciiPassword() throws Exception {
        byte[] salt = "saltSALTsaltSALT".getBytes(StandardCharsets.US_ASCII);
        // 40 bytes over a 20-byte SHA-1 block and over a 32-byte SHA-256 block (truncated last block)
        for (String algorithm : new String[] {"HmacSHA1", "HmacSHA256"}) {
            char[] password = "pässwörd€".toCharArray();
            Pbkdf2 pbkdf2 = new Pbkdf2(new Pbkdf2Params(algorithm, "label", salt, 1000));
            assertArrayEquals(algorithm, jdk(algorithm, password, salt, 1000, 40), pbkdf2.derive(password, 40));
        }
        // RFC 6070 vector: "password"/"salt", 2 iterations, 20 bytes
        Pbkdf2 rfc = new Pbkdf2(new Pbkdf2Params("HmacSHA1", null, "salt".getBytes(StandardCharsets.US_ASCII), 2));
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(rfc.derive("password".toCharArray(), 0)));
    }

    @Test
    public void checksumOutputStreamChecksumsAndCountsEveryByteItPassesOn() throws Exception {
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        CRC32 crc = new CRC32();
        ChecksumOutputStream out = new ChecksumOutputStream(sink, crc);
        out.write(data[0]);
        out.write(data, 1, 9);
        out.write(java.util.Arrays.copyOfRange(data, 10, data.length));
        out.close();
        assertArrayEquals(data, sink.toByteArray());
        assertEquals(0x414fa339L, crc.getValue());
        assertEquals(data.length, out.getCount());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
