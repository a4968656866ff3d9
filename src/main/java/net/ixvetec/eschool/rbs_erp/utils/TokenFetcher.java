package net.ixvetec.eschool.rbs_erp.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

/**
 * Fetches the device's FCM token off the main thread and writes it to the connection node; when
 * the fetch fails the stored token is written.
 */
public class TokenFetcher extends AsyncTask<Void, Void, String> {

    private Context context;
    private DatabaseReference connectionRef;

    public TokenFetcher(Context context, DatabaseReference connectionRef) {
        this.context = context.getApplicationContext();
        this.connectionRef = connectionRef;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Bounded, so a fetch that never completes does not hold up other AsyncTasks.
            return Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 30, TimeUnit.SECONDS).getToken();
        } catch (Exception e) {
            return TokenAttributes.getFcmToken(context);
        }
    }

    @Override
    protected void onPostExecute(String token) {
        connectionRef.setValue(token);
    }
}
