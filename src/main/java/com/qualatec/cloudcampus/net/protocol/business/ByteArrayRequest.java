/*
 * Fetches a URL with an HTTP GET through Volley and passes the raw response body, undecoded, to
 * one listener. Volley first calls parseNetworkResponse to wrap the bytes with cache metadata from
 * the response headers. It then calls deliverResponse, which goes through the overridable
 * notifyListener.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private final String url;

    @Override
    protected void deliverResponse(byte[] response) {
        notifyListener(response);
    }

    public ByteArrayRequest(String url,
                            Response.Listener<byte[]> listener) {
        // No error listener is given to the superclass, only the success listener kept in this
        // class.
        super(Method.GET, url, null);
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return toCacheResponse(response);
    }

    protected void notifyListener(byte[] object) {
        this.listener.onResponse(object);
    }

    private Response<byte[]> toCacheResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
