/*
 * Static helpers with no shared state: image-loader setup, date formatting and checks, phone
 * validation, writing files, drawing text to a bitmap, and sharing.
 */
package com.rentador.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentador.R;
import com.rentador.RentadorConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统工具类
 */
public class SystemUtils {

	public static void initImageLoader(Context context) {
		// Initialises the loader only once. The application context is used so that no activity is
		// held by the loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/** 当前日期，withTime 为 true 时带上时分秒 */
	public static String getNowDate(boolean withTime) {
		// true gives a pattern like "yyyy-MM-dd HH:mm:ss" (19 characters); false gives only the
		// date part.
		return getNowTime(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
	}

	public static String getNowTime(String pattern) {
		// A new formatter is created on every call and uses the device's default locale and time
		// zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 生日(yyyy-MM-dd)是否早于今天 */
	public static boolean compareBirthday(String birthday) {
		try {
			// The parsed date is midnight of that day, and today is cut down to midnight too. As a
			// result a birthday of today returns false, as does any later day, and only earlier
			// days return true. Text that cannot be parsed also returns false.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return date.before(today.getTime());
		} catch (ParseException e) {
			return false;
		}
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobile(String tel) {
		// The first digit must be 1, the second 3 to 9, and nine more digits must follow, for
		// eleven in all. "13912345678" passes; "12345678901" fails on its second digit.
		return tel.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Overwrites "to" in chunks of 8 KB. An IOException is printed and not rethrown, so the caller
	 * is never told whether the copy worked.
	 */
	public static void copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 存为 /mnt/sdcard/rentador/name.png */
	public static void saveBitmap(String name, Bitmap bitmap) {
		// The same name always maps to the same file, so each call replaces the earlier image;
		// each successful scan, for example, overwrites QRCodeTemp.png.
		File dir = new File(RentadorConst.SDCARD_FILE_);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把文字画成一张白底黑字的图片 */
	public static Bitmap string2Bitmap(String text, int textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(Color.BLACK);
		// The text width is rounded up, and one textSize of margin is added, half on each side,
		// since drawing starts at x = textSize/2. The minimum of 1 keeps createBitmap valid for
		// empty text. For example, textSize 20 and a measured width of 83.2 give 84 + 20 = 104
		// pixels.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + textSize);
		// This is integer maths: textSize 20 gives a height of 30 with the baseline at y = 20,
		// while textSize 15 gives 22.
		int height = textSize * 3 / 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, textSize / 2, textSize, paint);
		return bitmap;
	}

	/** 把应用图标存为 /data/data/包名/icon/xiaochabing.jpg，供分享使用 */
	public static void create_icon_launcher(Context context) {
		File icon = new File("/data/data/" + context.getPackageName() + "/icon/xiaochabing.jpg");
		// An icon that already exists is kept as is, so the file is written once and never
		// refreshed.
		if (icon.exists()) {
			return;
		}
		icon.getParentFile().mkdirs();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		try {
			FileOutputStream out = new FileOutputStream(icon);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 用系统的分享选择器分享文字和图片 */
	public static void share(Context context, String title, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File image = new File(imagePath);
		// The image is attached only if the file exists; otherwise the share is sent as plain text
		// with only the subject and the text.
		if (image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, title));
	}
}
