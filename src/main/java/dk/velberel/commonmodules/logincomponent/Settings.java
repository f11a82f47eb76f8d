/*
 * Holds one shared user-agent string constant.
 */
package dk.velberel.commonmodules.logincomponent;

public class Settings {
    public static final String userAgent = "photo";
}
