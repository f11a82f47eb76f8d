/*
 * Names the two kinds of login request: validation or login.
 */
package dk.velberel.commonmodules.logincomponent;

public enum LoginType {
    VALIDATION,
    LOGIN
}
