package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;

/**
 * Volley returns a custom error type, instead of returning an http status code. This class
 * provides user friendly error messages for these errors.
 */
public class VolleyErrorHelper {

    /**
     * Determines the type of error and returns the appropriate error message to be displayed to the
     * user
     */
    //TODO: maybe server has some error msgs to display in 422 response?
    public static String getMessage(Object error, Context context) {
        // Timeouts are checked first, before the server-error and network-error checks.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        // AuthFailureError counts as a server problem, so its status code is used for the message.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to show a
     * message retrieved from the server.
     */

    private static String handleServerError(Object err, Context context) {

        String errMsg = null;
        // Safe only because the callers check the error type first; other objects would throw
        // ClassCastException.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 500:
                    errMsg = context.getResources().getString(R.string.generic_server_down);
                    break;
                case 404:
                case 422:
                case 401:

                    try {
                        // server might return error like this { "error": "Some error occurred" }
                        // Use "Gson" to parse the result
                        Map<String, String> result = new Gson()
                                .fromJson(new String(response.data),
                                        new TypeToken<Map<String, String>>() {
                                }.getType());

                        if (result != null && result.containsKey("error")) {
                            return result.get("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // invalid request
                    errMsg = error.getMessage();

                    break;
                default:
                    //todo: handle other errors
                    errMsg = context.getResources().getString(R.string.generic_server_down);
            }
            return errMsg;
        }

        return context.getResources().getString(R.string.generic_error);
    }

}
