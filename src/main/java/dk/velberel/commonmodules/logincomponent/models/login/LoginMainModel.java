/*
 * Declares a model type that has no fields and no methods.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

public class LoginMainModel {
}
