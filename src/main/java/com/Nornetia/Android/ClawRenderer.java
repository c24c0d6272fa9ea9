/*
 * Drives the native engine from the GL thread. On the first surface creation it calls nativeInit
 * with the paths and display size that ClawActivity stored, and on later creations it calls
 * nativeRestoreGL instead. Each frame runs nativeRender or nativeRedraw, chosen by ClawActivity's
 * pause and focus flags. Stylus and accelerometer events are put into two locked queues by the
 * enqueue methods and taken out by onStylusEvent and onAccelerometerEvent, which forward them to
 * native code. Key, pause and resume calls go straight through to native code.
 */
package com.Nornetia.Android;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ClawRenderer implements GLSurfaceView.Renderer 
{
	// stylus event
	class StylusEvent
	{
		public int event=-1;
		public int x=-1;
		public int y=-1;	
		public int button=-1;
        public int subsequentEvents=-1;

		public StylusEvent(int ev, int px, int py, int but, int sub)
		{
			event=ev; x=px; y=py; button=but; subsequentEvents=sub;
		}
	}
    /**
     * A first-in, first-out queue of pending stylus events; every access locks it because adding
     * and polling may happen on different threads.
     */
    private Queue<StylusEvent> mStylusQueue = new LinkedList<StylusEvent>();

	// accelerometer event
	class AccelerometerEvent
	{
		public float x;
		public float y;
		public float z;

		public AccelerometerEvent(float px, float py, float pz)
		{ x=px ; y=py; z=pz; }
	}
    private Queue<AccelerometerEvent> mAccelerometerQueue = new LinkedList<AccelerometerEvent>();

    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	// turn off dithering
        gl.glDisable(GL10.GL_DITHER);

        // The perspective hint only applies under OpenGL ES 1.x, as selected by ClawConfig.mGl.
        if (ClawConfig.GL_ES1 == ClawConfig.mGl)
        {
        	// set fastest perspective correction
        	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                  GL10.GL_FASTEST);
        }

        // mInitialized tells the first creation apart from a recreated surface, whose new GL
        // context needs nativeRestoreGL; ClawActivity checks the same flag before it pauses or
        // resumes native code.
        if (!ClawActivity.mInitialized)
        {
        	// initialize C++ application
        	if (ClawActivity.mExternalAvailable)
        	{
        		nativeInit(ClawActivity.mFilesDir.toString(), ClawActivity.mExternalDir, ClawActivity.initWidth, ClawActivity.initHeight);
        	}
        	else
        	{
        		// Without mounted external storage, native code gets null for the external
        		// directory.
        		nativeInit(ClawActivity.mFilesDir.toString(), null, ClawActivity.initWidth, ClawActivity.initHeight);
        	}

        	// application is initialized
        	ClawActivity.mInitialized = true;
        }
        else
        {
        	// restore graphics rendering
        	nativeRestoreGL();
        }
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) 
    {
        nativeResize(w, h);
    }

    public void onDrawFrame(GL10 gl) 
    {
    	// render only while paused or focused, otherwise redraw
    	if (ClawActivity.mPause || ClawActivity.mFocus)
    	{
    		nativeRender();
    	}
    	else
    	{
    		// call update frame
    		nativeRedraw();
    	}
    }

	public void enqueueStylusEvent(int event, int x, int y, int button, int sub)
	{
		synchronized (mStylusQueue)
		{
			mStylusQueue.add(new StylusEvent(event, x, y, button, sub));
		}
	}

    /**
     * Takes one event and then as many more as its subsequentEvents value says, all in the same
     * call. For example, with subsequentEvents 2, sub counts 2, 1, 0 and then -1, so three events
     * are sent. The batch stops early if the queue runs dry.
     */
    public void onStylusEvent() 
    {
    	// reset variables
    	StylusEvent current = null;

    	// get first event on queue
		synchronized(mStylusQueue) 
		{
    		current = mStylusQueue.poll();
    	}

    	if (current!=null)
    	{
	    	int sub = current.subsequentEvents;

	    	do
	    	{		
	        	nativeStylusEvent(current.event, current.x, current.y, current.button);
	    		if (sub>0)
	    		{
					synchronized(mStylusQueue) 
					{
						current = mStylusQueue.poll();
					}
	    		}
	    		--sub;
	    	} 
	    	while (sub>=0 && current != null);	
    	}
		
    	// print warning if event is null
    	if (current==null)
    	{
			// Reached when the queue was empty at the start or ran out inside a batch; after a
			// full batch, current still holds the last event.
			Log.w(this.getClass().getName(), "onStylusEvent(): NO MORE EVENTS FOUND IN QUEUE!!!");
    	}

    }


	public void enqueueAccelerometerEvent(float x, float y, float z)
	{
		synchronized (mAccelerometerQueue)
		{
			mAccelerometerQueue.add(new AccelerometerEvent(x, y, z));
		}
	}

    /**
     * Sends exactly one queued reading per call, unlike stylus events, which can come in batches.
     */
    public void onAccelerometerEvent() 
    {
    	// reset variables
    	AccelerometerEvent current = null;

    	// get first event on queue
		synchronized(mAccelerometerQueue) 
		{
    		current = mAccelerometerQueue.poll();
    	}

    	if (current!=null)
    	{
    		nativeAccelerometerEvent(current.x, current.y, current.z);
    	}
    	else
    	{
			Log.w(this.getClass().getName(), "onAccelerometerEvent(): NO MORE EVENTS FOUND IN QUEUE!!!");
    	}
    }

    public void keyEvent(int keyPress, int keyCode)
    {
    	nativeKeyEvent(keyPress, keyCode);
    }

    public void pause()
    {
    	nativePause();
    }

    public void resume()
    {
    	nativeResume();
    }


    private static native void nativeInit(String filesDir, 
    		String externalDir, int initWidth, int initHeight);
    private static native void nativeResize(int w, int h);
    private static native void nativeRedraw();
    private static native void nativeRender();
    private static native void nativeStylusEvent(int event, int x, int y, int button);
    private static native void nativeAccelerometerEvent(float x, float y, float z);
    private static native void nativeKeyEvent(int ev, int keyCode);
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeRestoreGL();
}
