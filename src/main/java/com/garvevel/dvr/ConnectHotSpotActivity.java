/*
 * Lets the user set the device's hotspot name and key and sends them to the device over HTTP.
 * inputFilter limits both fields to letters, digits, spaces and underscores, and each field has a
 * length cap. saveHotSpot validates the input and asks for confirmation; it then URL-encodes
 * "name:key", and requestConfig sends command 3032 on an io thread. A "0" result sends command
 * 3033 through CommandSender. Its success marks CCKit disconnected, sends 3018 and shows a
 * non-cancellable dialog; dismissing that dialog opens MainActivity. progressDialog and
 * confirmDialog are fields shared across these callbacks.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.util.CommandSender;
import app.util.HttpClient;
import app.util.Logger2;
import app.util.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import dialog.ConfirmDialog;
import dialog.LoadingDialog;

public class ConnectHotSpotActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit = null;
    private EditText keyEdit = null;
    private LoadingDialog progressDialog;
    private ConfirmDialog confirmDialog;
    private boolean connecting = false;

    private void initViews() {
        TextView btnSure = (TextView) this.findViewById(R.id.sure_btn);
        ImageButton backButton = (ImageButton) this.findViewById(R.id.back_btn);
        btnSure.setOnClickListener(this);
        backButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.editText);
        // The custom filter runs before LengthFilter, so characters it drops do not count toward
        // the 32-character cap.
        nameEdit.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(32)});
        // [\w][0-9]
        keyEdit = (EditText) findViewById(R.id.keyEditText);
        // The key is capped at 26 characters. Together with the minimum of 8 checked in
        // saveHotSpot, an accepted key is 8 to 26 characters long.
        keyEdit.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(26)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_hot_spot);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Accepts only ASCII letters and underscore. Digits and space characters are let through
     * separately by Character.isDigit and isSpaceChar, which also accept non-ASCII digits and
     * spaces.
     */
    public static boolean isValidChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
    }

    private InputFilter inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Logger2.verbose("SpannableStringBuilder  start: " + start + " end: " + end + " dstart: " + dstart + " dend: " + dend);
            // A SpannableStringBuilder source is edited in place. The loop walks from end back to
            // start so that each deletion does not shift the indices still to be checked. For
            // example, "a-b" loses '-' at index 1 and becomes "ab".
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                for (int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    if (!Character.isDigit(currentChar)
                            && !Character.isSpaceChar(currentChar)
                            && !isValidChar(currentChar)) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                Logger2.verbose("SpannableStringBuilder length: " + source.length());
                return source;
            } else {
                // Any other source is copied, keeping only allowed characters; for example "ab#1"
                // becomes "ab1". An all-rejected insertion yields "", which drops it entirely.
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isDigit(currentChar) || Character.isSpaceChar(currentChar)
                            || isValidChar(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                Logger2.verbose("StringBuilder length: " + filteredStringBuilder.length());
                return filteredStringBuilder.toString();
            }
        }
    };

    private void closeActivity() {
        finish();
    }

    private void saveHotSpot() {
        final String name = nameEdit.getText().toString();
        final String key = keyEdit.getText().toString();

        // The checks run in order: empty name, empty key, then key shorter than 8. Each failure
        // shows a single-button dialog and sends nothing.
        if (0 == name.length()) {
            // ssid is null
            ConfirmDialog confirmDialog = new ConfirmDialog(ConnectHotSpotActivity.this,
                    getString(R.string.txt_name_not_null), getString(R.string.ok));
            confirmDialog.show();
        } else if (0 == key.length()) {
            // key is null
            ConfirmDialog confirmDialog = new ConfirmDialog(ConnectHotSpotActivity.this,
                    getString(R.string.txt_key_not_null), getString(R.string.ok));
            confirmDialog.show();
        } else if (key.length() < 8) {
            // key < 8
            ConfirmDialog confirmDialog = new ConfirmDialog(ConnectHotSpotActivity.this,
                    getString(R.string.txt_key_long_8), getString(R.string.ok));
            confirmDialog.show();
        } else {
            // Only input that passed every check reaches this confirmation, and nothing is sent
            // until onConfirm.
            ConfirmDialog confirmDialog = new ConfirmDialog(ConnectHotSpotActivity.this, null,
                    getString(R.string.txt_help_car), getString(R.string.cancel),
                    getString(R.string.ok));

            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    progressDialog = new LoadingDialog(ConnectHotSpotActivity.this);
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                    String nameAndKey = "";
                    try {
                        // Name and key are joined with ':'. URLEncoder uses form encoding, which
                        // turns spaces into '+'. Because the input filter blocks a literal '+',
                        // every '+' here came from a space and can be rewritten to %20. For
                        // example, "my car:pass word1" becomes "my%20car%3Apass%20word1".
                        nameAndKey = URLEncoder.encode(name + ":" + key, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        // UTF-8 is a charset every Java platform must support, so this branch is
                        // not expected to run.
                        throw new RuntimeException(e1);
                    }

                    nameAndKey = nameAndKey.replaceAll("\\+", "%20");
                    requestConfig(nameAndKey);
                }
            });
            confirmDialog.show();
            // Hides the soft keyboard of the focused field while the confirmation dialog is
            // showing.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * One listener serves commands 3032, 3033 and 3018 sent through CommandSender; `what` tells
     * which request answered.
     */
    private OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public void onStart(int i) {
            Logger2.verbose("onStart what:" + i);
        }

        @Override
        public void onSucceed(int what, Response response) {
            String str = (String) response.get();
            Logger2.verbose("onStart result:" + str);
            String result = ResponseParser.parse(str).getResult();
            // The 3032 branch mirrors requestConfig's success path: it dismisses the progress
            // dialog, shows a toast, and sends 3033.
            if (what == 3032) {
                if ("0".contains(result)) {
                    progressDialog.dismiss();
                    Logger2.error("wifi restart!!");
                    Toast.makeText(ConnectHotSpotActivity.this, R.string.setting_suc, Toast.LENGTH_SHORT).show();
                    CommandSender.sendCommand(3033, 3033, 1, responseListener);
                }
            } else if (what == 3033) {
                // After 3033 succeeds, CCKit is marked disconnected and 3018 is sent. The 3018
                // reply comes back here but matches neither branch, so it is only logged.
                // Dismissing the dialog leads to goToMain.
                CCKit.getInstance().setConnected(false);
                CommandSender.sendSimpleCommand(3018, 3018, responseListener);
                displayDialog(getString(R.string.txt_set_hot_spot_complete), new ConfirmDialog.DismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        goToMain();
                    }
                });
            }
        }

        @Override
        public void onFailed(int what, Response response) {
            // Failures are only logged; no message reaches the user.
            Logger2.error("onResponseListener Error:" + response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
            Logger2.verbose("onFinish what:" + what);
        }
    };

    private void dismissDialog() {
        // The isFinishing check avoids dismissing a dialog while the activity is already going
        // away.
        if (confirmDialog != null && confirmDialog.isShowing() && !this.isFinishing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Finishing after starting MainActivity removes this screen, so back does not return to it.
     */
    private void goToMain() {
        dismissDialog();
        startActivity(new Intent(this, com.garvevel.dvr.MainActivity.class));
        finish();
    }

    private void requestConfig(final String value) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The call is blocking, so it runs on Schedulers.io. The encoded value is appended
                // unchanged as the str parameter, and only the parsed result string is emitted.
                String result = HttpClient.get(CCKit.HOST + "/?custom=1&cmd=3032&str=" + value);
                subscriber.onNext(ResponseParser.parse(result).getResult());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        // Only the exact string "0" counts as success. Any other result, including
                        // null, dismisses the progress dialog and shows the failure toast.
                        if ("0".equals(result)) {
                            progressDialog.dismiss();
                            Logger2.error("wifi restart!!");
                            Toast.makeText(ConnectHotSpotActivity.this, R.string.setting_suc, Toast.LENGTH_SHORT).show();
                            CommandSender.sendCommand(3033, 3033, 1, responseListener);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(ConnectHotSpotActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Any tracked dialog still showing is closed before the field is replaced, so at most one
     * tracked dialog is on screen. setCancelable(false) stops back presses and outside touches
     * from closing it.
     */
    private void displayDialog(String text, ConfirmDialog.DismissListener listener) {
        if (confirmDialog != null && confirmDialog.isShowing() && !this.isFinishing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new ConfirmDialog(ConnectHotSpotActivity.this, text);
        confirmDialog.setCancelable(false);
        confirmDialog.setDismissListener(listener);
        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back returns result code 1012 with an empty Intent, the same as back_btn, so the caller
        // sees one result for both ways out.
        setResult(1012, new Intent());
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                saveHotSpot();
                break;
            case R.id.back_btn: {
                setResult(1012, new Intent());
                closeActivity();
            }
            break;
            default:
                break;
        }
    }

}
