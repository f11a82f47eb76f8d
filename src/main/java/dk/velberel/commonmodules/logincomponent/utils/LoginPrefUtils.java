package dk.velberel.commonmodules.logincomponent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.lzyzsd.randomcolor.RandomColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.commonmodules.logincomponent.KeyVariables;
import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles saving, getting and deleting values in SharedPreferences.
 */
public class LoginPrefUtils {
    /**
     * Saving to SharedPreferences
     *
     * @param context Context
     * @param key     String key
     * @param value   String value
     */
    public static void saveToPrefs(Context context, String key, String value) {
        // Uses the app's default SharedPreferences file, so keys share one namespace with every
        // other default-prefs user in the app.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        // apply() writes to disk asynchronously; a read right after sees the new value in memory,
        // but a process kill before the flush can lose it.
        prefsEditor.apply();
    }

    /**
     * Getting from SharedPreferences
     *
     * @param context    Context
     * @param key        String key
     * @param defaultVal String defaultVal
     * @return String Returns String at given key
     */
    public static String getFromPrefs(Context context, String key, String defaultVal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // getString throws ClassCastException when the key holds a non-String value; the catch
            // turns that into defaultVal.
            return prefs.getString(key, defaultVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Deleting from SharedPreferences
     *
     * @param context Context
     * @param key     String key
     */
    public static void deleteFromPrefs(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // commit() writes synchronously on the calling thread, unlike the apply() used
            // elsewhere, so this blocks until the file is written.
            prefs.edit().remove(key).commit();
        } catch (Exception ignored) {
        }
    }

    /*
     * ##########################################################################
     * ################################# USERS ##################################
     * ##########################################################################
     */

    /**
     * Updates a single user profile object, if present in list or adds a new instance.
     *
     * @param updatedProfile Updated profile
     */
    public static EmployeeProfile updateSingleUser(EmployeeProfile updatedProfile) {
        // Get full list of users
        ArrayList<EmployeeProfile> profiles = getStoredUsers();

        // getStoredUsers returns null when nothing is stored yet, because Gson maps an empty
        // string to null; this gives a fresh list to add to.
        if (profiles == null || profiles.size() == 0) {
            profiles = new ArrayList<>();
        }

        // Preload profile image through the image loader
        if (updatedProfile.getProfileImageUrl() != null && !updatedProfile.getProfileImageUrl().equals("")) {
            // The request result is discarded; the call only warms the Volley image cache at
            // 420x420 center-crop, so later loads must ask for the same size and scale type to hit
            // it.
            LoginVolleySingleton.getInstance().getImageLoader().get(updatedProfile.getProfileImageUrl(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, 420, 420, ImageView.ScaleType.CENTER_CROP);
        }

        // Profiles are matched only by id, so a changed username or name still replaces the same
        // entry.
        int indexInOriginalList = UtilsHelper.indexOfUserProfileInUserProfileList(profiles, updatedProfile.getId());

        if (indexInOriginalList != -1) {
            // Adding previously selected institution Id if updated clone doesn't have it
            EmployeeProfile originalProfile = profiles.get(indexInOriginalList);
            // Keeps the previously selected institution across refreshes when the incoming profile
            // lacks one; an institution set on the incoming profile always wins.
            if (originalProfile.getPreviouslySelectedInstitution() != null && updatedProfile.getPreviouslySelectedInstitution() == null) {
                updatedProfile.setPreviouslySelectedInstitutionId(originalProfile.getPreviouslySelectedInstitution().getInstitutionId());
            }

            // Adding previously selected profile image colour
            if (originalProfile.getDefaultProfileImageColour() != 0)
                updatedProfile.setDefaultProfileImageColour(originalProfile.getDefaultProfileImageColour());

            // Updating profile with new object if match is found
            profiles.remove(indexInOriginalList);
            // Removing and reinserting at the same index keeps the list order stable for callers
            // that display it.
            profiles.add(indexInOriginalList, updatedProfile);
        } else {
            // Adding random default profile image colour if none is set
            if (updatedProfile.getDefaultProfileImageColour() == 0)
                updatedProfile.setDefaultProfileImageColour(new RandomColor().randomColor());

            // Adding new user to list as no match was found
            profiles.add(updatedProfile);
        }

        // Converting to JSON and storing
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        // The whole list is rewritten on every update; concurrent callers can overwrite each
        // other's changes because read and write are not synchronized.
        String json = gson.toJson(profiles);
        prefsEditor.putString(KeyVariables.SAVED_USERS, json);
        prefsEditor.apply();

        // The returned object may carry the institution id and colour copied from the stored
        // profile, so callers should use it rather than their own argument.
        return updatedProfile;
    }

    /**
     * Gets the saved UserObjects from SharedPrefs
     *
     * @return profiles Array of profileObject from Shared Preferences
     */
    public static ArrayList<EmployeeProfile> getStoredUsers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
        Gson gson = new Gson();
        // The empty-string default makes fromJson return null, not an empty list; every caller
        // must handle null.
        String json = prefs.getString(KeyVariables.SAVED_USERS, "");
        Type type = new TypeToken<List<EmployeeProfile>>() {
        }.getType();
        // The TypeToken is for List, but the return type is ArrayList; this relies on Gson
        // building an ArrayList for a List target.
        return gson.fromJson(json, type);
    }

    /**
     * Removes a stored user from prefs given an ID
     *
     * @param id user ID
     */
    public static void removeSingleStoredUser(int id) {
        ArrayList<EmployeeProfile> updatedUsers = getStoredUsers();
        if (updatedUsers == null) {
            return;
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException.
        ArrayList<EmployeeProfile> profilesToDelete = new ArrayList<>();

        ArrayList<String> usernamesOfDeletedProfiles = new ArrayList<>();
        boolean removeAction = false;
        for (EmployeeProfile p : updatedUsers) {
            if (p.getId() == id) {
                usernamesOfDeletedProfiles.add(p.getUsername());
                profilesToDelete.add(p);
                removeAction = true;
            }
        }

        if (removeAction) {
            for (EmployeeProfile p : profilesToDelete) {
                // remove(Object) uses EmployeeProfile.equals; it removes the first equal element,
                // which is expected to be the matched instance itself.
                updatedUsers.remove(p);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginApplicationContext.getAppContext());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(updatedUsers);
            prefsEditor.putString(KeyVariables.SAVED_USERS, json);
            prefsEditor.apply();

            for (String usernameOfDeletedProfile : usernamesOfDeletedProfiles) {
                // The key is lower-cased, so it must be built with the same lower-casing wherever
                // it is written; a null username throws here.
                String instanceGuidKey = usernameOfDeletedProfile.toLowerCase() + "_" + KeyVariables.INSTANCE_GUID;

                // Deleting the user's stored instance key from SharedPrefs
                deleteFromPrefs(LoginApplicationContext.getAppContext(), instanceGuidKey);
            }
        }
    }

    /**
     * Checks if the ArrayList of Employee Profiles contains a specific profile.
     * @param allProfiles List of profiles
     * @param profile Profile to search for
     * @return true if the list contains the user profile
     */
    private static boolean listContainsUser(ArrayList<EmployeeProfile> allProfiles, EmployeeProfile profile) {
        for (EmployeeProfile p : allProfiles) {
            // Throws NullPointerException if a stored profile has a null username or name.
            if (p.getUsername().equals(profile.getUsername()) && p.getName().equals(profile.getName())) {
                return true;
            }
        }

        return false;
    }
}
