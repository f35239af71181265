/*
 * Common base for the app's screens. Before the activity attaches, it swaps in a context adjusted
 * for the saved language. On every resume it colours the status bar from R.color.color_top_bar and
 * chooses light mode from that colour's brightness. It also implements View.OnClickListener with
 * an empty onClick, so subclasses can register themselves as listeners and override it.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.svw.dvr.R;

import app.util.ColorUtil;
import app.util.LanguageUtils;
import app.util.Logger2;
import app.util.StatusBarUtil;

/**
 * Base Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Set language for Activity
     * @param base Context
     */
    @Override
    public void attachBaseContext(Context base) {
        Logger2.debug("Language -----", BaseActivity.class.getSimpleName());
        final int savedLanguage = LanguageUtils.getSavedLanguage(base);
        // Only a supported saved language gets the wrapped context; any other value attaches the
        // base context unchanged.
        if (LanguageUtils.isSupportedLanguage(savedLanguage)) {
            base = LanguageUtils.applyLanguage(base);
            Configuration config = base.getResources().getConfiguration();
            // The wrapper overwrites any override configuration passed to it with the language
            // configuration captured above, so a later override cannot replace the applied locale.
            super.attachBaseContext(new ContextThemeWrapper(base, R.style.Theme_AppCompat_Light_NoActionBar) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(config);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            });
        } else {
            super.attachBaseContext(base);
        }
        Logger2.debug("Language -----", "attachBaseContext");
    }

    @Override
    public void onResume() {
        super.onResume();
        LanguageUtils.wrapContext(this);
        applyTopBarColor(R.color.color_top_bar);
    }

    public void applyTopBarColor(int topColor) {
        int resColor = ColorUtil.getColor(this, topColor);
        // Pulls the 8-bit red, green and blue channels out of the ARGB colour and ignores alpha.
        int r = (resColor & 0xFF0000) >> 16;
        int g = (resColor & 0xFF00) >> 8;
        int b = resColor & 0xFF;
        // Weighted brightness. White (255,255,255) gives about 252, which is not below 192, so
        // lightMode is true. Pure blue (0,0,255) gives about 29, so lightMode is false.
        double luminance = 0.299 * r + 0.578 * g + 0.114 * b;
        boolean lightMode = !(luminance < 192);
        StatusBarUtil.setStatusBarColor(this.getWindow(), topColor, lightMode);

        // Makes the first child of the content frame fit system windows, so its layout leaves room
        // for the status bar. The null check skips screens that have no content view yet.
        ViewGroup mContentView = this.findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            mChildView.setFitsSystemWindows(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
