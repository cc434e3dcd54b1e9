/*
 * Turns a Volley error into a user-facing message taken from string resources.
 */
package com.qualatec.cloudcampus.net.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualatec.cloudcampus.R;

public class ErrorMessages
{
    /**
     * The checks run in order: timeout first, then network or no-connection, then server or auth
     * failure. Anything else, including objects that are not Volley errors, gets the generic
     * message.
     */
    public static String getErrorMessage(Object error, Context context)
    {
        return error instanceof TimeoutError ? context.getResources().getString(R.string.error_net_timeout)
                : isNetworkError(error) ? context.getResources().getString(R.string.error_net)
                : isServerError(error) ? resolveServerMessage(error, context)
                : context.getResources().getString(R.string.error_net_normal);
    }

    private static boolean isNetworkError(Object o)
    {
        return (o instanceof NetworkError || o instanceof NoConnectionError);
    }

    private static boolean isServerError(Object o)
    {
        return (o instanceof ServerError || o instanceof AuthFailureError);
    }

    /**
     * The cast holds because only ServerError and AuthFailureError reach here. For status 401, 404
     * or 422 the error's own message is used when present. Other statuses, a null message or a
     * missing response all give the generic text.
     */
    private static String resolveServerMessage(Object o, Context context)
    {
        String message;
        VolleyError error = (VolleyError) o;
        NetworkResponse response = error.networkResponse;
        String setDefaultMsg = context.getResources().getString(R.string.error_net_normal);
        if (response != null)
        {
            switch (response.statusCode)
            {
                case 404:
                case 422:
                case 401:
                    message = error.getMessage() != null ? error.getMessage() : setDefaultMsg;
                    break;
                default:
                    message = setDefaultMsg;
            }
        } else
        {
            message = setDefaultMsg;
        }
        return message;
    }
}
