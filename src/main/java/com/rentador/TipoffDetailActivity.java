/*
 * Shows a full tip-off record received as a map under "tipoff". Product fields come from the
 * record's scanContent JSON, and report fields are read straight from the map. Photo thumbnails
 * are built from the comma-separated photoUrl. Each thumbnail loads asynchronously through
 * Universal Image Loader and, when tapped, opens ImageShowerActivity with its own URL. All of this
 * happens in onCreate, with no server request.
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

public class TipoffDetailActivity extends Activity {

	ImageView leftButton, entity_title;
	TextView title;
	String eCode;

	TextView product_price, product_firm_code, product_location, product_firm_name, product_register_state,
			product_place;
	TextView comment_txt, comment_address, comment_date, comment_user;

	/**
	 * attachement_file is the row inside the horizontal scroller, and thumbnails are appended to
	 * it. The scroller itself is hidden when there are no photos.
	 */
	LinearLayout attachement_file;
	HorizontalScrollView attachement_file_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipoff_detail);

		Intent intent = getIntent();
		// The map arrives as a Serializable extra, for example from TipoffBackDetail.
		@SuppressWarnings("unchecked")
		final HashMap<String, Object> tipoff = (HashMap<String, Object>) intent.getSerializableExtra("tipoff");

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);

		title = (TextView) findViewById(R.id.title);
		title.setText("举报详情");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 商品信息
		entity_title = (ImageView) findViewById(R.id.entity_title);
		product_price = (TextView) findViewById(R.id.product_price);
		product_firm_code = (TextView) findViewById(R.id.product_firm_code);
		product_location = (TextView) findViewById(R.id.product_location);
		product_firm_name = (TextView) findViewById(R.id.product_firm_name);
		product_register_state = (TextView) findViewById(R.id.product_register_state);
		product_place = (TextView) findViewById(R.id.product_place);

		// 其他信息
		comment_txt = (TextView) findViewById(R.id.comment_txt);
		comment_address = (TextView) this.findViewById(R.id.comment_address);
		comment_date = (TextView) findViewById(R.id.comment_date);
		comment_user = (TextView) findViewById(R.id.comment_user);
		// 照片附件
		attachement_file = (LinearLayout) findViewById(R.id.attachement_file);
		attachement_file_layout = (HorizontalScrollView) findViewById(R.id.attachement_file_layout);

		String scanContent = (String) tipoff.get("scanContent");
		// A parse failure skips all the view filling below, including the report fields and
		// photos, so the layout defaults remain.
		try {
			JSONObject scanConentJson = new JSONObject(scanContent);
			// optString turns missing keys into empty text instead of throwing, so absent product
			// fields show blank.
			String copCode = scanConentJson.optString("copCode");
			String price = scanConentJson.optString("price");
			String area = scanConentJson.optString("area");
			String titleImage = scanConentJson.optString("titleImage");
			String state = scanConentJson.optString("state");
			String copName = scanConentJson.optString("copName");
			String country = scanConentJson.optString("country");

			String reportContent = (String) tipoff.get("reportContent");
			String reportTime = (String) tipoff.get("reportTime");
			String eCodeValue = (String) tipoff.get("eCode");
			String userName = (String) tipoff.get("userName");
			String photoUrl = (String) tipoff.get("photoUrl");
			String addressString = (String) tipoff.get("reportAddress");
			
			
			// Loads the title image asynchronously into entity_title.
			ImageLoader.getInstance().displayImage(titleImage, entity_title);
			product_price.setText(price + " 元");
			product_firm_code.setText(copCode);
			product_location.setText(area);
			product_firm_name.setText(copName);
			product_register_state.setText(state);
			product_place.setText(country);

			comment_txt.setText(reportContent);
			comment_user.setText(userName);
			comment_date.setText(reportTime);
			comment_address.setText("地址:"+addressString);
			// An empty photoUrl hides the whole attachment strip. Otherwise each comma-separated
			// entry becomes one thumbnail, so "a.jpg,b.jpg" gives two. split drops trailing empty
			// parts, so "a.jpg," gives only one.
			if (photoUrl.length() == 0) {
				attachement_file_layout.setVisibility(View.GONE);
			} else {
				String[] photos = photoUrl.split(",");
				for (final String photo : photos) {
					// Inflated with no parent, so the layout params are supplied at addView below.
					View commAttachView = LayoutInflater.from(this).inflate(R.layout.attach_thumbnail, null);
					ImageView thumbnail = (ImageView) commAttachView.findViewById(R.id.thumbnail);

					// This placeholder shows until the asynchronous load replaces it.
					thumbnail.setImageResource(R.drawable.default_dimension);
					ImageLoader.getInstance().displayImage(photo, thumbnail);

					// The 2-pixel right padding spaces neighbouring thumbnails apart.
					commAttachView.setPadding(0, 0, 2, 0);
					ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					attachement_file.addView(commAttachView, vglp);

					// photo is final in each iteration, so each listener opens its own photo's
					// URL.
					thumbnail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TipoffDetailActivity.this, ImageShowerActivity.class);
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
