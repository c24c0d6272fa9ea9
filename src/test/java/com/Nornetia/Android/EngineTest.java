/*
 * Robolectric tests of the engine glue as seen through Game. stubs.NativeEngine records each
 * native call as a string such as "nativeResize[320, 480]" in calls, and GameHarness launches the
 * activity, plays surfaces and sends touches. Every test starts from a freshly launched Game with
 * external storage mounted.
 */
package com.Nornetia.Android;

import static com.melnezo.mewantbamboo.GameHarness.glView;
import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.playSurface;
import static com.melnezo.mewantbamboo.GameHarness.touch;
import static com.melnezo.mewantbamboo.GameHarness.waitForCall;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.NativeEngine.calls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.melnezo.mewantbamboo.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	ActivityController<Game> controller;
	Game game;

	@Before
	public void start()
	{
		// Storage is mounted before launch so that an external dir is set;
		// unmountedStorageGivesNoExternalDir overrides this and launches again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = launch();
		game = controller.get();
	}

	@Test
	public void startsFullscreenWithStorageWakeLockSensorsAndGlView()
	{
		assertEquals(game, ClawActivity.mActivity);
		assertEquals(game.getFilesDir(), ClawActivity.mFilesDir);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(ClawActivity.initWidth > 0 && ClawActivity.mSensorManager != null);
		assertTrue(glView() instanceof ClawGLSurfaceView);
	}

	@Test
	public void firstSurfaceInitsLaterOnesRestoreAndFramesRenderOrRedraw() throws Exception
	{
		// The first surface inits with the files dir, the external dir and the initial size, then
		// resizes to the surface's 320 by 480 and renders.
		playSurface(320, 480);
		assertEquals(asList("nativeInit[" + ClawActivity.mFilesDir + ", " + ClawActivity.mExternalDir + ", "
				+ ClawActivity.initWidth + ", " + ClawActivity.initHeight + "]", "nativeResize[320, 480]", "nativeRender[]"), calls);
		// After focus is lost and the engine pauses, a new surface restores GL instead of initing,
		// and the frame is redrawn instead of rendered.
		controller.windowFocusChanged(false);
		waitForCall("nativePause[]");
		// Clearing the calls makes the next assertion see only the second surface's calls.
		calls.clear();
		playSurface(480, 320);
		assertEquals(asList("nativeRestoreGL[]", "nativeResize[480, 320]", "nativeRedraw[]"), calls);
	}

	@Test
	public void unmountedStorageGivesNoExternalDir()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		playSurface(1, 1);
		// With storage unmounted, the external-dir argument shows as null.
		assertEquals("nativeInit[" + ClawActivity.mFilesDir + ", null, " + ClawActivity.initWidth + ", " + ClawActivity.initHeight + "]", calls.get(0));
	}

	@Test
	public void touchReachesEngineAsOneBatch() throws Exception
	{
		// Two pointers at (10, 20) and (30, 40) in one ACTION_MOVE, code 2, reach the engine as
		// action, x, y and pointer id, 0 and then 1.
		touch(MotionEvent.ACTION_MOVE, 10, 20, 30, 40);
		waitForCall("nativeStylusEvent[2, 30, 40, 1]");
		assertEquals(asList("nativeStylusEvent[2, 10, 20, 0]", "nativeStylusEvent[2, 30, 40, 1]"), calls);
	}

	@Test
	public void keysReachEngineAndVolumeKeysTheFramework() throws Exception
	{
		// Volume keys return false so the framework adjusts the volume; KEYCODE_A, 29, is consumed
		// and reaches the engine as 1 for down and 0 for up.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		waitForCall("nativeKeyEvent[0, 29]");
		assertEquals(asList("nativeKeyEvent[1, 29]", "nativeKeyEvent[0, 29]"), calls);
	}

	@Test
	public void accelerometerReachesEngineAndListensAgainOnFocusAfterPause() throws Exception
	{
		ShadowSensorManager sensors = shadowOf(ClawActivity.mSensorManager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// Enabling registers the GL view as the listener, and the sensor's values 1, 2, 3 arrive
		// as floats.
		ClawActivity.EnableAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		waitForCall("nativeAccelerometerEvent[1.0, 2.0, 3.0]");
		// A pause removes the listener, and focus after resume adds it again.
		controller.pause();
		assertFalse(sensors.hasListener((ClawGLSurfaceView) glView()));
		controller.resume().windowFocusChanged(true);
		assertTrue(sensors.hasListener((ClawGLSurfaceView) glView()));
		// Disabling removes the listener even while the activity is focused.
		ClawActivity.DisableAccelerometer();
		assertFalse(sensors.hasListener((ClawGLSurfaceView) glView()));
	}

	@Test
	public void pauseAndFocusReachEngineWithWakeLockHeldWhileFocused() throws Exception
	{
		playSurface(1, 1);
		controller.pause();
		waitForCall("nativePause[]");
		// The wake lock is released on pause and held again once focus returns after resume.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume().windowFocusChanged(true);
		waitForCall("nativeResume[]");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void openWebBrowserViewsThePage()
	{
		// OpenWebBrowser returns true and starts a VIEW intent carrying the given URL.
		assertTrue(ClawActivity.OpenWebBrowser("http://example.com/"));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/"), view.getData());
	}

	@Test
	public void vibraStartsAndStops()
	{
		ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
		// The vibrator runs for the given 200 milliseconds until StopVibra.
		ClawActivity.StartVibra(200);
		assertTrue(vibrator.isVibrating());
		assertEquals(200, vibrator.getMilliseconds());
		ClawActivity.StopVibra();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void setOrientationTakesPortraitAndLandscapeOnly()
	{
		ClawActivity.SetOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		// After SetOrientation(3) the orientation is still portrait; 1 gives portrait and 2
		// landscape.
		ClawActivity.SetOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		ClawActivity.SetOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void fillAndroidFDHandsAnAssetToEngineAndThrowsForAMissingOne()
	{
		assertTrue(ClawActivity.FillAndroidFD("sound.ogg"));
		// The middle number may be any digits; the other two values must match exactly.
		assertTrue(calls.get(0).matches("nativeFillAndroidFD\\[true, \\d+, 11\\]"));
		// A missing asset throws rather than returning false.
		assertThrows(RuntimeException.class, () -> ClawActivity.FillAndroidFD("missing.ogg"));
	}

	@Test
	public void playMovieStartsNoOtherUntilItsResult()
	{
		assertTrue(ClawActivity.PlayMovie("intro"));
		Intent movie = shadowOf(game).getNextStartedActivity();
		assertEquals(ClawVideoView.class.getName(), movie.getComponent().getClassName());
		assertTrue(ClawActivity.IsMoviePlaying());
		// While a movie plays, a second PlayMovie returns false and starts nothing; its result,
		// even a canceled one, ends the playing state.
		assertFalse(ClawActivity.PlayMovie("intro"));
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(game).receiveResult(movie, Activity.RESULT_CANCELED, null);
		assertFalse(ClawActivity.IsMoviePlaying());
	}

	@Test
	public void rendererDispatchesFirstStylusEventPlusSubAndOneAccelerometerEventPerCall()
	{
		// The renderer is driven directly, with no GL thread. The first entry's count of 1 makes
		// one call send it and the next entry, whose own count of 5 is then not read; the third
		// entry waits for the second call. A call sends one accelerometer event, so (4, 5, 6)
		// stays queued.
		ClawRenderer renderer = new ClawRenderer();
		renderer.enqueueStylusEvent(0, 1, 1, 0, 1);
		renderer.enqueueStylusEvent(0, 2, 2, 1, 5);
		renderer.enqueueStylusEvent(1, 3, 3, 0, 0);
		renderer.onStylusEvent();
		assertEquals(asList("nativeStylusEvent[0, 1, 1, 0]", "nativeStylusEvent[0, 2, 2, 1]"), calls);
		renderer.onStylusEvent();
		assertEquals("nativeStylusEvent[1, 3, 3, 0]", calls.get(2));
		renderer.enqueueAccelerometerEvent(1, 2, 3);
		renderer.enqueueAccelerometerEvent(4, 5, 6);
		renderer.onAccelerometerEvent();
		assertEquals(asList("nativeAccelerometerEvent[1.0, 2.0, 3.0]"), calls.subList(3, calls.size()));
	}
}
