package dk.velberel.nemteacher.config;

/**
 * App configuration.
 */
public class Config {
    /**
     * Base URLs of the app's own server; here the login API stand-in's default base.
     */
    public static final String[] internalUrls = {"http://localhost:8080"};
}
