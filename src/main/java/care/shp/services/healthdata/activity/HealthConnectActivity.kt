/*
 * Screen shown once Health Connect access is in place. It lets the user toggle a stored
 * health-data-enabled preference, start a weekly step-count sync and open the Health Connect
 * settings. onCreate must assign the binding before the view model setup and the view wiring use
 * it. onResume checks permissions each time the screen returns to the foreground and, when access
 * is missing, replaces this screen with HealthConnectGuideActivity.
 */
package care.shp.services.healthdata.activity

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.lifecycleScope

import care.shp.R
import care.shp.background.HealthConnectUtil
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomSwitch
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.databinding.ActivityHealthConnectBinding
import care.shp.library.util.DateUtil
import care.shp.services.healthdata.viewmodel.HealthConnectViewModel

import kotlinx.coroutines.launch

class HealthConnectActivity : BaseActivity() {
    private lateinit var binding: ActivityHealthConnectBinding
    private val viewModel: HealthConnectViewModel by viewModels()

    private fun initActionBar() { binding.customActionbar.apply { setOnLeftBack(this@HealthConnectActivity); setTextTitle(getString(R.string.health_connect_guide_title)) } }

    private fun initView() {
        binding.run {
            csDataEnableYn.apply {
                // The switch starts from the stored preference, so it reflects the last choice on
                // every launch.
                setChecked(PreferencesUtil.isSamsungHealthDataEnabled(this@HealthConnectActivity))
                addSwitchObserver(object: CustomSwitch.CustomSwitchObserver {
                    override fun onCheckStateChange(switchView: CustomSwitch, isChecked: Boolean) {
                        // The new switch state is written straight back to preferences before the
                        // snackbar confirms it.
                        PreferencesUtil.isSamsungHealthDataEnabled(this@HealthConnectActivity, isChecked)
                        ToastUtil.snackBar(this@HealthConnectActivity, if (isChecked) "삼성헬스 연동 성공" else "삼성헬스 연동 해제")
                    }
                })
            }
            btnRefresh.setOnClickListener {
                // The progress indicator is dismissed only inside the sync callback below, so it
                // stays up until that callback runs.
                showProgress()
                HealthConnectUtil.instance.syncWeeklyStepCount(lifecycleScope) { steps ->
                    runOnUiThread {
                        ToastUtil.toast(this@HealthConnectActivity, getString(R.string.health_connect_sync_toast, steps))
                        tvRefreshTime.text = this@HealthConnectActivity.getString(R.string.health_connect_sync_message, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"))
                        dismissProgress()
                    }
                }
            }
            btnLink.setOnClickListener {
                // Opens the system Health Connect settings through the client's settings action
                // instead of an in-app screen.
                startActivity(Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHealthConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Health Connect is initialised here so that the permission check in onResume has a client
        // to work with.
        viewModel.initHealthConnect(this)
        initActionBar()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The permission check runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.checkPermission { isPermitted ->    // 권한을 부여받지 않았다면 피쳐 설명으로 재이동
                if (!isPermitted) navigateToGuide()
            }
        }
    }

    private fun navigateToGuide() {
        val intent = Intent(this, HealthConnectGuideActivity::class.java)
        startActivity(intent)
        // The activity finishes itself so that Back from the guide does not return to a screen
        // without permission.
        finish()
    }
}
