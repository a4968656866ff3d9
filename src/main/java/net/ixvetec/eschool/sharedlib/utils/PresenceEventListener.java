package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Firebase presence: while the database connection is up, this device has a node under
 * presence/<user id>/<device id> holding its FCM token; the server removes it on disconnect.
 */
public class PresenceEventListener {

    private Context context;
    private DatabaseReference connectedRef;
    private DatabaseReference mMyConnectionsStatusRef;
    private ValueEventListener connectedListener;

    public PresenceEventListener(Context context) {
        this.context = context;
    }

    public void register() {
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                if (connected != null && connected) {
                    mMyConnectionsStatusRef = FirebaseDatabase.getInstance().getReference("presence")
                            .child(String.format("%s", TokenAttributes.getUserId(context)))
                            .child(Util.GetDeviceMacAddress(context));
                    mMyConnectionsStatusRef.onDisconnect().setValue(null);
                    fetchToken(context, mMyConnectionsStatusRef);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void unregister() {
        connectedRef.removeEventListener(connectedListener);
        if (mMyConnectionsStatusRef != null) {
            mMyConnectionsStatusRef.setValue(null);
        }
    }

    /**
     * Writes the device's token to its connection node; the stored FCM token here, apps may fetch
     * a fresh one.
     */
    public void fetchToken(Context context, DatabaseReference mMyConnectionsStatusRef) {
        mMyConnectionsStatusRef.setValue(TokenAttributes.getFcmToken(context));
    }
}
