/*
 * Loads the user's quick-menu settings from the server and shows them as a list where each row is
 * either a clickable entry or an on/off switch. The info response fills menuItems and builds a
 * HotKeyAdapter, which reads that outer field on every call. Each later change goes through
 * registerHotKey, whose response replaces menuItems, is saved to preferences and refreshes the
 * adapter. Switch rows are limited by a count of items whose value is "Y". Clickable rows open
 * either an exercise picker, whose result comes back in onActivityResult, or a meal-type dialog.
 */
package care.shp.services.menu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomSwitch;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.dialog.CommonListDialog;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.data.ExerciseListItemModel;
import care.shp.model.server.HotKeyInfoModel;
import care.shp.model.server.QuickMenuList;
import care.shp.model.server.RegisterHotKeyModel;
import care.shp.services.dashboard.home.activity.HomeFrequentExerciseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Class Name : HotKeyActivity.java
 * Description : 즐겨찾기 메뉴 관리
 * </pre>
 */
public class HotKeyActivity extends BaseActivity {

    /*
     * Common Value
     * */
    private List<QuickMenuList> menuItems;

    /*
    * Request Model
    * */
    private HotKeyInfoModel hotKeyInfo;
    /**
     * Both request models are kept in fields so that the retry branch of their listeners can
     * resend the same object.
     */
    private RegisterHotKeyModel registerModel;

    /*
    * Request Params
    * */
    private Map<String, String> registerParams;

    /*
    * View Component
    * */
    private ListView listView;
    /**
     * Stays null until the first info response reaches bindQuickMenu; the register flow can only
     * start from this adapter's rows, so registerListener always finds it set.
     */
    private HotKeyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotkey);

        this.context = this;
        // Reused for every register request; registerHotKey clears it before each one.
        this.registerParams = new HashMap<>();
        this.menuItems = new ArrayList<>();

        initActionBar(false, getString(R.string.title_activity_hotkey));

        setupListView();
        // Runs after setupListView because bindQuickMenu attaches the adapter to listView when the
        // response arrives.
        requestHotKeyInfo();
    }

    private void setupListView() {
        this.listView = (ListView)findViewById(R.id.listview_content);

        View header = getLayoutInflater().inflate(R.layout.header_quick_menu, null, false);
        View footer = getLayoutInflater().inflate(R.layout.footer_hotkey, null, false);

        // Passing false as the last argument makes the header and footer unselectable, matching
        // the disabled item rows.
        listView.addHeaderView(header, "Header", false);
        listView.addFooterView(footer, "Footer", false);
    }

    /*
     * Listener
     * */
    private final IHTTPListener infoListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object data, boolean isRetry) {
            // When the callback reports a retry, the same hotKeyInfo model is sent again with this
            // listener instead of reading data.
            if(isRetry) {
                requestManager.sendRequest(context, hotKeyInfo, infoListener);
            } else {
                HotKeyInfoModel.RS res = (HotKeyInfoModel.RS)data;
                bindQuickMenu(res);
            }
        }

        @Override
        public void onFail(String errMsg, String btnMsg, Object object) {
            CommonUtil.showFailDialog(context, errMsg, null);
        }
    };

    private final IHTTPListener registerListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object data, boolean isRetry) {
            if(isRetry) {
                requestManager.sendRequest(context, registerModel, registerListener);
            } else {
                RegisterHotKeyModel.RS res = (RegisterHotKeyModel.RS) data;

                if(res != null) {
                    menuItems.clear();
                    // The adapter reads the menuItems field directly, so assigning the server's
                    // list here is enough for notifyDataSetChanged to show it.
                    menuItems = res.quickMenuList;

                    PreferencesUtil.setQuickMenu(context, menuItems);

                    // Only the first item keyed "exrcsId" is saved; its value and data.exrcsClsFn
                    // go to preferences, and the loop stops there.
                    for (int i = 0; i < menuItems.size(); i++) {
                        if("exrcsId".equals(menuItems.get(i).key)) {
                            PreferencesUtil.setFrequentExercise(context, menuItems.get(i).value);
                            PreferencesUtil.setFrequentExerciseFn(context, menuItems.get(i).data.exrcsClsFn);
                            break;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFail(String errMsg, String btnMsg, Object object) {
            CommonUtil.showFailDialog(context, errMsg, null);
        }
    };

    /*
     * ********************************************************************************************
     * Switch 활성화 계산 로직 부분
     * ********************************************************************************************
     * */
    /**
     * Title 변경과 서버통신을 위한 OnSwitchChangeListener
     */
    public interface OnSwitchChangeListener {
        void onChangeListener(int position, boolean isViewChecked, CustomSwitch switchView, TextView titleView);
    }

    /**
     * 아미지 클릭 및 텍스트 클릭 사항 OnClickListener
     */
    public interface OnViewClickListener {
        void onViewClickListener(View view);
    }

    private void showConfirmAndRevert(String message, CustomSwitch switchView, boolean defaultValue) {
        CommonUtil.showConfirmDialog(context, message, null);
        switchView.setDefaultChecked(defaultValue);
    }

    /**
     * Counts items whose value is "Y" and maps the count to a mode. For example, three active
     * items give 1, one gives 2, and zero, two or four or more give 0.
     */
    private int getSwitchMode() {
        int sumSwitchValue = 0;
        for (QuickMenuList menuList : menuItems) {
            if("Y".equals(menuList.value)) {
                sumSwitchValue++;
            }
        }

        /*
        * SwitchMode = > NormalMode(0)
        *                OverMode(1),
        *                UnderMode(2)
        * sumSwitchValue = > 즐겨찾기의 총 사용 갯수
        * */
        int switchMode = 0;
        if(sumSwitchValue == 3) {
            switchMode = 1;
        } else if (sumSwitchValue == 1) {
            switchMode = 2;
        }

        return switchMode;
    }

    /**
     * 즐겨찾기 Adapter 계산을 위한 가공
     * @param data 즐겨찾기 데이터
     */
    private void bindQuickMenu(HotKeyInfoModel.RS data) {
        if(data != null) {
            this.menuItems.clear();
            // Clears the previous list and then replaces it with a new copy of the server list, so
            // the adapter never holds the response's list object.
            this.menuItems = copyMenuList(data.quickMenuList);
            adapter = new HotKeyAdapter();
            adapter.setOnSwitchChangeListener(new OnSwitchChangeListener() {
                @Override
                public void onChangeListener(int position, boolean isViewChecked, CustomSwitch switchView, TextView titleView) {
                    // The mode is computed from menuItems as it was before this toggle, because
                    // menuItems only changes when the register response arrives.
                    if(isViewChecked) {
                        // On
                        switch (getSwitchMode()) {
                            case 0: // Normal Mode
                            case 2: // Under Mode
                                titleView.setSelected(true);
                                // Only the key of the toggled row is sent, with "Y"; the row's
                                // local value stays unchanged until registerListener installs the
                                // server's list.
                                registerHotKey(menuItems.get(position).key, "Y");
                                break;
                            case 1: // Over Mode
                                titleView.setSelected(false);
                                // Dialog
                                showConfirmAndRevert(getString(R.string.overflow_register_hotkey), switchView, false);
                                break;
                        }
                    } else {
                        // Off
                        switch(getSwitchMode()) {
                            case 0: // Normal Mode
                            case 1: // Over Mode
                                titleView.setSelected(false);
                                registerHotKey(menuItems.get(position).key, "N");
                                break;
                            case 2: // Under Mode
                                titleView.setSelected(true);
                                // Dialog
                                showConfirmAndRevert(getString(R.string.underflow_register_hotkey), switchView, true);
                                break;
                        }
                    }
                }
            });
            adapter.setOnViewClickListener(new OnViewClickListener() {
                @Override
                public void onViewClickListener(View view) {
                    // The tag is the row's menu key, set in getView; "exrcsId" opens the exercise
                    // picker with request code 1001, and any other key opens the meal dialog.
                    if("exrcsId".equals(view.getTag())) {
                        Intent intent = new Intent(context, HomeFrequentExerciseActivity.class);
                        startActivityForResult(intent, 1001);
                    } else {
                        showMealTypeDialog();
                    }
                }
            });

            this.listView.setAdapter(adapter);
        }
    }

    /**
     * data must be non-null, since isEmpty is called on it; an empty input gives an empty new
     * list.
     */
    private List<QuickMenuList> copyMenuList(List<QuickMenuList> data) {
        List<QuickMenuList> menuList = new ArrayList<>();

        if(!data.isEmpty()) {
            menuList.addAll(data);
        }

        return menuList;
    }

    /*
     * Meal Dialog
     * */
    private void showMealTypeDialog() {
        List<String> labelList = new ArrayList<>();
        labelList.add(getString(R.string.meal_morning_both));
        labelList.add(getString(R.string.meal_snack_both));

        // Kept parallel to labelList, so the position of the chosen label selects the value sent
        // at the same index.
        final List<String> valueList = new ArrayList<>();
        valueList.add("C06201");
        valueList.add("C06202");

        CommonListDialog mealDialog = new CommonListDialog(
                context, false, getString(R.string.dialog_title_meal_type), getString(R.string.btn_meal_type_confirm), labelList, new IListClickCallback() {
            @Override
            public void onItemClicked(int position) {
                // Registers the meal choice under the fixed key "mealInptTyp" with the value at
                // the clicked position.
                registerHotKey("mealInptTyp", valueList.get(position));
            }
        });
        // The dialog is only shown while the activity is alive; otherwise the click is ignored.
        if(!isFinishing() && !isDestroyed()) {
            mealDialog.show();
        }
    }

    /*
     * Request Method
     * */
    private void requestHotKeyInfo() {
        hotKeyInfo = new HotKeyInfoModel();
        requestManager.sendRequest(context, hotKeyInfo, infoListener);
    }

    private void registerHotKey(String key, String value) {
        // Each register request carries exactly one key/value pair, because the shared map is
        // emptied first.
        this.registerParams.clear();
        this.registerParams.put(key, value);

        registerModel = new RegisterHotKeyModel(registerParams);
        requestManager.sendRequest(context, registerModel, registerListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 1001 and non-null data is handled; the chosen
        // exercise's exrcsId is then registered under "exrcsId".
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001:
                    if(data != null) {
                        ExerciseListItemModel model = (ExerciseListItemModel)data.getSerializableExtra("exerciseModel");
                        registerHotKey("exrcsId", model.exrcsId);
                    }
                    break;
            }
        }
    }

    /*
     * ********************************************************************************************
     * Main View Class Component
     * ********************************************************************************************
     * */
    private class HotKeyAdapter extends BaseAdapter {
        private OnSwitchChangeListener listener;
        private OnViewClickListener viewClickListener;
        public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
            this.listener = listener;
        }

        public void setOnViewClickListener(OnViewClickListener viewClickListener) {
            this.viewClickListener = viewClickListener;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values returned by getItemViewType, so that a recycled
            // convertView is always the holder class cast in getView.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable as list items; clicks and toggles are handled by listeners on
            // the container and the switch inside each row.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Items of type "2" use the clickable layout (0); every other type uses the switch
            // layout (1).
            if("2".equals(menuItems.get(position).type)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuickMenuList info = menuItems.get(position);
            if(getItemViewType(position) == 0) {
                HotKeyListHolder holder = null;
                if(convertView == null) {
                    // The holder is the row view itself, so a recycled convertView is cast
                    // straight back to it.
                    holder = new HotKeyListHolder(parent.getContext());
                    convertView = holder;
                } else {
                    holder = (HotKeyListHolder)convertView;
                }

                // The row's key is stored on the container so that the click listener can choose
                // the action from the view alone.
                holder.container.setTag(info.key);

                // The replaced label is used for display only; the list item keeps the server's
                // name, and the exercise row keeps its own label.
                String title = info.data.name;
                if(!"exrcsId".equals(info.key) && getString(R.string.exercise_item).equals(title)) {
                    title = getString(R.string.meal_morning_both);
                }

                holder.titleView.setText(title);
                holder.subtitleView.setText(info.name);
            } else {
                HotKeySwitchListHolder holder = null;
                if(convertView == null) {
                    holder = new HotKeySwitchListHolder(parent.getContext());
                    convertView = holder;
                } else {
                    holder = (HotKeySwitchListHolder)convertView;
                }

                holder.container.setVisibility(View.VISIBLE);
                holder.titleView.setText(info.name);
                // The position is written on every bind, so a recycled switch reports the row it
                // is showing now, not the one it was created for.
                holder.switchView.setTag(position);
                // Display state follows the item's value: "Y" checks the switch and marks the
                // title as selected.
                holder.switchView.setDefaultChecked("Y".equals(info.value));
                holder.titleView.setSelected("Y".equals(info.value));
            }

            return convertView;
        }

        private class HotKeyListHolder extends FrameLayout {
            private LinearLayout container;
            private TextView titleView;
            private TextView subtitleView;

            public HotKeyListHolder(Context context) {
                super(context);
                initViews(context);
            }

            private void initViews(Context context) {
                inflate(context, R.layout.item_list_quickmenu, this);
                this.subtitleView = (TextView)findViewById(R.id.tv_subtitle);
                this.titleView = (TextView)findViewById(R.id.tv_title);
                this.container = (LinearLayout)findViewById(R.id.container_normal_mode);

                this.container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forwards to the listener set in bindQuickMenu, which is installed before
                        // the adapter is attached to the list.
                        viewClickListener.onViewClickListener(view);
                    }
                });
            }
        }

        private class HotKeySwitchListHolder extends FrameLayout {
            private LinearLayout container;
            private TextView titleView;
            private CustomSwitch switchView;

            public HotKeySwitchListHolder(Context context) {
                super(context);
                initViews(context);
            }

            private void initViews(Context context) {
                inflate(context, R.layout.item_list_quickmenu_switch, this);
                this.container = (LinearLayout)findViewById(R.id.switchContainer);
                this.titleView = (TextView)findViewById(R.id.tv_subtitle);
                this.switchView = (CustomSwitch)findViewById(R.id.swt_quickmenu);

                this.switchView.addSwitchObserver(new CustomSwitch.CustomSwitchObserver() {
                    @Override
                    public void onCheckStateChange(CustomSwitch switchButton, boolean isChecked) {
                        // Reads the position set in getView and passes the title view too, so the
                        // listener can update the title's selected state or revert the switch.
                        int position = (Integer)switchButton.getTag();
                        listener.onChangeListener(position, isChecked, switchButton, titleView);
                    }
                });
            }
        }
    }
}
