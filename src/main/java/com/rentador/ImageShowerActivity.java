/*
 * Full-screen viewer for the single image URL passed in the "path" extra. Tapping the image, or
 * any touch the image does not consume, closes the viewer.
 */
package com.rentador;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageShowerActivity extends Activity {
	
	ImageView bigpic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		
		bigpic = (ImageView) findViewById(R.id.bigpic);
		
		String path = getIntent().getStringExtra("path");
		
		ImageLoader.getInstance().displayImage(path,bigpic);
		
		bigpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
    	// Returning true marks the touch as handled once the viewer has closed.
    	finish();
    	return true;
    } 
}
