/*
 * Shows one of four static help pages chosen by the "type" extra, setting the layout and the
 * toolbar title to match, with a back button that closes the screen.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.svw.dvr.R;

public class DescriptionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int titleRes = 0;
        Bundle bundle = getIntent().getExtras();
        int type = 0;
        // Missing extras or a missing key give type 0, the foremost page. Types 1 and 2 select the
        // attention and problem pages, and any other value, such as 3 or -1, falls through to the
        // usage page.
        if (bundle != null) type = bundle.getInt("type", 0);
        if (type == 0) {
            setContentView(R.layout.activity_foremost);
            titleRes = R.string.qa_foremost;
        } else if (type == 1) {
            setContentView(R.layout.activity_attention);
            titleRes = R.string.qa_attention;
        } else if (type == 2) {
            setContentView(R.layout.activity_problem);
            titleRes = R.string.qa_problem;
        } else {
            setContentView(R.layout.activity_qa_use);
            titleRes = R.string.qa_use;
        }
        // Every layout that can be chosen above must contain toolbar_title and left_btn, because
        // both are looked up after setContentView.
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(titleRes);

        ImageButton leftBtn = this.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DescriptionActivity.this.finish();
            }
        });
    }
}
