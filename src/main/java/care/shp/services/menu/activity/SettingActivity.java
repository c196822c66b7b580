/*
 * Builds the settings screen: each row opens its own screen, a switch turns the status-bar
 * notification on or off, and a button logs out. setupViews reads the user profile to decide
 * whether the password row shows. It also loads the notification flag from preferences and wires
 * the rows to onClick. onClick turns the clicked row id into an Intent; for logout it instead asks
 * in a dialog before sending LogoutModel. logoutListener clears app data when logout succeeds and
 * shows a failure dialog when it fails.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.background.StepCounterService;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.LogoutModel;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept in a field so logoutListener can resend the same model when a forced update is
	 * reported.
	 */
	private LogoutModel logoutModel;

	/**
	 * Mirrors the switch state, so the row click can flip it without reading the switch.
	 */
	private boolean notiEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActionBar(false, getString(R.string.title_bar_setting));

		context = this;
		setupViews();
	}

	private void setupViews() {
		LinearLayout hotkeySettingLinearLayout = (LinearLayout) findViewById(R.id.hotkey_setting_linearlayout);
		LinearLayout alarmSettingLinearLayout = (LinearLayout) findViewById(R.id.alarm_setting_linearlayout);
		LinearLayout cacheDataLinearLayout = (LinearLayout) findViewById(R.id.cache_data_linearlayout);
		LinearLayout myInfoLinearLayout = (LinearLayout) findViewById(R.id.change_password_linearlayout);
		// The password row shows when either profile code matches, and it stays hidden otherwise.
		if ("C03001".equals(CommonUtil.getProfile(context).profile.intnClsfctnCd) || "C02904".equals(CommonUtil.getProfile(context).profile.usrClsfctnCd)) {
			myInfoLinearLayout.setVisibility(View.VISIBLE);
		} else {
			myInfoLinearLayout.setVisibility(View.GONE);
		}
		LinearLayout leaveMemberLinearLayout = (LinearLayout) findViewById(R.id.leave_member_linearlayout);
		LinearLayout exerciseVoiceSettingLinearLayout = (LinearLayout) findViewById(R.id.exercise_voice_setting_linearlayout);
		LinearLayout shoesInfoLinearLayout = (LinearLayout) findViewById(R.id.shoes_info_linearlayout);
		LinearLayout useTermsLinearLayout = (LinearLayout) findViewById(R.id.use_terms_linearlayout);
		LinearLayout personalInfoGuaranteeLinearLayout = (LinearLayout) findViewById(R.id.personal_info_guarantee_linearlayout);
		LinearLayout notiLinearLayout = (LinearLayout) findViewById(R.id.noti_linearlayout);
		Button logoutButton = (Button) findViewById(R.id.logout_button);


		final CustomSwitch switchButton = (CustomSwitch) findViewById(R.id.switch_button);
		// The switch, the row's selected state and notiEnabled all start from the stored
		// preference.
		notiEnabled = PreferencesUtil.getStatusBarNoti(context);
		switchButton.setChecked(notiEnabled);
		notiLinearLayout.setSelected(notiEnabled);
		switchButton.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
			@Override
			public void onCheckStateChange(CustomSwitch s, boolean isChecked) {
				// Saves the new state, then notifies the step counter service only when it is
				// running, an access token is stored and the application holds a service instance.
				notiEnabled = isChecked;
				notiLinearLayout.setSelected(isChecked);
				PreferencesUtil.setStatusBarNoti(context, isChecked);

				if (CommonUtil.isServiceRunning(context, StepCounterService.class) && !TextUtils.isEmpty(PreferencesUtil.getAccessToken(context)) && SHPApplication.getInstance().getStepCounterService() != null) {
					SHPApplication.getInstance().getStepCounterService().setNotificationEnabled();
				}
			}
		});

		hotkeySettingLinearLayout.setOnClickListener(this);
		alarmSettingLinearLayout.setOnClickListener(this);
		cacheDataLinearLayout.setOnClickListener(this);
		myInfoLinearLayout.setOnClickListener(this);
		leaveMemberLinearLayout.setOnClickListener(this);
		exerciseVoiceSettingLinearLayout.setOnClickListener(this);
		shoesInfoLinearLayout.setOnClickListener(this);
		useTermsLinearLayout.setOnClickListener(this);
		// The notification row gets its own listener rather than onClick, because it toggles the
		// switch instead of opening a screen.
		notiLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag and pushes it to the switch, so the row and the switch toggle one
				// setting.
				notiEnabled = !notiEnabled;
				switchButton.setChecked(notiEnabled);
			}
		});
		personalInfoGuaranteeLinearLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for logout, so only the navigation rows reach startActivity at the end.
		Intent i = null;
		switch (v.getId()) {
			case R.id.hotkey_setting_linearlayout:
				i = new Intent(this, HotKeyActivity.class);
				break;
			case R.id.alarm_setting_linearlayout:
				i = new Intent(this, SettingAlarmActivity.class);
				break;
			case R.id.cache_data_linearlayout:
				i = new Intent(this, CacheDataSettingActivity.class);
				break;
			case R.id.change_password_linearlayout:
				i = new Intent(this, WebViewActivity.class);
				i.putExtra("webUrl", "/web/setting/passwordModify.view");
				break;
			case R.id.leave_member_linearlayout:
				i = new Intent(this, LeaveMemberActivity.class);
				break;
			case R.id.exercise_voice_setting_linearlayout:
				i = new Intent(this, ExerciseVoiceSettingActivity.class);
				break;
			case R.id.shoes_info_linearlayout:
				i = new Intent(this, WebViewActivity.class);
				i.putExtra("webUrl", "/web/setting/shoes.view");
				break;
			case R.id.use_terms_linearlayout:
				i = new Intent(this, WebViewActivity.class);
				i.putExtra("webUrl", "/web/setting/useTerms.view");
				break;
			case R.id.personal_info_guarantee_linearlayout:
				i = new Intent(this, ShpVersionActivity.class);
				break;
			case R.id.logout_button:
				// A dialog needs a live window, so it is built only while the activity is neither
				// finishing nor destroyed.
				if (!isFinishing() && !isDestroyed()) {
					CommonDialog dialog = new CommonDialog(context,
							getString(R.string.logout_title),
							getString(R.string.logout_desc),
							getString(R.string.cancel),
							new IDialogButtonListener() {
								@Override
								public void onRightClick() {
									// Only the right button sends the logout; each confirmation
									// creates a new LogoutModel and stores it in logoutModel.
									logoutModel = new LogoutModel(context);
									requestManager.sendRequest(context, logoutModel, logoutListener);
								}
							});
					dialog.setTitle(getString(R.string.logout));
					dialog.show();
				}

				break;
		}

		if (i != null) {
			startActivity(i);
		}
	}

	private final IHTTPListener logoutListener = new IHTTPListener() {
		@Override
		public void onSuccess(Object object, boolean isForcedUpdate) {
			// A forced update resends the stored logoutModel instead of clearing data.
			if (isForcedUpdate) {
				requestManager.sendRequest(context, logoutModel, this);
			} else {
				// A successful logout ends in CommonUtil.clearAppData, and this class does no
				// navigation of its own afterwards.
				CommonUtil.clearAppData(context);
			}
		}

		@Override
		public void onFail(String resultCode, String resultMsg, Object object) {
			// For result code 9227, the dialog's left button still clears app data; other codes
			// only show the dialog.
			if ("9227".equals(resultCode)) {
				CommonUtil.showFailDialog(context, resultCode, new IDialogButtonListener() {
					@Override
					public void onLeftClick() {
						CommonUtil.clearAppData(context);
					}
				});
			} else {
				CommonUtil.showFailDialog(context, resultCode, null);
			}
		}
	};
}
