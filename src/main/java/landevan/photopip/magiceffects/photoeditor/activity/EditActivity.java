/*
 * Lists the sticker files on external storage under .UNZIPPIPCAM/PIPIMAGE/<set>/ in a four-column
 * picker. It also places bitmaps on the lout_sticker frame through addStickerView. onCreate builds
 * the picker once. The store button starts DownloadTask for a result, and an OK result calls
 * setStickers again so newly unzipped sets appear.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.adapter.StickerGridAdapter;

/**
 * The edit screen: the canvas that stickers are placed on, the picker of every downloaded
 * sticker and the way to the sticker store.
 */
public class EditActivity extends AppCompatActivity {
    FrameLayout lout_sticker;
    RecyclerView gridSticker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        lout_sticker = findViewById(R.id.lout_sticker);
        gridSticker = findViewById(R.id.gridSticker);
        gridSticker.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        findViewById(R.id.btnStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EditActivity.this, DownloadTask.class), 1);
            }
        });
        setStickers();
    }

    public void setStickers() {
        ArrayList<String> data = new ArrayList<String>();
        // listFiles gives null when the folder does not exist yet, as before any download, and the
        // loop guard then leaves the list empty.
        File[] sets = new File(Environment.getExternalStorageDirectory() + "/.UNZIPPIPCAM/PIPIMAGE/").listFiles();
        for (int i = 0; sets != null && i < sets.length; i++) {
            File[] files = sets[i].listFiles();
            // Only files one level down are taken: for 101/circle.png and 102/diamond.png the list
            // holds those two absolute paths. A plain file lying directly in PIPIMAGE gives null
            // here and is skipped, and a folder inside a set fails isFile.
            for (int j = 0; files != null && j < files.length; j++) {
                if (files[j].isFile()) {
                    data.add(files[j].getAbsolutePath());
                }
            }
        }
        // Each call replaces the adapter, so the grid matches the folders as they are at that
        // moment.
        gridSticker.setAdapter(new StickerGridAdapter(this, data, null, null));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a cancelled store leaves the grid as it was.
        if (resultCode == RESULT_OK) {
            setStickers();
        }
    }

    public void addStickerView(Bitmap bitmap) {
        ImageView ivSticker = new ImageView(this);
        ivSticker.setImageBitmap(bitmap);
        // Each call adds a new ImageView above the earlier ones, centred in the frame at the
        // bitmap's own size.
        lout_sticker.addView(ivSticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
