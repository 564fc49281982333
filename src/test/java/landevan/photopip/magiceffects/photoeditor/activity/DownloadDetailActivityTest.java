/*
 * Robolectric tests of the set detail screen, run against the local HTTP server that StandIn.start
 * points both server settings at. open gives the detail its set through the static setdata and
 * then builds the activity. download taps the download control and returns once the screen closes
 * or its label is back to Free Download. The cases covered are: the path from the store, ../ in an
 * id or zip name, an unreachable or broken zip, a zip entry with ../, and a set already on the
 * device.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.object.StickerData;

@RunWith(RobolectricTestRunner.class)
public class DownloadDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a ZIP_SERVER changed by one test is reset for the next while
        // the server itself starts only once.
        StandIn.start();
    }

    static DownloadDetailActivity open(String id, String zipurl) {
        StickerData set = new StickerData();
        set.setId(id);
        set.setZipurl(zipurl);
        set.setSmall(new ArrayList<String>());
        // As in the store grid, the set is handed over before the build, since setup() runs the
        // activity's creation at once.
        DownloadDetailActivity.setdata(set);
        return Robolectric.buildActivity(DownloadDetailActivity.class).setup().get();
    }

    static void download(DownloadDetailActivity detail) throws Exception {
        detail.findViewById(R.id.lout_download).performClick();
        TextView tvDownload = detail.findViewById(R.id.tvDownload);
        // A finished screen means success, and the label back at Free Download means the download
        // failed or was refused. waitFor gives up and fails after 200 rounds of about 25 ms each.
        StandIn.waitFor(() -> detail.isFinishing() || tvDownload.getText().toString().equals("Free Download"));
    }

    @Test
    public void aTappedSetOpensAndItsDownloadLeavesItsStickersAndClosesDetailAndStore() throws Exception {
        DownloadTask store = DownloadTaskTest.openStore();
        StandIn.waitFor(() -> store.gridSticker.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the first set, 101, because position 0 holds the header row.
        store.gridSticker.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);

        DownloadDetailActivity detail = Robolectric.buildActivity(DownloadDetailActivity.class, started.intent).setup().get();
        TextView tvDownload = detail.findViewById(R.id.tvDownload);
        assertEquals("Free Download", tvDownload.getText().toString());
        // Three items are expected: position 0 holds the set's name, followed by one cell per
        // sticker of set 101, later found as circle.png and square.png.
        StandIn.waitFor(() -> detail.gridSticker.findViewHolderForAdapterPosition(2) != null);
        TextView tvName = detail.gridSticker.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName);
        assertEquals("Red and blue shapes", tvName.getText().toString());
        assertEquals(3, detail.adapter.getItemCount());

        detail.findViewById(R.id.lout_download).performClick();
        // The label changes on the tap itself, before any background work finishes.
        assertEquals("Downloading..", tvDownload.getText().toString());
        StandIn.waitFor(detail::isFinishing);
        assertEquals(RESULT_OK, shadowOf(detail).getResultCode());
        // The stickers land in .UNZIPPIPCAM/PIPIMAGE/101, the folder the edit screen's picker
        // reads.
        assertTrue(new File(StandIn.stickers("101"), "circle.png").isFile());
        assertTrue(new File(StandIn.stickers("101"), "square.png").isFile());

        // An OK from the detail makes the store finish with OK too, which is what makes the edit
        // screen reload its picker.
        shadowOf(store).receiveResult(started.intent, RESULT_OK, null);
        assertTrue(store.isFinishing());
        assertEquals(RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void aZipNameOrIdThatWouldLeaveItsFolderDownloadsNothing() throws Exception {
        download(open("101", "../101.zip"));
        // The two cases put ../ in the zip name and in the id. The checks below look where a
        // resolved ../ would reach: the storage root and the folder beside PIPIMAGE.
        download(open("../101", "101.zip"));
        File root = Environment.getExternalStorageDirectory();
        assertFalse(new File(root, "101.zip").exists());
        // The app's download folder must exist and be empty: list() on a missing folder gives
        // null, and the assertion would then throw.
        assertEquals(0, new File(root, "landevan.photopip.magiceffects.photoeditor").list().length);
        assertFalse(new File(root, ".UNZIPPIPCAM").exists());
    }

    @Test
    public void aFailedDownloadOrUnzipKeepsTheDetailOpenToTryAgain() throws Exception {
        File server = new File(Environment.getExternalStorageDirectory(), "server");
        new File(server, "collage/tz").mkdirs();
        try (FileOutputStream zip = new FileOutputStream(new File(server, "collage/tz/8.zip"))) {
            zip.write("not a zip".getBytes());
        }
        // the stand-in has no set 8; the folder's 8.zip is not a zip
        for (String zipServer : new String[] {DownloadTask.CATALOGUE_SERVER, server.toURI().toString()}) {
            DownloadDetailActivity.ZIP_SERVER = zipServer;
            DownloadDetailActivity detail = open("8", "8.zip");
            download(detail);
            assertFalse(detail.isFinishing());
            // An activity that never sets a result reports RESULT_CANCELED, so this shows that no
            // success was signalled.
            assertEquals(RESULT_CANCELED, shadowOf(detail).getResultCode());
        }
    }

    @Test
    public void aZipEntryThatWouldLeaveTheFolderIsSkipped() throws Exception {
        File server = new File(Environment.getExternalStorageDirectory(), "server");
        new File(server, "collage/tz").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server, "collage/tz/7.zip")))) {
            zip.putNextEntry(new ZipEntry("../escaped.png"));
            // Both entries are empty; only their names matter here.
            zip.putNextEntry(new ZipEntry("kept.png"));
        }
        DownloadDetailActivity.ZIP_SERVER = server.toURI().toString();
        download(open("7", "7.zip"));
        assertTrue(new File(StandIn.stickers("7"), "kept.png").isFile());
        // This path resolves to PIPIMAGE/escaped.png, where the skipped entry would have gone.
        assertFalse(new File(StandIn.stickers("7"), "../escaped.png").exists());
    }

    @Test
    public void aSetAlreadyOnTheDeviceIsTriedAtOnce() throws Exception {
        StandIn.stickers("101").mkdirs();
        // One file in the set's folder is enough for the set to count as already on the device.
        new File(StandIn.stickers("101"), "circle.png").createNewFile();
        DownloadDetailActivity detail = open("101", "101.zip");
        assertEquals("Try it", ((TextView) detail.findViewById(R.id.tvDownload)).getText().toString());
        detail.findViewById(R.id.lout_download).performClick();
        // Here the tap finishes the screen straight away, with no waiting, so no download took
        // place.
        assertTrue(detail.isFinishing());
        assertEquals(RESULT_OK, shadowOf(detail).getResultCode());
    }
}
