/*
 * Pre-fills the name and password fields from the extras and checks them when the user confirms.
 * It then sends them to the camera behind a loading dialog. A result of "0" shows a success toast
 * and finishes with RESULT_OK. Any other result, or a failed request, shows a failure toast and
 * the screen stays open so the user can try again.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.Response;

import app.status.ResponseListenerAdapter;
import app.util.CommandSender;
import app.util.Logger2;
import app.util.ResponseParser;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;

/**
 * Changes the camera's Wi-Fi name and password (EditDeviceActivity's Wi-Fi row, extras curSSID and
 * curPassword), with the command ConnectHotSpotActivity uses for it: 3032 with str "name:key".
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    public EditText nameEdit;
    public EditText keyEdit;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.wifi_password);
        // left_btn closes the screen. Every other click, such as sure_btn, goes to the save path
        // in onClick.
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        nameEdit = findViewById(R.id.editText);
        keyEdit = findViewById(R.id.keyEditText);
        // Without extras both fields start empty.
        if (bundle != null) {
            nameEdit.setText(bundle.getString("curSSID"));
            keyEdit.setText(bundle.getString("curPassword"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
            return;
        }
        // Trimming makes a name made only of spaces count as empty, and leading or trailing spaces
        // are never sent.
        String name = nameEdit.getText().toString().trim();
        String key = keyEdit.getText().toString().trim();
        // The same checks, in the same order, as ConnectHotSpotActivity.
        if (name.length() == 0) {
            new ConfirmDialog(this, getString(R.string.txt_name_not_null), getString(R.string.ok)).show();
        } else if (key.length() == 0) {
            new ConfirmDialog(this, getString(R.string.txt_key_not_null), getString(R.string.ok)).show();
        } else if (key.length() < 8) {
            new ConfirmDialog(this, getString(R.string.txt_key_long_8), getString(R.string.ok)).show();
        } else {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.processing));
            loadingDialog.show();
            // The request id and the command are both 3032. Example payload: name "Cam" with key
            // "12345678" is sent as "Cam:12345678".
            CommandSender.sendCommandWithString(3032, 3032, name + ":" + key, new ResponseListenerAdapter() {
                @Override
                public void onSucceed(int what, Response response) {
                    loadingDialog.dismiss();
                    // Only a result field equal to "0" counts as success. Any other value,
                    // including null, takes the failure branch.
                    if ("0".equals(ResponseParser.parse((String) response.get()).getResult())) {
                        Toast.makeText(ModifyPasswordActivity.this, R.string.setting_suc, Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the opening activity that the change went through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ModifyPasswordActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(int what, Response response) {
                    Logger2.error("ModifyPassword 3032 failed: " + response.getException());
                    // The dialog is dismissed on both the success and failure paths, so it never
                    // stays on screen after a reply.
                    loadingDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
