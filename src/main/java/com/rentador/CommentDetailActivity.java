/*
 * Displays one comment that the launching intent passes as a serialized HashMap under the key
 * "comment". onCreate binds the header and detail views. It parses the map's "scanContent" string
 * as JSON for the product fields and reads the comment fields straight from the map. The
 * comma-separated URLs in "photoUrl" become tappable thumbnails, and each one opens
 * ImageShowerActivity with its own URL. A JSONException is only printed, which leaves the detail
 * views unfilled.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends Activity {
	
	ImageView leftButton;
	TextView title;
	
	ImageView entity_title;
	TextView product_price;
	TextView product_firm_code;
	TextView product_location;
	TextView product_firm_name;
	TextView product_register_state;
	TextView product_place;
	TextView comment_txt;
	TextView comment_address;
	TextView comment_date;
	TextView comment_user;
	LinearLayout attachement_file;
	HorizontalScrollView attachement_file_layout;
	
	String eCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);
		
		Intent intent = getIntent();
		// The cast is unchecked against the declared generic type, but an extra of a different
		// class fails right here with a ClassCastException.
		HashMap<String ,Object> comment = (HashMap<String, Object>) intent.getSerializableExtra("comment");

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("评论详情");
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		entity_title = (ImageView) findViewById(R.id.entity_title);
		
		product_price = (TextView) findViewById(R.id.product_price);

		product_firm_code = (TextView) findViewById(R.id.product_firm_code);

		product_location = (TextView) findViewById(R.id.product_location);

		product_firm_name = (TextView) findViewById(R.id.product_firm_name);
		
		product_register_state = (TextView) findViewById(R.id.product_register_state);
		
		product_place = (TextView) findViewById(R.id.product_place);
		
		comment_txt = (TextView) findViewById(R.id.comment_txt);
		
		comment_address = (TextView) findViewById(R.id.comment_address);
		
		comment_date = (TextView) findViewById(R.id.comment_date);
		
		comment_user = (TextView) findViewById(R.id.comment_user);
		
		attachement_file = (LinearLayout) findViewById(R.id.attachement_file);
		
		attachement_file_layout = (HorizontalScrollView) findViewById(R.id.attachement_file_layout);
		
		// scanContent holds a JSON object string, and all the product fields below come from it
		// rather than from the map itself.
		String scanContent = (String) comment.get("scanContent");
		
		try {
			JSONObject scanConentJson = new JSONObject(scanContent);
			
			// optString returns an empty string for a missing key, so an absent product field
			// shows as blank instead of throwing.
			String copCode = scanConentJson.optString("copCode");
			String price = scanConentJson.optString("price");
			String area = scanConentJson.optString("area");
			String titleImage = scanConentJson.optString("titleImage");
			String state = scanConentJson.optString("state");
			String copName = scanConentJson.optString("copName");
			String country = scanConentJson.optString("country");
			
			String discussContent = (String) comment.get("discussContent");
			String discussTime = (String) comment.get("discussTime");
			String eCode = (String) comment.get("eCode");
			String userName = (String) comment.get("userName");
			String photoUrl = (String) comment.get("photoUrl");
			String addressString = (String) comment.get("address");
			
			// The shared ImageLoader loads the title image URL into entity_title asynchronously.
			// MainActivity calls SystemUtils.initImageLoader at startup, before this screen can
			// open.
			ImageLoader.getInstance().displayImage(titleImage,entity_title);
			// The price is shown with a yuan suffix, so "12.5" displays as "12.5 元".
			product_price.setText(price + " 元");
			product_firm_code.setText(copCode);
			product_location.setText(area);
			product_firm_name.setText(copName);
			product_register_state.setText(state);
			product_place.setText(country);
			comment_txt.setText(discussContent);
			comment_user.setText(userName);
			comment_date.setText(discussTime);
			comment_address.setText("地址:" + addressString);
			
			// An empty photoUrl hides the whole thumbnail strip. Otherwise each comma-separated
			// URL becomes its own thumbnail, so "a.jpg,b.jpg" yields two thumbnails added left to
			// right.
			if(photoUrl.length() == 0) {
				attachement_file_layout.setVisibility(View.GONE);
			} else {
				String[] photos = photoUrl.split(",");
				for(final String photo : photos) {
					View commAttachView = (LayoutInflater.from(this)).inflate(R.layout.attach_thumbnail, null);
					ImageView thumbnail = (ImageView) commAttachView.findViewById(R.id.thumbnail);
					// The placeholder drawable shows until the loader replaces it with the
					// downloaded image.
					thumbnail.setImageResource(R.drawable.default_dimension);
					ImageLoader.getInstance().displayImage(photo, thumbnail);
					// The 2-pixel right padding leaves a gap between neighbouring thumbnails in
					// the horizontal strip.
					commAttachView.setPadding(0, 0, 2, 0);
					ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					attachement_file.addView(commAttachView,vglp);
					
					// Because photo is final per loop pass, each listener captures its own URL and
					// opens the full-screen viewer for that thumbnail only.
					thumbnail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CommentDetailActivity.this, ImageShowerActivity.class);
							intent.putExtra("path", photo);
							startActivity(intent);
						}
					});
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
