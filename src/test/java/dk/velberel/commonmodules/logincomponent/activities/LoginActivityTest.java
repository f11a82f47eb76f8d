/*
 * Robolectric tests of LoginActivity against the local login API server, driving the real views.
 * They cover the page and dot layout, password and pincode logins, error dialogs, the no-network
 * toast, back navigation and removing a saved user. Pincode tests first log in with a password, so
 * the user is stored and the instance guid saved, then open a fresh screen and tap the user's
 * page. Asynchronous results are waited for through TestApi.await, on the activity finishing, on
 * prefs or on the latest dialog.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.TestApi;
import dk.velberel.commonmodules.logincomponent.components.EmployeePager;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JSON for a stored user with a 4-digit pincode, parsed by Gson into an EmployeeProfile.
     */
    private static final String ANNA = "{\"Id\":11,\"Name\":\"Anna Marie Hansen\",\"Username\":\"Anna\",\"PincodeLength\":4,"
            + "\"HasPincode\":true,\"Institutions\":[]}";
    /**
     * The prefs key that attemptLogin and registerInstance use for this user: the lowercased
     * username plus the guid suffix.
     */
    private static final String GUID_KEY = "anna_" + KeyVariables.INSTANCE_GUID;
    private LoginActivity activity;

    @Test
    public void opensWithNewUserPageThenStoredUsersAndDots() throws Exception {
        // Saving the user before launch makes onCreate add its page after the new-user page.
        LoginPrefUtils.updateSingleUser(new Gson().fromJson(ANNA, EmployeeProfile.class));
        activity = TestApi.loginActivity().get();
        EmployeePager pager = (EmployeePager) ((ViewPager) activity.findViewById(R.id.login_component_view_pager)).getAdapter();
        assertEquals(2, pager.getCount());
        // The new-user page's profile has id 0.
        assertEquals(0, pager.getItemAtPosition(0).getId());
        assertEquals("Anna Marie Hansen", pager.getItemAtPosition(1).getName());
        assertDots(2, 0);
        ((ViewPager) activity.findViewById(R.id.login_component_view_pager)).setCurrentItem(1);
        // Changing the page moves the solid dot.
        assertDots(2, 1);
    }

    @Test
    public void newUserLogsInWithUsernameAndPassword() throws Exception {
        activity = TestApi.loginActivity().get();
        signIn("bo", "secret2");
        TestApi.await(finished());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The token must be present and not empty.
        assertFalse(shadowOf(activity).getResultIntent().getStringExtra(KeyVariables.LOGIN_TOKEN).isEmpty());
        List<EmployeeProfile> stored = LoginPrefUtils.getStoredUsers();
        // The user who just logged in is the first stored user.
        assertEquals("Bo Jensen", stored.get(0).getName());
        // The pager gained a page for that user next to the new-user page.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.login_component_view_pager)).getAdapter().getCount());
    }

    @Test
    public void newUserErrors() throws Exception {
        activity = TestApi.loginActivity().get();
        // an empty field sends nothing
        signIn("bo", "");
        // Checked at once, with no waiting, because no request is pending.
        assertTrue(activity.findViewById(R.id.imageview_login_component_arrow_signin).isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a refused login shows the server's message and enables the arrow again
        signIn("bo", "wrong");
        // Disabled right after the click, while the request is pending.
        assertFalse(activity.findViewById(R.id.imageview_login_component_arrow_signin).isEnabled());
        assertEquals("Wrong username or password", awaitDialogMessage());
        assertTrue(activity.findViewById(R.id.imageview_login_component_arrow_signin).isEnabled());
        assertFalse(activity.isFinishing());
        // no network: a toast
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("bo", "secret2");
        assertEquals(activity.getString(R.string.quicklogin_alert_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedUserLogsInWithPincode() throws Exception {
        openPincodePage();
        // Tapping a saved user's page shows the verify-pin message.
        assertEquals(activity.getString(R.string.quicklogin_pin_controller_verify_pin_for_login),
                ((TextView) activity.findViewById(R.id.login_component_pincode_message)).getText().toString());
        ((EditText) activity.findViewById(R.id.login_component_pincode_input)).setText("1234");
        TestApi.await(finished());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getStringExtra(KeyVariables.LOGIN_TOKEN).isEmpty());
        // A pincode login updates the stored user instead of adding a second one.
        assertEquals(1, LoginPrefUtils.getStoredUsers().size());
    }

    @Test
    public void wrongPincodeShowsMessageAndBackReturnsToPager() throws Exception {
        openPincodePage();
        EditText pincode = activity.findViewById(R.id.login_component_pincode_input);
        // A wrong 4-digit code still starts the login, which the server refuses.
        pincode.setText("9999");
        assertEquals("Wrong pincode", awaitDialogMessage());
        // LoginErrorListener cleared the field for another try.
        assertEquals("", pincode.getText().toString());
        // Back from the pincode page returns to the pager, child 0, without closing the screen.
        activity.onBackPressed();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.login_component_view_flipper)).getDisplayedChild());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removeSavedUser() throws Exception {
        annaSignsInWithPassword();
        // Removing the user must also drop the stored guid and hide the dots once only the
        // new-user page is left.
        annaPage().findViewById(R.id.imageview_employee_pager_container_remove_user).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.login_component_view_pager)).getAdapter().getCount());
        assertTrue(LoginPrefUtils.getStoredUsers().isEmpty());
        assertNull(LoginPrefUtils.getFromPrefs(activity, GUID_KEY, null));
        assertEquals(View.GONE, activity.findViewById(R.id.login_component_dot_holder).getVisibility());
    }

    /** Anna signs in with her password, which saves her and registers this app instance; then a new screen. */
    private void annaSignsInWithPassword() throws Exception {
        activity = TestApi.loginActivity().get();
        signIn("anna", "secret1");
        // Waits for the guid, the last step of a password login, which registerInstance stores
        // after the activity has already finished.
        TestApi.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginPrefUtils.getFromPrefs(activity, GUID_KEY, null) != null;
            }
        });
        // A fresh activity, so its pager includes the user who is now stored.
        activity = TestApi.loginActivity().get();
    }

    private void openPincodePage() throws Exception {
        annaSignsInWithPassword();
        annaPage().performClick();
        // The flipper switched to the pincode child.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.login_component_view_flipper)).getDisplayedChild());
    }

    private View annaPage() {
        ViewPager pager = activity.findViewById(R.id.login_component_view_pager);
        // Searches the built page views by displayed name instead of by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("Anna Marie Hansen".equals(((TextView) page.findViewById(R.id.pagerNameView)).getText().toString())) {
                return page;
            }
        }
        // Fails when the pager has not built a view for that user.
        throw new AssertionError("no page for Anna");
    }

    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.edittext_login_component_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edittext_login_component_password)).setText(password);
        // The click starts the login; results arrive later through Volley, so callers wait with
        // TestApi.await.
        activity.findViewById(R.id.imageview_login_component_arrow_signin).performClick();
    }

    private void assertDots(int count, int selected) {
        LinearLayout dots = activity.findViewById(R.id.login_component_dot_holder);
        assertEquals(count, dots.getChildCount());
        for (int i = 0; i < count; i++) {
            // The selected dot must come from the solid drawable and every other dot from the
            // hollow one.
            assertEquals(i == selected ? R.drawable.small_circle_solid : R.drawable.small_circle_hollow,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    private Callable<Boolean> finished() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // finish() sets isFinishing, which marks a completed login.
                return activity.isFinishing();
            }
        };
    }

    private String awaitDialogMessage() throws Exception {
        TestApi.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until any alert dialog has been shown.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both the message dialog and the input dialog put their text in input_dialog_content.
        return ((TextView) dialog.findViewById(R.id.input_dialog_content)).getText().toString();
    }
}
