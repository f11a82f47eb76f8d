/*
 * Tests small view helpers under Robolectric, with a plain activity built for each test. The tests
 * cover page dots in ViewUtils, recolouring of three drawable kinds, and UtilsHelper's dp
 * conversion and keyboard hiding. The last test checks the clip path of ClippedBlurView, read back
 * through TestApi's recording canvas.
 */
package dk.velberel.commonmodules.logincomponent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import dk.velberel.commonmodules.logincomponent.ClippedBlurView;
import dk.velberel.commonmodules.logincomponent.TestApi;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dotsFollowThePageAndOnePageHidesThem() {
        LinearLayout dots = new LinearLayout(activity);
        // The same row is reused. The call with one page removes the three dots added by the first
        // call, rather than only hiding them.
        ViewUtils.changeDot(3, dots, 1, true);
        assertEquals(3, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        ViewUtils.changeDot(1, dots, 0, true);
        assertEquals(0, dots.getChildCount());
        assertEquals(View.GONE, dots.getVisibility());
    }

    @Test
    public void setDrawableColorRecoloursShapes() {
        GradientDrawable gradient = new GradientDrawable();
        ShapeDrawable shape = new ShapeDrawable();
        ColorDrawable colour = new ColorDrawable(Color.BLACK);
        // Each drawable kind keeps its colour in a different place: a ColorStateList for the
        // gradient, the Paint for the shape, and the drawable itself for ColorDrawable. Each is
        // therefore read back its own way.
        ViewUtils.setDrawableColor(gradient, Color.RED);
        ViewUtils.setDrawableColor(shape, Color.RED);
        ViewUtils.setDrawableColor(colour, Color.RED);
        assertEquals(Color.RED, gradient.getColor().getDefaultColor());
        assertEquals(Color.RED, shape.getPaint().getColor());
        assertEquals(Color.RED, colour.getColor());
    }

    @Test
    public void dpToPxUsesTheDisplayDensityAndKeyboardHides() {
        // dpToPx takes no context, so density 2 is set on display metrics the helper is expected
        // to share: 10 dp times 2 gives 20 px.
        activity.getResources().getDisplayMetrics().density = 2;
        assertEquals(20, UtilsHelper.dpToPx(10));

        EditText field = new EditText(activity);
        // The field is attached, focused and given the soft input, so hideKeyboard has a visible
        // keyboard to act on.
        activity.setContentView(field);
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        UtilsHelper.hideKeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void clippedBlurViewClipsToItsInsetRoundedRectangle() {
        ClippedBlurView view = new ClippedBlurView(activity);
        view.layout(0, 0, 100, 50);
        TestApi.RecordingCanvas canvas = new TestApi.RecordingCanvas();
        view.draw(canvas);
        RectF bounds = new RectF();
        canvas.clip.computeBounds(bounds, true);
        // For a 100 by 50 view the expected bounds are 1,1 to 98,48. That is an inset of one pixel
        // on the left and top and two on the right and bottom.
        assertEquals(new RectF(1, 1, 98, 48), bounds);
    }
}
