/*
 * Main menu screen. onCreate initialises ShareSDK and the image loader, and onDestroy stops
 * ShareSDK. The button handlers open the scan, QR-code creation, news and more screens, and the
 * personal center, which goes to login when no user is cached. Back sends the task to the
 * background instead of closing the menu while a user is cached.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.rentador.cache.CacheManager;
import com.rentador.pojo.User;
import com.rentador.utils.SystemUtils;

/**
 * 系统菜单
 */
public class SystemMenuActivity extends Activity {
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            User user = CacheManager.getInstance().cachedUser();
			// With a cached user, Back keeps this activity alive behind other apps; without one it
			// falls through to the default handling.
			if(user != null){
				moveTaskToBack(true);
				result = true;
			}
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.system_menu);
		super.onCreate(savedInstanceState); 
		ShareSDK.initSDK(this);
		
		SystemUtils.initImageLoader(this);
	}
	
	public void system_menu_qrcode(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		startActivity(intent);
	}
	
	public void make_qrcode(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CreateQRCodeActivity.class);
		startActivity(intent);
	}
	
	public void personal_center(View view) {
		User user = CacheManager.getInstance().cachedUser();
		// With no cached user the login screen opens instead of the personal center, with no
		// extras passed.
		if (null == user) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, PersonalCenterActivity.class);
			startActivity(intent);
		}
	}
	
	public void more(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MoreActivity.class);
		startActivity(intent);
	}
	
	public void news_center(View view) {
		Intent intent = new Intent();
		intent.setClass(this, NewsCenterActivity.class);
		startActivity(intent);
	}
	
	protected void onDestroy() {
		// Stops the SDK started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
