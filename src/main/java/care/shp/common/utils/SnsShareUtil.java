/*
 * Renders captureView, with footerView drawn above it and an optional overlay bitmap, into a PNG
 * in the app cache. It then hands that image to the Facebook SDK share dialog or to an ACTION_SEND
 * intent aimed at the com.kakao.talk package. Each share method first checks that the target
 * package is installed. If it is not, a two-button dialog's right button opens the market page and
 * its left button calls the dismiss listener. Sharing starts only after saveScreenshot returns
 * true, and both paths read the image back as a URI from CommonUtil.getFilePath(activity).
 */
package care.shp.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import care.shp.R;
import care.shp.dialog.ShareDialog;
import care.shp.interfaces.IDialogButtonListener;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnsShareUtil {
	private Activity	activity;
	private View		captureView;
	private View		footerView;
	/**
	 * first is a vertical offset measured from the top of captureView, because the canvas has
	 * already moved past the footer; second is the bitmap drawn at that offset from the left edge.
	 */
	private Pair<Integer,Bitmap> overlay;
	/**
	 * Success and cancel are ignored; only an error has an effect, writing the stack trace under
	 * "B2CException" and showing the share-error message on the stored activity.
	 */
	private final FacebookCallback<Sharer.Result>	shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
		}
		
		@Override
		public void onCancel() {
		}
		
		@Override
		public void onError(FacebookException error) {
			CommonUtil.writeToFile(CommonUtil.getStackTrace(error), "B2CException");
			CommonUtil.showConfirmDialog(activity, activity.getResources().getString(R.string.com_share_error_msg), null);
		}
	};
	
	public SnsShareUtil(Activity activity, View captureView, View footerView) {
		this.activity = activity;
		this.captureView = captureView;
		this.footerView = footerView;
	}
	
	/**
	 * Same as the three-argument constructor plus an overlay; with the other constructor overlay
	 * stays null and captureBitmap skips that step.
	 */
	public SnsShareUtil(Activity activity, View captureView, View footerView, Pair<Integer,Bitmap> overlay) {
		this.activity = activity;
		this.captureView = captureView;
		this.footerView = footerView;
		this.overlay = overlay;
	}
	
	/**
	 * 페이스북을 이용하여 공유하기
	 */
	public void shareImageToFaceBook(Context context, final ShareDialog.OnDismissListener listener) {
		// The order is install check, then screenshot, then dialog; a failed screenshot shows the
		// screenshot-error message and nothing is shared.
		if (CommonUtil.isAppInstalled(context, "com.facebook.katana")) {
			if (saveScreenshot()) {
				com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
				shareDialog.registerCallback(CallbackManager.Factory.create(), shareCallback);
				SharePhoto photo = new SharePhoto.Builder()
						.setImageUrl(CommonUtil.getFilePath(activity))
						.build();
				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(photo)
						.build();
				// If the activity is finishing or destroyed, or the SDK reports it cannot show
				// photo content, the method returns silently with no message.
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {	
						shareDialog.show(content);
					}
				}
			} else {
				CommonUtil.showConfirmDialog(activity, activity.getResources().getString(R.string.screenshot_error_msg), null);
			}
		} else {
			CommonUtil.showFailTwoBtnDialog(activity, activity.getResources().getString(R.string.sns_share_failed_facebook_msg),
					activity.getResources().getString(R.string.common_unload_btn_text),
					new IDialogButtonListener() {
						@Override
						public void onRightClick() {
							openMarket("com.facebook.katana");
						}

						@Override
						public void onLeftClick() {
							if (null != listener) {
								listener.onDismiss();
							}
						}
					});
		}
	}
	
	/**
	 * 카카오톡을 이용하여 공유하기
	 */
	public void shareImageToKakao(Context context, final ShareDialog.OnDismissListener listener) {
		if (CommonUtil.isAppInstalled(context, "com.kakao.talk")) {
			if (saveScreenshot()) {
				Uri uri = CommonUtil.getFilePath(activity);
				// Read access is granted to the target package directly and also flagged on the
				// intent, so the receiving app can open the cached file's URI.
				activity.grantUriPermission("com.kakao.talk", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setPackage("com.kakao.talk");
				// Request code 17 routes any result to the activity's onActivityResult.
				activity.startActivityForResult(intent, 17);
			} else {
				CommonUtil.showConfirmDialog(activity, activity.getResources().getString(R.string.screenshot_error_msg), null);
			}
		} else {
			CommonUtil.showFailTwoBtnDialog(activity, activity.getResources().getString(R.string.sns_share_failed_kakao_msg),
					activity.getResources().getString(R.string.common_unload_btn_text),
					new IDialogButtonListener() {
						@Override
						public void onRightClick() {
							openMarket("com.kakao.talk");
						}

						@Override
						public void onLeftClick() {
							if (null != listener) {
								listener.onDismiss();
							}
						}
					});
		}
	}
	
	private void openMarket(String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
	
	private boolean saveScreenshot() {
	  // Screenshots go into a "shpcash" folder under the cache dir, created on first use.
	  File flPath = new File(activity.getCacheDir(), "shpcash");
	  if (!flPath.exists()) {
	      flPath.mkdirs();
	  }
	  FileOutputStream fos = null;
	  try {
	  	Bitmap bitmap;
	  	// For a ListView the height is the value returned by
	  	// CommonUtil.setListViewHeightBasedOnChildren instead of the view's current on-screen
	  	// height.
	  	if (captureView instanceof ListView) {
	      bitmap = captureBitmap(CommonUtil.setListViewHeightBasedOnChildren((ListView) captureView));
	  	} else {
	  		bitmap = captureBitmap(captureView.getHeight());
	  	}
      // A fixed file name, so each capture overwrites the previous one.
      File filePath = new File(flPath.getPath(), "sharescreenshot.png");
      fos = new FileOutputStream(filePath.getPath());
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();
	  } catch (Exception ex) {
	    return false;
	  } finally {
	    // Closing again after the earlier close is harmless for FileOutputStream, and this also
	    // covers the path where an exception skipped that close.
	    if (null != fos) {
	      try {
	        fos.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	  }
	  return true;
	}
	
	/**
	 * Builds an ARGB_8888 bitmap as wide as captureView and height plus footer height tall. For
	 * example, width 1080, height 2000 and footer 200 give 1080x2200 pixels, about 9.5 MB. The
	 * footer is drawn at the top and the canvas is shifted down by its height before captureView
	 * draws.
	 */
	private Bitmap captureBitmap(int height) {
		Canvas canvas;
		Bitmap bitmap;
		if (null != footerView) {
			bitmap = Bitmap.createBitmap(captureView.getWidth(), (height + footerView.getHeight()), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			// Filling with white first makes transparent areas of the views come out white in the
			// PNG.
			canvas.drawColor(Color.WHITE);
		  footerView.buildDrawingCache();
		  footerView.draw(canvas);
		  footerView.destroyDrawingCache();
		  canvas.translate(0, footerView.getHeight());
		} else {
			bitmap = Bitmap.createBitmap(captureView.getWidth(), height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
		}
	  captureView.buildDrawingCache();
	  captureView.draw(canvas);
	  captureView.destroyDrawingCache();
	  // 그려야할 오버레이 뷰가 있다면 처리
	  if (null != overlay) {
	  	canvas.translate(0, overlay.first);
	  	canvas.drawBitmap(overlay.second, 0, 0, null);
	  }
		return bitmap;
	}
}
