/*
 * Builds an alert dialog showing a title and a message in an inflated layout. The public
 * constructor sets the title, then inflates the body, fills in the message and attaches it. The
 * protected constructor leaves both unset for subclasses.
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CustomMessageDialog extends AlertDialog.Builder {
    private TextView tvContent;

    public CustomMessageDialog(Context context, String title, String message) {
        super(context);
        initContent(title);
        initViews(message);
    }

    protected CustomMessageDialog(Context context) {
        super(context);
    }

    private void initViews(String message) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.login_component_custom_message_dialog,
                null);

        // The message layout reuses the same content id as the input dialog layout.
        tvContent = dialogView.findViewById(R.id.input_dialog_content);

        tvContent.setText(message);
        setView(dialogView);
    }

    private void initContent(String title) {
        setTitle(title);
    }
}
