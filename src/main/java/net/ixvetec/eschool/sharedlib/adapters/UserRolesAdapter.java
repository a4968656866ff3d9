/*
 * Lists a caller-owned set of roles and forwards row taps to an optional listener with the row
 * position. Each row shows the role name and a line built from the role id through a format string
 * resource. Each holder finds its text views once, and binding fills them for each position. The
 * list is read on each bind and count.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Role;

/**
 * The user's roles (account info, roles tab): role name over the role id.
 */
public class UserRolesAdapter extends RecyclerView.Adapter<UserRolesAdapter.ViewHolder> {
    private ArrayList<Role> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRoleName, tvRoleId;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvRoleName = itemView.findViewById(R.id.item_user_role_name);
            tvRoleId = itemView.findViewById(R.id.item_user_role_id);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing. The position passed is the holder's
                    // layout position at tap time.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public UserRolesAdapter(ArrayList<Role> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_role, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Role role = itemList.get(position);
        holder.tvRoleName.setText(role.Role_Name);
        // The id is inserted into the adp_role_id format string. The wording around the number
        // therefore comes from the resources of the row's context, resolved for the current
        // locale.
        holder.tvRoleId.setText(holder.itemView.getContext().getString(R.string.adp_role_id, role.FK_Role_ID));
    }

    @Override
    public long getItemId(int position) {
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
