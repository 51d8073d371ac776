package net.renretix.tomato;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stand-in server as the JVM's plain HTTP proxy, so the
 * code's own hosts stay as written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected static File files;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // A run may give the folder served for support.example and a data file to load.
            String folder = System.getProperty("support.files");
            files = folder != null ? new File(folder) : Files.createTempDirectory("support").toFile();
            server = new StubServer(0, files);
            if (System.getProperty("server.data") != null) {
                server.load(new File(System.getProperty("server.data")));
            }
        }
    }

    /**
     * Each Robolectric sandbox has its own server: the proxy points at this one's. HTTPS goes
     * there too, so that no call leaves this machine.
     */
    @Before
    public void useServer() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; background work goes on meanwhile.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Waits until the thing's row is synced with the column at the value, here and on the server.
     */
    protected static void waitForSynced(String uuid, String column, Object value) throws Exception {
        String where = " where uuid = ? and \"" + column + "\" = ?";
        waitFor(() -> ThingRepository.getInstance(app()).rawQuery(EtTomatoThing.class,
                "select * from tomatoThing" + where + " and syncStatus = 0",
                new String[]{uuid, String.valueOf(value)}, false, null).size() == 1
                && server.select("select uuid from tomatoThing" + where, uuid, value).length() == 1);
    }
}
