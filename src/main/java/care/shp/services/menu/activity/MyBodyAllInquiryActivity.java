/*
 * Shows a graph of one body measurement's history, chosen by the code passed in the "intent_data"
 * extra. onCreate reads the code and titles the action bar from it. setupViews then wires the
 * close and share icons, finds the graph view and sends the MybodyTermModel request. The response
 * arrives in httpListener. It finds the lowest and highest values, pads them into a display
 * window, fits the server's reference range into that window and passes both, with the list, to
 * the graph view. context is set before setupViews runs because the request is sent with it.
 */
package care.shp.services.menu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import care.shp.R;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.utils.CommonUtil;
import care.shp.interfaces.IHTTPListener;
import care.shp.model.data.MyBodyAllData;
import care.shp.model.server.MybodyTermModel;
import care.shp.services.menu.customview.MyBodyAllGraphView;

import java.util.List;

public class MyBodyAllInquiryActivity extends BaseActivity {

	/**
	 * Assigned in setupViews just before the request is sent, so the listener always has a view to
	 * draw into.
	 */
	private MyBodyAllGraphView graphView;
	private String inquiryCode;

	/**
	 * Handles the term request. When isForcedUpdate is true it sends the same request again with
	 * itself as listener and ignores the payload; otherwise it casts the payload to
	 * MybodyTermModel.RS. A null data, or a null or empty list, leaves the graph untouched.
	 */
	private final IHTTPListener httpListener = new IHTTPListener() {
		@Override
		public void onSuccess(Object object, boolean isForcedUpdate) {
			if (isForcedUpdate) {
				requestManager.sendRequest(context, new MybodyTermModel(inquiryCode), this);
			} else {
				MybodyTermModel.RS response = (MybodyTermModel.RS) object;
				if (response.data != null) {
					if (response.data.dataList != null && !response.data.dataList.isEmpty()) {
						List<MybodyTermModel.RS.DataList> list = response.data.dataList;
						double maxRange = response.data.maxValue;
						double minRange = response.data.minValue;

						// Seeding both with the first item lets the loop compare every item,
						// negative values included, without sentinel numbers.
						double maxValue = list.get(0).chckVlNmbr;
						double minValue = list.get(0).chckVlNmbr;

						// 최대 최소 추출.
						for (int i = 0; i < list.size(); i++) {
							if (maxValue < list.get(i).chckVlNmbr) {
								maxValue = list.get(i).chckVlNmbr;
							}
							if (minValue > list.get(i).chckVlNmbr) {
								minValue = list.get(i).chckVlNmbr;
							}
						}

						double topMargin = maxValue * 1.1; // 최대값 + (최대값의 10%)
						double bottomMargin = minValue * 0.9; // 최소값 - (최소값의 10%)

						// 상값, 하값 에서 참조값을 포함하였을 때 참조값의 차이가 너무 크면 참조값을 제거함.
						if (bottomMargin > maxRange || topMargin < minRange) {
							// The reference range lies wholly outside the padded window, so it is
							// dropped. For example, values 80 and 100 give a 72 to 110 window; a
							// reference range of 0 to 10 fails because 72 > 10, and maxRange
							// becomes 0.
							maxRange = 0;
						} else if (!(topMargin > maxRange)) {
							// Otherwise an upper reference bound above the window is clamped to
							// topMargin: with the 72 to 110 window, a reference maximum of 120
							// becomes 110, while 105 is kept.
							maxRange = topMargin;
						}
						// This test uses the maxRange just updated, so once maxRange was dropped
						// to 0, a positive bottomMargin also zeroes minRange.
						if (bottomMargin > maxRange || topMargin < minRange) {
							minRange = 0;
						} else if (bottomMargin > minRange) {
							// A lower reference bound below the window is raised to it: with the
							// 72 to 110 window, a reference minimum of 60 becomes 72.
							minRange = bottomMargin;
						}

						// Passes the clamped reference range first and the padded window second;
						// the raw list goes to the graph alongside it.
						MyBodyAllData myBodyAllData = new MyBodyAllData(inquiryCode, minRange, maxRange, bottomMargin, topMargin);
						graphView.setMyBodyAllData(myBodyAllData, list);
					}
				}
			}
		}

		@Override
		public void onFail(String resultCode, String resultMsg, Object object) {
			// Only the result code drives the dialog; resultMsg is not used.
			CommonUtil.showFailDialog(context, resultCode, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybody_all_inquiry);

		context = this;

		// The measurement code is kept for the title, the request and the data handed to the
		// graph.
		inquiryCode = getIntent().getStringExtra("intent_data");
		initActionBar(false, getTitleByCode(inquiryCode));
		// Set after initActionBar; the left menu closes the screen through onBackPressed, like the
		// close icon does.
		customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
			@Override
			public void onClick() {
				onBackPressed();
			}
		});
		setupViews();
	}

	private void setupViews() {
		ImageView closeImageView = (ImageView) findViewById(R.id.close_imageview);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final FrameLayout shareRootView = (FrameLayout) findViewById(R.id.share_rootview);
		final FrameLayout contentsLayout = (FrameLayout) findViewById(R.id.contents_layout);

		ImageView shareImageView = (ImageView) findViewById(R.id.share_imageview);
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both layouts are looked up once in setupViews and captured as finals for the
				// share dialog.
				CommonUtil.showShareDialog(MyBodyAllInquiryActivity.this, contentsLayout, shareRootView, null);
			}
		});

		graphView = (MyBodyAllGraphView) findViewById(R.id.graph_view);
		requestManager.sendRequest(context, new MybodyTermModel(inquiryCode), httpListener);
	}
	
	/**
	 * Appends the mybody_jaryo string to the tab-name string chosen by the measurement code. Any
	 * code not listed, null included, yields an empty title.
	 */
	private String getTitleByCode(String code) {
		String jaryoString = getString(R.string.mybody_jaryo);
		if ("C00820".equals(code)) {
			return getString(R.string.mybody_analysis_obesity_tab) + jaryoString;
		} else if ("C00801".equals(code)) {
			return getString(R.string.mybody_analysis_bloodpressure_tab) + jaryoString;
		} else if ("C00803".equals(code)) {
			return getString(R.string.mybody_analysis_cholesterol_tab) + jaryoString;
		} else if ("C00804".equals(code)) {
			return getString(R.string.mybody_analysis_abdomenfat_tab) + jaryoString;
		} else if ("C00805".equals(code)) {
			return getString(R.string.mybody_analysis_blood_sugar_input_tab) + jaryoString;
		} else if ("C00806".equals(code)) {
			return getString(R.string.mybody_analysis_bloodfat_tab) + jaryoString;
		} else if ("C00807".equals(code)) {
			return getString(R.string.mybody_analysis_fastingblood_sugar_input_tab) + jaryoString;
		} else if ("C00808".equals(code)) {
			return getString(R.string.mybody_analysis_sugar_tab) + jaryoString;
		} else if ("C00809".equals(code)) {
			return getString(R.string.mybody_analysis_bun_tab) + jaryoString;
		} else if ("C00810".equals(code)) {
			return getString(R.string.mybody_analysis_oxygen_tab) + jaryoString;
		} else if ("C00811".equals(code)) {
			return getString(R.string.mybody_analysis_bodyage_tab) + jaryoString;
		} else if ("C00812".equals(code)) {
			return getString(R.string.mybody_analysis_vitalcapacity_tab) + jaryoString;
		} else if ("C00813".equals(code)) {
			return getString(R.string.mybody_analysis_waist_input_tab) + jaryoString;
		} else if ("C00814".equals(code)) {
			return getString(R.string.mybody_analysis_cardiac_risk_tab) + jaryoString;
		} else if ("C00815".equals(code)) {
			return getString(R.string.mybody_analysis_cardiovascular_tab) + jaryoString;
		} else if ("C00816".equals(code)) {
			return getString(R.string.mybody_analysis_boneage_tab) + jaryoString;
		} else if ("C00828".equals(code)) {
			return getString(R.string.mybody_analysis_fatpercent_tab) + jaryoString;
		} else if ("C00827".equals(code)) {
			return getString(R.string.mybody_analysis_bodyscore_tab) + jaryoString;
		} else {
			return "";
		}
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition(0, 0) turns off the exit animation, so the screen closes at
		// once.
		finish();
		overridePendingTransition(0, 0);
	}
}
