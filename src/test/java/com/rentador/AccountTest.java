/*
 * Drives the login, registration, profile-edit and password-change screens under Robolectric
 * against a real HTTP server, asserting on toasts, dialogs, started activities, the cached user
 * and the server's stored accounts. Each screen's action method is called with a null view, as a
 * click would call it.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.rentador.cache.CacheManager;
import com.rentador.pojo.User;
import com.rentador.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The Intent may be null, for a plain login, or may carry a follow-up action. Fields are typed
	 * in before login is called.
	 */
	static LoginActivity loginAs(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.username, name);
		type(login, R.id.pwd, password);
		login.login(null);
		return login;
	}

	@Test
	public void loginCachesTheUserAndOpensThePersonalCenter() throws Exception {
		String name = registeredUser();
		final LoginActivity login = loginAs(null, name, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals(PersonalCenterActivity.class.getName(), started(login));
		assertEquals(name, CacheManager.getInstance().cachedUser().getUserName());
		assertEquals(PASSWORD, CacheManager.getInstance().cachedUser().getPassword());
		// Checks every log line, including the request failures that HttpClientAsync logs, to make
		// sure the password is never written to the log.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(String.valueOf(log.msg).contains(PASSWORD));
		}
	}

	@Test
	public void aBusyOrStoppedServerFailsTheLoginAfterItsProgressDialog() throws Exception {
		StubServer.stop();
		final CountDownLatch answer = new CountDownLatch(1);
		HttpServer busy = HttpServer.create(
				new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("rentador.host")).getPort()), 0);
		// Each request blocks until the latch opens, so the progress dialog can be checked while
		// the request is still open; after that a 503 with no body is returned.
		busy.createContext("/", ex -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		busy.start();
		try {
			loginAs(null, "anyone", PASSWORD);
			final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// Opening the latch lets the 503 through. The login must then show its failure toast
			// and close the dialog.
			answer.countDown();
			waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(dialog.isShowing());
		} finally {
			busy.stop(0);
		}
		// Clearing toasts means the wait below sees a new toast. With nothing listening on the
		// port, this login also fails, and no user is cached.
		ShadowToast.reset();
		loginAs(null, "anyone", PASSWORD);
		waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(CacheManager.getInstance().cachedUser());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheActionIsFollowedAfterLogin() throws Exception {
		String name = registeredUser();
		loginAs(null, name, "wrong1");
		waitFor(() -> "您输入的用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(CacheManager.getInstance().cachedUser());

		// After a successful login, the "action" extra should lead to that screen, with qrcode
		// carried over.
		Intent forTipoff = new Intent().putExtra("action", "com.rentador.tipoff").putExtra("qrcode", "6901234567892");
		final LoginActivity login = loginAs(forTipoff, name, PASSWORD);
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("6901234567892", next.getStringExtra("qrcode"));
		assertEquals(TipoffActivity.class.getName(), ReportTest.resolved(login, next));
	}

	static RegisterActivity registerForm(String name, String pwd, String repwd, String tel) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.username, name);
		type(register, R.id.pwd, pwd);
		type(register, R.id.repwd, repwd);
		type(register, R.id.tel, tel);
		return register;
	}

	/** Picks an image of the media store in the avatar's source dialog; returns the crop asked for. */
	static Intent cropOfAGalleryPick(Activity screen, int avatarButton) {
		screen.findViewById(avatarButton).performClick();
		// Item 1 of the avatar source dialog is the gallery; the camera test below uses item 0.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Feeds the picked media URI back as the gallery result; the screen must then ask to crop
		// exactly that URI.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// the crop goes to the avatar's own file, not over the picked image
		assertEquals("file", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		return crop;
	}

	@Test
	public void registerWithAvatarAndNoBirthdayLogsInAndOpensThePersonalCenter() throws Exception {
		String name = "new" + System.nanoTime();
		final RegisterActivity register = registerForm(name, "abc123", "abc123", "13912345678");
		// This gallery pick only checks the crop request, which is never answered. The camera path
		// below supplies the avatar.
		cropOfAGalleryPick(register, R.id.setting_avatar);

		register.findViewById(R.id.setting_avatar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		answerWithAPhoto(register, camera);
		Intent crop = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries no data, yet an avatar must appear, so the screen has to read
		// the crop's output file rather than the result.
		shadowOf(register).receiveResult(crop, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) register.findViewById(R.id.avatar)).getDrawable());

		// No birthday was chosen, so registration must succeed without one and the server must
		// give the user a photo URL.
		register.register(null);
		waitFor(() -> register.isFinishing());
		assertEquals(PersonalCenterActivity.class.getName(), started(register));
		User cached = CacheManager.getInstance().cachedUser();
		assertEquals(name, cached.getUserName());
		assertTrue(cached.getPhotoUrl().startsWith("http://"));
	}

	@Test
	public void eachRegisterRuleShowsItsToastAndSendsNothing() throws Exception {
		// Each row breaks exactly one rule: username, birthday, Chinese characters, a length of 5
		// or 17 against 6 to 16, mismatch, a blank phone, or a phone whose second digit is 2. It
		// is paired with the toast that rule must show.
		String[][] cases = { { "", "abc123", "abc123", "13912345678", "用户名是必填项" },
				{ "a", "abc123", "abc123", "13912345678", "生日必须前于今天" },
				{ "a", "abc密码123", "abc密码123", "13912345678", "密码不能含中文字符" },
				{ "a", "abc12", "abc12", "13912345678", "密码必须6~16个字符" },
				{ "a", "abcdefghij1234567", "abcdefghij1234567", "13912345678", "密码必须6~16个字符" },
				{ "a", "abc123", "abc124", "13912345678", "密码与确认密码不一致" },
				{ "a", "abc123", "abc123", " ", "手机号是必填项" },
				{ "a", "abc123", "abc123", "12345678901", "手机号格式错误" } };
		for (String[] c : cases) {
			RegisterActivity register = registerForm(c[0], c[1], c[2], c[3]);
			// Only the birthday row sets a date, choosing a far-future year through the picker;
			// the other rows leave it empty.
			if (c[4].startsWith("生日")) {
				register.findViewById(R.id.birthday).performClick();
				idle();
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				picker.updateDate(2999, 0, 1);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
			register.register(null);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// No progress dialog means no request was sent for an invalid form.
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
	}

	@Test
	public void profileChangesAreSavedToTheServerAndTheCache() throws Exception {
		User user = loggedInUser();
		UpdateAccountActivity update = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
		assertEquals(user.getUserName(), text(update, R.id.username));
		Intent crop = cropOfAGalleryPick(update, R.id.header);
		answerWithAPhoto(update, crop);
		String renamed = user.getUserName() + "x";
		type(update, R.id.username, renamed);
		type(update, R.id.tel, "13700000000");
		((RadioButton) update.findViewById(R.id.gender_feman)).setChecked(true);
		// The date is passed in directly rather than through the picker dialog.
		update.onSelectDate("1988-08-08");
		update.update(null);
		waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13700000000", CacheManager.getInstance().cachedUser().getPhone());
		User saved = serverUser(renamed, PASSWORD);
		assertEquals("13700000000", saved.getPhone());
		assertTrue(saved.getPhotoUrl().startsWith("http://"));
		assertEquals("女", saved.getSex());
		// The server must have stored every edited field, including the female radio choice as
		// "女".
		assertEquals("1988-08-08", saved.getBirthday());
	}

	@Test
	public void passwordChangeChecksTheOldPasswordThenSaves() throws Exception {
		User user = loggedInUser();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		String[][] cases = { { "notmine", "新密码newpass", "新密码newpass", "密码不能含中文字符" },
				{ "notmine", "short", "short", "密码必须6~16个字符" },
				{ "notmine", "newpass1", "newpass2", "密码与确认密码不一致" },
				{ "notmine", "newpass1", "newpass1", "原始密码输入错误" } };
		for (String[] c : cases) {
			type(reset, R.id.oldpwd, c[0]);
			type(reset, R.id.pwd, c[1]);
			type(reset, R.id.repwd, c[2]);
			reset.reset(null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// No dialog at all is expected, even for the wrong old password, so that check must
			// finish before any request.
			assertNull(ShadowDialog.getLatestDialog());
		}
		// pwd and repwd still hold "newpass1" from the last row, so only the old password changes
		// here.
		type(reset, R.id.oldpwd, PASSWORD);
		reset.reset(null);
		waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reset.isFinishing());
		assertNotNull(serverUser(user.getUserName(), "newpass1"));
		// After the change, the old password must no longer find the user on the server.
		assertNull(serverUser(user.getUserName(), PASSWORD));
	}
}
