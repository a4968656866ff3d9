/*
 * Fetches a response body as raw bytes through Volley with caching turned off, and keeps the
 * response headers in a public field for the caller. Volley calls parseNetworkResponse, which
 * stores the headers and wraps the body, before deliverResponse passes the bytes to the listener.
 */
package net.ixvetec.eschool.sharedlib.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    /**
     * Stays null until parseNetworkResponse runs, and is replaced with the headers of each new
     * response.
     */
    public Map<String, String> responseHeaders;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, errorListener);
// this request would never use cache.
        setShouldCache(false);
        mListener = listener;

    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
//Initialise local responseHeaders map with response headers received
        responseHeaders = response.headers;
//Pass the response data here
        return Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response));

    }
}
