/*
 * Builds an alert dialog whose body is an inflated layout holding a content text and a single-line
 * input field showing a hint. The public constructor sets the title and then inflates and attaches
 * the body. The accessors then read or change the field; callers normally do this from a button
 * listener before or after show().
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class CustomInputDialog extends AlertDialog.Builder {
    /**
     * Assigned only by initViews, so it stays null when the protected constructor is used and
     * every accessor below would then fail.
     */
    private EditText etInput;

    public CustomInputDialog(Context context, String title, String content, String hint) {
        super(context);
        initContent(title);
        initViews(hint, content);
    }

    /**
     * Skips title and view setup; a subclass using it must supply its own body.
     */
    protected CustomInputDialog(Context context) {
        super(context);
    }

    private void initViews(String hint, String content) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout
                .login_component_custom_input_dialog,
                null);

        TextView tvContent = dialogView.findViewById(R.id.input_dialog_content);
        etInput = dialogView.findViewById(R.id.input_dialog_edit_text);

        tvContent.setText(content);
        etInput.setHint(hint);
        // Replaces any view previously set on this builder.
        setView(dialogView);
    }

    private void initContent(String title) {
        setTitle(title);
    }

    public String getInputValue() {
        // Reads the field's current text at call time, giving an empty string if nothing was
        // typed.
        return etInput.getText().toString();
    }

    public void setInputType(int inputType) {
        etInput.setInputType(inputType);
    }

    public void setInputText(String text) {
        etInput.setText(text);
    }

    public EditText getEditText() {
        return etInput;
    }
}
