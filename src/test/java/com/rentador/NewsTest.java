/*
 * Covers NewsCenterActivity: the paged official news list with its detail screen, and the
 * all-comments tab with comment detail and full-size photo. Data is put on the stub server through
 * RentadorService before the screen is built. Loading is asynchronous, so the tests wait on the
 * list's row count. Each detail screen is built from the intent the list click started, so a row's
 * data reaches it only through that intent.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestSupport {

	@Test
	public void officialNewsArePagedAndOpenTheirDetail() throws Exception {
		final NewsCenterActivity news = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
		// The first page holds 10 rows; loadMoreAfterAFailure is then given 12 as the expected
		// total, after which the footer content must be gone.
		waitFor(() -> rows(news.xlist) == 10);
		loadMoreAfterAFailure(news.xlist, 12);
		assertEquals(View.GONE, news.xlist.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Passing the header count as the position makes the click land on the first data row
		// rather than on a header.
		news.xlist.performItemClick(null, news.xlist.getHeaderViewsCount(), 0);
		Intent next = shadowOf(news).getNextStartedActivity();
		OfficialNewsDetailActivity detail = Robolectric.buildActivity(OfficialNewsDetailActivity.class, next).setup().get();
		assertEquals("春节前食品安全专项检查启动", text(detail, R.id.news_title));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("<p>春节前食品安全专项检查启动。</p>"));
	}

	@Test
	public void allCommentsTabShowsEveryonesCommentsAndTheirPhotos() throws Exception {
		final User user = loggedInUser();
		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		// Only the four PNG signature bytes are written, which gives submitComment a small file to
		// attach as photo0.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		final TreeMap<String, File> files = new TreeMap<String, File>();
		files.put("photo0", photo);
		call(cb -> new RentadorService().submitComment(String.valueOf(user.getUserId()), "6909876543210", "饼干很脆",
				"2026-12-03 09:00:00", "广州", files, cb));

		final NewsCenterActivity news = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
		waitFor(() -> rows(news.xlist) == 10);
		View commentsTab = ((ViewGroup) news.findViewById(R.id.tabswitcher)).getChildAt(1);
		// Stopping the server before switching tabs makes the first comments load fail; the
		// failure toast must show and the news rows must still be cleared.
		StubServer.stop();
		commentsTab.performClick();
		waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
		// no news rows are left under the comments tab
		assertEquals(news.xlist.getHeaderViewsCount() + news.xlist.getFooterViewsCount(), news.xlist.getAdapter().getCount());
		StubServer.start();
		commentsTab.performClick();
		// Once the server is back, a second click on the same tab must swap in AllCommentsAdapter
		// and fill it with rows.
		waitFor(() -> news.adapter instanceof com.rentador.adapter.AllCommentsAdapter && rows(news.xlist) > 0);
		news.xlist.performItemClick(null, news.xlist.getHeaderViewsCount(), 0);
		CommentDetailActivity detail = Robolectric
				.buildActivity(CommentDetailActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		assertEquals("饼干很脆", text(detail, R.id.comment_txt));
		assertEquals(user.getUserName(), text(detail, R.id.comment_user));
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.attachement_file);
		assertEquals(1, photos.getChildCount());
		photos.findViewById(R.id.thumbnail).performClick();
		Intent shower = shadowOf(detail).getNextStartedActivity();
		// The path handed to the image screen points back at the stub server over http, not at the
		// local temp file.
		assertTrue(shower.getStringExtra("path").startsWith("http://127.0.0.1"));
		ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class, shower).setup().get();
		// Tapping the large picture must close the image screen.
		image.findViewById(R.id.bigpic).performClick();
		assertTrue(image.isFinishing());
	}
}
