package dk.velberel.nemteacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import dk.velberel.nemteacher.api.ApplicationContext;
import dk.velberel.nemteacher.config.Config;

import java.util.Locale;

/**
 * General util methods
 */
public class GeneralUtils {

    // permission utils

    /**
     * Ask for permission using the standard android asking
     *
     * @param activity   activity requesting permission
     * @param permission permission
     */
    public static void askForPermission(Activity activity, String permission) {
        // Only requests when the permission is not granted and no rationale should be shown; after
        // a user denial where a rationale is due, this does nothing, so callers must handle that
        // case.
        if (!(ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The request code is always 1, so onRequestPermissionsResult cannot tell these
            // requests apart.
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    1);
        }
    }

    /**
     * Check the permission status of given permission
     *
     * @param context    context
     * @param permission permission
     * @return true permission is granted false otherwise
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    // alert dialog util

    /**
     * Show a dialog with alert question response
     *
     * @param context  context
     * @param message  message
     * @param response response to return the answer from user
     */
    public static void showQuestionDialog(Context context, String message, final QuestionResponse response) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the dialog by other means, such as back, calls neither callback.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        response.positive();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        response.negative();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The button labels come from the logout strings, so every question dialog shows the
        // logout confirm and cancel texts.
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.logout_alert_confirm), dialogClickListener)
                .setNegativeButton(context.getResources().getString(R.string.logout_alert_cancel), dialogClickListener).show();
    }

    /**
     * Check if given url is external (outside of the app)
     *
     * @param tempUrl url to check
     * @return true if url is external
     */
    public static boolean isUrlExternal(String tempUrl) {
        boolean externalUrl = true;
        for (String url : Config.internalUrls) {
            // Prefix match, case-insensitive; a URL such as an internal host followed by extra
            // characters also counts as internal, and a null tempUrl throws.
            if (tempUrl.toLowerCase().startsWith(url.toLowerCase())) {
                externalUrl = false;
            }
        }
        return externalUrl;
    }

    /**
     * Gets the app version name.
     *
     * @return app version name
     */
    public static String getAppVersionName(ApplicationContext context) {
        // Returns null when the package cannot be found.
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Return the app language by device config
     *
     * @return app language
     */
    public static String getAppLang() {
        // Follows the device default locale at call time, not any language chosen inside the app.
        return Locale.getDefault().getLanguage();
    }

    // interfaces

    /**
     * Response to get answer from AlertDialog by user
     */
    public interface QuestionResponse {
        /**
         * User response is positive
         */
        void positive();

        /**
         * User response is negative
         */
        void negative();
    }
}
