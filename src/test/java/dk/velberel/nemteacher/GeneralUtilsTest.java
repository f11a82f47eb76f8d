/*
 * Tests the app's GeneralUtils. The helpers covered are a runtime permission check and request, a
 * yes/no dialog whose buttons call back a QuestionResponse, and small helpers for external URLs,
 * the version name and the language code. The answer field records callback calls across two
 * dialogs in the order they happen.
 */
package dk.velberel.nemteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import dk.velberel.nemteacher.api.ApplicationContext;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private String answer = "";

    @Test
    public void permissionCheckAndRequest() {
        // Robolectric grants no runtime permission by default, so the check starts false. The
        // request is only recorded on the shadow activity until grantPermissions runs.
        assertFalse(GeneralUtils.hasPermission(activity, Manifest.permission.CAMERA));
        GeneralUtils.askForPermission(activity, Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(GeneralUtils.hasPermission(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void questionDialogCallsBackTheAnswer() {
        GeneralUtils.QuestionResponse response = new GeneralUtils.QuestionResponse() {
            @Override
            public void positive() {
                answer += "yes";
            }

            @Override
            public void negative() {
                answer += "no";
            }
        };
        GeneralUtils.showQuestionDialog(activity, "Log out?", response);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.logout_alert_confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the looper
        // is idled to run the callback before the next dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        GeneralUtils.showQuestionDialog(activity, "Log out?", response);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "yesno" shows the positive button reached positive() and the negative button reached
        // negative(), each exactly once and in that order.
        assertEquals("yesno", answer);
    }

    @Test
    public void urlsVersionAndLanguage() {
        // Scheme and host in upper case still count as local. "localhost" appearing only in the
        // path does not make a URL local.
        assertFalse(GeneralUtils.isUrlExternal("HTTP://LOCALHOST:8080/users/employeeme"));
        assertTrue(GeneralUtils.isUrlExternal("https://example.dk/localhost:8080"));
        assertEquals("1.0.135-58f5c93", GeneralUtils.getAppVersionName((ApplicationContext) RuntimeEnvironment.getApplication()));
        Locale locale = Locale.getDefault();
        // getAppLang is expected to give the language part of the default locale, "da" for da_DK;
        // the previous default is put back afterwards.
        Locale.setDefault(new Locale("da", "DK"));
        assertEquals("da", GeneralUtils.getAppLang());
        Locale.setDefault(locale);
    }
}
