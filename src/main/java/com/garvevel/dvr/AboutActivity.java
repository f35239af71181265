/*
 * About screen that shows the app version, opens the terms, privacy and information pages, and
 * hides a block of SN, MAC address and status text read from the "myPref" preferences. onCreate
 * reads those values once, fills the views, and routes the page entries and the version label to
 * the shared onClick. Tapping the version label often enough toggles the hidden block.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.svw.dvr.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public ImageButton backButton;
    public TextView titleView;
    public TextView versionView;
    public TextView snMacView;
    /**
     * Counts taps on the version label. It is never reset, so it only grows for the life of the
     * activity.
     */
    public int clickCount = 0;

    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()){
            case R.id.tv_agreement:
                mIntent = new Intent(AboutActivity.this,WebViewActivity.class);
                mIntent.putExtra("title", getString(R.string.txt_pact));
                mIntent.putExtra("url", getString(R.string.url_terms_of_service));
                startActivity(mIntent);
                break;
            case R.id.tv_privacy:
                mIntent = new Intent(AboutActivity.this,WebViewActivity.class);
                mIntent.putExtra("title", getString(R.string.txt_privacy));
                mIntent.putExtra("url", getString(R.string.url_privacy_policy));
                startActivity(mIntent);
                break;
            // Both information entries open the same activity, told apart only by the type extra
            // of 1 or 2.
            case R.id.information_rules:
                mIntent = new Intent(AboutActivity.this, InformationRulesActivity.class);
                mIntent.putExtra("type", 1);
                startActivity(mIntent);
                break;
            case R.id.information:
                mIntent = new Intent(AboutActivity.this, InformationRulesActivity.class);
                mIntent.putExtra("type", 2);
                startActivity(mIntent);
                break;
            // From the sixth tap on, every tap toggles the block. Taps 1 to 5 do nothing, 6 shows
            // it, 7 hides it and 8 shows it again.
            case R.id.tv_app_version:
                clickCount++;
                if (clickCount >= 6 ) {
                    snMacView.setVisibility(snMacView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Missing keys read as empty strings, so the block still shows its labels with blank
        // values. The values are read once, so later changes appear only when the activity is
        // created again.
        SharedPreferences prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String responseSN = prefs.getString("responseSN", "");
        String responseMacAddr = prefs.getString("responseMacAddr", "");
        String responseStatus = prefs.getString("responseStatus", "");
        String snMacStatus = "SN:  " + responseSN + "\nMacAddr:  " + responseMacAddr + "\nStatus:  " + responseStatus;

        this.titleView = this.findViewById(R.id.toolbar_title);
        this.titleView.setText(getString(R.string.about));
        // The back button gets its own listener below, so it never reaches the shared onClick.
        backButton = findViewById(R.id.left_btn);

        versionView = findViewById(R.id.tv_app_version);
        versionView.setText(getString(R.string.app_version)+":"+getVersionName(this));
        // The version label must use this listener so its taps reach the counting case.
        versionView.setOnClickListener(this);

        snMacView = findViewById(R.id.tv_sn_mac);
        snMacView.setText(snMacStatus);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.information).setOnClickListener(this);
        findViewById(R.id.information_rules).setOnClickListener(this);

    }

    /**
     * Returns the installed package's versionName. It falls back to an empty string when the
     * package lookup throws NameNotFoundException.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }
}
