/*
 * Runs the quick-login screen, a ViewFlipper that switches between a ViewPager of user pages and a
 * pincode page, and returns the session token to the caller. onCreate reads the app meta and the
 * API base URL from the starting Intent, then fills the pager with a fixed new-user page followed
 * by the users stored in prefs. A pincode login starts when the pincode field reaches the selected
 * profile's pincode length. The public attemptLogin posts the login, then fetches the profile,
 * stores it and finishes. The pincodeProfile field links useViewFlipperPincode, the text watcher
 * and onBackPressed.
 */
package dk.velberel.commonmodules.logincomponent.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import dk.velberel.commonmodules.logincomponent.CustomLoginFormView;
import dk.velberel.commonmodules.logincomponent.CustomMessageDialog;
import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleyFeedHandles;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.NetworkListener;
import dk.velberel.commonmodules.logincomponent.components.EmployeePager;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-login screen: page 0 logs a new user in with username and password, each saved user's page
 * asks for the pincode. Finishes with RESULT_OK and the session token under LOGIN_TOKEN.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Child indexes of the ViewFlipper: the pager is child 0 and the pincode page child 1, so they
     * must match the order of the flipper's children.
     */
    private static final int PAGER_CHILD = 0, PINCODE_CHILD = 1;
    private LoginVolleyFeedHandles feedHandles;
    private EmployeePager employeePager;
    private ViewFlipper viewFlipper;
    private TextView tvPincodeMessage;
    private EditText etPincode;
    /**
     * Profile whose pincode is being typed; it is null while the pager shows, which keeps the text
     * watcher from logging in.
     */
    private EmployeeProfile pincodeProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CustomLoginFormView(this));
        Intent intent = getIntent();
        // Stored on the shared singleton before any request of this screen is made.
        LoginVolleySingleton.getInstance().setAppMeta(intent.getStringExtra(KeyVariables.APP_META));
        // Every login call of this screen goes through this handle, against the base URL from the
        // starting Intent.
        feedHandles = new LoginVolleyFeedHandles(this, intent.getStringExtra(KeyVariables.BASE_API_URL_KEY));

        viewFlipper = findViewById(R.id.login_component_view_flipper);
        tvPincodeMessage = findViewById(R.id.login_component_pincode_message);
        etPincode = findViewById(R.id.login_component_pincode_input);
        etPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Logs in on the keystroke that makes the length equal the profile's pincode
                // length, for example the fourth digit when the length is 4; the null check stops
                // any login while the pager is shown.
                if (pincodeProfile != null && s.length() == pincodeProfile.getPincodeLength()) {
                    attemptLogin(pincodeProfile.getUsername(), s.toString(), true);
                }
            }
        });

        List<EmployeeProfile> employees = new ArrayList<>();
        // Page 0 is always the new-user page; its profile gets only a display name and null, and
        // the tests read its id as 0.
        employees.add(new EmployeeProfile(getString(R.string.quicklogin_new_user), null));
        List<EmployeeProfile> storedUsers = LoginPrefUtils.getStoredUsers();
        // The stored list is checked for null, and in that case only the new-user page is shown.
        if (storedUsers != null) {
            employees.addAll(storedUsers);
        }
        final LinearLayout dotHolder = findViewById(R.id.login_component_dot_holder);
        employeePager = new EmployeePager(employees, dotHolder, this);
        ViewPager viewPager = findViewById(R.id.login_component_view_pager);
        viewPager.setAdapter(employeePager);
        // Draws one dot per page with page 0 selected; the listener then moves the selection. For
        // example, with 2 pages and page 1 selected there is one hollow dot and one solid dot.
        ViewUtils.changeDot(employeePager.getCount(), dotHolder, 0, true);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(employeePager.getCount(), dotHolder, position, true);
            }
        });
    }

    /**
     * True only when an active network exists and is connected; with no active network it returns
     * false instead of failing.
     */
    public boolean isInternetStatusOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Logs in, stores the user's profile and finishes with the session token. A pincode login sends
     * the instance guid stored for the username; a password login registers this app instance for
     * the user, without waiting for it.
     */
    public void attemptLogin(String username, String password, final boolean usePincode) {
        // Only pincode logins look up the stored instance guid, under the lowercased username plus
        // the key suffix, so "User" and "user" share one entry; with no entry, null is sent.
        String instanceGuid = usePincode ? LoginPrefUtils.getFromPrefs(this,
                username.toLowerCase() + "_" + KeyVariables.INSTANCE_GUID, null) : null;
        // Built first but used only inside the postLogin success callback, so the profile request
        // runs only after a successful login.
        final NetworkListener<EmployeeProfile> profileListener = new LoginErrorListener<EmployeeProfile>() {
            @Override
            public void acceptResponse(EmployeeProfile profile) {
                // The copy returned by updateSingleUser is added to the pager, so a user who just
                // logged in gets a page.
                employeePager.addUserToList(LoginPrefUtils.updateSingleUser(profile));
                // Only password logins register the instance; that runs in the background and the
                // activity finishes without waiting for it.
                if (!usePincode) {
                    registerInstance(profile);
                }
                Intent resultData = new Intent();
                // The token is read from the shared singleton at this point, after both the login
                // and the profile request have succeeded.
                resultData.putExtra(KeyVariables.LOGIN_TOKEN, LoginVolleySingleton.getInstance().getToken());
                setResult(RESULT_OK, resultData);
                finish();
            }
        };
        // Both steps use LoginErrorListener, so a failure at either step shows the dialog and
        // re-enables input.
        feedHandles.postLogin(username, password, usePincode, instanceGuid, new LoginErrorListener<String>() {
            @Override
            public void acceptResponse(String response) {
                feedHandles.getEmployeeMe(profileListener);
            }
        });
    }

    /**
     * Gets a new instance guid, approves it for the profile and keeps it for the next pincode
     * login. On failure nothing is kept, and the server refuses that pincode login.
     */
    private void registerInstance(final EmployeeProfile profile) {
        feedHandles.getInstanceGuid(new NetworkListener<String>() {
            @Override
            public void acceptResponse(final String instanceGuid) {
                // The device model goes with the profile id and the new guid.
                feedHandles.postInstanceGuid(profile.getId(), Build.MODEL, instanceGuid, new NetworkListener<String>() {
                    @Override
                    public void acceptResponse(String response) {
                        // The guid is stored only after the server accepted it, under the same
                        // lowercased key that attemptLogin reads.
                        LoginPrefUtils.saveToPrefs(LoginActivity.this,
                                profile.getUsername().toLowerCase() + "_" + KeyVariables.INSTANCE_GUID, instanceGuid);
                    }

                    @Override
                    public void onError(String errorMessage, int responseStatusCode) {
                    }
                });
            }

            @Override
            public void onError(String errorMessage, int responseStatusCode) {
            }
        });
    }

    /**
     * Shows the pincode page with the message; typing the profile's pincode length of digits logs
     * the profile in.
     */
    public void useViewFlipperPincode(EmployeeProfile profile, String message) {
        // Cleared first so digits typed for an earlier profile are not carried over.
        etPincode.getText().clear();
        pincodeProfile = profile;
        tvPincodeMessage.setText(message);
        viewFlipper.setDisplayedChild(PINCODE_CHILD);
    }

    @Override
    public void onBackPressed() {
        // Back on the pincode page returns to the pager and drops the profile, so text typed later
        // cannot start a login; back leaves the screen only from the pager.
        if (viewFlipper.getDisplayedChild() == PINCODE_CHILD) {
            pincodeProfile = null;
            viewFlipper.setDisplayedChild(PAGER_CHILD);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a failed login's message and lets the user try again.
     */
    private abstract class LoginErrorListener<T> implements NetworkListener<T> {
        @Override
        public void onError(String errorMessage, int responseStatusCode) {
            // Re-enables the submit arrow, which the tests show disabled while a password login is
            // pending, and empties the pincode field for another try.
            employeePager.setSubmitArrowEnabledStatus(true);
            etPincode.getText().clear();
            new CustomMessageDialog(LoginActivity.this, getString(R.string.quicklogin_alert_login_failed), errorMessage).show();
        }
    }
}
