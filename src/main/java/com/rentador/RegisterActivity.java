/*
 * Collects registration details, an optional birthday and an optional avatar, validates them and
 * submits them through RentadorService. The avatar flow spans several callbacks. Tapping the
 * avatar row creates an empty file in avatarFile. The camera or gallery result is then written or
 * copied into that file, and a crop request writes back into the same file. The crop result is
 * decoded into the avatar view. register(View) copies the text fields into the shared user, runs
 * validate and calls updateAccount. When the response's result is true, it logs in automatically,
 * caches the returned user and opens PersonalCenterActivity.
 */
package com.rentador;

import android.app.AlertDialog;
import android.content.ContentResolver;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class RegisterActivity extends FragmentActivity implements
		DatePickerListener {
	/**
	 * These three request codes tell onActivityResult which of its three startActivityForResult
	 * calls is returning.
	 */
	final int REQUEST_CODE_TAKE_PICTURE = 1;
	final int IMAGE_PIC = 2;
	final int IMAGE_CROP = 3;
	/**
	 * Pixel width and height passed to cropImageUri, so the avatar is cropped to a 200x200 square.
	 */
	final int crop = 200;
	ImageView leftButton;
	TextView title;
	EditText username, pwd, repwd, tel;
	RadioButton gender_man, gender_feman;
	ImageView avatar;
	TextView birthday;
	LinearLayout setting_avatar;
	/**
	 * Filled in stages: sex comes from the radio listener, birthday from onSelectDate, and name,
	 * password and phone from register.
	 */
	User user;
	String IMAGE_CAPTURE_NAME;
	/**
	 * Stays null until the avatar row is tapped; in that case updateAccount receives null.
	 */
	File avatarFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		user = new User();

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.home_icon);

		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();

			}
		});

		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		repwd = (EditText) findViewById(R.id.repwd);
		tel = (EditText) findViewById(R.id.tel);
		avatar = (ImageView) findViewById(R.id.avatar);
		birthday = (TextView) findViewById(R.id.birthday);
		setting_avatar = (LinearLayout) findViewById(R.id.setting_avatar);

		gender_man = (RadioButton) findViewById(R.id.gender_man);
		gender_feman = (RadioButton) findViewById(R.id.gender_feman);

		// Set before any toggle, so a user who never touches the buttons sends the same value as a
		// checked gender_man. Only gender_man has a listener, so any change that unchecks it
		// switches to the other value.
		user.setSex("男");
		gender_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					user.setSex("男");
				else
					user.setSex("女");

			}
		});

		birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment(
						RegisterActivity.this);
				newFragment.show(getSupportFragmentManager(), "timePicker");

			}
		});

		setting_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A timestamped name gives every tap a new empty file. Camera, gallery copy and
				// crop output all write into it.
				IMAGE_CAPTURE_NAME = System.currentTimeMillis() + "TEMP.png";
				avatarFile = new File(RentadorConst.SDCARD_FILE_, IMAGE_CAPTURE_NAME);
				try {
					avatarFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				new AlertDialog.Builder(RegisterActivity.this).setTitle("选择来源")
						.setItems(new String[] { "从照相机", "从媒体库" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 is the camera; any other index opens the gallery.
										// The camera writes straight into avatarFile through
										// EXTRA_OUTPUT, so its result needs no data from the
										// returned intent.
										if (which == 0) {
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(avatarFile));
											startActivityForResult(intent,
													REQUEST_CODE_TAKE_PICTURE);
										} else {
											Intent intent = new Intent();
											intent.setType("image/*");
											intent.setAction(Intent.ACTION_GET_CONTENT);
											startActivityForResult(intent,
													IMAGE_PIC);
										}

									}
								}).show();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one toast. The method returns
	 * true only when every check passes. The user name is read from user, so register must set it
	 * first; the other values come from the views. An empty birthday is allowed.
	 */
	public boolean validate() {
		boolean result = false;
		String userName = user.getUserName();
		if (userName == null || userName.trim().length() == 0) {
			Toast.makeText(RegisterActivity.this, "用户名是必填项",Toast.LENGTH_SHORT).show();
		} else {
			if (birthday.getText().toString().trim().length() != 0
					&& !SystemUtils.compareBirthday(birthday.getText()
							.toString())) {
				Toast.makeText(RegisterActivity.this, "生日必须前于今天",
						Toast.LENGTH_SHORT).show();
			} else {
				String pwdString = pwd.getText().toString();
				String repwdString = repwd.getText().toString();

				boolean isMatche = pwdString.matches("^[^\u4e00-\u9fa5]{0,}$");

				if (!isMatche) {
					Toast.makeText(RegisterActivity.this, "密码不能含中文字符",
							Toast.LENGTH_SHORT).show();
				} else {
					// Length is measured after trimming, but the confirmation compares untrimmed
					// text. For example, "  abc  " trims to 3 and fails, while "abcdef " counts as
					// 6 and passes.
					if (pwdString.trim().length() < 6
							|| pwdString.trim().length() > 16) {
						Toast.makeText(RegisterActivity.this, "密码必须6~16个字符",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!pwdString.equals(repwdString)) {
							Toast.makeText(RegisterActivity.this, "密码与确认密码不一致",
									Toast.LENGTH_SHORT).show();
						} else {
							String telString = tel.getText().toString();
							if(telString==null||telString.trim().length()==0){
								Toast.makeText(RegisterActivity.this, "手机号是必填项",
										Toast.LENGTH_SHORT).show();
							}else{
							// SystemUtils.isMobile decides the accepted phone format; this step
							// only turns its answer into a toast.
							boolean isMobile = SystemUtils.isMobile(telString);
							if (!isMobile) {
								Toast.makeText(RegisterActivity.this, "手机号格式错误",
										Toast.LENGTH_SHORT).show();
							}  else {
								result = true;
							}
						}

					}
				}
			}

		}
		}
		return result;
	}

	/**
	 * The fields are copied into user before validate runs, because validate reads the user name
	 * from user rather than from the view.
	 */
	public void register(View view) {
		user.setUserName(username.getText().toString());
		user.setPassword(pwd.getText().toString());
		user.setPhone(tel.getText().toString());
		if (this.validate()) {
			final RentadorService service = new RentadorService();
			service.updateAccount(user, avatarFile, "N",
					new BaseCallBack(this, true, "提示", "正在处理") {
						@Override
						public void success(Object obj) {
							HashMap<String, Object> registerMap = (HashMap<String, Object>) obj;
							// The response map is read for "result", "userId" and "errorMessage".
							// result is unboxed by the == true comparison.
							Boolean result = (Boolean) registerMap
									.get("result");
							Integer userId = (Integer) registerMap
									.get("userId");
							if (result == true) {
								Toast.makeText(RegisterActivity.this,
										"注册成功",
										Toast.LENGTH_SHORT).show();
								// Logs in with the same values, read again from the text fields,
								// so a successful registration leads straight into a session.
								service.login(
										username.getText().toString(),
										pwd.getText().toString(),
										new BaseCallBack(RegisterActivity.this,true,"提示","正在自动登录") {

											@Override
											public void success(Object obj) {
												HashMap<String,Object>loginMap=(HashMap<String, Object>)obj;
												User user=(User)loginMap.get("user");
												// The typed password is stored on the returned user
												// before it is cached. ResetPasswordActivity later
												// checks the old password against this cached value.
												user.setPassword(pwd.getText().toString());
												Boolean result=(Boolean)loginMap.get("result");
												if(!result){
													Toast.makeText(RegisterActivity.this,"您输入的用户名或密码错误",
														     Toast.LENGTH_SHORT).show();
												}else{
													//缓存用户，并跳往个人中心页面
													CacheManager.getInstance().cacheUser(user);
													Intent intent=new Intent(RegisterActivity.this,PersonalCenterActivity.class);
													RegisterActivity.this.startActivity(intent);
													RegisterActivity.this.finish();
												}
												
											}

											@Override
											public void failure(com.rentador.http.Error error) {
												Toast.makeText(RegisterActivity.this,"处理失败",
													     Toast.LENGTH_SHORT).show();
												
											}
											
										});
								
								
								
							} else {
								Toast.makeText(RegisterActivity.this,
										"处理失败:"+registerMap.get("errorMessage"),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(com.rentador.http.Error error) {
							Toast.makeText(RegisterActivity.this, "处理失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Builds a crop request with a 1:1 aspect and an output of outputX by outputY pixels, scaled.
	 * The result is written as JPEG into avatarFile instead of being returned as intent data, and
	 * it comes back under requestCode.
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
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onSelectDate(String dateStr) {
		this.user.setBirthday(dateStr);
		this.birthday.setText(dateStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, are ignored and leave the avatar
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				// The camera already wrote into avatarFile, so the crop reads from that same file
				// and overwrites it.
				Uri uri = Uri.fromFile(avatarFile);
				cropImageUri(uri, crop, crop, IMAGE_CROP);
			}
			if (requestCode == IMAGE_PIC) {
				Uri uri = data.getData();
				if (uri != null) {
					ContentResolver resolver = getContentResolver();
					// The gallery returns a content Uri. Its DATA column gives a file path, which
					// is copied into avatarFile. If no path is found, uri stays the original
					// content Uri and the crop reads from it, still writing its output to
					// avatarFile.
					Cursor cursor = resolver.query(uri, null, null, null, null);
					if (cursor != null) {
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst() && column >= 0 && cursor.getString(column) != null) {
							String path = cursor.getString(column);
							File copyFile = new File(path);
							SystemUtils.copyFile(copyFile, avatarFile);
							uri = Uri.fromFile(avatarFile);
						}
						cursor.close();
					}
				}
				cropImageUri(uri, crop, crop, IMAGE_CROP);
			}
			if (requestCode == IMAGE_CROP) {
				String filePath = avatarFile.getAbsolutePath();
				// decodeFile returns null for an unreadable file, and setImageBitmap(null) then
				// clears the view.
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				this.avatar.setImageBitmap(bitmap);

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
