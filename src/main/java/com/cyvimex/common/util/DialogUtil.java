/*
 * Static helpers for user feedback: one shared progress spinner, centered toasts, several alert
 * and save/cancel dialogs wired to this package's small click listeners, a shake animation, and a
 * downsampling bitmap decoder. showProgressDialog and dismissProgressDialog share the static
 * progressDialog field, so only the most recently shown spinner is tracked and closed.
 */
package com.cyvimex.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.cyvimex.common.core.Logger;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;

public class DialogUtil {

	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog; it is null when no spinner
	 * is tracked.
	 */
	public static ProgressDialog progressDialog;
	static int maxDecodeSize = 100;

	public static Bitmap decodeSampledBitmap(String pathName) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so the sample size can be chosen before any
		// pixels are loaded.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opt);
		// The sample size is the height divided by maxDecodeSize, rounded to nearest and at least
		// 1: height 1250 gives 12 with remainder ratio 0.5, so 13; height 40 gives 0, which is
		// clamped to 1.
		int be = (int) ((float) opt.outHeight / (float) maxDecodeSize);
		Float m = (float) opt.outHeight % maxDecodeSize;
		if (m / maxDecodeSize >= 0.5)
			be = be + 1;
		if (be <= 0)
			be = 1;
		opt.inSampleSize = be;
		Logger.log("alex", "ViewUtil decodePic be=" + be);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, opt);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			// The field is only cleared when the dialog was still showing; an already hidden
			// dialog stays referenced.
			progressDialog = null;
		}
	}

	/**
	 * 为视图播放动画并请求焦点。
	 */
	public static void startShakeAnimation(Context vContext, View vAnim) {

		final Animation anim = AnimationUtils.loadAnimation(vContext,
				R.anim.animlayout);

		vAnim.startAnimation(anim);

		vAnim.requestFocus();
	}

	/**
	 * 创建一个在屏幕中间显示的操作提示框。
	 * @param context
	 * @param str
	 */
	public static void showToast(Context context, String str) {

		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		//toast显示在屏幕的居中位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showProgressDialog(Context context,String title,String message){
		
		// Cancels the previous spinner before the field is overwritten, since only the newest one
		// stays reachable.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.cancel();
		}
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The user cannot cancel it, so the caller must end it through dismissProgressDialog.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void showConfirmDialog(Context context,String title,String message,DialogInterface.OnClickListener listener){
		// The cancel button just dismisses; the caller's listener runs on the save-labelled
		// positive button.
		showSaveCancelDialog(context,title,message,new DismissClickListener(),listener);
	}
	
	public static void showSaveCancelDialog(Context context,String title,String message,DialogInterface.OnClickListener nalistener,
			DialogInterface.OnClickListener palistener){
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(title)
		.setStyle(1)
		.setMessage(message)
		.setNegativeButton(context.getResources().getString(R.string.text_cancel),nalistener)
		.setPositiveButton(context.getResources().getString(R.string.text_save),palistener);
		builder.create().show();
	}
	
	public static void showAlert(Context context,String message){
		// Both buttons only dismiss the dialog.
		showSaveCancelDialog(context,context.getString( R.string.alert_title),message,new DismissDialogListener(),new DismissAlertListener());
	}
	
	public static void showDialog(Context context,String title,String message,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.text_save, listener);
		builder.show();
	}
	
	public static void showErrorAlert(Context context,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.alert_title));
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_ok, new CancelClickListener());
		builder.show();
	}
	
}
