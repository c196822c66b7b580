/*
 * Shows the member's profile inside a vertical layout and turns taps on its rows into navigation,
 * logout or a profile-photo upload. While the view is visible it observes the profile LiveData of
 * a ProfileUpdateViewModel scoped to the hosting activity, and applies each ProfileModel.RS to row
 * visibility first and then to the fields. Hiding the view removes those observers. Picked photos
 * come back through a result listener that scales them and passes them to the view model.
 */
package care.shp.services.dashboard.menu.customview

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.ViewModelProvider

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.ui.picker.activity.MediaPickerActivity
import care.shp.databinding.LayoutProfileBinding
import care.shp.library.util.ImageUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.ProfileModel
import care.shp.services.dashboard.menu.activity.BookmarkExerciseActivity
import care.shp.services.dashboard.menu.activity.LeaveMemberActivity
import care.shp.services.dashboard.menu.activity.PasswordChangeActivity
import care.shp.services.dashboard.menu.viewmodel.ProfileUpdateViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import java.util.Calendar
import java.util.Locale

class ProfileView(activity: BaseActivity): LinearLayout(activity), View.OnClickListener {
    /**
     * Created on first use; because the provider is keyed on the activity, this view shares one
     * ProfileUpdateViewModel instance with the rest of that activity.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(activity).get(ProfileUpdateViewModel::class.java)
    }
    lateinit var binding: LayoutProfileBinding
        private set
    private val glideRequestManager: RequestManager = Glide.with(this)
    private val profileUpdateViewModel: ProfileUpdateViewModel
        get() = viewModelLazy.value

    init {
        // The oval background with outline clipping draws the profile photo as a circle, and every
        // tappable row routes to onClick below.
        binding = LayoutProfileBinding.inflate(activity.layoutInflater, this, true).also {
            it.imageUserProfile.apply {
                background = ShapeDrawable(OvalShape())
                clipToOutline = true
                setOnClickListener(this@ProfileView)
            }
            it.layoutFavoriteExercise.setOnClickListener(this)
            it.layoutResetPassword.setOnClickListener(this)
            it.layoutLogout.setOnClickListener(this)
            it.textSignout.setOnClickListener(this)
        }
    }

    private fun setAccountInfo(response: ProfileModel.RS) {
        // With no profile in the response, the fields keep whatever they showed before.
        val profile = response.profile ?: return
        binding.textUserNumber.text = profile.memberNo
        // Without a URL the image view keeps its current drawable.
        if (StringUtil.isNotEmpty(response.profile?.profileImgUrl)) {
            glideRequestManager.load(Uri.parse(response.profile!!.profileImgUrl))
                .centerCrop()
                .placeholder(R.drawable.image_join_id_thumbnail)
                .into(binding.imageUserProfile)
        }
        binding.textUserEmail.text = response.profile?.usrId
        binding.textUserNick.text = response.profile?.nickName
        // Only this exact code selects the male label; any other value, including null, shows the
        // female label.
        if ("C01601" == profile.gender) {
            binding.textGender.text = resources.getString(R.string.input_user_info_man)
        } else {
            binding.textGender.text = resources.getString(R.string.input_user_info_woman)
        }

        if (StringUtil.isNotEmpty(profile.birthDate)) {
            // For a birth date of "0" the year is derived as current year + 1 - age with a fixed
            // month and day, so an age of 30 shows the current year minus 29.
            if ("0" == profile.birthDate) {
                val calendar = Calendar.getInstance().apply {
                    add(Calendar.YEAR, 1 - (profile.age))
                }
                binding.textBirth.text = String.format(Locale.getDefault(), "%d.06.15", calendar[Calendar.YEAR])
            } else {
                // Expects eight digits YYYYMMDD: a dot at index 4, then one at index 7 (counting
                // the first dot), gives YYYY.MM.DD.
                binding.textBirth.text = StringBuilder(profile.birthDate!!).insert(4,".").insert(7, ".")
            }
        }

        binding.textHeight.text = "${profile.height} ${resources.getString(R.string.common_unit_cm)}"
        // floor(weight * 10) / 10 truncates instead of rounding, so 72.38 and 72.39 both show as
        // 72.3.
        binding.textWeightValue.text = String.format(Locale.getDefault(), "%.1f %s", Math.floor(profile.weight * 10.0) / 10.0, resources.getString(R.string.common_unit_kg_lower))

        // The fitness center name needs to be non-empty and the flag exactly "Y"; otherwise the
        // no-certification text is shown.
        binding.textUsingFitness.text = if (StringUtil.isNotEmpty(profile.ftnsNm) && "Y" == profile.cfcUsrYn) {
            profile.ftnsNm
        } else {
            context.getString(R.string.common_no_cert)
        }
        // Each of up to three entries reads "workplace, restaurant" and is added only when both
        // names are non-empty; the second and third are preceded by a line break.
        val work = StringBuilder()
        //직장1
        if (StringUtil.isNotEmpty(profile.workPlaceNm) && StringUtil.isNotEmpty(profile.restaurantNm)) {
            work.apply {
                append(profile.workPlaceNm)
                append(", ")
                append(profile.restaurantNm)
            }
        }
        //직장2
        if (StringUtil.isNotEmpty(profile.workPlaceNm2) && StringUtil.isNotEmpty(profile.restaurantNm2)) {
            work.apply {
                append("\n")
                append(profile.workPlaceNm2)
                append(", ")
                append(profile.restaurantNm2)
            }
        }
        //직장3
        if (StringUtil.isNotEmpty(profile.workPlaceNm3) && StringUtil.isNotEmpty(profile.restaurantNm3)) {
            work.apply {
                append("\n")
                append(profile.workPlaceNm3)
                append(", ")
                append(profile.restaurantNm3)
            }
        }
        binding.textUserCompany.text = work.toString().ifEmpty { "미등록" }
    }

    private fun setAccountLayout(response: ProfileModel.RS) {
        // GONE rather than INVISIBLE, so the rows below close the gap.
        if ("C03002" == response.profile?.intnClsfctnCd) {
            binding.layoutFitnessCenter.visibility = View.VISIBLE
        } else {
            binding.layoutFitnessCenter.visibility = View.GONE
        }
        val snsType = profileUpdateViewModel.snsType
        val isSNSLogin = ("C02902" == snsType || "C02903" == snsType)

        binding.layoutResetPassword.visibility = if(isSNSLogin) GONE else VISIBLE
    }

    override fun onClick(v: View?) {
        // Only the branches that open a screen set this intent; the single startActivity call at
        // the end launches it.
        var intent: Intent? = null
        when(v?.id) {
            R.id.image_user_profile -> {
                // In any context other than a BaseActivity the photo tap does nothing.
                if(context is BaseActivity) {
                    MediaPickerActivity.start(context as BaseActivity, activityResultCallback)
                }
            }
            R.id.layout_favorite_exercise -> {
                intent  = Intent().setClass(context, BookmarkExerciseActivity::class.java)
            }
            R.id.layout_reset_password -> {
                intent = Intent().setClass(context, PasswordChangeActivity::class.java)
            }
            R.id.layout_logout -> {
                profileUpdateViewModel.requestLogout(context)
            }
            R.id.text_signout -> {
                intent = LeaveMemberActivity.start(context, profileUpdateViewModel.snsType)
            }
        }

        if(intent != null) context.startActivity(intent)
    }

    private val activityResultCallback = object: StartActivityRegister.OnActivityResultListener {
        override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
            // Only request code 913 with RESULT_OK and data is handled; the image URI arrives as a
            // string extra.
            if (requestCode == 913 && resultCode == Activity.RESULT_OK && data != null) {
                data.getStringExtra("MediaPickerActivity.result_uri")?.let { path ->
                    val cameraUri = Uri.parse(path)
                    val bitmap = ImageUtil.getScaleBitmapImage(context, cameraUri, false)
                    profileUpdateViewModel.requestUpdate(context, bitmap)
                }
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Every show adds an observer, and hiding removes all profile observers of this lifecycle
        // owner; without a lifecycle owner in the view tree both branches do nothing.
        if(visibility == VISIBLE) {
            findViewTreeLifecycleOwner()?.let { owner ->
                profileUpdateViewModel.profile.observe(owner) {
                    setAccountLayout(it)
                   setAccountInfo(it)
                }
            }
        } else {
            findViewTreeLifecycleOwner()?.let {
                profileUpdateViewModel.profile.removeObservers(it)
            }
        }
    }
}
