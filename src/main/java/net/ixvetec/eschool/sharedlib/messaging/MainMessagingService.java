/*
 * Keeps the locally stored Firebase messaging token current and, when a new token differs from the
 * stored one, sends it to the server. Incoming push messages are ignored.
 */
package net.ixvetec.eschool.sharedlib.messaging;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

public class MainMessagingService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String s) {

        Context ctx = getApplicationContext();

        super.onNewToken(s);
        // Read the stored token before overwriting it, so a change can be detected
        String oldFcmToken = TokenAttributes.getFcmToken(ctx);
        TokenAttributes.setFcmToken(ctx, s);
        // The server update is skipped when the stored auth token is empty or the token did not
        // change. getToken must not return null, or equals throws here.
        if (!TokenAttributes.getToken(ctx).equals("") && !s.equals(oldFcmToken))
            TokenAttributes.updateDatabaseFcmToken(s);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        return;
    }
}
