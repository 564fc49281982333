/*
 * Binds the store's list of StickerData to grid cells. getItemViewType picks the layout. A null
 * entry, or an entry whose type is 1, gets the loading layout, type 0 gets a sticker cell, and any
 * other type gets the header layout. Sticker cells reuse StickerGridAdapter's ViewHolder and load
 * the cover with Glide. A tap hands the set to DownloadDetailActivity through its static setdata
 * and starts it for a result.
 */
package landevan.photopip.magiceffects.photoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.activity.DownloadDetailActivity;
import landevan.photopip.magiceffects.photoeditor.object.StickerData;

/**
 * Grid of the sticker store: the header item (type 2), one cell per sticker set (type 0) showing
 * its cover, and the loading row for a null item (1). A tap on a set opens its detail.
 */
public class DownloadStickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity ctx;
    ArrayList<StickerData> data;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public DownloadStickerGridAdapter(Activity context, ArrayList<StickerData> data) {
        this.ctx = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ITEM) {
            // The holder is StickerGridAdapter's, so that class must keep the ivSticker and
            // lout_main fields that binding uses.
            return new StickerGridAdapter.ViewHolder(layoutInflater.inflate(R.layout.grid_item_sticker, parent, false));
        }
        int layout = viewType == VIEW_TYPE_LOADING ? R.layout.grid_item_loading : R.layout.grid_item_download_header;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; header and
        // loading rows need nothing bound.
        return new RecyclerView.ViewHolder(layoutInflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header and loading holders fail this check, so their layouts stay as inflated.
        if (holder instanceof StickerGridAdapter.ViewHolder) {
            StickerGridAdapter.ViewHolder viewHolder = (StickerGridAdapter.ViewHolder) holder;
            // The URL is plain concatenation: a baseurl ending in /sets/101/ and a cover of
            // circle.png give /sets/101/circle.png.
            Glide.with(ctx).load(data.get(position).getBaseurl() + data.get(position).getCover())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.ivSticker);

            viewHolder.lout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setdata must run before the start, because the detail screen receives the
                    // set through this static and not through the intent.
                    DownloadDetailActivity.setdata(data.get(position));
                    // The result for request code 2 goes back to ctx, the store activity.
                    ctx.startActivityForResult(new Intent(ctx, DownloadDetailActivity.class), 2);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The store appends null as the placeholder for a page being fetched, so this check must
        // come before getType is called.
        return data.get(position) == null ? VIEW_TYPE_LOADING : data.get(position).getType();
    }
}
