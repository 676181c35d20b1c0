/*
 * Tests CreateQRCodeActivity and its result screen with real pixel rendering. filled builds the
 * creation screen and types its three fields. createQRCode writes the code image under
 * RentadorConst.SDCARD_FILE_ and starts the result screen. The first test decodes that file with
 * ZXing's QRCodeReader to check the encoded text, then shares it. The second test checks the two
 * rejection paths, in which nothing is started.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Real pixels (native graphics) so that the written QR code can be read back. Needs no server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

	/**
	 * Each call builds a fresh activity, so the two rejection checks do not share field state.
	 */
	static CreateQRCodeActivity filled(String url, String tel, String text) {
		CreateQRCodeActivity create = Robolectric.buildActivity(CreateQRCodeActivity.class).setup().get();
		((EditText) create.findViewById(R.id.httpurl)).setText(url);
		((EditText) create.findViewById(R.id.tel)).setText(tel);
		((EditText) create.findViewById(R.id.content_txt)).setText(text);
		return create;
	}

	@Test
	public void theFieldsBecomeAQrCodeThatIsShownAndShared() throws Exception {
		File file = new File(RentadorConst.SDCARD_FILE_ + "/qrcode.png");
		// Deleting any earlier qrcode.png ensures the file decoded below was written by this run.
		file.delete();
		CreateQRCodeActivity create = filled("http://example.com", "13800138000", "你好");
		create.createQRCode(null);
		Intent next = shadowOf(create).getNextStartedActivity();
		assertEquals(CreateQRCodeResultActivity.class.getName(), next.getComponent().getClassName());

		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The ARGB pixels pass through RGBLuminanceSource and HybridBinarizer so QRCodeReader can
		// locate the code; decode throws NotFoundException if nothing readable is found.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// The fields are joined with newlines in field order: link, then phone, then text.
		assertEquals("http://example.com\n13800138000\n你好", text);

		CreateQRCodeResultActivity result = Robolectric.buildActivity(CreateQRCodeResultActivity.class, next).setup().get();
		assertNotNull(((ImageView) result.findViewById(R.id.qrcode)).getDrawable());
		result.shareQRCode(null);
		// The started intent is a chooser; the real send intent sits in its EXTRA_INTENT, and its
		// stream must point at the same file.
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void blankFieldsAskForAtLeastOneAndTooMuchTextMakesNoCode() {
		// Whitespace-only fields count as blank, so a space, an empty string and a newline give
		// the at-least-one toast and start nothing.
		CreateQRCodeActivity create = filled(" ", "", "\n");
		create.createQRCode(null);
		assertEquals("至少填写一项信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(create).getNextStartedActivity());
		// new char[3000] is all NUL characters, and replace turns each into 'x', giving 3000
		// characters. The test expects that to be refused with the too-long toast and no screen
		// started.
		CreateQRCodeActivity tooLong = filled("", "", new String(new char[3000]).replace('\0', 'x'));
		tooLong.createQRCode(null);
		assertEquals("内容过长，无法生成二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tooLong).getNextStartedActivity());
	}
}
