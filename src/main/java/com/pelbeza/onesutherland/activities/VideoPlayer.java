package com.pelbeza.onesutherland.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;

/**
 * Plays the video at extra "video_url" with the standard media controls. A missing URL or a
 * video that cannot be played leaves a message on the screen.
 */
public class VideoPlayer extends BaseActivity {

    private ProgressBar progress;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        progress = findViewById(R.id.videoProgress);
        message = findViewById(R.id.videoMessage);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Video");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        String videoUrl = getIntent().getStringExtra("video_url");
        if (videoUrl == null || videoUrl.trim().isEmpty() || videoUrl.equalsIgnoreCase("null")) {
            showMessage("Video not available");
            return;
        }
        try {
            VideoView videoView = findViewById(R.id.videoView);
            MediaController controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress.setVisibility(View.GONE);
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showMessage("Unable to play this video");
                    return true;
                }
            });
            videoView.setVideoURI(Uri.parse(videoUrl));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showMessage("Unable to play this video");
        }
    }

    private void showMessage(String text) {
        progress.setVisibility(View.GONE);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
