/*
 * Shows four cholesterol graphs on one scrolling page, one per item code C00806 to C00809, each
 * with its own empty-state layout. The superclass hands the full record list to onDataSet, which
 * can point each graph's selection at its newest entry and then rebinds all four graphs;
 * onPageLoaded appends an older page to one item and rebinds only that graph. Each bindGraph
 * method rebuilds its GraphModel list from entries not flagged deleted and wires scroll, delete
 * and select callbacks that feed loadMoreData, confirmDelete and selectedPositions. Deletion flags
 * matching-date entries in every item through onItemDeleted and prunes the point lists through
 * removeDate, while updateVisibility switches the page to a placeholder when every graph is
 * hidden.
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

/**
 * State is kept in four parallel sets of fields, numbered 1 to 4 in their names and 0 to 3 in
 * selectedPositions, one set per item code in the order C00806, C00807, C00808, C00809.
 */
public class MyBodyCholesterolFragment extends MyBodyFragment {

    /**
     * Records currently shown, replaced by reference in onDataSet; every bindGraph method and
     * onPageLoaded scans it by itmCd, and the same list is handed to loadMoreData and
     * confirmDelete.
     */
    private List<MyBodyDetailModel.RS.MyBodyData> allDataList;

    private MyBodyView graphView1, graphView2, graphView3, graphView4;
    /**
     * Points rebuilt on each bind from non-deleted entries only; the callbacks read dates from
     * these lists by index, so a position reported by a graph view indexes these lists, not the
     * raw entry lists.
     */
    private List<GraphModel> graphModels1, graphModels2, graphModels3, graphModels4;
    private LinearLayout graphLayout1, graphLayout2, graphLayout3, graphLayout4, emptyLayout1, emptyLayout2, emptyLayout3, emptyLayout4, emptyLayout;
    private NestedScrollView scrollView;
    private Context context;
    /**
     * Each flag is cleared in onPageLoaded once a page for its item comes back short, and reset to
     * true whenever the view is recreated.
     */
    private boolean canLoadMore1, canLoadMore2, canLoadMore3, canLoadMore4;
    /**
     * Shared by all four graphs: 0 on creation, 1 after any delete callback, 2 after any load-more
     * callback; whatever value was set last is passed to setGraphList on the next bind of any
     * graph.
     */
    private int requestType;
    /**
     * Each slot is an index into its graph's visible points and starts at 0.
     */
    private int[] selectedPositions = new int[4]; //그래프 4개 위치정보

    /**
     * Attaches an empty argument Bundle; this class reads no arguments from it.
     */
    public static MyBodyCholesterolFragment newInstance() {

        MyBodyCholesterolFragment fragment = new MyBodyCholesterolFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the first request so the binds that follow it pass 0 to setGraphList until
        // a callback changes it.
        requestType = 0;
        // Requests today's data under C00714, the same code later passed to loadMoreData and
        // confirmDelete for every graph.
        requestMyBodyData(CommonUtil.getTodayDate(), "C00714");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_body_cholesterol, container, false);
        scrollView = v.findViewById(R.id.nestedScrollView);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        placeholderImage = v.findViewById(R.id.placeholderImg);
        graphLayout1 = v.findViewById(R.id.graphLayout1);
        graphLayout2 = v.findViewById(R.id.graphLayout2);
        graphLayout3 = v.findViewById(R.id.graphLayout3);
        graphLayout4 = v.findViewById(R.id.graphLayout4);
        emptyLayout1 = v.findViewById(R.id.emptyLayout1);
        emptyLayout2 = v.findViewById(R.id.emptyLayout2);
        emptyLayout3 = v.findViewById(R.id.emptyLayout3);
        emptyLayout4 = v.findViewById(R.id.emptyLayout4);
        graphView1 = v.findViewById(R.id.graphView1);
        graphView2 = v.findViewById(R.id.graphView2);
        graphView3 = v.findViewById(R.id.graphView3);
        graphView4 = v.findViewById(R.id.graphView4);
        // Collections and flags are created here, so each new view starts with empty lists and
        // loading enabled; allDataList is then replaced when onDataSet runs.
        allDataList = new ArrayList<>();
        graphModels1 = new ArrayList<>();
        graphModels2 = new ArrayList<>();
        graphModels3 = new ArrayList<>();
        graphModels4 = new ArrayList<>();
        canLoadMore1 = true;
        canLoadMore2 = true;
        canLoadMore3 = true;
        canLoadMore4 = true;
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for resource lookups in the bind methods and for the MyBodyDetailActivity check
        // in removeDate.
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same role as the Activity overload; whichever runs last leaves its argument in context.
        this.context = context;
    }

    @Override
    protected void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> dataList, boolean isLoaded) {
        allDataList = dataList;
        if (isLoaded) {
            for (MyBodyDetailModel.RS.MyBodyData data : allDataList) {
                // The index counts the raw list, including entries flagged deleted: 5 entries give
                // 4, an empty list gives -1. A code found in no record leaves its slot unchanged,
                // and a code found twice uses the later record.
                if ("C00806".equals(data.itmCd)) {
                    selectedPositions[0] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allDataList) {
                if ("C00807".equals(data.itmCd)) {
                    selectedPositions[1] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allDataList) {
                if ("C00808".equals(data.itmCd)) {
                    selectedPositions[2] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allDataList) {
                if ("C00809".equals(data.itmCd)) {
                    selectedPositions[3] = data.dataList.size() - 1;
                }
            }
        }
        // Each bind ends with updateVisibility, so intermediate calls see later graphs in their
        // old state; the call at the end of bindGraph4 sees all four and settles the page.
        bindGraph1();
        bindGraph2();
        bindGraph3();
        bindGraph4();
    }

    @Override
    protected void onPageLoaded(String cd, List<MyBodyDetailModel.RS.MyBodyData> dataList) {
        MyBodyDetailModel.RS.MyBodyData data = null;
        switch (cd) {
            case "C00806":
                // A page of 8 or fewer entries stops further loads for this graph (8 + 1 = 9 <
                // 10); 9 or more entries keep loading enabled.
                if (dataList.get(0).dataList.size() + 1 < 10) canLoadMore1 = false;
                for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
                    // The loop has no break, so the last record with this code wins, the same rule
                    // bindGraph1 uses; both therefore touch the same record.
                    if ("C00806".equals(d.itmCd)) data = d;
                }
                // Shifts the selection by the page length, so index 4 with a 9-entry page becomes
                // 13; the page's entries are then appended to the end of the record's own list.
                selectedPositions[0] += dataList.get(0).dataList.size();
                data.dataList.addAll(dataList.get(0).dataList);
                bindGraph1();
                break;
            // Same steps as C00806, applied to graph 2, slot 1 and canLoadMore2.
            case "C00807":
                if (dataList.get(0).dataList.size() + 1 < 10) canLoadMore2 = false;
                for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
                    if ("C00807".equals(d.itmCd)) data = d;
                }
                selectedPositions[1] += dataList.get(0).dataList.size();
                data.dataList.addAll(dataList.get(0).dataList);
                bindGraph2();
                break;
            // Same steps for graph 3, slot 2 and canLoadMore3.
            case "C00808":
                if (dataList.get(0).dataList.size() + 1 < 10) canLoadMore3 = false;
                for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
                    if ("C00808".equals(d.itmCd)) data = d;
                }
                selectedPositions[2] += dataList.get(0).dataList.size();
                data.dataList.addAll(dataList.get(0).dataList);
                bindGraph3();
                break;
            // Same steps for graph 4, slot 3 and canLoadMore4.
            case "C00809":
                if (dataList.get(0).dataList.size() + 1 < 10) canLoadMore4 = false;
                for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
                    if ("C00809".equals(d.itmCd)) data = d;
                }
                selectedPositions[3] += dataList.get(0).dataList.size();
                data.dataList.addAll(dataList.get(0).dataList);
                bindGraph4();
                break;
        }
    }

    /**
     * Rebuilds graph 1 from the C00806 record and hands the points to graphView1 with the shared
     * requestType and slot 0; emptyLayout1 is shown instead when the record is missing, has no
     * entries or has only deleted ones. Listeners are registered again on every bind.
     */
    private void bindGraph1() {

        MyBodyDetailModel.RS.MyBodyData data = null;
        for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
            if ("C00806".equals(d.itmCd)) data = d;
        }

        // A missing record or empty entry list hides the graph before any point is built.
        if (data == null || data.dataList.isEmpty()) {
            emptyLayout1.setVisibility(View.VISIBLE);
            graphLayout1.setVisibility(View.GONE);
        } else {
            emptyLayout1.setVisibility(View.GONE);
            graphLayout1.setVisibility(View.VISIBLE);
            // Cleared first so repeated binds do not stack points from earlier binds.
            graphModels1.clear();
            for (int i = 0; i < data.dataList.size(); i++) {
                // Skipping deleted entries means graph positions count only visible entries;
                // onItemDeleted counts the same way when it adjusts slot 0.
                if (!data.dataList.get(i).isDeleted) {
                    // Each point pairs the entry date, formatted by CommonUtil.dateToStr with the
                    // yyyyMMdd pattern, with its chckVlNmbr value.
                    graphModels1.add(new GraphModel(CommonUtil.dateToStr(data.dataList.get(i).date, "yyyyMMdd"), data.dataList.get(i).chckVlNmbr));
                }
            }
            // When every entry is flagged deleted no point is left, so the graph is hidden as if
            // it had no data.
            if (graphModels1.isEmpty()) {
                emptyLayout1.setVisibility(View.VISIBLE);
                graphLayout1.setVisibility(View.GONE);
            } else {
                graphView1.setTypeText(context.getResources().getString(R.string.cholesterol_ldl));
                graphView1.setUnitText(context.getResources().getString(R.string.unit_mgdl));
                graphView1.setGraphList(requestType, selectedPositions[0], graphModels1, data);
                graphView1.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (canLoadMore1) {
                            requestType = 2;
                            // Index 0 is the first visible point in list order; its date is the
                            // anchor handed to loadMoreData.
                            String currentDate = graphModels1.get(0).getDate();
                            // The trailing code C00806 picks which item this load is for, matching
                            // the case handled in onPageLoaded.
                            loadMoreData(allDataList, currentDate, "C00714","C00806");
                        }
                    }
                });
                graphView1.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        // Set before confirmDelete, so the next bind of any graph passes 1 to
                        // setGraphList.
                        requestType = 1;
                        // position indexes graphModels1, the visible points, not the raw entry
                        // list.
                        String date = graphModels1.get(position).getDate();
                        // Only the date is sent, and onItemDeleted and removeDate then act on
                        // every item that has an entry for that date.
                        confirmDelete(allDataList, date, "C00714");
                    }
                });
                graphView1.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        // Remembered so later binds and onPageLoaded start from the user's choice.
                        selectedPositions[0] = position;
                    }
                });
            }
        }
        // Runs on every path so the page-level state follows this graph's outcome.
        updateVisibility();
    }

    /**
     * Same flow as bindGraph1 for item C00807, slot 1, graphModels2 and the HDL label.
     */
    private void bindGraph2() {

        MyBodyDetailModel.RS.MyBodyData data = null;
        for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
            if ("C00807".equals(d.itmCd)) data = d;
        }

        if (data == null || data.dataList.isEmpty()) {
            emptyLayout2.setVisibility(View.VISIBLE);
            graphLayout2.setVisibility(View.GONE);
        } else {
            emptyLayout2.setVisibility(View.GONE);
            graphLayout2.setVisibility(View.VISIBLE);
            graphModels2.clear();
            for (int i = 0; i < data.dataList.size(); i++) {
                if (!data.dataList.get(i).isDeleted) {
                    graphModels2.add(new GraphModel(CommonUtil.dateToStr(data.dataList.get(i).date, "yyyyMMdd"), data.dataList.get(i).chckVlNmbr));
                }
            }
            if (graphModels2.isEmpty()) {
                emptyLayout2.setVisibility(View.VISIBLE);
                graphLayout2.setVisibility(View.GONE);
            } else {
                graphView2.setTypeText(context.getResources().getString(R.string.cholesterol_hdl));
                graphView2.setUnitText(context.getResources().getString(R.string.unit_mgdl));
                // Uses its own slot but the same shared requestType as the other graphs.
                graphView2.setGraphList(requestType, selectedPositions[1], graphModels2, data);
                graphView2.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (canLoadMore2) {
                            requestType = 2;
                            String currentDate = graphModels2.get(0).getDate();
                            // The trailing code C00807 ties this load to the C00807 case of
                            // onPageLoaded.
                            loadMoreData(allDataList, currentDate, "C00714","C00807");
                        }
                    }
                });
                graphView2.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        requestType = 1;
                        String date = graphModels2.get(position).getDate();
                        confirmDelete(allDataList, date, "C00714");
                    }
                });
                graphView2.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        selectedPositions[1] = position;
                    }
                });
            }
        }
        updateVisibility();
    }

    /**
     * Same flow as bindGraph1 for item C00808, slot 2, graphModels3 and the total-cholesterol
     * label.
     */
    private void bindGraph3() {

        MyBodyDetailModel.RS.MyBodyData data = null;
        for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
            if ("C00808".equals(d.itmCd)) data = d;
        }

        if (data == null || data.dataList.isEmpty()) {
            emptyLayout3.setVisibility(View.VISIBLE);
            graphLayout3.setVisibility(View.GONE);
        } else {
            emptyLayout3.setVisibility(View.GONE);
            graphLayout3.setVisibility(View.VISIBLE);
            graphModels3.clear();
            for (int i = 0; i < data.dataList.size(); i++) {
                if (!data.dataList.get(i).isDeleted) {
                    graphModels3.add(new GraphModel(CommonUtil.dateToStr(data.dataList.get(i).date, "yyyyMMdd"), data.dataList.get(i).chckVlNmbr));
                }
            }
            if (graphModels3.isEmpty()) {
                emptyLayout3.setVisibility(View.VISIBLE);
                graphLayout3.setVisibility(View.GONE);
            } else {
                graphView3.setTypeText(context.getResources().getString(R.string.cholesterol_total));
                graphView3.setUnitText(context.getResources().getString(R.string.unit_mgdl));
                graphView3.setGraphList(requestType, selectedPositions[2], graphModels3, data);
                graphView3.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (canLoadMore3) {
                            requestType = 2;
                            String currentDate = graphModels3.get(0).getDate();
                            // The trailing code C00808 ties this load to the C00808 case of
                            // onPageLoaded.
                            loadMoreData(allDataList, currentDate, "C00714","C00808");
                        }
                    }
                });
                graphView3.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        requestType = 1;
                        String date = graphModels3.get(position).getDate();
                        confirmDelete(allDataList, date, "C00714");
                    }
                });
                graphView3.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        selectedPositions[2] = position;
                    }
                });
            }
        }
        updateVisibility();
    }

    /**
     * Same flow as bindGraph1 for item C00809, slot 3, graphModels4 and the cholesterol_neutral
     * label.
     */
    private void bindGraph4() {

        MyBodyDetailModel.RS.MyBodyData data = null;
        for (MyBodyDetailModel.RS.MyBodyData d : allDataList) {
            if ("C00809".equals(d.itmCd)) data = d;
        }

        if (data == null || data.dataList.isEmpty()) {
            emptyLayout4.setVisibility(View.VISIBLE);
            graphLayout4.setVisibility(View.GONE);
        } else {
            emptyLayout4.setVisibility(View.GONE);
            graphLayout4.setVisibility(View.VISIBLE);
            graphModels4.clear();
            for (int i = 0; i < data.dataList.size(); i++) {
                if (!data.dataList.get(i).isDeleted) {
                    graphModels4.add(new GraphModel(CommonUtil.dateToStr(data.dataList.get(i).date, "yyyyMMdd"), data.dataList.get(i).chckVlNmbr));
                }
            }
            if (graphModels4.isEmpty()) {
                emptyLayout4.setVisibility(View.VISIBLE);
                graphLayout4.setVisibility(View.GONE);
            } else {
                graphView4.setTypeText(context.getResources().getString(R.string.cholesterol_neutral));
                graphView4.setUnitText(context.getResources().getString(R.string.unit_mgdl));
                graphView4.setGraphList(requestType, selectedPositions[3], graphModels4, data);
                graphView4.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (canLoadMore4) {
                            requestType = 2;
                            String currentDate = graphModels4.get(0).getDate();
                            // The trailing code C00809 ties this load to the C00809 case of
                            // onPageLoaded.
                            loadMoreData(allDataList, currentDate, "C00714","C00809");
                        }
                    }
                });
                graphView4.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        requestType = 1;
                        String date = graphModels4.get(position).getDate();
                        confirmDelete(allDataList, date, "C00714");
                    }
                });
                graphView4.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        selectedPositions[3] = position;
                    }
                });
            }
        }
        updateVisibility();
    }

    /**
     * Derives the page state from the four graph layouts; detailActivity and showPlaceholder come
     * from the superclass.
     */
    private void updateVisibility() {
        // Only when all four layouts are GONE does the page switch to the empty view; one visible
        // graph is enough for the normal view.
        if (graphLayout1.getVisibility() == View.GONE && graphLayout2.getVisibility() == View.GONE && graphLayout3.getVisibility() == View.GONE && graphLayout4.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // On the empty page the input button is shown and the right menu text is set to an
            // empty string.
            detailActivity.setInputBtnVisible(View.VISIBLE);
            detailActivity.setRightMenuOnlyVisible("");
            showPlaceholder();
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            detailActivity.setInputBtnVisible(View.GONE);
            // With data shown, the input button is hidden and the right menu shows the edit label.
            detailActivity.setRightMenuOnlyVisible(context.getResources().getString(R.string.header_right_edit));
        }
    }

    /**
     * Set by sortDataLists to the record for each item code, or null when that code is absent;
     * onItemDeleted reads them right after.
     */
    private MyBodyDetailModel.RS.MyBodyData sortedData1, sortedData2, sortedData3, sortedData4;

    /**
     * Sorts each matching record's entries in place by ascending date; the sorted lists are the
     * shared ones, so later binds see the new order too. Returns the selectedPositions array
     * itself; onItemDeleted ignores the result.
     */
    private int[] sortDataLists(List<MyBodyDetailModel.RS.MyBodyData> allData) {
        // Cleared first so an item missing from allData stays null and is skipped by
        // onItemDeleted.
        sortedData1 = sortedData2 = sortedData3 = sortedData4 = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData) {
            if ("C00806".equals(data.itmCd)) {
                sortedData1 = data;
                Collections.sort(sortedData1.dataList, dateComparator);
            }
            if ("C00807".equals(data.itmCd)) {
                sortedData2 = data;
                Collections.sort(sortedData2.dataList, dateComparator);
            }
            if ("C00808".equals(data.itmCd)) {
                sortedData3 = data;
                Collections.sort(sortedData3.dataList, dateComparator);
            }
            if ("C00809".equals(data.itmCd)) {
                sortedData4 = data;
                Collections.sort(sortedData4.dataList, dateComparator);
            }
        }
        return selectedPositions;
    }

    @Override
    protected void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> allData, String date) {
        // Sorting first makes idx follow date order.
        sortDataLists(allData);
        //그래프 별 삭제 처리
        if (sortedData1 != null) {
            // idx counts the visible entries before the current one, which matches graphModels1
            // indexes once the list is in this order.
            int idx = 0;
            for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : sortedData1.dataList) {
                if (date.equals(d.date)) {
                    d.isDeleted = true;
                    // Example: visible dates A, B, C, D with selection 3; deleting B at idx 1
                    // gives 2, still on D. Deleting A with selection 0 leaves 0 because of the
                    // greater-than-zero guard.
                    if (idx <= selectedPositions[0] && selectedPositions[0] > 0) selectedPositions[0]--;
                }
                // A just-deleted or earlier-deleted entry is not counted, so idx never includes
                // hidden points.
                if (!d.isDeleted) idx++;
            }
        }
        // Same walk for the C00807 record and slot 1.
        if (sortedData2 != null) {
            int idx = 0;
            for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : sortedData2.dataList) {
                if (date.equals(d.date)) {
                    d.isDeleted = true;
                    if (idx <= selectedPositions[1] && selectedPositions[1] > 0) selectedPositions[1]--;
                }
                if (!d.isDeleted) idx++;
            }
        }
        // Same walk for the C00808 record and slot 2.
        if (sortedData3 != null) {
            int idx = 0;
            for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : sortedData3.dataList) {
                if (date.equals(d.date)) {
                    d.isDeleted = true;
                    if (idx <= selectedPositions[2] && selectedPositions[2] > 0) selectedPositions[2]--;
                }
                if (!d.isDeleted) idx++;
            }
        }
        // Same walk for the C00809 record and slot 3.
        if (sortedData4 != null) {
            int idx = 0;
            for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : sortedData4.dataList) {
                if (date.equals(d.date)) {
                    d.isDeleted = true;
                    if (idx <= selectedPositions[3] && selectedPositions[3] > 0) selectedPositions[3]--;
                }
                if (!d.isDeleted) idx++;
            }
        }
    }

    @Override
    protected void removeDate(String date) {
        if (context instanceof MyBodyDetailActivity) {
            ((MyBodyDetailActivity) context).setIsDelete(true);
        }
        // Iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<GraphModel> it = graphModels1.iterator(); it.hasNext(); ) {
            GraphModel model = it.next();
            if (date.equals(model.getDate())) {
                it.remove();
            }
        }
        for (Iterator<GraphModel> it = graphModels2.iterator(); it.hasNext(); ) {
            GraphModel model = it.next();
            if (date.equals(model.getDate())) {
                it.remove();
            }
        }
        for (Iterator<GraphModel> it = graphModels3.iterator(); it.hasNext(); ) {
            GraphModel model = it.next();
            if (date.equals(model.getDate())) {
                it.remove();
            }
        }
        for (Iterator<GraphModel> it = graphModels4.iterator(); it.hasNext(); ) {
            GraphModel model = it.next();
            if (date.equals(model.getDate())) {
                it.remove();
            }
        }
    }

    /**
     * Orders entries by their date string parsed as an int, ascending; a date that is not an
     * integer string makes parseInt throw NumberFormatException and aborts the sort.
     */
    private final Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList> dateComparator = new Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() {
        @Override
        public int compare(MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o1, MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o2) {
            // Integer.compare gives the sign without subtracting, so very large or very small
            // values cannot overflow.
            return Integer.compare(Integer.parseInt(o1.date), Integer.parseInt(o2.date));
        }
    };
}
