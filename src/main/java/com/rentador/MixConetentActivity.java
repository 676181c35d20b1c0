/*
 * Shows an HTML text fetched from RentadorService in a WebView, with both the title bar text and
 * the content selector taken from the launching intent. The "tag" extra picks which content
 * searchMixConetent returns; MoreActivity sends values 1 to 4, and a missing tag falls back to 1.
 * On success the returned string is rendered as inline HTML; on failure a short toast appears and
 * the WebView stays empty.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.http.BaseCallBack;
import com.rentador.service.RentadorService;

public class MixConetentActivity  extends Activity{
	ImageView leftButton;
	TextView title;
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mix_content);
		
		this.leftButton = (ImageView)this.findViewById(R.id.left_button);
		this.leftButton.setImageResource(R.drawable.comm_back);
		this.title = (TextView)this.findViewById(R.id.title);
		Intent intent = getIntent();
		String titleString = intent.getStringExtra("title");
		final int tag = intent.getIntExtra("tag", 1);
		this.title.setText(titleString);
		this.webview = (WebView)this.findViewById(R.id.webview);
		this.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MixConetentActivity.this.finish();
				
			}
			
		});
		WebSettings ws = webview.getSettings(); 
		// SINGLE_COLUMN lays the loaded content out in one column as wide as the view, so the text
		// needs no horizontal scrolling.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		RentadorService service = new RentadorService();
		service.searchMixConetent(tag, new BaseCallBack(this){
			@Override
			public void success(Object obj) {
				String desc = (String)obj;
				// The callback result is cast to String, so the service must deliver the HTML as a
				// String. With a null base URL, relative links in it have nothing to resolve
				// against.
				MixConetentActivity.this.webview.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				Toast.makeText(MixConetentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}			
		});
	}

}
