/*
 * Plays one video full screen. A VideoView created in code becomes the whole content and is
 * pointed at the "video_url" extra. Playback starts as soon as the activity is created.
 */
package com.evveza.androidmatkaa;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "video_url" extra full screen.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Package-visible so the tests can inspect the player.
     */
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
