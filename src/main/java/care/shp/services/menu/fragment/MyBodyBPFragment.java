/*
 * Shows blood-pressure history as two MyBodyView graphs, one for records coded C00812 and one for
 * C00813, using the loading, paging and deleting helpers of MyBodyFragment. onCreate requests the
 * detail data for today. onDataSet and onPageLoaded feed records into bodyDataList2, and the two
 * update methods turn the entries that are not deleted into GraphModel lists. They hand these to
 * each view together with a request type and a remembered selection index. Each view's callbacks
 * set requestType and call the base class to page more data or confirm a delete. onItemDeleted and
 * removeDate then mark and drop the deleted date in both series, and updateVisibility switches
 * between the graphs and the no-data layout.
 */
package care.shp.services.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MyBodyBPFragment extends MyBodyFragment {

    private NestedScrollView scrollContainer;
    private LinearLayout noDataContainer, systolicContainer, diastolicContainer,
            systolicEmptyLayout, diastolicEmptyLayout;
    private MyBodyView systolicView, diastolicView;

    /**
     * 0 on first load, so the views select the newest point and scroll right; 1 after a delete; 2
     * after a paging request. Both views share it, so the last action from either one decides how
     * both rebuild.
     */
    private int requestType;
    /**
     * Cleared once a page comes back short. Until then, reaching the left edge requests another
     * page.
     */
    private boolean hasMoreSystolic, hasMoreDiastolic;
    /**
     * Selected point index per series: [0] for C00812 and [1] for C00813. It is passed to
     * setGraphList for request types other than 0, which falls back to the newest point if the
     * index is out of range.
     */
    private int[] lastIndices = new int[2];

    private Context context;

    /**
     * Latest record list from the base class. Paging appends new entries into the records it
     * holds.
     */
    private List<MyBodyDetailModel.RS.MyBodyData> bodyDataList2;
    private MyBodyDetailModel.RS.MyBodyData systolicRecord, diastolicRecord;
    /**
     * These lists are not cleared here, so they keep growing across update calls. setGraphList
     * dedupes and sorts them in place, and removeDate drops deleted dates from them.
     */
    private List<GraphModel> systolicGraphs, diastolicGraphs;

    public static MyBodyBPFragment newInstance() {
        Bundle args = new Bundle();

        MyBodyBPFragment fragment = new MyBodyBPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestType = 0;
        // C00713 is the code passed for both series in the load, page and delete calls here.
        loadDetail(CommonUtil.getTodayDate(), "C00713");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mybp, container, false);

        scrollContainer = (NestedScrollView) view.findViewById(R.id.scroll_view);
        noDataContainer = (LinearLayout) view.findViewById(R.id.ll_no_data);
        bodyImage = (SimpleDraweeView) view.findViewById(R.id.iv_female_body);
        systolicContainer = (LinearLayout) view.findViewById(R.id.ll_systolic_container);
        diastolicContainer = (LinearLayout) view.findViewById(R.id.ll_diastolic_container);
        systolicEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_systolic_empty);
        diastolicEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_diastolic_empty);
        diastolicView = (MyBodyView) view.findViewById(R.id.mybody_diastolic_view);
        systolicView = (MyBodyView) view.findViewById(R.id.mybody_systolic_view);

        // The graph lists and paging flags are created here, so the update methods need
        // onCreateView to have run first.
        bodyDataList2 = new ArrayList<>();
        systolicGraphs = new ArrayList<>();
        diastolicGraphs = new ArrayList<>();
        hasMoreSystolic = true;
        hasMoreDiastolic = true;

        return view;
    }

    /**
     * Both overloads keep the host, so context is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> list, boolean setPosition) {
        this.bodyDataList2 = list;

        // With setPosition, each series' selection moves to its last entry. If several records
        // share a code, the last one wins, as in the update methods.
        if (setPosition) {
            for (MyBodyDetailModel.RS.MyBodyData data : bodyDataList2) {
                if ("C00812".equals(data.itmCd))
                    lastIndices[0] = data.dataList.size() - 1;
            }
            for (MyBodyDetailModel.RS.MyBodyData data : bodyDataList2) {
                if ("C00813".equals(data.itmCd))
                    lastIndices[1] = data.dataList.size() - 1;
            }
        }
        updateSystolicView();
        updateDiastolicView();
    }

    @Override
    protected void onPageLoaded(String itmCd, List<MyBodyDetailModel.RS.MyBodyData> list) {
        switch (itmCd) {
            case "C00812":
                // A page of n entries ends paging when n + 1 < 10: 8 entries give 9 and stop
                // paging, while 9 give 10 and keep it going.
                if (list.get(0).dataList.size() + 1 < 10)
                    hasMoreSystolic = false;

                // Needs a C00812 record already in bodyDataList2 and a non-empty page list. The
                // page is appended to that record and converted by the rebuild below.
                MyBodyDetailModel.RS.MyBodyData data = null;
                for (MyBodyDetailModel.RS.MyBodyData mbData : bodyDataList2) {
                    if ("C00812".equals(mbData.itmCd))
                        data = mbData;
                }

                // Shifts the selection by the page size so it stays on the same entry when the new
                // points sort ahead of it.
                lastIndices[0] += list.get(0).dataList.size();

                data.dataList.addAll(list.get(0).dataList);

                updateSystolicView();
                break;
            case "C00813":
                // Same paging rule and index shift as the systolic case, applied to the C00813
                // series.
                if (list.get(0).dataList.size() + 1 < 10)
                    hasMoreDiastolic = false;

                MyBodyDetailModel.RS.MyBodyData data2 = null;
                for (MyBodyDetailModel.RS.MyBodyData mbData : bodyDataList2) {
                    if ("C00813".equals(mbData.itmCd))
                        data2 = mbData;
                }

                lastIndices[1] += list.get(0).dataList.size();
                data2.dataList.addAll(list.get(0).dataList);

                updateDiastolicView();
                break;
        }
    }

    private void updateSystolicView() {
        // Keeps the last record coded C00812.
        MyBodyDetailModel.RS.MyBodyData systolic = null;
        for (MyBodyDetailModel.RS.MyBodyData data : bodyDataList2) {
            if ("C00812".equals(data.itmCd))
                systolic = data;
        }
        // If there is no record or it has no entries, this series shows its empty layout.
        if (systolic == null || systolic.dataList.isEmpty()) {
            systolicEmptyLayout.setVisibility(View.VISIBLE);
            systolicContainer.setVisibility(View.GONE);
        } else {
            systolicEmptyLayout.setVisibility(View.GONE);
            systolicContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < systolic.dataList.size(); i++) {
                // Deleted entries are skipped. Dates are reformatted to yyyyMMdd so that
                // MyBodyView can parse them as ints.
                if (!systolic.dataList.get(i).isDeleted) {
                    systolicGraphs.add(new GraphModel(
                            CommonUtil.dateToStr(systolic.dataList.get(i).date, "yyyyMMdd"),
                            systolic.dataList.get(i).chckVlNmbr
                    ));
                }
            }

            if (!systolicGraphs.isEmpty()) {
                systolicView.setTypeText(context.getResources().getString(R.string.body_systolic));
                systolicView.setUnitText(context.getResources().getString(R.string.mmHg_unit));
                // setGraphList dedupes and sorts systolicGraphs in place, so index 0 below is the
                // earliest date and pos indexes this same order.
                systolicView.setGraphList(requestType, lastIndices[0], systolicGraphs, systolic);
                systolicView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        // A request is made only on a left-edge release while more pages remain,
                        // and it is keyed on the earliest date shown.
                        if (hasMoreSystolic) {
                            requestType = 2;
                            String pageDate = systolicGraphs.get(0).getDate();
                            loadMoreData(bodyDataList2, pageDate, "C00713", "C00812");
                        }
                    }
                });
                systolicView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int pos) {
                        // requestType 1 makes the rebuild after the delete reselect
                        // lastIndices[0], which onItemDeleted lowers.
                        requestType = 1;
                        String delDate = systolicGraphs.get(pos).getDate();
                        confirmDelete(bodyDataList2, delDate, "C00713");
                    }
                });
                systolicView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int pos) {
                        // Remembered so that a later rebuild keeps this point selected.
                        lastIndices[0] = pos;
                    }
                });
            } else {
                // Every entry is deleted and systolicGraphs holds nothing from earlier calls, so
                // the series shows as empty.
                systolicEmptyLayout.setVisibility(View.VISIBLE);
                systolicContainer.setVisibility(View.GONE);
            }
        }

        // Runs after each series update so the screen-level state reflects both containers.
        updateVisibility();
    }

    /**
     * Mirrors updateSystolicView for the C00813 series, using lastIndices[1] and hasMoreDiastolic.
     */
    private void updateDiastolicView() {
        MyBodyDetailModel.RS.MyBodyData diastolic = null;
        for (MyBodyDetailModel.RS.MyBodyData data : bodyDataList2) {
            if ("C00813".equals(data.itmCd))
                diastolic = data;
        }
        if (diastolic == null || diastolic.dataList.isEmpty()) {
            diastolicEmptyLayout.setVisibility(View.VISIBLE);
            diastolicContainer.setVisibility(View.GONE);
        } else {
            diastolicEmptyLayout.setVisibility(View.GONE);
            diastolicContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < diastolic.dataList.size(); i++) {
                if (!diastolic.dataList.get(i).isDeleted) {
                    diastolicGraphs.add(new GraphModel(
                            CommonUtil.dateToStr(diastolic.dataList.get(i).date, "yyyyMMdd"),
                            diastolic.dataList.get(i).chckVlNmbr
                    ));
                }
            }
            if (!diastolicGraphs.isEmpty()) {
                diastolicView.setTypeText(context.getResources().getString(R.string.body_diastolic));
                diastolicView.setUnitText(context.getResources().getString(R.string.mmHg_unit));
                diastolicView.setGraphList(requestType, lastIndices[1], diastolicGraphs, diastolic);

                diastolicView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (hasMoreDiastolic) {
                            requestType = 2;
                            String pageDate = diastolicGraphs.get(0).getDate();
                            loadMoreData(bodyDataList2, pageDate, "C00713", "C00813");
                        }
                    }
                });

                diastolicView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int pos) {
                        requestType = 1;
                        String delDate = diastolicGraphs.get(pos).getDate();
                        confirmDelete(bodyDataList2, delDate, "C00713");
                    }
                });
                diastolicView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int pos) {
                        lastIndices[1] = pos;
                    }
                });
            } else {
                diastolicEmptyLayout.setVisibility(View.VISIBLE);
                diastolicContainer.setVisibility(View.GONE);
            }
        }

        updateVisibility();
    }

    private void updateVisibility() {
        // Only when both series are hidden does the screen switch to the no-data layout, show the
        // input button and clear the right menu text. Otherwise the right menu carries the input
        // label.
        if (systolicContainer.getVisibility() == View.GONE
                && diastolicContainer.getVisibility() == View.GONE) {
            scrollContainer.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.VISIBLE);
            detailActivity.setInputBtnVisible(View.VISIBLE);
            detailActivity.setRightMenuOnlyVisible("");
            showPlaceholder();
        } else {
            scrollContainer.setVisibility(View.VISIBLE);
            noDataContainer.setVisibility(View.GONE);
            detailActivity.setInputBtnVisible(View.GONE);
            detailActivity.setRightMenuOnlyVisible(context.getResources().getString(R.string.input));
        }
    }

    @Override
    protected void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> list, String delDate) {
        // Finds both records again in the new list and sorts their entries by numeric date before
        // marking them.
        sortRecords(list);

        // Any entry in either series whose date equals delDate is flagged deleted, so one delete
        // removes that date from both graphs. Each match lowers that series' selected index by
        // one.
        if (systolicRecord != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList data : systolicRecord.dataList) {
            if (delDate.equals(data.date)) {
                data.isDeleted = true;
                lastIndices[0]--;
            }
        }
        if (diastolicRecord != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList data : diastolicRecord.dataList) {
            if (delDate.equals(data.date)) {
                data.isDeleted = true;
                lastIndices[1]--;
            }
        }
    }

    @Override
    protected void removeDate(String delDate) {
        // Tells the host activity that a delete happened, when the host is MyBodyDetailActivity.
        if (context instanceof MyBodyDetailActivity)
            ((MyBodyDetailActivity) context).setIsDelete(true);

        // Drops graph points by date from both series, matching onItemDeleted. Using the Iterator
        // allows removal during the loop.
        Iterator<GraphModel> iterator1 = systolicGraphs.iterator();
        while (iterator1.hasNext()) {
            GraphModel model = iterator1.next();

            if (delDate.equals(model.getDate()))
                iterator1.remove();
        }

        Iterator<GraphModel> iterator2 = diastolicGraphs.iterator();
        while (iterator2.hasNext()) {
            GraphModel model = iterator2.next();

            if (delDate.equals(model.getDate()))
                iterator2.remove();
        }
    }

    /**
     * As side effects, stores the C00812 and C00813 records in systolicRecord and diastolicRecord
     * and sorts their entries in place.
     */
    private int[] sortRecords(List<MyBodyDetailModel.RS.MyBodyData> list) {
        for (MyBodyDetailModel.RS.MyBodyData bodyData : list) {
            if ("C00812".equals(bodyData.itmCd)) {
                systolicRecord = bodyData;
                Collections.sort(systolicRecord.dataList, dateComparator);
            }
            if ("C00813".equals(bodyData.itmCd)) {
                diastolicRecord = bodyData;
                Collections.sort(diastolicRecord.dataList, dateComparator);
            }
        }
        return lastIndices;
    }

    /**
     * Orders entries by date parsed as an int; a non-numeric date throws NumberFormatException.
     */
    private final Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList> dateComparator =
            new Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() {
                @Override
                public int compare(MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o1, MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o2) {
                    return Integer.compare(Integer.parseInt(o1.date), Integer.parseInt(o2.date));
                }
            };
}
