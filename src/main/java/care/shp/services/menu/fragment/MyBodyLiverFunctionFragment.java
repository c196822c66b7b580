/*
 * Shows three liver-function series (AST, ALT and GTP, by their labels) from the body-data service
 * as three charts, and lets the user page back through each one and delete a day's entries. The
 * base class delivers data through onDataSet, onPageLoaded, removeDate and onItemDeleted. Each of
 * these updates allData, graphList1 to graphList3 or the counts array, and then calls the matching
 * refreshChart method. Each refreshChart rebuilds its point list from the non-deleted entries and
 * wires the chart's scroll, delete and select callbacks back into loadMoreData, confirmDelete or
 * counts. The chart views receive requestMode together with each series' entry in counts.
 */
package care.shp.services.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.model.data.GraphModel;
import care.shp.model.server.MyBodyDetailModel;
import care.shp.services.menu.activity.MyBodyDetailActivity;
import care.shp.services.menu.customview.MyBodyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MyBodyLiverFunctionFragment extends MyBodyFragment {

    /**
     * A separate copy of the host context, because the base class's context field is private; both
     * onAttach overrides call super, so both copies are set.
     */
    private Context hostContext;

    /**
     * View
     */
    private NestedScrollView scrollView;
    private MyBodyView chart1View, chart2View, chart3View;
    private LinearLayout chart1Layout, chart2Layout, chart3Layout;
    private LinearLayout noDataLayout, empty1Layout, empty2Layout, empty3Layout;

    /**
     * Data
     **/
    private List<MyBodyDetailModel.RS.MyBodyData> allData;
    private MyBodyDetailModel.RS.MyBodyData series1Data, series2Data, series3Data;
    private List<GraphModel> graphList1, graphList2, graphList3;
    private int requestMode; //0: First fetching, 1: Remove data + First fetching, 2: Page fetching
    /**
     * One slot per series: index 0 for C00814, 1 for C00815 and 2 for C00816. Each slot holds the
     * last index after a full load, or a selected position, and is adjusted by paging and deletes.
     */
    private int[] counts = {0, 0, 0};
    /**
     * Each flag starts true in onCreateView and becomes false once a page for that series comes
     * back short; while false, scrolling that chart sends no request.
     */
    private boolean hasMore1, hasMore2, hasMore3;

    public static MyBodyLiverFunctionFragment newInstance() {
        MyBodyLiverFunctionFragment fragment = new MyBodyLiverFunctionFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMode = 0;
        // Loads the first set of data as soon as the fragment is created. The result arrives
        // through loadListener as onDataSet(data, true).
        loadDetail(CommonUtil.getTodayDate(), "C00715");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_body, container, false);

        /* View */
        scrollView = view.findViewById(R.id.myBodyScrollView);
        noDataLayout = view.findViewById(R.id.llMyBodyNoDataSet);
        bodyImage = view.findViewById(R.id.ivBodyImage);
        chart1Layout = view.findViewById(R.id.llMyBodyChart1);
        chart2Layout = view.findViewById(R.id.llMyBodyChart2);
        chart3Layout = view.findViewById(R.id.llMyBodyChart3);
        empty1Layout = view.findViewById(R.id.llMyBodyEmpty1);
        empty2Layout = view.findViewById(R.id.llMyBodyEmpty2);
        empty3Layout = view.findViewById(R.id.llMyBodyEmpty3);
        chart1View = view.findViewById(R.id.graphPressureView1);
        chart2View = view.findViewById(R.id.graphPressureView2);
        chart3View = view.findViewById(R.id.graphPressureView3);

        /* Data */
        allData = new ArrayList<>();
        graphList1 = new ArrayList<>();
        graphList2 = new ArrayList<>();
        graphList3 = new ArrayList<>();
        // The lists are created here, so every method that touches graphList1 to graphList3 or the
        // chart views depends on onCreateView having run.
        hasMore1 = hasMore2 = hasMore3 = true;

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        hostContext = context;
    }

    @Override
    protected void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> bodyData, boolean isLoadDetail) {
        // The list is kept by reference, so the entries that onPageLoaded appends to and
        // onItemDeleted flags are the same objects the base class hands back on delete.
        allData = bodyData;

        // Only a full load resets counts. A delete redraw passes false, so the decrements made by
        // onItemDeleted are kept.
        if (isLoadDetail) {
            //Reset counts based on item size
            for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                if ("C00814".equals(data.itmCd)) {
                    // Set to the last index of the series. For example, 5 entries give 4, and an
                    // empty list gives -1.
                    counts[0] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                if ("C00815".equals(data.itmCd)) {
                    counts[1] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                if ("C00816".equals(data.itmCd)) {
                    counts[2] = data.dataList.size() - 1;
                }
            }
        }

        refreshChart1();
        refreshChart2();
        refreshChart3();
    }

    @Override
    protected void onPageLoaded(String strCd, List<MyBodyDetailModel.RS.MyBodyData> bodyData) {
        MyBodyDetailModel.RS.MyBodyData ori = null;

        switch (strCd) {
            case "C00814":
                // The base class dropped one row from the page, so adding 1 gives the number the
                // server returned. For example, 7 returned and 6 kept gives 7 < 10, so paging
                // stops; 10 returned and 9 kept gives 10, so hasMore1 stays true.
                if ((bodyData.get(0).dataList.size() + 1) < 10) {
                    hasMore1 = false;
                }
                // If several records share this item code, the last one found receives the new
                // entries.
                for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                    if ("C00814".equals(data.itmCd)) {
                        ori = data;
                    }
                }
                // The count grows by the rows actually appended, so the chart's index moves along
                // with the points added in front of it.
                counts[0] += bodyData.get(0).dataList.size();
                // The page's first series is appended to the stored series, whichever item it
                // carries, and the chart is rebuilt from the combined list.
                ori.dataList.addAll(bodyData.get(0).dataList);
                refreshChart1();
                break;

            case "C00815":
                if ((bodyData.get(0).dataList.size() + 1) < 10) {
                    hasMore2 = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                    if ("C00815".equals(data.itmCd)) {
                        ori = data;
                    }
                }
                counts[1] += bodyData.get(0).dataList.size();
                ori.dataList.addAll(bodyData.get(0).dataList);
                refreshChart2();
                break;

            case "C00816":
                if ((bodyData.get(0).dataList.size() + 1) < 10) {
                    hasMore3 = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData) {
                    if ("C00816".equals(data.itmCd)) {
                        ori = data;
                    }
                }
                counts[2] += bodyData.get(0).dataList.size();
                ori.dataList.addAll(bodyData.get(0).dataList);
                refreshChart3();
                break;
        }
    }

    /**
     * graphList1 is cleared and rebuilt from the series on each call; removeDate also takes
     * points out. Entries flagged as deleted are skipped.
     */
    private void refreshChart1() {
        MyBodyDetailModel.RS.MyBodyData targetData = null;

        for (MyBodyDetailModel.RS.MyBodyData data : allData) {
            if ("C00814".equals(data.itmCd)) {
                targetData = data;
            }
        }
        // A missing series and a series whose entries are all flagged deleted both show the empty
        // layout for chart 1.
        if (targetData != null && !targetData.dataList.isEmpty()) {
            empty1Layout.setVisibility(View.GONE);
            chart1Layout.setVisibility(View.VISIBLE);
            graphList1.clear();

            for (int i = 0; i < targetData.dataList.size(); i++) {
                if (!targetData.dataList.get(i).isDeleted) {
                    // Each point takes the entry's date, formatted with the yyyyMMdd pattern, and
                    // its chckVlNmbr value.
                    graphList1.add(new GraphModel(CommonUtil.dateToStr(targetData.dataList.get(i).date, "yyyyMMdd"), targetData.dataList.get(i).chckVlNmbr));
                }
            }
            if (!graphList1.isEmpty()) {
                chart1View.setTypeText(hostContext.getResources().getString(R.string.ast));
                chart1View.setUnitText(hostContext.getResources().getString(R.string.unit_iu));
                // requestMode is whatever the last action set: 0 after creation, 1 after a delete
                // was offered and 2 after a page request.
                chart1View.setGraphList(requestMode, counts[0], graphList1, targetData);

                // The callbacks are registered again on every refresh, so they always read the
                // current graphList1 and allData.
                chart1View.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (hasMore1) {
                            requestMode = 2;
                            // The date of the first point in graphList1 goes into loadMoreData's
                            // second parameter, and "C00814" goes into the fourth, which comes
                            // back as strCd in onPageLoaded.
                            String lastDate = graphList1.get(0).getDate();
                            loadMoreData(allData, lastDate, "C00715", "C00814");
                        }
                    }
                });

                chart1View.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int pos) {
                        requestMode = 1;
                        // pos indexes graphList1, which holds only non-deleted entries, so it can
                        // differ from the entry's index in the series.
                        String date = graphList1.get(pos).getDate();
                        // The delete is sent under the group code "C00715" for the picked date
                        // only, so removeDate and onItemDeleted clear that date from all three
                        // series.
                        confirmDelete(allData, date, "C00715");
                    }
                });

                chart1View.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        // Remembering the selection in counts[0] hands it back to setGraphList on
                        // the next refresh of this chart.
                        counts[0] = position;
                    }
                });

            } else {
                empty1Layout.setVisibility(View.VISIBLE);
                chart1Layout.setVisibility(View.GONE);
            }
        } else {
            empty1Layout.setVisibility(View.VISIBLE);
            chart1Layout.setVisibility(View.GONE);
        }

        updateVisibility();
    }

    /**
     * Same steps as refreshChart1, applied to item C00815, graphList2, counts[1], hasMore2 and the
     * ALT labels.
     */
    private void refreshChart2() {
        MyBodyDetailModel.RS.MyBodyData targetData = null;

        for (MyBodyDetailModel.RS.MyBodyData data : allData) {
            if ("C00815".equals(data.itmCd)) {
                targetData = data;
            }
        }
        if (targetData != null && !targetData.dataList.isEmpty()) {
            empty2Layout.setVisibility(View.GONE);
            chart2Layout.setVisibility(View.VISIBLE);
            graphList2.clear();

            for (int i = 0; i < targetData.dataList.size(); i++) {
                if (!targetData.dataList.get(i).isDeleted) {
                    graphList2.add(new GraphModel(CommonUtil.dateToStr(targetData.dataList.get(i).date, "yyyyMMdd"), targetData.dataList.get(i).chckVlNmbr));
                }
            }
            if (!graphList2.isEmpty()) {
                chart2View.setTypeText(hostContext.getResources().getString(R.string.alt));
                chart2View.setUnitText(hostContext.getResources().getString(R.string.unit_iu));
                // Uses the same requestMode as the other charts, so an action on one chart also
                // changes the mode this chart is drawn with.
                chart2View.setGraphList(requestMode, counts[1], graphList2, targetData);

                chart2View.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (hasMore2) {
                            requestMode = 2;
                            String lastDate = graphList2.get(0).getDate();
                            // Pages chart 2 by passing "C00815" as the value that comes back as
                            // strCd in onPageLoaded.
                            loadMoreData(allData, lastDate, "C00715", "C00815");
                        }
                    }
                });

                chart2View.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int pos) {
                        requestMode = 1;
                        String date = graphList2.get(pos).getDate();
                        confirmDelete(allData, date, "C00715");
                    }
                });

                chart2View.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        counts[1] = position;
                    }
                });

            } else {
                empty2Layout.setVisibility(View.VISIBLE);
                chart2Layout.setVisibility(View.GONE);
            }
        } else {
            empty2Layout.setVisibility(View.VISIBLE);
            chart2Layout.setVisibility(View.GONE);
        }

        updateVisibility();
    }

    /**
     * Same steps as refreshChart1, applied to item C00816, graphList3, counts[2], hasMore3 and the
     * GTP labels.
     */
    private void refreshChart3() {
        MyBodyDetailModel.RS.MyBodyData targetData = null;

        for (MyBodyDetailModel.RS.MyBodyData data : allData) {
            if ("C00816".equals(data.itmCd)) {
                targetData = data;
            }
        }
        if (targetData != null && !targetData.dataList.isEmpty()) {
            empty3Layout.setVisibility(View.GONE);
            chart3Layout.setVisibility(View.VISIBLE);
            graphList3.clear();

            for (int i = 0; i < targetData.dataList.size(); i++) {
                if (!targetData.dataList.get(i).isDeleted) {
                    graphList3.add(new GraphModel(CommonUtil.dateToStr(targetData.dataList.get(i).date, "yyyyMMdd"), targetData.dataList.get(i).chckVlNmbr));
                }
            }
            if (!graphList3.isEmpty()) {
                chart3View.setTypeText(hostContext.getResources().getString(R.string.gtp));
                chart3View.setUnitText(hostContext.getResources().getString(R.string.unit_iu));
                chart3View.setGraphList(requestMode, counts[2], graphList3, targetData);

                chart3View.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (hasMore3) {
                            requestMode = 2;
                            String lastDate = graphList3.get(0).getDate();
                            // Pages chart 3 by passing "C00816" as the value that comes back as
                            // strCd in onPageLoaded.
                            loadMoreData(allData, lastDate, "C00715", "C00816");
                        }
                    }
                });

                chart3View.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int pos) {
                        requestMode = 1;
                        String date = graphList3.get(pos).getDate();
                        confirmDelete(allData, date, "C00715");
                    }
                });

                chart3View.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        counts[2] = position;
                    }
                });

            } else {
                empty3Layout.setVisibility(View.VISIBLE);
                chart3Layout.setVisibility(View.GONE);
            }
        } else {
            empty3Layout.setVisibility(View.VISIBLE);
            chart3Layout.setVisibility(View.GONE);
        }

        updateVisibility();
    }

    /**
     * Runs after each chart refresh, so the last call of a redraw sees all three charts in their
     * final state.
     */
    private void updateVisibility() {
        if (chart1Layout.getVisibility() == View.GONE &&
                chart2Layout.getVisibility() == View.GONE &&
                chart3Layout.getVisibility() == View.GONE) {
            // With no chart visible, the fragment swaps to the no-data layout, shows the
            // activity's input button, clears the right menu text and loads the placeholder image.
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            detailActivity.setInputBtnVisible(View.VISIBLE);
            detailActivity.setRightMenuOnlyVisible("");

            showPlaceholder();
        } else {
            scrollView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            // With at least one chart visible, the input button is hidden and the right menu shows
            // the trend label.
            detailActivity.setInputBtnVisible(View.GONE);
            detailActivity.setRightMenuOnlyVisible(hostContext.getResources().getString(R.string.btn_trend));
        }
    }

    private final Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList> dateComparator = new Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() {
        @Override
        public int compare(MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list1, MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list2) {
            // Dates are parsed as whole numbers, so fixed-width yyyyMMdd digit strings sort oldest
            // first. A date with any non-digit character makes parseInt throw
            // NumberFormatException.
            return Integer.compare(Integer.parseInt(list1.date), Integer.parseInt(list2.date));
        }
    };

    /**
     * Sorts each of the three series by date in place and remembers them in series1Data to
     * series3Data. It returns the counts array itself, not a copy.
     */
    private int[] sortSeries(List<MyBodyDetailModel.RS.MyBodyData> bodyData) {

        for (MyBodyDetailModel.RS.MyBodyData data : bodyData) {
            if ("C00814".equals(data.itmCd)) {
                series1Data = data;
                Collections.sort(series1Data.dataList, dateComparator);
            }
            if ("C00815".equals(data.itmCd)) {
                series2Data = data;
                Collections.sort(series2Data.dataList, dateComparator);
            }
            if ("C00816".equals(data.itmCd)) {
                series3Data = data;
                Collections.sort(series3Data.dataList, dateComparator);
            }}

        // Because this is the same array, the decrements in onItemDeleted change counts directly.
        return counts;
    }

    @Override
    protected void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> allData, String date) {
        // Sorting first puts the entries in date order before any are flagged, and onDataSet then
        // rebuilds the point lists in that order.
        int[] newCounts = sortSeries(allData);

        if (series1Data != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList dataList : series1Data.dataList) {
            if (date.equals(dataList.date)) {
                // Entries are flagged instead of removed, so the refreshChart methods skip them
                // while the lists keep their size.
                dataList.isDeleted = true;
                // One decrement per matching entry. For example, counts[0] of 4 with one entry on
                // the deleted date becomes 3.
                newCounts[0] -= 1;
            }
        }
        if (series2Data != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList dataList : series2Data.dataList) {
            if (date.equals(dataList.date)) {
                dataList.isDeleted = true;
                newCounts[1] -= 1;
            }
        }
        if (series3Data != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList dataList : series3Data.dataList) {
            if (date.equals(dataList.date)) {
                dataList.isDeleted = true;
                newCounts[2] -= 1;
            }
        }
    }

    @Override
    protected void removeDate(String date) {
        // Tells the host activity that a delete has happened, when the host is a
        // MyBodyDetailActivity.
        if (hostContext instanceof MyBodyDetailActivity) {
            ((MyBodyDetailActivity) hostContext).setIsDelete(true);
        }
        // Removes the date from all three point lists, whichever chart started the delete. The
        // iterators' remove avoids a ConcurrentModificationException while looping.
        Iterator<GraphModel> it1 = graphList1.iterator();
        while (it1.hasNext()) {
            GraphModel model = it1.next();
            if (date.equals(model.getDate())) {
                it1.remove();
            }
        }
        Iterator<GraphModel> it2 = graphList2.iterator();
        while (it2.hasNext()) {
            GraphModel model = it2.next();
            if (date.equals(model.getDate())) {
                it2.remove();
            }
        }
        Iterator<GraphModel> it3 = graphList3.iterator();
        while (it3.hasNext()) {
            GraphModel model = it3.next();
            if (date.equals(model.getDate())) {
                it3.remove();
            }
        }
    }
}
