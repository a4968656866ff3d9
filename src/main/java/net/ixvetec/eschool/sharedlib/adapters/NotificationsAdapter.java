/*
 * Lists notifications in a RecyclerView with one uniform row: an icon glyph drawn in an icon font,
 * the send time, the title, a priority badge coloured from the notification, and a background that
 * sets seen rows apart from unseen ones. onCreateViewHolder stores the context and loads the font
 * into fields that onBindViewHolder then reads, so binding relies on a holder having been created
 * first, which RecyclerView always does. The list passed in is held and edited in place by clear
 * and addAll, and taps go to an optional listener.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.FontManager;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to resolve colour resources.
     */
    private Context context;
    /**
     * Loaded again each time a holder is created, and applied to the icon view on every bind.
     */
    private Typeface iconFont;
    private List<Notification> itemList;
    private int lastPosition = -1;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView icon;
        public TextView timestamp;
        public TextView title;
        public TextView tvPriority;
        public LinearLayout container;

        public ViewHolder(final View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.item_image_view);
            timestamp = itemView.findViewById(R.id.item_timestamp);
            title = itemView.findViewById(R.id.item_text);
            container = itemView.findViewById(R.id.item_root_layout);
            tvPriority = itemView.findViewById(R.id.item_priority);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    public NotificationsAdapter(List<Notification> itemList) {
        this.itemList = itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        iconFont = FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = itemList.get(position);
        // The send time is handed over as milliseconds taken from sent_date_raw with
        // getTimeInMillis.
        holder.timestamp.setText(DateUtil.GetFormattedTimestamp(notification.sent_date_raw.getTimeInMillis()));
        holder.title.setText(notification.Notification_Title);
        holder.tvPriority.setText(notification.Notification_Priority_Title);
        // The badge colour is used directly as a colour value, not looked up as a resource.
        holder.tvPriority.setBackgroundColor(notification.notificationPriorityColor);
        // The icon text is the string FontManager.StringToFa returns for the type's icon class
        // name, and it renders as an icon only with the font set just below.
        holder.icon.setText(FontManager.StringToFa(notification.Notification_Type_Icon_Class_Name));
        holder.icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        holder.icon.setTypeface(iconFont);

        // Both branches set the colour so a recycled row never keeps the previous item's
        // background; seen rows get white_smoke and unseen rows get white.
        if (notification.Is_Seen) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white_smoke));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        // Stops any animation left on the row's container when the row leaves the window.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Notification> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }
}
