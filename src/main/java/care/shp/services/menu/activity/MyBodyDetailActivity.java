/*
 * Hosts one body-input detail fragment, picked by the code in the "intent_data" extra, with input,
 * settings and share buttons. loadByCode sets the web input path and swaps in the matching
 * fragment. It runs again whenever the web input screen returns RESULT_OK. Public setters let
 * other code toggle the input button and right menu or mark a deletion. Once anything was saved or
 * deleted, leaving the screen reports RESULT_OK to the caller instead of taking the default back
 * behavior.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.services.menu.fragment.MyBodyBPFragment;
import care.shp.services.menu.fragment.MyBodyBloodSugarFragment;
import care.shp.services.menu.fragment.MyBodyCholesterolFragment;
import care.shp.services.menu.fragment.MyBodyLiverFunctionFragment;
import care.shp.services.menu.fragment.MyBodyObesityFragment;

public class MyBodyDetailActivity extends BaseActivity {

	private FrameLayout shareAnchor;
	private LinearLayout rightMenuLayout;
	private Button inputButton;

	/**
	 * The fragment last committed; the share button reads its view.
	 */
	private Fragment currentFragment;
	/**
	 * Relative web path of the input page for the current code; it stays null for codes loadByCode
	 * does not know.
	 */
	private String webUrl;
	/**
	 * Set once the web input returns RESULT_OK; together with isDelete it makes both back paths
	 * report RESULT_OK.
	 */
	private boolean saved;
	private String code;

	private boolean isDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybody_detail);

		context = this;
		code = getIntent().getStringExtra("intent_data");
		// loadByCode runs before the views below are found. Besides returning the title, it
		// commits the fragment and sets webUrl.
		initActionBar(false, loadByCode(code));

		shareAnchor = findViewById(R.id.share_rootview);
		rightMenuLayout = findViewById(R.id.rightmenu_layout);

		ImageView settingImageView = findViewById(R.id.setting_imageview);
		ImageView shareImageView = findViewById(R.id.share_imageview);
		inputButton = findViewById(R.id.input_button);
		inputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the input page URL from webUrl plus the isFirst query value from
				// preferences; the settings icon opens the same URL.
				moveWebView(webUrl + "?isFirst=" + PreferencesUtil.getFirstBodyInput(context));
			}
		});

		settingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveWebView(webUrl + "?isFirst=" + PreferencesUtil.getFirstBodyInput(context));
			}
		});
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment commit is asynchronous, so isAdded stops sharing before the
				// fragment is attached.
				if (currentFragment != null && currentFragment.isAdded()) {
					View contentLayout = currentFragment.getView().findViewById(R.id.fragment_contents_layout);
					CommonUtil.showShareDialog(MyBodyDetailActivity.this, contentLayout, shareAnchor, null);
				}
			}
		});
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setInputBtnVisible(int visible) {
		inputButton.setVisibility(visible);
	}

	/**
	 * Only the empty string hides the right menu; any other value, null included, shows it.
	 */
	public void setRightMenuOnlyVisible(String status) {
		if ("".equals(status)) {
			rightMenuLayout.setVisibility(View.GONE);
		} else {
			rightMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onClickBackButton() {
		// The action bar back button follows the same rule as the system back button below.
		if (saved || isDelete) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onClickBackButton();
		}
	}

	@Override
	public void onBackPressed() {
		if (saved || isDelete) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Maps the input code to its web path, fragment and title string. An unknown code returns an
	 * empty title and leaves webUrl and the fragment unchanged.
	 */
	private String loadByCode(String code) {
		if ("C00711".equals(code)) {
			webUrl = "/web/healthcare/healthcareObesityInput.view";
			replaceFragment(MyBodyObesityFragment.newInstance());
			return getString(R.string.mybody_input_heightweight_top_title);
		} else if ("C00714".equals(code)) {
			webUrl = "/web/healthcare/healthcareCholesterolInput.view";
			replaceFragment(MyBodyCholesterolFragment.newInstance());
			return getString(R.string.mybody_input_cholesterol_top_title);
		} else if ("C00713".equals(code)) {
			webUrl = "/web/healthcare/healthcareBloodPressureInput.view";
			replaceFragment(MyBodyBPFragment.newInstance());
			return getString(R.string.mybody_input_bp_top_title);
		} else if ("C00712".equals(code)) {
			webUrl = "/web/healthcare/healthcareBloodSugarInput.view";
			replaceFragment(MyBodyBloodSugarFragment.newInstance());
			return getString(R.string.mybody_input_blood_sugar);
		} else if ("C00715".equals(code)) {
			webUrl = "/web/healthcare/healthcareLiverInput.view";
			replaceFragment(MyBodyLiverFunctionFragment.newInstance());
			return getString(R.string.mybody_input_liver_function_top_title);
		} else {
			return "";
		}
	}

	private void replaceFragment(Fragment fragment) {
		// No transaction runs while the activity is finishing or destroyed, and currentFragment
		// then keeps its old value.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// commitAllowingStateLoss lets the reload from onActivityResult commit even when the
		// instance state has already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commitAllowingStateLoss();
		currentFragment = fragment;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	@Override
	public void moveWebView(String webUrl) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webUrl", webUrl);
		// Request code 1001 is the one onActivityResult checks to mark the data saved and reload.
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				saved = true;
				// Rebuilds the fragment for the same code with a new instance from newInstance().
				loadByCode(code);
			}
		} else if (requestCode == 17) {
			// For request code 17, read permission on the URI from CommonUtil.getFilePath is
			// revoked once that activity returns.
			revokeUriPermission(CommonUtil.getFilePath(context), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

}
