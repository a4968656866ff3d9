/*
 * Wraps Volley string requests for the app's JSON API. Parameters are sent form-encoded with the
 * session cookie header, and each reply is turned into a callback. A reply whose Status is 1 goes
 * to onStatusSuccess. Any other reply goes to onStatusFail, and so do a body that is not JSON (as
 * a made-up object with Status -501) and a transport error (Status -500). backgroundRequest does
 * this silently, while getJsonResponse can also show a blocking progress dialog and shows alerts
 * on errors, so it needs a Context that can show UI.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {

    /**
     * Needs no Context, so it can be called from places without a screen, such as the repeating
     * posts in TokenAttributes. Errors reach the caller only through the callback.
     */
    public static void backgroundRequest(final VolleyCallback callback,
                                         final int method, String url, Map<String, String> requestParams)
                {
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject result = new JSONObject(response);

                            // A missing Status defaults to -1, so a JSON reply without one is a
                            // failure and is passed on unchanged.
                            if (result.optInt("Status", -1) == 1) {

                                callback.onStatusSuccess(result);

                            } else {

                                callback.onStatusFail(result);
                            }
                        } catch (Throwable t) {
                            // Reached when the body is not valid JSON. It is also reached when the
                            // success callback itself throws, in which case onStatusFail runs
                            // after onStatusSuccess.
                            JSONObject badResponse = new JSONObject();

                            try {
                                badResponse.put("Status", -501);
                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                            callback.onStatusFail(badResponse);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, including timeouts and HTTP error codes, reaches the
                        // callback as just Status -500.
                        JSONObject errorMessage = new JSONObject();
                        try {
                            errorMessage.put("Status", -500);
                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                        callback.onStatusFail(errorMessage);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is, not copied, and Volley form-encodes it as
                // the request body.
                return requestParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // Lets ApplicationController check the response headers for the token cookie
                // before the body is parsed.
                ApplicationController.getInstance().checkTokenCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

            /**
             * Passing token as header field
             *
             **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // To check if they are empty
                Map<String, String> headers = super.getHeaders();
                // Volley's default headers are an immutable empty map, so a fresh HashMap is
                // needed before the cookie can be added.
                if(headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }

                // This is the place where I'm creating the header
                ApplicationController.getInstance().addTokenCookie(headers);

                return headers;
            }

            public String getBodyContentType()
            {
                // Matches the form encoding Volley uses for the map from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(request, url);
    }

    /**
     * view is only passed on to the Alerts calls. With progressEnabled true, a non-cancelable
     * dialog stays up until a response or an error dismisses it.
     */
    public static void getJsonResponse(final VolleyCallback callback,
                                       int method, String url, Map<String, String> requestParams, final Context context, final boolean progressEnabled, final View view)
                {
        // TODO: Remove the progressDialog dependency
        final ProgressDialog prgDialog = new ProgressDialog(context);
        // The dialog object is built even when progress is off, but then it is never shown or
        // dismissed.
        if(progressEnabled) {

            //Set Progress Dialog Text
            prgDialog.setMessage(context.getResources().getString(R.string.loading_volley));
            prgDialog.setCancelable(false);

            // show progress
            prgDialog.show();
        }

        StringRequest request = new StringRequest(method, url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if(progressEnabled) {
                            //progress dialog determinance no longer needed
                            prgDialog.dismiss();
                        }

                        try {
                            JSONObject result = new JSONObject(response);

                            if(result.optInt("Status", -1) == 1){

                                callback.onStatusSuccess(result);

                            } else {

                                //TODO: TO Handle all errors except -1 network issues, in here as well
                                callback.onStatusFail(result);
                            }
                        } catch (Throwable t) {
                            // A parse-failure alert is shown before the callback receives Status
                            // -501.
                            Alerts.ParseError(context, view);
                            JSONObject badResponse = new JSONObject();

                            try {
                                badResponse.put("Status", -501);
                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                            callback.onStatusFail(badResponse);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                //progress dialog determinance no longer needed
                if(progressEnabled) {
                    prgDialog.dismiss();
                }

                // The user sees this alert before onStatusFail gets Status -500.
                Alerts.NetworkError(context, view, error);

                //Call onStatusFail so the calling activity can hide loading symbol
                JSONObject errorMessage = new JSONObject();
                try {
                    errorMessage.put("Status", -500);
                } catch (JSONException err) {
                    err.printStackTrace();
                }
                callback.onStatusFail(errorMessage);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                ApplicationController.getInstance().checkTokenCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

            /**
             * Passing some request headers
             *
             **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // To check if they are empty
                Map<String, String> headers = super.getHeaders();
                if(headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }

                // This is the place where I'm creating the header
                ApplicationController.getInstance().addTokenCookie(headers);

                return headers;
            }

            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Every reply or error leads to one of these two methods. onStatusFail receives either the
     * server's own JSON (any Status other than 1, or none at all) or an object holding only Status
     * -500 or -501.
     */
    public interface VolleyCallback{
        void onStatusSuccess(JSONObject result);
        void onStatusFail(JSONObject error);
    }
}
