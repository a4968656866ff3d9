/*
 * Binds class-story wall posts into card rows with author, subject, date, text, an optional image,
 * like and comment counts and a filled or outlined heart. The roles are read on every bind through
 * the context captured when rows are created. Each card has five tap targets, and each one is
 * forwarded to a separate OnItemClickListener method with the card view and its layout position.
 * The caller then changes data through updateItemLike, updateItem, clear or addAll, and each of
 * these redraws all rows. The constructor's list is kept as the same object, so those methods edit
 * the caller's list.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

/**
 * Adapter for class-story wall posts. What is shown depends on the signed-in user's role, and
 * clicks go through the adapter's listener.
 */
public class WallPostsAdapter extends RecyclerView.Adapter<WallPostsAdapter.ViewHolder> {
    private List<WallPost> itemList;
    /**
     * Set in onCreateViewHolder from the parent; the role checks in onBindViewHolder read it, and
     * a holder is always created before it is bound.
     */
    private Context context;
    /**
     * Highest position that has faded in so far; it starts at -1, so the card at position 0
     * animates on its first bind.
     */
    private int lastPosition = -1;

    private WallPostsAdapter.OnItemClickListener listener;

    public WallPostsAdapter(List<WallPost> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(WallPostsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_wall_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WallPost post = itemList.get(position);

        holder.tvDisplayName.setText(post.teacher_name);
        // Roles are tested in order: teacher or HOD, then parent, then student, so a user with
        // several roles gets the first matching layout. With none of them, tvPostSubject and
        // tvOnWall keep whatever a recycled card last showed.
        if (TokenAttributes.hasRole(context, Api.userRoles.Teachers) || TokenAttributes.hasRole(context, Api.userRoles.HODs)) {
            // Example: subject_name "Math" with WallPostGradeAndClass() returning "Grade 5 A"
            // shows "(Math) -> Grade 5 A".
            holder.tvPostSubject.setText(String.format("(%s) -> %s", post.subject_name,post.WallPostGradeAndClass()));
            holder.tvOnWall.setVisibility(View.GONE);
        } else if (TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)) {
            // Parents see which student the post is on, as "-> " plus the student name; the view
            // is made visible again because a recycled card may have hidden it.
            holder.tvOnWall.setVisibility(View.VISIBLE);
            holder.tvOnWall.setText(String.format("-> %s", post.student_name));
            holder.tvPostSubject.setText(String.format("(%s)", post.subject_name));
        } else if (TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent)) {
            holder.tvOnWall.setVisibility(View.GONE);
            holder.tvPostSubject.setText(String.format("(%s)", post.subject_name));
        }

        holder.tvPostDate.setText(DateUtil.GetFormattedTimestamp(post.post_date_raw.getTimeInMillis()));
        holder.tvPostText.setText(post.post_text);


        // The liked-by strip, whose tap asks for the list of likers, is hidden when the count is
        // zero or less, so a zero count is never displayed.
        if(post.likes_count > 0){
            holder.tvLikesCount.setText(String.format("%s",post.likes_count));
            holder.llLikedBy.setVisibility(View.VISIBLE);
        }
        else {
            holder.llLikedBy.setVisibility(View.GONE);
        }

        // The comment count is shown even when it is zero, unlike the like count.
        holder.tvCommentsCount.setText(String.format("%s",post.comments_count));

        PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(holder.ivUserPhoto, itemList.get(position).user_display_name);

        // A missing picture is marked by the text "null" in image_name, so the comparison is with
        // that string; image_name itself must not be a Java null.
        if (!post.image_name.equals("null")) {
            holder.ivPostImage.setVisibility(View.VISIBLE);
            PicManipulationUtility.SetClassStoriesWallPostPicture(holder.ivPostImage, post.image_name);
        } else {
            holder.ivPostImage.setVisibility(View.GONE);
        }

        // isLiked picks the filled accent heart or the outlined one; updateItemLike changes it
        // locally.
        if (itemList.get(position).isLiked) {
            holder.ivLikeImage.setImageResource(R.drawable.ic_favorite_accent_18dp);
        } else {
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
            // Example: the first screen binds 0 to 3, each fading over 1000 ms and leaving
            // lastPosition at 3; scrolling back to 2 rebinds it without a fade.
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Cancels any fade still running on the card when it leaves the window.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the post object's hashCode, so it follows whatever hashCode WallPost
        // defines.
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Inner (not static) class, so it calls its own adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cvContainer;
        TextView tvDisplayName;
        TextView tvOnWall;
        ImageView ivUserPhoto;
        TextView tvPostText;
        TextView tvPostDate;
        TextView tvPostSubject;
        ImageView ivPostImage;
        TextView tvLikesCount;
        TextView tvCommentsCount;
        ImageView ivLikeImage;
        LinearLayout llShareButton;
        LinearLayout llLikedBy;
        LinearLayout llLikeButton;
        LinearLayout llCommentButton;

        public ViewHolder(final View itemView) {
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

            ivPostImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // The whole card view is passed rather than the image, together with the
                        // position as last laid out.
                        listener.onImageClick(itemView, getLayoutPosition());
                    }
                }
            });


            llShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onShareClick(itemView, getLayoutPosition());
                    }
                }
            });

            llLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onLikeClick(itemView, getLayoutPosition());
                    }
                }
            });
            llCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onCommentClick(itemView, getLayoutPosition());
                    }
                }
            });
            llLikedBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onUsersLikedPostClick(itemView, getLayoutPosition());
                    }
                }
            });

        }

        public void clearAnimation() {
            cvContainer.clearAnimation();
        }
    }

    public interface OnItemClickListener {
        void onImageClick(View view, int position);

        void onCommentClick(View view, int position);

        void onLikeClick(View view, int position);

        void onShareClick(View view, int position);

        void onUsersLikedPostClick(View view, int position);
    }

    /**
     * Updates the like state and the count together, so the heart and the number change at once.
     * Example: a post with 2 likes and isLiked true becomes 3, and calling again with false brings
     * it back to 2.
     */
    public void updateItemLike(int position, boolean isLiked) {
        itemList.get(position).isLiked = isLiked;
        if (isLiked) {
            itemList.get(position).likes_count = itemList.get(position).likes_count + 1;
        } else {
            itemList.get(position).likes_count = itemList.get(position).likes_count - 1;
        }
        // Every visible card is rebound, which runs the role checks and image loading again; no
        // fade replays, because those positions are at or below lastPosition.
        notifyDataSetChanged();
    }

    public void updateItem(int position, WallPost wallPost) {
        // position must be an existing index, since List.set replaces and never appends.
        itemList.set(position,wallPost);
        notifyDataSetChanged();
    }

    public WallPost getItem(int position) {
        return itemList.get(position);
    }

    public void clear() {
        // Empties the caller's list as well, as it is the same object. lastPosition is not reset,
        // so posts added back at positions already seen appear without a fade.
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<WallPost> wallPosts) {
        itemList.addAll(wallPosts);
        notifyDataSetChanged();
    }
}
