/*
 * Checks PersonalCenterActivity for a logged-in user: the scans, comments and tip-offs tabs, and
 * the edit and logout buttons. Records are created through RentadorService before the screen is
 * built, so the tabs load them from the stub server. openFirstRow serves all three tabs. It waits
 * for the tab's list, checks the row count, clicks the first data row and returns the intent that
 * was started. The test then builds that intent into the matching detail screen.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentador.cache.CacheManager;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;

import java.io.File;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends TestSupport {

	/**
	 * Product JSON stored with each scan. The price 3.5 must appear as "3.5元" on the scan result
	 * and as "3.5 元" on the tip-off detail.
	 */
	static final String PRODUCT = "{\"eCode\":\"6901234567892\",\"copName\":\"上海橙园饮料有限公司\",\"price\":3.5,\"area\":\"上海\","
			+ "\"country\":\"中国\",\"copCode\":\"69012345\",\"state\":\"已注册\"}";

	/** Clicks the first row of a tab once it has loaded and returns the screen it opened. */
	static Intent openFirstRow(PersonalCenterActivity center, final int index, int count) throws Exception {
		// The fragment at index is cast to PersonalFootprintFragment, so all three tabs must be of
		// that class. Its xlist is null until the fragment's view exists, which is why the wait
		// checks for null first.
		final PersonalFootprintFragment tab = (PersonalFootprintFragment) center.fragmentsList.get(index);
		waitFor(() -> tab.xlist != null && rows(tab.xlist) >= 0);
		assertEquals(count, rows(tab.xlist));
		tab.xlist.performItemClick(null, tab.xlist.getHeaderViewsCount(), 0);
		return shadowOf(center).getNextStartedActivity();
	}

	@Test
	public void theTabsListTheUsersScansCommentsAndTipoffsPagedAndOpenTheirDetails() throws Exception {
		final User user = loggedInUser();
		final RentadorService service = new RentadorService();
		final String id = String.valueOf(user.getUserId());
		// Eleven scans are one more than a page of ten, so the tab first shows 10 rows and loading
		// more must reach 11.
		for (int i = 0; i < 11; i++) {
			call(cb -> service.submitQRCode(id, "2026-12-01 10:00:00", "上海", null, null, PRODUCT, cb));
		}
		call(cb -> service.submitComment(id, "6901234567892", "味道不错", "2026-12-02 10:00:00", "上海",
				new TreeMap<String, File>(), cb));
		call(cb -> service.submitTipoff("6901234567892", user.getUserId(), "包装可疑", "上海", new TreeMap<String, File>(), cb));

		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals(user.getUserName(), text(center, R.id.username));

		Intent scan = openFirstRow(center, 0, 10);
		final PersonalFootprintFragment scans = (PersonalFootprintFragment) center.fragmentsList.get(0);
		loadMoreAfterAFailure(scans.xlist, 11);
		ScanfResultActivity result = Robolectric.buildActivity(ScanfResultActivity.class, scan).setup().get();
		assertEquals("3.5元", text(result, R.id.product_price));
		assertEquals("上海橙园饮料有限公司", text(result, R.id.product_firm_name));

		// Clicking a tab header switches fragments; the tabs at indexes 1 and 2 each hold the
		// single comment or tip-off created above.
		center.findViewById(R.id.mycomment).performClick();
		Intent comment = openFirstRow(center, 1, 1);
		CommentDetailActivity commentDetail = Robolectric.buildActivity(CommentDetailActivity.class, comment).setup().get();
		assertEquals("味道不错", text(commentDetail, R.id.comment_txt));
		assertEquals("上海橙园饮料有限公司", text(commentDetail, R.id.product_firm_name));

		center.findViewById(R.id.mytipoff).performClick();
		Intent tipoff = openFirstRow(center, 2, 1);
		TipoffDetailActivity tipoffDetail = Robolectric.buildActivity(TipoffDetailActivity.class, tipoff).setup().get();
		assertEquals("包装可疑", text(tipoffDetail, R.id.comment_txt));
		assertEquals("3.5 元", text(tipoffDetail, R.id.product_price));
	}

	@Test
	public void editOpensTheEditorAndLogoutForgetsTheUser() throws Exception {
		loggedInUser();
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.edit_btn).performClick();
		assertEquals(UpdateAccountActivity.class.getName(), started(center));
		// Logout must clear the cached user and finish the screen.
		center.findViewById(R.id.logout_btn).performClick();
		assertNull(CacheManager.getInstance().cachedUser());
		assertTrue(center.isFinishing());
	}
}
