/*
 * Sends a like for a wall post and shows who liked a post, choosing the erp or eschool endpoint
 * from the stored software id. Both methods post their work to the main thread's Looper, so they
 * can be called from any thread and the request, its dialogs and alerts start from the UI thread.
 * The request runs only after the current main-thread task ends, even when called from the main
 * thread.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.UsersLikedWallPostAdapter;
import net.ixvetec.eschool.sharedlib.models.WallPostLikeDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPostManager {

    /**
     * Results reach the caller only through LikePostCallback. onLiked gets the Status 1 reply, and
     * onError gets the failure JSON, including the -500 and -501 codes from VolleyRequest. No
     * progress dialog is shown, but network and parse errors still raise alerts.
     */
    public static void LikePost(final LikePostCallback callback, final int postId, final Context context){
        // Get a handler that can be used to post to the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {

                final String url = TokenAttributes.isErp(context)
                        ? Api.erpApi.AddWallPostLike
                        : Api.eschoolApi.AddWallPostLike;

                Map<String, String> params = new HashMap<>();
                // postId is sent as its decimal text, so 17 becomes "17".
                params.put("teacherClassPostId", String.format("%s", postId));

                VolleyRequest.VolleyCallback postLikedCallback = new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onStatusSuccess(JSONObject result) {
                        callback.onLiked(result);
                    }

                    @Override
                    public void onStatusFail(JSONObject error) {
                        callback.onError(error);
                    }
                };

                VolleyRequest.getJsonResponse(postLikedCallback, Request.Method.POST, url, params, context, false, null);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Has no callback. On success it opens a dialog listing the users from the reply's
     * "Users_Liked_Post" array. A failed status is ignored, though network and parse errors still
     * show VolleyRequest's alerts.
     */
    public static void UsersLikedPost(final int postId, final Context context){
        // Get a handler that can be used to post to the main thread

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {

                final String url = TokenAttributes.isErp(context)
                        ? Api.erpApi.GetWallPostLikesDetails
                        : Api.eschoolApi.GetWallPostLikesDetails;

                Map<String, String> params = new HashMap<>();
                params.put("teacherClassPostId", String.format("%s", postId));
                params.put("lang", LocaleHelper.getLanguage(context));

                VolleyRequest.VolleyCallback getPostLikesCallback = new VolleyRequest.VolleyCallback(){
                    @Override
                    public void onStatusSuccess(JSONObject result) {

                        JSONArray likes = result.optJSONArray("Users_Liked_Post");
                        ArrayList<WallPostLikeDetails> usersLikedPost = WallPostLikeDetails.fromJson(likes);
                        // The adapter is filled before the dialog is built, so the list is
                        // complete when the dialog appears. context must be able to host a
                        // MaterialDialog.
                        UsersLikedWallPostAdapter adapter=new UsersLikedWallPostAdapter(null);
                        adapter.addAll(usersLikedPost);
                        new MaterialDialog.Builder(context)
                                .title(R.string.likes)
                                .adapter(adapter, null)
                                .show();
                    }

                    @Override
                    public void onStatusFail(JSONObject error) {
                        //todo: handle error
                    }
                };

                VolleyRequest.getJsonResponse(getPostLikesCallback, Request.Method.POST, url, params, context, false, null);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * onLiked and onError mirror onStatusSuccess and onStatusFail of VolleyRequest and receive the
     * same JSON objects.
     */
    public interface LikePostCallback{
        //todo: update callbacks
        void onLiked(JSONObject result);
        void onError(JSONObject error);
    }
}
