/*
 * Edits the profile of the cached user: name, phone, birthday, sex and avatar. onCreate fills the
 * views from the User given by CacheManager. The sex radio button and the date picker write
 * straight into that User. Tapping the header starts the avatar flow: camera or gallery, then a
 * 200 by 200 crop into avatarFile, with isUpdateAvatar marking a finished crop. update copies the
 * text fields into the User, validates them, and sends the avatar file only after a crop. On
 * success it copies the changes into the cached user.
 */
package com.rentador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class UpdateAccountActivity extends FragmentActivity implements DatePickerListener {

	/**
	 * Name of the temporary avatar file. It is made fresh on each header tap from a millisecond
	 * timestamp followed by TEMP.png.
	 */
	String IMAGE_CAPTURE_NAME;
	ImageView leftButton;
	LinearLayout header;
	EditText username, tel;
	TextView title, birthday;
	ImageView avatar;
	RadioButton gender_man, gender_feman;
	/**
	 * Shared target for the camera output, the gallery copy and the crop result. It is replaced on
	 * each header tap.
	 */
	File avatarFile;
	User user = null;
	/**
	 * These request codes tell onActivityResult which of the three steps finished: camera, gallery
	 * pick or crop.
	 */
	final int REQUEST_CODE_TAKE_PICTURE = 1;
	final int IMAGE_PIC = 2;
	final int IMAGE_CROP = 3;
	/**
	 * Side length in pixels of the square crop output.
	 */
	final int crop = 200;
	/**
	 * Set only after a crop result is decoded. It decides whether update sends avatarFile, and it
	 * is reset after a successful save.
	 */
	boolean isUpdateAvatar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_account);
		user = CacheManager.getInstance().cachedUser();

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);

		title = (TextView) findViewById(R.id.title);
		title.setText("编辑个人资料");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		header = (LinearLayout) findViewById(R.id.header);
		avatar = (ImageView) findViewById(R.id.avatar);
		username = (EditText) findViewById(R.id.username);
		tel = (EditText) findViewById(R.id.tel);
		birthday = (TextView) findViewById(R.id.birthday);
		gender_man = (RadioButton) findViewById(R.id.gender_man);
		gender_feman = (RadioButton) findViewById(R.id.gender_feman);

		if (user.getPhotoUrl() != null && user.getPhotoUrl().length() > 0) {
			if (user.getPhotoUrl().startsWith("http://")) {
				ImageLoader.getInstance().displayImage(user.getPhotoUrl(), avatar);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(user.getPhotoUrl());
				avatar.setImageBitmap(bitmap);
			}

		}

		username.setText(user.getUserName());
		if (user.getUserName() != null) {
			// Places the cursor at the end of the existing text.
			username.setSelection(user.getUserName().length());
		}
		tel.setText(user.getPhone());
		if (user.getPhone() != null) {
			tel.setSelection(user.getPhone().length());
		}
		birthday.setText(user.getBirthday());

		// Any value other than the first sex value checks the second button.
		if (user.getSex().equals("男")) {
			gender_man.setChecked(true);
		} else {
			gender_feman.setChecked(true);
		}

		// Only gender_man has a listener. Whenever it becomes unchecked, the second sex value is
		// stored on user.
		gender_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					user.setSex("男");
				} else {
					user.setSex("女");
				}
			}
		});

		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IMAGE_CAPTURE_NAME = System.currentTimeMillis() + "TEMP.png";
				avatarFile = new File(RentadorConst.SDCARD_FILE_, IMAGE_CAPTURE_NAME);
				try {
					// The file is created up front so the camera or the crop can write into it. A
					// failure here is only printed.
					avatarFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(UpdateAccountActivity.this).setTitle("选择来源")
						.setItems(new String[] { "从照相机", "从媒体库" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 uses the camera, which writes the full photo into
								// avatarFile through EXTRA_OUTPUT. Item 1 picks any image through
								// ACTION_GET_CONTENT, and its result comes back as a URI in the
								// returned intent.
								if (which == 0) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
									startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
								} else {
									 Intent intent = new Intent();
									 intent.setType("image/*");
									 intent.setAction(Intent.ACTION_GET_CONTENT);
									 startActivityForResult(intent, IMAGE_PIC);
								}
							}
						}).show();
			}

		});
	}

	public void onSetBirthday(View view) {
		// The fragment gets this activity as its listener, so the chosen date arrives in
		// onSelectDate.
		DialogFragment newFragment = new DatePickerFragment(this);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Asks the crop activity for a square (1:1) image of outputX by outputY, written into
	 * avatarFile as JPEG. return-data is false, so the result is read from the file, not from the
	 * intent.
	 */
	public void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onSelectDate(String date) {
		// Updates both user and the TextView. update later re-reads the birthday from the
		// TextView.
		user.setBirthday(date);
		birthday.setText(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every branch and only reach super.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				// The camera already wrote into avatarFile, so the crop reads and overwrites that
				// same file.
				Uri uri = Uri.fromFile(avatarFile);
				cropImageUri(uri, crop, crop, IMAGE_CROP);
			}

			if (requestCode == IMAGE_PIC) {
				Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						// Looks up the DATA column to get a filesystem path. getColumnIndex
						// returns -1 when the provider has no such column, and the check below
						// then skips the copy.
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst() && column >= 0 && cursor.getString(column) != null) {
							String path = cursor.getString(column);
							// After the copy, the crop works on avatarFile. Without a path, it crops
							// the original gallery URI, still into avatarFile.
							SystemUtils.copyFile(new File(path), avatarFile);
							uri = Uri.fromFile(avatarFile);
						}
						cursor.close();
					}
				}
				// Crops either the copied file or the original gallery URI, depending on whether a
				// path was found.
				cropImageUri(uri, crop, crop, IMAGE_CROP);

			}

			// The crop wrote into avatarFile, so the result is decoded from there and the avatar
			// is marked for upload.
			if (requestCode == IMAGE_CROP) {
				String filePath = avatarFile.getAbsolutePath();
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				avatar.setImageBitmap(bitmap);
				isUpdateAvatar = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void update(View view) {
		RentadorService service = new RentadorService();
		// Name, phone and birthday are copied from the views before validating. Sex is already on
		// user.
		user.setUserName(username.getText().toString());
		user.setPhone(tel.getText().toString());
		user.setBirthday(birthday.getText().toString());

		if (this.validate()) {
			// avatarFile is passed only when a crop has completed since the last successful save.
			// Otherwise null is sent.
			service.updateAccount(user, isUpdateAvatar ? avatarFile : null, "U", new BaseCallBack(
					UpdateAccountActivity.this, true, "提示", "正在处理") {
				@Override
				public void success(Object obj) {
					// Re-reads the cached user, copies birthday, phone, sex and, after an avatar
					// change, the local file path onto it, then caches it again.
					User localuser = CacheManager.getInstance().cachedUser();
					if (isUpdateAvatar) {
						localuser.setPhotoUrl(avatarFile.getAbsolutePath());
					}
					localuser.setBirthday(user.getBirthday());
					localuser.setPhone(user.getPhone());
					localuser.setSex(user.getSex());

					CacheManager.getInstance().cacheUser(localuser);
					Toast.makeText(UpdateAccountActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
					isUpdateAvatar = false;
				}

				@Override
				public void failure(com.rentador.http.Error error) {
					Toast.makeText(UpdateAccountActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Returns true only when the name is not blank, any birthday passes compareBirthday, and the
	 * phone is non-blank and passes isMobile. The checks run in that order. The first failure
	 * shows its own toast and returns false, so only one message appears per attempt.
	 */
	public boolean validate() {
		boolean valid = false;

		String userName = user.getUserName();

		if (userName == null || userName.trim().length() == 0) {
			Toast.makeText(this, "用户名是必填项", Toast.LENGTH_SHORT).show();
		} else {
			// A blank birthday skips the date check entirely.
			if (!(birthday.getText().toString().trim().length() == 0)) {
				if (!SystemUtils.compareBirthday(birthday.getText().toString())) {
					Toast.makeText(this, "生日必须前于今天", Toast.LENGTH_SHORT).show();
					return valid;
				}
			}
			String telString = tel.getText().toString();

			if (telString == null || telString.trim().length() == 0) {
				Toast.makeText(this, "手机号是必填项", Toast.LENGTH_SHORT).show();
			} else {
				boolean isMobile = SystemUtils.isMobile(telString);
				if (!isMobile) {
					Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
				} else {
					valid = true;
				}

			}
		}
		return valid;
	}

	public void updatePassword(View view) {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

}
