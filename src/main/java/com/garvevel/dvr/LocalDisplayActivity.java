/*
 * Shows one image, decoded from a file named by the "name" extra in the local storage directory,
 * with a back button that closes the screen. The decoded bitmap is kept in a field so onDestroy
 * can recycle it.
 */
package com.garvevel.dvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.svw.dvr.R;

import java.io.File;

import storage.StoragePaths;
import dialog.LoadingDialog;

public class LocalDisplayActivity extends BaseActivity implements View.OnClickListener {
	public ImageButton backButton;
	public ImageView imageView;
	public LoadingDialog loadingDialog;
	public Bitmap bitmap = null;
	public String filePath = null;
	public int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_display);
		Bundle extras = getIntent().getExtras();
		filePath = extras.getString("fPath", "");
		String name = extras.getString("name", "");
		String date = extras.getString("date", "");
		String time = extras.getString("time", "");
		position = extras.getInt("pos", 0);
		loadingDialog = new LoadingDialog(this);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imgView);
		// The file is looked up by name under StoragePaths.localDir rather than by the "fPath"
		// extra; when it is missing, bitmap stays null and the view stays empty.
		File f = new File(StoragePaths.localDir,name);
		if(f.exists()){
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			imageView.setImageDrawable(new BitmapDrawable(this.getResources(),
					bitmap));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		}

	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// The null check covers the missing-file case, and the recycled check avoids recycling
		// twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

}
