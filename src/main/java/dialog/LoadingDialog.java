/*
 * Keeps the message in a field, so setMessage works before and after show. Before onCreate only
 * the field changes; onCreate then applies it to the view from dialog_loading.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.svw.dvr.R;

/**
 * A spinner with an optional message, shown while the app waits for the camera or a task.
 */
public class LoadingDialog extends Dialog {

    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.dialog_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            // A null message hides the text view altogether.
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }
}
