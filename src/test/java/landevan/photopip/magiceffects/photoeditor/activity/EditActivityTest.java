/*
 * Robolectric tests of the edit screen's sticker picker and its round trip to the store. Sticker
 * files are copied from stubs/sets into the folder the picker lists, and the store itself is never
 * built.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import landevan.photopip.magiceffects.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    static void copySticker(String id, String name) throws Exception {
        StandIn.stickers(id).mkdirs();
        // The path is relative, so the tests must run from the project root.
        Files.copy(new File("stubs/sets/" + id + "/" + name).toPath(), new File(StandIn.stickers(id), name).toPath());
    }

    @Test
    public void pickerListsDownloadedStickersAndATapPlacesOne() throws Exception {
        copySticker("101", "circle.png");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        StandIn.waitFor(() -> edit.gridSticker.findViewHolderForAdapterPosition(0) != null);
        // One copied file gives exactly one cell.
        assertEquals(1, edit.gridSticker.getAdapter().getItemCount());

        edit.gridSticker.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a cell adds one sticker view to the frame.
        StandIn.waitFor(() -> edit.lout_sticker.getChildCount() == 1);
    }

    @Test
    public void storeOpensAndItsStickersShowWhenItComesBackWithOk() throws Exception {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.findViewById(R.id.btnStore).performClick();
        ShadowActivity.IntentForResult store = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DownloadTask.class.getName(), store.intent.getComponent().getClassName());

        copySticker("102", "diamond.png");
        copySticker("102", "triangle.png");
        // Files copied after onCreate do not show up until the picker is rebuilt.
        assertEquals(0, edit.gridSticker.getAdapter().getItemCount());
        shadowOf(edit).receiveResult(store.intent, RESULT_OK, null);
        // The OK result rebuilds the picker, which now finds both files of set 102.
        assertEquals(2, edit.gridSticker.getAdapter().getItemCount());
    }
}
