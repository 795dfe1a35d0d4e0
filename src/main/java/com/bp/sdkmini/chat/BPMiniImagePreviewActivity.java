/*
 * Shows one picture full screen through Universal Image Loader. When the caller passes
 * "preViewPath", the bottom bar lets the user confirm sending the picture or cancel. Long-pressing
 * the picture opens a bottom dialog that saves the loaded bitmap to the device gallery. onCreate
 * resolves the image address from the intent extras, and the load listener keeps the decoded
 * bitmap in resultBitmap. Saving depends on that field, so it does nothing until a load has
 * completed.
 */
package com.bp.sdkmini.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.R;
import com.bp.sdkmini.util.BPMiniToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 
 * @description 大图预览界面类
 * 
 */
@SuppressLint("SdCardPath")
public class BPMiniImagePreviewActivity extends Activity {

	/**
	 * Bottom bar holding the cancel and confirm buttons; it is made visible only in the
	 * "preViewPath" case.
	 */
	RelativeLayout bottonLayout;
	private TextView cancelTextView;
	/**
	 * Set only when loading completes. It stays null before that and after a failed load, and
	 * saving is then skipped.
	 */
	private Bitmap resultBitmap;
	private TextView okTextView;
	private ImageView imageView;

	/**
	 * Built once in initViews and shown again on every long press.
	 */
	private Dialog saveDialog = null;

	private View saveView = null;

	private TextView saveToLocalTextView = null;

	private TextView cancelSaveTextView = null;

	protected ImageLoader imageLoader = null;

	private DisplayImageOptions imageOptions = null;

	private String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 横竖屏设置*/
		BPMiniFunction.setScreenOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.bp_push_left_in,
				R.anim.bp_no_change_animation);
		setContentView(R.layout.bp_image_preview);
		initImageLoader();
		initViews();
		initListeners();
		Intent intent = getIntent();
		String preViewPath = intent.getStringExtra("preViewPath");
		if (preViewPath != null) {
			bottonLayout.setVisibility(View.VISIBLE);
			imagePath = "file://"+ preViewPath;
		} else {
			String picName = intent.getStringExtra("picName");
			// A "picName" containing "/mnt", "/sdcard" or "/storage" anywhere is treated as a
			// local file.
			if (picName.contains("/mnt") || picName.contains("/sdcard") || picName.contains("/storage")) {
				imagePath = "file://"+ picName;
			} else {
				// Removes every "th_" occurrence, e.g. "chat/th_abc.jpg" becomes "chat/abc.jpg".
				if (picName.contains("th_")) {
					picName = picName.replace("th_", "").trim();
				}
				// A name without "http:" or "https:" is taken as relative to DOWNLOAD_PIC_PATH,
				// e.g. "abc.jpg" becomes DOWNLOAD_PIC_PATH + "abc.jpg". Full URLs are used as
				// given.
				if (!picName.contains("http:") && !picName.contains("https:")) {
					picName = BPMiniServerPath.DOWNLOAD_PIC_PATH + picName;
				}
				imagePath = picName;
			}
		}
		// Loading is asynchronous; the stub image shows until the listener receives the bitmap.
		imageLoader.displayImage(imagePath, imageView, imageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						resultBitmap = loadedImage;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.chat_big_pic);
		bottonLayout = (RelativeLayout) findViewById(R.id.bottonLayout);
		cancelTextView = (TextView) findViewById(R.id.cancelToSend);
		okTextView = (TextView) findViewById(R.id.okToSend);

		saveView = getLayoutInflater().inflate(
				R.layout.bp_save_big_image_to_local_view, null);
		saveToLocalTextView = (TextView) saveView
				.findViewById(R.id.save_to_local_textview);
		cancelSaveTextView = (TextView) saveView
				.findViewById(R.id.cancel_save_to_local_textview);

		saveDialog = new Dialog(BPMiniImagePreviewActivity.this,
				R.style.lable_del_dialog);
		saveDialog.setContentView(saveView);
	}

	private void initListeners() {
		cancelTextView.setOnClickListener(btnClickListener);
		okTextView.setOnClickListener(btnClickListener);
		imageView.setOnLongClickListener(longClickListener);
		saveToLocalTextView.setOnClickListener(btnClickListener);
		cancelSaveTextView.setOnClickListener(btnClickListener);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == okTextView) {
				 Intent intent = new Intent();
				 intent.setFlags(1);
				 // The caller learns of the confirmation from IMAGE_PREVIEW_RESULT_CODE. Cancel
				 // finishes without setting a result, so the caller gets the default
				 // RESULT_CANCELED.
				 setResult(BPMiniWhats.IMAGE_PREVIEW_RESULT_CODE, intent);
				 finish();
				 overridePendingTransition(0, R.anim.bp_push_right_out);
			} else if (v == cancelTextView) {
				finish();
			} else if (v == saveToLocalTextView) {
				// The dialog is dismissed before saving, so the result toast appears over the
				// preview.
				saveDialog.dismiss();
				saveImageToLocalAlbum();
			} else if (v == cancelSaveTextView) {
				saveDialog.dismiss();
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (v == imageView) {
				showSaveDialog();
			}
			// Returns false, so the long press is not consumed.
			return false;
		}
	};

	private void showSaveDialog() {
		// The window settings are applied before each show: bottom gravity, full width, wrapped
		// height and the share_style animation.
		Window window = saveDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_style);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		saveDialog.show();

	}

	@SuppressWarnings("deprecation")
	private void saveImageToLocalAlbum() {
		if (resultBitmap != null) {
			ContentResolver cr = BPMiniImagePreviewActivity.this
					.getContentResolver();
			// insertImage returns the URI string of the new gallery entry, or null when the insert
			// fails. That decides which toast text is shown.
			String url = MediaStore.Images.Media.insertImage(cr, resultBitmap,
					"AA", "save from phone");
			String tip = "保存失败";
			if (url != null) {
				tip = "保存成功";
			}
			BPMiniToast.makeText(getApplicationContext(), tip);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the exit animation, then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.bp_push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The stub, empty-URI and failure cases all show the same default chat picture. Results
		// are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
		// and has no alpha.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bp_default_chat_pic)
				.showImageForEmptyUri(R.drawable.bp_default_chat_pic)
				.showImageOnFail(R.drawable.bp_default_chat_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
