/*
 * Shows a dialog saying that the installed version name is already the latest; no other version is
 * ever read or compared.
 */
package com.rentador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 检查更新的提示对话框
 */
public class UpgradWarningFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String version;
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the message simply leaves the version out.
			version = "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("当前版本为小查兵客户端" + version + "，已是最新版本。");
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton("确认", null);
		return builder.create();
	}
}
