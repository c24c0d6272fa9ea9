/*
 * Tests the featured-app offer. A TapjoyFeaturedAppObject is handed to TapjoyConnect before
 * launch, the game downloads the offer's icons from a local HTTP server, and then shows the offer
 * in a view over the game. The server records each requested path in mRequests and answers only
 * /icon.png, so each test decides which icons are missing through the URLs it offers. The
 * downloads run off the main thread, so the tests wait on the request count and on isAvailable
 * before they read bitmaps or show the offer. After each test the offer is cleared and the server
 * stopped.
 */
package com.melnezo.mewantbamboo;

import static com.melnezo.mewantbamboo.GameHarness.launch;
import static com.melnezo.mewantbamboo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stubs.NativeEngine.calls;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeaturedAppTest
{
	private HttpServer mIcons;
	/**
	 * A CopyOnWriteArrayList, because the server's thread adds to it while the test thread reads
	 * its size.
	 */
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();

	// serves /icon.png; any other path is missing
	@Before
	public void serveIcons() throws Exception
	{
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/tj_earn_eng.png"));
		// Port 0 lets the system pick a free port; launchWithOffer reads it back for the URLs.
		mIcons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mIcons.createContext("/", exchange -> {
			mRequests.add(exchange.getRequestURI().getPath());
			boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
			// For a 404 the length is -1, which HttpServer treats as a response with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			exchange.getResponseBody().write(found ? png : new byte[0]);
			exchange.close();
		});
		mIcons.start();
	}

	@After
	public void stop()
	{
		// Clears the offer so that a later launch starts without one.
		TapjoyConnect.offerFeaturedApp(null);
		mIcons.stop(0);
	}

	private Game launchWithOffer(String mediumIcon, String icon, String redirectURL) throws Exception
	{
		String base = "http://127.0.0.1:" + mIcons.getAddress().getPort();
		TapjoyFeaturedAppObject offer = new TapjoyFeaturedAppObject();
		offer.name = "Panda Run";
		offer.amount = 50;
		offer.mediumIconURL = base + mediumIcon;
		offer.iconURL = base + icon;
		offer.redirectURL = redirectURL;
		TapjoyConnect.offerFeaturedApp(offer);
		Game game = launch().get();
		// The expected request count follows from the icons offered: a found medium icon means one
		// request, while a missing one, as with "/medium.png" answered 404, is followed by a
		// request for the small icon, two in all.
		waitFor(() -> mRequests.size() == (mediumIcon.equals("/icon.png") ? 1 : 2));
		return game;
	}

	private Game showOffer(String redirectURL) throws Exception
	{
		Game game = launchWithOffer("/icon.png", "/icon.png", redirectURL);
		// Availability is set after the downloads finish, so it is waited for separately from the
		// request count.
		waitFor(() -> FeaturedAppManager.getInstance().isAvailable());
		Game.ShowFeaturedApp();
		// Runs the work that ShowFeaturedApp posted, so the offer view is in the window before its
		// texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void offerShowsOverTheGameAndEarnOpensIt() throws Exception
	{
		Game game = showOffer("http://127.0.0.1/offer");
		assertNotNull(FeaturedAppManager.getInstance().getMediumIconBitmap());
		assertEquals("EARN FREE COINS", text(game.getWindow().getDecorView(), R.id.tj_header));
		// The amount of 50 appears in the description as "Earn 50 Coins".
		assertEquals("Earn 50 Coins", text(game.getWindow().getDecorView(), R.id.descripion2));
		assertEquals("Panda Run", text(game.getWindow().getDecorView(), R.id.tj_bar_text));
		// The earn button opens redirectURL through an ACTION_VIEW intent.
		game.findViewById(R.id.imageButton1).performClick();
		Intent offer = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/offer"), offer.getData());
	}

	@Test
	public void loaderThreadEnds() throws Exception
	{
		showOffer("");
		// Polls until no thread is running code of FeaturedAppManager's nested or anonymous
		// classes, whose names start with "FeaturedAppManager$"; waitFor fails after about 500
		// tries.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(FeaturedAppManager.class.getName() + "$")));
	}

	@Test
	public void earnedPointsReachTheEngine()
	{
		launch();
		// Points earned reach the engine with no offer involved.
		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(30);
		assertEquals(Arrays.asList("nativeEarnedTapPoints[30]"), calls);
	}

	@Test
	public void smallIconStandsInForAMissingMediumOne() throws Exception
	{
		// The medium icon is missing (404) and the small one is found, so only the small bitmap is
		// set.
		launchWithOffer("/medium.png", "/icon.png", "");
		waitFor(() -> FeaturedAppManager.getInstance().isAvailable());
		assertNull(FeaturedAppManager.getInstance().getMediumIconBitmap());
		assertNotNull(FeaturedAppManager.getInstance().getSmallIconBitmap());
	}

	@Test
	public void withoutIconsNoOfferIsAvailable() throws Exception
	{
		launchWithOffer("/medium.png", "/small.png", "");
		// With both icons missing there is no condition to wait for, so a fixed pause gives the
		// downloads time to fail.
		Thread.sleep(300);
		assertFalse(FeaturedAppManager.getInstance().isAvailable());
	}

	@Test
	public void chineseLocalesGetTheirTexts() throws Exception
	{
		Game game = showOffer("");
		try
		{
			// The texts are looked up when the view is inflated, so each locale needs a fresh
			// layout: Traditional Chinese first, then Simplified Chinese.
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			View offer = LayoutInflater.from(game).inflate(R.layout.featured_app, null);
			assertEquals("獲得免費金幣", text(offer, R.id.tj_header));
			assertEquals("獲得50金幣", text(offer, R.id.descripion2));
			Locale.setDefault(Locale.CHINA);
			offer = LayoutInflater.from(game).inflate(R.layout.featured_app, null);
			assertEquals("获得免费金币", text(offer, R.id.tj_header));
			assertEquals("获得50金币", text(offer, R.id.descripion2));
		}
		finally
		{
			// Restores US so that the tests which follow see the English texts again.
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void emptyRedirectOpensNothing() throws Exception
	{
		Game game = showOffer("");
		game.findViewById(R.id.imageButton1).performClick();
		// With an empty redirectURL the earn button starts no activity.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
