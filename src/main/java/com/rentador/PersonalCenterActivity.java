/*
 * Runs the personal-center screen: a home button that closes it, the cached user's avatar and
 * name, and a three-tab pager of footprint lists. Tapping a tab label or swiping both change the
 * pager page, and the page-change listener then recolours the labels and slides the underline
 * image. The pixel positions the underline moves between are computed once in onCreate from the
 * screen width. The field currIndex holds the last selected tab between callbacks. onResume
 * reloads the avatar from the cache each time the screen returns.
 */
package com.rentador;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentador.adapter.MyFragmentPagerAdapter;
import com.rentador.cache.CacheManager;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class PersonalCenterActivity extends FragmentActivity {

	ViewPager mPager;
	ArrayList<Fragment> fragmentsList;
	ImageView  leftButton, avatar;
	TextView  title;
	TextView tvMyScanf,tvMyComment,tvMyTipoff;
	ImageView ivBottomLine;
	/**
	 * Width of the underline image as set in its layout parameters.
	 */
	int  bottomLineWidth;
	/**
	 * Tab selected before the current change; onPageSelected reads it to pick where the underline
	 * animation starts, so it must always match the pager's page.
	 */
	int currIndex = 0;
	int offset = 0;// 动画图片偏移量
	/**
	 * Left edges of each third of the screen, in pixels.
	 */
	int position_one,position_two,position_three;// 动画图片偏移量
	RentadorService service;
	ProgressBar loadingprogress;
	User user;
	TextView username;
	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		service = new RentadorService();
		// The logged-in user is read from the shared cache rather than passed in the intent.
		user = CacheManager.getInstance().cachedUser();
		
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.home_icon);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人中心");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterActivity.this.finish();
			}
		});
		
		avatar = (ImageView) findViewById(R.id.avatar);
		username = (TextView) findViewById(R.id.username);
		
		User user = CacheManager.getInstance().cachedUser();
		if(user.getPhotoUrl()!=null&&user.getPhotoUrl().length()>0){
			if(user.getPhotoUrl().startsWith("http://")){
				ImageLoader.getInstance().displayImage(user.getPhotoUrl(), avatar);
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(user.getPhotoUrl());
				avatar.setImageBitmap(bitmap);
			}
		}
		
		username.setText(user.getUserName());
		
		
		resources = getResources(); 
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		
		// Gap that would centre the underline in one third; with a 1080 px screen and a 200 px
		// line this is (360 - 200) / 2 = 80. It is only logged here.
		offset = (screenW / 3 - bottomLineWidth) / 2;
		
		Log.i("MainActivity", "offset=" + offset);

		// With a 1080 px screen these become 360, 720 and 1080.
		position_one = screenW / 3;
		position_two = position_one*2;
		position_three = position_one*3;

		tvMyScanf = (TextView) findViewById(R.id.myscanf);
		tvMyComment = (TextView) findViewById(R.id.mycomment);
		tvMyTipoff = (TextView) findViewById(R.id.mytipoff);
		
		// Tab indices 0, 1 and 2 must match the order in which the fragments are added below.
		tvMyScanf.setOnClickListener(new MyOnClickListener(0));
		tvMyComment.setOnClickListener(new MyOnClickListener(1));
		tvMyTipoff.setOnClickListener(new MyOnClickListener(2));
		
		
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		// List order fixes page order: scans, comments, tip-offs, which the cases in
		// onPageSelected rely on.
		Fragment  scanfFragment = PersonalFootprintFragment.newInstance(PersonalFootprintType.MY_SCANF);
		Fragment  commentFragment = PersonalFootprintFragment.newInstance(PersonalFootprintType.MY_COMMENT);
		Fragment  tipoffFragment = PersonalFootprintFragment.newInstance(PersonalFootprintType.MY_TIPOFF);
		
		fragmentsList.add(scanfFragment);
		fragmentsList.add(commentFragment);
		fragmentsList.add(tipoffFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		// The listener is attached after selecting page 0, so no animation fires at start-up, and
		// currIndex already starts at 0 to match.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());


	}
	
	
	/**
	 * Opens the account editing screen; the unused View parameter fits the shape of a view click
	 * handler.
	 */
	public void edit(View v){
		Intent intent = new Intent(this, UpdateAccountActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Clearing the cached user before finishing means screens that read the cache no longer see a
	 * logged-in user.
	 */
	public void logout(View v){
		CacheManager.getInstance().clearUser();
		finish();
	}
	
	/**
	 * Click handler for one tab label that jumps the pager to a fixed page index.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * Reacts only to page selection; scroll callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {


			Animation animation = null;
			// Each case animates from the old tab's x offset to the new one's and dims the old
			// label; for example going from tab 0 to tab 2 on a 1080 px screen slides the line
			// from 0 to 720 px.
			switch (position) {
			case 0:// 当前页面是fragment0
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tvMyComment.setTextColor(resources.getColor(R.color.lightwhite));
				}else if(currIndex == 2){
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					tvMyTipoff.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvMyScanf.setTextColor(resources.getColor(R.color.white));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					tvMyScanf.setTextColor(resources.getColor(R.color.lightwhite));
				}else if(currIndex == 2){
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					tvMyTipoff.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvMyComment.setTextColor(resources.getColor(R.color.white));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					tvMyScanf.setTextColor(resources.getColor(R.color.lightwhite));
				}else if(currIndex == 1){
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					tvMyComment.setTextColor(resources.getColor(R.color.lightwhite));
				}
				tvMyTipoff.setTextColor(resources.getColor(R.color.white));
				break;
			}
			// Updated before the animation starts so the next selection measures from this tab.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// Slide lasts 300 ms.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		User user = CacheManager.getInstance().cachedUser();
		if(user.getPhotoUrl()!=null&&user.getPhotoUrl().length()>0){
			if(user.getPhotoUrl().startsWith("http://")){
				ImageLoader.getInstance().displayImage(user.getPhotoUrl(), avatar);
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(user.getPhotoUrl());
				avatar.setImageBitmap(bitmap);
			}
		}
	}
	
	
}
