/*
 * Hosts a native engine on Android. onCreate stores storage paths, the display size, a wake lock
 * and the sensor manager in static fields, then shows a ClawGLSurfaceView full screen, and the
 * renderer later reads those fields to start native code. Lifecycle and focus callbacks pause and
 * resume the GL view and native playback, unregister and re-register the accelerometer, and take
 * or release the wake lock. Keys other than volume go to the GL view. The static helpers act
 * through mActivity, so they need onCreate to have run first.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

/**
 * Every field is static, so the static helpers read them without an instance, and each new
 * onCreate overwrites them.
 */
public class ClawActivity extends Activity
{
    // the activity currently running (null if activity is dead)
    public static Activity mActivity = null;

    // GL view and layout
    private static ClawGLSurfaceView mGLView;
    protected static RelativeLayout mLayout;

    // initialization status
    public static boolean mInitialized = false;

    // pause/focus status
    public static boolean mPause = false;
    public static boolean mFocus = false;

    // power manager
    public static PowerManager.WakeLock mWakeLock; 

    // individual files and directories in the '/data/data/package.name' directory
    public static File mFilesDir;

    // package time stamp
    public static long mPackageTimeStamp;

    // asset manager
    public static AssetManager gAssetManager = null;

    // indicates whether external storage is available
    public static boolean mExternalAvailable = false;

    // external storage directory
    public static String mExternalDir;

    // accelerometer
    public static SensorManager mSensorManager;
    /**
     * Records that the accelerometer is wanted, not only that it is registered: onPause
     * unregisters but leaves this true, so the next focus gain re-registers.
     */
    public static boolean mAccelerometerEnabled = false;

    // movie playing
    public static boolean mMoviePlaying = false;

    /**
     * Runs once when the class loads, before onCreate; stlport_shared is loaded ahead of ClawApp
     * so the C++ runtime is already present when the app library loads.
     */
    static 
    {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("ClawApp");
    }

    // initial size
    public static int initWidth;
    public static int initHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        // Set first so the static helpers can reach this instance from here on.
        mActivity = this;
		super.onCreate(savedInstanceState);

        // get the asset manager
        gAssetManager = getAssets();

        // store internal files directory
        try
        {
            // getFileStreamPath only builds a path inside the private files directory without
            // creating the file, so its parent is that directory; the file name itself is never
            // used.
            mFilesDir = getFileStreamPath("aaa").getParentFile();   
            Log.i(this.getClass().getName(),"files dir: " + mFilesDir);

            // check if the external storage is available
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mExternalAvailable = true;
                // The app-specific external path is built by hand from the storage root and
                // package name; it is only a string, and no directory is created here.
                mExternalDir = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+getPackageName()+"/files/";
                Log.i(this.getClass().getName(),"external dir: " + mExternalDir);
            }
            else
            {
                mExternalAvailable = false;
                Log.i(this.getClass().getName(),"SD card not available or not writable");
            }
        }
        catch (Exception e)
        {
            // Any failure aborts creation as an unchecked exception instead of continuing without
            // a files directory.
            throw new RuntimeException(e);
        }

        // fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, so the window setup comes before
		// the views are created below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // control media volume with volume keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // wakelock
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// Keeps the screen bright and wakes it when acquired; it is acquired on focus gain and
		// released in onPause.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"Claw");
        // Not reference counted, so the acquire on every focus gain is undone by the single
        // release in onPause.
        mWakeLock.setReferenceCounted(false);


        // sensor manager
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // init width & height
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The display size at creation time is passed to nativeInit by the renderer; the real
        // surface size arrives later through onSurfaceChanged.
        initWidth = display.getWidth();
        initHeight = display.getHeight();

        // create the GLView
        mGLView = new ClawGLSurfaceView(this);

        // create the layout manager that will manage the GLView
        mLayout = new RelativeLayout(this);
        mLayout.addView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                   ViewGroup.LayoutParams.FILL_PARENT));

        // set the layout manager as the 'content'
        setContentView(mLayout);
    }

    @Override
    protected void onPause() 
    {
    	// The renderer's onDrawFrame reads this flag together with mFocus to choose between
    	// nativeRender and nativeRedraw.
    	mPause=true;
    	super.onPause();

        // pause the gl serfance view
    	mGLView.onPause();

        // disable accelerometer
        if (mAccelerometerEnabled)
        {
            DisableAccelerometer();

            // restore this flag because DisableAccelerometer reset it
            mAccelerometerEnabled = true; 
        }

        // pause rendering/playback
        if (mInitialized)
        {
        	// Native pause happens only after the renderer has run nativeInit and set
        	// mInitialized.
        	mGLView.pause();
        }

    	// One release undoes all acquires; the lock is taken again on the next focus gain, not in
    	// onResume.
    	mWakeLock.release();
    }

    @Override
    protected void onResume() 
    {
    	mPause=false;
    	super.onResume();
    	// Only the GL view resumes here; native playback and the accelerometer wait for window
    	// focus in onWindowFocusChanged.
    	mGLView.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	mFocus=hasFocus;
    	super.onWindowFocusChanged(hasFocus);

    	if (hasFocus) 
        {
            // unpause graphics/playback
        	if (mInitialized)
        	{
        		mGLView.resume();
        	}

        	// restore accelerometer listener
            if (mAccelerometerEnabled)
            {
                // Cleared first because EnableAccelerometer does nothing while the flag is true;
                // after onPause the flag only asks for re-registration.
                mAccelerometerEnabled = false;
                EnableAccelerometer();
            }

            // Acquired on every focus gain, which repeats without stacking because the lock is not
            // reference counted.
            mWakeLock.acquire();
    	} 
        else 
        {
        	// pause graphics/playback
        	if (mInitialized)
        	{
        		// Losing focus, for example to a dialog, pauses native playback while the GL view
        		// keeps running.
        		mGLView.pause();
        	}
    	}
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent msg) 
    {
        // Returning true marks the key as consumed, so non-volume keys, Back included, never reach
        // the framework's default handling.
        boolean retval = true;
        // prevent volume keys from leaking
        if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
            // The volume keys go to the framework's default handling, so the volume stream set
            // in onCreate reacts. All other keys go to native code as a release (0); onKeyDown
            // sends 1 for a press.
            retval = super.onKeyUp(keyCode, msg);
        }
        else
        {
            // enqueue event
            mGLView.keyEvent(0, keyCode);
        }

        return retval;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent msg) 
    {
        // Same split as onKeyUp, with other keys sent to the GL view as a press (1).
        boolean retval = true;
        // prevent volume keys from leaking
        if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
            retval = super.onKeyDown(keyCode, msg);
        }
        else
        {
            // enqueue event
            mGLView.keyEvent(1, keyCode);
        }

        return retval;
    }


	/**
	 * The flag is set even when no accelerometer exists, so later calls skip the lookup until
	 * DisableAccelerometer clears it.
	 */
	public static void EnableAccelerometer()
	{
		Log.i("ClawActivity", "EnableAccelerometer"); 
		// enable accelerometer
		if (!ClawActivity.mAccelerometerEnabled)
		{
			List<Sensor> accels = ClawActivity.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			Log.i("ClawActivity", "detected "+accels.size()+" accelerometer(s)");
			if (accels.size()>0)
			{
				// Only the first accelerometer in the list is used, at game rate; the GL view is
				// the listener that receives its readings.
				ClawActivity.mSensorManager.registerListener(mGLView, accels.get(0), SensorManager.SENSOR_DELAY_GAME);
			}

			// enable accelerometer
			ClawActivity.mAccelerometerEnabled = true;
		}
	}

	public static void DisableAccelerometer()
	{
		Log.i("ClawActivity", "DisableAccelerometer"); 
		// disable accelerometer
		if (ClawActivity.mAccelerometerEnabled)
		{
			// Removes the GL view from every sensor it listens to, not only the accelerometer.
			ClawActivity.mSensorManager.unregisterListener(mGLView);
			// disable accelerometer
			ClawActivity.mAccelerometerEnabled = false;
		}
	}

    public static boolean OpenWebBrowser(String URLpage)
	{
		Log.i("ClawActivity", "OpenWebBrowser "+URLpage); 
		
		// The string is parsed as given and whatever activity handles ACTION_VIEW for it opens;
		// startActivity throws if none exists, otherwise the method returns true.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLpage));
		mActivity.startActivity(viewIntent);
	    return true;
	}

    public static void StartVibra(int time_ms)
    {
        Log.i("ClawActivity", "StartVibra time: "+time_ms+" ms, power: ignored"); 

        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for time_ms milliseconds; there is no strength parameter.
        v.vibrate(time_ms);
    }

    public static void StopVibra()
    {
        Log.i("ClawActivity", "StopVibra"); 

        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }

    public static void SetOrientation(int mode)
    {
        Log.i("ClawActivity", "SetOrientation "+mode); 

        // 1 requests portrait and 2 landscape; any other value leaves the requested orientation
        // unchanged.
        if (mode==1)
        {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (mode==2)
        {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } 
    }

    /**
     * Opens a packaged asset and passes the package's file descriptor with the asset's offset and
     * length to native code, so native code can read the bytes in place. openFd fails on
     * compressed or missing assets, and that failure is rethrown unchecked instead of being
     * returned as false.
     */
    public static boolean FillAndroidFD(String filename)
    {
        try
        {
            Log.i("ClawActivity", "Checking for: "+filename);
            AssetFileDescriptor afd = gAssetManager.openFd(filename);
            FileDescriptor fd = afd.getFileDescriptor();
            boolean retval=true;
            if (!fd.valid())
            {
                Log.i("ClawActivity", "Invalid descriptor");
                // close fd descriptor
                afd.close();
                retval = false;
            }
            else
            {
                Log.i("ClawActivity", "Descriptor found offset="+afd.getStartOffset()+" length="+afd.getLength());

                // fill the file descriptor data
                nativeFillAndroidFD(fd, (int)afd.getStartOffset(), (int)afd.getLength());
                // close descriptor
                afd.close();
            }
            return retval;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The ordinal serves as the request code for startActivityForResult; VIDEO_VIEW is 0.
     */
    public enum ChildActivity 
    {
        VIDEO_VIEW,
    }

    /**
     * Returns false and does nothing if a movie is already marked as playing; otherwise it sets
     * the flag before launching, and onActivityResult clears it.
     */
    public static boolean PlayMovie(String movie)
    {
        boolean retval=true;

        Log.i("ClawActivity", "PlayMovie: "+movie);

        if (mMoviePlaying)
        {
            retval=false;
        }
        else
        {
            mMoviePlaying = true;

            // search movie in raw folder
            String packageName = mActivity.getPackageName();
            // Looks up the raw resource by name; if none matches, getIdentifier returns 0 and the
            // URI ends in /0.
            int resID = mActivity.getResources().getIdentifier(packageName+":raw/"+movie,null,null);
            Uri uri = Uri.parse("android.resource://"+packageName+"/"+resID);
            
            Intent intent = new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class);
            // Started for a result so that onActivityResult learns when the video activity ends.
            mActivity.startActivityForResult(intent, ChildActivity.VIDEO_VIEW.ordinal());
        }

        return retval;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result with this request code clears the flag, whether the video completed with
        // RESULT_OK or was left another way.
        if (requestCode == ChildActivity.VIDEO_VIEW.ordinal())
        {
            Log.i("ClawActivity", "Movie stopped"); 
            mMoviePlaying = false;
        }
    }

    public static boolean IsMoviePlaying()
    {
        return mMoviePlaying;
    }

    /**
     * Receives the package file descriptor and the asset's byte range within it.
     */
    private static native void nativeFillAndroidFD(FileDescriptor fd, int offset, int length);
}
