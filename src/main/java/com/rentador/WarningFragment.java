/*
 * Shows a notice dialog whose two buttons both dismiss it, start SystemMenuActivity and finish the
 * hosting activity. The second button first stores a false "show" flag in the private preferences
 * file "tip".
 */
package com.rentador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class WarningFragment extends DialogFragment {
	DatePickerListener listener;
	//创建dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		//使用dialog的builder类；
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("欢迎使用小查兵客户端1.0\n" +
				"1.小查兵客户端免费使用，会产生数据流量，具体资费请咨询网络通信运营商\n" +
				"2.Android系统请使用2.0及以上版本\n" +
				"3.\t部分安全软件可能会限制网络访问和相关硬件操作，请检查相关设置\n" +
				"4.小查兵的商品信息来自网络，价格信息仅供参考。");
		
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before its host activity is finished.
				dialog.dismiss();
				
				// The intent is built from getActivity(), so the fragment must still be attached
				// when the button is pressed.
				Intent intent = new Intent(getActivity(),SystemMenuActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
		builder.setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences userInfo = 
						WarningFragment.this.getActivity().getSharedPreferences("tip", 
						Context.MODE_PRIVATE); 
				// commit writes synchronously and returns before the activity switch below, so the
				// flag is saved even though the activity finishes immediately afterwards.
				userInfo.edit().putBoolean("show", false).commit();
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),SystemMenuActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
		
		return builder.show();
	}
}
