/*
 * Shows the user's sessions from a list that the adapter edits in place: clear and addAll change
 * the caller's own list and then redraw every row. Each row shows an icon built from the
 * software's icon class, the software name, the IP and the login date. The current session gets an
 * extra label and a primary-coloured icon, and the others a grey icon. The context is captured in
 * onCreateViewHolder and reused in onBindViewHolder for the icon and colours. This works because
 * RecyclerView creates a holder before it binds one.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.UserToken;
import net.ixvetec.eschool.sharedlib.utils.FontManager;

/**
 * The user's active sessions: software icon and name, IP and login date; the current device is
 * marked in the primary colour with a label.
 */
public class UserTokenAdapter extends RecyclerView.Adapter<UserTokenAdapter.ViewHolder> {
    private List<UserToken> itemList;
    /**
     * Set when a holder is created and read by every bind, so binding relies on at least one
     * holder having been created first.
     */
    private Context context;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvIcon, tvSoftwareName, tvIp, tvLoginDate, tvCurrent;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvIcon = itemView.findViewById(R.id.item_user_token_icon);
            tvSoftwareName = itemView.findViewById(R.id.item_user_token_software);
            tvIp = itemView.findViewById(R.id.item_user_token_ip);
            tvLoginDate = itemView.findViewById(R.id.item_user_token_login_date);
            tvCurrent = itemView.findViewById(R.id.item_user_token_current);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public UserTokenAdapter(List<UserToken> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_token, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserToken userToken = itemList.get(position);
        // FontManager turns the icon class string into a spannable icon text, using the captured
        // context.
        holder.tvIcon.setText(FontManager.IconAsSpannableString(context, userToken.Software_Icon_Class));
        holder.tvSoftwareName.setText(userToken.Software_Name);
        holder.tvIp.setText(userToken.User_IP);
        holder.tvLoginDate.setText(userToken.Login_Date);
        // The label and the icon colour are both set on every bind, so a recycled row does not
        // keep a previous session's highlighting.
        holder.tvCurrent.setVisibility(userToken.Is_Current ? View.VISIBLE : View.GONE);
        holder.tvIcon.setTextColor(ContextCompat.getColor(context, userToken.Is_Current ? R.color.colorPrimary : R.color.dark_grey));
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Empties the list the caller passed in, not a copy, then redraws every row.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, with no duplicate check. Calling clear first replaces the
     * contents.
     */
    public void addAll(List<UserToken> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
