/*
 * Shows the Me page. A bottom bar returns to the home screen, possibly asking it to open another
 * tab, and entries lead to common settings, help, clearing the cache and about. Tab changes work
 * only through the result code set before finish: MainActivity reads it under request code 3, with
 * 1 for add device and 2 for the album. The cache size is read once in onCreate and shown as 0MB
 * after a confirmed clear reports completion.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.svw.dvr.R;

import app.util.CacheUtil;
import app.util.Logger2;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;

public class MeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the clear-cache callback writes to it, so it must exist before a clear
     * starts.
     */
    public TextView cacheSizeText = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and Home finish without setResult, so the caller gets RESULT_CANCELED and stays
            // on its own screen.
            case R.id.left_btn:
            case R.id.txt_home:
                //back to main page
                finish();
                break;
            case R.id.txt_dash_cam:
                // back to main,set result tab index
                setResult(1);
                finish();
                break;

            case R.id.txt_album:
                // back to main,set result tab index
                setResult(2);
                finish();
                break;

            case R.id.layout_common_setting:
                //Go to common setting activity;
                Intent intent = new Intent(this, CommonSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_help:
                //Go to help activity;
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.layout_clear_cache:
            {
                //Clear cache
                ConfirmDialog confirmDialog = new ConfirmDialog(this,null,getString(R.string.clear_cache_confirm),
                        getString(R.string.cancel), getString(R.string.ok));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // ok
                        final LoadingDialog loadingDialog = new LoadingDialog(MeActivity.this);
                        loadingDialog.setMessage(MeActivity.this.getString(R.string.processing));
                        loadingDialog.show();

                        CacheUtil.clearCache(MeActivity.this, new CacheUtil.ProgressListener(){
                            @Override
                            public void onProgress(int progress) {
                                // Only the value 100 ends the wait; lower progress values are
                                // ignored.
                                if(progress == 100) {
                                    loadingDialog.dismiss();
                                    // Shows 0MB directly instead of measuring the cache again.
                                    cacheSizeText.setText("0MB");
                                }
                            }
                        });
                    }
                });

                confirmDialog.show();

            }
                break;

            case R.id.layout_about:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;

            // txt_me lands here, so tapping the current tab does nothing.
            default:

                break;

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);


        Logger2.log("MeActivity onCreate");

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.help));

        //Left button
        ImageButton backButton = findViewById(R.id.left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        //bottom-bar
        TextView text = findViewById(R.id.txt_home);
        text.setOnClickListener(this);

        text = findViewById(R.id.txt_dash_cam);
        text.setOnClickListener(this);

        text = findViewById(R.id.txt_album);
        text.setOnClickListener(this);

        text = findViewById(R.id.txt_me);
        text.setOnClickListener(this);

        //common setting
        LinearLayout layout = findViewById(R.id.layout_common_setting);
        layout.setOnClickListener(this);

        //Help layout
        layout = findViewById(R.id.layout_help);
        layout.setOnClickListener(this);

        //Clear cache layout
        layout = findViewById(R.id.layout_clear_cache);
        layout.setOnClickListener(this);

        //About layout
        layout = findViewById(R.id.layout_about);
        layout.setOnClickListener(this);


        //Show current cache size
        cacheSizeText = findViewById(R.id.tv_cache_size);

        try {
            // If reading the size throws, the stack trace is printed and the text keeps its layout
            // default.
            cacheSizeText.setText(CacheUtil.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
