/*
 * Shows the detailed record of one meal type on one date and lets the user delete foods or change
 * how much of each was eaten. The meal time and type arrive as intent extras in onCreate, and
 * loadMealDetail requests the detail from the server. The response fills intakeMealLists and
 * basisRate, then bindViews hands the list to MealExpandableListAdapter. Each food row carries a
 * checkbox for deletion and a seek bar for the intake ratio, and both write back into the server
 * model items. collectIntakeChanges later turns those flags into a request list that
 * sendDeleteUpdate submits, and a successful reply ends the screen with RESULT_OK.
 */
package care.shp.services.dashboard.meal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import care.shp.common.base.activity.BaseActivity;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.MealDeleteUpdateMealModel;
import care.shp.model.server.MealIntakeMealTypeDetailModel;
import care.shp.services.dashboard.meal.customview.MealSixNutrientProgressView;
import care.shp.services.dashboard.meal.customview.MealThreeNutrientProgressView;

import com.facebook.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 상세 식사 기록을 보여주는 클래스
 * */
public class MealDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    // 인터넷 요청 Model
    private MealIntakeMealTypeDetailModel mealDetailModel;
    /**
     * Kept in a field so deleteListener can resend the very same request object when the response
     * asks for a retry; mealDetailModel is kept for the same reason by detailListener.
     */
    private MealDeleteUpdateMealModel deleteUpdateModel;
    // 전체 식이 목록
    private List<MealIntakeMealTypeDetailModel.RS.IntakeMealList> intakeMealLists;
    // 음식 분석 데이터
    private MealIntakeMealTypeDetailModel.RS.BasisRate basisRate;
    // 삭제/수정 데이터 리스트
    private List<MealDeleteUpdateMealModel.RQ.IntakeInfo> intakeInfos;
    // 삭제 선택된 항목의 그룹 위치 목록
    private List<Integer> expandedSeqs;
    // Adapter 생성 데이터
    private MealExpandableListAdapter mealAdapter;
    // 식사 시간
    private String mealTime;
    // 식사 유형
    private String mealType;
    // 식사 입력 방법 코드
    private String inputCode;
    // Meal List View
    private ExpandableListView mealListView;
    // Expand 처리가 됬다.
    private boolean expandToggled;
    // 새로 불러와야함.
    private boolean needsReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427378);
        this.context = this;

        // 초기 데이터 초기화
        intakeInfos = new ArrayList<>();
        // Both lists are created before any request is sent because collectIntakeChanges clears
        // them on every back press or button tap, which can happen before the detail response
        // arrives.
        expandedSeqs = new ArrayList<>();

        // Without an intent nothing is requested and no list is built, so the screen stays empty
        // apart from the base layout.
        if (getIntent() != null) {
            // Meal Date String 추출
            mealTime = getIntent().getStringExtra("INTENT_MEAL_TIME");
            mealType = getIntent().getStringExtra("INTENT_MEAL_TYPE");

            // 타이틀 처리
            String screenTitle = CommonUtil.getMealTitle(MealDetailInfoActivity.this, mealType);
            // The action bar is set up only when CommonUtil returns a non-empty title for the meal
            // type; otherwise the base activity's default bar is left as it is.
            if (!TextUtils.isEmpty(screenTitle))
                initActionBar(false, screenTitle);

            // 식이 정보 받아오기
            loadMealDetail(mealTime, mealType);
        }
    }

    @Override
    public void onBackPressed() {
        // collectIntakeChanges reports true when at least one food is marked for deletion or has a
        // changed ratio; in that case the user must confirm before leaving, otherwise the screen
        // closes straight away without sending anything.
        if (collectIntakeChanges())
            confirmFinish();
        else finish();
    }

    @Override
    protected void onClickBackButton() {
        if (collectIntakeChanges())
            confirmFinish();
        else finish();
    }

    /**
     * Runs after every successful detail response, not once in onCreate, so it registers the click
     * listeners again and replaces the adapter with one built from the newly received list.
     */
    private void bindViews() {
        findViewById(2131296580).setOnClickListener(this);
        findViewById(2131296579).setOnClickListener(this);
        findViewById(2131296583).setOnClickListener(this);
        findViewById(2131296301).setOnClickListener(this);

        // Items can take focus so the checkbox, seek bar and delete button inside each child row
        // receive their own touches even though rows themselves are not selectable.
        mealListView = findViewById(2131296447);
        mealListView.setItemsCanFocus(true);
        mealListView.setNestedScrollingEnabled(true);

        // 표시할 메뉴가 없으면 목록을 만들지 않음
        if (intakeMealLists == null) return;
        else if (intakeMealLists.isEmpty()) return;

        // LIST VIEW 생성
        mealAdapter = new MealExpandableListAdapter(context, intakeMealLists);
        // A new adapter starts with an empty set of opened meals, so after a reload the opened or
        // closed state of the nutrient footers is rebuilt from scratch, while expandToggled, an
        // activity field, keeps its value.
        mealListView.setAdapter(mealAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both input buttons store their input method code in inputCode before anything else,
        // because moveMealInput reads that field later, possibly only after the confirmation
        // dialog is answered.
        switch (v.getId()) {
            case 2131296579:
                // With pending edits the user is asked first; answering the dialog's right button
                // discards the edits and opens the input screen, so edits are never sent on this
                // path.
                inputCode = "C06202";
                if (collectIntakeChanges())
                    confirmMoveInput();
                else moveMealInput();
                break;
            case 2131296580:
                // This code is any value other than the search code, so moveMealInput opens the
                // direct input screen for it.
                inputCode = "C06201";
                if (collectIntakeChanges())
                    confirmMoveInput();
                else moveMealInput();
                break;
            case 2131296301:
                // Pending deletions or ratio changes are sent only after confirmation in
                // confirmDelete, which reuses the intakeInfos list that collectIntakeChanges has
                // just rebuilt.
                if (collectIntakeChanges())
                    confirmDelete();
                else {
                    // With nothing changed there is nothing to send, and the screen still closes
                    // with RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2131296649:
                CommonUtil.showShareDialog(this, getWindow().getDecorView(), null, null);
                break;
        }
    }

    // 삭제/수정된 식이 정보를 모으고, 변경 여부를 알려준다.
    private boolean collectIntakeChanges() {
        // Rebuilds intakeInfos and the activity's expandedSeqs from scratch on every call, so
        // repeated calls never add duplicates. Each child yields at most one "del" entry and one
        // "mod" entry, so a food that is both deleted and re-rated produces two entries.
        boolean isChanged = false;
        // expandedSeqs here is the activity's list of group positions and gets one entry per
        // deleted child. The checkbox listener counts these entries to learn whether every child
        // of a group has been marked.
        intakeInfos.clear();
        expandedSeqs.clear();

        if (mealAdapter != null) {
            for (int groupPosition = 0; groupPosition < mealAdapter.getGroupCount(); groupPosition++) {
                /* 그룹 데이터를 통해서, 아이템 정보 추출하기 */
                for (int childPosition = 0; childPosition < mealAdapter.getChildrenCount(groupPosition); childPosition++) {
                    // 삭제(개별)가 선택되어 있다.
                    if (mealAdapter.getChild(groupPosition, childPosition).isDelete) {
                        // 삭제 선택된 항목의 그룹 위치를 담아주자.
                        expandedSeqs.add(groupPosition);
                        // The request entry copies the identifying fields of the displayed item
                        // and adds an action code; ratio is sent as it stands, which for a deleted
                        // item is whatever the seek bar last showed.
                        MealDeleteUpdateMealModel.RQ.IntakeInfo intakeInfo = new MealDeleteUpdateMealModel.RQ.IntakeInfo(
                                mealAdapter.getChild(groupPosition, childPosition).place
                                , mealAdapter.getChild(groupPosition, childPosition).tomsMenuId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsSeqNum
                                , mealAdapter.getChild(groupPosition, childPosition).mealType
                                , mealAdapter.getChild(groupPosition, childPosition).tomsRecipeId
                                , mealAdapter.getChild(groupPosition, childPosition).intakeDate
                                , mealAdapter.getChild(groupPosition, childPosition).tomsDailyMenuId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsRestaurantId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsHallId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsCourseType
                                , "del"
                                , mealAdapter.getChild(groupPosition, childPosition).ratio
                                , mealAdapter.getChild(groupPosition, childPosition).tomsCtrlOrderNum);
                        intakeInfos.add(intakeInfo);
                        // Only deletions and ratio changes make the result true. Untouched
                        // cafeteria items below are added to the request but do not count as
                        // changes.
                        isChanged = true;
                    }
                    // 식사 비율이 수정되었다.
                    if (mealAdapter.getChild(groupPosition, childPosition).isUpdate) {
                        // isUpdate is set by the seek bar listener in MealChildViewHolder whenever
                        // the user moves the bar to a value other than the current ratio.
                        MealDeleteUpdateMealModel.RQ.IntakeInfo intakeInfo = new MealDeleteUpdateMealModel.RQ.IntakeInfo(
                                mealAdapter.getChild(groupPosition, childPosition).place
                                , mealAdapter.getChild(groupPosition, childPosition).tomsMenuId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsSeqNum
                                , mealAdapter.getChild(groupPosition, childPosition).mealType
                                , mealAdapter.getChild(groupPosition, childPosition).tomsRecipeId
                                , mealAdapter.getChild(groupPosition, childPosition).intakeDate
                                , mealAdapter.getChild(groupPosition, childPosition).tomsDailyMenuId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsRestaurantId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsHallId
                                , mealAdapter.getChild(groupPosition, childPosition).tomsCourseType
                                , "mod"
                                , mealAdapter.getChild(groupPosition, childPosition).ratio
                                , mealAdapter.getChild(groupPosition, childPosition).tomsCtrlOrderNum);
                        intakeInfos.add(intakeInfo);
                        isChanged = true;
                    }
                    // 삭제도 수정도 되지 않았다.
                    if (!mealAdapter.getChild(groupPosition, childPosition).isDelete && !mealAdapter.getChild(groupPosition, childPosition).isUpdate) {
                        // 구내식당 메뉴는 그대로 담아준다.
                        if ("cafeteria".equals(mealAdapter.getChild(groupPosition, childPosition).place)) {
                            // Untouched cafeteria items go into the request with the "nor" code.
                            // For example, two cafeteria dishes with one of them deleted yield one
                            // "del" entry and one "nor" entry, while the result is true only
                            // because of the deletion.
                            MealDeleteUpdateMealModel.RQ.IntakeInfo intakeInfo = new MealDeleteUpdateMealModel.RQ.IntakeInfo(
                                    mealAdapter.getChild(groupPosition, childPosition).place
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsMenuId
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsSeqNum
                                    , mealAdapter.getChild(groupPosition, childPosition).mealType
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsRecipeId
                                    , mealAdapter.getChild(groupPosition, childPosition).intakeDate
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsDailyMenuId
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsRestaurantId
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsHallId
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsCourseType
                                    , "nor"
                                    , mealAdapter.getChild(groupPosition, childPosition).ratio
                                    , mealAdapter.getChild(groupPosition, childPosition).tomsCtrlOrderNum);
                            intakeInfos.add(intakeInfo);
                        }
                    }
                }
            }
        }
        // Returns false when no adapter exists yet, for example when the list was empty or the
        // response has not arrived, so back navigation then finishes without a dialog.
        return isChanged;
    }

    // 식사 종류 삭제를 위한 다이얼로그
    private void confirmDeleteGroup(final int groupPosition, final int childPosition) {

        // Opened when the user taps a group's delete button, or when unchecking the last kept food
        // of a group; the child position identifies which single mark to undo if the user cancels.
        new CommonDialog(context, getString(2131624250), getString(2131624248), getString(2131624244), new IDialogButtonListener() {
            @Override
            public void onLeftClick() {
                // 그룹 삭제 취소시 자식 선택 해제
                MealDetailInfoActivity.this.mealAdapter.getChild(groupPosition, childPosition).isDelete = false;
                // Cancelling clears only the mark on the child that triggered the dialog, so other
                // children already unchecked in the same group stay marked; the refresh redraws
                // that row with its checkbox visible again.
                MealDetailInfoActivity.this.mealAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRightClick() {
                // 그룹 삭제시 자식선택처리
                for(int j = 0; j < MealDetailInfoActivity.this.mealAdapter.getChildrenCount(groupPosition); j++){
                    // Confirming marks every child of the group for deletion, and the rebuilt
                    // intakeInfos is sent immediately without a further confirmation.
                    MealDetailInfoActivity.this.mealAdapter.getChild(groupPosition, j).isDelete = true;
                }
                // 해당 목록 요청에 담아두기
                if (collectIntakeChanges())
                    sendDeleteUpdate(intakeInfos);
            }
        }).show();
    }

    // Delete, Update 모델
    private void sendDeleteUpdate(List<MealDeleteUpdateMealModel.RQ.IntakeInfo> intakeInfo) {
        // 해당 식사 유형이면 요청의 식사 유형을 함께 변환한다.
        if ("C01308".equals(mealType)) {
            // For this one meal type code every entry's mealType is overwritten with another code
            // before the model is built; this changes the shared intakeInfos items in place, and
            // an empty list is left untouched.
            if (!intakeInfo.isEmpty())
                for (int intake = 0; intake < intakeInfo.size(); intake++)
                    intakeInfo.get(intake).mealType = "C01305";
        }
        // The model is stored in deleteUpdateModel so that a retry reply sends exactly this
        // request again rather than rebuilding it from the current marks.
        deleteUpdateModel = new MealDeleteUpdateMealModel(intakeInfo);
        requestManager.sendRequest(context, deleteUpdateModel, deleteListener);
    }

    // Delete, Update 응답
    private final IHTTPListener deleteListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object dataModel, boolean isRetry) {
            // 재요청
            if (isRetry) {
                // A retry resends the stored model with this same listener, so the cycle repeats
                // until a non-retry reply or a failure arrives.
                requestManager.sendRequest(context, deleteUpdateModel, deleteListener);
            }
            else {
                // The server reply is attached to the intent this screen was started with and
                // returned through setResult, so the caller receives it under the key
                // "INTENT_MEAL_DATA" in onActivityResult.
                MealDeleteUpdateMealModel.RS deleteUpdate = (MealDeleteUpdateMealModel.RS) dataModel;
                Intent intent = getIntent();
                intent.putExtra("INTENT_MEAL_DATA", deleteUpdate);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onFail(String code, String message, Object obj) {
            // On failure the screen stays open with all marks intact, so the user can try again
            // from the same state.
            CommonUtil.showFailDialog(context, code, null);
        }
    };

    // 삭제에 대한 의사 표시 다이얼로그
    private void confirmDelete() {
        // Sends whatever intakeInfos holds at the moment of the right button; the caller has just
        // refreshed it through collectIntakeChanges.
        new CommonDialog(context, getString(2131624250), getString(2131624248), getString(2131624542), new IDialogButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                sendDeleteUpdate(intakeInfos);
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 다른 식사 입력의 의사 표시 다이얼로그
    private void confirmMoveInput() {
        // Confirming opens the next input screen and leaves the marks unsent; they are lost only
        // if a later reload replaces the adapter.
        new CommonDialog(context, getString(2131624250), getString(2131624248), getString(2131624597), new IDialogButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                moveMealInput();
            }
        }).show();
    }

    // 식사 정보 모델
    private void loadMealDetail(String mealtime, String mealtype) {
        // The third argument is always true on this screen; its effect lies inside the model and
        // is not visible here.
        mealDetailModel = new MealIntakeMealTypeDetailModel(mealtime, mealtype, true);
        requestManager.sendRequest(context, mealDetailModel, detailListener);
    }

    // 식사 조회 응답
    private final IHTTPListener detailListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object dataModel, boolean isRetry) {
            // A retry reply sends the stored request again; only the non-retry reply updates the
            // list.
            if (isRetry)
                requestManager.sendRequest(context, mealDetailModel, detailListener);
            else {
                MealIntakeMealTypeDetailModel.RS detail = (MealIntakeMealTypeDetailModel.RS) dataModel;
                // basisRate must be assigned before bindViews, because getChildView divides by its
                // rates when it draws the nutrient bars.
                intakeMealLists = detail.intakeMealList;
                basisRate = detail.basisRate;
                bindViews();
            }
        }

        @Override
        public void onFail(String code, String message, Object obj) {
            CommonUtil.showFailDialog(context, code, null);
        }
    };

    /**
     * Shown on back navigation when edits are pending; confirming closes the screen without
     * sending the edits and without setting a result.
     */
    private void confirmFinish() {
        new CommonDialog(context, getString(2131624250), getString(2131624248), getString(2131624597), new IDialogButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                finish();
            }
        }).show();
    }

    @Override
    public void moveWebView(String url) {
        // Request code 16 marks the return from this web screen in onActivityResult, where a
        // successful return triggers a reload of the meal detail.
        Intent intent = new Intent(MealDetailInfoActivity.this.context, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        startActivityForResult(intent, 16);
    }

    // 식사 방법 선택이동
    public void moveMealInput() {
        // 음식 검색 화면으로 이동
        if ("C06202".equals(inputCode)) {
            // Search comes first: its result returns under request code 13 and is then forwarded
            // to the input screen in onActivityResult.
            Intent intent = new Intent(MealDetailInfoActivity.this, MealSearchFoodActivity.class);
            intent.putExtra("isSupportMealTypeFunc", false);
            startActivityForResult(intent, 13);
            // 식사 입력 화면으로 이동
        } else {
            // Passing the current meal type and date lets the input screen add foods to this same
            // meal; the flag keeps it from offering a meal type change.
            Intent intent = new Intent(MealDetailInfoActivity.this, MealInputActivity.class);
            // 데이터 전달
            intent.putExtra("mealType", mealType);
            intent.putExtra("intakeDate", mealTime);
            intent.putExtra("isSupportMealTypeFunc", false);
            startActivityForResult(intent, 18);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as the user backing out, are ignored, so the list is
        // not reloaded.
        if (resultCode == RESULT_OK) {
            // Any successful return from the web view or the input screen reloads the detail, and
            // bindViews then rebuilds the adapter from the new data.
            if (requestCode == 16) {
                needsReload = true;
                loadMealDetail(mealTime, mealType);
            } else if (requestCode == 18) {
                loadMealDetail(mealTime, mealType);
            } else if (requestCode == 13) {
                // The keyword returned by the search screen is forwarded to the input screen
                // together with the search input method code; that screen's result then comes back
                // as request 18 and reloads this list.
                String keyword = data.getStringExtra("keyword");

                Intent intent = new Intent(MealDetailInfoActivity.this, MealInputActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("inputMethod", "C06202");
                intent.putExtra("mealType", mealType);
                intent.putExtra("intakeDate", mealTime);
                intent.putExtra("isSupportMealTypeFunc", false);
                startActivityForResult(intent, 18);
            }
        }
    }

    // ListView Height 셋팅
    private void setListHeight(ExpandableListView listView, Map<Integer, Integer> heights) {
        // Sets the height of a list that sits inside another scrolling list, by summing a measured
        // height for every group row and a computed height for the children of each group recorded
        // in heights. Returns without resizing when the list has no adapter yet.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;

        // Group rows are measured with unspecified specs, so each contributes its natural height
        // no matter how wide the list is.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();

            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listItem = listAdapter.getChildView(i, j, false, null, listView);
                listItem.measure(0, 0);
                // Child rows are measured but their measured height is not added; instead a group
                // present in heights adds its row count times one fixed row dimension, plus one
                // separator dimension unless it is the last group. For example, a middle group
                // with 3 rows adds three row heights and one separator for each of its children.
                if (heights.containsKey(i)) {
                    totalHeight += getResources().getDimensionPixelSize(2131165476) * heights.get(i);
                    if (i != listAdapter.getGroupCount() - 1) {
                        totalHeight += getResources().getDimensionPixelSize(2131165379);
                    }
                }
            }
        }
        // 높이 재조정
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Changing the layout params and asking for layout lets the outer list show the whole
        // inner list without the inner list scrolling.
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // 알러지 코드 개수로 그리드의 행 수 구하기 (한 행에 5개)
    private int calcRowCount(int allergyCodeSize) {
        // Returns the number of five-item grid rows needed, never less than one. For example, 12
        // codes give 1, then 7 left adds 1, then 2 left adds 1, for 3 rows; 0 to 5 codes give 1
        // row.
        int countHeight = 0;
        if (allergyCodeSize <= 5) {
            // Row Count
            countHeight = 1;
        } else {
            // Row Count
            countHeight = 1;
            // Each pass removes one full row of five; the loop ends when five or fewer remain, and
            // those leftovers fill the last row already counted.
            while (allergyCodeSize > 5) {
                countHeight += 1;
                allergyCodeSize -= 5;
            }
        }
        return countHeight;
    }

    // 음식 목록 ExpandableListView Adapter
    public class MealExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Context used for inflating rows and reading strings and colors.
         */
        private final Context context;
        private final List<MealIntakeMealTypeDetailModel.RS.IntakeMealList> mealGroups;
        /**
         * Holds the intakeSeq of each meal whose nutrient footer is open. This adapter field hides
         * the activity's expandedSeqs of the same name, which holds group positions instead; the
         * checkbox listener reaches the activity list through MealDetailInfoActivity.this.
         */
        private final List<Integer> expandedSeqs = new ArrayList<Integer>();
        /**
         * Replaced with the parent list view on every group bind.
         */
        private ExpandableListView listView;
        /* 알러지 정보를 담은 Adapter */
        private AllergyExpandableListAdapter allergyAdapter;
        /* 식사(intakeSeq)별 알러지 Adapter */
        private final Map<Integer, AllergyExpandableListAdapter> allergyAdapters = new HashMap<Integer, AllergyExpandableListAdapter>();
        /* 알러지 정보를 담은 Adapter의 열린 만큼의 각각의 높이 담아주기 */
        private final Map<Integer, Integer> allergyHeights = new HashMap<Integer, Integer>();

        /**
         * Keeps the given list without copying it, so the isDelete, isUpdate, ratio and isExpand
         * values written by the rows change the server model items that collectIntakeChanges
         * reads.
         */
        MealExpandableListAdapter(Context context, List<MealIntakeMealTypeDetailModel.RS.IntakeMealList> mealGroups) {
            this.context = context;
            this.mealGroups = mealGroups;
        }

        @Override
        public int getGroupCount() {
            return mealGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group is one meal; its children are the foods in that meal's intakeMealList.
            return mealGroups.get(groupPosition).intakeMealList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mealGroups.get(groupPosition);
        }

        @Override
        public MealIntakeMealTypeDetailModel.RS.IntakeMealList.IntakeMealDetailList getChild(int groupPosition, int childPosition) {
            return mealGroups.get(groupPosition).intakeMealList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /* 식사 주기 */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final MealParentViewHolder holder;

            listView = (ExpandableListView) parent;
            // Every group is expanded in the list view each time it is bound, so all food rows
            // always show; the open or closed state managed by this adapter only controls the
            // nutrient footer of a meal's last food.
            listView.expandGroup(groupPosition);
            // Group Data 하나 받기.
            final MealIntakeMealTypeDetailModel.RS.IntakeMealList intakeMeal = mealGroups.get(groupPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131427454, parent, false);

                holder = new MealParentViewHolder();
                holder.header = convertView.findViewById(2131296756);
                holder.title = convertView.findViewById(2131297315);
                holder.arrowContainer = convertView.findViewById(2131296522);
                convertView.setTag(holder);
            } else {
                holder = (MealParentViewHolder) convertView.getTag();
            }

            // 1개의 식사주기 목록만 있다.
            if (mealGroups.size() == 1) {
                // The arrow is shown in both branches, so a single meal and several meals look the
                // same here; only the rule for opening by default differs.
                holder.arrowContainer.setVisibility(View.VISIBLE);

                // 처음에는 식사를 열어둔다.
                if (!expandToggled && expandedSeqs.isEmpty()) {
                    // On the first draw the only meal is opened, unless the user has already
                    // toggled something; expandToggled lives on the activity, so it survives the
                    // adapter being rebuilt after a reload.
                    expandedSeqs.add(intakeMeal.intakeSeq);
                }

                // 열려 있었던 식사 정보가 있다면..?
                if (!expandedSeqs.isEmpty()) {
                    // isExpand is true only when this meal's intakeSeq is in the open set; the
                    // loop goes on after a match, which does not change the outcome.
                    boolean haveSeq = false;
                    for (int i = 0; i < expandedSeqs.size(); i++) {
                        // 아직 열려있는 상태다.
                        if (intakeMeal.intakeSeq == expandedSeqs.get(i).intValue())
                            haveSeq = true;
                    }
                    intakeMeal.isExpand = haveSeq;
                } else {
                    intakeMeal.isExpand = false;
                }

            } else {
                // With several meals only the first group can be opened by default, and only while
                // nothing is open and no toggle has happened.
                holder.arrowContainer.setVisibility(View.VISIBLE);

                // 2개 이상의 식사가 있다 (첫번째 식사는 열려있을 수 있다.)
                if (groupPosition == 0 && !expandToggled && expandedSeqs.isEmpty())
                    expandedSeqs.add(intakeMeal.intakeSeq);

                // 열려 있었던 식사 정보가 있다면..?
                if (!expandedSeqs.isEmpty()) {
                    boolean haveSeq = false;
                    for (int i = 0; i < expandedSeqs.size(); i++) {
                        // 아직 열려있는 상태다.
                        if (intakeMeal.intakeSeq == expandedSeqs.get(i).intValue())
                            haveSeq = true;
                    }
                    intakeMeal.isExpand = haveSeq;
                } else {
                    intakeMeal.isExpand = false;
                }
            }

            // The header's selected state follows isExpand, which lets the header background or
            // arrow reflect whether the footer is open.
            holder.header.setSelected(intakeMeal.isExpand);

            holder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles this meal in the open set, then redraws so getChildView shows or
                    // hides the footer on the meal's last food.
                    setExpandPosition(intakeMeal.intakeSeq);
                    notifyDataSetChanged();
                }
            });

            // The title is taken from the first food's meal type, so each meal needs at least one
            // food; the position plus one fills the format, for example the second group gets 2.
            String mealType = intakeMeal.intakeMealList.get(0).mealType;
            String mealTypeTxt = CommonUtil.getMealTitle(MealDetailInfoActivity.this, mealType);
            holder.title.setText(String.format(mealTypeTxt, groupPosition + 1));

            return convertView;
        }

        /* 식사 종류 및 용량 */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MealChildViewHolder holder;

            // group data, child data 아이템 정보 하나 받기.
            final MealIntakeMealTypeDetailModel.RS.IntakeMealList intakeMeal = mealGroups.get(groupPosition);
            // The same group object is used for the open state and the nutrient totals, and the
            // child item for the row values and delete mark.
            final MealIntakeMealTypeDetailModel.RS.IntakeMealList.IntakeMealDetailList detailItem = mealGroups.get(groupPosition).intakeMealList.get(childPosition);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131427453, parent, false);

                holder = new MealChildViewHolder();
                holder.groupHeader = convertView.findViewById(2131297060);
                holder.deleteButton = convertView.findViewById(2131296592);
                holder.groupTitle = convertView.findViewById(2131297209);
                holder.contentView = convertView.findViewById(2131296665);

                // 객체 가져오기
                holder.check_box = convertView.findViewById(R.id.checkbox);

                holder.tv_food_name = convertView.findViewById(2131297210);
                holder.tv_food_name.setSingleLine();
                holder.tv_brand_name = convertView.findViewById(2131297156);
                holder.tv_weight = convertView.findViewById(2131297354);
                holder.tv_calorie = convertView.findViewById(2131297159);
                holder.tv_intake_ratio = convertView.findViewById(2131297284);

                holder.seek_bar = convertView.findViewById(2131297082);
                // The seek bar is shown with its padding removed; its range and position are set
                // later by setRatioValue on every bind.
                holder.seek_bar.setVisibility(View.VISIBLE);
                holder.seek_bar.setPadding(0, 0, 0, 0);

                // 식사 주기 펼치기 접기 시 호출되는 레이아웃 뷰 객체
                holder.nutrientLayout = convertView.findViewById(2131296708);

                // Six Nutrient Progress 객체
                holder.grainBar = convertView.findViewById(2131296403);
                holder.fgkProteinBar = convertView.findViewById(2131296405);
                holder.vegetableBar = convertView.findViewById(2131296407);
                holder.sugarBar = convertView.findViewById(2131296406);
                holder.milkBar = convertView.findViewById(2131296404);
                holder.fruitBar = convertView.findViewById(2131296402);

                // Three Nutrient Progress 객체
                holder.carbBar = convertView.findViewById(2131296357);
                holder.proteinBar = convertView.findViewById(2131296545);
                holder.fatBar = convertView.findViewById(2131296543);

                // 3대 영양소 비율 텍스트
                holder.carbText = convertView.findViewById(2131297161);
                holder.proteinText = convertView.findViewById(2131297291);
                holder.fatText = convertView.findViewById(2131297198);

                // footer Detail container
                holder.detailSection = convertView.findViewById(2131297402);
                holder.foodGroupLink = convertView.findViewById(2131297230);
                holder.nutrientLink = convertView.findViewById(2131297279);

                // 알러지 정보
                holder.allergyContainer = convertView.findViewById(2131296807);
                holder.allergyDivider = convertView.findViewById(2131297369);
                holder.allergyList = convertView.findViewById(2131296448);
                holder.expandedFooter = convertView.findViewById(2131297366);

                // tag 추가
                convertView.setTag(holder);
            } else {
                holder = (MealChildViewHolder) convertView.getTag();
            }

            // Binds the recycled holder to this child's data. The holder is its own seek bar
            // listener, so this must run on every bind or a recycled row would keep changing the
            // previous food's ratio.
            holder.setMealFoodInfo(detailItem);    // seekBar Event를 위한 부분입니다.

            // 그룹Id(Header Title) 처리
            if (childPosition == 0) {
                // Only the first food of a meal shows the header with the delete button, so
                // deleting a meal always starts from its first child.
                holder.groupHeader.setVisibility(View.VISIBLE);

                // 외 아이템 개수 안내를 위해서....
                if (getChildrenCount(groupPosition) > 1) {
                    // With several foods the header shows the first food's name and the number of
                    // other foods; for example, three foods give the first name and the count 2.
                    String headerTxt = String.format(CommonUtil.getLocale(), context.getString(2131624546)
                            , detailItem.foodName
                            , (getChildrenCount(groupPosition) - 1));
                    holder.groupTitle.setText(headerTxt);
                } else {
                    holder.groupTitle.setText(detailItem.foodName);
                }
            } else holder.groupHeader.setVisibility(View.GONE);

            // 삭제를 위한 버튼 뷰입니다.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 그룹 삭제 다이얼로그
                    confirmDeleteGroup(groupPosition, childPosition);
                }
            });

            // A food marked for deletion hides its content, so the checkbox can be seen only while
            // the food is kept and is therefore always shown checked.
            if (!detailItem.isDelete) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.check_box.setTag(childPosition);
                // 리스너를 떼고 체크 상태를 맞춘다.
                holder.check_box.setOnCheckedChangeListener(null);
                // The listener is removed before setChecked because a recycled checkbox would
                // otherwise fire the previous row's listener and mark the wrong food.
                holder.check_box.setChecked(!detailItem.isDelete);
                holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking marks the food for deletion; the listener closes over this
                        // bind's detailItem and group position.
                        detailItem.isDelete = !isChecked;
                        // Rebuilding the change list also refills the activity's group position
                        // list, with one entry per deleted child, which the following loop counts.
                        if (collectIntakeChanges()) {
                            // 자식들이 모두 삭제 선택됬다... 그룹 확인해야함.
                            int numListItem = 0;
                            // When the count of deleted entries for this group equals its number
                            // of foods, the whole meal is about to be removed and the group dialog
                            // asks for confirmation; otherwise the row is redrawn so the unchecked
                            // food disappears.
                            for (Integer numList : MealDetailInfoActivity.this.expandedSeqs) {
                                if (groupPosition == numList)
                                    numListItem++;
                            }
                            // 현재 그룹의 아이템 모두가 선택되었습니다.
                            if (numListItem == getChildrenCount(groupPosition))
                                confirmDeleteGroup(groupPosition, childPosition);
                            else
                                // 목록을 갱신합니다.
                                notifyDataSetChanged();
                        }
                    }
                });
            } else
                holder.contentView.setVisibility(View.GONE);

            // 그룹 이동 펼치기 접기를 위한....
            if (!expandedSeqs.isEmpty()) {
                // This loop can only set isExpand to true; clearing it for a closed meal happens
                // in getGroupView, which the list draws before the group's children.
                for (int i = 0; i < expandedSeqs.size(); i++) {
                    // 아직 열려있는 상태다.
                    if (intakeMeal.intakeSeq == expandedSeqs.get(i).intValue())
                        intakeMeal.isExpand = true;
                }
            } else {
                intakeMeal.isExpand = false;
            }

            // 식품군 안내 클릭 이벤트
            holder.foodGroupLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 식품군 정보 web을 여는 method
                    moveWebView("/web/meal/infoFoodGroup.view");
                }
            });

            // 기능성 영양정보
            holder.nutrientLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 영양성분 정보 web을 여는 method
                    moveWebView("/web/meal/infoNutrient.view");
                }
            });


            /* 리스트가 열린상태에서 마지막 아이템이다. 그리고 알러지 Adapter를 적용시켜야함.*/
            boolean isAllergy = childPosition == getChildrenCount(groupPosition) - 1 && intakeMeal.isExpand;
            // The footer with nutrient graphs and allergies appears once per open meal, on its
            // last food row.
            if (isAllergy) {
                // View Expand State
                holder.detailSection.setVisibility(View.VISIBLE);
                holder.nutrientLayout.setVisibility(View.VISIBLE);
                holder.expandedFooter.setVisibility(View.VISIBLE);
                // 6대 식품군 그래프
                float menCalorie = intakeMeal.intakeCalorie;    // 토탈 칼로리
                // Each food group bar shows the intake as a percentage of its share of the meal
                // calories. For example, grain 150 with grainRate 50 and a 600 kcal meal gives 150
                // / (0.5 × 600) × 100 = 50.
                holder.grainBar.setProgress(((intakeMeal.grain / ((basisRate.grainRate / 100.0) * menCalorie)) * 100));                  // 곡류 Progress
                holder.fgkProteinBar.setProgress(((intakeMeal.fgkProtein / ((basisRate.proteinRate / 100.0) * menCalorie)) * 100));     // 단백류 Progress
                holder.vegetableBar.setProgress(((intakeMeal.vegetable / ((basisRate.vegetableRate / 100.0) * menCalorie)) * 100));      // 채소류 Progress
                holder.sugarBar.setProgress(((intakeMeal.fgkSugar / ((basisRate.sugarRate / 100.0) * menCalorie)) * 100));     // 당 Progress
                // Milk is compared with a fixed calorie amount from basisRate instead of a share
                // of the meal calories; for example, milk 60 against 120 gives 50.
                holder.milkBar.setProgress(((intakeMeal.milk / basisRate.milkKcal) * 100.0));                                             // 유제품 Progress
                holder.fruitBar.setProgress((intakeMeal.fruit / ((basisRate.fruitRate / 100.0) * menCalorie)) * 100);                  // 과일류

                // 식사 주기 3대 분석 그래프와 텍스트 뿌려주기
                // 1. 차지하고 있는 비율 가져오기
                double totalCal = intakeMeal.carbohydrate + intakeMeal.protein + intakeMeal.fat;
                // Each macronutrient is shown as its rounded share of the three together. For
                // example, 60, 20 and 20 give 60%, 20% and 20%; equal thirds give 33% each, so the
                // three texts need not add up to 100. When all three are zero the division gives
                // NaN, and Math.round returns 0 for each.
                int carbohydrate = (int) Math.round(intakeMeal.carbohydrate / totalCal * 100);
                int protein = (int) Math.round(intakeMeal.protein / totalCal * 100);
                int fat = (int) Math.round(intakeMeal.fat / totalCal * 100);

                // 탄수화물
                holder.carbBar.setFillColor(ContextCompat.getColor(context, 2131099699));
                holder.carbBar.setProgress(carbohydrate);
                holder.carbText.setText(String.format(CommonUtil.getLocale(), "%d%s", carbohydrate, context.getString(2131624375)));
                // 단백질
                holder.proteinBar.setFillColor(ContextCompat.getColor(context, 2131099968));
                holder.proteinBar.setProgress(protein);
                holder.proteinText.setText(String.format(CommonUtil.getLocale(), "%d%s", protein, context.getString(2131624375)));
                // 지방
                holder.fatBar.setFillColor(ContextCompat.getColor(context, 2131099875));
                holder.fatBar.setProgress(fat);
                holder.fatText.setText(String.format(CommonUtil.getLocale(), "%d%s", fat, context.getString(2131624375)));

                // 알러지 리스트 처리
                allergyAdapter = allergyAdapters.get(intakeMeal.intakeSeq);
                // The allergy adapter is created only for a meal that has allergy items and has
                // none cached yet; marking the last item lets its child row hide both dividers.
                if (allergyAdapter == null && intakeMeal.allergyList != null && !intakeMeal.allergyList.isEmpty()) {
                    // 마지막 데이터 처리를 위해서 adapter 내부의 bottom divider도 처리를 해주어야 한다.
                    intakeMeal.allergyList.get(intakeMeal.allergyList.size() - 1).isLastChild = true;
                    // allergyAdapter is a field of this adapter. It is built once per meal that
                    // has allergies and kept in allergyAdapters by intakeSeq.
                    allergyAdapter = new AllergyExpandableListAdapter(context, MealDetailInfoActivity.this.mealType, intakeMeal.allergyList);
                    // Caching by intakeSeq keeps each meal's allergy items and their open states
                    // when rows are rebound or recycled.
                    allergyAdapters.put(intakeMeal.intakeSeq, allergyAdapter);
                    // child view를 갖고 있으므로, expandablelistview, gridview가 수직 스크롤바를 가질 때 자식뷰의 가로 크기가 wrap_content일 때 touch event를 처리해줘야함.
                    if (holder.allergyList.getAdapter() == null) {
                        // The touch listener asks the allergy list's parents not to intercept the
                        // gesture, so this nested list gets the touches instead of the outer list.
                        // It returns false, so the allergy list still handles each event normally.
                        final MealChildViewHolder childHolder = holder;
                        holder.allergyList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                childHolder.allergyList.requestDisallowInterceptTouchEvent(true);
                                mealListView.requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                        });
                        holder.allergyList.setSmoothScrollbarEnabled(true);
                        holder.allergyList.setAdapter(allergyAdapter);
                    }
                }
                if (allergyAdapter != null) {
                    // child view를 갖고 있으므로, expandablelistview, gridview가 수직 스크롤바를 가질 때 자식뷰의 가로 크기가 wrap_content일 때 touch event를 처리해줘야함.
                    if (holder.allergyList.getExpandableListAdapter() != allergyAdapter) {
                        // Attaches the listener and adapter only when this footer view does not
                        // already show this meal's adapter, so they are not re-set on every bind.
                        final MealChildViewHolder childHolder = holder;
                        holder.allergyList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                childHolder.allergyList.requestDisallowInterceptTouchEvent(true);
                                mealListView.requestDisallowInterceptTouchEvent(false);
                                return false;
                            }
                        });
                        holder.allergyList.setSmoothScrollbarEnabled(true);
                        holder.allergyList.setAdapter(allergyAdapter);
                    }
                    // The allergy section is shown whenever this meal has a cached adapter, and
                    // the nested list is then resized to fit its open allergy items.
                    holder.allergyList.setVisibility(View.VISIBLE);
                    holder.allergyContainer.setVisibility(View.VISIBLE);
                    holder.allergyDivider.setVisibility(View.VISIBLE);
                    /* 음식 목록 높이 재조정 (그룹 확장)*/
                    MealDetailInfoActivity.this.setListHeight(holder.allergyList, allergyHeights);
                } else {
                    // A meal with no allergy items hides the whole allergy section.
                    holder.allergyList.setVisibility(View.GONE);
                    holder.allergyContainer.setVisibility(View.GONE);
                    holder.allergyDivider.setVisibility(View.GONE);
                }
            }
            // 접혀 있는 그룹의 마지막 아이템
            else if (childPosition == getChildrenCount(groupPosition) - 1 && !intakeMeal.isExpand) {
                // The last food of a closed meal keeps the detail section but hides the nutrient
                // graphs and the allergy footer, so the header tap can open them again.
                holder.nutrientLayout.setVisibility(View.GONE);
                holder.detailSection.setVisibility(View.VISIBLE);
                holder.expandedFooter.setVisibility(View.GONE);
                holder.allergyList.setVisibility(View.GONE);
            } else {
                // Food rows other than the last carry no footer at all, which also clears parts
                // left visible when a footer row is recycled.
                holder.nutrientLayout.setVisibility(View.GONE);
                holder.detailSection.setVisibility(View.GONE);
                holder.expandedFooter.setVisibility(View.GONE);
                holder.allergyList.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; all interaction goes through the checkbox, the seek bar and
            // the buttons inside them.
            return false;
        }

        // 열린 식사의 intakeSeq 를 넣고 빼며 펼침 상태를 토글합니다.
        public void setExpandPosition(int expandSeq) {
            // The flag flips on every tap, and every tap grows or shrinks the open set by exactly
            // one. The flag is therefore set exactly when the set size is even, so an emptied set
            // always has the flag set and getGroupView does not reopen a meal on its own.
            expandToggled = !expandToggled;
            int expandedSettingsPosition = -1;
            for (int i = 0; i < expandedSeqs.size(); i++) {
                if (expandSeq == expandedSeqs.get(i).intValue())
                    expandedSettingsPosition = i;
            }
            // A meal found in the set is closed by removing it, any other meal is opened by adding
            // it, so several meals can be open at once.
            if (expandedSettingsPosition != -1)
                expandedSeqs.remove(expandedSettingsPosition);
            else
                expandedSeqs.add(expandSeq);
        }

        private class MealParentViewHolder {
            private LinearLayout header;
            private TextView title;
            private FrameLayout arrowContainer;
        }

        /**
         * Holds the views of one food row and also listens to its seek bar, writing the chosen
         * ratio into the bound detail item and redrawing the row's texts.
         */
        private class MealChildViewHolder implements SeekBar.OnSeekBarChangeListener {
            public TextView tv_food_name, tv_brand_name, tv_calorie, tv_weight, tv_intake_ratio;
            public CheckBox check_box;
            public SeekBar seek_bar;
            private MealIntakeMealTypeDetailModel.RS.IntakeMealList.IntakeMealDetailList detail;

            private boolean isAlcohol;
            private LinearLayout groupHeader;
            private ImageView deleteButton;
            private TextView groupTitle;
            private View contentView;

            // 식사 주기 Container 레이아웃
            private LinearLayout nutrientLayout;
            // 식사 주기 펼치기 접기 후 그래프 담당 View
            private MealSixNutrientProgressView grainBar, fgkProteinBar, vegetableBar, sugarBar, milkBar, fruitBar;

            // 지방, 단백질, 탄수화물 Progress Bar
            private MealThreeNutrientProgressView carbBar, proteinBar, fatBar;

            // 지방, 단백질, 탄수화물 TextView Bar
            private TextView carbText, proteinText, fatText;
            private View detailSection;
            private TextView foodGroupLink, nutrientLink;

            // 알러지 정보
            private LinearLayout allergyContainer;
            private View allergyDivider;
            private ExpandableListView allergyList;
            /* 알러지 데이터 정보와 grid view는 여기 담는다. 즉 section footer */
            private View expandedFooter;

            // 아이템 정보 값 주기
            public void setMealFoodInfo(MealIntakeMealTypeDetailModel.RS.IntakeMealList.IntakeMealDetailList detailItem) {
                // The listener is attached before setRatioValue moves the bar; that move reports
                // fromUser as false, so it never counts as an edit.
                seek_bar.setOnSeekBarChangeListener(this);
                this.detail = detailItem;
                // A stored ratio of 0 is treated as 100 and written back to the item, so later
                // request entries carry 100 for it.
                this.detail.ratio = detailItem.ratio == 0 ? 100 : detailItem.ratio;

                setRatioValue();

                Log.d(this.getClass().getSimpleName(), "SeekBar :: setMealFoodInfo() ==> " + detailItem.foodName);
            }

            public void setRatioValue() {
                // Alcohol is measured in glasses of 100 ratio points each; every other food is
                // measured in percent with 10 point steps.
                isAlcohol = "Y".equals(detail.alcoholYn);
                double persentage = detail.ratio;

                int intRate = 0;
                // Calories scale with the ratio; for example, a 300 kcal menu at ratio 150 shows
                // 450.
                double intCalorie = Math.round(detail.menuCalorie / 100.0 * persentage);
                String persentageValue = (int) persentage + "%";

                if (this.isAlcohol) {
                    // A ratio of 200 for an alcohol item gives 2 and the label "2잔"; any remainder
                    // below 100 is dropped by the integer cast.
                    intRate = (int) (persentage / 100);
                    persentageValue = String.valueOf(intRate) + "잔";
                } else {
                    // A ratio of 150 gives 15, and the label stays "150%".
                    intRate = (int) (persentage / 10);
                }

                // Seek positions run from 0 up to the maximum and map to steps 1 through 7
                // glasses, or 10% through 300%.
                this.seek_bar.setMax((isAlcohol) ? 6 : 29);
                this.tv_food_name.setText(CommonUtil.replaceSpecialLetter(detail.foodName));
                this.tv_weight.setText(detail.contentValue);
                this.tv_calorie.setText(String.format(context.getString(2131624550), (int) intCalorie));
                this.tv_intake_ratio.setText(persentageValue);
                // The position is one less than the step count, so 15 steps for 150% puts the bar
                // at 14; a ratio of 5% gives -1, below the bar's range.
                this.seek_bar.setProgress(intRate - 1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes that arrive before any item has been bound to this holder.
                if (this.detail == null) return;
                if (fromUser) {
                    // Maps a position back to a ratio, the inverse of setRatioValue; for example,
                    // position 14 gives 150, or 1500 for alcohol before the next step replaces it.
                    int intProgress = (progress + 1) * 10;

                    if (this.isAlcohol) {
                        double unit = 100;
                        // For alcohol each position is one glass of 100 points, so position 1
                        // gives 200.
                        intProgress = (int) ((progress + 1) * unit);
                    }
                    // isUpdate compares with the ratio before this change, so it stays set after a
                    // move to a new value; redrawing updates the labels and the calorie text right
                    // away.
                    this.detail.isUpdate = this.detail.ratio != intProgress;
                    this.detail.ratio = intProgress;
                    setRatioValue();
                    Log.d(this.getClass().getSimpleName(), "SeekBar :: setMealFoodInfo() ==> " + this.detail.foodName);
                } // end if (fromUser)
                return;
            } // end onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }

        /*식사내역에의 알러지 item */
        public class AllergyExpandableListAdapter extends BaseExpandableListAdapter {
            private final Context context;
            private final String mealType;
            private final List<MealIntakeMealTypeDetailModel.RS.IntakeMealList.AllergyList> allergyItems;
            private ExpandableListView listView;

            AllergyExpandableListAdapter(Context context, String mealType, List<MealIntakeMealTypeDetailModel.RS.IntakeMealList.AllergyList> allergyItems) {
                this.context = context;
                this.mealType = mealType;
                this.allergyItems = allergyItems;
            }

            @Override
            public int getGroupCount() {
                // Each allergy item is a group with exactly one child that holds the grid of its
                // allergy codes.
                return allergyItems.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return 1;
            }

            @Override
            public MealIntakeMealTypeDetailModel.RS.IntakeMealList.AllergyList getGroup(int groupPosition) {
                return allergyItems.get(groupPosition);
            }

            @Override
            public MealIntakeMealTypeDetailModel.RS.IntakeMealList.AllergyList getChild(int groupPosition, int childPosition) {
                // The child returns the same item as its group, since the single child only draws
                // that item's code list.
                return allergyItems.get(groupPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                final MealAllergyParentViewHolder holder;
                // The enclosing list view is kept so the click listener can resize it in
                // setListHeight.
                listView = (ExpandableListView) parent;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(2131427452, parent, false);

                    holder = new MealAllergyParentViewHolder();
                    holder.container = convertView.findViewById(2131296806);
                    holder.icon = convertView.findViewById(2131296618);
                    holder.name = convertView.findViewById(2131297257);

                    // tag 추가
                    convertView.setTag(holder);
                } else {
                    holder = (MealAllergyParentViewHolder) convertView.getTag();
                }

                // 식사 유형별 아이콘 처리
                if ("C01304".equals(this.mealType))
                    holder.icon.setBackground(ContextCompat.getDrawable(context, 2131231040));
                else
                    holder.icon.setBackground(ContextCompat.getDrawable(context, 2131231039));

                // 부모 expandableListView에서의 부분
                boolean isExpand = allergyItems.get(groupPosition).isExpand;
                // The list view's own expanded state is forced to match the item's isExpand on
                // every bind, so the model, not the list view, decides whether the grid shows.
                if (isExpand) {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, 2131099776));
                    holder.container.setSelected(true);
                    listView.expandGroup(groupPosition);
                } else {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, 2131099785));
                    holder.container.setSelected(false);
                    listView.collapseGroup(groupPosition);
                }
                // 텍스트 정보
                holder.name.setText(CommonUtil.replaceSpecialLetter(allergyItems.get(groupPosition).foodName));

                // 클릭 이벤트
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 내부에서 펼치게 처리한다.
                        allergyItems.get(groupPosition).isExpand = !allergyItems.get(groupPosition).isExpand;
                        /* 부모 height 처리 */
                        boolean isExpand = allergyItems.get(groupPosition).isExpand;
                        if (isExpand) {
                            // Opening records the row count of this item's grid under its group
                            // position, and closing removes it. This one map, owned by the meal
                            // adapter, is read by setListHeight for whichever allergy list it is
                            // given.
                            allergyHeights.put(groupPosition, calcRowCount(allergyItems.get(groupPosition).allergyCodeList.size()));
                        } else {
                            allergyHeights.remove(groupPosition);
                        }
                        // The nested list's height must be recomputed after each toggle, because
                        // the outer list does not let it scroll to reveal the grid.
                        MealDetailInfoActivity.this.setListHeight(listView, allergyHeights);
                    }
                });

                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                final MealAllergyChildViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(2131427518, parent, false);

                    holder = new MealAllergyChildViewHolder();
                    holder.topDivider = convertView.findViewById(2131297370);
                    holder.bottomDivider = convertView.findViewById(2131297369);
                    holder.allergyGrid = convertView.findViewById(2131296538);
                    // The grid adapter is also rebuilt on every bind below, so a recycled row
                    // shows the codes of the item it is now bound to.
                    holder.gridAdapter = new AllergyChildGridViewAdapter(allergyItems.get(groupPosition).allergyCodeList);

                    convertView.setTag(holder);
                } else {
                    holder = (MealAllergyChildViewHolder) convertView.getTag();
                }

                /* Grid Adapter 처리 */
                holder.gridAdapter = new AllergyChildGridViewAdapter(allergyItems.get(groupPosition).allergyCodeList);
                // Replacing the adapter on every bind keeps a recycled grid from showing the codes
                // of another allergy item.
                holder.allergyGrid.setAdapter(holder.gridAdapter);
                // 열어 놓았으므로, 원래 전체의 높이를 잡아주자.
                // 아이템 그리드 레이아웃 처리
                int allergyCodeSize = allergyItems.get(groupPosition).allergyCodeList.size();
                int countHeight = calcRowCount(allergyCodeSize);

                // The grid is sized to show every row without scrolling; for example, 7 codes need
                // 2 rows of the fixed row height.
                holder.allergyGrid.getLayoutParams().height = countHeight * getResources().getDimensionPixelSize(2131165476);
                // Only the item marked as last in getChildView hides both dividers, so the list
                // does not end with a stray line.
                if (allergyItems.get(groupPosition).isLastChild) {
                    holder.bottomDivider.setVisibility(View.GONE);
                    holder.topDivider.setVisibility(View.GONE);
                }
                else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                    holder.topDivider.setVisibility(View.VISIBLE);
                }

                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }

            private class MealAllergyParentViewHolder {
                private LinearLayout container;
                private ImageView icon;
                private TextView name;
            }

            private class MealAllergyChildViewHolder {
                private View topDivider;
                private View bottomDivider;
                private GridView allergyGrid;
                private AllergyChildGridViewAdapter gridAdapter;
            }

            /*알러지 리스트 GridView Adapter*/
            private class AllergyChildGridViewAdapter extends BaseAdapter {
                private final List<String> codes;
                // 현재 그리는 알러지 코드
                private String currentCode;

                /**
                 * Keeps the given code list without copying it.
                 */
                private AllergyChildGridViewAdapter(List<String> codes) {
                    this.codes = codes;
                }

                @Override
                public int getCount() {
                    return codes.size();
                }

                @Override
                public String getItem(int position) {
                    return codes.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Every cell is disabled, so the grid only shows codes and never reacts to
                    // taps.
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    MealAllergyGridViewHolder holder;
                    // currentCode is overwritten for each position before use, so it only holds
                    // the code of the cell being drawn.
                    currentCode = getItem(position);

                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(2131427519, parent, false);
                        holder = new MealAllergyGridViewHolder();
                        holder.icon = convertView.findViewById(2131296619);
                        holder.label = convertView.findViewById(2131297258);

                        convertView.setTag(holder);
                    } else {
                        holder = (MealAllergyGridViewHolder) convertView.getTag();
                    }
                    // 정보 뿌려주기.
                    Pair<String, Integer> allergyType = CommonUtil.getMealAllergyType(context, currentCode);
                    // CommonUtil maps each code to a label and an icon resource; the same code
                    // always shows the same icon and text.
                    holder.icon.setBackground(ContextCompat.getDrawable(context, allergyType.second));
                    holder.label.setText(allergyType.first);
                    return convertView;
                }
            }

            private class MealAllergyGridViewHolder {
                private ImageView icon;
                private TextView label;
            }
        }
    }
}
