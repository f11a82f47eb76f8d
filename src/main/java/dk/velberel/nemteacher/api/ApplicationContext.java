package dk.velberel.nemteacher.api;

import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;

/**
 * The app's Application; it is the login component's too.
 */
public class ApplicationContext extends LoginApplicationContext {
}
