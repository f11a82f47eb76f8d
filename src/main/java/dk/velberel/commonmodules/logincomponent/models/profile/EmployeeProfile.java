package dk.velberel.commonmodules.logincomponent.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Profile read from JSON; defaultProfileImageColour and previouslySelectedInstitution have no
 * SerializedName and are set locally.
 */
public class EmployeeProfile implements Serializable {

    /**
     * Process-wide current profile reached through getInstance and setSelf.
     */
    private static EmployeeProfile self;

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("ProfileImageUrl")
    private String profileImageUrl;

    @SerializedName("PincodeLength")
    private int pincodeLength;

    @SerializedName("HasPincode")
    private boolean hasPincode;

    @SerializedName("Username")
    private String username;

    @SerializedName("Institutions")
    private InstitutionModel[] institutions;

    private InstitutionModel previouslySelectedInstitution;

    private int defaultProfileImageColour;

    public InstitutionModel getPreviouslySelectedInstitution() {
        return previouslySelectedInstitution;
    }


    /**
     * Leaves the previous selection unchanged when no institution has the id or the profile has no
     * institutions; with duplicate ids the last match wins.
     */
    public void setPreviouslySelectedInstitutionId(int previouslySelectedInstitutionId) {
        if (institutions == null) {
            return;
        }
        for (InstitutionModel institutionModel : institutions) {
            if(institutionModel.getInstitutionId() == previouslySelectedInstitutionId) {
                previouslySelectedInstitution = institutionModel;
            }
        }
    }

    public int getDefaultProfileImageColour() {
        return defaultProfileImageColour;
    }

    public void setDefaultProfileImageColour(int defaultProfileImageColour) {
        this.defaultProfileImageColour = defaultProfileImageColour;
    }

    public int getPincodeLength(){
        return pincodeLength;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * "anna marie hansen" gives "AH"; a single word gives its first letter; an empty or blank name
     * gives "".
     */
    public String getInitials() {
        if(name == null || name.trim().isEmpty())
            return "";
        String[] nameParts = name.trim().toUpperCase().split(" ");
        if(nameParts.length > 0) {
            if(nameParts.length == 1) {
                return nameParts[0].substring(0,1);
            } else {
                return nameParts[0].substring(0,1) + nameParts[nameParts.length - 1].substring(0,1);
            }

        } else {
            return "";
        }
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getUsername() {
        return username;
    }

    public boolean doesHavePincode(){
        return hasPincode;
    }

    public InstitutionModel[] getInstitutions(){
        // Sorts the stored array in place by name, so later callers also see it sorted; a null
        // name throws during comparison. A profile without institutions gives null.
        if(institutions != null && institutions.length > 0){
            Arrays.sort(institutions, new Comparator<InstitutionModel>() {
                @Override
                public int compare(InstitutionModel o1, InstitutionModel o2) {
                    return o1.getInstitutionName().compareTo(o2.getInstitutionName());
                }
            });
        }
        return this.institutions;
    }

    public EmployeeProfile() {
    }

    // Profile for a new user login; id 0 is handled as a separate case
    public EmployeeProfile(String name, String profileImageUrl) {
        this.id = 0;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * Lazily creates an empty profile when none has been set; not synchronized.
     */
    public static EmployeeProfile getInstance() {
        if(self == null)
            self = new EmployeeProfile();

        return self;
    }

    public static void setSelf(EmployeeProfile self){
        EmployeeProfile.self = self;
    }
}
