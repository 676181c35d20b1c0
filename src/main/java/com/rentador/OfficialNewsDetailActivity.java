/*
 * Shows one official news item passed from NewsCenterActivity as a serializable map under the
 * "news" extra. The map's "title" goes into a text view, and its "content" HTML is rendered in a
 * WebView under a fixed screen title. The back icon closes the screen.
 */
package com.rentador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class OfficialNewsDetailActivity extends Activity {
	ImageView leftButton;
	TextView title;
	TextView news_title;
	WebView webview;
	
	HashMap<String,Object> news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail);
		
		@SuppressWarnings("unchecked")
		HashMap<String,Object> news = (HashMap<String,Object>)this.getIntent().getSerializableExtra("news");
		this.news = news;
		String titleString = (String)this.news.get("title");
		String imageUrl = (String)this.news.get("imageUrl");
		String content = (String)this.news.get("content");
		
		this.leftButton = (ImageView)this.findViewById(R.id.left_button);
		this.leftButton.setImageResource(R.drawable.comm_back);
		this.title = (TextView)this.findViewById(R.id.title);
		this.title.setText("新闻详情");
		this.news_title = (TextView)this.findViewById(R.id.news_title);
		this.webview = (WebView)this.findViewById(R.id.webview);
		this.news_title.setText(titleString);
		WebSettings ws = webview.getSettings(); 
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The content is wrapped in a body element with an inline background colour; by Java
		// string concatenation, a null content would show as the text "null". The null base URL
		// leaves relative links in the content without a base.
		webview.loadDataWithBaseURL(null, "<body style=\"background-color:#f0f0f0\">" + content + "</body>", "text/html", "UTF-8", null);
		this.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OfficialNewsDetailActivity.this.finish();				
			}
		});
	}

	
}
