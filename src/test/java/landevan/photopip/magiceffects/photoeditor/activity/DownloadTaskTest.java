/*
 * Robolectric tests of the sticker store opened from the edit screen's store button. They cover
 * loading further pages as the grid scrolls, doing nothing without a connection, and showing the
 * server's message when its answer is not ok. openStore returns only once the store has built its
 * adapter.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    static DownloadTask openStore() throws Exception {
        DownloadTask store = StandIn.openStore(Robolectric.buildActivity(EditActivity.class).setup().get());
        StandIn.waitFor(() -> store.downloadStickerGridAdapter != null);
        return store;
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void showsTheSetsOfPageZeroThenTheNextPagesUntilAnEmptyOne() throws Exception {
        DownloadTask store = openStore();
        assertEquals("Loading...", shadowOf(store.pd).getMessage());
        // the header row, then one cell per set of the stand-in's first page
        assertEquals(3, store.downloadStickerGridAdapter.getItemCount());
        // Position 0 is the header entry, which is why the sets start at index 1.
        assertEquals(2, store.downloadStickerGridAdapter.getItemViewType(0));
        assertEquals("101", store.stickerDatas.get(1).getId());
        assertEquals("102", store.stickerDatas.get(2).getId());

        StandIn.waitFor(() -> store.gridSticker.findViewHolderForAdapterPosition(1) != null);
        store.gridSticker.scrollBy(0, 1000);
        // Reaching the end appends a null at once, shown as the loading row of type 1, until the
        // next page replaces it.
        assertNull(store.stickerDatas.get(3));
        assertEquals(1, store.downloadStickerGridAdapter.getItemViewType(3));
        StandIn.waitFor(() -> store.stickerDatas.get(3) != null);
        // The server pages two sets at a time, so page one holds only set 103.
        assertEquals("103", store.stickerDatas.get(3).getId());

        // the third page is empty: the loading row goes and no more pages are asked for
        store.gridSticker.scrollBy(0, 1000);
        assertNull(store.stickerDatas.get(4));
        // The empty page removes its placeholder again, so the list shrinks back to four entries.
        StandIn.waitFor(() -> store.stickerDatas.size() == 4);
        store.gridSticker.scrollBy(0, -1000);
        store.gridSticker.scrollBy(0, 1000);
        // Scrolling up and down to the end again adds no new placeholder, so no further page is
        // asked for.
        assertEquals(4, store.stickerDatas.size());
    }

    @Test
    public void withoutAConnectionNothingIsAskedFor() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection. The store then shows no progress dialog
        // and leaves its list empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadTask store = StandIn.openStore(Robolectric.buildActivity(EditActivity.class).setup().get());
        assertNull(ShadowProgressDialog.getLatestDialog());
        assertEquals(0, store.stickerDatas.size());
    }

    @Test
    public void anAnswerThatIsNotOkShowsItsMessage() throws Exception {
        // Whatever the store appends after this base comes after the #, a fragment that is never
        // sent, so the server sees pno=x. setUp resets the value for later tests.
        DownloadTask.CATALOGUE_SERVER += "/material-list?pno=x#";
        StandIn.openStore(Robolectric.buildActivity(EditActivity.class).setup().get());
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the msg field of the answer, not its err_msg.
        assertEquals("pno is not a whole number: x", ShadowToast.getTextOfLatestToast());
    }
}
