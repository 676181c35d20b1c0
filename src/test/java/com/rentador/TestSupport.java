/*
 * Each test begins in startClean with the stub server running, no cached user, and the image
 * loader and media provider that the screens need. The helpers make asynchronous app work
 * synchronous. waitFor idles the main looper until a condition holds, and call turns a
 * RentadorService callback into a return value or an exception. registeredUser, serverUser and
 * loggedInUser build on call to cache a logged-in user.
 */
package com.rentador;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.stub.StubServer;
import com.rentador.utils.SystemUtils;
import com.rentador.widget.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the tests: the stub server, a fresh logged-out state, and waiting for the app's
 * background work (requests and image loads run on their own threads).
 */
public class TestSupport {
	static final String PASSWORD = "secret1";
	/**
	 * start() always hands back the same instance, so users stored by earlier tests are still
	 * there.
	 */
	StubServer server;

	@Before
	public void startClean() throws Exception {
		// Does nothing while the server runs; it only restarts after a stop().
		server = StubServer.start();
		CacheManager.getInstance().clearUser();
		// as the start screens do
		SystemUtils.initImageLoader(RuntimeEnvironment.getApplication());
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media scanner. Android 11 and later ask it to turn a camera's file:// output
	 * address into a content address for apps that target older versions; here it keeps the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, arg comes back as a file address.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void idle() {
		// Runs only work that is already queued; answers that worker threads post later need
		// waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms for up to 15 seconds, idling the main looper before each check so that
		// callbacks posted from worker threads are delivered first.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static final List<Runnable> held = new ArrayList<Runnable>();

	/** Requests started from now on wait until release(). */
	static void hold() {
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	static void release() {
		// The executor is reset first so that tasks started by the held ones run at once. Each
		// held task then runs in queued order, and clearing the list keeps a later release() from
		// running them again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable request : held) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
		}
		held.clear();
	}

	/** Asks for the next page while the server is down, then again once it is back. */
	static void loadMoreAfterAFailure(final XListView list, final int total) throws Exception {
		StubServer.stop();
		// With the server down, the latest toast must show the failure text; after the restart,
		// the same click has to load the list up to total rows.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.start();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == total);
	}

	interface Call {
		void run(BaseCallBack callBack);
	}

	/** Answers a camera or crop request as that app does: a small image in its output file, then OK. */
	static void answerWithAPhoto(Activity screen, Intent request) throws IOException {
		FileOutputStream photo = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		photo.close();
		// No data intent comes back, so the screen must read the photo from the output address it
		// sent in the request.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
	}

	/** Runs one RentadorService call and returns what its callback got. */
	static Object call(Call call) throws Exception {
		// Null in box means no answer yet, so a success that delivers null would end in a timeout.
		final Object[] box = new Object[1];
		call.run(new BaseCallBack() {
			@Override
			public void success(Object t) {
				box[0] = t;
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				box[0] = error;
			}
		});
		waitFor(() -> box[0] != null);
		if (box[0] instanceof com.rentador.http.Error) {
			throw ((com.rentador.http.Error) box[0]).exception;
		}
		return box[0];
	}

	/** Registers a new user on the stub server and returns the name; the password is PASSWORD. */
	static String registeredUser() throws Exception {
		final User user = new User();
		// The name must be new, because the server keeps users across tests and refuses a name
		// that is already taken.
		user.setUserName("user" + System.nanoTime());
		user.setPassword(PASSWORD);
		user.setPhone("13800138000");
		user.setSex("男");
		call(cb -> new RentadorService().updateAccount(user, null, "N", cb));
		return user.getUserName();
	}

	/** The user the server's login answers with, or null when it refuses. */
	static User serverUser(final String name, final String password) throws Exception {
		Map<?, ?> login = (Map<?, ?>) call(cb -> new RentadorService().login(name, password, cb));
		return (Boolean) login.get("result") ? (User) login.get("user") : null;
	}

	/** A registered user, logged in and cached as LoginActivity does. */
	static User loggedInUser() throws Exception {
		User cached = serverUser(registeredUser(), PASSWORD);
		// The stub's login answer leaves out the password, so it is set back before caching; a
		// refused login fails here on null.
		cached.setPassword(PASSWORD);
		CacheManager.getInstance().cacheUser(cached);
		return cached;
	}

	/** Rows of a loaded list without its header and footer, or -1 before it has loaded. */
	static int rows(XListView list) {
		// The wrapped adapter's count leaves out the header and footer rows.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity consumes what it returns, so successive calls step through the
		// started screens. An explicit intent gives its class name, an implicit one gives its
		// action, and null means none is left.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}
}
