/*
 * Launches LoginActivity against the local login API server and prints what the screen shows. It
 * prints the server's base URL, the current page number, the page count and the number of dots. It
 * then walks the visible page's view tree, printing each visible text field with its hint, each
 * text, and each described image with whether it is enabled.
 */
package dk.velberel.commonmodules.logincomponent;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the login API stand-in in-process, LoginActivity launched under Robolectric against
 * it, and what the screen shows printed. Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        System.out.println("Login API stand-in at " + TestApi.baseUrl());
        LoginActivity activity = TestApi.loginActivity().get();
        ViewPager pager = activity.findViewById(R.id.login_component_view_pager);
        LinearLayout dots = activity.findViewById(R.id.login_component_dot_holder);
        // The page number is printed 1-based; with no stored users this reads page 1 of 1.
        System.out.println("Quick-login screen, page " + (pager.getCurrentItem() + 1) + " of "
                + pager.getAdapter().getCount() + ", " + dots.getChildCount() + " dots");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the child whose left edge equals the pager's scroll offset is on screen; the
            // pager can also hold neighbouring pages.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                print(pager.getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view skips its whole subtree.
            return;
        }
        // EditText is tested before TextView because it extends TextView.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + (view.isEnabled() ? ")" : ", disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
