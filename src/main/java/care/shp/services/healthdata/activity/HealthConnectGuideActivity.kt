/*
 * Guide screen that asks for Health Connect permission and explains what is still missing. The
 * view model's permissionState drives showStateMessage. The two missing-permission states change
 * the message, the guide section's visibility and the button label. Any other state enables the
 * preference and moves on to HealthConnectActivity. Permissions are re-read in onResume, so
 * returning from a permission prompt or the settings refreshes the state.
 */
package care.shp.services.healthdata.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.databinding.ActivityHealthConnectGuideBinding
import care.shp.library.util.SpanUtil
import care.shp.services.healthdata.viewmodel.HealthConnectViewModel

class HealthConnectGuideActivity : BaseActivity() {
    private lateinit var binding: ActivityHealthConnectGuideBinding
    private val viewModel: HealthConnectViewModel by viewModels()

    private fun initActionBar() { binding.customActionbar.apply { setOnLeftBack(this@HealthConnectGuideActivity); setTextTitle(getString(R.string.health_connect_guide_title)) } }

    private fun initView() { binding.btnRequest.setOnClickListener { viewModel.requestPermission(this, true) } }

    /**
     * The observer is tied to this activity's lifecycle, so state changes are delivered only while
     * it is active.
     */
    private fun bind() { viewModel.permissionState.observe(this) { showStateMessage(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHealthConnectGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initialisation comes before bind and onResume, because both lead to permission queries
        // on the view model.
        viewModel.initHealthConnect(this)
        initActionBar()
        initView()
        bind()
    }

    override fun onResume() {
        super.onResume()
        // Updating permissions here publishes a fresh permissionState after the user comes back
        // from a prompt or the settings.
        viewModel.updatePermissions(this)
    }

    private fun showStateMessage(state: Int) {
        // The colour is resolved with a null theme and shared by both highlighted messages.
        val color: Int = resources.getColor(R.color.color_1a1a1a, null)
        when (state) {
            HealthConnectViewModel.STATE_NO_PERMISSION_HEALTH_CONNECT -> {
                binding.tvInfoMessage.text = SpanUtil.getSpan(
                    getString(R.string.health_connect_guide_health_connect_message),
                    SpanUtil.SpanData(
                        color, 0f, 16, 36, SpanUtil.SpanType.BOLD, SpanUtil.SpanType.COLOR
                    )
                )
                // The extra guide section is hidden in this state and shown only in the second
                // missing-permission state.
                binding.samsungHealthGuideLayout.root.visibility = View.GONE
                binding.btnRequest.text = resources.getString(R.string.health_connect_guide_health_connect_button)
            }

            HealthConnectViewModel.STATE_NO_PERMISSION_SAMSUNG_HEALTH -> {
                binding.tvInfoMessage.text = SpanUtil.getSpan(
                    getString(R.string.health_connect_guide_samsung_health_message),
                    SpanUtil.SpanData(
                        color, 0f, 9, 23, SpanUtil.SpanType.BOLD, SpanUtil.SpanType.COLOR
                    )
                )
                binding.samsungHealthGuideLayout.root.visibility = View.VISIBLE
                binding.btnRequest.text = resources.getString(R.string.health_connect_guide_samsung_health_button)
            }

            else -> {
                // Any state other than the two handled above counts as ready: the preference is
                // switched on before handing over to HealthConnectActivity. finish keeps the two
                // screens replacing each other rather than stacking.
                PreferencesUtil.isSamsungHealthDataEnabled(this, true)
                val intent = Intent(this, HealthConnectActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
