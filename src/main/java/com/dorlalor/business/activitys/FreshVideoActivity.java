/*
 * Plays the video at the "path" URL in a VideoView with the standard media controller. Playback
 * starts right away in onCreate, pauses in onPause and is stopped in onDestroy. There is no
 * onResume, so after a pause the user restarts playback from the controller.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorlalor.business.R;

/**
 * Plays a fresh product's video, the URL given in the "path" extra.
 */
public class FreshVideoActivity extends Activity {
	private ImageView iv_back;
	private VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fresh_video);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
				// Returning true marks the error handled, so VideoView shows no dialog of its own
				// and does not call a completion listener.
				return true;
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		video.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		video.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.stopPlayback();
	}
}
