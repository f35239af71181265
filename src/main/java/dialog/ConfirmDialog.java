/*
 * Keeps the texts given to its constructors and builds the views from dialog_confirm in onCreate.
 * A null title hides the title view and a null negative text hides the cancel button, so the
 * one-button constructors show a single button. Each button dismisses first and then calls the
 * confirm listener. The listener may be set before or after show. The dismiss listener is bridged
 * to the platform OnDismissListener, so it also fires when a button closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.svw.dvr.R;

/**
 * A message with one button (OK) or two (cancel and confirm), and an optional title. A button
 * closes the dialog and tells the confirm listener which one was pressed.
 */
public class ConfirmDialog extends Dialog {

    private final String title;
    private final String message;
    private final String negative;
    private final String positive;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;

    public interface ConfirmListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public ConfirmDialog(Context context, String message) {
        // The single button's text comes from the OK string resource.
        this(context, null, message, null, context.getString(R.string.ok));
    }

    public ConfirmDialog(Context context, String message, String button) {
        this(context, null, message, null, button);
    }

    public ConfirmDialog(Context context, String title, String message, String button) {
        this(context, title, message, null, button);
    }

    public ConfirmDialog(Context context, String title, String message, String negative, String positive) {
        super(context);
        this.title = title;
        this.message = message;
        this.negative = negative;
        this.positive = positive;
        if (context instanceof Activity) {
            // An Activity context becomes the owner activity; any other context leaves it unset.
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * The title given after the message is shown when the one before it is null.
     */
    public ConfirmDialog(Context context, String header, String message, String title, String negative, String positive) {
        // Example: header "A" with title null shows "A"; title "B" shows "B" whatever the header.
        this(context, title != null ? title : header, message, negative, positive);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        Button cancel = findViewById(R.id.dialog_cancel);
        cancel.setVisibility(negative == null ? View.GONE : View.VISIBLE);
        cancel.setText(negative);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closing.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onCancel(ConfirmDialog.this);
                }
            }
        });
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(positive);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm(ConfirmDialog.this);
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setListener(ConfirmListener listener) {
        // Same as setConfirmListener.
        setConfirmListener(listener);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        // The bridge reads the dismissListener field when the dialog closes, so a later call
        // replaces it; null removes the platform listener.
        setOnDismissListener(listener == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss(dialog);
            }
        });
    }
}
