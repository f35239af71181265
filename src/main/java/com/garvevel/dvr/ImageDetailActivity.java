/*
 * Full-screen photo viewer that pages through one or more images, shows each one's time, pixel
 * size and file size, and lets the user share, delete or copy the current photo to the gallery.
 * onCreate builds the photo list, either filtered from LocalActivity.photoFiles or as a single
 * entry from intent extras, then initViews wires a ViewPager whose adapter reuses four PhotoViews.
 * The shared fields pos and curFile track the visible page and are updated by the page listener.
 * The title bar's visibility acts as the shown/hidden state for the bars, and the bars behave
 * differently by orientation. Delete results go back to the caller through setResult.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvevel.model.MediaFile;
import com.garvevel.view.photoview.PhotoView;
import com.garvevel.view.photoview.PhotoViewAttacher;
import com.garvevel.view.photoview.ViewPagerFixed;
import com.svw.dvr.R;

import app.util.Logger2;
import app.util.MediaSaver;
import app.util.ShareUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {
    public ImageButton leftButton = null;
    public RelativeLayout titleBar = null;
    public RelativeLayout bottomBar = null;
    public TextView shareView = null;
    public TextView deleteView = null;
    public TextView titleView = null;
    public ConfirmDialog dialog;
    public ViewPagerFixed viewPager;
    /**
     * Pages shown by the pager; the adapter indexes it directly, so its order defines page order.
     */
    public ArrayList<MediaFile> photos = new ArrayList();
    public MediaFile curFile;
    /**
     * Index into photos of the visible page; the delete handler reads it and returns it to the
     * caller.
     */
    public int pos = 0;
    /**
     * True when opened from the local list; this selects how photos is built, which buttons show
     * and how readDate formats the time.
     */
    public boolean isLocal = false;
    /**
     * Fixed pool of four views reused by page position modulo 4.
     */
    public ArrayList<PhotoView> photoViews = new ArrayList<>();
    public TextView mName, mResolution, mSize;
    /**
     * Preferences file in which deletePhotoFile records the name of a deleted flag-3 photo.
     */
    public SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        mPrefs = getSharedPreferences("parkingPhoto", MODE_PRIVATE);

        // Extras must be present; getBoolean is called on the bundle without a null check.
        Bundle b = getIntent().getExtras();
        //from local photo list is true
        isLocal = b.getBoolean("isLocal");
        // Keeps only entries with flag 1 or 3 and a non-null path, and converts curPos from an
        // index in the full list to one in the filtered list. For example, flags [2,1,3,1] with
        // curPos 2 keep entries 1, 2 and 3, and at i = 2 the list size is 2, so pos becomes 1. If
        // the entry at curPos is filtered out, curFile stays null and pos keeps the raw value.
        if(isLocal){
            pos = b.getInt("curPos");
            photos.clear();
            for (int i = 0; i < LocalActivity.photoFiles.size(); i++) {
                if ((LocalActivity.photoFiles.get(i).flag == 1 || LocalActivity.photoFiles.get(i).flag == 3) && LocalActivity.photoFiles.get(i).path != null) {
                    photos.add(LocalActivity.photoFiles.get(i));
                    // get current position
                    if (i == pos){
                        pos = (photos.size() - 1);
                        curFile = photos.get(pos);
                    }
                }
            }
        } else {
            // Remote case: a single-page list built from path, date and time extras; pos is kept
            // only to be echoed back on delete.
            curFile = new MediaFile();
            curFile.path = b.getString("path");
            curFile.date = b.getString("date");
            curFile.time = b.getString("time");
            photos.add(curFile);
            pos = b.getInt("pos");
        }
        // Four views are enough when at most three pages are attached at once, which is
        // ViewPager's default of one page on each side.
        for(int i = 0; i < 4; i++){
            PhotoView photoView = new PhotoView(this);
            photoViews.add(photoView);
        }

        initViews();
    }

    private void initViews() {

        titleBar = findViewById(R.id.title_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        shareView = findViewById(R.id.tv_share);
        deleteView = findViewById(R.id.tv_delete);
        titleView = findViewById(R.id.toolbar_title);
        TextView syncView = findViewById(R.id.tv_sync);
        titleView.setText(getString(R.string.photo));

        mName = findViewById(R.id.tv_name);
        mResolution = findViewById(R.id.tv_resolution);
        mSize = findViewById(R.id.tv_size);

        // Runs before the pager is set up, so the info lines show curFile immediately;
        // showFileInfo tolerates a null curFile.
        showFileInfo(curFile);
        if(isLocal){
            shareView.setVisibility(View.VISIBLE);
            syncView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
            syncView.setVisibility(View.GONE);
        }

        leftButton = findViewById(R.id.bar_left_imgBtn);

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        syncView.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps pos and curFile in step with the visible page, so share, delete and sync
                // act on what the user sees.
                pos = i;
                titleView.setText(getString(R.string.photo));
                curFile = photos.get(i);
                showFileInfo(curFile);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // pages reuse a pool of four photo views
                int index = position % 4;
                PhotoView photoView = photoViews.get(index);
                photoView.reset();

                // Decodes synchronously on the UI thread each time a page is created, downsampled
                // to about screen size.
                Bitmap photo = decodeScaledBitmap(photos.get(position).path);
                photoView.setImageBitmap(photo);

                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        toggleBars();
                    }
                });

                photoView.setOnDoubleTouchListener(new PhotoViewAttacher.OnDoubleTouchListener() {
                    @Override
                    public void onDoubleTouchEnd() {
                        Logger2.e("double touch end");

                    }

                    @Override
                    public void onDoubleTouchStart() {
                        Logger2.e("double touch start");
                        // Hides the bars when a double-tap zoom starts, but only if they are
                        // showing.
                        if(titleBar.getVisibility() == View.VISIBLE){
                            toggleBars();
                        }
                    }
                });

                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the pooled view that instantiateItem used for this position.
                position = position % 4;
                container.removeView(photoViews.get(position));
            }
        });

        // Sets the starting page; a later onPageSelected keeps pos and curFile in sync.
        viewPager.setCurrentItem(pos);

        // In landscape the bars are reset 250 ms later, showing the title bar without the info
        // lines and hiding the bottom bar.
        if (isPortrait())
            return;

        titleBar.postDelayed(barToggleTask, 250);
    }

    private boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The flag check reads photos.get(pos), not photoPath, so callers must pass the path of the
     * current page.
     */
    public final void deletePhotoFile(String photoPath) {
        File photo = new File(photoPath);
        if (photo.exists()) {
            photo.delete();
        }

        if (photos.get(pos).flag == 3) {
            // commit writes synchronously, so the name is stored before the activity finishes.
            mPrefs.edit().putString("name", photos.get(pos).name).commit();
        }
    }

    /**
     * Converts bytes to mebibytes with two decimals, for example 3,145,728 bytes gives "3.00MB"; a
     * missing file gives an empty string.
     */
    public final String readTotalSize(String path) {
        final File file = new File(path);
        if (!file.exists())
            return "";

        float size = file.length() / 1024.0f / 1024.0f;
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(size) + "MB";
    }

    public final Bitmap decodeScaledBitmap(String path) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Integer ratios of image size to screen size. A 4000x3000 image on a 1080x1920 screen
        // gives widthSample 3 and heightSample 1, so inSampleSize is 3, which the decoder rounds
        // down to a power of two (2). The larger ratio is used only when it exceeds 1.
        int heightSample = options.outHeight / metrics.heightPixels;
        int widthSample = options.outWidth / metrics.widthPixels;
        if (widthSample > heightSample && widthSample > 1) {
            options.inSampleSize = widthSample;
        } else if (heightSample > widthSample && heightSample > 1) {
            options.inSampleSize = heightSample;
        }

        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        return bmp;
    }

    /**
     * Local photos take the time from fixed character positions in the file name: 0–3, 5–6 and 7–8
     * for the date and 10–11, 12–13 and 14–15 for the time. Names that are null or shorter than 16
     * characters give an empty string. Remote photos join the date and time extras.
     */
    public final String readDate(MediaFile file) {

        StringBuilder time = new StringBuilder();
        if(isLocal){
            if(file.name != null && file.name.length() >= 16){
                time.append(file.name.substring(0, 4));
                time.append("/");
                time.append(file.name.substring(5, 7));
                time.append("/");
                time.append(file.name.substring(7, 9));
                time.append(" ");
                time.append(file.name.substring(10, 12));
                time.append(":");
                time.append(file.name.substring(12, 14));
                time.append(":");
                time.append(file.name.substring(14, 16));
            }
        } else{
            time.append(file.date);
            time.append(" ");
            time.append(file.time);
        }

        return time.toString();
    }

    /**
     * Reads only the header for width and height, without decoding any pixels.
     */
    public final String readImageResolution(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String resolution = options.outWidth + "x" + options.outHeight;
        return resolution;
    }

    /**
     * Resets the bars for the current orientation: the title bar is always shown, the bottom bar
     * only in portrait, and animateTopBars hides the info lines in landscape.
     */
    public Runnable barToggleTask = new Runnable() {
        @Override
        public void run() {
            if (isPortrait()) {
                animateTopBars(true);
                setBottomBarVisible(true);
            } else {
                animateTopBars(true);
                setBottomBarVisible(false);
            }
        }
    };

    /**
     * Uses the title bar's visibility as the toggle state; the bottom bar only takes part in
     * portrait.
     */
    public final void toggleBars() {
        if (isPortrait()) {
            if (titleBar.getVisibility() == View.GONE) {
                setBottomBarVisible(true);
                animateTopBars(true);
            } else {
                animateTopBars(false);
                setBottomBarVisible(false);
            }
        } else {
            if (titleBar.getVisibility() == View.GONE) {
                animateTopBars(true);
            } else {
                animateTopBars(false);
            }
        }
    }

    /**
     * In landscape the bottom bar is hidden whatever is requested, and only portrait animates it.
     */
    public final void setBottomBarVisible(boolean showBottomBar) {
        if (showBottomBar) {
            if (isPortrait()) {
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show));
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }

        } else {
            if (isPortrait()) {
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide));
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title bar follows isShowing in both orientations, but the name, resolution and size
     * lines are shown only in portrait.
     */
    public final void animateTopBars(boolean isShowing) {
        if (isShowing) {
            if (isPortrait()) {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
                titleBar.setVisibility(View.VISIBLE);

                mName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                mName.setVisibility(View.VISIBLE);
                mResolution.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                mResolution.setVisibility(View.VISIBLE);
                mSize.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                mSize.setVisibility(View.VISIBLE);
            } else {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
                titleBar.setVisibility(View.VISIBLE);

                mName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mName.setVisibility(View.GONE);
                mResolution.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mResolution.setVisibility(View.GONE);
                mSize.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mSize.setVisibility(View.GONE);
            }
        } else {
            if (isPortrait()) {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
                titleBar.setVisibility(View.GONE);

                mName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mName.setVisibility(View.GONE);
                mResolution.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mResolution.setVisibility(View.GONE);
                mSize.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mSize.setVisibility(View.GONE);
            } else {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
                titleBar.setVisibility(View.GONE);

                mName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mName.setVisibility(View.GONE);
                mResolution.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mResolution.setVisibility(View.GONE);
                mSize.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                mSize.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each text view is null-checked, so this can run before initViews has found them.
     */
    public final void showFileInfo(MediaFile file){
        if(file != null){
            if(mName != null){
                mName.setText(readDate(file));
            }
            if(mResolution != null){
                mResolution.setText(readImageResolution(file.path));
            }
            if(mSize != null){
                mSize.setText(readTotalSize(file.path));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back forces portrait and drops fullscreen instead of leaving. After 2
        // seconds the sensor-driven orientation returns so the device can rotate again.
        if (isPortrait()) {
            finish();
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        titleBar.postDelayed(restoreOrientationTask, 2000);
    }

    public Runnable restoreOrientationTask = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_imgBtn: {
                finish();
            }
            break;
            case R.id.tv_share: {
                List<String> paths = new ArrayList<>();
                // Shares only the current page's file.
                paths.add(curFile.path);
                ShareUtils.shareFiles(this,getString(R.string.share), getString(R.string.share), "photo share", paths, "image/*");
            }
            break;
            case R.id.tv_delete: {

                dialog = new ConfirmDialog(this, null, getString(R.string.del_photo_confirm), getString(R.string.cancel), getString(R.string.ok));

                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface di) {

                    }

                    @Override
                    public void onConfirm(DialogInterface di) {
                        // Local deletes remove the file and return its path and the page index;
                        // remote deletes return only the index and leave file removal to the
                        // caller.
                        if (isLocal) {
                            deletePhotoFile(photos.get(pos).path);
                            Intent data = new Intent();
                            data.putExtra("deleteItem", photos.get(pos).path);
                            data.putExtra("pos", pos);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("pos", pos);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
                dialog.show();
            }
            break;
            case R.id.tv_sync:{
                File file = new File(curFile.path);
                // Asks the media scanner to index the file, then copies it to the gallery through
                // MediaSaver, using the MIME type for the jpg extension.
                Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);
                MediaSaver mediaSaver = new MediaSaver(this);
                String fileType = "jpg";
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
                mediaSaver.setCallback(new MediaSaver.SaveCallback() {

                    @Override
                    public void onSuccess() {
                        Logger2.e("同步成功");
                        // The toast is posted to the UI thread, so it works even if the callback
                        // arrives on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.sync_album, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onFailed() {
                        Logger2.e("同步失败");
                    }
                });
                mediaSaver.saveToGallery(this, file.getAbsolutePath(), mimeType);
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes any open delete dialog so it does not outlive the layout change.
        if (dialog != null && dialog.isShowing() &&! isFinishing()) {
            dialog.dismiss();
        }

        // Portrait drops fullscreen and landscape enters it. Both then reset the bars after 250
        // ms, using the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.postDelayed(barToggleTask, 250);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            bottomBar.setVisibility(View.GONE);
            titleBar.postDelayed(barToggleTask, 250);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onConfigurationChanged(newConfig);
    }
}
