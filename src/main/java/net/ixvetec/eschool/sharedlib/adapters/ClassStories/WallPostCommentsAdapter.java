/*
 * Shows the comments of a wall post as a RecyclerView list, each row with the commenter's name,
 * user type, photo, comment text and formatted time. The list passed to the constructor is kept as
 * the same object, so clear and addAll change the caller's list too before refreshing every row. A
 * row fades in the first time its position is bound, tracked by lastPosition, and the fade is
 * cancelled when the row leaves the window. Row taps go to the optional OnItemClickListener with
 * the tapped row's layout position.
 */
package net.ixvetec.eschool.sharedlib.adapters.ClassStories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.WallPostComment;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class WallPostCommentsAdapter extends RecyclerView.Adapter<WallPostCommentsAdapter.ViewHolder> {
    private List<WallPostComment> itemList;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row view has been
     * created.
     */
    private Context context;
    /**
     * Highest position that has faded in so far; -1 means none yet, so position 0 animates on its
     * first bind.
     */
    private int lastPosition = -1;
    private OnItemClickListener listener;

    public WallPostCommentsAdapter(List<WallPostComment> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_wall_post_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WallPostComment comment = itemList.get(position);
        holder.user_name.setText(comment.display_name);
        holder.comment_content.setText(comment.comment);
        // comment_date_raw must be set, since its millisecond value is read directly to build the
        // displayed timestamp.
        holder.comment_date.setText(DateUtil.GetFormattedTimestamp(comment.comment_date_raw.getTimeInMillis()));
        holder.user_type.setText(comment.user_type_name);

        PicManipulationUtility.SetUserProfilePictureFromRecordIdAndUserId(holder.profile_image, comment.user_id, comment.user_type_id);

        setAnimation(holder.container, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            // Example: scrolling down binds 0, 1 and 2, and each fades in over 1000 ms; scrolling
            // back up rebinds 1, which is not above lastPosition 2, so it appears at once.
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Cancels any fade still running on the row's container when the row leaves the window.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment object's hashCode, so it follows whatever hashCode
        // WallPostComment defines.
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        TextView user_name;
        TextView comment_content;
        ImageView profile_image;
        TextView comment_date;
        TextView user_type;


        public ViewHolder(final View itemView) {
            super(itemView);

            user_name = itemView.findViewById(R.id.item_wall_post_comment_user_name);
            comment_content = itemView.findViewById(R.id.item_wall_post_comment_content);
            comment_date = itemView.findViewById(R.id.item_wall_post_comment_date);
            profile_image = itemView.findViewById(R.id.item_wall_post_comment_user_photo);
            container = itemView.findViewById(R.id.item_wall_post_comment_root_layout);
            user_type = itemView.findViewById(R.id.item_wall_post_comment_user_type);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // getLayoutPosition gives the position as last drawn, which can differ
                        // from the adapter position right after a data change.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

        public void clearAnimation() {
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

    public void addAll(List<WallPostComment> wallPostComments) {
        itemList.addAll(wallPostComments);
        notifyDataSetChanged();
    }
}
