/*
 * Shows the QR image that CreateQRCodeActivity wrote to qrcode.png under
 * RentadorConst.SDCARD_FILE_ and lets the user share it. onCreate decodes the file if it exists,
 * and shareQRCode passes the same path to SystemUtils.share with a fixed title and text.
 */
package com.rentador;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentador.utils.SystemUtils;

import java.io.File;

public class CreateQRCodeResultActivity extends Activity {
	
	ImageView leftButton;
	TextView title;
	
	ImageView qrcode;
	
	File qrcodeFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qrcode_result);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("生成结果");
		
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		qrcode = (ImageView) findViewById(R.id.qrcode);
		
		qrcodeFile = new File(RentadorConst.SDCARD_FILE_ + "/qrcode.png");
		// When the file is missing, the image view stays empty, but shareQRCode still passes the
		// path.
		if(qrcodeFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(qrcodeFile.getAbsolutePath());
			qrcode.setImageBitmap(bitmap);
		}
		
	}
	
	public void shareQRCode(View view) {
		
		SystemUtils.share(this, "小查兵", "小查兵_最便捷的商品识别APP，帮助你识别真伪、举报假冒伪劣商品、生成个性的自定义二维码。", qrcodeFile.getAbsolutePath());
		
	}
	
}
