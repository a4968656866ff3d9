/*
 * Binds a list of class wall posts into item_wall_post cards for a RecyclerView and passes taps on
 * the cards back to one listener. onCreateViewHolder inflates a card and saves the parent's
 * Context, and onBindViewHolder then uses that Context to check the signed-in user's roles and
 * choose how the subject and student lines read. The adapter holds the caller's list itself, so
 * clear, addAll, updateItem and updateItemLike change that list in place and then redraw every
 * row. Each bind also fades a card in the first time its position is reached while scrolling
 * forward.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class WallPostsClassDetailsAdapter extends RecyclerView.Adapter<WallPostsClassDetailsAdapter.ViewHolder> {

    /**
     * The same list object the caller passed in, not a copy, so the caller sees every change made
     * here.
     */
    private List<WallPost> itemList;
    /**
     * Set in onCreateViewHolder, which RecyclerView always runs before the first bind, so the role
     * checks in onBindViewHolder have a Context to read.
     */
    private Context context;

    private OnItemClickListener listener;
    /**
     * The highest position already faded in. It starts at -1 so position 0 is faded on its first
     * bind.
     */
    private int lastPosition = -1;

    public WallPostsClassDetailsAdapter(List<WallPost> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_wall_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final WallPost currentItem = itemList.get(position);
        holder.tvDisplayName.setText(currentItem.teacher_name);
        // Teachers and HODs are checked first, so a user who also holds a parent or student role
        // gets the teacher layout.
        if(TokenAttributes.hasRole(context, Api.userRoles.Teachers)
                || TokenAttributes.hasRole(context, Api.userRoles.HODs)) {
            // For a post with subject_name "Math", this shows "(Math) -> " followed by the post's
            // grade and class.
            holder.tvPostSubject.setText(String.format("(%s) -> %s", currentItem.subject_name, currentItem.WallPostGradeAndClass()));
            holder.tvOnWall.setVisibility(View.GONE);
        }
        else if(TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)) {
            holder.tvOnWall.setVisibility(View.VISIBLE);
            // Only parents see which student the post is about, shown as "-> " plus student_name.
            holder.tvOnWall.setText(String.format("-> %s", currentItem.student_name));
            holder.tvPostSubject.setText(String.format("(%s)", currentItem.subject_name));
        }
        else if(TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent)){
            holder.tvOnWall.setVisibility(View.GONE);
            holder.tvPostSubject.setText(String.format("(%s)", currentItem.subject_name));
        }
        // The raw post date is turned into epoch milliseconds and passed to DateUtil for the
        // display text.
        holder.tvPostDate.setText(DateUtil.GetFormattedTimestamp(currentItem.post_date_raw.getTimeInMillis()));
        holder.tvPostText.setText(currentItem.post_text);
        // A count of zero or less hides the whole liked-by row, so the count text is only set when
        // it will be shown.
        if(currentItem.likes_count > 0) {
            // Formatting the count as a String keeps setText from reading a number as a string
            // resource id.
            holder.tvLikesCount.setText(String.format("%s", currentItem.likes_count));
            holder.llLikedBy.setVisibility(View.VISIBLE);
        }
        else{
            holder.llLikedBy.setVisibility(View.GONE);
        }
        holder.tvCommentsCount.setText(String.format("%s", currentItem.comments_count));
        PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(holder.ivUserPhoto, itemList.get(position).user_display_name);
        // The literal text "null" in image_name marks a post with no picture, and the image view
        // is then hidden.
        if(!currentItem.image_name.equals("null")) {
            holder.ivPostImage.setVisibility(View.VISIBLE);
            PicManipulationUtility.SetClassStoriesWallPostPicture(holder.ivPostImage, currentItem.image_name);
        }
        else {
            holder.ivPostImage.setVisibility(View.GONE);
        }
        // Chooses the filled heart for liked posts and the outline heart otherwise. Both branches
        // set it, so a recycled card never keeps the previous post's icon.
        if(itemList.get(position).isLiked) {
            holder.ivLikeImage.setImageResource(R.drawable.ic_favorite_accent_18dp);
        }
        else {
            holder.ivLikeImage.setImageResource(R.drawable.ic_favorite_border_18dp);
        }
        setAnimation(holder.cvContainer, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull WallPostsClassDetailsAdapter.ViewHolder holder) {
        // Stops any fade still running on the card when it leaves the window, so a reused card
        // does not show a partial fade.
        holder.clearAnimation();
    }

    public long getItemId(int position) {
        // The row id is the post's hashCode widened to long.
        return itemList.get(position).hashCode();
    }

    public WallPost getItem(int pos) {
        return itemList.get(pos);
    }

    /**
     * Updates the flag and the count together. For example, liking a post with 3 likes gives 4
     * likes and a filled heart, and unliking a post with 1 like gives 0 and hides the liked-by row
     * on the next bind.
     */
    public void updateItemLike(int position, boolean isLiked) {
        itemList.get(position).isLiked = isLiked;
        if(isLiked)
            itemList.get(position).likes_count++;
        else
            itemList.get(position).likes_count--;
        // Redraws all rows, not just the changed one, so every bound card picks up the new like
        // state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void updateItem(int index, WallPost item) {
        itemList.set(index, item);
        notifyDataSetChanged();
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<WallPost> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so each click handler can read the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDisplayName, tvPostDate, tvPostText, tvPostSubject, tvOnWall, tvLikesCount, tvCommentsCount;
        ImageView ivUserPhoto, ivPostImage, ivLikeImage;
        public CardView cvContainer;
        LinearLayout llLikedBy, llShareButton, llLikeButton, llCommentButton;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDisplayName = itemView.findViewById(R.id.item_wall_post_user_name);
            ivUserPhoto = itemView.findViewById(R.id.item_wall_post_user_photo);
            tvPostDate = itemView.findViewById(R.id.item_wall_post_date);
            tvOnWall = itemView.findViewById(R.id.item_wall_post_student_name);
            tvPostText = itemView.findViewById(R.id.item_wall_post_text);
            tvLikesCount = itemView.findViewById(R.id.item_wall_post_likes_count);
            tvCommentsCount = itemView.findViewById(R.id.item_wall_post_comments_count);
            tvPostSubject = itemView.findViewById(R.id.item_wall_post_subject);
            ivPostImage = itemView.findViewById(R.id.item_wall_post_image);
            cvContainer = itemView.findViewById(R.id.item_wall_post_root_layout);
            llLikedBy = itemView.findViewById(R.id.item_wall_post_users_liked_this);
            ivLikeImage = itemView.findViewById(R.id.item_wall_post_like_image);
            llShareButton = itemView.findViewById(R.id.item_wall_post_share_button);
            llLikeButton = itemView.findViewById(R.id.item_wall_post_like_button);
            llCommentButton = itemView.findViewById(R.id.item_wall_post_comment_button);

            // Each handler reads listener when the tap happens, so a listener set after the
            // holders were built still receives taps. While listener is null, taps are ignored.
            ivPostImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the index matches where the card
                    // sits now, even if the card has been reused for another post.
                    if(listener != null)
                        listener.onImageClick(itemView, getLayoutPosition());
                }
            });

            llShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onShareClick(itemView, getLayoutPosition());
                }
            });

            llLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onLikeClick(itemView, getLayoutPosition());
                }
            });

            llCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onCommentClick(itemView, getLayoutPosition());
                }
            });

            llLikedBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onUsersLikedPostClick(itemView, getLayoutPosition());
                }
            });
        }

        public void clearAnimation()
        {
            cvContainer.clearAnimation();
        }
    }

    /**
     * Each callback gets the tapped card's root view and its layout position, which the receiver
     * can pass to getItem or updateItemLike.
     */
    public interface OnItemClickListener {
        void onShareClick(View itemView, int pos);
        void onLikeClick(View itemView, int pos);
        void onCommentClick(View itemView, int pos);
        void onImageClick(View itemView, int pos);
        void onUsersLikedPostClick(View itemView, int pos);
    }
}
