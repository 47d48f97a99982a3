package app.wlan;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

/**
 * The code link listens on fixed ports (48004 data, 48006 commands). A test that binds them holds
 * this machine-wide lock for its run, so test runs that overlap on one machine take turns.
 */
public final class FixedPorts implements TestRule {

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                File file = new File(System.getProperty("java.io.tmpdir"), "datamigration-link-ports.lock");
                try (FileChannel channel = FileChannel.open(file.toPath(),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                     FileLock lock = channel.lock()) {
                    base.evaluate();
                }
            }
        };
    }

    /** Connects to a local port once its listener is up (within 10 s). */
    public static Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
