/*
 * Shows one feedback entry received as a map under "tipoffback". It parses the entry's scanContent
 * JSON into a product summary and shows that with the feedback text. Tapping the summary opens
 * TipoffDetailActivity with the same map.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoffBackDetail extends Activity {
	ImageView leftButton;
	TextView item_desc, message, message_date, title;
	HashMap<String, Object> tipoffback;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipoffback_detail);
		// This map comes from the row click in TipoffBackActivity.
		tipoffback = (HashMap<String, Object>) getIntent().getSerializableExtra("tipoffback");

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);

		title = (TextView) findViewById(R.id.title);
		title.setText("评论反馈详情");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		item_desc = (TextView) findViewById(R.id.item_desc);
		message = (TextView) findViewById(R.id.message);
		message_date = (TextView) findViewById(R.id.message_date);

		String content = (String) tipoffback.get("scanContent");
		try {
			// If scanContent is not valid JSON, control jumps to the catch. The product text, the
			// feedback message and the click handler are then all left unset.
			JSONObject json = new JSONObject(content);
			String copName = json.optString("copName");
			// optDouble returns NaN when price is missing or not numeric, so the summary would
			// show NaN.
			Double price = json.optDouble("price");
			String area = json.optString("area");

			item_desc.setText("厂商名称:" + copName + "\n参考价格:" + price + "\n商品产地:" + area);
			
			String feedback = (String) tipoffback.get("feedback");
			message.setText(feedback);

			item_desc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TipoffBackDetail.this, TipoffDetailActivity.class);
					// Passes the same map under the "tipoff" key, which TipoffDetailActivity reads
					// for its product and report fields.
					intent.putExtra("tipoff", tipoffback);
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
