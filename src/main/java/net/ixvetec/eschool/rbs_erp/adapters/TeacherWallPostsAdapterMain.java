/*
 * Shows wall posts in a RecyclerView as cards with author, subject, class, timestamp, text,
 * optional picture and like and comment counts. Rows fade in the first time a position beyond any
 * earlier one is bound. Row, share, like, comment and "liked by" taps each reach their own
 * callback on one optional listener, which can look up the post with getItem. clear and addAll
 * change the caller's list in place and rebind all rows.
 */
package net.ixvetec.eschool.rbs_erp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * Lists wall posts with like, comment and share actions.
 */
public class TeacherWallPostsAdapterMain
        extends RecyclerView.Adapter<TeacherWallPostsAdapterMain.ViewHolder> {

    private List<WallPost> itemList;
    private OnItemClickListener listener;

    private Context context;
    /**
     * The highest position faded in so far. Starting at -1 lets the first row at position 0
     * animate. Rows bound again at or below this value, as when scrolling back up, show without
     * the fade.
     */
    private int lastPosition = -1;

    public TeacherWallPostsAdapterMain(List<WallPost> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    @Override
    public TeacherWallPostsAdapterMain.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached for binding, which needs it to inflate rows. RecyclerView creates a holder before
        // binding one.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_wall_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeacherWallPostsAdapterMain.ViewHolder holder, int position) {
        WallPost teacherWallPost = itemList.get(position);
        holder.displayName.setText(teacherWallPost.teacher_name);
        // Shows the subject in brackets, an arrow, then whatever WallPostGradeAndClass returns.
        holder.post_subject.setText(String.format("(%s) -> %s", teacherWallPost.subject_name, teacherWallPost.WallPostGradeAndClass()));
        // post_date_raw is converted to epoch milliseconds for DateUtil's formatting.
        holder.post_date.setText(DateUtil.GetFormattedTimestamp(teacherWallPost.post_date_raw.getTimeInMillis()));
        holder.post_text.setText(teacherWallPost.post_text);

        // String.format turns the count into text. An int passed straight to setText would be
        // taken as a string resource id.
        holder.likes_count.setText(String.format("%s", teacherWallPost.likes_count));
        holder.comments_count.setText(String.format("%s", teacherWallPost.comments_count));

        PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(holder.userPhoto, itemList.get(position).user_display_name);

        // A post without a picture carries the literal text "null" as its image name. Both
        // branches set visibility because holders are recycled, and a previous post's picture
        // state would otherwise remain.
        if (!teacherWallPost.image_name.equals("null")) {
            holder.post_image.setVisibility(View.VISIBLE);
            PicManipulationUtility.SetClassStoriesWallPostPicture(holder.post_image, teacherWallPost.image_name);
        }
        else
            holder.post_image.setVisibility(View.GONE);


        setAnimation(holder.container, position);
    }

    private void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition){
            // Fades the card from fully transparent to opaque over 1000 ms. It then records this
            // position so the same row does not fade again.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * Cancels a fade still running when the row leaves the window, so a recycled card starts clean
     * on its next bind.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position){
        // The item id is the post's hashCode widened to long. Posts with equal hash codes share an
        // id.
        return itemList.get(position).hashCode();
    }

    /**
     * Lets listener code turn the position it receives back into the post that was tapped.
     */
    public WallPost getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }



    /**
     * The adapter holds the caller's list object rather than a copy, so clearing here empties it
     * for the caller too. lastPosition is left as it is.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the shared list without de-duplicating and rebinds every row.
     */
    public void addAll(List<WallPost> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView container;

        ImageView userPhoto;
        TextView displayName;
        TextView post_date;
        TextView on_wall;
        TextView post_text;
        TextView likes_count;
        TextView comments_count;
        TextView post_subject;
        ImageView post_image;
        LinearLayout comment_button;
        ImageView like_image;
        LinearLayout like_button;
        LinearLayout share_button;
        LinearLayout ll_Liked_by;

        public ViewHolder(View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.item_wall_post_user_name);
            userPhoto = itemView.findViewById(R.id.item_wall_post_user_photo);
            post_date = itemView.findViewById(R.id.item_wall_post_date);
            on_wall = itemView.findViewById(R.id.item_wall_post_student_name);
            post_text = itemView.findViewById(R.id.item_wall_post_text);
            likes_count = itemView.findViewById(R.id.item_wall_post_likes_count);
            comments_count = itemView.findViewById(R.id.item_wall_post_comments_count);
            post_subject = itemView.findViewById(R.id.item_wall_post_subject);
            post_image = itemView.findViewById(R.id.item_wall_post_image);
            container = itemView.findViewById(R.id.item_wall_post_root_layout);
            ll_Liked_by = itemView.findViewById(R.id.item_wall_post_users_liked_this);
            like_image = itemView.findViewById(R.id.item_wall_post_like_image);
            share_button = itemView.findViewById(R.id.item_wall_post_share_button);
            like_button = itemView.findViewById(R.id.item_wall_post_like_button);
            comment_button = itemView.findViewById(R.id.item_wall_post_comment_button);

            // Hidden once when the holder is made; binding never shows it, so it stays hidden for
            // every post.
            on_wall.setVisibility(View.GONE);

            // The listener is read at click time, so one set after holders exist still receives
            // taps. getLayoutPosition gives the row's index in the latest layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the whole row view, not the tapped button, so the listener can
                        // reach any view in the card. The same holds for the like, comment and
                        // "liked by" callbacks below.
                        listener.onShareClick(itemView, getLayoutPosition());
                    }
                }
            });

            like_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClick(itemView, getLayoutPosition());
                    }
                }
            });

            comment_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(itemView, getLayoutPosition());
                    }
                }
            });

            ll_Liked_by.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUsersLikedPostClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    /**
     * Implementers must provide all five callbacks. Each receives the row view and its layout
     * position, to be resolved with getItem.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onShareClick(View view, int position);
        void onLikeClick(View view, int position);
        void onCommentClick(View view, int position);
        void onUsersLikedPostClick(View view, int position);
    }
}
