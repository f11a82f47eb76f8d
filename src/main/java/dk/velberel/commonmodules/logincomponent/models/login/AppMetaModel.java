/*
 * Holds app metadata that Gson writes under short JSON keys such as "app" for the app type and "v"
 * for the version. The constructor sets platform, app type, version and language. The token starts
 * as null and is the only field with a setter, so it is the only value that can change after
 * construction.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppMetaModel implements Serializable {

    @SerializedName("token")
    private String token;

    @SerializedName("platform")
    private String platform;

    @SerializedName("app")
    private String appType;

    @SerializedName("v")
    private String appVersion;

    @SerializedName("language")
    private String language;

    public AppMetaModel(String platform, String appType, String appVersion, String language) {
        this.platform = platform;
        this.appType = appType;
        this.appVersion = appVersion;
        this.language = language;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLanguage() {
        return language;
    }
}
