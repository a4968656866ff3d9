/*
 * Renders a feed of notifications whose row layout depends on the notification type. A ping shows
 * only its time, text shows title and message with optional share and copy buttons, link and app
 * rows offer buttons that launch intents, a parent-appointment row shows a message from the JSON
 * payload, and anything else prints the raw payload. getItemViewType turns each notification's
 * type id into a layout resource id, onCreateViewHolder inflates that layout and picks the
 * matching holder class, and onBindViewHolder casts the holder back by the same id and lets it
 * fill its views. Every holder forwards row taps to one shared listener.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.ShareManager;
import net.ixvetec.eschool.sharedlib.utils.Util;

public class NotificationDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held by reference; clear, addAll and removeItemAtPosition edit it in
     * place, so it must be mutable and the caller sees the changes.
     */
    private List<Notification> itemList;
    private int lastPosition = -1;

    /**
     * A single listener shared by all holder types. Each holder reads it when tapped, so it may be
     * set or replaced after rows exist, and a null listener leaves taps ignored.
     */
    private OnItemClickListener listener;

    public class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * The layout resource id doubles as this holder's view type: getItemViewType returns it,
         * and both onCreateViewHolder and onBindViewHolder compare against it, so each holder
         * class needs a distinct layout.
         */
        static final int LAYOUT = R.layout.item_payload_text;
        private Context context;

        private TextView timestamp;
        private TextView text;
        private TextView title;
        private Button btnCopy;
        private Button btnShare;

        /**
         * Views are looked up once here; onBind only changes their contents and the two buttons'
         * visibility and handlers.
         */
        TextViewHolder(View itemView) {
            super(itemView);

            // Kept for the share button, whose click handler runs later and needs a context to
            // start sharing.
            context = itemView.getContext();
            timestamp = itemView.findViewById(R.id.item_timestamp);
            text = itemView.findViewById(R.id.item_text);
            title = itemView.findViewById(R.id.item_title);
            btnCopy = itemView.findViewById(R.id.item_text_copy);
            btnShare = itemView.findViewById(R.id.item_text_share);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        void onBind(final Notification notification) {
            // Date and time are formatted separately from the same sent_date_raw and joined with
            // one space, giving the date part first and the time part second.
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));
            title.setText(notification.textPayload.title);
            text.setText(notification.textPayload.message);

            // Runs after setText because it scans the text already in the view, turning web
            // addresses and phone numbers into tappable links; calling it before setText would
            // leave the new message without links.
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

            // Visibility is set in both branches because holders are recycled: without the else, a
            // row reused from a shareable notification would keep a visible button. A new click
            // handler is attached on each bind so that it captures this notification's message and
            // title rather than an earlier one.
            if (notification.textPayload.share) {
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is passed as the shared text and the title as the share
                        // title, both from the text payload.
                        ShareManager.shareTextWithTitle(context, notification.textPayload.message, notification.textPayload.title);
                    }
                });
            } else {
                btnShare.setVisibility(View.GONE);
            }

            // Follows the same pattern as the share button: shown with a fresh handler when
            // clipboard is true, otherwise hidden so a recycled row does not keep it.
            if (notification.textPayload.clipboard) {
                btnCopy.setVisibility(View.VISIBLE);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies only the message, not the title, using the tapped button's own
                        // context.
                        Util.copyToClipboard(v.getContext(), notification.textPayload.message);
                    }
                });
            } else {
                btnCopy.setVisibility(View.GONE);
            }
        }
    }

    public class RawViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_payload_raw;
        private Context context;

        private TextView timestamp;
        private TextView text;
        public CardView container;

        /**
         * Also keeps the card view so that its animation can be cleared through clearAnimation.
         */
        RawViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            timestamp = itemView.findViewById(R.id.item_timestamp);
            text = itemView.findViewById(R.id.item_text);
            container = itemView.findViewById(R.id.card_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        void onBind(final Notification notification) {
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));
            // Shows the whole payload object as its JSON text, so any notification type without a
            // dedicated layout still displays its data.
            text.setText(notification.Notification_Payload.toString());
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    public class ParentAppointmentViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_payload_parent_appointment;
        private Context context;

        private TextView timestamp;
        private TextView text;
        private Button button;

        ParentAppointmentViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            timestamp = itemView.findViewById(R.id.item_timestamp);
            text = itemView.findViewById(R.id.item_text);
            button = itemView.findViewById(R.id.item_text_view_appointment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        void onBind(final Notification notification) {
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));

            // Reads the object under this exact key path; the message is taken from it with
            // optString, and is empty when the payload has no such object.
            JSONObject payload = notification.Notification_Payload.optJSONObject("/android/eschool/parent/appointments");
            text.setText(payload == null ? "" : payload.optString("message"));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_payload_app;
        private Context context;

        private TextView timestamp;
        private TextView text;
        private Button buttonRemove;
        private Button buttonInstall;

        /**
         * The install and remove buttons are found here, but their handlers are set in onBind
         * because they depend on the notification.
         */
        AppViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            timestamp = itemView.findViewById(R.id.item_timestamp);
            text = itemView.findViewById(R.id.item_text);
            buttonRemove = itemView.findViewById(R.id.item_app_remove);
            buttonInstall = itemView.findViewById(R.id.item_app_install);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        void onBind(final Notification notification) {
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));
            // Only the app payload's title is shown; its package name is used by the two buttons
            // below.
            text.setText(notification.appPayload.title);

            // Both handlers are rebound each time so they use this notification's package name.
            // Any exception while starting the activity, such as no app being able to handle the
            // intent, is caught and ignored, so the tap then does nothing.
            buttonInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.getContext().startActivity(IntentManager.getInstallIntent(notification.appPayload.packageAndroid));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });

            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.getContext().startActivity(IntentManager.getRemoveIntent(notification.appPayload.packageAndroid));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        }
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_payload_link;
        private Context context;

        private TextView timestamp;
        private TextView text;
        private Button button;

        LinkViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            timestamp = itemView.findViewById(R.id.item_timestamp);
            text = itemView.findViewById(R.id.item_text);
            button = itemView.findViewById(R.id.item_link_open);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        public Context getContext() {
            return context;
        }

        void onBind(final Notification notification) {
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));
            // Shows the link title; the url itself stays hidden and is used only when the open
            // button is pressed.
            text.setText(notification.linkPayload.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Starts the intent built for the payload url; if starting it throws, the
                        // exception is dropped and nothing opens.
                        v.getContext().startActivity(IntentManager.getInternetBrowserIntent(notification.linkPayload.url));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        }
    }

    /**
     * Holder for notifications with no content of their own: only the timestamp is bound.
     */
    public class PingViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_payload_ping;

        private TextView timestamp;

        PingViewHolder(View itemView) {
            super(itemView);

            timestamp = itemView.findViewById(R.id.item_timestamp);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }

        void onBind(final Notification notification) {
            timestamp.setText(String.format("%s %s", DateUtil.GetDateFormat_D_M_Y(notification.sent_date_raw), DateUtil.GetTimeFormat_H_M_AM_PM(notification.sent_date_raw)));
        }
    }

    public NotificationDetailsAdapter(List<Notification> itemList) {
        this.itemList = itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id, so it is inflated directly;
        // getItemViewType must return only these LAYOUT values.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Each branch wraps the view inflated above in the holder class whose LAYOUT equals the
        // view type, so that holder's findViewById lookups run against its own layout.
        if (viewType == PingViewHolder.LAYOUT) {
            return new PingViewHolder(view);
        } else if (viewType == TextViewHolder.LAYOUT) {
            return new TextViewHolder(view);
        } else if (viewType == LinkViewHolder.LAYOUT) {
            return new LinkViewHolder(view);
        } else if (viewType == AppViewHolder.LAYOUT) {
            return new AppViewHolder(view);
        } else if (viewType == ParentAppointmentViewHolder.LAYOUT) {
            return new ParentAppointmentViewHolder(view);
        } else if (viewType == RawViewHolder.LAYOUT) {
            return new RawViewHolder(view);
        }

        // Any other view type falls back to the raw holder with the view inflated above.
        return new RawViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, which is the value it was created with in
        // onCreateViewHolder, so each cast matches the class built there. The final else covers
        // the same fallback, where a RawViewHolder was created.
        Notification notification = itemList.get(position);

        if (holder.getItemViewType() == PingViewHolder.LAYOUT) {
            PingViewHolder pingHolder = (PingViewHolder) holder;
            pingHolder.onBind(notification);
        } else if (holder.getItemViewType() == TextViewHolder.LAYOUT) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.onBind(notification);
        } else if (holder.getItemViewType() == LinkViewHolder.LAYOUT) {
            LinkViewHolder linkHolder = (LinkViewHolder) holder;
            linkHolder.onBind(notification);
        } else if (holder.getItemViewType() == AppViewHolder.LAYOUT) {
            AppViewHolder appHolder = (AppViewHolder) holder;
            appHolder.onBind(notification);
        } else if (holder.getItemViewType() == ParentAppointmentViewHolder.LAYOUT) {
            ParentAppointmentViewHolder parentHolder = (ParentAppointmentViewHolder) holder;
            parentHolder.onBind(notification);
        } else if (holder.getItemViewType() == RawViewHolder.LAYOUT) {
            RawViewHolder rawHolder = (RawViewHolder) holder;
            rawHolder.onBind(notification);
        } else {
            RawViewHolder rawHolder = (RawViewHolder) holder;
            rawHolder.onBind(notification);
        }
    }

    /**
     * Maps type ids to layouts: 1 ping, 2 text, 3 link, 4 app, 1000 parent appointment, 5 raw; any
     * other id raw too.
     */
    @Override
    public int getItemViewType(int position) {
        // The result is a layout resource id, not the type id, and RecyclerView passes it to
        // onCreateViewHolder as the view type.
        Notification notification = itemList.get(position);
        if (notification.FK_Notification_Type_ID == Notification.Types.Ping.id)
            return PingViewHolder.LAYOUT;
        else if (notification.FK_Notification_Type_ID == Notification.Types.Text.id)
            return TextViewHolder.LAYOUT;
        else if (notification.FK_Notification_Type_ID == Notification.Types.Link.id)
            return LinkViewHolder.LAYOUT;
        else if (notification.FK_Notification_Type_ID == Notification.Types.App.id)
            return AppViewHolder.LAYOUT;
        else if (notification.FK_Notification_Type_ID == Notification.Types.ParentAppointment.id)
            return ParentAppointmentViewHolder.LAYOUT;
        else if (notification.FK_Notification_Type_ID == Notification.Types.Json.id)
            return RawViewHolder.LAYOUT;
        else
            return RawViewHolder.LAYOUT;
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the notification's hashCode widened to long; RecyclerView uses it only when
        // stable ids are turned on for the adapter.
        return itemList.get(position).hashCode();
    }

    /**
     * Removes the item and then reports just that one removal, so RecyclerView animates that row
     * out instead of rebuilding the list. The position must be within the list, since List.remove
     * throws for an out-of-range index.
     */
    public void removeItemAtPosition(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Empties the shared list and asks RecyclerView to rebind everything, as no finer change is
     * reported.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the shared list and refreshes every row, including rows that were
     * already showing.
     */
    public void addAll(List<Notification> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }
}
