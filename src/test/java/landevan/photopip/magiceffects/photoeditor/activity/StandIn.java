package landevan.photopip.magiceffects.photoeditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import catalogue.CatalogueServer;
import landevan.photopip.magiceffects.photoeditor.R;

/** Points the app's server settings at the catalogue stand-in on 127.0.0.1 and walks the app's screens. */
class StandIn {
    static HttpServer server;

    /**
     * The server is started once and kept for all tests, and port 0 takes any free port. Both URLs
     * are set again on every call because tests change them.
     */
    static void start() throws IOException {
        if (server == null) {
            server = CatalogueServer.start(0, new File("stubs/sets"));
        }
        DownloadTask.CATALOGUE_SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
        DownloadDetailActivity.ZIP_SERVER = DownloadTask.CATALOGUE_SERVER;
    }

    /** Runs the main looper until done holds, while background work goes on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. The sleep lets background threads run, and
        // idleFor moves the paused main looper on so that their posted results are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    static File stickers(String id) {
        // The folder the edit screen scans, where each set's stickers land in the subfolder named
        // by its id.
        return new File(Environment.getExternalStorageDirectory() + "/.UNZIPPIPCAM/PIPIMAGE/" + id);
    }

    /** The store as the edit screen's control opens it. */
    static DownloadTask openStore(EditActivity edit) {
        // Goes through the button so the store gets the exact Intent the edit screen sends.
        // Robolectric only records that Intent, so the activity is built from it here.
        edit.findViewById(R.id.btnStore).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DownloadTask.class, intent).setup().get();
    }
}
