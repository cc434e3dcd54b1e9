/*
 * A Volley HurlStack whose connections are opened by OkHttp's OkUrlFactory. The no-argument and
 * client constructors wrap a client in a factory.
 */
package com.qualatec.cloudcampus.net.request;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack
{
    private final OkUrlFactory urlFactory;

    public OkHttpStack()
    {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    public OkHttpStack(OkHttpClient client)
    {
        this(new OkUrlFactory(client));
    }

    public OkHttpStack(OkUrlFactory urlFactory)
    {
        // A null factory fails here at construction instead of on the first request.
        if (urlFactory == null)
        {
            throw new NullPointerException("Client must not be null.");
        }
        this.urlFactory = urlFactory;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException
    {
        return urlFactory.open(url);
    }
}
