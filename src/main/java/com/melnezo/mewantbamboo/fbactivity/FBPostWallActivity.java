/*
 * Lets the user sign in to Facebook with a login button and publish the text of an edit box to
 * their wall through the asynchronous request runner. A saved session is restored first, and auth
 * and logout listeners registered with SessionEvents keep the post button's visibility and the
 * status text in step with the login state. A wall post request is answered on a background
 * thread. WallPostRequestListener then judges the reply, posts a toast runnable to
 * mFacebookHandler and sets the status text through runOnUiThread. The message box can be
 * prefilled from a "message" intent extra, and every user-visible string comes from getLocalText
 * by integer ID.
 */
package com.melnezo.mewantbamboo.fbactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnezo.mewantbamboo.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FBPostWallActivity extends Activity
{

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the UI looper
	 * and the runnables posted to it from request callbacks show their toasts there.
	 */
	private final Handler mFacebookHandler         = new Handler();

    /**
     * Your Facebook Application ID must be set before running this example.
     */
	public static final String APP_ID   = "YOUR_FACEBOOK_APP_ID";

    /**
     * Keys for getLocalText: each distinct value selects one case of its switch.
     */
    private static final int   IDS_FACEBOOK_PLEASE_LOGIN      = 0;
    private static final int   IDS_FACEBOOK_LOGIN_SUCCESS     = 1;
    private static final int   IDS_FACEBOOK_LOGIN_FAILED      = 2;
    private static final int   IDS_FACEBOOK_LOGOUT_SUCCESS    = 3;
    private static final int   IDS_FACEBOOK_LOGOUT_FAILED     = 4;
    private static final int   IDS_FACEBOOK_WELCOME           = 5;

    private static final int   IDS_FACEBOOK_SEND_SUCCESS      = 6;
    private static final int   IDS_FACEBOOK_SEND_FAILED       = 7;
    private static final int   IDS_FACEBOOK_SEND              = 8;
    private static final int   IDS_FACEBOOK_LOGOUT_START      = 9;

	private LoginButton mLoginButton;
    private TextView    mText;
    private Button      mPostButton;
    private EditText    mMessageEditText;

	private Facebook         mFacebook;
	/**
	 * Wraps mFacebook so that requests run on their own thread and report back to a listener
	 * instead of blocking the UI.
	 */
	private AsyncFacebookRunner mAsyncRunner;


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if ( APP_ID == null )
        {
            Util.showAlert( this, "Warning",
                    "Facebook Applicaton ID must be " + "specified before running this example: see Example.java" );
        }

        setContentView( R.layout.fb_post_main );
        mLoginButton = findViewById( R.id.login );
        mText = findViewById( R.id.txt );
        mText.setText( getLocalText( IDS_FACEBOOK_PLEASE_LOGIN ) );

        mPostButton = findViewById( R.id.postButton );
        mMessageEditText = findViewById( R.id.messageBox );
        // Both checks are needed: getExtras returns null when the intent carries no extras, and a
        // missing "message" leaves the box as the layout defines it.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("message") != null) {
			mMessageEditText.setText(extras.getString("message"));
		}

        /*
         * Get existing access_token if any
         */
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        // Restores any stored session before the post button's visibility is decided at the end of
        // onCreate, so a user with a saved session can post at once.
        SessionStore.restore( mFacebook, this );
        // These listeners change mText and mPostButton when a login or logout started elsewhere,
        // such as through mLoginButton, finishes.
        SessionEvents.addAuthListener( new SampleAuthListener() );
        SessionEvents.addLogoutListener( new SampleLogoutListener() );

        // Hands the button this activity, the shared session and the publishing permissions to
        // request at login.
        mLoginButton.init( this, mFacebook, new String[ ]
        {
            // permissions for publishing stream (wall post)
                "publish_stream", "publish_actions", "offline_access"
        } );

        mPostButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                Log.d( "Facebook-Example", "Wall Post clicked" );
                // Uses the REST-style "method" parameter with a null graph path; the message is
                // read from the box at click time, not when the screen was built.
                Bundle params = new Bundle();
                params.putString( "method", "stream.publish" );
                
                params.putString( "message", mMessageEditText.getText().toString() );
                // The reply comes to WallPostRequestListener on a background thread; the trailing
                // null is the state object passed back unchanged to onComplete.
                mAsyncRunner.request( null, params, "POST", new WallPostRequestListener(), null );
            }
        } );

        // proceeds only if the user is logged in
        mPostButton.setVisibility( mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Passes the login activity's result on to the session; without it, a login that runs in
        // another activity would never complete here.
        mFacebook.authorizeCallback( requestCode, resultCode, data );
    }

    /**
     * These callbacks run on a background thread, so all UI work goes through the handler or
     * runOnUiThread. The success text and toast are shown after a JSON error as well; a Facebook
     * error in the answer shows the failure text and toast instead.
     */
    public class WallPostRequestListener extends BaseRequestListener
    {
        public void onComplete( final String response, final Object state )
        {
            Log.d( "Facebook-Example", "Got response: " + response );
            boolean posted = true;
            try
            {
                // Util.parseJson throws FacebookError when the reply carries an error, and that is
                // the only path that sets posted to false.
                JSONObject json = Util.parseJson( response );
                json.getString( "message" );
            }

            catch( JSONException e )
            {
                Log.w( "Facebook-Example", "JSON Error in response" );
            }
            catch ( FacebookError e )
            {
                Log.w( "Facebook-Example", "Facebook Error: " + e.getMessage() );
                posted = false;
            }
            // The text is chosen before the UI hop and held in a final local so the Runnable can
            // capture it, e.g. a FacebookError gives posted false, "No wall post made" and the
            // error toast.
            final String text = getLocalText( posted ? IDS_FACEBOOK_SEND_SUCCESS : IDS_FACEBOOK_SEND_FAILED );
            mFacebookHandler.post( posted ? mUpdateFacebookNotification : mUpdateFacebookNotificationError );
            FBPostWallActivity.this.runOnUiThread( new Runnable() {
                public void run()
                {
                    mText.setText( text );
                }
            } );
        }
	}

    /**
     * A "post_id" in the dialog's result means a post was made, so that post is fetched and
     * WallPostRequestListener reports it; without an id, failure is shown straight away.
     */
    public class SampleDialogListener extends BaseDialogListener
    {
        public void onComplete( Bundle values )
        {
            final String postId = values.getString( "post_id" );
            if ( postId != null )
            {
                mAsyncRunner.request( postId, new WallPostRequestListener() );
            }
            else
            {
                mText.setText( getLocalText( IDS_FACEBOOK_SEND_FAILED ) );
                mFacebookHandler.post( mUpdateFacebookNotificationError );
            }
        }
  }

	/**
	 * Posted to mFacebookHandler by the listeners so the toast is made on the UI thread;
	 * getBaseContext serves as the toast's context.
	 */
	final Runnable mUpdateFacebookNotification = new Runnable()
    {
        public void run()
        {
            Toast.makeText( getBaseContext(), getLocalText( IDS_FACEBOOK_SEND_SUCCESS ), Toast.LENGTH_LONG ).show();
        }
    };

	final Runnable mUpdateFacebookNotificationError = new Runnable()
    {
        public void run()
        {
            Toast.makeText( getBaseContext(), getLocalText( IDS_FACEBOOK_SEND_FAILED ), Toast.LENGTH_LONG ).show();
        }
    };

    public class SampleRequestListener extends BaseRequestListener
    {
        public void onComplete( final String response, final Object state )
        {
            try
            {
                // process the response here: (executed in background thread)
                Log.d( "Facebook-Example", "Response: " + response.toString() );
				// Runs on the request thread, so only the text change is moved to the UI thread,
				// e.g. "Hello there, " + name + "!".
				JSONObject json = Util.parseJson(response);
				final String name = json.getString("name");
				FBPostWallActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						mText.setText(getLocalText( IDS_FACEBOOK_WELCOME) + name + "!");
					}
				});
            }

            catch( JSONException e )
            {
                // On either error the status text keeps its previous value and no greeting
                // appears.
                Log.w( "Facebook-Example", "JSON Error in response" );
            }
            catch ( FacebookError e )
            {
                Log.w( "Facebook-Example", "Facebook Error: " + e.getMessage() );
            }
        }
    }


    public class SampleAuthListener implements SessionEvents.AuthListener
    {
        public void onAuthSucceed()
        {
            // Shows the post button as soon as a login succeeds, matching the visibility rule used
            // in onCreate.
            mText.setText( getLocalText( IDS_FACEBOOK_LOGIN_SUCCESS) );
            mPostButton.setVisibility( View.VISIBLE );

            // Do a test query
			if (mFacebook.isSessionValid()) {
				// The "me" reply goes to SampleRequestListener, which replaces the login text with
				// a greeting that uses the account's name.
				mAsyncRunner.request("me", new SampleRequestListener());
			}
        }

        public void onAuthFail(String error)
        {
            mText.setText( getLocalText( IDS_FACEBOOK_LOGIN_FAILED) );
        }
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener
    {
        public void onLogoutBegin()
        {
            mText.setText( getLocalText( IDS_FACEBOOK_LOGOUT_START ) );
        }

        public void onLogoutFinish()
        {
            mText.setText( getLocalText( IDS_FACEBOOK_LOGOUT_SUCCESS) );
            // Hides the post button again so that no post can be started without a session.
            mPostButton.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Maps a key to fixed English text through the switch, e.g. 6 gives the success message; any
     * key without a case falls to default and returns the empty string.
     */
    public String getLocalText(int textID)
    {
        String localText     = "";

        switch (textID)
        {
            case IDS_FACEBOOK_PLEASE_LOGIN:
                localText = "Please login to post on your wall.";
            break;

            case IDS_FACEBOOK_LOGIN_SUCCESS:
                localText = "You have logged in!";
            break;

           case IDS_FACEBOOK_LOGIN_FAILED:
                localText = "Login failed.";
            break;

           case IDS_FACEBOOK_LOGOUT_SUCCESS:
                localText = "You have logged out!";
            break;

           case IDS_FACEBOOK_LOGOUT_FAILED:
                localText = "Logging out failed.";
            break;

           case IDS_FACEBOOK_WELCOME:
                localText = "Hello there, ";
            break;

           case IDS_FACEBOOK_SEND_SUCCESS:
                localText = "Your wall post has been successfully published.";
            break;

           case IDS_FACEBOOK_SEND_FAILED:
                localText = "No wall post made";
            break;

           case IDS_FACEBOOK_SEND:
                localText = "Wall Post!";
            break;

           case IDS_FACEBOOK_LOGOUT_START:
                localText = "Logging out...";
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
