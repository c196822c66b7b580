/*
 * Hosts an inquiry form where the user picks an inquiry type, edits a message, attaches images and
 * submits after a confirmation dialog. onCreateView obtains the view model from the hosting
 * BaseActivity, and onViewCreated binds the views, registers this fragment as click listener and
 * observes three view-model streams. Initial data fills the message box, the current type labels
 * the selector button, and the save result resets the form or keeps it and shows a snackbar. The
 * view model must exist before onViewCreated runs, which the lifecycle order of onCreateView
 * guarantees.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.services.dashboard.menu.customview.FixedImagePickerView
import care.shp.services.dashboard.menu.viewmodel.UseInquirySaveViewModel

class UseInquirySendFragment : BaseFragment(), View.OnClickListener
{
    // Restores the category, the template message and the picked images after a successful save.
    fun resetForm()
    {
        inquiryViewModel.setCategory(0)
        editInquiryMessage.text.clear()
        // Falls back to an empty string when initial data has not arrived, so the box is then only
        // cleared.
        editInquiryMessage.text.insert(0, inquiryViewModel.inquiryInitData.value?.formMessage ?: "")
        pickerView.clear()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.button_selector_inquiry_type -> {
                inquiryViewModel.showTypeSelectDialog(requireContext())
            }
            R.id.button_ok -> {
                // Saving happens only when the right button is chosen; message text and image
                // paths are read at that moment.
                DialogUtil.showConfirmDialog(requireContext(),R.string.shp_use_inquiry_dialog_title,"문의 내용을 등록하시겠습니까?","취소","등록",object : IDialogButtonListener() {
                    override fun onRightClick() {
                        super.onRightClick()
                        inquiryViewModel.requestSaveInquiry((requireActivity() as BaseActivity),editInquiryMessage.text.toString(),pickerView.imagePathList)
                    }
                })


            }
            R.id.button_cancel -> {
                // Cancel finishes the whole hosting activity, not only this fragment.
                activity?.finish()
            }


        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The cast fails if the host is null or not a BaseActivity; this assignment must precede
        // the observers in onViewCreated.
        inquiryViewModel = UseInquirySaveViewModel.create((activity as BaseActivity))

        return inflater.inflate(R.layout.fragment_use_inquiry_send, container, false)
    }
    // Lateinit fields; touching any of them before onCreateView or onViewCreated throws
    // UninitializedPropertyAccessException.
    lateinit var inquiryViewModel : UseInquirySaveViewModel
    lateinit var buttonSelectorInquiryType : Button
    lateinit var editInquiryMessage : EditText
    lateinit var pickerView : FixedImagePickerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonSelectorInquiryType = findViewById(R.id.button_selector_inquiry_type) as Button
        editInquiryMessage = findViewById(R.id.edit_inquiry_message) as EditText
        pickerView = findViewById(R.id.fixed_image_picker_view) as FixedImagePickerView

        buttonSelectorInquiryType.setOnClickListener(this@UseInquirySendFragment)
        findViewById<View>(R.id.button_cancel).setOnClickListener(this@UseInquirySendFragment)
        findViewById<View>(R.id.button_ok).setOnClickListener(this@UseInquirySendFragment)

        // Each emission replaces whatever the user has typed; observers stop when the view
        // lifecycle ends.
        inquiryViewModel.inquiryInitData.observe(viewLifecycleOwner){
            editInquiryMessage.text.clear()
            editInquiryMessage.text.insert(0,it.formMessage)
        }
        inquiryViewModel.currentType.observe(viewLifecycleOwner){
            buttonSelectorInquiryType.text = it?.inqryTypNm ?: ""
        }
        inquiryViewModel.saveInquiryResult.observe(viewLifecycleOwner){
            val message =
                if (it.code == "0000") {
                    resetForm()
                    "문의내용이 등록되었습니다."
                } else {
                    "문의내용 등록이 실패하였습니다."
                }
            // Skips the snackbar if the fragment is detached when the result arrives.
            activity?.let {
                ToastUtil.snackBar(it, message)
            }
        }
        // Types are requested again each time the view is created.
        inquiryViewModel.requestGetInquiryType(requireActivity() as BaseActivity)


    }




    companion object {
        fun newInstance(): UseInquirySendFragment =
            UseInquirySendFragment()


    }
}
