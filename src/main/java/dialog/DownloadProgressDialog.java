/*
 * Keeps the last text and percent in fields, so update works before the dialog is shown; onCreate
 * inflates dialog_download_progress and replays them. The cancel button is visible only while a
 * cancel listener is set, whether it was set before onCreate or after. Pressing it dismisses the
 * dialog and then calls the listener. The updateProgress variants build the text from sizes and a
 * file count.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.svw.dvr.R;

/**
 * The progress of a download or upload: a text, a bar in percent and, once a cancel listener is
 * set, a cancel button that closes the dialog and tells the listener.
 */
public class DownloadProgressDialog extends Dialog {

    private String text;
    private int progress;
    private TextView textView;
    private ProgressBar progressBar;
    private CancelListener cancelListener;

    public interface CancelListener {
        void onCancel(DialogInterface dialog);
    }

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        textView = findViewById(R.id.dialog_message);
        progressBar = findViewById(R.id.dialog_progress);
        Button cancel = findViewById(R.id.dialog_cancel);
        // A listener set before onCreate could not reach the button then, so its visibility is
        // applied here.
        cancel.setVisibility(cancelListener == null ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(DownloadProgressDialog.this);
                }
            }
        });
        update(text, progress);
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        // Finds nothing before onCreate; the visibility is then applied in onCreate.
        View cancel = findViewById(R.id.dialog_cancel);
        if (cancel != null) {
            cancel.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    public void update(String text, int progress) {
        this.text = text;
        this.progress = progress;
        // textView and progressBar are both set in onCreate, so one check covers both.
        if (textView != null) {
            textView.setText(text);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Megabytes done (the total is not known) of file index of all.
     */
    public void updateProgress(String done, int percent, int index, int all) {
        // Example: done "12.5", percent 40, file 2 of 5 shows "12.5 MB  2/5" with the bar at 40.
        update(done + " MB  " + index + "/" + all, percent);
    }

    public void updateProgress(String done, String total, int percent, int index, int all) {
        update(done + "/" + total + " MB  " + index + "/" + all, percent);
    }
}
