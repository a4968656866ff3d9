/*
 * Recycler list of Area rows that reports taps, with the tapped row's position, to one optional
 * listener. The bold and colour state comes from each Area's is_selected flag at bind time, so
 * moving the highlight means changing the flags and notifying the adapter.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Area;

/**
 * Area names of the picked governorate; the currently selected area is shown bold in the primary
 * colour. The list is the caller's own, refilled in place.
 */
public class AreasAdapter extends RecyclerView.Adapter<AreasAdapter.ViewHolder> {
    private ArrayList<Area> itemList;
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any bind, and used for the
     * colour lookups in onBindViewHolder.
     */
    private Context context;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAreaName;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvAreaName = itemView.findViewById(R.id.item_area_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are dropped. The position is the one from
                    // the latest layout pass.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public AreasAdapter(ArrayList<Area> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Area area = itemList.get(position);
        holder.tvAreaName.setText(area.name);
        // Both branches set typeface and colour, because a recycled holder may still carry the
        // bold primary style of a previously selected area.
        if (area.is_selected) {
            holder.tvAreaName.setTypeface(null, Typeface.BOLD);
            holder.tvAreaName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.tvAreaName.setTypeface(null, Typeface.NORMAL);
            holder.tvAreaName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the Area's hashCode widened to long, so two areas with equal hash codes share
        // an id.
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
