/*
 * Recycler list of picked attachments. Each row reports two kinds of tap, on the row and on its
 * delete button, to one optional listener. add and remove change the shared list and send the
 * matching fine-grained notification, so the list and the view stay in step without a full rebind.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.EmailAttachment;

/**
 * Picked e-mail attachments (name, size, delete button). add/remove change the caller's own list,
 * which is also what gets sent.
 */
public class EmailAttachmentsAdapter extends RecyclerView.Adapter<EmailAttachmentsAdapter.ViewHolder> {
    private List<EmailAttachment> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFileName, tvFileSize;
        public ImageButton btnDelete;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.item_email_attachment_name);
            tvFileSize = itemView.findViewById(R.id.item_email_attachment_size);
            btnDelete = itemView.findViewById(R.id.item_email_attachment_delete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
            // Delete taps go to onDeleteClick with the row's latest layout position. The adapter
            // removes nothing itself.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDeleteClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public EmailAttachmentsAdapter(List<EmailAttachment> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_email_attachment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EmailAttachment attachment = itemList.get(position);
        // Shows the file name with its extension and the preformatted size text, both as stored on
        // the attachment.
        holder.tvFileName.setText(attachment.attachmentFileNameExtension);
        holder.tvFileSize.setText(attachment.fileSizeText);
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
     * The new item sits at the end, so its index is size - 1. With two items before the add, the
     * insert is reported at index 2.
     */
    public void add(EmailAttachment attachment) {
        itemList.add(attachment);
        notifyItemInserted(itemList.size() - 1);
    }

    /**
     * The int argument selects List.remove by index, not by object. The position must be in range,
     * or the list throws before any notification is sent.
     */
    public void remove(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
