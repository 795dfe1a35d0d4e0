package com.bp.sdkmini.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniListener;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.FullscreenActivity;
import com.bp.sdkmini.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BPMiniForumActivityTest {

	private final BPMiniPlatformEntry entry = BPMiniPlatformEntry.getInstance();
	private Activity game;
	/**
	 * JUnit makes a new instance for each test, so the count starts at 0 in every test.
	 */
	private int exits = 0;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		BPMiniCommon.setGameId(game, "g1");
		entry.BPMiniPlaformExit(new BPMiniListener() {
			@Override
			public void callback(String what) {
				exits++;
			}
		});
	}

	// the screen the game's call opens
	private BPMiniForumActivity open() {
		// Consumes one started intent, so each BPAccess call is followed by exactly one open().
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(BPMiniForumActivity.class, intent).setup().get();
	}

	private static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.bp_forum_webview)).getLastLoadedUrl();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
	}

	// jobs 7 and 8: the forum and strategy pages load this game's URL; leaving calls the exit listener
	@Test
	public void forumAndStrategyPages() {
		entry.BPAccessForum(game);
		BPMiniForumActivity forum = open();
		assertEquals("论坛", title(forum));
		// gameId=g1 is the id set in setUp.
		assertTrue(url(forum).startsWith("https://") && url(forum).contains("auto.php?action=login&gameId=g1"));
		forum.findViewById(R.id.tv_go_back).performClick();
		assertTrue(forum.isFinishing());
		assertEquals(1, exits);

		entry.BPAccessStrategy(game);
		BPMiniForumActivity strategy = open();
		assertEquals("攻略", title(strategy));
		assertTrue(url(strategy).startsWith("https://") && url(strategy).contains("html/game/raiders/index.html?gameId=g1"));
		strategy.onBackPressed();
		assertTrue(strategy.isFinishing());
		assertEquals(2, exits);
	}

	// job 7: a redirect of the forum adds no page to go back to; a link of another scheme opens outside
	@Test
	public void forumLinks() {
		entry.BPAccessForum(game);
		BPMiniForumActivity forum = open();
		WebView web = (WebView) forum.findViewById(R.id.bp_forum_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "https://bbs.gamesite.example/forum.php?gameId=g1"));
		assertFalse(web.canGoBack());
		// True means the WebView does not load the link; it goes out instead as an ACTION_VIEW
		// intent with the same URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(forum).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	// job 7: a game that passes its application context gets the forum too
	@Test
	public void forumFromApplicationContext() {
		entry.BPAccessForum(game.getApplication());
		// A call with the application context starts the screen from the application, so the
		// intent is taken from there.
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("论坛", title(Robolectric.buildActivity(BPMiniForumActivity.class, intent).setup().get()));
	}

	// job 4: the SDK's screens request the orientation the game chose
	@Test
	public void screenOrientation() {
		// Each row holds the orientation passed to the SDK, then the one the opened screen must
		// request.
		int[][] cases = { { BPMiniPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE },
				{ BPMiniPlatformEntry.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT },
				{ BPMiniPlatformEntry.SCREEN_ORIENTATION_AUTO, ActivityInfo.SCREEN_ORIENTATION_SENSOR } };
		// The orientation is set before each open, and each round opens a new screen.
		for (int[] c : cases) {
			entry.BPSetScreenOritation(game, c[0]);
			entry.BPAccessForum(game);
			assertEquals(c[1], open().getRequestedOrientation());
		}
	}
}
