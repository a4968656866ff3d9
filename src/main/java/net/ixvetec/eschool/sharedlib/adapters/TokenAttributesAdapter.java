/*
 * Shows a caller-owned list of token attributes as name/value rows and forwards row taps, with the
 * tapped position, to an optional listener. Each holder looks up its two text views once, and
 * binding copies the attribute's name and value into them. The list is read on each bind and
 * count, so the caller must notify the adapter after changing it.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.TokenAttribute;

/**
 * Name/value rows of the current token's attributes (account info, user info tab).
 */
public class TokenAttributesAdapter extends RecyclerView.Adapter<TokenAttributesAdapter.ViewHolder> {
    /**
     * Stored by reference, so the item count and binding follow the list's current contents.
     */
    private ArrayList<TokenAttribute> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvValue;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_token_attribute_name);
            tvValue = itemView.findViewById(R.id.item_token_attribute_value);

            // The listener is read when the tap happens, not when the holder is built, and a null
            // listener makes the tap do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public TokenAttributesAdapter(ArrayList<TokenAttribute> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_token_attribute, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TokenAttribute attribute = itemList.get(position);
        // Both texts are set on every bind, so a recycled row never shows the previous attribute's
        // name or value.
        holder.tvName.setText(attribute.User_Token_Attribute_Name);
        holder.tvValue.setText(attribute.User_Token_Attribute_Value);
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
