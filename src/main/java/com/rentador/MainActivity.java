/*
 * Splash screen. onCreate makes sure the RentadorConst.SDCARD_FILE_ directory exists, calls the
 * SystemUtils helpers for the launcher icon and ImageLoader setup, and starts a one-shot 3000 ms
 * Timer. The timer thread sends TIMER_COMPLETED to a Handler created on the main thread. The
 * Handler reads the "show" flag in the "tip" preferences: if it is true it shows WarningFragment,
 * and otherwise it opens SystemMenuActivity and finishes.
 */
package com.rentador;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.rentador.utils.SystemUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

	// 定义一个计时的handler
	private Handler mHandler;
	// 计时结束（闪屏界面延时）
	private final int TIMER_COMPLETED = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_loading);
		
		// Other screens write files such as qrcode.png under this directory, so it is created at
		// startup.
		File file = new File(RentadorConst.SDCARD_FILE_);
		if(!file.exists()) {
			file.mkdirs();
		}

		SystemUtils.create_icon_launcher(MainActivity.this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 计时结束,跳转至主界面
				if (msg.what == TIMER_COMPLETED) {
					// A missing preference counts as true, so a launch with no stored flag shows
					// the warning dialog.
					SharedPreferences setting = getSharedPreferences("tip", MODE_PRIVATE);
					boolean isShow = setting.getBoolean("show", true);
					
					if(isShow) {
						
						WarningFragment newFragment = new WarningFragment();
						newFragment.show(getSupportFragmentManager(),"tipDialog");
						
					} else {
					
						Intent intent = new Intent(MainActivity.this, SystemMenuActivity.class);
						startActivity(intent);
	
						// 结束此Activity，使之不被保留
						finish();
						
					}
				}
			}
		};

		// 启用后台线程,计时3000ms后以消息的形式通知主线程
		final Timer mTimerProgress = new Timer();
		// The timer runs on its own thread and cannot touch views, so it sends a message to
		// mHandler. Cancelling after the send ends the timer thread.
		mTimerProgress.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TIMER_COMPLETED;
				// 发消息
				MainActivity.this.mHandler.sendMessage(msg);
				// 只执行一次，结束计时线程
				mTimerProgress.cancel();
			}
		}, 3000);
		
		//初始化imageLoader
		SystemUtils.initImageLoader(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
