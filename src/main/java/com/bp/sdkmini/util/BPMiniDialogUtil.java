/*
 * Shows at most one loading dialog per instance. showLoading first dismisses any earlier dialog,
 * then inflates a spinning image and a message into a cancelable dialog; hideLoading dismisses it
 * and drops the reference. Both methods catch errors from a window whose screen is already gone.
 */
package com.bp.sdkmini.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkmini.R;

/**
 * 加载中对话框
 */
public class BPMiniDialogUtil {

	private Dialog loadingDialog = null;

	public void showLoading(Context context, String msg) {
		hideLoading();
		View view = LayoutInflater.from(context).inflate(R.layout.bp_progressdialog, null);
		ImageView image = (ImageView) view.findViewById(R.id.loadingImageView);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bp_progress_round));
		((TextView) view.findViewById(R.id.id_tv_loadingmsg)).setText(msg);

		loadingDialog = new Dialog(context, R.style.bp_loading_dialog);
		// The user can dismiss the dialog with Back; loadingDialog still refers to it until
		// hideLoading or the next showLoading.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(view);
		try {
			loadingDialog.show();
		} catch (Exception e) {
			// 界面已关闭
			e.printStackTrace();
			// Cleared so that hideLoading never touches a dialog that was never shown.
			loadingDialog = null;
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
	}
}
