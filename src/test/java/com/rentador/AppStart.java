/*
 * Drives the app from its launcher activity to the system menu under Robolectric and records each
 * screen along the way. start finds the launcher through the package manager and builds it. It
 * reads the first-run notice through StartTest.notice, confirms it, and builds SystemMenuActivity
 * from the intent that confirmation started. At each stop show uses collect to walk the view tree
 * for visible text, prints that text, and renders the root view into a PNG named after the first
 * word of the screen label. StubServer is stopped once the menu has been shown.
 */
package com.rentador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentador.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (the normal test run leaves it out): `mvn -B test -Dtest=AppStart`. Starts
 * the stub server, launches the manifest's launcher activity under Robolectric as a device would,
 * lets the 3 s splash pass, answers the first-run notice with 确认 and opens the system menu,
 * printing each screen reached and saving its picture as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class name comes from the manifest, so the cast to MainActivity on the next
		// line throws ClassCastException if the launcher is any other activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		show("splash " + launcher.getName(), main.getWindow().getDecorView());

		AlertDialog notice = StartTest.notice(main);
		show("notice (after 3 s)", notice.getWindow().getDecorView());
		// The click goes through the real button, and idle runs before the next started activity
		// is read; the menu is built from that intent.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Activity menu = Robolectric.buildActivity(SystemMenuActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		show("menu " + menu.getClass().getName(), menu.getWindow().getDecorView());
		StubServer.stop();
	}

	static void show(String screen, View root) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + screen + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// The root must already be laid out: a zero width or height makes Bitmap.createBitmap
		// throw IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Only the first word of the label names the file, so "notice (after 3 s)" becomes
		// notice.png, and two labels sharing a first word overwrite the same picture.
		FileOutputStream out = new FileOutputStream(new File(dir, screen.split(" ")[0] + ".png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void collect(View view, StringBuilder texts) {
		// An invisible or gone view returns before its children are visited, so text inside a
		// hidden group is left out entirely.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped, including buttons and fields with no text; each text found
		// goes on its own indented line, in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
