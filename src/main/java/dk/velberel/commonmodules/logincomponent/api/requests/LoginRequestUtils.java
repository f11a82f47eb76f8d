package dk.velberel.commonmodules.logincomponent.api.requests;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

import java.util.Map;

public class LoginRequestUtils {

    /**
     * Adds the three standard headers only where the caller has not set them already, so
     * per-request values take precedence; the map is modified in place. Without app meta only an
     * empty Assemble-Metadata is added.
     */
    public static void addStandartHeaders(Map<String, String> headers) {
        LoginVolleySingleton volleySingleton = LoginVolleySingleton.getInstance();

        if (!headers.containsKey("User-Agent") && volleySingleton.getAppMeta() != null) {
            headers.put("User-Agent", volleySingleton.getAppMeta().getAppType());
        }

        if (!headers.containsKey("Accept-Language") && volleySingleton.getAppMeta() != null) {
            headers.put("Accept-Language", volleySingleton.getAppMeta().getLanguage());
        }

        if (!headers.containsKey("Assemble-Metadata")) {
            headers.put("Assemble-Metadata", volleySingleton.getAppMetaDataModelAsJsonString());
        }
    }
}
