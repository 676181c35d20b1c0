/*
 * Menu screen whose entries each open another screen. Four open MixConetentActivity with a fixed
 * title and a tag from 1 to 4 that selects the content, two lead to the tip-off and feedback
 * screens, and one shows an upgrade dialog. The tip-off and feedback entries first check
 * CacheManager's cached user. When none is cached, they open LoginActivity with an action string
 * instead. The home icon on the left closes the screen.
 */
package com.rentador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentador.cache.CacheManager;
import com.rentador.pojo.User;

/**
 * Extends the support FragmentActivity so that upgrade can show its dialog through
 * getSupportFragmentManager.
 */
public class MoreActivity extends FragmentActivity {
	ImageView leftButton;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		this.setContentView(R.layout.more);
		this.leftButton = (ImageView)this.findViewById(R.id.left_button);
		this.leftButton.setImageResource(R.drawable.home_icon);
		this.title = (TextView)this.findViewById(R.id.title);
		this.title.setText("更多");
		this.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}			
		});
	}
	
	public void appDeclare(View view){
		Intent intent = new Intent(this, MixConetentActivity.class);
		intent.putExtra("title", "app版权声明");
		// Tag 1 selects this entry's content in MixConetentActivity; the other entries use 2, 3
		// and 4, so each tag value stays unique to one entry.
		intent.putExtra("tag", 1);
		this.startActivity(intent);
	}
	
	public void aboutOurs(View view){
		Intent intent = new Intent(this, MixConetentActivity.class);
		intent.putExtra("title", "功能介绍");
		intent.putExtra("tag", 2);
		this.startActivity(intent);
	}
	public void tipOffBack(View view){
		Intent intent = new Intent(this, TipoffBackActivity.class);
		// A null cached user counts as logged out. The intent built above is then replaced by one
		// for the login screen, and the target screen is never opened directly.
		if(CacheManager.getInstance().cachedUser() == null){
			intent = new Intent(this, LoginActivity.class);
			// Tip-off uses a different action string from feedBack, so the two entries remain
			// distinguishable after login.
			intent.putExtra("action", "com.rentador.tipoffback");
		}
		this.startActivity(intent);
	}
	public void feedBack(View view){
		User user = CacheManager.getInstance().cachedUser();
		if(user != null){
			Intent intent = new Intent(this, FeedBackActivity.class);
			this.startActivity(intent);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			// Passes "com.rentador.feedback" as the action so the login screen knows what it was
			// opened for.
			intent.putExtra("action", "com.rentador.feedback");
			this.startActivity(intent);
		}
	}
	public void incentivePolicy(View view){
		Intent intent = new Intent(this, MixConetentActivity.class);
		intent.putExtra("title", "奖励政策");
		intent.putExtra("tag", 3);
		this.startActivity(intent);
	}
	
	public void upgrade(View view){
		UpgradWarningFragment newFragment = new UpgradWarningFragment();
	    // The "upgradeDialog" tag names this fragment within the support fragment manager.
	    newFragment.show(this.getSupportFragmentManager(), "upgradeDialog");
		
	}
	
	public void userNotify(View view){
		Intent intent = new Intent(this, MixConetentActivity.class);
		intent.putExtra("title", "用户知晓");
		intent.putExtra("tag", 4);
		this.startActivity(intent);
	}
}
