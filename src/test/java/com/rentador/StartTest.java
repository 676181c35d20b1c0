/*
 * Drives the start flow. MainActivity's tip dialog, tagged "tipDialog", leads by either button to
 * SystemMenuActivity, and the negative button also stores "show" as false in the "tip" preferences
 * so the next launch skips the dialog. The menu's entries and back key are then checked with and
 * without a cached user.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	/**
	 * Waits for the tip fragment to attach, then takes the last dialog shown as that fragment's
	 * dialog.
	 */
	static AlertDialog notice(final MainActivity main) throws Exception {
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tipDialog") != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void splashShowsTheNoticeAndConfirmOpensTheMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(new File(RentadorConst.SDCARD_FILE_).isDirectory());
		notice(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the started screen is read.
		idle();
		assertEquals(SystemMenuActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void dontShowAgainGoesStraightToTheMenuNextTime() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		notice(first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(SystemMenuActivity.class.getName(), started(first));
		// The default of true means this passes only when false is actually stored.
		assertFalse(first.getSharedPreferences("tip", Context.MODE_PRIVATE).getBoolean("show", true));

		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The preference stored above makes this launch finish without a dialog once the main
		// looper has run its work.
		waitFor(() -> second.isFinishing());
		assertEquals(SystemMenuActivity.class.getName(), started(second));
		assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("tipDialog"));
	}

	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		SystemMenuActivity menu = Robolectric.buildActivity(SystemMenuActivity.class).setup().get();
		int[] entries = { R.id.system_menu_qrcode, R.id.make_qrcode, R.id.personal_center, R.id.more, R.id.news_center };
		Class<?>[] screens = { MipcaActivityCapture.class, CreateQRCodeActivity.class, LoginActivity.class,
				MoreActivity.class, NewsCenterActivity.class };
		// started() consumes each intent, so each check sees only its own click's intent; with no
		// user cached yet, the personal center entry opens LoginActivity.
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(menu));
		}
		loggedInUser();
		menu.findViewById(R.id.personal_center).performClick();
		assertEquals(PersonalCenterActivity.class.getName(), started(menu));
	}

	static boolean pressBack(SystemMenuActivity menu) {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return menu.isFinishing();
	}

	@Test
	public void backKeepsTheMenuOnlyWithALoggedInUser() throws Exception {
		loggedInUser();
		assertFalse(pressBack(Robolectric.buildActivity(SystemMenuActivity.class).setup().get()));
		// Clears the cached user; the stub server is already running, so it is left as it is.
		startClean();
		assertTrue(pressBack(Robolectric.buildActivity(SystemMenuActivity.class).setup().get()));
	}
}
