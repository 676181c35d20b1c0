/*
 * Logs a user in and forwards to the next screen. onCreate keeps the optional "action" and
 * "qrcode" extras from the launching intent. login sends the typed credentials through
 * RentadorService. On success it caches the User in CacheManager, then either starts an intent for
 * the stored action, carrying qrcode, or opens PersonalCenterActivity. register switches to
 * RegisterActivity and closes this screen.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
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

import java.util.HashMap;

public class LoginActivity extends Activity {
	
	ImageView leftButton;
	TextView title;
	
	EditText username;
	EditText pwd;
	
	String action;
	String qrcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		Intent intent = getIntent();
		
		// Both values are null unless the launcher supplied them, and a non-null action decides
		// where the login continues.
		action = intent.getStringExtra("action");
		qrcode = intent.getStringExtra("qrcode");
		
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.home_icon);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		
	}
	
	public void login(View view) {
		
		RentadorService service = new RentadorService();
		
		final String userName = username.getText().toString();
		final String password = pwd.getText().toString();
		
		service.login(userName, password,new BaseCallBack(this, true, "提示", "正在处理") {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				HashMap<String,Object> loginMap = (HashMap<String, Object>) obj;
				User user = (User) loginMap.get("user");
				// The typed password is set on the returned user, so the User cached below carries
				// it.
				user.setPassword(password);
				Boolean result = (Boolean) loginMap.get("result");
				// A false result means the credentials were rejected. Nothing is cached and the
				// login screen stays open.
				if(!result) {
					Toast.makeText(LoginActivity.this, "您输入的用户名或密码错误", Toast.LENGTH_SHORT).show();
				} else {
					
					CacheManager.getInstance().cacheUser(user);
					
					if(LoginActivity.this.action != null) {
						// Starts whichever activity handles the stored action string and passes
						// qrcode along as an extra, which may be null.
						Intent intent = new Intent(LoginActivity.this.action);
						intent.putExtra("qrcode",LoginActivity.this.qrcode);
						LoginActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(LoginActivity.this,PersonalCenterActivity.class);
						LoginActivity.this.startActivity(intent);
					}
					
					// Finishing in both branches removes the login screen from the back stack, so
					// Back from the next screen does not return here.
					LoginActivity.this.finish();
				}
				
			}
			
			@Override
			public void failure(com.rentador.http.Error error) {
				Toast.makeText(LoginActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void register(View view) {
		Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
		startActivity(intent);
		// Finishing here lets the registration screen replace login on the back stack.
		finish();
	}
}
