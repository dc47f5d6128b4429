/*
 * Drives the memoryfruit activity under Robolectric and checks its screen, lifecycle forwarding,
 * user commands, analytics hits and pack downloads. A loopback HttpServer, set as the HTTP proxy,
 * answers each request: the static serve flag picks a zip or a 404, and the asked counter counts
 * the replies. Before each test, launch builds the activity and waits for two more replies.
 * Analytics hits are read back from the log under the GoogleAnalytics tag, and dialogs through
 * ShadowAlertDialog.
 */
package com.bratedex.memoryfruit;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.*;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class memoryfruitTest {
	/**
	 * Folders that the two packs unpack into; zipsLeft checks that neither downloaded zip is left
	 * behind.
	 */
	private static final String AD_DIR = "/sdcard/TitanGame/ad4/", PUSH_DIR = "/data/data/com.bratedex.memoryfruit/";
	private static final AtomicInteger asked = new AtomicInteger();
	private static volatile boolean serve;
	private ActivityController<memoryfruit> controller;
	private memoryfruit game;

	// The studio's server: 404, or a zip of one entry named after the URL.
	@BeforeClass
	public static void startStudio() throws IOException {
		// Port 0 lets the system pick a free port, which is then published as the proxy port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry(uri.getHost() + uri.getPath().replace(".php", "/") + uri.getQuery()));
			}
			// A length of -1 sends the 404 with no body, so the zip is built but not sent.
			exchange.sendResponseHeaders(serve ? 200 : 404, serve ? zip.size() : -1);
			if (serve)
				zip.writeTo(exchange.getResponseBody());
			// Counted after the body is written, so a waiter on asked knows the reply has gone
			// out.
			asked.incrementAndGet();
			exchange.close();
		});
		server.start();
		// Plain http connections now go through the local server, so downloads never leave the
		// machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		new File(PUSH_DIR).mkdirs();
	}

	@Before
	public void launch() throws Exception {
		int before = asked.get();
		controller = Robolectric.buildActivity(memoryfruit.class).setup();
		game = controller.get();
		// Launch triggers two downloads; waiting for both replies keeps one test's requests from
		// being counted in the next.
		waitFor(() -> asked.get() == before + 2);
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so that
		// messages posted by worker threads get handled.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String lastHit() {
		var hits = ShadowLog.getLogsForTag("GoogleAnalytics");
		// The newest entry; throws if nothing was logged under the tag.
		return hits.get(hits.size() - 1).msg;
	}

	private void assertOpensMarket(String uri, String category) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(uri, market.getDataString());
		assertTrue(lastHit().startsWith("event " + category + ",fullverion,0|version=1.0|id="));
	}

	private static boolean zipsLeft() {
		return new File(AD_DIR + "android.zip").exists() || new File(PUSH_DIR + "ad_push_stage.zip").exists();
	}

	@Test
	public void launchShowsTheGameScreen() {
		Cocos2dxGLSurfaceView gl = game.findViewById(R.id.game_gl_surfaceview);
		assertSame(game.findViewById(R.id.textField), gl.textField);
		assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals("com.bratedex.memoryfruit", memoryfruit.packageName);
		// After launch, the dispatch-period setting is the newest analytics log entry.
		assertEquals("dispatchPeriod 30", lastHit());
	}

	@Test
	public void pauseAndResumeReachTheGlView() {
		Cocos2dxGLSurfaceView gl = game.findViewById(R.id.game_gl_surfaceview);
		controller.pause();
		assertTrue(gl.paused);
		controller.resume();
		assertFalse(gl.paused);
	}

	@Test
	public void userCommandsHideAndShowTheAd() {
		View ad = game.findViewById(R.id.adView);
		game.OnUserCmd("hide_ad");
		assertEquals(View.INVISIBLE, ad.getVisibility());
		game.OnUserCmd("show_ad");
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void fullVersionOfferOpensTheMarket() {
		game.OnUserCmd("fullversion");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Full Version", dialog.getTitle());
		assertEquals("1. 60 levels\n2. No ads", dialog.getMessage());
		assertOpensMarket("market://details?id=com.bratedex.paradise", "fullversion");
	}

	@Test
	public void exitPromptOffersExitAndRate() {
		game.OnUserCmd("exit");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Memory Match", shadowOf(dialog).getTitle());
		assertEquals("Exit", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		assertOpensMarket("market://details?id=com.bratedex.memoryfruit", "exit");
	}

	@Test
	public void analyticsPageSendsTheView() {
		game.OnAnalyticsPage("menu");
		assertEquals("view /menu", lastHit());
	}

	@Test
	public void analyticsEventAddsVersionIdAndTimeAndIgnoresMalformedParams() {
		game.OnAnalyticsEvent("cat,act,label");
		String hit = lastHit();
		// The label gets the suffix |version=1.0|id=…|time=yyyy-MM-dd HH:mm:ss, and the value is
		// 0.
		assertTrue(hit, hit.matches("event cat,act,label\\|version=1\\.0\\|id=[^|]+\\|time=\\d{4}(-\\d\\d){2} \\d\\d(:\\d\\d){2},0"));
		game.OnAnalyticsEvent("cat,act");
		// A parameter with only two parts logs nothing, so the newest hit is still the same String
		// object.
		assertSame(hit, lastHit());
	}

	@Test
	public void launchDownloadsAndUnpacksBothPacks() throws Exception {
		File more = new File(AD_DIR + "www.studio.example/amorehd/app=com.bratedex.memoryfruit");
		File push = new File(PUSH_DIR + "www.studio.example/apjigsaw/app=com.bratedex.memoryfruit");
		// Files go before their folders because File.delete fails on a folder that is not empty,
		// so this launch has to create all of them again.
		for (File f : new File[] {more, push, more.getParentFile(), push.getParentFile()})
			f.delete();
		serve = true;
		try {
			// Launches a second time, after the one from @Before, this time with zips served;
			// serve is reset in finally so later tests get 404s again.
			launch();
		} finally {
			serve = false;
		}
		waitFor(() -> more.exists() && push.exists());
		// After unpacking, the downloaded zips are gone.
		assertFalse(zipsLeft());
	}

	@Test
	public void failedDownloadsPrintTheirTraceAndLeaveNoFile() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Autoflush makes each printed trace visible at once, while waitFor polls the captured
		// text.
		System.setErr(new PrintStream(err, true));
		try {
			launch();
			waitFor(() -> err.toString().contains("amorehd.php") && err.toString().contains("apjigsaw.php"));
		} finally {
			System.setErr(stderr);
		}
		// After the 404s, no partly written zip remains.
		assertFalse(zipsLeft());
	}
}
