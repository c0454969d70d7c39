/*
 * Static helpers for alert dialogs, short toasts and one shared progress dialog.
 * showProgressDialog and closeProgressDialog work as a pair through the static field, so any
 * caller can close a dialog that another caller opened.
 */
package com.welratra.portal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.welratra.sjmeishi.R;

/**
 * 提示信息的工具类：对话框、进度框和Toast
 */
public class PromptManager {

	/**
	 * The one progress dialog this class shows; null when none is open.
	 */
	private static ProgressDialog dialog;

	/**
	 * 显示提示对话框，点击确定后关闭当前界面
	 */
	public static void showAlertDialog(final Activity activity, String msg) {
		// The dialog is not cancelable, so the back key cannot skip finishing the activity; only
		// the button closes it.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.warning)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	/**
	 * 显示提示对话框，点击确定只关闭对话框
	 */
	public static void showAlertNoExitDialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.warning)
				.setMessage(msg)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框，同时只显示一个
	 */
	public static void showProgressDialog(Activity activity, String msg) {
		// Closing the previous dialog first keeps the field from losing track of one that would
		// then stay on screen.
		closeProgressDialog();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was already hidden, so its activity is not
		// kept referenced.
		dialog = null;
	}
}
