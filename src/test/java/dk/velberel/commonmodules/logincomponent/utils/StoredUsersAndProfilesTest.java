/*
 * Tests LoginPrefUtils storage in shared preferences and the rules of EmployeeProfile. Profiles
 * are built from JSON with Gson and list their institutions out of name order, so sorting shows.
 * The stored-user list is keyed by Id. Updating merges into the existing entry with the same Id,
 * and removing an entry also drops that user's instance GUID preference.
 */
package dk.velberel.commonmodules.logincomponent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredUsersAndProfilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Username is the first word of the name. For example, (11, "Anna Hansen") gives Username
     * "Anna" and two institutions, Vestskolen (2) listed before Bakkeskolen (1).
     */
    private static EmployeeProfile profile(int id, String name) {
        return new Gson().fromJson("{\"Id\":" + id + ",\"Name\":\"" + name + "\",\"Username\":\"" + name.split(" ")[0]
                + "\",\"Institutions\":[{\"InstitutionId\":2,\"InstitutionName\":\"Vestskolen\"},"
                + "{\"InstitutionId\":1,\"InstitutionName\":\"Bakkeskolen\"}]}", EmployeeProfile.class);
    }

    @Test
    public void saveGetAndDeletePreferences() {
        LoginPrefUtils.saveToPrefs(context, "key", "value");
        assertEquals("value", LoginPrefUtils.getFromPrefs(context, "key", "default"));
        LoginPrefUtils.deleteFromPrefs(context, "key");
        assertEquals("default", LoginPrefUtils.getFromPrefs(context, "key", "default"));
        // a value that is not a string gives the default
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("number", 1).commit();
        assertEquals("default", LoginPrefUtils.getFromPrefs(context, "number", "default"));
    }

    @Test
    public void updateReplacesByIdAndKeepsSelectedInstitutionAndColour() {
        // With no users stored the result is null, not an empty list; this relies on Robolectric
        // giving each test fresh preferences.
        assertNull(LoginPrefUtils.getStoredUsers());
        EmployeeProfile anna = profile(11, "Anna Hansen");
        anna.setPreviouslySelectedInstitutionId(1);
        anna.setDefaultProfileImageColour(0xFF112233);
        // updateSingleUser returns the stored profile. Bo arrives without a colour, so the
        // returned profile must have been given a non-zero one.
        LoginPrefUtils.updateSingleUser(anna);
        EmployeeProfile bo = LoginPrefUtils.updateSingleUser(profile(12, "Bo Jensen"));
        assertNotEquals(0, bo.getDefaultProfileImageColour());

        // The same Id 11 replaces Anna's entry in place, and the list stays at two. The new name
        // is taken, while the selected institution and colour, absent from the new profile, carry
        // over from the stored one.
        LoginPrefUtils.updateSingleUser(profile(11, "Anna Marie Hansen"));
        List<EmployeeProfile> stored = LoginPrefUtils.getStoredUsers();
        assertEquals(2, stored.size());
        assertEquals("Anna Marie Hansen", stored.get(0).getName());
        assertEquals(1, stored.get(0).getPreviouslySelectedInstitution().getInstitutionId());
        assertEquals(0xFF112233, stored.get(0).getDefaultProfileImageColour());
        // A profile holding only an Id still sets institutions to null. Fields other than the
        // selected institution and colour are replaced, not merged.
        LoginPrefUtils.updateSingleUser(new Gson().fromJson("{\"Id\":11}", EmployeeProfile.class));
        assertNull(LoginPrefUtils.getStoredUsers().get(0).getInstitutions());
    }

    @Test
    public void removeDeletesUserAndItsInstanceGuid() {
        LoginPrefUtils.updateSingleUser(profile(11, "Anna Hansen"));
        LoginPrefUtils.updateSingleUser(profile(12, "Bo Jensen"));
        // Keys use the username in lower case. Removing user 11 (Username "Anna") is expected to
        // drop only the "anna_" key.
        LoginPrefUtils.saveToPrefs(context, "anna_instance_guid_post_pincode", "guid-a");
        LoginPrefUtils.saveToPrefs(context, "bo_instance_guid_post_pincode", "guid-b");
        LoginPrefUtils.removeSingleStoredUser(11);
        assertEquals(1, LoginPrefUtils.getStoredUsers().size());
        assertEquals(12, LoginPrefUtils.getStoredUsers().get(0).getId());
        assertNull(LoginPrefUtils.getFromPrefs(context, "anna_instance_guid_post_pincode", null));
        assertEquals("guid-b", LoginPrefUtils.getFromPrefs(context, "bo_instance_guid_post_pincode", null));
    }

    @Test
    public void profileRules() {
        // Initials are the upper-cased first letters of the first and last words. "anna marie
        // hansen" gives "AH", a single word gives one letter, and no name gives an empty string.
        assertEquals("AH", profile(11, "anna marie hansen").getInitials());
        assertEquals("B", profile(12, "bo").getInitials());
        assertEquals("", new EmployeeProfile().getInitials());
        EmployeeProfile anna = profile(11, "Anna Hansen");
        // Institutions come back sorted by name, whatever the JSON order.
        assertEquals("Bakkeskolen", anna.getInstitutions()[0].getInstitutionName());
        assertEquals("Vestskolen", anna.getInstitutions()[1].getInstitutionName());
        anna.setPreviouslySelectedInstitutionId(2);
        // Id 99 matches none of the user's institutions, so the earlier choice of 2 stays
        // selected.
        anna.setPreviouslySelectedInstitutionId(99);
        assertEquals("Vestskolen", anna.getPreviouslySelectedInstitution().getInstitutionName());
    }
}
