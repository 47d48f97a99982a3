// Stand-in for the radio's reach: the Wi-Fi hotspots and Wi-Fi Direct groups that the phones on
// this machine publish (each phone a JVM of this program), so that a phone lists and joins the
// networks another phone's JVM published. They are kept in one file in the temp folder,
// <java.io.tmpdir>/datamigration-networks.txt, one network a line, its fields split by tabs:
//
//     KIND <tab> SSID <tab> KEY <tab> NAME <tab> PID
//
// KIND is "hotspot" (a Wi-Fi hotspot: WifiApHelper, HotspotHelper), "p2p" (a Wi-Fi Direct group:
// P2pEngine) or "p2p-client" (a phone in the Wi-Fi Direct group SSID; KEY empty). KEY is the
// network's passphrase, NAME the name its phone shows, PID the process id of the JVM that
// published it: a line whose process has ended (a phone that crashed) is out of reach and is
// dropped at the next change, and a JVM drops its own lines when it ends. The phone behind a
// network is this machine: its peers reach it at 127.0.0.1 (the settings obmevo.hotspot.host,
// obmevo.p2p.host, datamigration.ap.host).
package radio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class NearbyNetworks {

    public static final String HOTSPOT = "hotspot";
    public static final String P2P = "p2p";
    public static final String P2P_CLIENT = "p2p-client";

    private static final File FILE = new File(System.getProperty("java.io.tmpdir"), "datamigration-networks.txt");
    private static final long PID = ProcessHandle.current().pid();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> change(null, null, null, true)));
    }

    /** One published network, as its line gives it. */
    public static final class Network {
        public final String kind;
        public final String ssid;
        public final String key;
        public final String name;

        Network(String kind, String ssid, String key, String name) {
            this.kind = kind;
            this.ssid = ssid;
            this.key = key;
            this.name = name;
        }
    }

    private NearbyNetworks() {
    }

    /** Publishes this JVM's network kind/ssid, in place of its earlier line for it. */
    public static void publish(String kind, String ssid, String key, String name) {
        change(kind, ssid, new Network(kind, ssid, key, name), false);
    }

    /** Takes this JVM's network kind/ssid out of reach. */
    public static void withdraw(String kind, String ssid) {
        change(kind, ssid, null, false);
    }

    /** The networks of a kind in reach, in the order they were published. */
    public static List<Network> list(String kind) {
        List<Network> found = new ArrayList<>();
        for (Network n : change(null, null, null, false)) {
            if (n.kind.equals(kind)) {
                found.add(n);
            }
        }
        return found;
    }

    /** The network kind/ssid in reach, or null. */
    public static Network find(String kind, String ssid) {
        for (Network n : list(kind)) {
            if (n.ssid.equals(ssid)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Under the file's lock: drops the lines of ended processes and this JVM's line kind/ssid (all
     * its lines when it ends), adds added, and returns the lines that remain.
     */
    private static List<Network> change(String kind, String ssid, Network added, boolean ending) {
        List<Network> kept = new ArrayList<>();
        synchronized (FILE.getPath().intern()) {
            try (FileChannel channel = FileChannel.open(FILE.toPath(), StandardOpenOption.CREATE,
                    StandardOpenOption.READ, StandardOpenOption.WRITE); FileLock ignored = channel.lock()) {
                ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
                channel.read(bytes, 0);
                StringBuilder out = new StringBuilder();
                boolean changed = added != null;
                for (String line : new String(bytes.array(), StandardCharsets.UTF_8).split("\n")) {
                    String[] f = line.split("\t", -1);
                    if (f.length != 5) {
                        continue;
                    }
                    long pid = Long.parseLong(f[4]);
                    boolean gone = pid == PID ? ending || (f[0].equals(kind) && f[1].equals(ssid))
                            : !ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
                    if (gone) {
                        changed = true;
                        continue;
                    }
                    kept.add(new Network(f[0], f[1], f[2], f[3]));
                    out.append(line).append('\n');
                }
                if (added != null) {
                    kept.add(added);
                    out.append(String.join("\t", added.kind, added.ssid, added.key, added.name, String.valueOf(PID))).append('\n');
                }
                if (changed) {
                    channel.truncate(0);
                    channel.write(ByteBuffer.wrap(out.toString().getBytes(StandardCharsets.UTF_8)), 0);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return kept;
    }
}
