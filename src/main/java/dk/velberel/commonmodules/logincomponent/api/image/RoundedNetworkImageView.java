/*
 * Draws a Volley NetworkImageView inside a circle whose radius is half the smaller side. When no
 * image is loaded and initials are set, onDraw fills a circle in the default colour and centres
 * the initials on it in white. Otherwise it clips the canvas to the circle and lets
 * NetworkImageView draw. Each setter triggers a redraw.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn as a circle; with no image loaded it draws the initials on the default
 * colour.
 */
public class RoundedNetworkImageView extends NetworkImageView {
    private String initials;
    private int defaultImageColour;

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitials(String initials) {
        this.initials = initials;
        invalidate();
    }

    public void setDefaultImageColour(int defaultImageColour) {
        this.defaultImageColour = defaultImageColour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200 by 120 view gets radius 60, centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // NetworkImageView shows "no image" as a BitmapDrawable without a bitmap
        Drawable image = getDrawable();
        // A null drawable and a BitmapDrawable without a bitmap both count as no image.
        boolean hasImage = image != null && !(image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == null);
        // Without initials, a view with no image still takes the clipped branch.
        if (!hasImage && initials != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(defaultImageColour);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            paint.setColor(Color.WHITE);
            // The text size is 80% of the radius, for example 48 for radius 60.
            paint.setTextSize(radius * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down and centres the glyphs on the circle's centre.
            canvas.drawText(initials, getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        } else {
            Path circle = new Path();
            circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
            canvas.clipPath(circle);
            super.onDraw(canvas);
        }
    }
}
