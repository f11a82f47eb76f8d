/*
 * Sends the login module's HTTP calls for auth, user and app endpoints built from one base url,
 * and reports each result through a NetworkListener. All requests go on the one queue owned by
 * LoginVolleySingleton. The login and one-time-code calls also write the returned SessionToken
 * there through setToken, which keeps it only once app metadata has been set. GET calls share the
 * retrying policy built in getGsonRequest, while the credential-bearing POST and PUT calls make a
 * single attempt. Failures pass on the HTTP status, or 0 when no response arrived.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.api.requests.GsonRequest;
import dk.velberel.commonmodules.logincomponent.api.requests.JsonObjectRequestWithNull;
import dk.velberel.commonmodules.logincomponent.models.login.AppMetaModel;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVolleyFeedHandles {

    private final RequestQueue queue;
    private final Context context;
    private final String baseUrl;
    /**
     * These are String.format templates that take baseUrl first. A baseUrl of "B" gives
     * "B/auth/challenge".
     */
    private static final String CHALLENGE_URL = "%s/auth/challenge";
    private static final String LOGIN_URL = "%s/auth/logon";
    /**
     * The slots are filled in order with baseUrl, the username and the language code.
     */
    private static final String PASSWORD_RESET_URL = "%s/auth/passwordreset/%s?languagecode=%s";
    private static final String SETPINCODE_URL = "%s/auth/setpincode/%s";
    /**
     * The %d slot takes the int userId.
     */
    private static final String APPAPPROVALS_URL = "%s/users/%d/apps/approvals";
    private static final String APPSINSTANCES_URL = "%s/apps/instances";
    private static final String TAG = "login_volley";
    private static final String EMPLOYEE_ME_URL = "%s/users/employeeme";
    /**
     * With a backoff multiplier of 1f, DefaultRetryPolicy doubles the timeout after each try. So
     * 20000 ms with 3 retries allows four attempts, timing out at 20, 40, 80 and 160 s.
     */
    private static final int TIMEOUT_MS = 20000;
    private static final int RETRY_AMOUNT = 3;
    /**
     * Five retries allow six GET attempts, timing out at 20, 40, 80, 160, 320 and 640 s, which is
     * 1260 s in the worst case.
     */
    private static final int GET_TIMEOUT_MS = 20000;
    private static final int GET_RETRY_AMOUNT = 5;




    /**
     * The first use of the singleton builds its queue, so LoginApplicationContext must already
     * return a context.
     */
    public LoginVolleyFeedHandles(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        this.context = context;
        queue = LoginVolleySingleton.getInstance().getRequestQueue();
    }


    public void getPasswordReset(String username, NetworkListener<String> listener) {
        // The language comes from the app metadata once setAppMeta has been called. Otherwise the
        // device locale's ISO code is used, for example "en".
        AppMetaModel appMetaModel = LoginVolleySingleton.getInstance().getAppMeta();
        String languageCode;
        if (appMetaModel != null) {
            languageCode = appMetaModel.getLanguage();
        } else {
            languageCode = Locale.getDefault().getLanguage();
        }

        // The request goes out as a GET under the GET retry policy. On failure the listener gets
        // the reply body text and the status.
        GsonRequest<String> passwordReset = getGsonRequest(String.class, listener, String.format(PASSWORD_RESET_URL, baseUrl, username, languageCode));
        queue.add(passwordReset);
    }

    /**
     * A failed request, or a reply without InstanceGuid (reported as status 500), reaches the
     * listener's onError.
     */
    public void getInstanceGuid(final NetworkListener<String> listener) {
        String url = String.format(APPSINSTANCES_URL, baseUrl);
        // This POST carries no body, since the data argument is null.
        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String instanceGuid = response.getString("InstanceGuid");
                            listener.acceptResponse(instanceGuid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage(), 500);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A status of 0 tells the listener that no HTTP response arrived.
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                listener.onError(error.getMessage(), statusCode);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(request);

    }

    /**
     * Sends the credentials and instance guid as JSON. On success it stores SessionToken through
     * the singleton and then passes "logged in" to the listener.
     */
    public void postLogin(String username, String password, boolean usePincode, String instanceGuid, final NetworkListener<String> listener) {
        String url = String.format(LOGIN_URL, baseUrl);
        // With Android's org.json, putting a null value removes the key, so a null argument leaves
        // that field out of the body.
        JSONObject data = new JSONObject();
        try {
            data.put("Username", username);
            data.put("Password", password);
            data.put("UsePincode", usePincode);
            data.put("InstanceGuid", instanceGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String token = response.getString("SessionToken");

                            // The token is kept only when app metadata is present, and otherwise
                            // it is dropped.
                            LoginVolleySingleton.getInstance().setToken(token);

                            listener.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // No HTTP response arrived, such as on a timeout or connection error.
                if (error.networkResponse == null) {
                    listener.onError(error.getMessage(), 0);
                    return;
                }

                String json = null;

                try {
                    // The error body is decoded as UTF-8 and mapped onto LoginResult, so the
                    // server's Message reaches onError together with the real status.
                    json = new String(error.networkResponse.data, "UTF-8");
                    Gson gson = new Gson();
                    // An empty body makes fromJson return null. Reading result.Message then
                    // throws, and the catch reports the exception message with status 500.
                    LoginResult result = gson.fromJson(json, LoginResult.class);
                    int statusCode = error.networkResponse.statusCode;
                    listener.onError(result.Message, statusCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage(), 500);
                }
            }
        });

        // A single attempt with a 20 s timeout, so the credentials go out only once.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));


        queue.add(request);
    }


    /**
     * Posts the credentials and the UseEmail flag through postJsonRequest. Because the type is
     * String.class, the listener gets the reply as JSON text.
     */
    public void postChallenge(String username, String password, Boolean useEmail, final NetworkListener<String> listener) {
        String url = String.format(CHALLENGE_URL, baseUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("Username", username);
            data.put("Password", password);
            data.put("UseEmail", useEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonRequest(url, String.class, data, listener);
    }

    /**
     * The userId goes in the path, and the approval name and guid go in the body. This is a single
     * POST attempt, and the reply is delivered as JSON text.
     */
    public void postInstanceGuid(int userId, final String approvalName, final String instanceGuid, final NetworkListener<String> listener) {
        String url = String.format(APPAPPROVALS_URL, baseUrl, userId);
        JSONObject data = new JSONObject();
        try {
            data.put("ApprovalName", approvalName);
            data.put("InstanceGuid", instanceGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsonRequest(url, String.class, data, listener);
    }

    /**
     * The pincode goes in the url path and the PUT has no body. Success always reports the fixed
     * "SetPincode - Success" text, whatever the reply holds.
     */
    public void putPincode(String pincode, final NetworkListener<String> listener) {

        String url = String.format(SETPINCODE_URL, baseUrl, pincode);

        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.PUT, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.acceptResponse("SetPincode - Success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Every failure gives the same message, with the HTTP status or 0.
                listener.onError("SetPincode - Error", statusCode);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1f));
        queue.add(request);
    }

    /**
     * Uses the same url as postChallenge but sends a PUT carrying the one-time code. Like
     * postLogin, a reply with SessionToken stores the token and reports "logged in".
     */
    public void putChallenge(String username, String password, String onetimecode, final NetworkListener<String> listener) {
        String url = String.format(CHALLENGE_URL, baseUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("Username", username);
            data.put("Password", password);
            data.put("OneTimeCode", onetimecode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.PUT, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String token = response.getString("SessionToken");

                            LoginVolleySingleton.getInstance().setToken(token);

                            listener.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Volley delivers callbacks on the main thread, where a Toast can be shown. A 401
                // shows the toast before onError runs.
                if (statusCode == 401) {
                    Toast.makeText(context, "Log user out", Toast.LENGTH_SHORT).show();
                }
                // Every failure reports "failed login" with the status, which is 0 when no
                // response arrived.
                listener.onError("failed login", statusCode);
            }


        });
        // No retries, so the credentials and the one-time code are never sent twice on a slow reply.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));

        queue.add(request);
    }

    /**
     * Builds a GET but does not queue it, so the caller must add it to the queue. On error the
     * listener gets the raw body text, or null when no body came back, plus the status.
     */
    private <T> GsonRequest<T> getGsonRequest(Class<T> responseClass, final NetworkListener<T> listener, String url) {
        GsonRequest<T> request = new GsonRequest<>(Request.Method.GET, url, responseClass, null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        listener.acceptResponse(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String json = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        json = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                listener.onError(json, statusCode);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, GET_RETRY_AMOUNT, 1f));
        return request;
    }


    /**
     * Generic POST whose JSON reply is mapped onto generalClass with the shared Gson (String gets
     * the JSON text); a null reply is passed on as null.
     */
    private <T> void postJsonRequest(String url, final Class<T> generalClass, JSONObject data, final NetworkListener<T> listener) {
        JsonObjectRequestWithNull request = new JsonObjectRequestWithNull(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This is the Gson shared through GsonRequest, not a fresh instance.
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            // Gson cannot read a JSON object into a String, so a String gets the
                            // reply's text.
                            T object = generalClass == String.class ? generalClass.cast(response.toString())
                                    : gson.fromJson(response.toString(), generalClass);
                            listener.acceptResponse(object);
                        } else {
                            listener.acceptResponse(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                listener.onError(error.getMessage(), statusCode);
            }
        });
        // A single 20 s attempt, so the POST body is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue.add(request);

    }


    /**
     * The GET reply is mapped onto EmployeeProfile by GsonRequest and uses the GET retry policy.
     */
    public void getEmployeeMe(final NetworkListener<EmployeeProfile> listener) {
        GsonRequest<EmployeeProfile> request = getGsonRequest(EmployeeProfile.class, listener, String.format(EMPLOYEE_ME_URL, baseUrl));
        queue.add(request);
    }

}
