/*
 * Shows the VIN passed in through the extras and, on confirm, sends the trimmed text to the
 * camera. The result is set to RESULT_CANCELED with the old VIN before anything else, so every
 * exit returns a VIN. Only a reply with status "0" replaces that result with the new VIN and
 * closes the screen.
 */
package com.garvevel.dvr;

import android.content.Intent;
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

/**
 * Sets the car's VIN on the camera (8053 with str) and returns it to EditDeviceActivity as curVin;
 * leaving without saving returns the VIN it was given.
 */
public class ModifyVinActivity extends BaseActivity implements View.OnClickListener {

    public EditText vinEdit;
    public String vin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_vin);
        Bundle bundle = getIntent().getExtras();
        // Null when there are no extras. The field then starts empty, and the result carries a
        // null curVin.
        vin = bundle == null ? null : bundle.getString("curVin");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.vin);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        vinEdit = findViewById(R.id.editText);
        vinEdit.setText(vin);
        // Setting the result before any click means the back button, or the system back action,
        // still returns the VIN the screen was given.
        setResult(RESULT_CANCELED, new Intent().putExtra("curVin", vin));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
            return;
        }
        // Final so the callback below can put it in the result. The text is trimmed and sent with
        // no further check.
        final String newVin = vinEdit.getText().toString().trim();
        CommandSender.sendCommandWithString(8053, 8053, newVin, new ResponseListenerAdapter() {
            @Override
            public void onSucceed(int what, Response response) {
                // Success is read from the parsed status field being "0".
                if ("0".equals(ResponseParser.parse((String) response.get()).status)) {
                    Toast.makeText(ModifyVinActivity.this, R.string.setting_suc, Toast.LENGTH_SHORT).show();
                    // Replaces the RESULT_CANCELED set in onCreate.
                    setResult(RESULT_OK, new Intent().putExtra("curVin", newVin));
                    finish();
                } else {
                    Toast.makeText(ModifyVinActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The earlier RESULT_CANCELED with the old VIN stays in place, so leaving now
                // returns the old value.
                Logger2.error("ModifyVin 8053 failed: " + response.getException());
                Toast.makeText(ModifyVinActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
