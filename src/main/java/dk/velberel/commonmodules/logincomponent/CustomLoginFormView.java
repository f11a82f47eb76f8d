/*
 * Form container that inflates the login form layout into itself as children, on top of the
 * ClippedBlurView base, in both constructors.
 */
package dk.velberel.commonmodules.logincomponent;

import android.content.Context;
import android.util.AttributeSet;

public class CustomLoginFormView extends ClippedBlurView {
    public CustomLoginFormView(Context context) {
        super(context);
        inflate(context, R.layout.login_component_form, this);

    }

    public CustomLoginFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.login_component_form, this);
    }
}
