/*
 * Shows food search results as an expandable list: each group is one keyword's result set and each
 * child is a food row that can be checked and given an intake ratio with a seek bar. setData
 * flattens the groups into childItems under "group:child" keys, pre-checks matching rows, then
 * notifies observers held in the adapter's own DataSetObservable. getGroupView builds a header
 * that auto-expands each group once and, when collapsed, lists that group's checked rows;
 * getChildView binds rows and can run a staggered slide-in. Checkbox clicks come back through
 * onClick to setCheckItem, and getCheckList returns the chosen foods with their edited ratios.
 */
package care.shp.services.dashboard.meal.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.model.data.MealFood;
import care.shp.model.data.MealFoodInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealInputListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Groups in display order, so a group's index here is its group position; append mode adds new
     * groups after the existing ones.
     */
    private final List<MealFood> foods;
    /**
     * Selected rows. contains and remove compare by reference because MealListItem does not
     * override equals, and addCheckedData re-sorts the list by childIndex only after each add.
     */
    private final List<MealListItem> checkedItems;
    /**
     * Row lookup keyed "groupIndex:childIndex", for example "2:0" for the first row of the third
     * group; filled by setData and read by getChild.
     */
    private final Map<String, MealListItem> childItems;
    /**
     * Group positions already expanded (or collapsed, in append mode) by the adapter, so a rebind
     * does not force the same state again; setData empties it.
     */
    private final List<Integer> expandedGroups;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * adapter; used only for the delayed slide-in.
     */
    private final Handler handler = new Handler();
    private final Context context;
    private final ExpandableListView listView;

    /**
     * The adapter keeps its own observable, and the register, unregister and notify overrides all
     * use it; each notification is also logged.
     */
    private final DataSetObservable dataObservable = new DataSetObservable() {

        @Override
        public void notifyChanged() {
            super.notifyChanged();
            Log.d(getClass().getSimpleName(), "notifyChanged()");
        }

        @Override
        public void notifyInvalidated() {
            super.notifyInvalidated();
            Log.d(getClass().getSimpleName(), "notifyInvalidated()");
        }
    };

    /**
     * Turned off by a recycled header for any group but the first, by the fold button and by
     * append mode; only a non-append setData or setAnimation turns it back on.
     */
    private boolean animationEnabled = true;
    /**
     * Slide-in delay in ms for the next animated row; it grows by 150 per row and is reset by
     * setData and whenever a row already holds a Runnable tag.
     */
    private int animationDelay;
    private boolean recentSearchMode;
    private boolean appendMode;

    public MealInputListAdapter(final Context context, ExpandableListView listView) {
        this.context = context;
        this.listView = listView;
        foods = new ArrayList<>();
        expandedGroups = new ArrayList<>();
        childItems = new HashMap<>();
        checkedItems = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return (foods == null) ? 0 : foods.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // groupPosition must be a valid index because get runs before the checks; a group whose
        // item list is null reports zero children.
        MealFood mealFood = foods.get(groupPosition);
        final int count;
        if (foods != null && mealFood.getItems() != null) {
            count = mealFood.getItems().size();
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // An out-of-range position gives null, which getGroupView and getChildView would then
        // dereference.
        if (foods != null && foods.size() > groupPosition) {
            return foods.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Null when setData stored no row for this pair.
        return childItems.get(groupPosition + ":" + childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The child position alone is the id, so rows at the same position in different groups
        // share an id; hasStableIds is false.
        return childPosition;
    }

    //부모아이템
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        final MealFood item = (MealFood) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meal_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
            // Reuse of a header view for any group but the first switches row animation off until
            // it is re-enabled.
            if (groupPosition != 0) {
                animationEnabled = false;
            }
        }
        // Keywords of 10 or more characters are cut to their first 10 plus "...", so a
        // 12-character keyword becomes 13 characters, and tempKeywordLength counts the ellipsis.
        String keyword = (item.getKeyword() != null && item.getKeyword().length() >= 10)
                ? item.getKeyword().substring(0, 10) + "..." : item.getKeyword();
        int tempKeywordLength = keyword == null ? 0 : keyword.length();
        // In search mode the title opens with a quote, so the keyword runs from index 1 to 1 +
        // tempKeywordLength; for "rice" that is 1..5, the range the spans below use.
        String title = recentSearchMode ? "최근 검색어(" + item.getCount() + ")"
                : "'" + keyword + "' 관련 검색 결과" + " (" + item.getCount() + ")";
        holder.tv_title.setText(title);
        // Animation is disabled first so expanding or collapsing does not replay the slide-in on
        // the rebound rows.
        holder.btn_fold.setOnClickListener(v -> {
            animationEnabled = false;
            ExpandableListView _listview = (ExpandableListView) parent;
            if (_listview.isGroupExpanded(groupPosition)) {
                _listview.collapseGroup(groupPosition);
            } else {
                _listview.expandGroup(groupPosition);
            }
        });
        if (recentSearchMode) {
            // The container and the no-data text show only for an empty recent-search group; the
            // group is expanded once and recorded.
            int vsb = (getChildrenCount(groupPosition) == 0) ? View.VISIBLE : View.GONE;
            holder.fl_group_container.setVisibility(vsb);
            holder.tv_no_data.setVisibility(vsb);
            if (!expandedGroups.contains(groupPosition)) {
                final ExpandableListView _listview = (ExpandableListView) parent;
                _listview.expandGroup(groupPosition);
                expandedGroups.add(groupPosition);
            }
        } else {
            holder.tv_no_data.setVisibility(View.GONE);
            // The spans go straight onto the TextView's text, so getText must return a Spannable.
            final Spannable spannable = (Spannable) holder.tv_title.getText();
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3366FF"));
            spannable.setSpan(colorSpan, 1, 1 + tempKeywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 1, 1 + tempKeywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 1, 1 + tempKeywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A group with checked rows shows their summary only while collapsed, rebuilt through
            // init; other groups hide it and are expanded once.
            if (hasCheckedItemInGroup(groupPosition)) {
                holder.fl_group_container.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                holder.init(groupPosition, keyword);
            } else {
                holder.fl_group_container.setVisibility(View.GONE);
                if (!expandedGroups.contains(groupPosition)) {
                    final ExpandableListView _listview = (ExpandableListView) parent;
                    _listview.expandGroup(groupPosition);
                    expandedGroups.add(groupPosition);
                }
            }
        }
        ExpandableListView _listview = (ExpandableListView) parent;
        boolean expanded = _listview.isGroupExpanded(groupPosition);
        // The fold button's selected state follows whether the list reports the group as expanded.
        holder.btn_fold.setSelected(expanded);
        return convertView;
    }


    private boolean hasCheckedItemInGroup(final int groupPosition) {
        if (checkedItems != null) {
            for (MealListItem listItem : checkedItems) {
                if (listItem.groupIndex == groupPosition) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Used in append mode to collapse each existing group once and record it; returns true when
     * append mode handled the position, false when not appending or the index is past foods.
     */
    private boolean collapseGroupIfAppend(final ViewGroup parent, final int groupPosition) {
        if (appendMode) {
            if (!expandedGroups.contains(groupPosition)) {
                if (foods.size() <= groupPosition) {
                    return false;
                }
                final ExpandableListView _listview = (ExpandableListView) parent;
                _listview.collapseGroup(groupPosition);
                expandedGroups.add(groupPosition);
            }
            return true;
        }
        return false;
    }

    //자식아이템
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        final MealFood group = (MealFood) getGroup(groupPosition);
        // Depends on setData having stored a row for this pair; its foodInfo is read right away.
        final MealListItem mealChild = (MealListItem) getChild(groupPosition, childPosition);
        final MealFoodInfo childItem = mealChild.foodInfo;
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mealitem_list, null);
            // The holder starts with this row and is re-pointed through setMealFoodInfo whenever
            // the view is recycled.
            holder = new ChildViewHolder(convertView, mealChild);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.setMealFoodInfo(mealChild);
        // A child position past the group's items returns the view with the holder's values
        // updated but the texts and animation left unbound.
        if (group.getItems().size() <= childPosition) {
            return convertView;
        }
        System.out.println("Load Position ==> " + childPosition);
        bindChildView(holder, group.getKeyword(), childItem, isItemChecked(mealChild));
        return convertView;
    }

    private void bindChildView(final ChildViewHolder holder, final String keyword, final MealFoodInfo childItem, final boolean isChecked) {
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        // The holder rides on the checkbox tag so that setCheckItem, reached through onClick, can
        // find the row behind the click.
        holder.check_box.setChecked(isChecked);
        holder.check_box.setTag(holder);
        holder.check_box.setOnClickListener(this);
        // The seek bar and ratio text are visible only for checked rows.
        holder.seek_bar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        holder.tv_intake_ratio.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        final String foodProduct = childItem.getFdProduct();
        holder.tv_food_name.setText(foodProduct);

        // Runs after setText so the spans land on the new text.
        highlightKeyword(keyword, foodProduct, holder.tv_food_name);

        final String brand = childItem.getFdBrand();

        holder.tv_brand_name.setVisibility(brand != null ? View.VISIBLE : View.GONE);

        Log.d(getClass().getSimpleName(), "IntakeRatio ==> " + String.valueOf(childItem.getIntakeRatio()));
        if (brand != null) {
            holder.tv_brand_name.setText(childItem.getFdBrand());
            highlightKeyword(keyword, brand, holder.tv_brand_name);
        }
        if (animationEnabled) {
            holder.ll_container.clearAnimation();
            final Object tag = holder.ll_container.getTag();
            // A Runnable tag means this container was animated before, and the stagger restarts
            // from 0 rather than keep growing.
            if (tag != null && tag instanceof Runnable) {
                animationDelay = 0;
            }
            System.out.println("Load Position ==> animation");
            holder.ll_container.setAlpha(0);
            // Move the row off screen at once, then slide it back in with a staggered delay
            holder.ll_container.animate().translationX(-width).setDuration(1)
                    .setUpdateListener(animation -> {
                        // A 1 ms jump off screen to -width runs first; when its fraction reaches
                        // 1, a fade-in and 400 ms slide back is posted after animationDelay, so
                        // rows bound in one pass start at 0, 150, 300 ms. The duration check keeps
                        // the later 400 ms animation on the same view's animator from posting
                        // again.
                        float scale = (Float) animation.getAnimatedValue();
                        if (scale == 1.0 && animation.getDuration() == 1) {
                            Runnable runnable = () -> holder.ll_container.animate().alpha(1).translationX(0).setDuration(400);
                            holder.ll_container.setTag(runnable);
                            handler.postDelayed(runnable, animationDelay);
                            animationDelay = animationDelay + 150;
                        }
                    });
        }
    }

    /**
     * Bolds the first match of keyword in the text just set from productName, so productName's
     * indexOf lines up with the span; for keyword "egg" in "boiled egg" the bold range is 7..10.
     * keyword must be non-null.
     */
    private void highlightKeyword(final String keyword, final String productName, final TextView textView) {
        final Spannable spannable = (Spannable) textView.getText();
        if (keyword.isEmpty() || !spannable.toString().contains(keyword)) {
            return;
        }
        int startIndex = productName.indexOf(keyword);
        int endIndex = startIndex + keyword.length();
        if (spannable.length() >= endIndex) {
            spannable.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    startIndex,
                    startIndex + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Rows respond through their checkbox and seek bar, not by row selection.
        return false;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        // Observers go to the adapter's own observable, which the notify overrides also use, so
        // the attached list view still hears about changes.
        getDataObservable().registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        getDataObservable().unregisterObserver(observer);
    }

    /**
     * A non-append call replaces everything and re-enables animation. Append keeps existing groups
     * collapsed, disables animation and continues numbering, so with 3 groups present the next
     * first row is "3:0". A group whose keyword equals the recent_search string has all rows
     * checked; any other group checks only the first row whose fdProduct equals its keyword
     * exactly.
     */
    public void setData(final List<MealFood> foodList, final boolean isRecentSearchMode, final TextView tv_box_empty, final boolean isAppendMode) {
        recentSearchMode = isRecentSearchMode;
        animationDelay = 0;
        appendMode = isAppendMode;
        expandedGroups.clear();
        int groupIndex = 0;
        if (!isAppendMode) {
            childItems.clear();
            checkedItems.clear();
            this.foods.clear();
            this.animationEnabled = true;
        } else {
            // expandedGroups was just cleared, so every existing group is collapsed here and
            // recorded.
            for (int i = 0; i < foods.size(); i++)
                collapseGroupIfAppend(listView, i);
            this.animationEnabled = false;
            groupIndex = foods.size();
        }
        this.foods.addAll(foodList);
        tv_box_empty.setText("");
        for (final MealFood mealFood : foodList) {
            int childIndex = 0;
            final String keyword = mealFood.getKeyword();
            final List<MealFoodInfo> childList = mealFood.getItems();
            boolean checked = false;
            // Marks the recent-search group, whose rows all start checked and whose null item list
            // puts the empty message in tv_box_empty.
            final boolean isAll = context.getString(R.string.recent_search).equals(keyword);
            if (childList != null) {
                for (MealFoodInfo item : childList) {
                    String fdProduct = item.getFdProduct();
                    MealListItem mealChild = new MealListItem(groupIndex, childIndex, item);
                    if (isAll) {
                        addCheckedData(mealChild);
                    } else if (keyword.equals(fdProduct) && !checked) {
                        addCheckedData(mealChild);
                        checked = true;
                    }
                    this.childItems.put(groupIndex + ":" + childIndex, mealChild);
                    childIndex++;
                }
            } else if (isAll) {
                tv_box_empty.setText(context.getString(R.string.recent_search_empty));
            }
            groupIndex++;
        }
        this.notifyDataSetChanged();
    }

    /**
     * The live list is returned, so changes made through it affect the adapter.
     */
    public List<MealFood> getData() {
        return this.foods;
    }

    /**
     * Only the groups are dropped; childItems and checkedItems stay, so getCheckList still returns
     * the earlier selection.
     */
    public void clear() {
        this.foods.clear();
        this.notifyDataSetChanged();
    }

    private DataSetObservable getDataObservable() {
        return dataObservable;
    }


    @Override
    public void notifyDataSetChanged() {
        getDataObservable().notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        getDataObservable().notifyInvalidated();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even with no groups.
        return false;
    }

    public void setAnimation(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * Links a food to its group and child indices. The indices are mutable and setCheckItem
     * rewrites them from the holder; identity is what checkedItems matching relies on.
     */
    public class MealListItem {
        public int groupIndex;
        public int childIndex;
        public MealFoodInfo foodInfo;

        public MealListItem(final int groupIndex, final int childIndex, final MealFoodInfo foodInfo) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
            this.foodInfo = foodInfo;
        }
    }

    /**
     * Row views plus the row currently bound; as the seek bar listener it writes drag changes
     * straight into that row's MealFoodInfo.
     */
    private final class ChildViewHolder implements SeekBar.OnSeekBarChangeListener {

        public RelativeLayout ll_container;
        public CheckBox check_box;
        public TextView tv_food_name;
        public TextView tv_brand_name;
        public TextView tv_weight;
        public TextView tv_calorie;
        public TextView tv_intake_ratio;
        public SeekBar seek_bar;

        public int groupPosition;
        public int childPosition;
        public MealFoodInfo foodInfo;
        public MealListItem listItem;
        private boolean alcohol;

        public ChildViewHolder(View convertView, final MealListItem mealListItem) {
            this.ll_container = convertView.findViewById(R.id.ll_container);
            this.check_box = convertView.findViewById(R.id.checkbox);
            this.tv_food_name = convertView.findViewById(R.id.tv_food_name);
            this.tv_food_name.setSingleLine();
            this.tv_brand_name = convertView.findViewById(R.id.tv_brand_name);
            this.tv_weight = convertView.findViewById(R.id.tv_weight);
            this.tv_calorie = convertView.findViewById(R.id.tv_calorie);
            this.tv_intake_ratio = convertView.findViewById(R.id.tv_intake_ratio);
            this.seek_bar = convertView.findViewById(R.id.seek_bar);
            this.seek_bar.setOnSeekBarChangeListener(this);
            this.seek_bar.setPadding(0, 0, 0, 0);
            setMealFoodInfo(mealListItem);
        }

        public void setMealFoodInfo(final MealListItem mealListItem) {
            this.listItem = mealListItem;
            this.foodInfo = mealListItem.foodInfo;
            this.groupPosition = mealListItem.groupIndex;
            this.childPosition = mealListItem.childIndex;

            // Alcohol rows count glasses instead of percent.
            alcohol = "Y".equals(foodInfo.getAlcoholYn());
            setRatioValue();
            Log.d(getClass().getSimpleName(), "SeekBar :: setMealFoodInfo() ==> " + foodInfo.getFoodId());
        }

        /**
         * Percent rows map a ratio of 10..300 in steps of 10 onto progress 0..29: ratio 150 gives
         * progress 14 and "150%". Calories are round(intakeCalories / 100 * ratio), so 200 kcal at
         * 150 shows 300. Alcohol rows use ratio / 100 glasses with max 6: ratio 300 gives progress
         * 2 and "3잔".
         */
        public void setRatioValue() {
            final double intakeRatio = foodInfo.getIntakeRatio();
            int ratioUnits = (int) (intakeRatio / 10);
            final double intakeCalories = Math.round(((double) foodInfo.getIntakeCalories() / (double) 100) * intakeRatio);
            String ratioText = (int) intakeRatio + "%";
            int max = 29;
            if (alcohol) {
                ratioUnits = (int) intakeRatio / 100;
                ratioText = ratioUnits + "잔";
                max = 6;
            }
            this.seek_bar.setMax(max);
            this.tv_weight.setText(foodInfo.getContentValue());
            this.tv_calorie.setText(String.format(context.getString(R.string.data_kcal_format), (int) intakeCalories));
            this.tv_intake_ratio.setText(ratioText);
            this.seek_bar.setProgress(ratioUnits - 1);
            this.seek_bar.refreshDrawableState();
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
            // setRatioValue's own setProgress also lands here with fromUser false, and returning
            // keeps that from writing the ratio back.
            if (foodInfo == null || !fromUser) {
                return;
            }
            // Inverse of setRatioValue: progress 4 is 50%, and for alcohol progress 2 is ratio 300
            // with drink ratio 3.
            int intakeRatio = (progress + 1) * 10;
            if (alcohol) {
                intakeRatio = (progress + 1) * 100;
                foodInfo.setDrinkRatio((progress + 1));
            }
            foodInfo.setIntakeRatio(intakeRatio);
            setRatioValue();
            Log.d(getClass().getSimpleName(), "SeekBar :: setMealFoodInfo() ==> " + foodInfo.getFoodId());
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {

        }
    }

    /**
     * Header views; ll_checked holds separately inflated copies of the group's checked rows for
     * the collapsed summary.
     */
    private class GroupViewHolder {

        public TextView tv_title;
        public TextView tv_no_data;
        public ImageButton btn_fold;
        public FrameLayout fl_group_container;
        public LinearLayout ll_checked;

        public ChildViewHolder childViewHolder;

        public GroupViewHolder(final View view) {
            this.tv_title = view.findViewById(R.id.tv_title);
            this.btn_fold = view.findViewById(R.id.btn_fold);
            this.fl_group_container = view.findViewById(R.id.fl_group_container);
            this.ll_checked = view.findViewById(R.id.ll_checked);
            this.tv_no_data = view.findViewById(R.id.tv_no_data);
        }

        /**
         * Rebuilt from scratch on each bind in checkedItems order, so the summary follows the
         * childIndex sort.
         */
        public void init(final int groupPosition, final String keyword) {
            this.ll_checked.removeAllViews();
            for (MealListItem listItem : checkedItems) {
                if (groupPosition == listItem.groupIndex) {
                    addCheckedView(listItem, keyword);
                }
            }
        }

        public void addCheckedView(final MealListItem listItem, final String keyword) {
            final View convertView = LayoutInflater.from(context).inflate(R.layout.item_mealitem_list, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 16 dp gap above every summary row except the first.
            layoutParams.topMargin = ll_checked.getChildCount() == 0 ? 0 : CommonUtil.convertDpToPixel(16);
            this.childViewHolder = new ChildViewHolder(convertView, listItem);
            // Bound as checked; the copy's seek bar edits the same MealFoodInfo as the list row.
            bindChildView(this.childViewHolder, keyword, listItem.foodInfo, true);
            this.ll_checked.addView(convertView, layoutParams);
        }

    }

    /**
     * A checkbox without a holder tag is ignored. The checkbox's grandparent must be a
     * LinearLayout holding the row's seek bar and ratio text. No notify is sent, so the group
     * summary changes only when the header is next bound.
     */
    public void setCheckItem(final CheckBox checkBox) {
        final Object tag = checkBox.getTag();
        if (tag == null) {
            return;
        }
        checkBox.getParent().requestLayout();
        final ChildViewHolder holder = (ChildViewHolder) tag;
        final MealListItem childInfo = holder.listItem;

        final LinearLayout ll_parent = (LinearLayout) checkBox.getParent().getParent();
        final SeekBar seek_bar = ll_parent.findViewById(R.id.seek_bar);
        final TextView tv_intake_ratio = ll_parent.findViewById(R.id.tv_intake_ratio);
        if (checkBox.isChecked()) {
            // The holder's current positions are copied onto the item before it joins
            // checkedItems.
            childInfo.groupIndex = holder.groupPosition;
            childInfo.childIndex = holder.childPosition;
            addCheckedData(childInfo);
            seek_bar.setVisibility(View.VISIBLE);
            tv_intake_ratio.setVisibility(View.VISIBLE);
        } else if (checkedItems.contains(childInfo)) {
            // Unchecking resets the ratio to 100 (one glass for alcohol) and rebinds the holder so
            // the seek bar and texts show that value.
            checkedItems.remove(childInfo);
            childInfo.foodInfo.setIntakeRatio(100);
            if (holder.alcohol) {
                childInfo.foodInfo.setDrinkRatio(1);
            }
            seek_bar.setVisibility(View.GONE);
            tv_intake_ratio.setVisibility(View.GONE);
            holder.setMealFoodInfo(childInfo);
        }

    }

    /**
     * Adding the same object twice is ignored. Alcohol rows derive glasses as intakeRatio / 100,
     * so 200 gives 2. Sorting uses childIndex only, and Collections.sort is stable, so rows from
     * different groups interleave by position and ties keep insertion order.
     */
    public void addCheckedData(final MealListItem mealListItem) {
        if (!checkedItems.contains(mealListItem)) {
            if ("Y".equals(mealListItem.foodInfo.getAlcoholYn())) {
                int sipRatio = mealListItem.foodInfo.getIntakeRatio() / 100;
                mealListItem.foodInfo.setDrinkRatio(sipRatio);
            }
            checkedItems.add(mealListItem);
            Collections.sort(checkedItems, (o1, o2) -> Integer.compare(o1.childIndex, o2.childIndex));
        }
    }

    private boolean isItemChecked(final MealListItem mealListItem) {
        return checkedItems.contains(mealListItem);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Ids are passed through unchanged, so a group and a child can share a combined id.
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public void onClick(final View view) {
        // The adapter is the click listener only for checkboxes set in bindChildView.
        if (R.id.checkbox == view.getId()) {
            setCheckItem((CheckBox) view);
        }
    }

    /**
     * A new list each call, but it holds the same MealFoodInfo objects, so later seek bar edits
     * show through; order follows checkedItems.
     */
    public List<MealFoodInfo> getCheckList() {
        final List<MealFoodInfo> tmpCheckedList = new ArrayList<MealFoodInfo>();
        for (MealListItem listItem : checkedItems) {
            tmpCheckedList.add(listItem.foodInfo);
        }
        return tmpCheckedList;
    }
}
