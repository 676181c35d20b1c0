/*
 * Lets a signed-in user send a feedback message. submit checks for a cached user in CacheManager
 * and for non-blank text, then calls RentadorService.submitFeedBack with the user id and the
 * message. The BaseCallBack reports the server's reply in a toast and closes the screen on
 * success.
 */
package com.rentador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;

import java.util.HashMap;

public class FeedBackActivity extends Activity {
	
	ImageView leftButton;
	TextView title;
	
	EditText content_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("留言反馈");
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		content_txt = (EditText) findViewById(R.id.content_txt);
	}
	
	public void submit(View view) {
		
		RentadorService service = new RentadorService();
		
		User user = CacheManager.getInstance().cachedUser();
		
		// With no cached user, the message is not sent.
		if(user == null) {
			Toast.makeText(this, "尚未登录", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// A message of only whitespace is rejected, while a message with content is sent
			// untrimmed.
			if(content_txt.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			} else {
				
				int userId = user.getUserId();
				String message = content_txt.getText().toString();
				
				// The user id goes out as its decimal string, so 42 becomes "42".
				service.submitFeedBack(String.valueOf(userId), message,new BaseCallBack(this, true, "提示", "正在提交") {
					
					@Override
					public void success(Object obj) {
						@SuppressWarnings("unchecked")
						HashMap<String,Object> feedBackMap = (HashMap<String, Object>) obj;
						// An errorCode of 0 in the reply map means the feedback was accepted. Any
						// other code shows the server's errorMessage and keeps the screen open, so
						// the user can resubmit.
						Integer errorCode = (Integer) feedBackMap.get("errorCode");
						String errorMessage = (String) feedBackMap.get("errorMessage");
						
						if(errorCode == 0) {
							Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							FeedBackActivity.this.finish();
						} else {
							Toast.makeText(FeedBackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
						
					}
					
					@Override
					public void failure(com.rentador.http.Error error) {
						Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
					
				});
				
				
			}
		}
		
	}
	
}
