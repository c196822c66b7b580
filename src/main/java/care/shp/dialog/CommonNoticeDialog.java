/*
 * Shows a notice popup with a title, a workplace name, a date range, optional text and a list of
 * images fetched by URL. bindNotice fills the text views and starts one download per non-null
 * image URL. Each finished download is stored by its list index, and the whole sorted set is
 * pushed into CustomImageAdapter. The adapter measures each image row after layout and resizes the
 * ListView to the sum of those heights. The buttons, an image tap and the back key all notify
 * INoticeEventDialogListener, and touches outside the dialog are ignored.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.INoticeEventDialogListener;
import care.shp.interfaces.IUrlDownloadCallbak;
import care.shp.model.server.HomeInfoModel;
import care.shp.server.UrlDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 설명 : 가입사업장 중 공지사항이 있는 경우 팝업창에 그내용을 보여준다.
 */
public class CommonNoticeDialog extends Dialog implements View.OnClickListener {
	private final INoticeEventDialogListener listener;

	private Context context;
	private HomeInfoModel.RS.Notices notice;

	private TextView titleView;
	private TextView workplaceView;
	private TextView dateView;
	private TextView contentView;

	private ListView imageListView;

	/**
	 * Downloaded bitmaps keyed by their index in notice.imageList. The map is created only when
	 * there are images and is filled from the download callbacks.
	 */
	private Map<Integer, Bitmap> bitmaps;

	/**
	 * 생성자
	 * @param context Context
	 * @param notice 공지사항 정보
	 * @param listener INoticeEventDialogListener
	 */
	public CommonNoticeDialog(Context context, HomeInfoModel.RS.Notices notice, INoticeEventDialogListener listener) {
		super(context);
		this.context = context;
		this.notice = notice;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;

		if (getWindow() != null)
			getWindow().setAttributes(params);

		setContentView(R.layout.mm_price_info_notice_popup);

		setCanceledOnTouchOutside(false);
		// The back key cancels the dialog and reaches the cancel listener below, which reports
		// onExit just as the confirm button does.
		setCancelable(true);

		setupViews();
		bindNotice();
	}

	private void setupViews() {
		titleView = (TextView) findViewById(R.id.mm_label_title);
		workplaceView = (TextView) findViewById(R.id.mm_label_workplace);
		dateView = (TextView) findViewById(R.id.mm_label_date);

		contentView = (TextView) findViewById(R.id.mm_item_notice_content);

		imageListView = (ListView) findViewById(R.id.mm_notice_popup_image_list);

		final Button doNotOpenBtn = (Button) findViewById(R.id.mm_notice_popup_not_open_btn);
		final Button confirmBtn = (Button) findViewById(R.id.mm_notice_popup_confirm_btn);

		doNotOpenBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onExit();
			}
		});
	}

	private void bindNotice() {
		titleView.setText(notice.title);
		workplaceView.setText(notice.wrkplcNm);

		String period = CommonUtil.dateToStr(notice.beginDate, "yyyy.MM.dd~"
				+ CommonUtil.dateToStr(notice.endDate, "yyyy.MM.dd"));
		dateView.setText(period);

		if(notice.content != null) {
			// The text is trimmed, so content made only of whitespace leaves contentView
			// untouched.
			String content = notice.content.trim();

			if (!TextUtils.isEmpty(content)) {
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(CommonUtil.replaceBlankToText(content));
			}
		}

		if(notice.imageList != null && notice.imageList.size() > 0) {
			// The adapter starts with no images, so getCount returns 1 and a single placeholder
			// row is laid out; the measured height of that row becomes defaultHeight.
			final CustomImageAdapter adapter = new CustomImageAdapter(null);
			imageListView.setAdapter(adapter);
			// Tapping any image row reports onImageClick and closes the dialog; the row position
			// is not passed on.
			imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					listener.onImageClick();
					dismiss();
				}
			});

			// A TreeMap keeps its keys sorted, so values() come out in imageList order even when
			// downloads finish out of order.
			bitmaps = new TreeMap<>();

			for(int itemIdx = 0; itemIdx < notice.imageList.size(); itemIdx++) {
				// Null URLs are skipped, so their index never appears in bitmaps.
				if(notice.imageList.get(itemIdx) != null) {
					// itemIdx is passed along with the request, and onSuccess stores the bitmap
					// under the position it receives.
					new UrlDownloadManager(context, false, notice.imageList.get(itemIdx), true,
							itemIdx, new IUrlDownloadCallbak() {
								@Override
								public void onSuccess(Object result, int position) {
									Bitmap bitmap = (Bitmap) result;
									bitmaps.put(position, bitmap);

									// The adapter is refilled, in list order, with every bitmap
									// downloaded so far; until the first one the placeholder row stays.
									List<Bitmap> imageResults = new ArrayList<>(bitmaps.values());
									adapter.addAll(imageResults);
								}
							}
					).executeOnExecutor();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Confirm and the back key both end in onExit; only the not-open button reports
		// onDoNotOpen.
		switch (view.getId()) {
			case R.id.mm_notice_popup_not_open_btn:
				listener.onDoNotOpen();
				dismiss();
				break;
			case R.id.mm_notice_popup_confirm_btn:
				listener.onExit();
				dismiss();
				break;
		}
	}

	/**
	 * Adapter that shows one row per downloaded bitmap, or a single placeholder row before any
	 * exist. It records each row's measured height so the ListView can be sized to fit all rows.
	 */
	public class CustomImageAdapter extends BaseAdapter {
		private List<Bitmap> images;

		/**
		 * Measured height per row position. The map is cleared on each addAll, so rows are
		 * measured again for the new list.
		 */
		private Map<Integer, Integer> heights;
		/**
		 * Height of the placeholder row, added for rows whose height is not yet known.
		 */
		private int defaultHeight;

		public CustomImageAdapter(List<Bitmap> images) {
			this.images = images;
			this.heights = new HashMap<>();
			this.defaultHeight = 0;
		}

		/**
		 * Replaces the list reference instead of copying into it; the caller builds a new list for
		 * each call.
		 */
		public void addAll(List<Bitmap> images) {
			this.images = images;
			heights.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Never returns 0, so the placeholder row exists until the first bitmap arrives.
			return (images == null || images.isEmpty()) ? 1 :images.size();
		}

		@Override
		public Bitmap getItem(int i) {
			// While images is null the only position is 0 and this returns null, which selects the
			// placeholder branch in getView.
			return (images != null) ? images.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Bitmap result = getItem(position);
			CustomImageViewHolder imageViewHolder;

			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.mm_item_notice_image, viewGroup, false);

				imageViewHolder = new CustomImageViewHolder();

				imageViewHolder.imageView = (ImageView) view.findViewById(R.id.mm_notice_image_view);
				view.setTag(imageViewHolder);
			} else
				imageViewHolder = (CustomImageViewHolder) view.getTag();

			// 통신을 통해 넘어왔을 경우
			if (result != null) {
				// Bitmaps that fail CommonUtil.checkBitmapSize are neither set nor measured, so
				// their row adds no stored height.
				if (CommonUtil.checkBitmapSize(result)) {
					imageViewHolder.imageView.setImageBitmap(result);

					// 로딩이 완료된 경우 높이를 계산하기 위해 따로 빼두었다.
					final CustomImageViewHolder holder = imageViewHolder;
					// The height is read after the next layout pass, when the image has its
					// laid-out size, and the listener removes itself after one call.
					imageViewHolder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Only the first measurement for each position is kept, until
									// addAll clears the map.
									if(heights.get(position) == null)
										heights.put(position, holder.imageView.getMeasuredHeight());

									updateListHeight(imageListView, heights);
									holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
					);
				}
			} else {// 초기 설정 값
				final CustomImageViewHolder holder = imageViewHolder;

				imageViewHolder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Each placeholder layout overwrites defaultHeight.
								defaultHeight = holder.imageView.getMeasuredHeight();
								holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
				);
			}

			return view;
		}

		// 커스텀 이미지 높이 계산
		private void updateListHeight(ListView listView, Map<Integer, Integer> heights) {
			ListAdapter adapter = listView.getAdapter();

			if (adapter == null || heights == null)
				return;

			// Example: heights {0: 300, 1: 200}, three rows, defaultHeight 150 and a divider of 2
			// give 300 + 200 + 150 + 2 × 2 = 654.
			int height = 0;

			// Sums the stored heights for positions 0 up to the number of stored entries minus
			// one.
			for (int index = 0; index < heights.keySet().size(); index++)
				height += heights.get(index);

			// 높이를 모르는 항목이 남아 있으면 기본 높이를 더한다.
			if(heights.keySet().size() != getCount() || heights.keySet().size() == 0)
				height += defaultHeight;

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// There is one divider between each pair of rows, so n rows add n − 1 dividers.
			params.height = height + (listView.getDividerHeight() * (adapter.getCount() - 1));

			listView.setLayoutParams(params);
			listView.requestLayout();
		}

		private class CustomImageViewHolder {
			private ImageView imageView;
		}
	}
}
