/*
 * Binds a list of recommended-activity entries to list rows, each showing two name texts and a
 * thumbnail loaded through Fresco, and reports taps on a row's click area to the callback as the
 * row position. getView reuses a recycled row when given one, otherwise inflates one, then fills
 * it and calls loadThumbnail. loadThumbnail draws into the drawee view that getView has just
 * stored in the imageView field, so the two calls must run in that order for the same row.
 */
package care.shp.services.dashboard.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import care.shp.R;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.server.ActivityRecommendListModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class ActivityRecommendListAdapter extends BaseAdapter {

    /**
     * Points at the thumbnail view of the row most recently bound by getView; loadThumbnail uses
     * whatever this refers to at the moment it runs.
     */
    private SimpleDraweeView imageView;

    // 썸네일 이미지의 로드 상태를 처리하는 ControllerListener
    private final ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // O 이미지 로드 완료
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            // O 이미지 로드 중간 단계
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // O 이미지 로드 실패
        }
    };

    private final Context context;
    /**
     * Kept as the reference passed in; getCount, getItem and getView all index into it, so
     * positions must stay within its current size.
     */
    private final List<ActivityRecommendListModel.RS.RecommendList> items;
    private final IListClickCallback clickCallback;

    public ActivityRecommendListAdapter(Context context, List<ActivityRecommendListModel.RS.RecommendList> items, IListClickCallback clickCallback) {
        this.context = context;
        this.items = items;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ActivityRecommendListModel.RS.RecommendList getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so the third row has id 2.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ActivityRecommendListModel.RS.RecommendList item = items.get(position);
        View rowView = view;

        // O 새로운 리스트 아이템 뷰 생성 및 초기화
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Giving the parent with attachToRoot false lets the row take layout params from the
            // list view without being added to it, since the list view attaches rows itself.
            rowView = inflater.inflate(R.layout.layout_row_item_recommend_activity, viewGroup, false);
        }

        // O 뷰 바인딩
        TextView engName = rowView.findViewById(R.id.engNameText); // O 영어 이름
        TextView korName = rowView.findViewById(R.id.korNameText); // O 한국어 이름
        View linearLayout = rowView.findViewById(R.id.itemClickView); // O 아이템 클릭 영역
        imageView = rowView.findViewById(R.id.thumbnailSimpleDraweeView); // O 썸네일 이미지뷰

        // O 아이템 클릭 이벤트 설정
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the final position of this bind; a recycled row gets a fresh listener
                // on every bind, so the callback always receives the row's current position.
                clickCallback.onItemClicked(position);
            }
        });

        // O 텍스트 데이터 설정
        engName.setText(item.getEngName());
        korName.setText(item.getKorName());

        // O 썸네일 이미지 로드
        Uri urlThumbnail = Uri.parse(item.getThumbnailUrl());
        loadThumbnail(urlThumbnail);

        return rowView;
    }

    // O 썸네일 이미지 설정
    private void loadThumbnail(Uri url) {
        // O 이미지뷰 초기화 (Placeholder 설정)
        imageView.getHierarchy().setPlaceholderImage(R.drawable.graph_img);

        // O 캐시 초기화 후 새 이미지 로드
        Fresco.getImagePipeline().clearCaches();

        // Progressive rendering lets a progressive JPEG show its early scans before the whole
        // image has arrived.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(url)
                .setProgressiveRenderingEnabled(true)
                .build();

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setOldController(imageView.getController());

        imageView.setController(controller.setImageRequest(request).build());
    }
}
