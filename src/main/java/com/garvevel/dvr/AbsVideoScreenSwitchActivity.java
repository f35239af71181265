/*
 * Base activity that puts every subclass layout inside the container of activity_video_layout and
 * owns one VideoPlayView without controller. The player is created in onCreate. On each onStart it
 * is detached from any old parent and passed to bindPlayer for the subclass to place. onStop stops
 * and releases playback, and onDestroy also destroys the view, drops it and clears a preferences
 * file named after the concrete class.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dfsx.videoijkplayer.VideoPlayView;
import com.svw.dvr.R;

public abstract class AbsVideoScreenSwitchActivity extends BaseActivity {
    public VideoPlayView videoPlayView;
    public FrameLayout placeholderView;

    /**
     * Called on every onStart with a player that has no parent, so the subclass can add it to its
     * own layout.
     */
    public abstract void bindPlayer(VideoPlayView videoPlayView);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPlayer();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout never becomes the root. It is inflated into the container, and a
        // non-null root makes inflate attach it there.
        super.setContentView(R.layout.activity_video_layout);
        LayoutInflater inflate = LayoutInflater.from(this);
        FrameLayout froot = (FrameLayout) findViewById(R.id.video_act_layout_container);
        inflate.inflate(layoutResID, froot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs after super.onDestroy in the order stop, release, destroy, detach and
        // drop, then the saved player preferences are cleared.
        videoPlayView.stop();
        videoPlayView.release();
        videoPlayView.destroy();
        detachPlayer(videoPlayView);
        videoPlayView = null;
        clearPlayerPrefs();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void hidePlaceholder() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // placeholderView is not assigned here, so a subclass that never sets it skips the hiding.
        // bindPlayer still runs either way.
        bindPlayer(videoPlayView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void clearPlayerPrefs() {
        // The file name includes the concrete class name, so each subclass clears only its own
        // player preferences, and commit writes them synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("ABsVideo_play_" + this.getClass().getName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    public final void createPlayer() {
        videoPlayView = new VideoPlayView(this);
        videoPlayView.setShowController(false);
        ViewGroup.LayoutParams lpf = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoPlayView.setLayoutParams(lpf);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Detaching first matters because adding a view that still has a parent throws
        // IllegalStateException inside bindPlayer.
        detachPlayer(videoPlayView);
        hidePlaceholder();
    }

    public void detachPlayer(VideoPlayView videoPlayView) {
        if (videoPlayView == null)
            return;

        ViewGroup parent = (ViewGroup) videoPlayView.getParent();
        if (parent != null) parent.removeView(videoPlayView);
    }

    @Override
    public void setContentView(View view) {
        // The view overloads inflate the wrapper without a parent, add the given view to its
        // container, then install the wrapper as the content.
        View view2 = LayoutInflater.from(this).inflate(R.layout.activity_video_layout, null);
        FrameLayout froot = (FrameLayout) view2.findViewById(R.id.video_act_layout_container);
        froot.addView(view);
        super.setContentView(view2);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        View view2 = LayoutInflater.from(this).inflate(R.layout.activity_video_layout, null);
        FrameLayout froot = (FrameLayout) view2.findViewById(R.id.video_act_layout_container);
        froot.addView(view, lp);
        super.setContentView(view2);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view object survives the stop, so the next onStart can rebind the same player.
        videoPlayView.stop();
        videoPlayView.release();
    }
}
