/*
 * Robolectric tests for the component's overlay and dialogs on a bare Activity. The overlay test
 * builds two highlight pages: one with a focus view and one content, and one with no view and
 * three contents. It then clicks next through all four steps, checking the title, text and button
 * label at each, and ends when the next button is gone. The dialog tests check that
 * CustomInputDialog shows its content and hint and reads the typed value back, and that
 * CustomMessageDialog shows its message.
 */
package dk.velberel.commonmodules.logincomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPageContent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayAndDialogsTest {
    /**
     * A plain Activity is enough, because each test builds its own views and dialogs on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void overlayShowsEachPageAndStepsThroughContents() {
        Button focus = new Button(activity);
        activity.setContentView(focus);
        new OverlayController(activity, Arrays.asList(
                new HighlightPage(focus, Collections.singletonList(content("Log in here", "OK"))),
                new HighlightPage(null, Arrays.asList(content("One", "Next"), content("Two", "Next"), content("Three", "Done")))))
                .showOverlay();
        // The first page's single content shows first, then the second page's three contents in
        // order.
        assertOverlay("Log in here", "OK");
        next();
        assertOverlay("One", "Next");
        next();
        assertOverlay("Two", "Next");
        next();
        assertOverlay("Three", "Done");
        next();
        // After the last content the overlay's next button is no longer in the window.
        assertNull(overlay(R.id.overlay_button_next));
    }

    @Test
    public void inputDialogReadsBackTheTypedValue() {
        // The assertions show that the second argument becomes the content text and the third the
        // hint.
        CustomInputDialog input = new CustomInputDialog(activity, "Reset", "Your username", "Username");
        AlertDialog dialog = input.show();
        assertEquals("Your username", ((TextView) dialog.findViewById(R.id.input_dialog_content)).getText().toString());
        EditText field = dialog.findViewById(R.id.input_dialog_edit_text);
        assertEquals("Username", field.getHint().toString());
        field.setText("anna");
        // getInputValue reads the field when called, so text set after show is returned.
        assertEquals("anna", input.getInputValue());
    }

    @Test
    public void messageDialogShowsItsMessage() {
        new CustomMessageDialog(activity, "Login failed", "Wrong pincode").show();
        // The message dialog puts its text in the same content view id as the input dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong pincode", ((TextView) dialog.findViewById(R.id.input_dialog_content)).getText().toString());
    }

    private static HighlightPageContent content(String text, String button) {
        // The body text is the title plus " text", which assertOverlay relies on.
        HighlightPageContent content = new HighlightPageContent(text + " text", button);
        content.setTextTitle(text);
        return content;
    }

    private View overlay(int id) {
        // Searched from the decor view, which holds whatever the overlay adds to the window as
        // well as the test's content view.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private void next() {
        overlay(R.id.overlay_button_next).performClick();
        // Runs pending main-looper work so the next step is on screen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOverlay(String title, String button) {
        assertEquals(title, ((TextView) overlay(R.id.overlay_messsage_title)).getText().toString());
        assertEquals(title + " text", ((TextView) overlay(R.id.overlay_messsage_text)).getText().toString());
        assertEquals(button, ((TextView) overlay(R.id.overlay_button_next)).getText().toString());
    }
}
