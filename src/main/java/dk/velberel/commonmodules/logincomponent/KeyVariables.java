/*
 * Shared string keys used to pass values between components; NemIdActivity reads the API base URL
 * with BASE_API_URL_KEY and returns its token under LOGIN_TOKEN. The three int constants are
 * distinct request codes.
 */
package dk.velberel.commonmodules.logincomponent;

public class KeyVariables {
    public static final String VERSION_NUMBER = "version_number", PLATFORM_TYPE = "platform_type",
            APP_TYPE = "app_type", SAVED_USERS = "saved_users", CACHE_UTIL_KEY = "cache_utl_quick_login",
            LANDING_PAGE_URL = "landing_page_url", LANGUAGE = "language",
            INSTANCE_GUID = "instance_guid_post_pincode",
            LAST_USER_TO_LOGIN = "last_user_to_login", BASE_API_URL_KEY = "base_api_url",
            HAS_NEM_ID = "has_nem_id", LOGIN_TOKEN = "login_token",
            LOGIN_TYPE_INTENT_KEY = "LOGIN_TYPE", USER_ID = "user_id", APP_META = "app_meta",
            INSTITUTION_ID = "institution_id", CUSTOMER_NAME = "customer_name";
    public static final int LOGIN_REQUEST_CODE = 100, VALIDATION_REQUEST_CODE = 101, NEM_ID_REQUEST_CODE = 102;
}
