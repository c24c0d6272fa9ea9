package com.melnezo.mewantbamboo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.Nornetia.Android.ClawActivity;
import com.melnezo.market_billing.ResponseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import stubs.MarketBillingService;
import stubs.NativeEngine;

/**
 * Launches Game as a new process would, with the market stand-in installed, and plays the GL
 * surface's part.
 */
public class GameHarness
{
	public static MarketBillingService market;

	public static ActivityController<Game> launch()
	{
		// the statics live as long as the process: each launch starts a new one
		ClawActivity.mInitialized = false;
		ClawActivity.mAccelerometerEnabled = false;
		ClawActivity.mMoviePlaying = false;
		for (Class<?> c : new Class<?>[] { MarketBillingsManager.class, FeaturedAppManager.class, TapJoyManager.class })
		{
			ReflectionHelpers.setStaticField(c, "s_instance", null);
		}
		ReflectionHelpers.setStaticField(FeaturedAppView.class, "featAppManager", null);
		ReflectionHelpers.<Set<?>>getStaticField(ResponseHandler.class, "sObservers").clear();
		NativeEngine.calls.clear();
		market = MarketBillingService.install(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true);
	}

	public static GLSurfaceView glView()
	{
		ViewGroup content = ClawActivity.mActivity.findViewById(android.R.id.content);
		return (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	public static GLSurfaceView.Renderer renderer()
	{
		return ReflectionHelpers.getField(glView(), "mRenderer");
	}

	// the GL surface's side: a context is made, sized and drawn once
	public static void playSurface(int width, int height)
	{
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		renderer().onSurfaceCreated(gl, null);
		renderer().onSurfaceChanged(gl, width, height);
		renderer().onDrawFrame(gl);
	}

	// the user touches the screen with two fingers
	public static void touch(int action, float x1, float y1, float x2, float y2)
	{
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
		first.x = x1;
		first.y = y1;
		second.x = x2;
		second.y = y2;
		glView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[] { 0, 1 },
				new MotionEvent.PointerCoords[] { first, second }, 0, 1, 1, 0, 0, 0, 0));
	}

	// for what comes from the GL thread or other background threads
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 500 && !met; ++i)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	public static void waitForCall(String call) throws InterruptedException
	{
		waitFor(() -> NativeEngine.calls.contains(call));
	}
}
