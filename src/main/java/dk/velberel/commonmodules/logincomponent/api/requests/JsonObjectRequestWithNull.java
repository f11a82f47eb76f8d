/*
 * JsonObjectRequest that builds its headers anew on each getHeaders call from the standard set
 * only. It treats a reply without a body as a success that carries null, so its listeners must
 * accept a null JSONObject.
 */
package dk.velberel.commonmodules.logincomponent.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JsonObjectRequest with the standard headers; an empty reply body (such as a 204) is delivered as
 * null instead of a parse error.
 */
public class JsonObjectRequestWithNull extends JsonObjectRequest {

    public JsonObjectRequestWithNull(int method, String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, so nothing added on an earlier call is kept.
        Map<String, String> headers = new HashMap<>();
        LoginRequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Checked before the parent parse, which would fail on an empty body; for example, a 204
        // reply gives a null response with that reply's cache headers.
        if (response.data == null || response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
