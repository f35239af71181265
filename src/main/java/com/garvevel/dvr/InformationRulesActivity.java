/*
 * Shows one of two bundled PDF assets in a vertically scrolling viewer fitted to screen width,
 * with a title to match. The "type" extra picks the document: 1, the default when extras or the
 * key are absent, loads the rules document, and any other value loads the information document.
 * The back button finishes the activity.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.svw.dvr.R;

public class InformationRulesActivity extends BaseActivity {

    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_rules);

        Bundle extras = getIntent().getExtras();
        int mType = 1; // default information_rules type
        if(extras != null) {
            mType = extras.getInt("type", 1);
        }

        TextView title = findViewById(R.id.toolbar_title);

        backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PDFView pdfView = findViewById(R.id.pdf_help);

        // Only the exact value 1 selects the rules PDF; every other type falls through to the
        // information PDF.
        if(mType == 1) {
            title.setText(getString(R.string.txt_information_rules));

            pdfView.fromAsset("information_rules.pdf").defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .c(false)
                    .load();
        } else {
            title.setText(getString(R.string.txt_information));

            pdfView.fromAsset("information.pdf").defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .c(false)
                    .load();
        }

    }
}
