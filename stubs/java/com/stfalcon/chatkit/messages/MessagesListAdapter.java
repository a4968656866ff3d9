// Stand-in for ChatKit's MessagesListAdapter (not the library's code). Callers use: MessagesListAdapter(senderId, HoldersConfig,
// image loader (always null)), HoldersConfig.setIncoming/setOutcoming(holder class, layout), IncomingMessageViewHolder /
// OutcomingMessageViewHolder ((View) constructor, onBind), addToStart, addToEnd, update, enableSelectionMode,
// unselectAllItems, copySelectedMessagesText, getSelectedMessagesText, setLoadMoreListener, setOnMessageClickListener,
// SelectionListener, OnLoadMoreListener, OnMessageClickListener, Formatter.
// Messages are kept newest first (position 0 is drawn at the bottom by MessagesList's reverse layout). A message whose
// user id equals senderId is outgoing. Long click starts selection, then clicks toggle it.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.BaseMessageViewHolder<MESSAGE>> {

    private static final int VIEW_TYPE_INCOMING = 0;
    private static final int VIEW_TYPE_OUTCOMING = 1;
    private static final int LOAD_MORE_THRESHOLD = 5;

    private final String senderId;
    private final HoldersConfig holders;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();

    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> messageClickListener;
    private RecyclerView recyclerView;
    private int loadMorePage;
    private int loadMoreTotal;

    /**
     * The image loader argument is ignored in this stub, so avatars and pictures are never loaded.
     * ChatKit hands it to its holders for loading them, while the base holder here hides the
     * avatar view.
     */
    public MessagesListAdapter(String senderId, HoldersConfig holders, Object imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the incoming and outgoing text types exist here, while ChatKit also gives image
        // messages and date headers their own view types.
        return senderId.equals(items.get(position).getUser().getId()) ? VIEW_TYPE_OUTCOMING : VIEW_TYPE_INCOMING;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BaseMessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean outgoing = viewType == VIEW_TYPE_OUTCOMING;
        int layout = outgoing ? holders.outcomingLayout : holders.incomingLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            return (BaseMessageViewHolder<MESSAGE>) (outgoing ? holders.outcomingHolder : holders.incomingHolder)
                    .getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create message view holder", e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseMessageViewHolder<MESSAGE> holder, int position) {
        final MESSAGE message = items.get(position);
        holder.isSelected = selected.contains(message);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null && !selected.isEmpty()) {
                    toggleSelection(message);
                } else if (messageClickListener != null) {
                    messageClickListener.onMessageClick(message);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                toggleSelection(message);
                return true;
            }
        });
        holder.onBind(message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (loadMoreListener == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisible = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                int total = getItemCount();
                // once per list size: the next request waits until the previous one has added messages
                if (total > loadMoreTotal && lastVisible + LOAD_MORE_THRESHOLD >= total) {
                    loadMoreTotal = total;
                    loadMoreListener.onLoadMore(++loadMorePage, total);
                }
            }
        });
    }

    private void toggleSelection(MESSAGE message) {
        if (!selected.remove(message)) {
            selected.add(message);
        }
        int position = items.indexOf(message);
        if (position >= 0) {
            notifyItemChanged(position);
        }
        selectionListener.onSelectionChanged(selected.size());
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        // No date header is inserted, unlike ChatKit, which adds a header item when a message
        // falls on another day. As a result, adapter positions here count messages only.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages after the ones already shown; the list comes newest first unless reverse is set. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void update(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(message.getId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    /** Selected messages' text, formatted one by one, oldest first unless reverse is set. */
    public String getSelectedMessagesText(Formatter<MESSAGE> formatter, boolean reverse) {
        List<MESSAGE> ordered = new ArrayList<>();
        for (MESSAGE message : items) {
            if (selected.contains(message)) {
                ordered.add(0, message);
            }
        }
        if (reverse) {
            Collections.reverse(ordered);
        }
        StringBuilder text = new StringBuilder();
        for (MESSAGE message : ordered) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(formatter != null ? formatter.format(message) : message.getText());
        }
        return text.toString();
    }

    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", getSelectedMessagesText(formatter, reverse)));
        unselectAllItems();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.messageClickListener = onMessageClickListener;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    /** Holder classes (with a public (View) constructor) and layouts for both sides. */
    public static class HoldersConfig {
        private Class<? extends BaseMessageViewHolder> incomingHolder;
        private int incomingLayout;
        private Class<? extends BaseMessageViewHolder> outcomingHolder;
        private int outcomingLayout;

        public void setIncoming(Class<? extends BaseMessageViewHolder> holder, int layout) {
            incomingHolder = holder;
            incomingLayout = layout;
        }

        public void setOutcoming(Class<? extends BaseMessageViewHolder> holder, int layout) {
            outcomingHolder = holder;
            outcomingLayout = layout;
        }
    }

    /**
     * Binds the library's own views when the layout has them (ids looked up by name): bubble (selected state),
     * messageText, messageTime; messageUserAvatar is hidden because no image loader is used.
     */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        boolean isSelected;
        private final View bubble;
        private final TextView text;
        private final TextView time;
        private final View userAvatar;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            bubble = findByName(itemView, "bubble");
            text = (TextView) findByName(itemView, "messageText");
            time = (TextView) findByName(itemView, "messageTime");
            userAvatar = findByName(itemView, "messageUserAvatar");
        }

        private static View findByName(View root, String name) {
            Context context = root.getContext();
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            return id == 0 ? null : root.findViewById(id);
        }

        public void onBind(MESSAGE message) {
            if (bubble != null) {
                bubble.setSelected(isSelected);
            }
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
            if (userAvatar != null) {
                userAvatar.setVisibility(View.GONE);
            }
        }
    }

    public static class IncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
