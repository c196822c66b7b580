/*
 * Builds a screen of seven trend graphs, one per item code, from a single detail response; each
 * graph has its own empty placeholder, paging flag and selected index. onCreate requests the
 * detail under code C00711. onDataSet then stores the response in allData and rebuilds every
 * graph, while onPageLoaded appends one extra page to a single code's entry and rebuilds only that
 * graph. Each update method drops rows flagged isDeleted, feeds the rest to its MyBodyView and
 * registers scroll, delete and select callbacks, which write back into requestType and
 * lastIndexes. Deletion runs in two steps: onItemDeleted sorts and flags matching rows, and
 * removeDate drops the date from the graph lists. refreshVisibility runs after every rebuild and
 * replaces the whole scroll area with one empty layout once all seven graph layouts are hidden.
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

/**
 * Slots pair with item codes the same way in every method. First is C00801, second C00804, third
 * C00803, fourth C00805, fifth C00820, seventh C00827 using lastIndexes[5], and sixth C00828 using
 * lastIndexes[6]. Keep this pairing intact when editing any one of the repeated blocks.
 */
public class MyBodyObesityFragment extends MyBodyFragment
{
    /**
     * Container that holds all graph sections; refreshVisibility hides it as a whole when no graph
     * layout is visible.
     */
    private NestedScrollView scrollView;
    /**
     * Screen-wide empty layout, shown in place of scrollView only when every graph layout is GONE.
     */
    private LinearLayout emptyLayout;
    /**
     * Per-slot placeholders; each update method makes a placeholder VISIBLE exactly when it hides
     * the matching graph layout, and the reverse.
     */
    private LinearLayout firstEmptyLayout;
    private LinearLayout secondEmptyLayout;
    private LinearLayout thirdEmptyLayout;
    private LinearLayout fourthEmptyLayout;
    private LinearLayout fifthEmptyLayout;
    private LinearLayout sixthEmptyLayout;
    private LinearLayout seventhEmptyLayout;
    /**
     * Per-slot graph containers; their visibility is the only thing refreshVisibility reads, so
     * any new code that hides a graph must set these layouts too.
     */
    private LinearLayout firstGraphLayout;
    private LinearLayout secondGraphLayout;
    private LinearLayout thirdGraphLayout;
    private LinearLayout fourthGraphLayout;
    private LinearLayout fifthGraphLayout;
    private LinearLayout sixthGraphLayout;
    private LinearLayout seventhGraphLayout;
    /**
     * Graph views fed by the update methods; each one receives the filtered point list together
     * with the raw entry for its code.
     */
    private MyBodyView firstGraphView;
    private MyBodyView secondGraphView;
    private MyBodyView thirdGraphView;
    private MyBodyView fourthGraphView;
    private MyBodyView fifthGraphView;
    private MyBodyView sixthGraphView;
    private MyBodyView seventhGraphView;
    /**
     * Entries cached by sortDataLists, one per code. A reference is kept between calls, so it
     * stays set even if a later response omits that code.
     */
    private MyBodyDetailModel.RS.MyBodyData thirdData;
    private MyBodyDetailModel.RS.MyBodyData firstData;
    private MyBodyDetailModel.RS.MyBodyData secondData;
    private MyBodyDetailModel.RS.MyBodyData fourthData;
    private MyBodyDetailModel.RS.MyBodyData fifthData;
    private MyBodyDetailModel.RS.MyBodyData sixthData;
    private MyBodyDetailModel.RS.MyBodyData seventhData;
    /**
     * Non-deleted points for each slot, rebuilt from scratch on every update. The scroll and
     * delete callbacks index into these lists, so view positions count visible points only.
     */
    private List<GraphModel> firstGraphList;
    private List<GraphModel> secondGraphList;
    private List<GraphModel> thirdGraphList;
    private List<GraphModel> fourthGraphList;
    private List<GraphModel> fifthGraphList;
    private List<GraphModel> sixthGraphList;
    private List<GraphModel> seventhGraphList;
    /**
     * Current response. onDataSet replaces it by reference, and onPageLoaded appends pages into
     * its entries in place.
     */
    private List<MyBodyDetailModel.RS.MyBodyData> allData;
    /**
     * Paging flags, set to true in onCreateView. A slot's flag is cleared once a page of fewer
     * than nine rows arrives; after that, the slot's scroll callback does nothing.
     */
    private boolean firstCanLoadMore;
    private boolean secondCanLoadMore;
    private boolean thirdCanLoadMore;
    private boolean fourthCanLoadMore;
    private boolean fifthCanLoadMore;
    private boolean sixthCanLoadMore;
    private boolean seventhCanLoadMore;
    /**
     * One index per slot, ordered C00801, C00804, C00803, C00805, C00820, C00827, C00828. Each
     * value is seeded as size-1 on the first request, raised by the page length on each extra
     * page, overwritten by the view's selection and lowered by one per deleted match. It is handed
     * to setGraphList as the position argument.
     */
    private int[] lastIndexes = new int[7];
    /**
     * Mode passed to every setGraphList call: 0 on creation, 1 just before a delete confirmation,
     * 2 before a paging request. It is never reset, so a later rebuild reuses whichever mode was
     * set last.
     */
    private int requestType;
    /**
     * Host context captured in onAttach; it is used for string lookups and for the activity type
     * check in removeDate.
     */
    private Context context;

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null even though no arguments
     * are read in this class.
     */
    public static MyBodyObesityFragment newInstance()
    {
        MyBodyObesityFragment myBodyObesityFragment = new MyBodyObesityFragment();
        Bundle args = new Bundle();
        myBodyObesityFragment.setArguments(args);
        return myBodyObesityFragment;
    }

    /**
     * Starts the initial detail load in mode 0 before any view exists. The response handlers touch
     * layouts and lists created in onCreateView, so they rely on the view being built by the time
     * results arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestType = 0;
        loadDetail(CommonUtil.getTodayDate(), "C00711");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(2131427417, container, false);

        // Initialize
        scrollView = (NestedScrollView) rootView.findViewById(R.id.my_body_detail_scrollview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_empty);
        // bodyImage is not declared in this class; it is an inherited field filled from this
        // layout.
        bodyImage = (SimpleDraweeView) rootView.findViewById(R.id.my_body_detail_body_image);
        firstGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_1_graph);
        secondGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_2_graph);
        thirdGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_3_graph);
        fourthGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_4_graph);
        fifthGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_5_graph);
        seventhGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_7_graph);
        sixthGraphLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_6_graph);
        firstEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_1_empty);
        secondEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_2_empty);
        thirdEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_3_empty);
        fourthEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_4_empty);
        fifthEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_5_empty);
        seventhEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_7_empty);
        sixthEmptyLayout = (LinearLayout) rootView.findViewById(R.id.my_body_detail_6_empty);
        firstGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_1);
        secondGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_2);
        thirdGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_3);
        fourthGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_4);
        fifthGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_5);
        sixthGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_6);
        seventhGraphView = (MyBodyView) rootView.findViewById(R.id.my_body_view_7);
        // Fresh lists and paging flags are created with every view, so recreating the view
        // discards accumulated points and re-enables paging for all slots. lastIndexes is not
        // reset here. allData stays an empty list until onDataSet swaps in the response.
        allData = new ArrayList<>();
        firstGraphList = new ArrayList<>();
        secondGraphList = new ArrayList<>();
        thirdGraphList = new ArrayList<>();
        fourthGraphList = new ArrayList<>();
        fifthGraphList = new ArrayList<>();
        sixthGraphList = new ArrayList<>();
        seventhGraphList = new ArrayList<>();
        firstCanLoadMore = true;
        secondCanLoadMore = true;
        thirdCanLoadMore = true;
        fourthCanLoadMore = true;
        fifthCanLoadMore = true;
        sixthCanLoadMore = true;
        seventhCanLoadMore = true;

        return rootView;
    }

    /**
     * Deprecated attach path for the Activity overload. Both overloads store the host, so context
     * is set whichever callback the framework delivers.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(android.content.Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Stores the response and rebuilds all seven graphs. Only on the first request does it seed
     * lastIndexes from each code's row count. For example, a code whose dataList holds 12 rows
     * gives 11, and an empty list gives -1. A code absent from the response leaves its slot at the
     * previous value, 0 initially.
     */
    @Override
    protected void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> myBodyData, boolean isFirstRequest)
    {
        // Keeps the caller's list itself rather than a copy, so appends made later by onPageLoaded
        // change the entries shared with the caller.
        allData = myBodyData;
        if (isFirstRequest)
        {
            // Seven loops, one per slot, none of which breaks. If a code appears more than once,
            // the last matching entry decides the index.
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00801".equals(data.itmCd))
                {
                    lastIndexes[0] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00804".equals(data.itmCd))
                {
                    lastIndexes[1] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00803".equals(data.itmCd))
                {
                    lastIndexes[2] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00805".equals(data.itmCd))
                {
                    lastIndexes[3] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00820".equals(data.itmCd))
                {
                    lastIndexes[4] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00827".equals(data.itmCd))
                {
                    lastIndexes[5] = data.dataList.size() - 1;
                }
            }
            for (MyBodyDetailModel.RS.MyBodyData data : allData)
            {
                if ("C00828".equals(data.itmCd))
                {
                    lastIndexes[6] = data.dataList.size() - 1;
                }
            }
        }
        // Every update ends with refreshVisibility, so the screen-wide empty state is settled by
        // the final call, after all seven layouts are set. Calling seventh before sixth does not
        // change that outcome.
        updateFirstGraph();
        updateSecondGraph();
        updateThirdGraph();
        updateFourthGraph();
        updateFifthGraph();
        updateSeventhGraph();
        updateSixthGraph();
    }

    /**
     * Merges one extra page into the stored entry for itmCd and rebuilds only that slot's graph.
     * Only the first element of myBodyData is read, and an itmCd that matches no case is ignored.
     */
    @Override
    protected void onPageLoaded(String itmCd, List<MyBodyDetailModel.RS.MyBodyData> myBodyData)
    {
        // Stays null unless allData holds an entry for the code; the lookups below assign it by
        // the last match.
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        switch (itmCd)
        {
            case "C00801":
            {
                // Paging stops once a page has fewer than nine rows. With 8 rows, 8 + 1 = 9 is
                // below 10 and the flag is cleared; with 9 rows the sum is 10 and paging stays on.
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    firstCanLoadMore = false;
                }
                // Finds the stored entry for this code; the page is appended to that entry's own
                // list, not to a copy.
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00801".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                // The slot index grows by the number of appended rows. For example, 11 with a
                // 9-row page becomes 20 before the rebuild passes it to setGraphList.
                lastIndexes[0] = lastIndexes[0] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateFirstGraph();
                break;
            }
            // Same steps for C00804: second flag, lastIndexes[1], second graph.
            case "C00804":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    secondCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00804".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[1] = lastIndexes[1] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateSecondGraph();
                break;
            }
            // Same steps for C00803: third flag, lastIndexes[2], third graph.
            case "C00803":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    thirdCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00803".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[2] = lastIndexes[2] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateThirdGraph();
                break;
            }
            // Same steps for C00805: fourth flag, lastIndexes[3], fourth graph.
            case "C00805":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    fourthCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00805".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[3] = lastIndexes[3] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateFourthGraph();
                break;
            }
            // Same steps for C00820: fifth flag, lastIndexes[4], fifth graph.
            case "C00820":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    fifthCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00820".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[4] = lastIndexes[4] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateFifthGraph();
                break;
            }
            // C00827 clears the seventh flag and moves lastIndexes[5], which matches the
            // seventh-view and slot-5 pairing used in onDataSet and onItemDeleted.
            case "C00827":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    seventhCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00827".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[5] = lastIndexes[5] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateSeventhGraph();
                break;
            }
            // C00828 clears the sixth flag, moves lastIndexes[6] and rebuilds the sixth view.
            case "C00828":
            {
                if (myBodyData.get(0).dataList.size() + 1 < 10)
                {
                    sixthCanLoadMore = false;
                }
                for (MyBodyDetailModel.RS.MyBodyData data : allData)
                {
                    if ("C00828".equals(data.itmCd))
                    {
                        thisData = data;
                    }
                }
                lastIndexes[6] = lastIndexes[6] + myBodyData.get(0).dataList.size();
                thisData.dataList.addAll(myBodyData.get(0).dataList);
                updateSixthGraph();
                break;
            }
        }
    }

    /**
     * Rebuilds the C00801 graph. The section is shown only when the code is present, its list is
     * non-empty and at least one row is not flagged isDeleted; otherwise the placeholder is shown.
     * On success it passes labels, requestType and lastIndexes[0] to the view and registers fresh
     * callbacks that read the newly rebuilt firstGraphList.
     */
    private void updateFirstGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00801".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            firstEmptyLayout.setVisibility(View.GONE);
            firstGraphLayout.setVisibility(View.VISIBLE);
            // Cleared before refilling, so repeated updates do not stack duplicate points.
            firstGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                // Rows flagged by onItemDeleted are skipped, so view positions count remaining
                // rows only. For example, rows 0 to 4 with row 2 flagged give four points, and
                // position 2 then maps to row 3.
                if (!thisData.dataList.get(i).isDeleted)
                {
                    firstGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!firstGraphList.isEmpty())
            {
                // String lookups go through context, so this path needs the fragment attached.
                firstGraphView.setTypeText(context.getResources().getString(2131624680));
                firstGraphView.setUnitText(context.getResources().getString(2131624367));
                // The view receives both the filtered points and the raw entry, including its
                // flagged rows.
                firstGraphView.setGraphList(requestType, lastIndexes[0], firstGraphList, thisData);
                // On scroll, requests more C00801 data keyed on the first point's date, with the
                // rebuild marked as mode 2. Once firstCanLoadMore is false, nothing is sent.
                firstGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (firstCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = firstGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00801");
                        }
                    }
                });
                // position indexes firstGraphList, not the raw dataList. Mode 1 is set before
                // confirmDelete, so any later rebuild passes 1 to setGraphList.
                firstGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = firstGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                // Remembers the chosen point so the next rebuild hands it back as the position
                // argument.
                firstGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        lastIndexes[0] = selectPosition;
                    }
                });
            }
            else
            {
                // The entry exists but every row is flagged deleted, so the section is hidden.
                firstEmptyLayout.setVisibility(View.VISIBLE);
                firstGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // No C00801 entry, or one with an empty list.
            firstEmptyLayout.setVisibility(View.VISIBLE);
            firstGraphLayout.setVisibility(View.GONE);
        }
        // Recomputes the screen-wide empty state now that this slot's visibility may have changed.
        refreshVisibility();
    }

    /**
     * Same flow as updateFirstGraph for C00804, using secondGraphList, secondCanLoadMore and
     * lastIndexes[1].
     */
    private void updateSecondGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00804".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            secondEmptyLayout.setVisibility(View.GONE);
            secondGraphLayout.setVisibility(View.VISIBLE);
            secondGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                // Deleted rows are skipped here too, so delete positions below stay aligned with
                // secondGraphList.
                if (!thisData.dataList.get(i).isDeleted)
                {
                    secondGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!secondGraphList.isEmpty())
            {
                secondGraphView.setTypeText(context.getResources().getString(2131624631));
                secondGraphView.setUnitText(context.getResources().getString(2131624361));
                // Mode and slot index come from the shared fields, so a paging or delete action on
                // any slot changes the mode used here.
                secondGraphView.setGraphList(requestType, lastIndexes[1], secondGraphList, thisData);
                // Loads more C00804 data from the first point's date while secondCanLoadMore
                // holds.
                secondGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (secondCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = secondGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00804");
                        }
                    }
                });
                // Resolves the date from the filtered list before confirming; the confirmation
                // always carries C00711, whatever the slot.
                secondGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = secondGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                secondGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        lastIndexes[1] = selectPosition;
                    }
                });
            }
            else
            {
                secondEmptyLayout.setVisibility(View.VISIBLE);
                secondGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            secondEmptyLayout.setVisibility(View.VISIBLE);
            secondGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Same flow for C00803, using thirdGraphList, thirdCanLoadMore and lastIndexes[2].
     */
    private void updateThirdGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00803".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            thirdEmptyLayout.setVisibility(View.GONE);
            thirdGraphLayout.setVisibility(View.VISIBLE);
            thirdGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                if (!thisData.dataList.get(i).isDeleted)
                {
                    thirdGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!thirdGraphList.isEmpty())
            {
                thirdGraphView.setTypeText(context.getResources().getString(2131624678));
                thirdGraphView.setUnitText(context.getResources().getString(2131624363));
                thirdGraphView.setGraphList(requestType, lastIndexes[2], thirdGraphList, thisData);
                // Paging for C00803 is keyed on the earliest point in list order, which is the
                // first non-deleted row.
                thirdGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (thirdCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = thirdGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00803");
                        }
                    }
                });
                // Resolves the date by position in thirdGraphList, then sets mode 1 for the next
                // rebuild.
                thirdGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = thirdGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                thirdGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        lastIndexes[2] = selectPosition;
                    }
                });
            }
            else
            {
                thirdEmptyLayout.setVisibility(View.VISIBLE);
                thirdGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            thirdEmptyLayout.setVisibility(View.VISIBLE);
            thirdGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Same flow for C00805, using fourthGraphList, fourthCanLoadMore and lastIndexes[3].
     */
    private void updateFourthGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00805".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            fourthEmptyLayout.setVisibility(View.GONE);
            fourthGraphLayout.setVisibility(View.VISIBLE);
            fourthGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                if (!thisData.dataList.get(i).isDeleted)
                {
                    fourthGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!fourthGraphList.isEmpty())
            {
                fourthGraphView.setTypeText(context.getResources().getString(2131624634));
                fourthGraphView.setUnitText(context.getResources().getString(2131624375));
                fourthGraphView.setGraphList(requestType, lastIndexes[3], fourthGraphList, thisData);
                // Paging for C00805 stops once fourthCanLoadMore has been cleared by a short page.
                fourthGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (fourthCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = fourthGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00805");
                        }
                    }
                });
                fourthGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = fourthGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                fourthGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        lastIndexes[3] = selectPosition;
                    }
                });
            }
            else
            {
                fourthEmptyLayout.setVisibility(View.VISIBLE);
                fourthGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            fourthEmptyLayout.setVisibility(View.VISIBLE);
            fourthGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Same flow for C00820, using fifthGraphList, fifthCanLoadMore and lastIndexes[4].
     */
    private void updateFifthGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00820".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            fifthEmptyLayout.setVisibility(View.GONE);
            fifthGraphLayout.setVisibility(View.VISIBLE);
            fifthGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                if (!thisData.dataList.get(i).isDeleted)
                {
                    fifthGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!fifthGraphList.isEmpty())
            {
                // Only a type label is set for this slot; unlike the other six, no setUnitText
                // call is made.
                fifthGraphView.setTypeText(context.getResources().getString(2131624629));
                fifthGraphView.setGraphList(requestType, lastIndexes[4], fifthGraphList, thisData);
                // Paging for C00820 uses the first point's date and mode 2.
                fifthGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (fifthCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = fifthGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00820");
                        }
                    }
                });
                fifthGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = fifthGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                fifthGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        lastIndexes[4] = selectPosition;
                    }
                });
            }
            else
            {
                fifthEmptyLayout.setVisibility(View.VISIBLE);
                fifthGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            fifthEmptyLayout.setVisibility(View.VISIBLE);
            fifthGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Same flow for C00827. This seventh slot reads lastIndexes[5] and writes selections back to
     * it.
     */
    private void updateSeventhGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00827".equals(data.itmCd))
            {
                thisData = data;
            }
        }
        if (thisData != null && !thisData.dataList.isEmpty())
        {
            seventhEmptyLayout.setVisibility(View.GONE);
            seventhGraphLayout.setVisibility(View.VISIBLE);
            seventhGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                if (!thisData.dataList.get(i).isDeleted)
                {
                    seventhGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!seventhGraphList.isEmpty())
            {
                seventhGraphView.setTypeText(context.getResources().getString(2131624652));
                seventhGraphView.setUnitText(context.getResources().getString(2131624367));
                // Index 5 here matches the slot onPageLoaded and onItemDeleted use for C00827.
                seventhGraphView.setGraphList(requestType, lastIndexes[5], seventhGraphList, thisData);
                seventhGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (seventhCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = seventhGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00827");
                        }
                    }
                });
                seventhGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = seventhGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                seventhGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        // Selection on the seventh view writes slot 5, not slot 6.
                        lastIndexes[5] = selectPosition;
                    }
                });
            }
            else
            {
                seventhEmptyLayout.setVisibility(View.VISIBLE);
                seventhGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            seventhEmptyLayout.setVisibility(View.VISIBLE);
            seventhGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Same flow for C00828. This sixth slot reads and writes lastIndexes[6].
     */
    private void updateSixthGraph()
    {
        MyBodyDetailModel.RS.MyBodyData thisData = null;
        for (MyBodyDetailModel.RS.MyBodyData data : allData)
        {
            if ("C00828".equals(data.itmCd))
            {
                thisData = data;
            }
        }

        if (thisData != null && !thisData.dataList.isEmpty())
        {
            sixthEmptyLayout.setVisibility(View.GONE);
            sixthGraphLayout.setVisibility(View.VISIBLE);
            sixthGraphList.clear();
            for (int i = 0; i < thisData.dataList.size(); i++)
            {
                if (!thisData.dataList.get(i).isDeleted)
                {
                    sixthGraphList.add(new GraphModel(
                            CommonUtil.dateToStr(thisData.dataList.get(i).date, "yyyyMMdd"),
                            thisData.dataList.get(i).chckVlNmbr));
                }
            }

            if (!sixthGraphList.isEmpty())
            {
                sixthGraphView.setTypeText(context.getResources().getString(2131624679));
                sixthGraphView.setUnitText(context.getResources().getString(2131624359));
                // Index 6 here matches the slot onPageLoaded and onItemDeleted use for C00828.
                sixthGraphView.setGraphList(requestType, lastIndexes[6], sixthGraphList, thisData);
                sixthGraphView.setOnScrollRequestData(new MyBodyView.OnScrollRequestData()
                {
                    @Override
                    public void onScrollChange()
                    {
                        if (sixthCanLoadMore)
                        {
                            requestType = 2;
                            String dateToLoad = sixthGraphList.get(0).getDate();
                            loadMoreData(allData, dateToLoad, "C00711", "C00828");
                        }
                    }
                });
                sixthGraphView.setOnMyBodyDeleteListener(new MyBodyView.OnMyBodyDeleteListener()
                {
                    @Override
                    public void onMyBodyDelete(int position)
                    {
                        requestType = 1;
                        String dateToDelete = sixthGraphList.get(position).getDate();
                        confirmDelete(allData, dateToDelete, "C00711");
                    }
                });
                sixthGraphView.setOnMyBodySelectListener(new MyBodyView.OnMyBodySelectPositionListener()
                {
                    @Override
                    public void onMyBodySelect(int selectPosition)
                    {
                        // Selection on the sixth view writes slot 6.
                        lastIndexes[6] = selectPosition;
                    }
                });
            }
            else
            {
                sixthEmptyLayout.setVisibility(View.VISIBLE);
                sixthGraphLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            sixthEmptyLayout.setVisibility(View.VISIBLE);
            sixthGraphLayout.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    /**
     * Shows the screen-wide empty state only when all seven graph layouts are GONE; any one
     * visible graph switches back to the scroll view. It also sets the host activity's input
     * button and right-menu text in opposite ways: the empty state shows the button and passes an
     * empty string, while the data state hides the button and passes a resource string.
     */
    private void refreshVisibility()
    {
        if (secondGraphLayout.getVisibility() == View.GONE
                && fifthGraphLayout.getVisibility() == View.GONE
                && firstGraphLayout.getVisibility() == View.GONE
                && thirdGraphLayout.getVisibility() == View.GONE
                && fourthGraphLayout.getVisibility() == View.GONE
                && sixthGraphLayout.getVisibility() == View.GONE
                && seventhGraphLayout.getVisibility() == View.GONE)
        {
            // The branch depends on visibility alone, not on the data, so it is only correct after
            // each update method has set its own layout.
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            detailActivity.setInputBtnVisible(View.VISIBLE);
            detailActivity.setRightMenuOnlyVisible("");
            // The base-class placeholder call happens only in the empty branch.
            showPlaceholder();
        }
        else
        {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            detailActivity.setInputBtnVisible(View.GONE);
            // Needs context attached for the resource lookup.
            detailActivity.setRightMenuOnlyVisible(context.getResources().getString(2131624694));
        }
    }

    /**
     * Sorts each known code's rows in place by ascending numeric date and caches the entry in the
     * matching field. A code missing from myBodyData keeps the reference from an earlier call, and
     * several entries with the same code leave the last one cached. Returns the lastIndexes array
     * itself, not a copy.
     */
    private int[] sortDataLists(List<MyBodyDetailModel.RS.MyBodyData> myBodyData)
    {
        for (MyBodyDetailModel.RS.MyBodyData data : myBodyData)
        {
            if ("C00801".equals(data.itmCd))
            {
                firstData = data;
                Collections.sort(firstData.dataList, dateComparator);
            }
            if ("C00804".equals(data.itmCd))
            {
                secondData = data;
                Collections.sort(secondData.dataList, dateComparator);
            }
            if ("C00803".equals(data.itmCd))
            {
                thirdData = data;
                Collections.sort(thirdData.dataList, dateComparator);
            }
            if ("C00805".equals(data.itmCd))
            {
                fourthData = data;
                Collections.sort(fourthData.dataList, dateComparator);
            }
            if ("C00820".equals(data.itmCd))
            {
                fifthData = data;
                Collections.sort(fifthData.dataList, dateComparator);
            }
            if ("C00828".equals(data.itmCd))
            {
                sixthData = data;
                Collections.sort(sixthData.dataList, dateComparator);
            }
            if ("C00827".equals(data.itmCd))
            {
                seventhData = data;
                Collections.sort(seventhData.dataList, dateComparator);
            }
        }
        return lastIndexes;
    }

    /**
     * Orders rows by date parsed as an int, so the order is numeric rather than textual: "9" sorts
     * before "10". Integer.compare avoids the overflow a subtraction could hit. Integer.parseInt
     * throws NumberFormatException on null, non-digit text or a value beyond int range, which
     * aborts the sort.
     */
    private final Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList> dateComparator = new Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>()
    {
        @Override
        public int compare(MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o1, MyBodyDetailModel.RS.MyBodyData.MyBodyDataList o2)
        {
            return Integer.compare(Integer.parseInt(o1.date), Integer.parseInt(o2.date));
        }
    };

    /**
     * Sorts the lists, then flags every row whose raw date equals dateToDelete and lowers that
     * slot's index by one per match. For example, lastIndexes[0] of 11 with one matching row
     * becomes 10. Rows are flagged, never removed, so the update methods filter them out at the
     * next rebuild. Slot 5 pairs with seventhData (C00827) and slot 6 with sixthData (C00828).
     */
    @Override
    protected void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> myBodyData, String dateToDelete)
    {
        // Sorting first means rows appended by onPageLoaded are put in date order before matching.
        sortDataLists(myBodyData);
        // Each null check only matters until a code has been seen once, because the cached fields
        // are never cleared.
        if (firstData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : firstData.dataList)
        {
            // Compares against the raw row date. If two rows share a date, both are flagged and
            // the index drops by two.
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[0] = lastIndexes[0] - 1;
            }
        }
        if (secondData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : secondData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[1] = lastIndexes[1] - 1;
            }
        }
        if (thirdData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : thirdData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[2] = lastIndexes[2] - 1;
            }
        }
        if (fourthData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : fourthData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[3] = lastIndexes[3] - 1;
            }
        }
        if (fifthData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : fifthData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[4] = lastIndexes[4] - 1;
            }
        }
        if (sixthData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : sixthData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[6] = lastIndexes[6] - 1;
            }
        }
        if (seventhData != null)
        for (MyBodyDetailModel.RS.MyBodyData.MyBodyDataList list : seventhData.dataList)
        {
            if (dateToDelete.equals(list.date))
            {
                list.isDeleted = true;
                lastIndexes[5] = lastIndexes[5] - 1;
            }
        }
    }

    /**
     * First tells the host a deletion happened, when the context is a MyBodyDetailActivity. It
     * then drops every graph point whose date string equals dateToDelete from all seven lists. It
     * changes neither the raw entries nor the views; flags are set by onItemDeleted, and the
     * points are rebuilt by the update methods.
     */
    @Override
    protected void removeDate(String dateToDelete)
    {
        if (context instanceof MyBodyDetailActivity)
        {
            ((MyBodyDetailActivity) context).setIsDelete(true);
        }
        // Iterator.remove lets points be removed during traversal without a
        // ConcurrentModificationException, and every matching point is removed, not only the
        // first.
        Iterator<GraphModel> firstIterator = firstGraphList.iterator();
        while (firstIterator.hasNext())
        {
            if (dateToDelete.equals(firstIterator.next().getDate()))
            {
                firstIterator.remove();
            }
        }
        Iterator<GraphModel> secondIterator = secondGraphList.iterator();
        while (secondIterator.hasNext())
        {
            if (dateToDelete.equals(secondIterator.next().getDate()))
            {
                secondIterator.remove();
            }
        }
        Iterator<GraphModel> thirdIterator = thirdGraphList.iterator();
        while (thirdIterator.hasNext())
        {
            if (dateToDelete.equals(thirdIterator.next().getDate()))
            {
                thirdIterator.remove();
            }
        }
        Iterator<GraphModel> fourthIterator = fourthGraphList.iterator();
        while (fourthIterator.hasNext())
        {
            if (dateToDelete.equals(fourthIterator.next().getDate()))
            {
                fourthIterator.remove();
            }
        }
        Iterator<GraphModel> fifthIterator = fifthGraphList.iterator();
        while (fifthIterator.hasNext())
        {
            if (dateToDelete.equals(fifthIterator.next().getDate()))
            {
                fifthIterator.remove();
            }
        }
        // The seventh list is handled before the sixth here; the lists are independent, so the
        // order has no effect.
        Iterator<GraphModel> seventhIterator = seventhGraphList.iterator();
        while (seventhIterator.hasNext())
        {
            if (dateToDelete.equals(seventhIterator.next().getDate()))
            {
                seventhIterator.remove();
            }
        }
        Iterator<GraphModel> sixthIterator = sixthGraphList.iterator();
        while (sixthIterator.hasNext())
        {
            if (dateToDelete.equals(sixthIterator.next().getDate()))
            {
                sixthIterator.remove();
            }
        }
    }
}
