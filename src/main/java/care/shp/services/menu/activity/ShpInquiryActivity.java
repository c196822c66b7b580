/*
 * Collects an inquiry (email id, title, content and an optional image) and sends it as an
 * InquirySaveModel through requestManager. The usrYn extra sets the mode. With "Y", the profile
 * sections show, the restaurant, id and nickname are prefilled from the stored profile and locked,
 * validation also checks restaurant and nickname, and the payload carries a workplace id;
 * otherwise those sections are hidden. Tapping the restaurant row loads a server list into a
 * searchable dialog, and the pick is kept as an index into restaurantList. A gallery image is held
 * as a bitmap until it is sent or removed, and the tag on the add-image icon records whether one
 * is attached.
 */
package care.shp.services.menu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonListDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.data.CommonWorkPlaceRestaurantList;
import care.shp.model.data.InquiryDataModel;
import care.shp.model.server.InquirySaveModel;
import care.shp.model.server.SearchRestaurantModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShpInquiryActivity extends BaseActivity implements View.OnClickListener{

    private TextView restaurantText, imageNameText, lengthCounter;
    private EditText nicknameInput, userIdInput, titleInput, contentInput;
    private LinearLayout profileInfoLayout, profileFieldsLayout, imageRow;
    private ImageView imagePreview, thumbnail;

    /**
     * Kept after sending so that saveListener can resend the same model when the response asks for
     * a retry.
     */
    private InquirySaveModel saveModel;
    /**
     * Null while no image is attached. It is passed as it stands to InquirySaveModel on submit.
     */
    private Bitmap attachedBitmap;
    /**
     * Defaults to N and is replaced only by a non-empty usrYn extra. Any value other than Y is
     * handled like N.
     */
    private String userYnFlag = "N";

    private List<CommonWorkPlaceRestaurantList> restaurantList;
    private CommonListDialog restaurantDialog;
    /**
     * -1 means nothing was picked in the dialog, so submit uses the profile's workplace id.
     * Otherwise it is a position in restaurantList as loaded for the dialog.
     */
    private int selectedRestaurantIndex = -1;

    @Override protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_shp_inquiry);

        context = this;

        initActionBar(false, getString(R.string.menu_item_inquiry_shp));
        if(!TextUtils.isEmpty(getIntent().getStringExtra("usrYn"))){
            userYnFlag = getIntent().getStringExtra("usrYn");
        }

        initViews();

        if("Y".equals(userYnFlag)){

            profileInfoLayout.setVisibility(View.VISIBLE);
            profileFieldsLayout.setVisibility(View.VISIBLE);

            // Each field calls getProfile again. Its profile supplies the restaurant name, user id
            // and nickname shown in the locked fields.
            restaurantText.setText(CommonUtil.getProfile(context).profile.restaurantNm);
            // Making the field non-focusable and non-clickable keeps the prefilled value from
            // being edited in this mode.
            restaurantText.setFocusable(false);
            restaurantText.setClickable(false);

            userIdInput.setText(CommonUtil.getProfile(context).profile.usrId);
            userIdInput.setFocusable(false);
            userIdInput.setClickable(false);

            nicknameInput.setText(CommonUtil.getProfile(context).profile.nickName);
            nicknameInput.setFocusable(false);
            nicknameInput.setClickable(false);
        }
        else {
            profileInfoLayout.setVisibility(View.GONE);
            profileFieldsLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(){

        profileInfoLayout = (LinearLayout) findViewById(R.id.ll_profile_partial);
        profileFieldsLayout = (LinearLayout) findViewById(R.id.ll_inquiry_profile);

        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nsv_root);

        restaurantText = (TextView) findViewById(R.id.tv_center_text);
        LinearLayout restaurantRow = (LinearLayout) findViewById(R.id.ll_restaurant_row);
        // The row, not the text, opens the restaurant dialog, so it stays tappable even while the
        // text is locked in Y mode.
        restaurantRow.setOnClickListener(this);

        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        userIdInput = (EditText) findViewById(R.id.et_user_id);
        titleInput = (EditText) findViewById(R.id.et_title);

        contentInput = (EditText) findViewById(R.id.et_content);
        contentInput.addTextChangedListener(lengthWatcher);
        contentInput.setMovementMethod(new ScrollingMovementMethod());
        // Touching the content field stops the NestedScrollView from intercepting the gesture, so
        // the field's ScrollingMovementMethod can scroll long text. Returning false lets the
        // EditText still handle the touch.
        contentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        lengthCounter = (TextView) findViewById(R.id.tv_text_length_counter);

        imageNameText = (TextView) findViewById(R.id.tv_image_name);
        // This local is the tappable add-image row. The field with the same name, assigned below,
        // is the row that shows the attached image's name and thumbnail.
        LinearLayout imageRow = (LinearLayout) findViewById(R.id.ll_row_add_image_btn);
        imageRow.setOnClickListener(this);
        imagePreview = (ImageView) findViewById(R.id.iv_add_image_btn);
        this.imageRow = (LinearLayout) findViewById(R.id.ll_inquiry_image_row);
        thumbnail = (ImageView) findViewById(R.id.iv_inquiry_image_thumbnail);

        Button registerButton = (Button) findViewById(R.id.btn_request_inquire);
        registerButton.setOnClickListener(this);

        // The counter starts at 0 before any text; lengthWatcher updates it after that.
        lengthCounter.setText(String.format(getResources().getString(R.string.text_regular_length_counter), 0));
        this.imageRow.setVisibility(View.GONE);
        imagePreview.setImageResource(R.drawable.btn_reg_photo_add);
        // The tag mirrors the icon: the add icon means no image is attached, and onClick checks
        // this to choose between picking and removing.
        imagePreview.setTag(R.drawable.btn_reg_photo_add);
    }

    @Override public void onClick(View dwView) {

        switch (dwView.getId()){

            case R.id.ll_restaurant_row:

                loadRestaurantList();
                break;

            case R.id.ll_row_add_image_btn:

                // A tag equal to the add icon means nothing is attached, so the gallery picker
                // opens with request code 9. Otherwise the tap removes the attachment and restores
                // the add icon.
                if(R.drawable.btn_reg_photo_add == (int)imagePreview.getTag()) {

                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/image");
                    intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 9);
                } else{

                    // Clearing attachedBitmap drops the image from the next submit, along with its
                    // name and thumbnail.
                    imageRow.setVisibility(View.GONE);
                    imageNameText.setText("");
                    thumbnail.setImageBitmap(null);
                    attachedBitmap = null;
                    imagePreview.setImageResource(R.drawable.btn_reg_photo_add);
                    imagePreview.setTag(R.drawable.btn_reg_photo_add);
                }
                break;

            case R.id.btn_request_inquire:

                // On failure, validation shows its own dialog and nothing is sent.
                if(validateInput()){

                    InquiryDataModel inquiryData;

                    if("Y".equals(userYnFlag)){
                        // The workplace id comes from the entry last picked in the restaurant
                        // dialog, at selectedRestaurantIndex; with none picked, from the prefilled
                        // profile restaurant.
                        inquiryData = new InquiryDataModel(userIdInput.getText().toString(), titleInput.getText().toString(),
                                contentInput.getText().toString(), selectedRestaurantIndex < 0 ? CommonUtil.getProfile(context).profile.workPlaceId : restaurantList.get(selectedRestaurantIndex).workPlaceId);
                    } else{
                        // In non-Y mode no workplace id is sent.
                        inquiryData = new InquiryDataModel(userIdInput.getText().toString(), titleInput.getText().toString(),
                                contentInput.getText().toString());
                    }
                    // Stored in saveModel before sending, so a retry resends the same data,
                    // including the bitmap attached at this moment.
                    saveModel = new InquirySaveModel(attachedBitmap, inquiryData, userYnFlag);
                    requestManager.sendRequest(context, saveModel, saveListener);
                }
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode){

            case 9:

                // A cancelled pick leaves any earlier attachment as it was.
                if(resultCode == RESULT_OK){

                    try {

                        Uri imageUri = intent.getData();

                        // If loading throws, the assignment never completes, so attachedBitmap
                        // keeps its earlier value and the icon, name and thumbnail below stay
                        // unchanged.
                        attachedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        imagePreview.setImageResource(R.drawable.btn_reg_photo_del);
                        imagePreview.setTag(R.drawable.btn_reg_photo_del);
                        imageNameText.setText(CommonUtil.getImageName(context, intent.getData()));
                        thumbnail.setImageBitmap(attachedBitmap);

                        imageRow.setVisibility(View.VISIBLE);

                    } catch (IOException i){
                        i.printStackTrace();
                    }
                }
                break;
        }
    }

    private void loadRestaurantList(){

        // A new list is built on each tap and filled only on success, so each dialog shows the
        // latest server list.
        final ArrayList<String> items = new ArrayList<>();
        SearchRestaurantModel requestModel = new SearchRestaurantModel();
        requestManager.sendRequest(context, requestModel, new IHTTPListener() {
            @Override public void onSuccess(Object data, boolean success) {
                SearchRestaurantModel.RS rs = (SearchRestaurantModel.RS)data;
                // restaurantList is replaced on every successful load, and selectedRestaurantIndex
                // is read against whatever list is current at submit.
                restaurantList = rs.workPlaceRestaurantList;
                // A null or empty list shows no dialog and leaves the current choice untouched.
                if(restaurantList != null && !restaurantList.isEmpty()) {
                    for(int i = 0 ; i < restaurantList.size() ; i++){

                        items.add(restaurantList.get(i).restaurantNm);
                    }

                    // The response can arrive after the user has left the screen. A dialog on a
                    // finishing or destroyed activity would have no window to attach to, so the
                    // method returns.
                    if(isFinishing() || isDestroyed()){
                        return;
                    }

                    restaurantDialog = new CommonListDialog(context, false,
                            getString(R.string.title_restaurant_name), getString(R.string.hint_select_item),
                            items, new IListClickCallback() {
                        @Override public void onItemClicked(int index) {

                            // For example, picking the third entry stores 2, and the text becomes
                            // that entry's workplace name, a comma and a space, then its
                            // restaurant name.
                            selectedRestaurantIndex = index;
                            restaurantText.setText(restaurantList.get(index).workPlaceNm + ", " + restaurantList.get(index).restaurantNm);
                        }
                    });
                    restaurantDialog.setSearch(true);
                    restaurantDialog.show();
                }
            }

            @Override public void onFail(String code, String message, Object data) {

                // Failure shows a dialog keyed by the server code and changes no selection.
                CommonUtil.showFailDialog(context, code, null);
            }
        });
    }

    private boolean validateInput(){

        // Checks run in order and stop at the first failure, which shows its warning and returns
        // false. For example, in Y mode with a restaurant, a nickname and a valid email but an
        // empty title, the title warning shows and content is never checked.
        if("Y".equals(userYnFlag)){

            if (TextUtils.isEmpty(restaurantText.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_restaurant), null);
                return false;
            } else if(TextUtils.isEmpty(nicknameInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.cafeteria_mem_warning_input_name), null);
                return false;
            } else if(TextUtils.isEmpty(userIdInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_email), null);
                return false;
            } else if(!CommonUtil.isEmailPattern(userIdInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_email), null);
                return false;
            } else if(TextUtils.isEmpty(titleInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_title), null);
                return false;
            } else if(TextUtils.isEmpty(contentInput.getText().toString())){
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_content), null);
                return false;
            }
        }
        else {

            // Without Y, the restaurant and nickname fields are hidden, so they are not checked.
            if(TextUtils.isEmpty(userIdInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_email), null);
                return false;
            } else if(!CommonUtil.isEmailPattern(userIdInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_email), null);
                return false;
            } else if(TextUtils.isEmpty(titleInput.getText().toString())) {
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_title), null);
                return false;
            } else if(TextUtils.isEmpty(contentInput.getText().toString())){
                CommonUtil.showConfirmDialog(context, getResources().getString(R.string.warning_empty_content), null);
                return false;
            }
        }
        return true;
    }

    private IHTTPListener saveListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object data, boolean isRetry) {

            // When isRetry is true, the same saveModel is sent again with this listener. It keeps
            // resending until a response arrives without the retry flag or the request fails.
            if(isRetry){

                requestManager.sendRequest(context, saveModel, saveListener);

            } else{

                // The screen closes with RESULT_OK only after the user confirms the success dialog
                // with its left button.
                CommonUtil.showConfirmDialog(context, getString(R.string.dialog_msg_common_send_inquiry_success), new IDialogButtonListener() {
                    @Override public void onLeftClick() {

                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onFail(String code, String message, Object data) {
            CommonUtil.showFailDialog(context, code, null);
        }
    };

    private TextWatcher lengthWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Counts the characters of the whole text after each change. For example, typing 12
            // characters fills the counter format with 12.
            lengthCounter.setText(String.format(getResources().getString(R.string.text_regular_length_counter), s.toString().length()));
        }

        @Override public void afterTextChanged(Editable s) {

        }
    };
}
