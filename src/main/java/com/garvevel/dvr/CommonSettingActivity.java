/*
 * General settings screen: it shows the current cache size, opens LanguageActivity, and clears the
 * cache after a confirmation dialog. A single clickListener dispatches on the view id. Clearing
 * shows a LoadingDialog, which CacheUtil's progress callback dismisses once progress reaches 100;
 * at that point the size label is reset.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.svw.dvr.R;

import dialog.ConfirmDialog;
import dialog.LoadingDialog;
import app.util.CacheUtil;

public class CommonSettingActivity extends BaseActivity {
    private TextView cacheSizeView = null;

    private void initViews() {
        // Title
        final TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.general_setting));

        cacheSizeView = findViewById(R.id.tv_cache_size);
        // If the size cannot be computed, the label keeps its layout text and the exception is
        // only printed.
        try {
            String size = CacheUtil.getCacheSize(getApplicationContext());
            cacheSizeView.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout languageRelative = findViewById(R.id.layout_language);
        RelativeLayout clearCacheRelative = findViewById(R.id.layout_clear_cache);
        languageRelative.setOnClickListener(clickListener);
        clearCacheRelative.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        initViews();
    }

    /**
     * Has the public (View) signature that an android:onClick attribute needs, and simply closes
     * the screen.
     */
    public void onBackKeyPress(View view) {
        finish();
    }

    /**
     * This is a field initialiser, so it runs before onCreate and the listener already exists when
     * initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_language: {
                    Intent mLangIntent = new Intent(CommonSettingActivity.this, LanguageActivity.class);
                    startActivity(mLangIntent);
                    break;
                }
                case R.id.layout_clear_cache: {
                    // The dialog has a null title, the clear-cache question as its message, and
                    // cancel/ok button labels.
                    ConfirmDialog confirmDialog = new ConfirmDialog(CommonSettingActivity.this, null,
                            CommonSettingActivity.this.getString(R.string.clear_cache_confirm),
                            CommonSettingActivity.this.getString(R.string.cancel),
                            CommonSettingActivity.this.getString(R.string.ok));

                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // cancel
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // confirm
                            final LoadingDialog loadingDialog = new LoadingDialog(CommonSettingActivity.this);
                            loadingDialog.setMessage(CommonSettingActivity.this.getString(R.string.processing));
                            loadingDialog.show();
                            // Only a callback with current == 100 closes the loading dialog and
                            // writes the fixed "0.00KB" label, without recomputing the size; lower
                            // progress values are ignored.
                            CacheUtil.clearCache(CommonSettingActivity.this, new CacheUtil.ProgressListener() {
                                @Override
                                public void onProgress(int current) {
                                    if (current == 100) {
                                        loadingDialog.dismiss();
                                        cacheSizeView.setText("0.00KB");
                                    }
                                }
                            });
                        }
                    });

                    confirmDialog.show();
                    break;
                }
                // initViews registers only the language and clear-cache rows with this listener,
                // so this branch runs only if left_btn is also given clickListener.
                case R.id.left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
