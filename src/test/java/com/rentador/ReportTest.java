/*
 * Follows comments and tip-offs on a scanned product from the result screen to the server, and
 * back into the lists that show them; it also covers the list of answered tip-offs. ownCodeResult
 * opens ScanfResultActivity on ScanTest's own code. afterLogin completes the login screen that an
 * action started and builds the screen that login forwards to. items runs a RentadorService search
 * and pulls out its item rows, and pull drags a list to start its refresh. Records are read back
 * from the stub server through the same service the app uses.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentador.pojo.User;
import com.rentador.service.RentadorService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Comments, tip-offs and the answers to tip-offs. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends TestSupport {

	static ScanfResultActivity ownCodeResult() {
		// The intent carries isNeedSync false, unlike ScanTest's sync test, which passes true and
		// waits for the synced toast.
		return Robolectric.buildActivity(ScanfResultActivity.class, ScanTest.ownCode(false)).setup().get();
	}

	static String resolved(Activity from, Intent intent) {
		// Returns the activity class that the manifest maps the intent to, so a destination can be
		// checked without starting it; if nothing matches, resolveActivity returns null and this
		// throws NullPointerException.
		return from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	/** Logs in on the login screen that from started; the action it follows must lead to target. */
	static <T extends Activity> T afterLogin(Activity from, String name, Class<T> target) throws Exception {
		// The screen that from started must be the login screen; AccountTest.loginAs fills it with
		// name and PASSWORD.
		final LoginActivity login = AccountTest.loginAs(shadowOf(from).getNextStartedActivity(), name, PASSWORD);
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(target.getName(), resolved(login, next));
		// The forwarded intent is first checked to resolve to target, then pinned to it with
		// setClassName before the screen is built.
		return Robolectric.buildActivity(target, next.setClassName(login, target.getName())).setup().get();
	}

	@SuppressWarnings("unchecked")
	static List<HashMap<String, Object>> items(TestSupport.Call query) throws Exception {
		// The search result must be a map whose items entry is a list of row maps; any other shape
		// fails with ClassCastException.
		return (List<HashMap<String, Object>>) ((Map<?, ?>) call(query)).get("items");
	}

	@Test
	public void aCommentWithPhotoAndAddressReachesMyCommentsAndAllComments() throws Exception {
		final User user = loggedInUser();
		// Location permissions and a last known network location are set so the comment screen can
		// fill its address; the wait below expects the address that the stub server returns for
		// these coordinates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		ScanfResultActivity result = ownCodeResult();
		result.comment(null);
		final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(result).getNextStartedActivity()).setup().get();
		waitFor(() -> "中国上海市黄浦区人民大道200号".equals(text(comment, R.id.location)));

		comment.findViewById(R.id.camera).performClick();
		// The camera button starts an activity for result; answerWithAPhoto answers that request,
		// and one thumbnail must then be attached.
		Intent camera = shadowOf(comment).getNextStartedActivityForResult().intent;
		answerWithAPhoto(comment, camera);
		assertEquals(1, ((ViewGroup) comment.findViewById(R.id.attachement_file)).getChildCount());

		AccountTest.type(comment, R.id.message, "很好喝");
		comment.submit(null);
		waitFor(() -> comment.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The same comment must come back first from both the user's own search and
		// searchAllComments, with identical fields.
		HashMap<String, Object> mine = items(cb -> new RentadorService().searchComments(1, 10, user.getUserId(), cb)).get(0);
		assertEquals("很好喝", mine.get("discussContent"));
		assertEquals("6911111111116", mine.get("eCode"));
		assertEquals("中国上海市黄浦区人民大道200号", mine.get("address"));
		assertTrue(((String) mine.get("photoUrl")).startsWith("http://"));
		assertEquals(mine, items(cb -> new RentadorService().searchAllComments(1, 10, cb)).get(0));
		// an answer with a single result gives its address
		assertEquals("东海", call(cb -> new RentadorService().searchAddress(125.0, 30.0, cb)));
	}

	@Test
	public void anEmptyCommentIsNotSentAndLoginLeadsOnToTheCommentScreen() throws Exception {
		ScanfResultActivity result = ownCodeResult();
		result.comment(null);
		// Before login, the comment button leads to LoginActivity, whose action extra must resolve
		// to CommentActivity so that login continues there.
		Intent login = shadowOf(result).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CommentActivity.class.getName(), resolved(result, new Intent(login.getStringExtra("action"))));

		loggedInUser();
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
		// A blank message is refused with a toast and the screen stays open.
		comment.submit(null);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void aTipoffAfterLoginReachesMyTipoffsAndItsDetail() throws Exception {
		String name = registeredUser();
		ScanfResultActivity result = ownCodeResult();
		result.tipoff(null);
		final TipoffActivity tipoff = afterLogin(result, name, TipoffActivity.class);
		assertEquals("举报", text(tipoff, R.id.title));
		AccountTest.type(tipoff, R.id.message, "疑似假冒");
		tipoff.submit(null);
		waitFor(() -> tipoff.isFinishing());

		// The user logged in through the screen, so the id is read from the cache that login
		// filled.
		final int userId = ((User) com.rentador.cache.CacheManager.getInstance().cachedUser()).getUserId();
		HashMap<String, Object> mine = items(cb -> new RentadorService().searchTipOff(1, 10, userId, cb)).get(0);
		assertEquals("疑似假冒", mine.get("reportContent"));
		// scanContent is stored as a JSON string, so it is parsed before the product code is
		// checked.
		assertEquals("6911111111116", new JSONObject((String) mine.get("scanContent")).getString("eCode"));
		// The detail screen receives the whole row map as its tipoff extra.
		TipoffDetailActivity detail = Robolectric.buildActivity(TipoffDetailActivity.class,
				new Intent().putExtra("tipoff", mine)).setup().get();
		assertEquals("疑似假冒", text(detail, R.id.comment_txt));
	}

	@Test
	public void answeredTipoffsAreListedAfterLoginWithTheirAnswerAndOpenTheFullReport() throws Exception {
		String name = registeredUser();
		final User user = serverUser(name, PASSWORD);
		final RentadorService service = new RentadorService();
		// Only the tip-off submitted before answerReports gets that answer; the one submitted
		// after is still unanswered, so the answered list is expected to show exactly 1 row.
		call(cb -> service.submitTipoff("6901234567892", user.getUserId(), "标签造假", "上海", new TreeMap<String, File>(), cb));
		server.answerReports(user.getUserId(), "已立案调查");
		call(cb -> service.submitTipoff("6909876543210", user.getUserId(), "尚未答复", "广州", new TreeMap<String, File>(), cb));

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.tipOffBack(null);
		final TipoffBackActivity back = afterLogin(more, name, TipoffBackActivity.class);
		waitFor(() -> rows(back.xlist) == 1);
		back.xlist.performItemClick(null, back.xlist.getHeaderViewsCount(), 0);
		TipoffBackDetail detail = Robolectric.buildActivity(TipoffBackDetail.class,
				shadowOf(back).getNextStartedActivity()).setup().get();
		assertEquals("已立案调查", text(detail, R.id.message));
		assertTrue(text(detail, R.id.item_desc).startsWith("厂商名称:"));
		detail.findViewById(R.id.item_desc).performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(TipoffDetailActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("标签造假", ((Map<?, ?>) full.getSerializableExtra("tipoff")).get("reportContent"));

		// The second answerReports is expected to cover the nine new tip-offs and the earlier
		// unanswered one, giving 1 + 1 + 9 = 11 answered. After the refresh the first page shows
		// 10, and loading more reaches 11.
		for (int i = 0; i < 9; i++) {
			call(cb -> service.submitTipoff("6901234567892", user.getUserId(), "标签造假", "上海", new TreeMap<String, File>(), cb));
		}
		server.answerReports(user.getUserId(), "已核实");
		pull(back.xlist, 300);
		waitFor(() -> rows(back.xlist) == 10);
		loadMoreAfterAFailure(back.xlist, 11);
	}

	/** Drags the list down by dy pixels and lets go. */
	static void pull(View list, int dy) {
		// For dy 300 the events go down at y 10, move to 160 and then 310, and go up at 310, at
		// times 0, 10, 20 and 30 ms, all at x 10.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
		idle();
	}
}
