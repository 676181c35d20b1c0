package com.rentador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 检查更新的提示对话框
 */
public class UpgradWarningFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("检查更新");
		builder.setMessage("当前版本为小查兵客户端1.0，已是最新版本。");
		builder.setPositiveButton("确认", null);
		return builder.create();
	}
}
