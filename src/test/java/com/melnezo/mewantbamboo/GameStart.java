package com.melnezo.mewantbamboo;

import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.playSurface;
import static com.melnezo.mewantbamboo.GameHarness.touch;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeEngine;

/**
 * Starts the game under Robolectric with the stand-ins, plays the GL surface's part, touches the
 * screen with two fingers, presses and releases a key; the engine stand-in prints each call that
 * reaches it. An example, not a test: its name keeps it out of mvn test. Run it with
 * mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void play() throws Exception
	{
		Game game = launch().get();
		playSurface(480, 800);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 400);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 400);
		game.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		game.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// the GL thread hands on the input
		for (int i = 0; i < 100 && !NativeEngine.calls.contains("nativeKeyEvent[0, 23]"); ++i)
		{
			Thread.sleep(10);
		}
	}
}
