/*
 * Runs a web-based login in a WebView and returns a session token to the calling activity. The API
 * base URL comes from the launching intent; the page loaded is that base plus the logon path, with
 * cache cleared and cookies enabled. Once a known applet resource loads, the web view is shown and
 * every later navigation URL is also sent to the API as a session-token request. A 204 reply
 * carries the token header, which is returned as the result with RESULT_OK; a failed request shows
 * a toast and closes. Destroying the activity stops loading and clears web data and cookies.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.SessionTokenRequest;

public class NemIdActivity extends AppCompatActivity {
    /**
     * Turns true once the applet resource has loaded; from then on each navigation is also fetched
     * through the request queue.
     */
    private boolean shouldDoubleFetch = false;
    private static final String TAG = "nem_Id";
    private CookieManager cookieManager;
    private String url;
    private WebView webView;
    private WebViewClient webViewClient;
    /**
     * Marks that the applet resource was seen, which stops onResume from starting the load again.
     */
    private boolean hasLoaded = false;
    private ProgressBar spinner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nem_id);
        initView();
        handleWebLoading();
    }

    private void initView() {
        webView = findViewById(R.id.activity_nem_id_webview);
        spinner = findViewById(R.id.activity_nem_id_spinner);
    }


    private void handleWebLoading() {
        Bundle extras = getIntent().getExtras();
        // Falls back to an empty base when the intent has no extras, so only the relative logon
        // path is loaded.
        url = (extras != null ? extras.getString(KeyVariables.BASE_API_URL_KEY) : "");
        url += "/auth/nemlogon";
        webView.setWebViewClient(getWebViewClient());
        // Reset on every (re)load so token requests start only after the applet appears again.
        shouldDoubleFetch = false;
        webView.clearCache(true);
        webView.loadUrl(url);

        // Cookie settings are applied after loadUrl is called, on the same cookie manager the page
        // then uses.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        webView.getSettings().setJavaScriptEnabled(true);
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Created lazily and cached, so repeated calls to handleWebLoading reuse one client and its
     * shared flags.
     */
    public WebViewClient getWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Seeing this resource means the login form is ready: the spinner is replaced
                    // by the page.
                    if (url.contains("https://applet.danid.dk/auth2")) {
                        hideSpinnerAndShowWebView();
                        hasLoaded = true;
                        shouldDoubleFetch = true;
                    }
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Before the applet loads, navigation is left entirely to the WebView.
                    if (shouldDoubleFetch) {
                        SessionTokenRequest sessionTokenRequest = new SessionTokenRequest(
                                url,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any request error ends the activity without setting a
                                        // result.
                                        Toast.makeText(NemIdActivity.this, getString(R.string.quicklogin_button_login_nemid_could_not_find_user), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }, new Response.Listener<SessionTokenRequest.SessionTokenObject>() {
                            @Override
                            public void onResponse(SessionTokenRequest.SessionTokenObject response) {
                                // Only a 204 reply completes the login; any other success code
                                // leaves the activity open.
                                if (response.statusCode == 204) {
                                    // The token is read from the X-SessionToken response header
                                    // and may be null if the header is missing.
                                    String token = response.headers.get("X-SessionToken");
                                    Intent resultData = new Intent();
                                    resultData.putExtra(KeyVariables.LOGIN_TOKEN, token);
                                    setResult(RESULT_OK, resultData);
                                    finish();
                                }
                            }
                        });
                        // The request runs asynchronously; its listeners fire later on the main
                        // thread.
                        LoginVolleySingleton.getInstance().getRequestQueue().add(sessionTokenRequest);
                        // Case-insensitive check: a URL containing both markers is the final token
                        // step, so the page is hidden and the WebView's own load is cancelled
                        // while the queued request finishes.
                        if (url.toLowerCase().contains("UnattendedToken".toLowerCase()) && url.toLowerCase().contains("logonid")) {
                            webView.setVisibility(View.GONE);
                            return true;
                        }
                    }
                    // For all other URLs the WebView also loads the page itself.
                    return false;
                }
            };
        }
        return webViewClient;
    }

    private void hideSpinnerAndShowWebView() {
        webView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
    }

    private void clearWeb() {
        webView.stopLoading();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(true);

        // Removes every cookie held by the app-wide cookie manager, not just this page's.
        cookieManager.removeAllCookie();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops loading when the activity leaves the foreground; the page is not restarted on
        // resume once the applet has loaded.
        webView.stopLoading();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        clearWeb();
    }

    @Override
    public void onResume() {
        // Restarts loading while the applet has not been seen yet; right after onCreate this means
        // a second load call.
        if (!hasLoaded) {
            handleWebLoading();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
