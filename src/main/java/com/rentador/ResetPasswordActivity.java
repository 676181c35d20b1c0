/*
 * Lets the cached user change their password. The new password passes the same rules as
 * registration: no CJK ideographs, 6 to 16 characters after trimming, and a matching confirmation.
 * The old password is then compared locally with the password stored on the cached user before
 * resetPassword is called. On success, the cached user's password is updated in place and the
 * screen closes.
 */
package com.rentador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;

public class ResetPasswordActivity extends Activity {
	ImageView leftButton;
	TextView title;
	EditText pwd, repwd,oldpwd;
	String action;
	String qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reset_password);
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("修改密码");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPasswordActivity.this.finish();
			}
		});

		pwd = (EditText) findViewById(R.id.pwd);
		repwd = (EditText) findViewById(R.id.repwd);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
	}

	public void reset(View v) {
		// Requires a cached user; its stored password and userId drive both the local check and
		// the request.
		final User user = CacheManager.getInstance().cachedUser();
		String oldPwdString=oldpwd.getText().toString();
		final String pwdString = pwd.getText().toString();
		String repwdString = repwd.getText().toString();

		boolean isMatche = pwdString.matches("^[^\u4e00-\u9fa5]{0,}$");

		if (!isMatche) {
			Toast.makeText(ResetPasswordActivity.this, "密码不能含中文字符",
					Toast.LENGTH_SHORT).show();
		} else {
			if (pwdString.trim().length() < 6
					|| pwdString.trim().length() > 16) {
				Toast.makeText(ResetPasswordActivity.this, "密码必须6~16个字符",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!pwdString.equals(repwdString)) {
					Toast.makeText(ResetPasswordActivity.this, "密码与确认密码不一致",
							Toast.LENGTH_SHORT).show();

				} else {
					// This check never contacts the server. It compares against the password that
					// was stored on the cached object at login.
					if(!oldPwdString.equals(user.getPassword())){
						Toast.makeText(ResetPasswordActivity.this, "原始密码输入错误",
								Toast.LENGTH_SHORT).show();
					}else{
						RentadorService service = new RentadorService();
						service.resetPassword(user.getUserId(),
								pwdString, new BaseCallBack(this, true, "提示",
										"正在处理") {
									@Override
									public void success(Object obj) {
										Toast.makeText(
												ResetPasswordActivity.this,
												"处理成功", Toast.LENGTH_SHORT)
												.show();
										// Updating the cached object keeps later old-password
										// checks in step with the new password without logging in
										// again.
										user.setPassword(pwdString);
										ResetPasswordActivity.this.finish();
									}

									@Override
									public void failure(com.rentador.http.Error error) {
										Toast.makeText(
												ResetPasswordActivity.this,
												"处理失败", Toast.LENGTH_SHORT)
												.show();
									}
								});
					}
					
				}
			}
		}
	}
}
