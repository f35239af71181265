/*
 * Plays back the video whose path arrives in the "path" intent extra, and offers play/pause,
 * seeking, re-editing, saving to the gallery and sharing. The first onResume builds the widgets
 * and player; the prepared listener then starts playback and a Handler runnable that polls the
 * player every 100 ms to move the seek bar and time label. The play state, seek target and current
 * position are shared fields that the button listener, seek bar listener, poller and lifecycle
 * callbacks all read and write, so changing one path usually affects the others.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dfsx.videoijkplayer.VideoPlayView;
import com.svw.dvr.R;

import app.util.Logger2;
import app.util.MediaSaver;
import app.util.ShareUtils;
import dialog.ConfirmDialog;

import java.io.File;

public class LaterVideoEditActivity extends BaseActivity implements android.view.View.OnTouchListener {
	public String videoPath;
	public VideoPlayView videoView;
	public ImageButton playPauseButton;
	public ImageButton backButton;
	public TextView shareButton;
	public TextView recutButton;
	public TextView saveButton;
	public TextView titleText;
	public LinearLayout buttonBar;
	public RelativeLayout titleBar;
	public TextView currentTimeText;
	public TextView totalTimeText;
	public SeekBar seekBar;
	public FrameLayout videoContainer;
	/**
	 * Last position in milliseconds read by the poller; used as the start position when widgets
	 * are built and as the resume point after the user left the app.
	 */
	public int currentPosition = 0;
	/**
	 * Whether playback is wanted; true at start so the prepared listener starts the video, cleared
	 * by the pause button and by the poller when playback stops at position 0.
	 */
	public boolean playing = true;
	/**
	 * Set by the poller when playback stops at 0, so the next play press seeks to seekTarget
	 * before starting.
	 */
	public boolean pendingSeek = false;
	/**
	 * Target of a user seek in milliseconds; until the player reaches it, the poller leaves the
	 * seek bar alone so the thumb does not jump back.
	 */
	public int seekTarget;
	public boolean controlsLocked = false;
	public boolean controlsVisible = true;
	public boolean videoReady = false;
	public boolean userLeftHint = false;
	public boolean active = true;
	/**
	 * Direction of the last user drag, which picks the test the poller uses to decide whether the
	 * seek has landed.
	 */
	public boolean seekingForward = true;
	/**
	 * Once set, discardTempVideoAndFinish no longer deletes the file at videoPath.
	 */
	public boolean sharing = false;
	public Handler handler = new Handler();
	public ConfirmDialog dialog = null;
	public boolean firstResume = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dialog != null && dialog.isShowing() && ! isFinishing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() must be non-null here; this path is the file that is played, saved, shared
		// and possibly deleted.
		videoPath = intent.getExtras().getString("path");
		Logger2.log("laterEditVideo path:" + videoPath);
		
	}

	@Override
	public void onDestroy() {		
		videoView.stop();
		videoView.release();
		videoView.destroy();
		videoView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back finishes the screen directly and returns false, so the key never reaches the
			// superclass.
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}

	@Override
	public void onPause() {
		// Read by the poller, which takes its early return at position 0 only while active is
		// true.
		active = false;
		// Polling stops while paused; onResume reposts it after the first resume, while playing.
		handler.removeCallbacks(progressUpdater);
		if (videoView.isPlaying())
			videoView.pause();
		Logger2.print("ActivityonPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger2.print("ActivityonResume");
		// Widgets, including videoView, are built on the first resume rather than in onCreate, so
		// later resumes can restart playback and polling, unless the user had paused; onDestroy
		// relies on videoView having been built by then.
		if (!firstResume && playing) {
			videoView.start();
			handler.postDelayed(progressUpdater, 100);
		}

		if (firstResume) {
			firstResume = !firstResume;
			initialWidgets();
		}
		super.onResume();

	}

	public VideoPlayView.OnPreparedListener preparedListener = new VideoPlayView.OnPreparedListener(){

		@Override
		public void onPrepared() {
			// Duration is only known once prepared, so the total label and the seek bar maximum
			// are set here; the bar works in milliseconds.
			totalTimeText.setText(formatTime(videoView.getDuration()));
			if (playing) {				
				videoView.start();
				playing = true;
				pendingSeek = false;
				if(isPortrait())
					playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
				else
					playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
			}
			seekBar.setMax(videoView.getDuration());
			// Polling starts after 300 ms even when playback was not started, so the bar still
			// shows the initial position.
			startProgressUpdates();
			
		}
	};


	private void initialWidgets() {
		Logger2.trace("ActivityinitialWidgets");
		setContentView(R.layout.activity_later_video_edit);

		backButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		titleText = (TextView) findViewById(R.id.bar_gallery);
		videoContainer = (FrameLayout) findViewById(R.id.layout_video);
		videoContainer.setOnTouchListener(this);

		// The player view is created in code and inserted at index 0, so it is drawn beneath the
		// container's other children.
		videoView = new VideoPlayView(this);
		videoView.setPlayBack(true);
		videoContainer.addView(videoView, 0);

		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
		currentTimeText = (TextView) findViewById(R.id.txt_current);
		totalTimeText = (TextView) findViewById(R.id.txt_total);
		buttonBar = (LinearLayout) findViewById(R.id.button_bar);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		shareButton = (TextView) findViewById(R.id.btn_share);
		recutButton = (TextView) findViewById(R.id.btn_recut);
		saveButton = (TextView) findViewById(R.id.btn_save);

		shareButton.setOnClickListener(buttonListener);
		recutButton.setOnClickListener(buttonListener);
		saveButton.setOnClickListener(buttonListener);
		titleText.setText(getString(R.string.video));
		playPauseButton.setOnClickListener(buttonListener);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// Only user drags are handled; progress set by the poller arrives with fromUser
				// false and is ignored.
				if (fromUser) {
					seekTarget = progress;
					// Example: with currentPosition 5000, dragging to 12000 sets seekingForward
					// true, and dragging to 3000 sets it false.
					if (seekTarget > currentPosition)
						seekingForward = true;
					else
						seekingForward = false;
					currentTimeText.setText(formatTime(progress));
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player seeks only when the drag is released; during the drag only the time
				// label follows the thumb.
				videoView.seekTo(seekBar.getProgress());
				seekTarget = seekBar.getProgress();

			}
		});

		videoReady = true;
		Logger2.print("tester1 --path " + videoPath);
		videoView.setVideoPath(videoPath);
		// currentPosition is 0 when widgets are first built, so the first seek goes to the start.
		videoView.seekTo(currentPosition);
		videoView.setOnPreparedListener(preparedListener);

	}

	private boolean isPortrait() {
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			return false;
		else
			return true;
	}

	private void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 300);
	}

	private void discardTempVideoAndFinish() {
		// Once sharing has started the file is left in place; otherwise an existing file is
		// deleted after the "hasCut" flag is cleared.
		if (!sharing) {
			File file = new File(videoPath);
			if (file.exists()) {
				SharedPreferences preContent = getSharedPreferences("videoEidt",Context.MODE_PRIVATE);
				preContent.edit().putBoolean("hasCut", false).commit();
				file.delete();
			}
		}

		finish();
	}

	public boolean onTouch(View view, MotionEvent event) {

		// The mask strips pointer index bits so multi-touch actions compare correctly; returning
		// true for every event keeps the up event coming.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			// Bars toggle only in landscape and while not locked; taps in portrait change nothing.
			if (!isPortrait()) {
				if (!controlsLocked) {
					if (controlsVisible) {
						Animation animTop = AnimationUtils.loadAnimation(this,
								R.anim.topbar_translate_hide);
						titleBar.startAnimation(animTop);
						titleBar.setVisibility(View.INVISIBLE);
						Animation animBottom = AnimationUtils.loadAnimation(
								this, R.anim.bottombar_translate_hide);
						buttonBar.startAnimation(animBottom);
						buttonBar.setVisibility(View.INVISIBLE);
					} else {
						Animation animTop = AnimationUtils.loadAnimation(this,
								R.anim.topbar_translate_show);
						titleBar.startAnimation(animTop);
						titleBar.setVisibility(View.VISIBLE);
						Animation animBottom = AnimationUtils.loadAnimation(
								this, R.anim.bottombar_translate_show);
						buttonBar.startAnimation(animBottom);
						buttonBar.setVisibility(View.VISIBLE);
					}
					controlsVisible = !controlsVisible;
				}
			}

			break;

		}

		return true;
	}

	public View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_playpause:
				if (playing) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					if(isPortrait())
						playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
					else
						playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
					playing = false;
					// Removing pending poller runs freezes the bar and time label while paused.
					handler.removeCallbacks(progressUpdater);

				} else {
					// A seek left pending when playback ended runs first; the seek back to
					// currentPosition after leaving the app is issued after it when both apply.
					if (pendingSeek) {
						videoView.seekTo(seekTarget);
					}
					if (userLeftHint) {
						userLeftHint = false;
						videoView.seekTo(currentPosition);
					}

					videoView.start();
					if(isPortrait())
						playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
					else
						playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
					playing = true;
					pendingSeek = false;
					// Polling restarts here because pausing or the end of playback had stopped the
					// chain.
					startProgressUpdates();
				}
				break;
			case R.id.btn_recut:
				SharedPreferences content = getSharedPreferences("videoEidt",
						Context.MODE_PRIVATE);
				String editVideoPath = content.getString("videoEditPath",
						videoPath);
				Intent intent = new Intent(
						LaterVideoEditActivity.this,
						VideoEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", editVideoPath);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// The edit screen is started before this one finishes and possibly deletes
				// videoPath; the edit screen receives the stored edit path when one exists, else
				// videoPath, which is then kept.
				startActivity(intent);
				if (editVideoPath.equals(videoPath))
					finish();
				else
					discardTempVideoAndFinish();

				break;
			case R.id.btn_save:
				Logger2.log("Playback path:" + videoPath);
				// The file is both announced through a media scan broadcast and handed to
				// MediaSaver with the MIME type looked up for the mp4 extension.
				File saveFile = new File(videoPath);
				Logger2.log("Playback path:" + saveFile.getAbsolutePath());
				Intent intent2 = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent2.setData(Uri.fromFile(saveFile));
				sendBroadcast(intent2);
				MediaSaver mediaSaver = new MediaSaver(LaterVideoEditActivity.this);
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension("mp4");
				Log.i("tester", "fileMimeType = " + mimeType);
				mediaSaver.setCallback(new MediaSaver.SaveCallback() {

					@Override
					public void onSuccess() {
						Logger2.print("同步成功");
						// Posted via runOnUiThread so the toast is shown on the main thread
						// whichever thread calls onSuccess.
						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.sync_album,
										Toast.LENGTH_SHORT).show();
							}
						});

					}

					@Override
					public void onFailed() {
						Logger2.print("同步失败");
					}
				});
				mediaSaver.saveToGallery(LaterVideoEditActivity.this,
						saveFile.getAbsolutePath(), mimeType);

				break;
			case R.id.btn_share:
				Logger2.print("btn_share");
				// Shares only when checkNetwork returns true; sharing is set first, which later
				// stops the recut path from deleting the file.
				if (LocalActivity.checkNetwork(LaterVideoEditActivity.this)) {
					Logger2.print("start shareFiles");
					sharing = true;
					ShareUtils.shareContent(LaterVideoEditActivity.this,
							getString(R.string.share),
							getString(R.string.share), "video share", videoPath,
							"video/*");
				}
				break;
			}
		}

	};

	// Opens the store page of the external video player and closes this screen.
	public DialogInterface.OnClickListener installPlayerListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
		}
	};

	public Runnable progressUpdater = new Runnable() {
		public void run() {

			// Each run reads the position and, unless it ends the chain, reposts itself after 100
			// ms.
			currentPosition = videoView.getCurrentPosition();

			int totalTime = videoView.getDuration();
			// While a seek has not landed, UI updates are skipped: forward seeks wait until the
			// position reaches seekTarget, backward ones until it is within 1200 ms past it.
			// Example: target 3000 backward, position 5000 exceeds 4200 and waits; 4000 passes.
			if ((seekingForward && seekTarget > currentPosition)
					|| (!seekingForward && (seekTarget + 1200 < currentPosition))) {
				handler.postDelayed(progressUpdater, 100);
				return;
			} else {
				// The seek counts as done, so the target follows the position and the bar and
				// label show it.
				seekingForward = true;
				seekTarget = currentPosition;
				seekBar.setProgress(currentPosition);
				currentTimeText.setText(formatTime(currentPosition));
				
			}
			if (currentPosition != 0) {		
				// 加载完毕
				if (videoReady) {
					videoReady = false;

				}
			}
			
			
			if (!videoView.isPlaying()) {

				// Not playing at position 0 while active ends the chain here without reposting.
				if (currentPosition == 0
						&& active) {				
					onPlaybackStopped();
					return;
				}

			}
			// Within 500 ms of the end counts as finished and resets position, target, bar and
			// label to 0. Example: duration 60000, position 59600 resets, 59400 does not.
			if (currentPosition == totalTime
					|| currentPosition + 500 >= totalTime) {
				currentPosition = 0;
				seekTarget = 0;
				seekBar.setProgress(seekTarget);
				currentTimeText.setText(formatTime(seekTarget));
			}

			// At position 0 with isPlaying() false, mark the player as not playing and set
			// pendingSeek, so the next play press first calls seekTo(seekTarget). Returning
			// without reposting ends the polling chain.
			if (!videoView.isPlaying() && currentPosition == 0) {
				if(isPortrait())
					playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
				else
					playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
				playing = false;
				pendingSeek = true;
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				videoView.seekTo(seekTarget);
				return;
			} else {
				handler.postDelayed(progressUpdater, 100);
			}
		}
	};

	private void onPlaybackStopped() {
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Makes the next play press seek back to currentPosition before starting.
		userLeftHint = true;
	}

	private String formatTime(int millSec) {
		// Minutes wrap at 60 and hours are dropped: 3725000 ms is 3725 s, 62 minutes wraps to 2,
		// giving "02:05".
		int totalSeconds = millSec / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

}
