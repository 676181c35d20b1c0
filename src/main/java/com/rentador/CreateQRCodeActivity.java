/*
 * Builds a QR code from up to three text fields and hands it to a result screen through a file.
 * createQRCode joins the non-blank fields with newlines and encodes them with ZXing's QRCodeWriter
 * into a square black-and-white bitmap. It writes the bitmap to qrcode.png under
 * RentadorConst.SDCARD_FILE_, then starts CreateQRCodeResultActivity, which reads that same path.
 * onTouchEvent hides the soft keyboard when a touch reaches the activity unhandled by any view.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class CreateQRCodeActivity extends Activity {
	
	ImageView leftButton;
	TextView title;
	InputMethodManager imm;
	
	EditText httpurl;
	EditText tel;
	EditText content_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_qrcode);
		
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.home_icon);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("生成二维码");
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		httpurl = (EditText) findViewById(R.id.httpurl);
		tel = (EditText) findViewById(R.id.tel);
		content_txt = (EditText) findViewById(R.id.content_txt);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Places the cursor at the end of any prefilled URL text, so typing appends to it.
		httpurl.setSelection(httpurl.getText().length());
		
	}
	
	public void createQRCode(View view) {
		
		String httpUrl = httpurl.getText().toString();
		String telString = tel.getText().toString();
		String contentString = content_txt.getText().toString();
		// Joining the fields before trimming rejects only the case where every field is empty or
		// whitespace, such as three fields of spaces.
		if((httpUrl + telString + contentString).trim().length() == 0) {
			Toast.makeText(this, "至少填写一项信息", Toast.LENGTH_SHORT).show();
			return;
		} else {
			//createQRCode
			int QR_WIDTH = (int) getResources().getDimension(R.dimen.qrcode_scale);
			int QR_HEIGHT = (int) getResources().getDimension(R.dimen.qrcode_scale);
			Bitmap bitmap = null;
			
			String content = "";
			// The URL comes first with its newlines stripped, and the phone number and free text
			// each follow on a new line. A URL "x" and a phone "123" give "x\n123", while a blank
			// URL and a phone "123" give "\n123".
			if(httpUrl.trim().length() > 0) {
				content += httpUrl;
				content = content.replace("\n", "");
			}
			if(telString.trim().length() > 0) {
				content += "\n" + telString;
			}
			if(contentString.trim().length() > 0) {
				content += "\n" + contentString;
			}
			
			try {
				if(content == null || "".equals(content) || content.length() < 1) {
					bitmap = null;
				}

				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				// The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

				BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

				// The pixels are laid out row by row at index y*width+x. Set modules become opaque
				// black and all others opaque white.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if(bitMatrix.get(x, y)) {
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}

			    // ARGB_8888 matches the 32-bit ARGB values written into pixels.
			    bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
	       		bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			}
			catch (WriterException e){
				e.printStackTrace();
				Toast.makeText(this, "内容过长，无法生成二维码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			File file = new File(RentadorConst.SDCARD_FILE_ + "/qrcode.png");
			// Removing the earlier file means a code from a previous run is not left behind if the
			// write below fails.
			if(file.exists()) {
				file.delete();
			}
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(); 
			// The bitmap is compressed in memory at quality 100, and the bytes are then written to
			// the file in a single call.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			try {
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				// An IOException is only printed, and the result screen still opens.
				e.printStackTrace();
			}
			
			// The intent carries no data, because the result screen relies on the fixed file path.
			Intent intent = new Intent(CreateQRCodeActivity.this,CreateQRCodeResultActivity.class);
			
			startActivity(intent);
		}
		
	}
	
	@Override
        public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only when a focused view with a window token exists, so a null
		// token is never passed to the input manager.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	        }
		}
		return super.onTouchEvent(event);
	}
	
}
