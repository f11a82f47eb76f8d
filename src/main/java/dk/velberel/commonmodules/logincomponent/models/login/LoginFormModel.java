/*
 * Holds one mutable login description string, which stays null until the setter is called.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

public class LoginFormModel {

    private String loginDescription;

    public String getLoginDescription() {
        return loginDescription;
    }

    public void setLoginDescription(String loginDescription) {
        this.loginDescription = loginDescription;
    }
}
