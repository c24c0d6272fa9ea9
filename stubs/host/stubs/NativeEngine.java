// Stand-in for the native engine (libstlport_shared, libClawApp; a whole engine, not rebuilt): a
// Robolectric shadow of the classes with native methods, registered in robolectric.properties. It
// records each native call with its arguments, in order, and prints it. No engine logic.
package stubs;

import com.Nornetia.Android.ClawActivity;
import com.melnezo.mewantbamboo.Game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The native methods of ClawRenderer, ClawActivity and Game get Java bodies here that only append
 * "name[arguments]" to calls. For example, nativePurchasingFailed(17, 0) becomes
 * "nativePurchasingFailed[17, 0]". No native code runs.
 */
@Implements(className = "com.Nornetia.Android.ClawRenderer", isInAndroidSdk = false)
public class NativeEngine
{
	// what reached the engine, as "name[arguments]"
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args)
	{
		String call = name + Arrays.toString(args);
		System.out.println("engine <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void nativeInit(String filesDir, String externalDir, int initWidth, int initHeight)
	{
		record("nativeInit", filesDir, externalDir, initWidth, initHeight);
	}

	@Implementation
	protected static void nativeResize(int w, int h)
	{
		record("nativeResize", w, h);
	}

	@Implementation
	protected static void nativeRedraw()
	{
		record("nativeRedraw");
	}

	@Implementation
	protected static void nativeRender()
	{
		record("nativeRender");
	}

	@Implementation
	protected static void nativeStylusEvent(int event, int x, int y, int button)
	{
		record("nativeStylusEvent", event, x, y, button);
	}

	@Implementation
	protected static void nativeAccelerometerEvent(float x, float y, float z)
	{
		record("nativeAccelerometerEvent", x, y, z);
	}

	@Implementation
	protected static void nativeKeyEvent(int ev, int keyCode)
	{
		record("nativeKeyEvent", ev, keyCode);
	}

	@Implementation
	protected static void nativePause()
	{
		record("nativePause");
	}

	@Implementation
	protected static void nativeResume()
	{
		record("nativeResume");
	}

	@Implementation
	protected static void nativeRestoreGL()
	{
		record("nativeRestoreGL");
	}

	@Implements(value = ClawActivity.class, isInAndroidSdk = false)
	public static class ShadowClawActivity extends ShadowActivity
	{
		@Implementation
		protected static void nativeFillAndroidFD(FileDescriptor fd, int offset, int length)
		{
			record("nativeFillAndroidFD", fd.valid(), offset, length);
		}
	}

	@Implements(value = Game.class, isInAndroidSdk = false)
	public static class ShadowGame extends ShadowClawActivity
	{
		@Implementation
		protected static void nativePurchasingFailed(int productID, int errorType)
		{
			record("nativePurchasingFailed", productID, errorType);
		}

		@Implementation
		protected static void nativePurchasingCompleted(int productID)
		{
			record("nativePurchasingCompleted", productID);
		}

		@Implementation
		protected static void nativePurchasingCanceled(int productID)
		{
			record("nativePurchasingCanceled", productID);
		}

		@Implementation
		protected static void nativeEarnedTapPoints(int amount)
		{
			record("nativeEarnedTapPoints", amount);
		}
	}
}
