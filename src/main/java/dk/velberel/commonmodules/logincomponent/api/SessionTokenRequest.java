/*
 * A Volley request that does not parse the reply. Instead it packs the status code, response
 * headers and body text into a SessionTokenObject and hands that to the listener. Its header map
 * is created once in the constructor and filled by LoginRequestUtils, and getHeaders sends it with
 * the request. It is built with Volley's two-argument Request constructor and supplies no body.
 * HIGH priority lets the queue dispatch it ahead of normal-priority requests.
 */
package dk.velberel.commonmodules.logincomponent.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import dk.velberel.commonmodules.logincomponent.api.requests.LoginRequestUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {
    private final Response.Listener<SessionTokenObject> listener;

    /**
     * A plain holder filled in parseNetworkResponse. It is a non-static inner class, so each
     * instance belongs to a SessionTokenRequest.
     */
    public class SessionTokenObject {
        public Map<String, String> headers;
        public String page;
        public int statusCode;

    }

    private Map<String, String> headers;

    public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> responseListener) {
        super(url, errorListener);
        // This runs before the listener is assigned. The headers field has no initializer, so the
        // helper creates the map here.
        addStandartHeaders();
        this.listener = responseListener;
    }

    private void addStandartHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }

        LoginRequestUtils.addStandartHeaders(headers);
    }

    @Override
    public Response<SessionTokenObject> parseNetworkResponse(NetworkResponse response) {

        try {
            SessionTokenObject object = new SessionTokenObject();
            object.statusCode = response.statusCode;

            object.headers = response.headers;
            // The body bytes are decoded with the platform default charset, and the cache entry
            // comes from the response headers.
            object.page = new String(response.data);

            return Response
                    .success(object, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(SessionTokenObject response) {
        // Called by Volley on its delivery thread with the object built in parseNetworkResponse.
        listener.onResponse(response);
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            return headers;
        }
        else {
            return super.getHeaders();

        }
    }

    @Override
    public Priority getPriority() {
        // Volley's queue orders requests by priority first, so this one goes ahead of any waiting
        // NORMAL requests.
        return Priority.HIGH;
    }
}
