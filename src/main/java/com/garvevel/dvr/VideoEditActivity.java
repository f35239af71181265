/*
 * Lets the user bound a cut with two seek bars measured in whole seconds. onProgressChanged keeps
 * the start no later than the end and refreshes both time labels. The cut button runs cut() on an
 * IO thread through RxJava and handles the result on the main thread. A null result shows a
 * failure toast. Otherwise the prefs are written and the cut file opens in the next screen.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.svw.dvr.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import app.util.Logger2;
import dialog.LoadingDialog;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import storage.StoragePaths;

/**
 * Cuts a local clip (extra "path") between a start and an end the user picks, without re-encoding
 * (MediaExtractor into MediaMuxer), into the album's video folder, then opens
 * LaterVideoEditActivity with the cut. The source is kept in prefs "videoEidt" as "videoEditPath"
 * for a later re-cut, and "hasCut" makes the album reload its videos (.mp4 among them) to show it.
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public String path;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView startText;
    public TextView endText;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        path = getIntent().getExtras().getString("path");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.crop);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        startText = (TextView) findViewById(R.id.start_time);
        endText = (TextView) findViewById(R.id.end_time);
        startBar = (SeekBar) findViewById(R.id.start_bar);
        endBar = (SeekBar) findViewById(R.id.end_bar);
        // Microseconds are truncated to whole seconds. For example, 95600000 µs gives 95, which
        // the label shows as 01:35.
        int seconds = (int) (durationUs(path) / 1000000);
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        // The end starts at the maximum, so by default the range covers the whole clip.
        endBar.setProgress(seconds);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // One call fills both labels before the user touches anything. A start of 0 never exceeds
        // the end, so no bar is moved.
        onProgressChanged(startBar, 0, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
            return;
        }
        // The long multiplier keeps the seconds-to-microseconds product from overflowing int past
        // 2147 s.
        final long startUs = startBar.getProgress() * 1000000L;
        final long endUs = endBar.getProgress() * 1000000L;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.processing));
        loadingDialog.show();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Any failure becomes a null value. The subscriber below has no error handler,
                    // so it always receives exactly one value.
                    subscriber.onNext(cut(path, startUs, endUs));
                } catch (IOException | RuntimeException e) {
                    Logger2.error("VideoEdit cut failed: " + e);
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String cutPath) {
                        // Runs on the main thread because of observeOn, so the dialog and the
                        // toast can be touched here.
                        loadingDialog.dismiss();
                        if (cutPath == null) {
                            Toast.makeText(VideoEditActivity.this, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // commit writes synchronously, so the prefs are stored before the next
                        // activity starts.
                        getSharedPreferences("videoEidt", Context.MODE_PRIVATE).edit()
                                .putString("videoEditPath", path)
                                .putBoolean("hasCut", true)
                                .commit();
                        Intent intent = new Intent(VideoEditActivity.this, LaterVideoEditActivity.class);
                        intent.putExtra("path", cutPath);
                        startActivity(intent);
                        // Finishing means that going back from LaterVideoEditActivity does not
                        // return to this screen.
                        finish();
                    }
                });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The end never comes before the start.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            endBar.setProgress(progress);
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            startBar.setProgress(progress);
        }
        // The labels read both bars rather than the progress argument, so they are correct after
        // the adjustment above.
        startText.setText(time(startBar.getProgress()));
        endText.setText(time(endBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private static String time(int seconds) {
        // Example: 125 gives "02:05". Minutes are not capped, so 3725 gives "62:05". Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The longest track's duration, 0 when the file can't be read.
     */
    public static long durationUs(String path) {
        // Takes the maximum over tracks. For example, video at 60 s and audio at 60.2 s give 60.2
        // s. Tracks without a duration key are skipped.
        MediaExtractor extractor = new MediaExtractor();
        long duration = 0;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger2.error("VideoEdit can't read " + path + ": " + e);
        } finally {
            // Released even when setDataSource throws.
            extractor.release();
        }
        return duration;
    }

    /**
     * Copies every track's samples from startUs to endUs into a new MP4, times shifted to start at
     * zero, and returns its path.
     */
    public static String cut(String source, long startUs, long endUs) throws IOException {
        // Example: "clip.mov" becomes "clip_CUT_<millis>.mp4". A name with no dot, or whose only
        // dot is at position 0 such as ".hidden", is kept whole before the suffix.
        String name = new File(source).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(StoragePaths.videoDir, (dot > 0 ? name.substring(0, dot) : name) + "_CUT_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(source);
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] tracks = new int[extractor.getTrackCount()];
        for (int i = 0; i < tracks.length; i++) {
            // Every track is selected, so readSampleData returns their samples interleaved.
            // tracks[] maps each extractor track index to its muxer index.
            extractor.selectTrack(i);
            tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
        }
        // MediaMuxer needs all tracks added before start and refuses addTrack afterwards.
        muxer.start();
        // Seeking to the previous sync sample makes the video begin on a key frame. Samples that
        // fall before startUs have their times clamped to 0 below.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Each sample must fit in this 1 MiB buffer, which is reused for every read.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            info.size = extractor.readSampleData(buffer, 0);
            // A negative size means no samples are left. The first sample past endUs, from any
            // track, ends the copy for all tracks, because they are read interleaved.
            if (info.size < 0 || extractor.getSampleTime() > endUs) {
                break;
            }
            info.offset = 0;
            // Example: with startUs 10000000, a key frame at 9500000 gets 0 and a sample at
            // 12000000 gets 2000000.
            info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
            // The extractor's sync flag becomes the muxer's key-frame flag.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        // stop finalises the MP4 file and must come before release.
        muxer.stop();
        muxer.release();
        extractor.release();
        return out.getPath();
    }
}
