/*
 * Exercises MoreActivity's entries against the stub server: feedback, the four content pages, the
 * upgrade check and the about screen. Each test builds the activity and calls a click handler
 * directly with a null view. It then inspects the intent that was started, the latest toast or
 * dialog, or the screen built from that intent. Login state comes from loggedInUser, and
 * StubServer.stop is used to reach the failure paths.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.rentador.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends TestSupport {

	@Test
	public void feedbackNeedsALoginAndTextThenIsSent() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Without a logged-in user, feedback leads to LoginActivity, which carries the follow-up
		// screen as an action string; that string must resolve to FeedBackActivity.
		more.feedBack(null);
		Intent login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(),
				more.getPackageManager().resolveActivity(new Intent(login.getStringExtra("action")), 0).activityInfo.name);

		loggedInUser();
		more.feedBack(null);
		final FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		// An empty submission is refused locally with a toast and the screen stays open; only
		// after text is typed does submit finish the activity with the success toast.
		feedBack.submit(null);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedBack.isFinishing());
		AccountTest.type(feedBack, R.id.content_txt, "希望增加更多商品");
		feedBack.submit(null);
		waitFor(() -> feedBack.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFourPagesComeFromTheServerByTagAndUpgradeShowsItsDialog() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.appDeclare(null);
		more.aboutOurs(null);
		more.incentivePolicy(null);
		more.userNotify(null);
		// Robolectric hands back started intents most recent first, so the loop runs from tag 4
		// (userNotify) down to tag 1 (appDeclare). The handlers therefore map, in call order, to
		// tags 1 through 4.
		for (int tag = 4; tag >= 1; tag--) {
			Intent page = shadowOf(more).getNextStartedActivity();
			assertEquals(tag, page.getIntExtra("tag", 0));
			// Only the tag 3 page is built; its body must arrive through loadDataWithBaseURL once
			// the server answers.
			if (tag == 3) {
				MixConetentActivity mix = Robolectric.buildActivity(MixConetentActivity.class, page).setup().get();
				assertEquals("奖励政策", text(mix, R.id.title));
				final ShadowWebView web = shadowOf((WebView) mix.findViewById(R.id.webview));
				waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
				assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>奖励政策</h3>"));
			}
		}
		// With the server down, the same page must end in the load-failure toast instead of a
		// body.
		StubServer.stop();
		Robolectric.buildActivity(MixConetentActivity.class, new Intent().putExtra("tag", 3)).setup();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The upgrade check runs after the server has stopped and must still show the
		// already-latest-version dialog.
		more.upgrade(null);
		idle();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
				.contains("小查兵客户端1.0，已是最新版本"));
	}

	@Test
	public void aboutShowsTheAboutText() {
		AboutOursActivity about = Robolectric.buildActivity(AboutOursActivity.class).setup().get();
		assertTrue(text(about, R.id.text).contains("小查兵是一款"));
	}
}
