/*
 * Recycler strip of thumbnails. Each row loads its path as a local File through GlideApp,
 * center-cropped and with the loading placeholder. Row taps go, with their position, to one
 * optional listener.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.GlideApp;

/**
 * Thumbnail strip over the same local image paths as the swipe pager.
 */
public class ImagesPreviewThumbnailsAdapter extends RecyclerView.Adapter<ImagesPreviewThumbnailsAdapter.ViewHolder> {
    private List<String> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivThumbnail;

        public ViewHolder(final View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.item_image_preview_thumbnail_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener is set. The position comes from the latest
                    // layout pass and may differ from the adapter position while changes are
                    // pending.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public ImagesPreviewThumbnailsAdapter(List<String> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_preview_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide's into() on a recycled ImageView replaces any earlier request for that view, so
        // fast scrolling does not leave an old thumbnail in a reused row.
        GlideApp.with(holder.ivThumbnail.getContext())
                .load(new File(itemList.get(position)))
                .placeholder(R.drawable.loading_gif)
                .centerCrop()
                .into(holder.ivThumbnail);
    }

    @Override
    public long getItemId(int position) {
        // The id is the path's String hashCode, so the same path listed twice gives two rows with
        // one id.
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
