/*
 * Drives NemIdActivity under Robolectric by calling its WebViewClient directly. start() launches
 * the activity with the API base URL. Each test then feeds the client a resource load and a
 * navigation, as the web page would, and awaitFinish() waits for the activity to close before the
 * result code, result intent and toast are checked. The applet script load is always fed before
 * the token URL, because the first test shows the client lets navigations through until that load
 * has been seen.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.TestApi;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NemIdActivityTest {
    private NemIdActivity activity;
    private WebView webView;

    @Test
    public void nemIdLoginReturnsTheSessionToken() throws Exception {
        WebViewClient client = start();
        // The activity opens the NemID logon page under the base URL from its intent as soon as
        // setup() has run.
        assertEquals(TestApi.baseUrl() + "/auth/nemlogon", shadowOf(webView).getLastLoadedUrl());
        // before the applet has loaded, navigations are not fetched
        assertFalse(client.shouldOverrideUrlLoading(webView, TestApi.baseUrl() + "/auth/UnattendedToken?logonid=nem-anna"));
        // Reporting the applet script as loaded is what the test expects to reveal the web view
        // and hide the spinner.
        client.onLoadResource(webView, "https://applet.danid.dk/auth2/applet.js");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_nem_id_spinner).getVisibility());
        // With the applet in, the client now takes the token URL over (true) and hides the web
        // view again.
        assertTrue(client.shouldOverrideUrlLoading(webView, TestApi.baseUrl() + "/auth/UnattendedToken?logonid=nem-anna"));
        assertEquals(View.GONE, webView.getVisibility());
        awaitFinish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only presence and non-emptiness are checked, since the token's value is not fixed in
        // advance.
        assertFalse(shadowOf(activity).getResultIntent().getStringExtra(KeyVariables.LOGIN_TOKEN).isEmpty());
    }

    @Test
    public void unknownNemIdUserFinishesWithoutResult() throws Exception {
        WebViewClient client = start();
        client.onLoadResource(webView, "https://applet.danid.dk/auth2/applet.js");
        // The return value is not checked here; the applet load above is what makes the client
        // take this URL over.
        client.shouldOverrideUrlLoading(webView, TestApi.baseUrl() + "/auth/UnattendedToken?logonid=nobody");
        awaitFinish();
        assertEquals(activity.getString(R.string.quicklogin_button_login_nemid_could_not_find_user), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    /**
     * App meta is set before the activity is built. setup() runs the lifecycle up to resume, so
     * the web view and its client exist when the test starts feeding events.
     */
    private WebViewClient start() throws Exception {
        TestApi.setAppMeta();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NemIdActivity.class)
                .putExtra(KeyVariables.BASE_API_URL_KEY, TestApi.baseUrl());
        activity = Robolectric.buildActivity(NemIdActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.activity_nem_id_webview);
        return activity.getWebViewClient();
    }

    /**
     * The activity finishes only after its asynchronous request completes, so the test cannot
     * assert straight after the navigation. Instead it passes TestApi.await a condition that turns
     * true once the activity is finishing.
     */
    private void awaitFinish() throws Exception {
        TestApi.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
