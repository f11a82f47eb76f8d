/*
 * Lists the four app kinds as plain constants with no behavior.
 */
package dk.velberel.commonmodules.logincomponent.api;

public enum AppType {
    parent,
    photo,
    checin,
    team
}
