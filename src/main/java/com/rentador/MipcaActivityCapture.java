/*
 * Scans codes from the camera preview. The camera is opened in onResume if the preview surface
 * already exists, or otherwise in surfaceCreated, and it is always released in onPause. Only one
 * frame at a time is delivered through a one-shot preview callback. A frame that fails to decode
 * re-arms the callback for the next frame. A successful decode does not re-arm it: it saves the
 * frame, opens ScanfResultActivity with the text, and closes this screen.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.rentador.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码：摄像头预览的每一帧交给 zxing 识别，识别出的文字交给 ScanfResultActivity，
 * 画面存为 QRCodeTemp.png。小查兵自己的二维码内容是 JSON，这时同一段文字也放在 "xiaochabing" 中。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume uses it to decide between opening
	 * the camera now and waiting for the surface.
	 */
	boolean hasSurface;
	/**
	 * One reader is reused for every frame and reset after each attempt, in the finally block.
	 */
	MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.manual_input_qrcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MipcaActivityCapture.this, ManualInputQRCodeActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// The surface survives when the activity is paused without being destroyed, so
		// surfaceCreated will not fire again and the camera has to be opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The preview callback is removed before stopping and releasing, so no frame is
			// delivered to a released camera. Setting camera to null lets onPause run safely
			// twice.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// Camera.open() with no argument opens the first back-facing camera. Any failure while
			// opening or starting the preview only shows a toast.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// A one-shot callback delivers just the next frame, so a slow decode can never have a
			// second frame queued behind it.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, from (0,0) at the full preview size, without horizontal
		// mirroring; only the luminance plane at the front of the preview data is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// 扫到的画面存为 QRCodeTemp.png，查询结果页同步时作为条码图片上传
			SystemUtils.saveBitmap("QRCodeTemp", Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			handleDecode(text);
		} catch (ReaderException e) {
			// 这一帧没有可识别的码，等下一帧
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Runs after both success and failure, so no decoding state carries over from one
			// frame to the next.
			reader.reset();
		}
	}

	void handleDecode(String text) {
		Intent intent = new Intent(this, ScanfResultActivity.class);
		// "result" is always set. The JSON parse below only tests the format and discards the
		// object. Text that is not a JSON object, including a JSON array, leaves "xiaochabing"
		// unset.
		intent.putExtra("result", text);
		try {
			new JSONObject(text);
			intent.putExtra("xiaochabing", text);
		} catch (JSONException e) {
			// 普通的条码或二维码
		}
		startActivity(intent);
		// Finishing here makes onPause release the camera, and Back from the result screen does
		// not return to the scanner.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will then wait for surfaceCreated before it opens the camera.
		hasSurface = false;
	}
}
