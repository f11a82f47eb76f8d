package dk.velberel.commonmodules.logincomponent.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;

/**
 * Miscellaneous view actions handled here
 */
public class ViewUtils {
    /**
     * Change the dots for dot navigation
     *
     * @param length           Max number of dots
     * @param dotLayout        LinearLayout with dots to navigate
     * @param selectedPosition Whichever the selected dot is
     * @param setVisible       Whether the dots should be visible
     */
    public static void changeDot(int length, LinearLayout dotLayout,
                                 int selectedPosition, boolean setVisible) {
        // Existing dots are cleared on every call, so the layout always holds exactly the dots
        // built now.
        dotLayout.removeAllViews();
        // With a single page, or when hidden, no dots are drawn and the layout is GONE; a length
        // of 0 gives an empty but visible layout if it was visible before.
        if (length != 1 && setVisible) {
            for (int i = 0; i < length; i++) {

                // Set on each iteration, but the effect is just to show the layout once at least
                // one dot exists.
                dotLayout.setVisibility(View.VISIBLE);
                // Create ImageView
                ImageView dot = new ImageView(LoginApplicationContext.getAppContext());
                // Design circle at respective position
                if (i == selectedPosition) {
                    dot.setImageResource(R.drawable.small_circle_solid);
                } else {
                    dot.setImageResource(R.drawable.small_circle_hollow);
                }

                // Set horizontal margins
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins are raw pixels, not dp, so the spacing varies with screen density.
                params.setMargins(5, 0, 5, 0);
                dot.setLayoutParams(params);

                // Add to layout
                dotLayout.addView(dot);
            }
        } else {
            dotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the colour of a drawable shape.
     *
     * @param d     Drawable shape reference
     * @param color Desired color, as given by the android.graphics.Color class
     */
    public static void setDrawableColor(Drawable d, int color) {
        // Check if the drawable is a shape drawable
        if (d instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) d;
            // ShapeDrawable has no setColor; its colour lives on its Paint.
            shapeDrawable.getPaint().setColor(color);
        } else if (d instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) d;
            gradientDrawable.setColor(color);
        } else if (d instanceof ColorDrawable) {
            // alpha value may need to be set again after this call
            ColorDrawable colorDrawable = (ColorDrawable) d;
            // Drawables of any other type are left unchanged without error.
            colorDrawable.setColor(color);
        }
    }

}
