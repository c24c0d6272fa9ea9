/*
 * Screen for writing a tweet and sending it with credentials kept in the default shared
 * preferences. When no credentials are stored, the login and post buttons both start
 * PrepareRequestTokenActivity and pass it the current text; when they are stored, the login button
 * clears them and the post button sends. onCreate removes any stored token and secret, so each new
 * instance starts logged out. An intent delivered after setup makes the login status refresh on
 * the UI thread. Sending runs on its own thread and reports the outcome by toasts posted through
 * mTwitterHandler.
 */
package com.melnezo.mewantbamboo.tweetactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnezo.mewantbamboo.R;

public class TweetPostActivity extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * Keys for getLocalText; each value selects one case of its switch.
	 */
	private static final int IDS_TWITTER_PLEASE_LOGIN            = 0;
    private static final int IDS_TWITTER_LOGIN_SUCCESS           = 1;
    private static final int IDS_TWITTER_LOGIN_FAILED            = 2;

    private static final int IDS_TWITTER_SEND_SUCCESS            = 3;
    private static final int IDS_TWITTER_SEND_FAILED             = 4;
    private static final int IDS_TWITTER_SEND                    = 5;

	private SharedPreferences prefs;
	private TextView  mText;
	private Button    mPostButton;
	private EditText  mMessageEditText;

	/**
	 * Bound to the UI looper because it is built while the activity is constructed, so the send
	 * thread can post toasts through it.
	 */
	private final Handler mTwitterHandler = new Handler();
	private ImageButton   mLoginButton;
	/**
	 * Stays false until onCreate finishes, so onNewIntent ignores any intent that arrives before
	 * the views exist.
	 */
	private boolean       mInitialized     = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_post_main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mLoginButton = findViewById(R.id.login);

        mText = findViewById( R.id.txt );
		mPostButton = findViewById(R.id.postButton);
		mMessageEditText = findViewById(R.id.messageBox);
		Bundle extras = getIntent().getExtras();
        mPostButton.setText( getLocalText( IDS_TWITTER_SEND ) );
        if (extras != null && extras.getString("message") != null) {
			mMessageEditText.setText(extras.getString("message"));
		}

        // Acts as a toggle: with stored credentials it logs out, otherwise it starts the token
        // flow with the current text as "tweet_msg" so the message is not lost.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TwitterUtils.isAuthenticated(prefs)) {
					clearCredentials();
				} else {
					Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
					i.putExtra("tweet_msg", getTweetMsg());
					startActivity(i);
				}
			}
		});

		// Sends only when credentials exist; otherwise it starts the same login flow as the login
		// button, carrying the text along.
		mPostButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TwitterUtils.isAuthenticated(prefs)) {
					sendTweet();
				} else {
					Intent i = new Intent(getApplicationContext(),
							PrepareRequestTokenActivity.class);
					i.putExtra("tweet_msg", getTweetMsg());
					startActivity(i);
				}
			}
		});

		// A transparent background leaves only the login or logout drawable visible.
		mLoginButton.setBackgroundColor(Color.TRANSPARENT);
        // This will set the drawable to preserve its inherent aspect ratio.
		mLoginButton.setAdjustViewBounds(true);

		// Wipes any stored token and secret on every creation and resets the post button, image
		// and text to the logged-out state.
		clearCredentials();
		Log.d("TwitterActivity lifecycle: ","onCreateFinish");
		mInitialized = true;
	}

	/**
	 * Views may only be touched on the UI thread, so this worker thread hands updateLoginStatus to
	 * runOnUiThread instead of calling it itself.
	 */
	public void runUploadStatusThread() {
		Log.d("TwitterActivity lifecycle: ","runUploadStatusThread");
		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); //For Preparing Message Pool for the child Thread

				runOnUiThread(new Runnable() {
					public void run() {
						updateLoginStatus();
					}
				});

				Looper.myLooper().quitSafely(); //Nothing else posts here, so the loop ends once the queue is empty
				Looper.loop(); //Loop in the message queue
			}
		};

			t.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("TwitterActivity lifecycle: ","onNewIntent");
		if(mInitialized){
			runUploadStatusThread();
			// Cleared after the status refresh is started; onPause is the only other place that
			// sets it.
			wasPaused = false;
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
		Log.d("TwitterActivity lifecycle: ","onResume");
	}

    boolean wasPaused = false;

    @Override
    protected void onPause() {
    	super.onPause();
    	wasPaused = true;
    	Log.d("TwitterActivity lifecycle: ","onPause");
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Button visibility and image follow the parameter, but the text reads prefs again; both agree
     * when the call comes from updateLoginStatus(), which passes that same read.
     */
    public void updateLoginStatus(boolean authenticated) {
		mPostButton.setVisibility(authenticated ? View.VISIBLE : View.INVISIBLE);

        mLoginButton.setImageResource(authenticated ? R.drawable.tw_post_logout_button : R.drawable.tw_post_login_button);
        if (TwitterUtils.isAuthenticated(prefs)) {
            mText.setText( getLocalText( IDS_TWITTER_LOGIN_SUCCESS ) );
        }
        else {
            mText.setText( getLocalText( IDS_TWITTER_PLEASE_LOGIN ) );
        }
	}

	public void updateLoginStatus() {
		boolean authenticated = TwitterUtils.isAuthenticated(prefs);
		updateLoginStatus(authenticated);
	}

	private String getTweetMsg() {
		return mMessageEditText.getText().toString();
	}

	public void sendTweet() {
		// The network call runs off the UI thread; the success toast is posted only after
		// TwitterUtils.sendTweet returns, and any exception posts the failure toast instead.
		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, getTweetMsg());
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {
					mTwitterHandler.post(mUpdateTwitterNotificationError);
					ex.printStackTrace();
				}
			}
		};

		t.start();
	}


	final Runnable mUpdateTwitterNotification = new Runnable() {
    	public void run() {
    		Toast.makeText( getBaseContext(), getLocalText( IDS_TWITTER_SEND_SUCCESS ), Toast.LENGTH_LONG ).show();
    	}
    };

	final Runnable mUpdateTwitterNotificationError = new Runnable() {
    	public void run() {
    		Toast.makeText( getBaseContext(), getLocalText( IDS_TWITTER_SEND_FAILED ), Toast.LENGTH_LONG ).show();
    	}
    };

    private void clearCredentials() {
		// This local hides the field but reads the same default preferences; commit writes the
		// removals before the views are reset.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");
		edit.commit();

        // Fixed to false, so the post button is hidden and the login image is shown, the same as
        // updateLoginStatus(false).
        boolean authenticated = false;
		mPostButton.setVisibility(authenticated ? View.VISIBLE : View.INVISIBLE);
        mLoginButton.setImageResource(authenticated ? R.drawable.tw_post_logout_button : R.drawable.tw_post_login_button);
        mText.setText( getLocalText( IDS_TWITTER_PLEASE_LOGIN ) );
	}

    /**
     * Finishes the activity when a dialog that uses it as its cancel listener is cancelled.
     */
    public void onCancel(DialogInterface dialog) {
		finish();
	}

    /**
     * Maps a key to fixed English text, e.g. 5 gives the button label "Tweet"; any key without a
     * case returns the empty string.
     */
    public String getLocalText(int textID)
    {
        String localText     = "";

        switch (textID)
        {
            case IDS_TWITTER_PLEASE_LOGIN:
                localText = "Please login to send a tweet.";
            break;

            case IDS_TWITTER_LOGIN_SUCCESS:
                localText = "Logged into Twitter.";
            break;

           case IDS_TWITTER_LOGIN_FAILED:
                localText = "Login failed.";
            break;

           case IDS_TWITTER_SEND_SUCCESS:
                localText = "Tweet sent!";
            break;

           case IDS_TWITTER_SEND_FAILED:
                localText = "Tweet failed.";
            break;

           case IDS_TWITTER_SEND:
                localText = "Tweet";
            break;

           default:
             break;

        }

        return localText;
    }

    // Closes the activity when the back button is used.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly; every other key goes to the default handling, and the
        // result tells the system whether the key was consumed.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          handled = true;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

}
