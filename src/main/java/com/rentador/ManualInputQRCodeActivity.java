/*
 * Lets the user type a code by hand instead of scanning and passes the typed text to
 * ScanfResultActivity as a "result" string extra. The back icon in the title bar only closes this
 * screen and returns nothing to the caller.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ManualInputQRCodeActivity extends Activity {
	ImageView leftButton;
	TextView title;
	EditText qrcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.manual_input_qrcode);
		
		this.leftButton = (ImageView)this.findViewById(R.id.left_button);
		this.leftButton.setImageResource(R.drawable.comm_back);
		this.title = (TextView)this.findViewById(R.id.title);
		this.title.setText("手动输入");
		this.qrcode = (EditText)this.findViewById(R.id.qrcode);
		
		this.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ManualInputQRCodeActivity.this.finish();				
			}
		});
	}

	/**
	 * Sends whatever the field holds, an empty string included, without any check. This activity
	 * is not finished, so it stays on the back stack under the result screen.
	 */
	public void ok(View view){
		Intent resultIntent = new Intent(this, ScanfResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("result", this.qrcode.getText().toString());
		resultIntent.putExtras(bundle);
		this.startActivity(resultIntent);		
	}
}
