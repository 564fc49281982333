/*
 * Lists the stickers of one pack under a header that shows the pack's name, description and
 * banner. Position 0 is always the header, and every other position is a sticker cell. Both kinds
 * fetch images through Glide by joining the pack's base URL with a relative path. getItemViewType
 * picks the layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder tells
 * the two apart by holder class.
 */
package landevan.photopip.magiceffects.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.object.StickerData;

public class StickerdownloaddetailGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity ctx;
    ArrayList<String> data;
    StickerData stickerData;
    /**
     * View type ids returned by getItemViewType; the header id is returned only for position 0.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public StickerdownloaddetailGridAdapter(Activity context, ArrayList<String> data, StickerData stickerData) {
        this.ctx = context;
        this.data = data;
        this.stickerData = stickerData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // It stays null only for a view type other than these two, and getItemViewType never
        // returns one.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_ITEM) {
            holder = new StickerdownloaddetailGridAdapter.ViewHolder(layoutInflater.inflate(R.layout.grid_item_sticker_detail, parent, false));
        } else if (viewType == VIEW_TYPE_HEADER) {
            holder = new StickerdownloaddetailGridAdapter.HeaderViewHolder(layoutInflater.inflate(R.layout.lout_sticker_detail_header, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's class decides what to bind, matching the layout chosen in
        // onCreateViewHolder.
        if (holder instanceof StickerdownloaddetailGridAdapter.ViewHolder) {
            StickerdownloaddetailGridAdapter.ViewHolder viewHolder = (StickerdownloaddetailGridAdapter.ViewHolder) holder;

            // Sticker rows index data by adapter position directly, so data[0] sits under the
            // header. For example, with four entries, rows 1 to 3 show data[1], data[2] and
            // data[3].
            Glide.with(ctx).load(stickerData.getBaseurl() + data.get(position))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.ivSticker);

        } else if (holder instanceof StickerdownloaddetailGridAdapter.HeaderViewHolder) {
            StickerdownloaddetailGridAdapter.HeaderViewHolder headerViewHolder = (StickerdownloaddetailGridAdapter.HeaderViewHolder) holder;
            // Header text and banner come from stickerData alone, not from data.
            headerViewHolder.tvName.setText(stickerData.getName());
            headerViewHolder.tvDesc.setText(stickerData.getDesc());

            Glide.with(ctx).load(stickerData.getBaseurl() + stickerData.getPageimg())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headerViewHolder.ivBanner);
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted within data's size rather than added as an extra row, so the row
        // count equals the list length.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is the header and every later row is a sticker, whatever data holds.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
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

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDesc;
        ImageView ivBanner;

        public HeaderViewHolder(View view) {
            super(view);
            ivBanner = view.findViewById(R.id.ivBanner);
            tvName = view.findViewById(R.id.tvName);
            tvDesc = view.findViewById(R.id.tvDesc);
        }
    }
}
