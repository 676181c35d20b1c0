/*
 * Shows a static about screen. onCreate inflates the layout, puts a back icon and a fixed title in
 * the header, fills the text view with a fixed description, and wires the back icon to finish the
 * activity.
 */
package com.rentador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutOursActivity extends Activity {
	
	ImageView leftButton;
	TextView title;

	TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ours);
		
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("关于我们");
		
		text = (TextView) findViewById(R.id.text);
		// The leading spaces indent the first line of the paragraph as it is displayed.
		text.setText("    小查兵是一款基于图形传感器和移动互联网的商品条形码比较的生活实用手机应用。手机用户使用时通过手机摄像头对准商品条形码，运行扫描后软件能自动识别读取，快速获取各大超市和网上商城的同一商品的价格，"
				+ "包括哪家店有卖、售价多少、店家的电话地址、营业时间和网址的软件。");
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
