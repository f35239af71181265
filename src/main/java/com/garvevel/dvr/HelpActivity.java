/*
 * Presents a help menu of four text entries and a back button, all routed to this activity's
 * single click handler. onCreate sets the layout and then calls initViews to wire the views. Each
 * entry opens DescriptionActivity with an integer "type" extra from 0 to 3 that distinguishes the
 * entries, and the back button finishes the screen.
 */
package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.svw.dvr.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private void initViews() {
		TextView toolbarTitle = findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.general_qa));

		TextView functionTv = findViewById(R.id.txt_function);
		functionTv.setOnClickListener(this);
		TextView attentionTv = findViewById(R.id.txt_attention);
		attentionTv.setOnClickListener(this);
		TextView problemTv = findViewById(R.id.txt_problem);
		problemTv.setOnClickListener(this);
		TextView useTv = findViewById(R.id.txt_use);
		useTv.setOnClickListener(this);

		ImageButton leftButton = findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch matches on view id; any id not listed falls to default and is ignored.
		switch (v.getId()) {
			case R.id.txt_function: {
				Intent intent = new Intent(HelpActivity.this, DescriptionActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			}
			case R.id.txt_attention: {
				Intent intent = new Intent(HelpActivity.this, DescriptionActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			case R.id.txt_problem: {
				Intent intent = new Intent(HelpActivity.this, DescriptionActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			}
			case R.id.txt_use: {
				Intent intent = new Intent(HelpActivity.this, DescriptionActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			}
			case R.id.left_btn: {
				finish();
				break;
			}

			default:
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		// This must follow setContentView, because initViews looks up views in that layout and its
		// findViewById calls would otherwise return null.
		initViews();
	}
}
