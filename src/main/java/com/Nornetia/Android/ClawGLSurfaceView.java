package com.Nornetia.Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * GL view of the native app. Input is put into the renderer's queues here and handed to native
 * code on the GL thread.
 */
class ClawGLSurfaceView extends GLSurfaceView implements SensorEventListener
{
    private final ClawRenderer mRenderer = new ClawRenderer();

    public ClawGLSurfaceView(Context context)
    {
        super(context);
        setEGLContextClientVersion(ClawConfig.mGl);
        setRenderer(mRenderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // one batch per event: the first entry counts the pointers that follow it
        int count = event.getPointerCount();
        for (int i = 0; i < count; ++i)
        {
            mRenderer.enqueueStylusEvent(event.getAction(), (int)event.getX(i), (int)event.getY(i),
                    event.getPointerId(i), i == 0 ? count - 1 : 0);
        }
        queueEvent(new Runnable() { public void run() { mRenderer.onStylusEvent(); } });
        return true;
    }

    public void onSensorChanged(SensorEvent event)
    {
        mRenderer.enqueueAccelerometerEvent(event.values[0], event.values[1], event.values[2]);
        queueEvent(new Runnable() { public void run() { mRenderer.onAccelerometerEvent(); } });
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void keyEvent(final int keyPress, final int keyCode)
    {
        queueEvent(new Runnable() { public void run() { mRenderer.keyEvent(keyPress, keyCode); } });
    }

    public void pause()
    {
        queueEvent(new Runnable() { public void run() { mRenderer.pause(); } });
    }

    public void resume()
    {
        queueEvent(new Runnable() { public void run() { mRenderer.resume(); } });
    }
}
