/*
 * Fills a staggered grid of menu tiles, one per Action, each with a Font Awesome icon glyph, a
 * title in the primary colour and a counter badge. Each tile is sized in onCreateViewHolder to a
 * quarter of the grid's measured height, so four rows fill the visible area. Taps go to an
 * optional OnItemClickListener with the tile's layout position. clear and addAll edit the list
 * passed to the constructor and then redraw all tiles.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andremion.counterfab.CounterFab;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Action;
import net.ixvetec.eschool.sharedlib.utils.FontManager;

public class WallMainMenuAdapter extends RecyclerView.Adapter<WallMainMenuAdapter.ViewHolder> {
    private List<Action> itemList;
    private Context context;
    private int lastPosition = -1;
    private OnItemClickListener listener;

    public WallMainMenuAdapter(List<Action> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the font and colour lookups in onBindViewHolder; it is set before any bind,
        // because a holder is always created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_wall, parent, false);

        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; inflating
        // against the parent with attachToRoot false gives the view that manager's layout params.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Example: a grid measured at 1600 px gives tiles 400 px tall; a parent that has not been
        // measured yet reports 0, which gives a 0 px tile.
        lp.height = parent.getMeasuredHeight() / 4;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Action action = itemList.get(position);
        // The icon typeface is looked up on every bind, and action.icon is turned into a glyph in
        // this font by FontManager.StringToFa.
        final Typeface iconsTypeface = FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        holder.title.setText(action.title);
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        holder.icon.setText(FontManager.StringToFa(action.icon));
        holder.icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        holder.icon.setTypeface(iconsTypeface);
        // Badge_Count is set on every bind, so a recycled tile never keeps the previous action's
        // count.
        holder.counterFab.setCount(action.Badge_Count);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Clears any animation on the tile's container when the tile leaves the window.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the Action object's hashCode, so it follows whatever hashCode Action
        // defines.
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public CounterFab counterFab;
        public TextView icon;
        public TextView title;


        public ViewHolder(final View itemView) {
            super(itemView);
            counterFab = itemView.findViewById(R.id.item_wall_counter_fab);
            icon = itemView.findViewById(R.id.item_wall_icon);
            title = itemView.findViewById(R.id.item_wall_title);
            container = itemView.findViewById(R.id.item_wall_root_layout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // getLayoutPosition gives the position as last drawn, which can differ
                        // from the adapter position right after clear or addAll.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
        public void clearAnimation()
        {
            container.clearAnimation();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Action> actions) {
        itemList.addAll(actions);
        notifyDataSetChanged();
    }
}
