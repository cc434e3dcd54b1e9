/*
 * A Volley request that POSTs a BaseProtocol's encrypted request bytes to the configured server
 * URL and returns the raw reply bytes. Callers either pass their own listeners, or use the
 * protocol-only constructors. Those constructors install listeners that call handleResponse and
 * deliverError with a null subscriber, which sends results to the protocol's callback.
 */
package com.qualatec.cloudcampus.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.thrift.common.ResultCode;

import logging.core.Logger;

public class ByteArrayRequest extends Request<byte[]>
{
    private Response.Listener<byte[]> listener = null;
    private BaseProtocol protocol = null;


    @Override
    protected void deliverResponse(byte[] response) {
        notifyListener(response);
    }

    private ByteArrayRequest(String url, int method, int timeout, BaseProtocol protocol, Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);

        // A timeout that is not positive defaults to 10000 ms. One retry is allowed, and with a
        // backoff multiplier of 1 Volley doubles the timeout for it, so 10000 ms becomes 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(timeout > 0 ? timeout : 10000, 1, 1));
        // Every call posts to the same URL: through the cache queue Volley would hold each one back
        // until the one before it is delivered.
        setShouldCache(false);
        this.listener = listener;
        this.protocol = protocol;
    }

    public ByteArrayRequest(BaseProtocol protocol, Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
    {
        this(NetConfig.getServerUrl(), Method.POST, 0, protocol, listener, errorListener);
    }
    public ByteArrayRequest(BaseProtocol protocol, int timeout)
    {
        this(NetConfig.getServerUrl(), Method.POST, timeout, protocol, new Response.Listener<byte[]>()
        {
            @Override public void onResponse(byte[] response)
            {
                notifyBytes(response);
            }
            public void notifyBytes(byte[] response)
            {
                if(protocol != null)
                {
                    protocol.handleResponse(null, response);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override public void onErrorResponse(VolleyError error)
            {
                if(protocol != null)
                {
                    // NoConnectionError maps to NoNetwork and every other error to NetworkError;
                    // timeouts also log a debug line.
                    if(error instanceof NoConnectionError)
                    {
                        protocol.deliverError(null, ResourceUtils.getString(R.string.retcode_no_network), ResultCode.RetCode_NoNetwork);
                    } else
                    {
                        protocol.deliverError(null, ResourceUtils.getString(R.string.retcode_network_error), ResultCode.RetCode_NetworkError);
                    }
                    if(error instanceof TimeoutError)
                    {
                        Logger.debug("request timeout");
                    }
                }
            }
        });
    }
    public ByteArrayRequest(BaseProtocol protocol)
    {
        this(protocol, 10000);
    }


    /**
     * Zero means no body has been built yet; the first getBody call sets it.
     */
    private int requestId = 0;
    @Override
    public byte[] getBody() throws AuthFailureError
    {
        //第一次创建，这时的requestId由protocol创建
        if (0 == requestId) {
            requestId = protocol.getRequestId();
            Logger.debug("getBody():" + requestId);
        } else {
            //重试时重用上次的requestId
            Logger.debug("retry:" + requestId);
        }
        // Volley calls getBody for each attempt, so a retry re-encodes the request with a new
        // client timestamp but the stored id.
        return protocol == null ? super.getBody() : protocol.encodeRequest(requestId);
    }
    /**
     * The raw bytes pass through untouched; decryption and parsing happen later in
     * BaseProtocol.handleResponse.
     */
    @Override protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void notifyListener(byte[] data)
    {
        listener.onResponse(data);
    }
}
