/*
 * Tests scanning: camera preview frames fed to MipcaActivityCapture, codes typed into
 * ManualInputQRCodeActivity, and ScanfResultActivity showing, syncing and sharing a product. frame
 * synthesises a preview frame that holds a QR code. previewing builds the capture screen and fires
 * its surface callbacks so that frames can be fed to its camera. lookUp goes from a typed code to
 * a built result screen, and scans reads the user's scan history back from the stub server to
 * check what was synced.
 */
package com.rentador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends TestSupport {

	/**
	 * Full product JSON; when scanned, it is passed on under both the result and xiaochabing
	 * extras. Its price is a string, shown as "12.5元".
	 */
	static final String OWN_CODE = "{\"eCode\":\"6911111111116\",\"copCode\":\"6911\",\"title\":\"认证饮料\",\"price\":\"12.5\","
			+ "\"area\":\"杭州\",\"state\":\"已注册\",\"copName\":\"杭州认证饮品厂\",\"country\":\"中国\",\"remark\":\"正品保证\"}";

	/** A 640x480 NV21 preview frame showing a QR code of text, or nothing. */
	static byte[] frame(String text) throws Exception {
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
		// 640x480 needs 640*480*3/2 = 460800 bytes.
		int w = 640, h = 480;
		byte[] nv21 = new byte[w * h * 3 / 2];
		// Every byte starts at 128, the neutral chroma value, and then the luma plane is set to
		// 255, which gives a plain white image.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		if (text != null) {
			// A 400x400 matrix encoded as UTF-8, so that the Chinese text in OWN_CODE comes back
			// intact.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					if (m.get(x, y)) {
						// Dark modules become luma 0, offset to centre the code: (640 - 400) / 2 =
						// 120 across and (480 - 400) / 2 = 40 down.
						nv21[(y + 40) * w + x + 120] = 0;
					}
				}
			}
		}
		return nv21;
	}

	static MipcaActivityCapture previewing() {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Each callback the activity registered on the fake holder is sent surfaceCreated, so the
		// activity proceeds as if its preview surface exists before frames are fed.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	@Test
	public void aFrameWithACodeOpensTheResult() throws Exception {
		File frame = new File(RentadorConst.SDCARD_FILE_, "QRCodeTemp.png");
		// The old capture picture is deleted, so a non-zero length at the end shows that this scan
		// wrote it.
		frame.delete();
		MipcaActivityCapture capture = previewing();
		shadowOf(capture.camera).invokePreviewCallback(frame("6901234567892"));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(ScanfResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6901234567892", next.getStringExtra("result"));
		// A plain barcode number carries no xiaochabing extra; in these tests only OWN_CODE gets
		// one.
		assertNull(next.getStringExtra("xiaochabing"));
		assertTrue(capture.isFinishing());
		assertTrue(frame.length() > 0);
	}

	@Test
	public void anEmptyFrameWaitsForTheNextAndTheOwnCodeGoesAsXiaochabing() throws Exception {
		MipcaActivityCapture capture = previewing();
		shadowOf(capture.camera).invokePreviewCallback(frame(null));
		// A frame without a code starts nothing, and the same capture screen must still decode the
		// frame that follows.
		assertNull(shadowOf(capture).getNextStartedActivity());
		shadowOf(capture.camera).invokePreviewCallback(frame(OWN_CODE));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(OWN_CODE, next.getStringExtra("xiaochabing"));
		assertEquals(OWN_CODE, next.getStringExtra("result"));
	}

	@Test
	public void manualInputButtonOpensManualInput() {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		capture.findViewById(R.id.manual_input_qrcode).performClick();
		assertEquals(ManualInputQRCodeActivity.class.getName(), started(capture));
	}

	static ScanfResultActivity lookUp(String code) {
		ManualInputQRCodeActivity input = Robolectric.buildActivity(ManualInputQRCodeActivity.class).setup().get();
		((EditText) input.findViewById(R.id.qrcode)).setText(code);
		// ok starts the result screen with the typed code, and the screen is built from that
		// started intent.
		input.ok(null);
		return Robolectric.buildActivity(ScanfResultActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
	}

	static List<?> scans(final User user) throws Exception {
		// Only the first page of 10 is read, which is enough because each test here syncs at most
		// one scan.
		return (List<?>) ((Map<?, ?>) call(cb -> new RentadorService().searchQRCodeHistory(1, 10, user.getUserId(), cb)))
				.get("items");
	}

	@Test
	public void aTypedCodeIsLookedUpAndSynced() throws Exception {
		User user = loggedInUser();
		final ScanfResultActivity result = lookUp("6901234567892");
		waitFor(() -> "已经同步至服务器".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3.5元", text(result, R.id.product_price));
		assertEquals("上海橙园饮料有限公司", text(result, R.id.product_firm_name));
		assertEquals("中国", text(result, R.id.product_location));
		assertEquals("上海", text(result, R.id.product_place));
		List<?> scans = scans(user);
		assertEquals(1, scans.size());
		JSONObject content = new JSONObject((String) ((Map<?, ?>) scans.get(0)).get("scanContent"));
		assertEquals("6901234567892", content.getString("eCode"));
		assertTrue(content.getString("titleImage").startsWith("http://"));
	}

	@Test
	public void priceZeroIsUnknownAndNoPriceIsNotSynced() throws Exception {
		User user = loggedInUser();
		final ScanfResultActivity noPrice = lookUp("6900000000017");
		// The first code is expected to show the no-price text and not be synced. The second has
		// price 0, shown as unknown, and is synced, so the history holds exactly one scan.
		waitFor(() -> "暂无价格".equals(text(noPrice, R.id.product_price)));
		final ScanfResultActivity zero = lookUp("6909876543210");
		waitFor(() -> "已经同步至服务器".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未知", text(zero, R.id.product_price));
		assertEquals(1, scans(user).size());
	}

	@Test
	public void twoCodesLookedUpAtOnceEachShowTheirOwnProduct() throws Exception {
		// hold and release bracket the two lookups; each screen must still end with its own
		// product's firm name, not the other reply's.
		hold();
		final ScanfResultActivity first = lookUp("6901234567892");
		final ScanfResultActivity second = lookUp("6909876543210");
		release();
		waitFor(() -> "上海橙园饮料有限公司".equals(text(first, R.id.product_firm_name)));
		waitFor(() -> "广州麦香食品有限公司".equals(text(second, R.id.product_firm_name)));
	}

	@Test
	public void aCodeThatCannotBeLookedUpSaysSo() throws Exception {
		// A code containing a space must end in the failure toast.
		lookUp("12 34");
		waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Explicit intent with OWN_CODE in both result and xiaochabing, and isNeedSync set from sync.
	 */
	static Intent ownCode(boolean sync) {
		return new Intent(Intent.ACTION_VIEW).setClassName("com.rentador", ScanfResultActivity.class.getName())
				.putExtra("result", OWN_CODE).putExtra("xiaochabing", OWN_CODE).putExtra("isNeedSync", sync);
	}

	@Test
	public void theOwnCodeIsShownFromItsJsonAndSynced() throws Exception {
		User user = loggedInUser();
		ScanfResultActivity result = Robolectric.buildActivity(ScanfResultActivity.class, ownCode(true)).setup().get();
		assertEquals("12.5元", text(result, R.id.product_price));
		assertEquals("正品保证", text(result, R.id.xiaochabing_text));
		assertEquals(View.VISIBLE, result.findViewById(R.id.xiaochabing_layout).getVisibility());
		assertNotNull(((ImageView) result.findViewById(R.id.entity_title)).getDrawable());
		waitFor(() -> "已经同步至服务器".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject content = new JSONObject((String) ((Map<?, ?>) scans(user).get(0)).get("scanContent"));
		assertEquals("6911111111116", content.getString("eCode"));
		assertEquals("杭州认证饮品厂", content.getString("copName"));
	}

	@Test
	public void anOwnCodeWithoutPriceShowsUnknown() {
		// Removing the price field leaves the JSON without a price, which must show as unknown.
		String noPrice = OWN_CODE.replace("\"price\":\"12.5\",", "");
		ScanfResultActivity result = Robolectric.buildActivity(ScanfResultActivity.class,
				ownCode(false).putExtra("result", noPrice).putExtra("xiaochabing", noPrice)).setup().get();
		assertEquals("未知", text(result, R.id.product_price));
	}

	@Test
	public void shareSendsTheDetailsAndTheIcon() {
		ScanfResultActivity result = Robolectric.buildActivity(ScanfResultActivity.class, ownCode(false)).setup().get();
		// The chooser wraps an ACTION_SEND whose text lists code, country and price, and whose
		// stream is a non-empty icon file.
		result.findViewById(R.id.right_button).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("条形码:6911111111116\n国别:中国\n价格:12.5元"));
		Uri icon = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(icon.getPath()).length() > 0);
		// Sharing must not show any toast.
		assertFalse(ShadowToast.shownToastCount() > 0);
	}
}
