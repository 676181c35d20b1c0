/*
 * Lets the user write a comment on the barcode or QR code passed in as the "qrcode" extra, attach
 * photos taken with the camera, and send both along with the address of the device's last known
 * location. onCreate wires the views and starts the address lookup. The camera button writes each
 * capture to its own file. onActivityResult adds that file to the files map and shows a thumbnail
 * of it. submit checks the text and calls send, which reads the fields that the earlier steps
 * filled in. TipoffActivity reuses all of this and overrides only titleText and send.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 对 "qrcode" 条码发表评论：文字、拍摄的照片和当前地址一起提交到服务器
 */
public class CommentActivity extends Activity {
	/**
	 * Request code for the camera launch; onActivityResult compares against it to recognise the
	 * capture's result.
	 */
	final int REQUEST_CODE_TAKE_PICTURE = 1;

	ImageView leftButton;
	TextView title;
	EditText message;
	TextView location;
	LinearLayout attachement_file;

	String qrcode;
	/**
	 * Starts empty, so a submit made before the lookup succeeds, or without any location at all,
	 * sends an empty address; only locate's success callback replaces it.
	 */
	String address = "";
	/**
	 * The file that the most recent camera launch was asked to write; onActivityResult measures
	 * and decodes this file, not the result Intent.
	 */
	File photoFile;
	/**
	 * Attachments are keyed "photo0", "photo1" and so on, and the map is handed unchanged to the
	 * service by send in both activities. TreeMap orders keys as strings, so from the eleventh
	 * photo on "photo10" sorts before "photo2".
	 */
	TreeMap<String, File> files = new TreeMap<String, File>();
	RentadorService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		service = new RentadorService();
		qrcode = getIntent().getStringExtra("qrcode");

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		// Goes through the overridable titleText, so a subclass changes the heading without
		// touching onCreate.
		title.setText(titleText());
		message = (EditText) findViewById(R.id.message);
		location = (TextView) findViewById(R.id.location);
		attachement_file = (LinearLayout) findViewById(R.id.attachement_file);

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A timestamped name gives every capture its own file, so a new photo never
				// overwrites one already attached; mkdirs creates the folder the camera app must
				// write into.
				photoFile = new File(RentadorConst.SDCARD_FILE_, System.currentTimeMillis() + ".png");
				photoFile.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera to store the full picture in photoFile; that is why
				// the result is read from the file rather than from the returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		});

		locate();
	}

	String titleText() {
		return "评论";
	}

	/** 由最近一次的定位查出地址 */
	void locate() {
		// The network provider is tried first and GPS only when it has no cached fix. A missing
		// permission raises SecurityException, which is printed and leaves loc null.
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = null;
		try {
			loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null) {
				loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// With no known fix the location view keeps its layout text and address stays empty; no
		// request is made.
		if (loc == null) {
			return;
		}
		// Placeholder text while the lookup runs; either the success or the failure callback
		// always replaces it.
		location.setText("正在定位...");
		// Note the argument order: longitude first, then latitude.
		service.searchAddress(loc.getLongitude(), loc.getLatitude(), new BaseCallBack(this) {
			@Override
			public void success(Object obj) {
				address = (String) obj;
				location.setText(address);
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				// address is not touched here, so after a failed lookup the comment is sent with
				// whatever address held before, normally the empty string.
				location.setText("定位失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three checks must pass: the request code, RESULT_OK, and a non-empty file. A capture
		// that reports OK but writes nothing is dropped. The key uses the size before the put, so
		// the first photo becomes "photo0" and the second "photo1".
		if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK && photoFile.length() > 0) {
			files.put("photo" + files.size(), photoFile);
			View commAttachView = LayoutInflater.from(this).inflate(R.layout.attach_thumbnail, null);
			ImageView thumbnail = (ImageView) commAttachView.findViewById(R.id.thumbnail);
			thumbnail.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
			attachement_file.addView(commAttachView);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void submit(View view) {
		String content = message.getText().toString();
		// Text that is empty or only whitespace shows a toast and sends nothing; text that has
		// content is sent untrimmed.
		if (content.trim().length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The extra constructor arguments make HttpClientAsync show a progress dialog titled "提示"
		// with "正在提交" while the request runs. The dialog is dismissed before success or failure is
		// called.
		send(CacheManager.getInstance().cachedUser(), content, new BaseCallBack(this, true, "提示", "正在提交") {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				HashMap<String, Object> map = (HashMap<String, Object>) obj;
				// An errorCode of 0 means the server accepted the comment, and the screen closes.
				// Any other code shows the server's errorMessage and leaves the text and photos in
				// place, so the user can submit again.
				if ((Integer) map.get("errorCode") == 0) {
					Toast.makeText(CommentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(CommentActivity.this, (String) map.get("errorMessage"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				// Reached when the request itself threw, not when the server refused it.
				Toast.makeText(CommentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The user id is sent as a string, together with the current time to the second from
	 * getNowDate(true). TipoffActivity overrides this method to call a different service method.
	 */
	void send(User user, String content, BaseCallBack callBack) {
		service.submitComment(String.valueOf(user.getUserId()), qrcode, content, SystemUtils.getNowDate(true), address,
				files, callBack);
	}
}
