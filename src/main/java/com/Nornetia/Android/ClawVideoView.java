package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

/**
 * Full-screen movie player started by ClawActivity.PlayMovie. It finishes itself when playback
 * ends.
 */
public class ClawVideoView extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    // video player
    private VideoView mVideoView;
    
    // video layout
    private LinearLayout mLayout;

	@Override
	public void onCreate(Bundle icicle) 
	{
		// call super
		super.onCreate(icicle);
		
		// fullscreen ...................................................................
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // video view
        mVideoView = new VideoView(this);

        // create the layout manager that will 
        // manage the video view
        mLayout = new LinearLayout(this);
        mLayout.setGravity(android.view.Gravity.CENTER);
        mLayout.addView(mVideoView);

        // set the layout manager as the 'content'
        setContentView(mLayout);

		// setup callbacks
		mVideoView.setOnCompletionListener(this);
		// Both listeners are set before the URI, so the prepared callback that starts playback
		// fires after they are in place.
		mVideoView.setOnPreparedListener(this);
		
		// start playing video
		mVideoView.setVideoURI(getIntent().getData());
	}

    @Override
	public void onPrepared(MediaPlayer player) 
    {
		// Playback starts only once the player is prepared.
		mVideoView.start();
	}

    @Override
	public void onCompletion(MediaPlayer player) 
    {
		// set result to 'OK'
		setResult(RESULT_OK);
		
		// kill this activity
		finish();
	}

}
