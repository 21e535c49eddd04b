package com.solsatra.android.GAND.GloftA5HD;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the movie file named by the "video_name" extra full screen, then returns to the game.
 */
public class MyVideoView extends Activity implements MediaPlayer.OnCompletionListener
{
	VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoPath(getIntent().getStringExtra("video_name"));
		mVideoView.start();
	}

	public void onCompletion(MediaPlayer mp)
	{
		GLMediaPlayer.VideoLogoPlaying = false;
		finish();
	}
}
