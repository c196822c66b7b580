/*
 * Shows a three-tab health ranking screen whose tab choice restyles the header, picks a category
 * code and sends a ranking request, with responseListener filling the period and participant count
 * before bindRanking picks one of three layouts. Those layouts are the user's own rank with the
 * ranker list, the ranker list alone, or an empty image. The fields categoryCode, tabTitle and
 * userRankInfo are shared: applyTab and the response listener write them, and bindRanking, the
 * one-shot layout listener and the inner adapter read them. Rows are drawn by
 * HealthRankingAdapter, which highlights the signed-in user, badges ranks 1 to 3 and loads round
 * profile images through Fresco. The workplace fields must be set before initViews runs, because
 * initViews already sends the first request.
 */
package care.shp.services.dashboard.diary.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.DiaryHealthRankingListModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 다이어리 랭킹 페이지
 */
public class DiaryHealthRankingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the stored profile in onCreate; when it is null or empty, initViews shows the
     * default ranking title instead.
     */
    private String workPlaceName;           //소속이름
    /**
     * When null, requestRanking builds the model without a workplace id.
     */
    private String workPlaceId;           //소속 ID
    /**
     * Overwritten by every applyTab case, so this initial value only matches what the first tab
     * sets anyway.
     */
    private String categoryCode = "C02305"; //카테고리 (기본값은 걸음수)
    /**
     * Shown both in the user's score header and in every list row, so applyTab must set it before
     * the adapter draws rows.
     */
    private String tabTitle;                // 탭 이름
    /**
     * Pixel offset of the first visible row's top, written in onScroll and reapplied in
     * onScrollStateChanged.
     */
    private int listScrollOffset;
    /**
     * Kept as a field so the cached-response path in responseListener can resend exactly the same
     * request.
     */
    private DiaryHealthRankingListModel rankingModel;
    /**
     * Replaced on each non-cached response; null leads bindRanking to the empty layout and makes
     * the layout listener skip resizing.
     */
    private DiaryHealthRankingListModel.RS.UserRankInfo userRankInfo;

    private ScrollView scrollView;

    private LinearLayout myRankLayout;                 // 본인 랭킹 페이지 layout
    private LinearLayout rankerListLayout;             // 그 외 Rank 랭킹 페이지 layout
    private LinearLayout emptyLayout;

    /**
     * listImage is filled only in the ranker-list-only state, emptyImage only in the empty state;
     * both get the same animated drawable.
     */
    private SimpleDraweeView listImage;
    private SimpleDraweeView emptyImage;
    private LinearLayout contentLayout;
    /**
     * Its width is recomputed by layoutListener from the progress value after layout.
     */
    private LinearLayout progressContainer;

    private TextView rankText;
    private ImageView rankBgView;
    private TextView totalCountText;
    private TextView percentText;

    /**
     * Always given a max of 100 in bindRanking, so its progress reads directly as a percentage.
     */
    private ProgressBar rankProgress;

    private LinearLayout tabBackgroundLayout;
    private ImageView rankLevelIcon;

    /**
     * Both arrays are indexed by FIRST, SECOND and THIRD; tabViews are the selection indicators
     * shown under the active tab.
     */
    private FrameLayout[] tabLayouts;
    private View[] tabViews;

    private TextView periodText;            //기간
    private TextView scoreText;             //포인트 점수
    private TextView tabNameText;           //포인트항목
    private TextView commentText;           //랭킹 멘트
    private TextView rankingSizeText;       //참여항목수
    private ListView rankerListView;
    /**
     * Indices shared by the tab arrays, applyTab's cases and onClick.
     */
    private static final int FIRST = 0;
    private static final int SECOND = 1;
    private static final int THIRD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_health_ranking);
        initActionBar(false, getString(R.string.health_ranking));
        // The context field is assigned before initViews, which reaches applyTab and
        // requestRanking, both of which read it.
        context = this;
        final FrameLayout shareFrame = findViewById(R.id.framelayout_progress_bar);
        final LinearLayout shareLayout = findViewById(R.id.shareContainer);
        ImageView deviceListBtn = findViewById(R.id.btn_share);
        deviceListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog receives the shared content container and the frame holding its
                // progress bar.
                CommonUtil.showShareDialog(DiaryHealthRankingActivity.this, shareLayout, shareFrame, null);
            }
        });

        // These must be read before initViews, since initViews ends in applyTab, which sends the
        // first request using workPlaceId.
        workPlaceId = CommonUtil.getProfile(context).profile.workPlaceId;
        workPlaceName = CommonUtil.getProfile(context).profile.workPlaceNm;

        initViews();
    }

    /**
     * 화면 component 초기화
     */
    private void initViews() {
        // Slot order fixes the tab order: walk, then sleep, then diary.
        tabLayouts = new FrameLayout[3];
        tabLayouts[FIRST] = findViewById(R.id.tab_walk);
        tabLayouts[SECOND] = findViewById(R.id.tab_sleep);
        tabLayouts[THIRD] = findViewById(R.id.tab_diary);
        tabViews = new View[3];
        tabViews[FIRST] = findViewById(R.id.view_tab_selected_01);
        tabViews[SECOND] = findViewById(R.id.view_tab_selected_02);
        tabViews[THIRD] = findViewById(R.id.view_tab_selected_03);

        TextView rankingName = findViewById(R.id.ranking_name);
        //소속값이 있으면 소속 이름, 없으면 기본 이름
        if (TextUtils.isEmpty(workPlaceName)) {
            rankingName.setText(getString(R.string.ranking_default_name));
        } else {
            rankingName.setText(workPlaceName);
        }

        //ui component 초기화
        scrollView = findViewById(R.id.scroll_view);
        myRankLayout = findViewById(R.id.layout_my_rank);
        rankerListLayout = findViewById(R.id.layout_ranker_list);
        emptyLayout = findViewById(R.id.layout_empty_rank);

        listImage = findViewById(R.id.simple_rank_list_image);
        emptyImage = findViewById(R.id.simple_empty_image);
        contentLayout = findViewById(R.id.layout_content);
        rankText = findViewById(R.id.rank_text);
        rankBgView = findViewById(R.id.ranking_image);
        percentText = findViewById(R.id.percent_text);
        totalCountText = findViewById(R.id.total_count_text);

        rankProgress = findViewById(R.id.progress_rank);

        tabBackgroundLayout = findViewById(R.id.layout_tab_background);
        rankLevelIcon = findViewById(R.id.ranking_level_image);

        periodText = findViewById(R.id.period_text);
        scoreText = findViewById(R.id.score_text);
        tabNameText = findViewById(R.id.tab_name_text);
        commentText = findViewById(R.id.comment_tetx);
        rankingSizeText = findViewById(R.id.ranking_size_text);


        rankerListView = findViewById(R.id.list_ranker);
        progressContainer = findViewById(R.id.progress_container);


        // All three tabs share the activity's onClick handler.
        tabLayouts[FIRST].setOnClickListener(this);
        tabLayouts[SECOND].setOnClickListener(this);
        tabLayouts[THIRD].setOnClickListener(this);

        // The first tab is marked selected here rather than through onClick, so later taps on it
        // hit onClick's isSelected guard and send no duplicate request.
        tabLayouts[FIRST].setSelected(true);
        tabViews[FIRST].setVisibility(View.VISIBLE);
        applyTab(FIRST);
    }


    /**
     * 탭에 따라서 색상 및 데이터 변경
     */
    private void applyTab(int idx) {
        // Each case sets title, category code, header colours and progress drawable before calling
        // requestRanking, so the request always carries the new categoryCode; an index outside 0
        // to 2 changes nothing and sends no request.
        switch (idx) {
            case FIRST:
                tabTitle = context.getResources().getString(R.string.ranking_walk);
                categoryCode = "C02305";
                tabBackgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tab_top_green));
                rankText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rank_walk));
                rankBgView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_frame_ranking_walk));
                Drawable walkDrawable = context.getResources().getDrawable(R.drawable.progress_rank_walk);
                rankProgress.setProgressDrawable(walkDrawable);
                requestRanking();
                break;
            case SECOND:
                tabTitle = context.getResources().getString(R.string.ranking_weight);
                categoryCode = "C02304";
                tabBackgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tab_top_sky));
                rankText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rank_sleep));
                rankBgView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_frame_ranking_sleep));
                Drawable sleepDrawable = context.getResources().getDrawable(R.drawable.progress_rank_sleep);
                rankProgress.setProgressDrawable(sleepDrawable);
                requestRanking();
                break;
            case THIRD:
                tabTitle = context.getResources().getString(R.string.ranking_diary);
                categoryCode = "C02307";
                tabBackgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tab_top_pink));
                rankText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rank_diary));
                rankBgView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_frame_ranking_diary));
                Drawable diaryDrawable = context.getResources().getDrawable(R.drawable.progress_rank_diary);
                rankProgress.setProgressDrawable(diaryDrawable);
                requestRanking();
                break;
        }
    }

    /**
     * 순위 api call
     */
    private void requestRanking() {
        //스크롤 기본위치
        scrollView.smoothScrollTo(0, 0);
        rankerListView.setFocusable(false);
        // Texts from the previously shown tab are blanked so stale values do not stay visible
        // while the new request is pending.
        rankText.setText("");
        totalCountText.setText("");
        periodText.setText("");
        scoreText.setText("");
        tabNameText.setText("");
        commentText.setText("");
        // With no workplace the model is built from the category alone; otherwise both ids are
        // sent.
        if (workPlaceId == null) {
            rankingModel = new DiaryHealthRankingListModel(categoryCode);
        } else {
            rankingModel = new DiaryHealthRankingListModel(workPlaceId, categoryCode);
        }
        // The response is handled in responseListener.
        requestManager.sendRequest(context, rankingModel, responseListener);
    }

    /**
     * 랭킹 api callback
     */
    private final IHTTPListener responseListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object model, boolean isCacheData) {
            // A cached response is not shown; the same request is sent again and only a non-cached
            // result reaches the views.
            if (isCacheData) { //다시 전문 호출한다.
                requestManager.sendRequest(context, rankingModel, responseListener);
            } else {
                DiaryHealthRankingListModel.RS result = (DiaryHealthRankingListModel.RS) model;
                if (result != null) {
                    // The count is cast to int; when it is zero only the label and a trailing
                    // space are shown, e.g. 12 gives "label 12" and 0 gives "label ".
                    final int rankingSize = (int) result.rankingSize;
                    String resultString = context.getResources().getString(R.string.ranking_result);
                    rankingSizeText.setText(resultString);
                    rankingSizeText.append(" ");
                    rankingSizeText.append((rankingSize == 0) ? "" : String.valueOf(rankingSize));
                    // Both week bounds are formatted as yyyy.MM.dd and joined with " ~ " for the
                    // period line.
                    String startTime = CommonUtil.dateToStr(result.beforeWeekBeginDay, "yyyy.MM.dd");
                    String endTime = CommonUtil.dateToStr(result.beforeWeekEndDay, "yyyy.MM.dd");
                    //내 랭킹 정보
                    userRankInfo = result.userRankInfo;
                    periodText.setText(startTime + " ~ " + endTime);
                    bindRanking(result.rankerList);
                }
            }
        }

        @Override
        public void onFail(String errCode, String errMsg, Object body) {
            // Only the error code is passed to the dialog; fields cleared by requestRanking stay
            // blank after a failure.
            CommonUtil.showFailDialog(DiaryHealthRankingActivity.this.context, errCode, null);
        }

    };

    /**
     * 랭킹 내용 view 에 bind
     *
     * @param list 랭커 목록
     */
    private void bindRanking(List<DiaryHealthRankingListModel.RS.RankingList> list) {
        //내 랭킹 정보가 없거나, 내 순위가 없으면서 랭킹 리스트도 빈 경우 빈 화면 표시
        if (userRankInfo != null) {
            // A comment of "NONE" marks a user without a rank this period; any other value shows
            // the personal rank section together with the ranker list.
            if (!"NONE".equals(userRankInfo.comment)) {
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                myRankLayout.setVisibility(View.VISIBLE);
                rankerListLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                //뷰 셋팅
                setupListView(list);
                // The participant total and the user's rank are each joined with the same suffix
                // string.
                String resultString = userRankInfo.ttlCnt + context.getResources().getString(R.string.health_ranking_people);
                totalCountText.setText(resultString);
                resultString = userRankInfo.rank + context.getResources().getString(R.string.health_ranking_people);
                rankText.setText(resultString);
                // The level string is mapped to a moon icon by getRankLevelIcon, which falls back
                // on unknown or null levels.
                rankLevelIcon.setBackground(ContextCompat.getDrawable(context, getRankLevelIcon(userRankInfo.rankLevel)));
                scoreText.setText(userRankInfo.scoreComma);
                tabNameText.setText(tabTitle);
                commentText.setText(CommonUtil.replaceBlankToText(userRankInfo.comment));
                // The listener is added before the progress is set below, but it fires on a later
                // layout pass, so it reads the value chosen here; it removes itself after one
                // call, so it is added again on every bind.
                rankProgress.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                //꼴찌인 경우 최소 진행률, 참가자가 1명이면서 1위인 경우 100%
                if (1 != userRankInfo.ttlCnt && userRankInfo.ttlCnt == userRankInfo.rank) {
                    rankProgress.setMax(100);
                    rankProgress.setProgress(4);
                } else if (1 == userRankInfo.ttlCnt && userRankInfo.ttlCnt == userRankInfo.rank) {
                    rankProgress.setMax(100);
                    rankProgress.setProgress(100);
                } else {
                    rankProgress.setMax(100);
                    rankProgress.setProgress(100 - (int) userRankInfo.ratio);
                }
            } else {
                // Without a rank of their own, the user sees the empty image if nobody is ranked,
                // otherwise only the ranker list with its header image.
                if (list == null || list.isEmpty()) {
                    scrollView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    showEmptyImage();
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    myRankLayout.setVisibility(View.GONE);
                    rankerListLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    setupListView(list);
                    showRankImage();
                }
            }
        } else {
            // Missing user rank info shows the empty state even when the ranker list has entries.
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            showEmptyImage();
        }
    }

    /**
     * Uses literal.equals, so a null level is handled and, like any unmatched value, falls back to
     * the same drawable as LOW.
     */
    private int getRankLevelIcon(String level) {
        int res = R.drawable.mother_none;
        if ("FIRST".equals(level)) {
            res = R.drawable.fullmoon;
        } else if ("SECOND".equals(level)) {
            res = R.drawable.moon;
        } else if ("THIRD".equals(level)) {
            res = R.drawable.halfmoon;
        } else if ("HIGH".equals(level)) {
            res = R.drawable.darkmoon;
        } else if ("MEDIUM".equals(level)) {
            res = R.drawable.empty_moon;
        } else if ("LOW".equals(level)) {
            res = R.drawable.mother_none;
        }
        return res;
    }

    /**
     * The resource-based ImageRequest is built only to obtain its source URI; auto-play lets an
     * animated drawable run when shown.
     */
    private void showEmptyImage() {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_ranking).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        emptyImage.setController(controller);
    }


    private void showRankImage() {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_ranking).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        listImage.setController(controller);
    }

    /**
     * Sizes progressContainer so it spans the percent label plus the unfilled part of the bar plus
     * extra room for long rank texts. E.g. a bar 600 px wide at progress 73 leaves 27 percent, so
     * 162 px is added. A rank text of 4 characters adds 2 times the truncated text-width
     * dimension.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //내 랭킹 정보가 있을 경우에만 레이아웃 조정
            if (userRankInfo != null) {
                int width = rankProgress.getMeasuredWidth();
                float textSize = context.getResources().getDimension(R.dimen.diary_health_percent_width);
                // The label width is the fixed dimension plus the measured width of percentText's
                // current text.
                int textWidth = (int) textSize + (int) percentText.getPaint().measureText(percentText.getText().toString());
                int percent = 100 - rankProgress.getProgress();
                int progress = (width * percent) / 100;
                int rankWidth = 0;
                // Only characters beyond the first two widen the container.
                if (rankText.getText().length() > 2) {
                    float discountText = context.getResources().getDimension(R.dimen.diary_health_text_width);
                    rankWidth = (int) discountText * (rankText.getText().length() - 2);
                }
                ViewGroup.LayoutParams params = progressContainer.getLayoutParams();
                params.width = textWidth + progress + rankWidth;
                progressContainer.setLayoutParams(params);
            }
            // Removed whether or not userRankInfo was present, so each registration resizes at
            // most once.
            rankProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * ListView setting
     *
     * @param list 랭커 목록
     */
    private void setupListView(List<DiaryHealthRankingListModel.RS.RankingList> list) {
        // A new adapter is built on every bind, wrapping the list given for this response.
        HealthRankingAdapter rightMenuAdapter = new HealthRankingAdapter(context, list);
        rankerListView.setAdapter(rightMenuAdapter);
        //listView scroll event
        rankerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                rankerListView.setFocusable(false);
                rankerListView.setSelectionFromTop(rankerListView.getFirstVisiblePosition(), listScrollOffset);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                rankerListView.setFocusable(false);
                listScrollOffset = (rankerListView != null && rankerListView.getChildCount() != 0)
                        ? rankerListView.getChildAt(0).getTop() : 0;
                rankerListView.setSelectionFromTop(rankerListView.getFirstVisiblePosition(), listScrollOffset);
            }
        });
        //참석자목록 height setting
        CommonUtil.setListViewHeightBasedOnChildren(rankerListView);
    }

    @Override
    public void onClick(View v) {
        // Each case acts only if the tapped tab is not already selected, so repeated taps do not
        // resend the request. The tapped tab is selected and applyTab runs before the other two
        // tabs and their indicators are cleared.
        switch (v.getId()) {
            case R.id.tab_walk:
                if (!tabLayouts[FIRST].isSelected()) {
                    tabLayouts[FIRST].setSelected(true);
                    tabViews[FIRST].setVisibility(View.VISIBLE);
                    applyTab(FIRST);
                    tabLayouts[SECOND].setSelected(false);
                    tabLayouts[THIRD].setSelected(false);
                    tabViews[SECOND].setVisibility(View.GONE);
                    tabViews[THIRD].setVisibility(View.GONE);
                }
                break;
            case R.id.tab_sleep:
                if (!tabLayouts[SECOND].isSelected()) {
                    tabLayouts[SECOND].setSelected(true);
                    tabViews[SECOND].setVisibility(View.VISIBLE);
                    applyTab(SECOND);
                    tabLayouts[FIRST].setSelected(false);
                    tabLayouts[THIRD].setSelected(false);
                    tabViews[FIRST].setVisibility(View.GONE);
                    tabViews[THIRD].setVisibility(View.GONE);
                }
                break;
            case R.id.tab_diary:
                if (!tabLayouts[THIRD].isSelected()) {
                    tabLayouts[THIRD].setSelected(true);
                    tabViews[THIRD].setVisibility(View.VISIBLE);
                    applyTab(THIRD);
                    tabLayouts[FIRST].setSelected(false);
                    tabLayouts[SECOND].setSelected(false);
                    tabViews[FIRST].setVisibility(View.GONE);
                    tabViews[SECOND].setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 랭킹 Adapter
     */
    private class HealthRankingAdapter extends BaseAdapter {
        /**
         * The adapter keeps the caller's list itself, so count and rows come straight from it.
         */
        private final Context context;
        private final List<DiaryHealthRankingListModel.RS.RankingList> rankers;

        private HealthRankingAdapter(Context context, List<DiaryHealthRankingListModel.RS.RankingList> rankers) {
            this.context = context;
            this.rankers = rankers;
        }

        @Override
        public int getCount() {
            return rankers.size();
        }

        @Override
        public Object getItem(int position) {
            return rankers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DiaryHealthRankingListModel.RS.RankingList item = rankers.get(position);
            HealthRankingHolder holder;
            // Views are inflated once and cached in a holder on the tag. Recycled rows keep their
            // old content, so every branch below must reset background and text.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_health_ranking, parent, false);
                holder = new HealthRankingHolder();
                holder.rankItemLayout = convertView.findViewById(R.id.item_rank_layout);
                holder.rankNumberText = convertView.findViewById(R.id.rank_number_text);
                holder.profileImageView = convertView.findViewById(R.id.image_profile);
                holder.nickNameText = convertView.findViewById(R.id.nick_name_text);
                holder.scoreText = convertView.findViewById(R.id.score_text);
                holder.tabNameText = convertView.findViewById(R.id.ranking_tab_text);
                convertView.setTag(holder);
            } else {
                holder = (HealthRankingHolder) convertView.getTag();
            }
            //본인인 경우 배경 강조
            if (item.nickName.equals(CommonUtil.getProfile(context).profile.nickName)) {
                holder.rankItemLayout.setBackground(ContextCompat.getDrawable(context, R.color.green_pass));
            } else {
                holder.rankItemLayout.setBackground(ContextCompat.getDrawable(context, R.color.ranking_background));
            }
            //3등 이내인 경우에만 순위 뱃지 이미지 표시
            if (getRankBadgeRes(item.rank) != 0) {
                holder.rankNumberText.setText("");
                holder.rankNumberText.setBackground(ContextCompat.getDrawable(context, getRankBadgeRes(item.rank)));
            } else {
                holder.rankNumberText.setBackground(null);
                holder.rankNumberText.setText(String.valueOf(item.rank));
            }
            // A profile URL is used only when the flag is "Y" and the URL is present; otherwise
            // loadProfileImage still runs, so placeholder and rounding are reapplied to the
            // recycled view.
            if ("Y".equals(item.profileImgYn) && item.profileImgUrl != null) {
                loadProfileImage(Uri.parse(item.profileImgUrl), holder.profileImageView);
            } else {
                loadProfileImage(Uri.parse(""), holder.profileImageView);
            }
            holder.nickNameText.setText(item.nickName);
            holder.scoreText.setText(item.scoreComma);
            // Every row shows the current tab's title, so rows drawn after a tab switch use the
            // new title.
            holder.tabNameText.setText(tabTitle);
            // The last row's background is set after the self-highlight, so it replaces the
            // highlight even when the last ranker is the user.
            if (position == rankers.size() - 1) {
                holder.rankItemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.ranking_last_bg));
            }
            return convertView;
        }

        /**
         * 이미지 로드
         *
         * @param uri         url
         * @param profileImgV simpleDraweeView
         */
        private void loadProfileImage(Uri uri, SimpleDraweeView profileImgV) {
            // The placeholder is set before the new controller, and Fresco's caches are cleared
            // before each image request.
            profileImgV.getHierarchy().setPlaceholderImage(R.drawable.user_default);
            Fresco.getImagePipeline().clearCaches();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
            // Passing the view's current controller lets Fresco reuse it for the new request.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setControllerListener(imageListener).setOldController(profileImgV.getController());
            controllerBuilder.setImageRequest(request);
            AbstractDraweeController controller = controllerBuilder.build();
            profileImgV.setController(controller);

            // 원모양
            RoundingParams roundingParams = profileImgV.getHierarchy().getRoundingParams();
            // Rounding is changed only when the hierarchy already has rounding params; it then
            // becomes a circle with a 1 dp white border.
            if (roundingParams != null) {
                int borderColor = ContextCompat.getColor(context, R.color.white_background);
                roundingParams.setBorder(borderColor, CommonUtil.convertDpToPixel(1));
                roundingParams.setRoundAsCircle(true);
                profileImgV.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        /**
         * All three callbacks are empty, so load success and failure are not acted on.
         */
        private final ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };

        /**
         * 순위 뱃지 이미지
         *
         * @param rank 순위
         * @return 1~3위 뱃지 drawable, 그 외 0
         */
        private int getRankBadgeRes(int rank) {
            // Called twice per row in getView; 0 means no badge and leads to the plain rank
            // number.
            if (1 == rank) {
                return R.drawable.normal_rank_first;
            } else if (2 == rank) {
                return R.drawable.normal_rank_second;
            } else if (3 == rank) {
                return R.drawable.normal_rank_third;
            } else {
                return 0;
            }
        }

        /**
         * Caches one row's child views on its tag so recycled rows skip the lookups.
         */
        private class HealthRankingHolder {
            private LinearLayout rankItemLayout;
            private TextView rankNumberText;
            private SimpleDraweeView profileImageView;
            private TextView nickNameText;
            private TextView scoreText;
            private TextView tabNameText;
        }
    }
}
