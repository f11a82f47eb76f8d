/*
 * Institution read by Gson from the JSON keys InstitutionId and InstitutionName; it has only
 * getters, so its values come from parsing.
 */
package dk.velberel.commonmodules.logincomponent.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstitutionModel implements Serializable {

    @SerializedName("InstitutionId")
    private int institutionId;

    @SerializedName("InstitutionName")
    private String institutionName;

    public int getInstitutionId() {
        return institutionId;
    }

    public String getInstitutionName() {
        return institutionName;
    }
}
