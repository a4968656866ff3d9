/*
 * Supplies the rows of a MaterialDialog list of users who liked a wall post, one row per
 * WallPostLikeDetails with a profile picture, a name and a user type. The dialog library hands
 * itself to the adapter through setDialog, and rows are filled in only after that, because binding
 * reads the dialog's regular font. Items arrive through add or addAll. A tap on a row is passed to
 * the Callback together with the dialog, the row's position and the item at that position.
 */
package net.ixvetec.eschool.sharedlib.adapters.ClassStories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;

import java.util.ArrayList;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.WallPostLikeDetails;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class UsersLikedWallPostAdapter extends RecyclerView.Adapter<UsersLikedWallPostAdapter.SimpleListVH> implements MDAdapter {
    /**
     * A simple callback for item selections.
     */
    public interface Callback {
        /**
         * Called when an item of the list is selected.
         *
         * @param which The index of the selected item, starting from 0 (top to bottom).
         */
        void onItemSelected(MaterialDialog dialog, int which, WallPostLikeDetails wallPostLike);
    }

    /**
     * Backing list, created empty with room for four entries; add, addAll and clear change it and
     * notify the RecyclerView.
     */
    private List<WallPostLikeDetails> items;
    private Callback callback;
    private MaterialDialog dialog;

    public UsersLikedWallPostAdapter(Callback callback) {
        items = new ArrayList<>(4);
        this.callback = callback;
    }

    public void add(WallPostLikeDetails item) {
        items.add(item);
        // The new item is the last element, so its index is size minus one; after the first add to
        // an empty list that is 0.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public WallPostLikeDetails getItem(int position) {
        return items.get(position);
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public SimpleListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_title_subtitle_picture, parent, false);
        return new SimpleListVH(view, this);
    }

    @Override
    public void onBindViewHolder(SimpleListVH simpleListVH, int position) {
        // Until setDialog has run, a bound row keeps whatever its views already show, because the
        // font applied below comes from the dialog.
        if (dialog != null) {
            WallPostLikeDetails item = items.get(position);
            PicManipulationUtility.SetUserProfilePictureFromRecordIdAndUserId(simpleListVH.icon,item.FK_User_ID,item.FK_Table_ID);

            simpleListVH.title.setText(item.user_details.Name);
            simpleListVH.subtitle.setText(item.user_details.User_Type);

            // Apply the dialog's regular font to the title
            dialog.setTypeface(simpleListVH.title, dialog.getBuilder().getRegularFont());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SimpleListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final UsersLikedWallPostAdapter adapter;

        SimpleListVH(View itemView, UsersLikedWallPostAdapter adapter) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View p1) {
            // getAdapterPosition returns NO_POSITION when the row is no longer tied to an item,
            // and getItem with that value would throw.
            if (adapter.callback != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                adapter.callback.onItemSelected(adapter.dialog, getAdapterPosition(), adapter.getItem(getAdapterPosition()));
        }
    }

    public void addAll(List<WallPostLikeDetails> wallPostLikes) {
        // Appends after any existing likes, then redraws every row rather than only the inserted
        // range.
        items.addAll(wallPostLikes);
        notifyDataSetChanged();
    }
}
