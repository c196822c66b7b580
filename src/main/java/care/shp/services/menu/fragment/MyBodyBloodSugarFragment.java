/*
 * Shows two blood-sugar graphs, each built from the entries of one item code, and switches between
 * the graphs, each graph's own empty layout and a whole-screen empty layout. onCreate asks the
 * parent class for today's detail under "C00712". Results come back through onDataSet,
 * onPageLoaded and onItemDeleted, and those redraw each graph and then refreshVisibility.
 * Listeners set on each graph call requestMoreData, requestDelete or update the positions array,
 * and requestType records which kind of request came last. myBodyDataList is shared, and later
 * pages are merged into it, so every refresh reads the merged data.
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

public class MyBodyBloodSugarFragment extends MyBodyFragment {
    /**
     * Holds both graphs; refreshVisibility hides it when both graph containers are gone.
     */
    private NestedScrollView scrollView;

    /**
     * Stored by either onAttach overload; used for string resources and for the host check in
     * removeDate.
     */
    private Context context;

    private LinearLayout emptyContainer;
    private LinearLayout firstContainer;
    private LinearLayout secondContainer;
    private LinearLayout firstEmptyContainer;
    private LinearLayout secondEmptyContainer;
    private MyBodyView firstGraphView;
    private MyBodyView secondGraphView;

    /**
     * Rebuilt from non-deleted entries on every refresh. Delete positions index into these lists,
     * and their first point's date is the offset for loading more.
     */
    private List<GraphModel> firstGraphList;
    private List<GraphModel> secondGraphList;
    /**
     * Replaced by onDataSet; onPageLoaded prepends pages into the entries it holds.
     */
    private List<MyBodyDetailModel.RS.MyBodyData> myBodyDataList;
    /**
     * Set only by sortData; the refresh methods use locals with the same names instead.
     */
    private MyBodyDetailModel.RS.MyBodyData firstData;
    private MyBodyDetailModel.RS.MyBodyData secondData;

    /**
     * Starts true and becomes false after a short page; once false, scrolling that graph requests
     * nothing more.
     */
    private boolean firstHasMore;
    private boolean secondHasMore;

    /**
     * Set to 0 for the first load, 1 before a delete and 2 before loading more, then passed to
     * setGraphList on the next redraw.
     */
    private int requestType;

    /**
     * Selected point per graph, index 0 for the first and 1 for the second: set to the last entry
     * on first data, shifted by prepended pages, lowered by deletions and overwritten by the
     * select listeners.
     */
    private int[] positions = new int[2];

    /**
     * The argument bundle is empty; all state is built in the lifecycle methods.
     */
    public static MyBodyBloodSugarFragment newInstance() {
        MyBodyBloodSugarFragment fragment = new MyBodyBloodSugarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the data about to load as the first load.
        requestType = 0;
        loadDetail(CommonUtil.getTodayDate(), "C00712");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_body_blood_sugar, container, false);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_my_body_blood_sugar);

        emptyContainer = (LinearLayout) view.findViewById(R.id.layout_my_body_blood_sugar_empty);
        bodyImage = (SimpleDraweeView) view.findViewById(R.id.image_my_body_blood_sugar_empty);

        firstContainer = (LinearLayout) view.findViewById(R.id.container_my_body_blood_sugar_first_graph);
        secondContainer = (LinearLayout) view.findViewById(R.id.container_my_body_blood_sugar_second_graph);
        firstEmptyContainer = (LinearLayout) view.findViewById(R.id.layout_my_body_blood_sugar_empty_first_graph);
        secondEmptyContainer = (LinearLayout) view.findViewById(R.id.layout_my_body_blood_sugar_empty_second_graph);
        firstGraphView = (MyBodyView) view.findViewById(R.id.my_body_view_blood_sugar_first_graph);
        secondGraphView = (MyBodyView) view.findViewById(R.id.my_body_view_blood_sugar_second_graph);

        // Empty until onDataSet replaces it, so a refresh before then finds no entries.
        myBodyDataList = new ArrayList<>();
        firstGraphList = new ArrayList<>();
        secondGraphList = new ArrayList<>();

        // Both graphs start out assuming older pages exist.
        firstHasMore = true;
        secondHasMore = true;

        return view;
    }

    /**
     * Both onAttach overloads store the context, so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> detailRS, boolean isFirst) {
        // The reference is kept, not copied, so entries changed later in onPageLoaded are the
        // caller's objects.
        myBodyDataList = detailRS;
        // On first data each position points at the last entry of its code, e.g. 7 entries give
        // position 6; if a code appears twice the later match wins, and if absent the position is
        // left as it was.
        if (isFirst) {
            for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
                if ("C00810".equals(data.itmCd)) {
                    positions[0] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
                if ("C00811".equals(data.itmCd)) {
                    positions[1] = data.dataList.size() - 1;
                }
            }
        }

        // Each refresh also calls refreshVisibility, so the screen-level state follows the second
        // call.
        refreshFirstGraph();
        refreshSecondGraph();
    }

    @Override
    protected void onPageLoaded(String itmCd, List<MyBodyDetailModel.RS.MyBodyData> detailRS) {
        switch (itmCd) {
            // Only the first element of detailRS is read. Page of 8: 8 + 1 = 9 < 10, so no more
            // pages; page of 9: 10 is not below 10, so loading continues.
            case "C00810":
                // a short page means there is nothing older left to load
                if (detailRS.get(0).dataList.size() + 1 < 10) {
                    firstHasMore = false;
                }
                MyBodyDetailModel.RS.MyBodyData firstNewData = null;
                for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
                    if ("C00810".equals(data.itmCd)) {
                        firstNewData = data;
                    }
                }
                // Older entries go in front, so moving the position by the page size keeps the
                // same entry selected: position 6 plus a page of 9 gives 15.
                positions[0] += detailRS.get(0).dataList.size();
                // Puts the page in front of the list held in myBodyDataList, so the next refresh
                // sees the loaded page.
                firstNewData.dataList.addAll(0, detailRS.get(0).dataList);
                refreshFirstGraph();
                break;
            case "C00811":
                // Same short-page rule as the first graph.
                if (detailRS.get(0).dataList.size() + 1 < 10) {
                    secondHasMore = false;
                }
                MyBodyDetailModel.RS.MyBodyData secondNewData = null;
                for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
                    if ("C00811".equals(data.itmCd)) {
                        secondNewData = data;
                    }
                }
                // Same shift as the first graph, applied to the second position.
                positions[1] += detailRS.get(0).dataList.size();
                secondNewData.dataList.addAll(0, detailRS.get(0).dataList);
                refreshSecondGraph();
                break;
            // Pages for any other item code are ignored.
            default:
                break;
        }
    }

    private void refreshFirstGraph() {
        // Last entry with the code wins if it appears more than once.
        MyBodyDetailModel.RS.MyBodyData firstData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
            if ("C00810".equals(data.itmCd)) {
                firstData = data;
            }
        }

        // No entry for the code and an entry with an empty list both show the per-graph empty
        // layout.
        if (firstData == null || firstData.dataList.isEmpty()) {
            firstEmptyContainer.setVisibility(View.VISIBLE);
            firstContainer.setVisibility(View.GONE);
        } else {
            firstEmptyContainer.setVisibility(View.GONE);
            firstContainer.setVisibility(View.VISIBLE);

            // Deleted entries are skipped, so graph indexes can differ from dataList indexes:
            // entries A, B (deleted), C give points A, C, and graph position 1 is C.
            firstGraphList.clear();
            for (int i = 0; i < firstData.dataList.size(); i++) {
                if (!firstData.dataList.get(i).isDeleted) {
                    firstGraphList.add(new GraphModel(CommonUtil.dateToStr(firstData.dataList.get(i).date, "yyyyMMdd"), firstData.dataList.get(i).chckVlNmbr));
                }
            }

            // If every entry is marked deleted, the graph falls back to its empty layout, as with
            // no data.
            if (!firstGraphList.isEmpty()) {
                firstGraphView.setTypeText(context.getResources().getString(R.string.my_body_blood_sugar_fasting));
                firstGraphView.setUnitText(context.getResources().getString(R.string.common_mg));
                // The view receives the last request type and this graph's selected position.
                firstGraphView.setGraphList(requestType, positions[0], firstGraphList, firstData);
                // Listeners are replaced on every refresh, so they always capture the current
                // lists.
                firstGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (firstHasMore) {
                            requestType = 2;
                            // The first graph point's date is sent as the offset for the next page
                            // of this item code.
                            String offsetDate = firstGraphList.get(0).getDate();
                            requestMoreData(myBodyDataList, offsetDate, "C00712", "C00810");
                        }
                    }
                });
                firstGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        // The position indexes firstGraphList, so its date names the entry to
                        // delete.
                        requestType = 1;
                        String deleteDate = firstGraphList.get(position).getDate();
                        requestDelete(myBodyDataList, deleteDate, "C00712");
                    }
                });
                firstGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        // Recorded so the next redraw passes the same selection back to the view.
                        positions[0] = position;
                    }
                });
            } else {
                firstEmptyContainer.setVisibility(View.VISIBLE);
                firstContainer.setVisibility(View.GONE);
            }
        }

        // Runs after every first-graph redraw, even when the graph ended up empty.
        refreshVisibility();
    }

    private void refreshSecondGraph() {
        // Same lookup, empty handling and rebuild as the first graph, for the second item code.
        MyBodyDetailModel.RS.MyBodyData secondData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : myBodyDataList) {
            if ("C00811".equals(data.itmCd)) {
                secondData = data;
            }
        }

        if (secondData == null || secondData.dataList.isEmpty()) {
            secondEmptyContainer.setVisibility(View.VISIBLE);
            secondContainer.setVisibility(View.GONE);
        } else {
            secondEmptyContainer.setVisibility(View.GONE);
            secondContainer.setVisibility(View.VISIBLE);

            secondGraphList.clear();
            for (int i = 0; i < secondData.dataList.size(); i++) {
                if (!secondData.dataList.get(i).isDeleted) {
                    secondGraphList.add(new GraphModel(CommonUtil.dateToStr(secondData.dataList.get(i).date, "yyyyMMdd"), secondData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!secondGraphList.isEmpty()) {
                // The second graph uses a different unit string resource from the first.
                secondGraphView.setTypeText(context.getResources().getString(R.string.my_body_blood_sugar_two_hour_after));
                secondGraphView.setUnitText(context.getResources().getString(R.string.common_mgdl));
                secondGraphView.setGraphList(requestType, positions[1], secondGraphList, secondData);
                // Loads more for the second item code only, under the same parent code.
                secondGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData() {
                    @Override
                    public void onScrollChange() {
                        if (secondHasMore) {
                            requestType = 2;
                            String offsetDate = secondGraphList.get(0).getDate();
                            requestMoreData(myBodyDataList, offsetDate, "C00712", "C00811");
                        }
                    }
                });
                // Position indexes secondGraphList, not the raw entry list.
                secondGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener() {
                    @Override
                    public void onMyBodyDelete(int position) {
                        requestType = 1;
                        String deleteDate = secondGraphList.get(position).getDate();
                        requestDelete(myBodyDataList, deleteDate, "C00712");
                    }
                });
                // Keeps the second graph's selection in positions[1].
                secondGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener() {
                    @Override
                    public void onMyBodySelect(int position) {
                        positions[1] = position;
                    }
                });
            } else {
                secondEmptyContainer.setVisibility(View.VISIBLE);
                secondContainer.setVisibility(View.GONE);
            }
        }

        refreshVisibility();
    }

    /**
     * The whole-screen empty state applies only when both graph containers are GONE; one visible
     * graph is enough to show the scroll view.
     */
    private void refreshVisibility() {
        if (firstContainer.getVisibility() == View.GONE && secondContainer.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // In the empty state the host's input button shows and the right menu text is cleared;
            // otherwise the button hides and the menu shows the delete-all string.
            detailActivity.setInputBtnVisible(View.VISIBLE);
            detailActivity.setRightMenuOnlyVisible("");
            showPlaceholder();
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            detailActivity.setInputBtnVisible(View.GONE);
            detailActivity.setRightMenuOnlyVisible(context.getResources().getString(R.string.common_all_delete));
        }
    }

    /**
     * Parses each date as an int and sorts ascending; a yyyyMMdd value sorts numerically in
     * calendar order, and a non-numeric date makes parseInt throw NumberFormatException.
     */
    private final Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList> dateComparator = new Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() {
        @Override
        public int compare(MyBodyDetailModel.RS.MyBodyData.MyBodyDataList a, MyBodyDetailModel.RS.MyBodyData.MyBodyDataList b) {
            return Integer.compare(Integer.parseInt(a.date), Integer.parseInt(b.date));
        }
    };

    /**
     * Sorts each matching entry list in place and stores it in a field; the return value is the
     * positions array itself, unchanged.
     */
    private int[] sortData(List<MyBodyDetailModel.RS.MyBodyData> detailRS) {
        for (MyBodyDetailModel.RS.MyBodyData data : detailRS) {
            if ("C00810".equals(data.itmCd)) {
                firstData = data;
                Collections.sort(firstData.dataList, dateComparator);
            }
            if ("C00811".equals(data.itmCd)) {
                secondData = data;
                Collections.sort(secondData.dataList, dateComparator);
            }
        }
        return positions;
    }

    /**
     * Marks entries whose date equals deleteDate as deleted rather than removing them, so the next
     * refresh drops them from the graph; each match lowers that graph's position by one, e.g. 4
     * becomes 3, and duplicate dates lower it once per match.
     */
    @Override
    protected void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> detailRS, String deleteDate) {
        // A code missing from detailRS leaves firstData or secondData as before, or null, in
        // which case its loop below is skipped.
        sortData(detailRS);
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : firstData == null
                ? new ArrayList<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() : firstData.dataList) {
            if (deleteDate.equals(d.date)) {
                d.isDeleted = true;
                positions[0]--;
            }
        }
        // The same marking and decrement for the second graph.
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList d : secondData == null
                ? new ArrayList<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>() : secondData.dataList) {
            if (deleteDate.equals(d.date)) {
                d.isDeleted = true;
                positions[1]--;
            }
        }
    }

    /**
     * Removes every graph point with the given date from both graph lists; the entry lists and
     * positions are left untouched, and the iterator's remove avoids a
     * ConcurrentModificationException.
     */
    @Override
    protected void removeDate(String date) {
        // The cast runs only when the host is that activity; instanceof is false for a null
        // context.
        if (context instanceof MyBodyDetailActivity) {
            ((MyBodyDetailActivity) context).setIsDelete(true);
        }
        Iterator<GraphModel> first = firstGraphList.iterator();
        while (first.hasNext()) {
            if (date.equals(first.next().getDate())) {
                first.remove();
            }
        }

        // The same removal for the second graph list.
        Iterator<GraphModel> second = secondGraphList.iterator();
        while (second.hasNext()) {
            if (date.equals(second.next().getDate())) {
                second.remove();
            }
        }
    }
}
