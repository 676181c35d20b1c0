/*
 * Shows the details of a scanned product and can upload the scan to the server. onCreate fills the
 * shared qrcodeMap and the views along three paths. A serialized "qrcodeMap" extra has its
 * "scanContent" JSON copied in and displayed by setData. A "xiaochabing" JSON string is displayed
 * directly and, when isNeedSync is set, uploaded with a title bitmap. If the map is still empty, a
 * server lookup by barcode fills the map and the views, and uploads once the title image loads.
 * The share button reads qrcodeMap when tapped, and qrcode is the barcode passed to the tip-off
 * and comment screens.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码结果
 */
public class ScanfResultActivity extends Activity {
	
	TextView title;
	
	ImageView leftButton;
	
	ImageView entity_title;
	
	TextView product_price;
	
	TextView product_firm_code;
	
	TextView product_location;
	
	TextView product_firm_name;
	
	TextView product_register_state;
	
	TextView product_place;
	
	ImageView rightButton;

	//-------------------------------------
	
	LinearLayout xiaochabing_layout;
	
	TextView xiaochabing_flag;
	
	TextView xiaochabing_text;
	//-------------------------------------

	/**
	 * 条码
	 */
	String qrcode;
	
	/**
	 * 小查兵
	 */
	String xiaochabing;
	
	/**
	 * 是否需要同步（条码数据）
	 */
	boolean isNeedSync;

	RentadorService service;
	
	/**
	 * Keys used here are ean, titleSrc, guobie, price, supplier, faccode, fac_name and fac_status,
	 * with price held as a Double. Whether the map is empty decides if the server lookup runs, and
	 * the lookup replaces the whole map with its result.
	 */
	HashMap<String, Object> qrcodeMap = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanf_result);
		service = new RentadorService();
		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);
		leftButton.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		title = (TextView) findViewById(R.id.title);
		title.setText("查询结果");
		entity_title = (ImageView) findViewById(R.id.entity_title);
		product_price = (TextView) findViewById(R.id.product_price);
		product_firm_code = (TextView) findViewById(R.id.product_firm_code);
		product_location = (TextView) findViewById(R.id.product_location);
		product_firm_name = (TextView) findViewById(R.id.product_firm_name);
		product_register_state = (TextView) findViewById(R.id.product_register_state);
		product_place = (TextView) findViewById(R.id.product_place);
		xiaochabing_layout = (LinearLayout) findViewById(R.id.xiaochabing_layout);
		xiaochabing_flag = (TextView) findViewById(R.id.xiaochabing_flag);
		xiaochabing_text = (TextView) findViewById(R.id.xiaochabing_text);
		Intent intent = getIntent();
		qrcode = intent.getStringExtra("result");
		xiaochabing = intent.getStringExtra("xiaochabing");
		// Defaults to true when the extra is absent; the lookup path sets it to false when the
		// price comes back as NaN, which stops the upload after the image loads.
		isNeedSync = intent.getBooleanExtra("isNeedSync", true);
		HashMap<String,Object> outqrcodeMap = (HashMap<String, Object>) intent.getSerializableExtra("qrcodeMap");
		if (outqrcodeMap != null) {
			JSONObject json;
			try {
				// The JSON is parsed before any key is read, so a malformed string leaves
				// qrcodeMap empty and the server lookup then runs with the intent's "result"
				// barcode.
				json = new JSONObject((String) outqrcodeMap.get("scanContent"));
				String titleImage = json.optString("titleImage");
			    String state = json.optString("state");//状态
			    String copName = json.optString("copName");//厂商名
			    String copCode = json.optString("copCode");//厂商编号
			    // The barcode from the JSON replaces the one read from "result", so tip-off and
			    // comment use it.
			    qrcode = json.optString("eCode");//条码
			    // optDouble gives NaN when the key is missing or not numeric; that NaN is stored
			    // as is.
			    Double price = json.optDouble("price");//价格
			    String area = json.optString("area");//产地
			    String country = json.optString("country");//国别
			    qrcodeMap.put("ean", qrcode);
			    qrcodeMap.put("titleSrc", titleImage);
			    qrcodeMap.put("guobie", country);
			    qrcodeMap.put("price", price);
			    qrcodeMap.put("supplier", area);
			    qrcodeMap.put("faccode", copCode);
			    qrcodeMap.put("fac_name", copName);
			    qrcodeMap.put("fac_status", state);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// Non-empty here only when the intent map was parsed.
		if (qrcodeMap.size() > 0) {
			setData();
		} 
		rightButton = (ImageView) findViewById(R.id.right_button);
		rightButton.setImageResource(R.drawable.share_icon);
		// The share text is built at tap time from whatever qrcodeMap then holds, so a later
		// lookup result is what gets shared. The image path points into the app's private data
		// directory under icon/xiaochabing.jpg.
		rightButton.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {
				String ean = (String) qrcodeMap.get("ean");
				String name = (String) qrcodeMap.get("name");
				String titleSrc = (String) qrcodeMap.get("titleSrc");
				String guobie = (String) qrcodeMap.get("guobie");
				// A missing price becomes 0.0, but a stored NaN is appended as "NaN".
				double price = qrcodeMap.get("price") == null ? 0.0 : (Double) qrcodeMap.get("price");
				String supplier = (String) qrcodeMap.get("supplier");
				String faccode = (String) qrcodeMap.get("faccode");
				String fac_name = (String) qrcodeMap.get("fac_name");
				String fac_status = (String) qrcodeMap.get("fac_status");
				String startStr = "小查兵_最便捷的商品识别APP，帮助你识别真伪、举报假冒伪劣商品、生成个性的自定义二维码。";
				SystemUtils.create_icon_launcher(ScanfResultActivity.this);
				String DataDir = "/data/data/"+getPackageName()+"/icon/xiaochabing.jpg";
				String content = new StringBuilder(startStr).append("\t条形码:").append(ean).append("\n国别:").append(guobie).append("\n价格:").append(price)
						.append("元\n产地:").append(supplier).append("\n厂商编号:").append(faccode).append("\n厂商:").append(fac_name).append("\n状态:").append(fac_status).append("\n").toString();
				SystemUtils.share(ScanfResultActivity.this, "小查兵", content, DataDir);
		}});
		// A non-blank xiaochabing string is shown directly, overwriting anything setData showed.
		if (null != xiaochabing && xiaochabing.trim().length() > 0) {
			xiaochabing_layout.setVisibility(View.VISIBLE);
			xiaochabing_flag.setVisibility(View.VISIBLE);
			try {
				JSONObject jsonObj = new JSONObject(xiaochabing);
			    String copCode = jsonObj.optString("copCode");
			    String title = jsonObj.optString("title");//商品图片信息
			    Double price = jsonObj.optDouble("price");//价格
			    String area = jsonObj.optString("area");//产地
			    String state = jsonObj.optString("state");//状态
			    String copName = jsonObj.optString("copName");//厂商名
			    String country = jsonObj.optString("country");//国别
			    String remark = jsonObj.optString("remark");//备注
			    // The barcode is overwritten again, this time from this JSON's eCode.
			    qrcode = jsonObj.optString("eCode");
			    
			    // A price of 0.0, or none (NaN), is shown as 未知. For example, 12.5 is shown as "12.5元".
			    product_price.setText(price == 0.0 || price.isNaN() ? "未知" : (price + "元"));
				product_firm_code.setText(copCode);
				product_location.setText(country);
				product_firm_name.setText(copName);
				product_register_state.setText(state);
				product_place.setText(area);
				xiaochabing_text.setText(remark);
				
				// titleSrc is not put here, so any titleSrc from the intent map stays for sharing.
				qrcodeMap.put("ean", qrcode);
			    qrcodeMap.put("guobie", country);
			    qrcodeMap.put("price", price);
			    qrcodeMap.put("supplier", area);
			    qrcodeMap.put("faccode", copCode);
			    qrcodeMap.put("fac_name", copName);
			    qrcodeMap.put("fac_status", state);
			    
			    // QRCodeTemp.png is attached to the upload only if it exists, and it is deleted in
			    // both the success and the failure callback.
			    final File qRCodeTemp = new File(RentadorConst.SDCARD_FILE_ + File.separator + "QRCodeTemp.png");
			    final User user = CacheManager.getInstance().cachedUser();
				final String scanTime = SystemUtils.getNowDate(true);
				JSONObject json = new JSONObject();
				try {
					json.put("eCode", qrcode);
					json.put("area", area);
					// JSONObject.put rejects NaN with a JSONException, so without this check a
					// missing price would skip every key after it (copCode through state).
					if (!Double.isNaN(price))
					json.put("price", price);
					json.put("copCode", copCode);
					json.put("country", country);
					json.put("copName", copName);
					json.put("state", state);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Bitmap titleBitmap = SystemUtils.string2Bitmap(title, 50);
				entity_title.setImageBitmap(titleBitmap);
				final String scanContent = json.toString();
				// The bitmap is saved under the name product_title, and the upload then reads
				// product_title.png from the same directory.
				if(isNeedSync) {
					SystemUtils.saveBitmap("product_title", titleBitmap);
					// With no cached user the id is an empty string, so the scan is still
					// uploaded.
					String user_id = "";
					if (null != user) {
						user_id = String.valueOf(user.getUserId());
					}
					
					File titleFile = new File(RentadorConst.SDCARD_FILE_ + File.separator + "product_title.png");
					service.submitQRCode(user_id, scanTime, "上海", titleFile, qRCodeTemp.exists() ? qRCodeTemp : null
							, scanContent, new BaseCallBack(ScanfResultActivity.this, true, "提示", "正在同步数据,稍等...") {

								@Override
								public void success(Object obj) {
									qRCodeTemp.delete();
									HashMap<String, Object> hashmap = (HashMap<String, Object>) obj;
									// An errorCode of 0 shows the synced toast; any other code
									// shows the server's message.
									Integer errorCode = (Integer) hashmap.get("errorCode");
									String errorMessage = (String) hashmap.get("errorMessage");
									if (0 == errorCode) {
										Toast.makeText(ScanfResultActivity.this, "已经同步至服务器", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ScanfResultActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void failure(com.rentador.http.Error error) {
									qRCodeTemp.delete();
									Toast.makeText(ScanfResultActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
								}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} 
		
		// Runs only when neither the intent map nor the xiaochabing JSON filled the map.
		if (qrcodeMap.size() <= 0) {
			service.searchByQRCode(qrcode, new BaseCallBack(ScanfResultActivity.this, true, "提示", "正在处理") {
	
				@SuppressWarnings("unchecked")
				@Override
				public void success(Object obj) {
					// The map is replaced rather than merged, so the share button sees the
					// server's fields.
					qrcodeMap = (HashMap<String, Object>) obj;
					String ean = (String) qrcodeMap.get("ean");
					String name = (String) qrcodeMap.get("name");
					final String titleSrc = (String) qrcodeMap.get("titleSrc");
					String guobie = (String) qrcodeMap.get("guobie");
					double price = qrcodeMap.get("price") == null ? 0.0 : (Double) qrcodeMap.get("price");
					String supplier = (String) qrcodeMap.get("supplier");
					int sort_id = (Integer) qrcodeMap.get("sort_id");
					String faccode = (String) qrcodeMap.get("faccode");
					String fac_name = (String) qrcodeMap.get("fac_name");
					String fac_status = (String) qrcodeMap.get("fac_status");
					// NaN is not equal to 0.0, so a NaN price first renders as "NaN元"; the
					// contains check below catches that, shows 暂无价格 instead and turns off syncing.
					// A price of 12.5 shows "12.5元".
					product_price.setText(price == 0.0 ? "未知" : (price + "元"));
					if (product_price.getText().toString().contains("NaN")) {
						isNeedSync = false;
						product_price.setText("暂无价格");
					}
					product_firm_code.setText(faccode);
					product_location.setText(guobie);
					product_firm_name.setText(fac_name);
					product_register_state.setText(fac_status);
					product_place.setText(supplier);
					
					final File qRCodeTemp = new File(RentadorConst.SDCARD_FILE_ + File.separator + "QRCodeTemp.png");
					final User user = CacheManager.getInstance().cachedUser();
					final String scanTime = SystemUtils.getNowDate(true);
					JSONObject json = new JSONObject();
					try {
						json.put("eCode", ean);
						json.put("area", supplier);
						if (!Double.isNaN(price))
						json.put("price", price);
						json.put("copCode", faccode);
						json.put("country", guobie);
						json.put("copName", fac_name);
						json.put("state", fac_status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String scanContent = json.toString();
					// With no title URL the callback returns before the image loads, so neither
					// the image nor the upload happens on this path.
					if (null == titleSrc || titleSrc.trim().length() == 0) {
						return;
					}
					// The upload sits inside onLoadingComplete so that the saved title bitmap is
					// the image that was actually loaded; isNeedSync is read at that moment.
					ImageLoader.getInstance().displayImage(titleSrc, entity_title, new SimpleImageLoadingListener(){
	
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
	
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (isNeedSync) {
								SystemUtils.saveBitmap("product_title", loadedImage);
								String user_id = "";
								if (null != user) {
									user_id = String.valueOf(user.getUserId());
								}
								
								File titleFile = new File(RentadorConst.SDCARD_FILE_ + File.separator + "product_title.png");
								service.submitQRCode(user_id, scanTime, "上海", titleFile, qRCodeTemp.exists() ? qRCodeTemp : null
										, scanContent, new BaseCallBack(ScanfResultActivity.this, true, "提示", "正在同步数据,稍等...") {

											@Override
											public void success(Object obj) {
												qRCodeTemp.delete();
												HashMap<String, Object> hashmap = (HashMap<String, Object>) obj;
												Integer errorCode = (Integer) hashmap.get("errorCode");
												String errorMessage = (String) hashmap.get("errorMessage");
												if (0 == errorCode) {
													Toast.makeText(ScanfResultActivity.this, "已经同步至服务器", Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(ScanfResultActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void failure(com.rentador.http.Error error) {
												qRCodeTemp.delete();
												Toast.makeText(ScanfResultActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
											}
								});
							}
						}
					});
				}
	
				@Override
				public void failure(com.rentador.http.Error error) {
					// On failure the views keep their layout defaults.
					Toast.makeText(ScanfResultActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Fills the views from qrcodeMap. A missing price (null or NaN) is shown as 未知.
	 */
	public void setData() {
		String ean = (String) qrcodeMap.get("ean");
		String name = (String) qrcodeMap.get("name");
		String titleSrc = (String) qrcodeMap.get("titleSrc");
		String guobie = (String) qrcodeMap.get("guobie");
		double price = qrcodeMap.get("price") == null ? 0.0 : (Double) qrcodeMap.get("price");
		String supplier = (String) qrcodeMap.get("supplier");
		String faccode = (String) qrcodeMap.get("faccode");
		String fac_name = (String) qrcodeMap.get("fac_name");
		String fac_status = (String) qrcodeMap.get("fac_status");
		// setData only displays; it never uploads, so the intent-map path syncs nothing unless the
		// xiaochabing branch also runs.
		ImageLoader.getInstance().displayImage(titleSrc, entity_title);
		product_price.setText(price == 0.0 || Double.isNaN(price) ? "未知" : (price + "元"));
		product_firm_code.setText(faccode);
		product_location.setText(guobie);
		product_firm_name.setText(fac_name);
		product_register_state.setText(fac_status);
		product_place.setText(supplier);
	}
	
	/**
	 * A cached user goes straight to TipoffActivity with the barcode; otherwise the login screen
	 * gets the barcode and the action string "com.rentador.tipoff".
	 */
	public void tipoff(View view) {
		User user = CacheManager.getInstance().cachedUser();
		if (null != user) {
			Intent intent = new Intent(this, TipoffActivity.class);
			intent.putExtra("qrcode", qrcode);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("action", "com.rentador.tipoff");
			intent.putExtra("qrcode", qrcode);
			startActivity(intent);
		}
	}
	
	/**
	 * Uses the same login routing as tipoff, with its own action string, so login leads on to the
	 * comment screen.
	 */
	public void comment(View view) {
		User user = CacheManager.getInstance().cachedUser();
		if (null != user) {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("qrcode", qrcode);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("action", "com.rentador.comment");
			intent.putExtra("qrcode", qrcode);
			startActivity(intent);
		}
	}
}
