/*
 * Gson reads failed login reply bodies into this single-field holder.
 */
package dk.velberel.commonmodules.logincomponent.api;

import java.io.Serializable;

public class LoginResult implements Serializable {
    public String Message;
}
