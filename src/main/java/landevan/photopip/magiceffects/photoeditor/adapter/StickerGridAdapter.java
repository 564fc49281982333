/*
 * Shows a grid of sticker images, each loaded by Glide from one string in data. Tapping a cell
 * fetches the same image again as a Bitmap and passes it to EditActivity.addStickerView.
 * onCreateViewHolder inflates a cell, and onBindViewHolder fills it and wires the tap. The tap
 * only works if the activity passed in is an EditActivity.
 */
package landevan.photopip.magiceffects.photoeditor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.activity.EditActivity;
import landevan.photopip.magiceffects.photoeditor.object.TabData;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.ViewHolder> {
    /**
     * Serves as Glide's lifecycle owner, and on tap it is cast to EditActivity, so callers must
     * pass an EditActivity or the tap throws ClassCastException.
     */
    Activity ctx;
    /**
     * Image sources, one per cell; its size is the item count.
     */
    ArrayList<String> data;
    ArrayList<TabData> tabDatas;
    String id;

    public StickerGridAdapter(Activity context, ArrayList<String> data, String id, ArrayList<TabData> tabDatas) {
        this.ctx = context;
        this.data = data;
        this.tabDatas = tabDatas;
        this.id = id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.grid_item_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Thumbnails are cached on disk with every strategy, so a cell scrolled back into view can
        // reuse the stored file.
        Glide.with(ctx).load(data.get(position))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivSticker);

        holder.lout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap reloads the image as a decoded Bitmap with both the disk and memory
                // caches skipped, so the editor gets a fresh bitmap rather than the thumbnail
                // drawn in the cell.
                Glide.with(ctx).load(StickerGridAdapter.this.data.get(position))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache( true )
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                ((EditActivity) ctx).addStickerView(resource);
                            }
                        });
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSticker;
        RelativeLayout lout_main;

        public ViewHolder(View view) {
            super(view);
            ivSticker = view.findViewById(R.id.ivSticker);
            lout_main = view.findViewById(R.id.lout_main);
        }
    }

}
