/*
 * Base fragment for a body-data detail screen that loads measurement series from the server, pages
 * in more entries and deletes a day's entries after the user confirms. Subclasses call loadDetail,
 * loadMoreData and confirmDelete, and the three private listeners route each response back through
 * the abstract hooks. A first load goes to onDataSet with true, a page goes to onPageLoaded, and a
 * delete runs removeDate, onItemDeleted, then onDataSet with false. The request methods store
 * lastDate, targetDate and bodyDataList before sending, so the callbacks can read them when the
 * response arrives.
 */
package care.shp.services.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.server.MyBodyDeleteModel;
import care.shp.model.server.MyBodyDetailModel;
import care.shp.server.RequestManager;
import care.shp.services.menu.activity.MyBodyDetailActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public abstract class MyBodyFragment extends Fragment {

    private Context context;
    /**
     * Taken from the application singleton in the constructor, so every request from this fragment
     * goes through the same manager.
     */
    private final RequestManager requestManager;

    /**
     * View
     */
    protected MyBodyDetailActivity detailActivity;
    protected SimpleDraweeView bodyImage;

    /**
     * Model
     */
    private MyBodyDetailModel detailModel;
    private MyBodyDeleteModel deleteModel;

    /**
     * Data
     */
    private String lastDate;
    private List<MyBodyDetailModel.RS.MyBodyData> bodyDataList;
    private String targetDate;


    public MyBodyFragment() {
        requestManager = SHPApplication.getInstance().getRequestManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set by onAttach, which the fragment lifecycle runs before onCreate; the host
        // must be a MyBodyDetailActivity, or this cast throws ClassCastException.
        detailActivity = (MyBodyDetailActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Both onAttach overloads store the host, so context is set whichever of the two the platform
     * calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The model is kept in detailModel so that loadListener can send the same request again when
     * isToken is true.
     */
    protected void loadDetail(String date, String strCd) {
        detailModel = new MyBodyDetailModel(date, strCd);
        requestManager.sendRequest(context, detailModel, loadListener);
    }

    /**
     * The fourth argument is stored as lastDate and later passed by pageListener to onPageLoaded
     * as strCd, so whatever the caller puts there selects the series that gets the page. The page
     * request always asks for 10 rows.
     */
    protected void loadMoreData(List<MyBodyDetailModel.RS.MyBodyData> data, String cdGrad, String date, String lastDate) {
        bodyDataList = data;
        this.lastDate = lastDate;
        detailModel = new MyBodyDetailModel(cdGrad, date, lastDate, String.valueOf(10));
        requestManager.sendRequest(context, detailModel, pageListener);
    }

    /**
     * The list and date are stored before the dialog opens because deleteListener reads them only
     * after the server answers; no delete request is sent unless the right button is clicked.
     */
    protected void confirmDelete(List<MyBodyDetailModel.RS.MyBodyData> data, String targetDate, String strCd) {
        bodyDataList = data;
        this.targetDate = targetDate;
        CommonDialog dialog = new CommonDialog(context,
                context.getResources().getString(R.string.answer_delete_question),
                context.getResources().getString(R.string.answer_delete_desc),
                context.getResources().getString(R.string.btn_delete),
                new IDialogButtonListener() {
                    @Override
                    public void onRightClick() {
                        deleteModel = new MyBodyDeleteModel(targetDate, strCd);
                        requestManager.sendRequest(context, deleteModel, deleteListener);
                    }
                });
        // The dialog is shown only while the host activity is alive and the dialog is not already
        // on screen.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Shows the bundled default image in bodyImage; a subclass must have assigned bodyImage before
     * calling this.
     */
    protected void showPlaceholder() {
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.img_item_default).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        bodyImage.setController(controller);
    }

    /**
     * Abstract method
     */
    protected abstract void onPageLoaded(String strCd, List<MyBodyDetailModel.RS.MyBodyData> bodyData);
    protected abstract void onItemDeleted(List<MyBodyDetailModel.RS.MyBodyData> bodyData, String date);
    protected abstract void onDataSet(List<MyBodyDetailModel.RS.MyBodyData> bodyData, boolean isLoadDetail);
    protected abstract void removeDate(String date);

    /**
     * Network Callback
     */
    private final IHTTPListener loadListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object o, boolean isToken) {
            // When isToken is true, the same model is sent again through this listener, so
            // onDataSet runs only for the response that follows.
            if (isToken) {
                requestManager.sendRequest(context, detailModel, loadListener);
            } else {
                MyBodyDetailModel.RS rs = (MyBodyDetailModel.RS) o;
                onDataSet(rs.data, true);
            }
        }

        @Override
        public void onFail(String msgCode, String msgDsc, Object code) {
            CommonUtil.showFailDialog(context, msgCode, null);
        }
    };

    private final IHTTPListener pageListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object o, boolean isToken) {
            if (isToken) {
                requestManager.sendRequest(context, detailModel, pageListener);
            } else {
                MyBodyDetailModel.RS rs = (MyBodyDetailModel.RS) o;
                // A null or empty page is ignored, and onPageLoaded is not called.
                if (rs.data != null && !rs.data.isEmpty()) {
                    // Drop the last entry of the loaded page
                    if (!rs.data.get(0).dataList.isEmpty()) {
                        // Only the first series of the page is trimmed. For example, a 10-row page
                        // is passed on with 9 rows, and an empty dataList is passed on as is.
                        rs.data.get(0).dataList.remove((rs.data.get(0).dataList.size() - 1));
                    }

                    onPageLoaded(lastDate, rs.data);
                }
            }
        }

        @Override
        public void onFail(String msgCode, String msgDsc, Object code) {
            CommonUtil.showFailDialog(context, msgCode, null);
        }
    };

    private final IHTTPListener deleteListener = new IHTTPListener() {
        @Override
        public void onSuccess(Object o, boolean isToken) {
            if (isToken) {
                requestManager.sendRequest(context, deleteModel, deleteListener);
            } else {
                // Order matters: removeDate strips the date from the charts' point lists,
                // onItemDeleted flags the matching entries, and onDataSet with false redraws
                // without resetting the subclass's counts.
                removeDate(targetDate);
                onItemDeleted(bodyDataList, targetDate);
                onDataSet(bodyDataList, false);
            }
        }

        @Override
        public void onFail(String msgCode, String msgDsc, Object code) {
            // This one code gets a confirm dialog with the delete-error text; every other failure
            // code goes to the generic fail dialog.
            if ("9752".equals(msgCode)) {
                CommonUtil.showConfirmDialog(context, context.getResources().getString(R.string.answer_delete_error), null);
            } else {
                CommonUtil.showFailDialog(context, msgCode, null);
            }
        }
    };
}
