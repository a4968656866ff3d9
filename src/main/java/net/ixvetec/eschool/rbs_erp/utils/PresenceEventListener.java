/*
 * Shared presence listener whose token fetch is done by this app's TokenFetcher, started with the
 * context and the connection status reference.
 */
package net.ixvetec.eschool.rbs_erp.utils;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;

public class PresenceEventListener extends net.ixvetec.eschool.sharedlib.utils.PresenceEventListener {
    public PresenceEventListener(Context context) {
        super(context);
    }

    @Override
    public void fetchToken(Context context, DatabaseReference mMyConnectionsStatusRef) {
        new TokenFetcher(context, mMyConnectionsStatusRef).execute();
    }
}
