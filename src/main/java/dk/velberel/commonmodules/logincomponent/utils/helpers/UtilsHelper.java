package dk.velberel.commonmodules.logincomponent.utils.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;

import java.util.List;

/**
 * Various helper methods used throughout LoginComponent
 */
public class UtilsHelper {
    /**
     * Convert dp to pixels
     *
     * @param dp dp
     * @return int Pixels
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = LoginApplicationContext.getAppContext().getResources().getDisplayMetrics();
        // Uses the display density, so density 2 gives 10dp as 20px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Hides soft keyboard
     *
     * @param activity Activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // A fresh View has a null window token, so with no focused view the hide request does
            // nothing visible but does not crash.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the index of the last matching id, or -1 when none matches; indexOf uses equals, so
     * a profile equal to an earlier element reports that earlier index.
     */
    public static int indexOfUserProfileInUserProfileList( List<EmployeeProfile> list, int userId ) {
        int userProfileIndex = -1;

        for(EmployeeProfile prof : list) {
            if(prof.getId() == userId) {
                userProfileIndex = list.indexOf(prof);
            }
        }

        return userProfileIndex;
    }
}
