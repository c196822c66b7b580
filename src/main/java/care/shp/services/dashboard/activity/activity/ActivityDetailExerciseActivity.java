/*
 * Shows the details of one recorded exercise session, or of one day's exercise summary, using data
 * fetched from the server and, for real-time sessions, from the local database. onCreate reads the
 * exercise id, date-time and type from the launching intent and sends a detail request. The detail
 * listener stores the response in detailInfo, and the later binding, delete and modify steps all
 * read from it. For "realtime" and "manual" types, bindDetailInfo fills the time, calorie and
 * heart rate views; for outdoor sessions whose map is shown, it also sets up a small map and an
 * expandable map, each rebuilt from stored GPS points. Other types go through bindDailySummary.
 * Deleting the exercise or changing its kind sends further requests, and their responses go back
 * to the caller through setResult.
 */
package care.shp.services.dashboard.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.base.activity.BaseActivity;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.CustomSpeedCurveGraphView;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.CommonDialog;
import care.shp.dialog.CommonListDialog;
import care.shp.dialog.ShareDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.interfaces.IHTTPListener;
import care.shp.interfaces.IListClickCallback;
import care.shp.model.data.RealExerciseGPSModel;
import care.shp.model.server.ActivityExerciseDeleteModel;
import care.shp.model.server.ActivityExerciseDetailInfoModel;
import care.shp.model.server.ActivityExerciseSearchModel;
import care.shp.model.server.DailyExerciseDetailInfoModel;
import care.shp.model.server.ModifyRealtimeItmModel;
import care.shp.services.dashboard.activity.customview.CustomHeartRateBarView;
import care.shp.services.dashboard.activity.customview.CustomHeartRateChartView;
import care.shp.services.dashboard.activity.customview.CustomSeekBarView;
import care.shp.services.dashboard.activity.customview.GoogleMapView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDetailExerciseActivity extends BaseActivity implements View.OnClickListener {
	private Context activityContext;
	private LinearLayout headerLayout;
	private TextView likeButton;
	private TextView titleText;
	private TextView startTimeText;
	private ScrollView scrollView;

	private LinearLayout contentLayout;
	private LinearLayout summaryLayout;
	private LinearLayout detailLayout;

	private LinearLayout exerciseHourLayout;
	private TextView exerciseHoursText;
	private TextView exerciseMinutesText;
	private TextView caloriesText;
	private TextView heartRateAvgText;
	private TextView heartRateMaxText;
	private LinearLayout fatBurnLayout;
	private TextView fatBurnHoursText;
	private TextView fatBurnMinutesText;
	private LinearLayout muscleStrengthLayout;
	private TextView muscleStrengthHoursText;
	private TextView muscleStrengthMinutesText;

	/**
	 * Set only once getMapAsync delivers the map. Code that draws on it (createRouteLine,
	 * drawRouteSummary, the snapshot in onClick) runs after that point or checks for null first.
	 */
	private GoogleMap routeMap;
	/**
	 * Filled each time the expander icon is tapped and the map becomes ready. It stays null until
	 * the user opens the expanded view for the first time.
	 */
	private GoogleMap expandedMap;
	private CustomSeekBarView aerobicSeekBar;
	private CustomSeekBarView anaerobicSeekBar;
	private CustomSeekBarView stretchingSeekBar;
	private LinearLayout fitnessLayout;
	private LinearLayout speedLayout;
	private View dividerView;
	private TextView avgSpeedSummaryText;
	private TextView avgSpeedText;
	private TextView moveDistanceText;
	private TextView maxSpeedText;
	private TextView minSpeedText;
	private TextView heartRateMinText;
	private TextView heartRateAvgSummaryText;
	private TextView heartRateMaxSummaryText;
	private TextView hrmCommentText;

	private CustomHeartRateChartView heartRateChartView;
	private CustomHeartRateBarView heartRateBarView;
	private LinearLayout heartRateLayout;
	private LinearLayout heartRateBarLayout;

	private FrameLayout heartRateChartFrame;
	private FrameLayout speedGraphContainer;
	private FrameLayout mapFrame;
	private FrameLayout contentFrame;

	private GoogleMapView routeMapView;
	private GoogleMapView expandedMapView;

	/**
	 * Comes from the intent extra. The modify listener replaces it with the id the server returns,
	 * so a later change request refers to the updated record.
	 */
	private String exerciseId;
	/**
	 * Selects the request shape and the binding path. "realtime" and "manual" get the per-session
	 * detail view; any other value, including null, gets the daily summary. Only "realtime" draws
	 * routes and heart rate curves.
	 */
	private String exerciseType;
	/**
	 * Kept in a field so that an inner retry in detailListener can send the same request object
	 * again. The same reason applies to deleteRequestModel and modifyRequestModel below.
	 */
	private ActivityExerciseDetailInfoModel detailRequestModel;
	/**
	 * The server response that almost every later step dereferences. It stays null until
	 * detailListener succeeds.
	 */
	private ActivityExerciseDetailInfoModel.RS detailInfo;
	private ActivityExerciseDeleteModel deleteRequestModel;
	private ModifyRealtimeItmModel modifyRequestModel;

	private String dateTime;
	/**
	 * Polyline options for the current route segment on the small map. A pause starts a new
	 * instance, so the route is drawn as separate segments.
	 */
	private PolylineOptions routeLine;
	private PolylineOptions expandedRouteLine;
	/**
	 * Point where the last pause happened. The next segment line starts from it, so the route
	 * continues from the pause location.
	 */
	private LatLng lastPosition;
	private LatLng expandedLastPosition;
	/**
	 * Holds the most recently added marker. The end icon is placed only while this is null.
	 */
	private Marker routeMarker;
	private Marker expandedRouteMarker;
	/**
	 * Read from the detail response. "I" hides the map sections, disables map snapshots when
	 * sharing, and skips the local GPS delete.
	 */
	private String ioType;

	/**
	 * Image views that stand in for the small and expanded live maps while a share capture is
	 * taken. Their bitmaps are recycled before being replaced and in onDestroy.
	 */
	private ImageView mapSnapshotView;
	private ImageView mapSnapshotViewAlt;

	/**
	 * Set from CommonUtil.isNoShowGoogleMap for the exercise id. It has the same effect as an
	 * indoor ioType everywhere it is checked.
	 */
	private boolean noShowMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initActionBar and initViews look up their views.
		setContentView(R.layout.activity_detail_exercise_activity);
		activityContext = this;
		initActionBar(false, getString(R.string.exercise_detail_title));
		customActionBar.setOnLeftMenuClickListener(new CustomActionBar.OnClickLeftMenuListener() {
			@Override
			public void onClick() {
				onBackPressed();
			}
		});
		// Views are bound before the request goes out, because the listener writes into them as
		// soon as the response arrives.
		initViews();
		exerciseId = getIntent().getStringExtra("exerciseId");
		dateTime = getIntent().getStringExtra("dateTime");
		exerciseType = getIntent().getStringExtra("exerciseType");
		// The dateTime extra doubles as the request date and, later, as the date sent with a kind
		// change.
		requestDetail(exerciseId, dateTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings back the live map view if a share snapshot replaced it and the activity was
		// paused before the dialog dismissed.
		refreshMapVisibility();
	}

	@Override
	protected void onDestroy() {
        // Snapshot bitmaps are recycled before the map views are torn down. Both map views get
        // onDestroy even if getMapAsync was never called on them.
        recycleDrawable(mapSnapshotView.getDrawable());
        recycleDrawable(mapSnapshotViewAlt.getDrawable());
        routeMapView.onDestroy();
        expandedMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes without any extra result. A result is only set by the modify and delete
		// listeners.
		finish();
	}

	/**
	 * Caches every view the binding methods write to. Only the like, delete, fitness-title, heart
	 * rate comment label and close views get click handlers here; the expand and expanded-close
	 * icons are wired in bindDetailInfo.
	 */
	private void initViews() {
		headerLayout = findViewById(R.id.layout_header);
		((LinearLayout)findViewById(R.id.layout_main)).setVisibility(View.VISIBLE);
		likeButton = findViewById(R.id.tv_like_btn);
		likeButton.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_delete_btn)).setOnClickListener(this);
		titleText = findViewById(R.id.tv_title);
		startTimeText = findViewById(R.id.tv_start_time);

		contentFrame = findViewById(R.id.fl_contents);
		scrollView = findViewById(R.id.sv_scroll);
		contentLayout = findViewById(R.id.ll_contents);
		heartRateLayout = findViewById(R.id.ll_heartrate_graph);
		heartRateBarLayout = findViewById(R.id.ll_bpm_seekbar);
		heartRateChartFrame = findViewById(R.id.fl_heartrate_base_graph);

		routeMapView = findViewById(R.id.mv_route_summary);
		expandedMapView = findViewById(R.id.mv_expanded_route_summary);

        mapFrame = findViewById(R.id.fl_expanded_route_summary);
        hrmCommentText = findViewById(R.id.tv_heartrate_comment);
        (findViewById(R.id.ll_fitness_title)).setOnClickListener(this);
        exerciseHourLayout = findViewById(R.id.ll_time_graph_step1);
        exerciseHoursText = findViewById(R.id.tv_total_hour);
        exerciseMinutesText = findViewById(R.id.tv_total_minute);

        caloriesText = findViewById(R.id.tv_total_consumed_calorie);
        heartRateAvgText = findViewById(R.id.tv_avg_heartrate);
        heartRateMaxText = findViewById(R.id.tv_max_heartrate);

		fatBurnLayout = findViewById(R.id.ll_time_graph_step2);
		fatBurnHoursText = findViewById(R.id.tv_fatburn_hours);
        fatBurnMinutesText = findViewById(R.id.tv_fatburn_minutes);
        muscleStrengthLayout = findViewById(R.id.ll_time_graph_step3);
        muscleStrengthHoursText = findViewById(R.id.tv_muscle_strength_hours);
        muscleStrengthMinutesText = findViewById(R.id.muscle_strength_minutes);

        speedLayout = findViewById(R.id.ll_route_summary);
		dividerView = findViewById(R.id.divider5);
		avgSpeedText = findViewById(R.id.tv_average_speed_value);
		moveDistanceText = findViewById(R.id.tv_moving_distance_value);
        ((TextView)findViewById(R.id.tv_exercise_hrm_comment_label)).setOnClickListener(this);
        maxSpeedText = findViewById(R.id.tv_max_speed_value);
        minSpeedText = findViewById(R.id.tv_min_speed_value);
        heartRateMaxSummaryText = findViewById(R.id.tv_bpm_max_value);
        summaryLayout = findViewById(R.id.ll_summary);
        aerobicSeekBar = findViewById(R.id.sb_aerobic_exercise);
        anaerobicSeekBar = findViewById(R.id.sb_anaerobic_exercise);
        stretchingSeekBar = findViewById(R.id.sb_stretching_exercise);
        detailLayout = findViewById(R.id.ll_exercise_details);
        fitnessLayout = findViewById(R.id.ll_fitness);

        avgSpeedSummaryText = findViewById(R.id.tv_avg_speed_value);
        heartRateMinText = findViewById(R.id.tv_min_heartrate);
        heartRateAvgSummaryText = findViewById(R.id.tv_avg_bpm_value);
        heartRateChartView = findViewById(R.id.vi_heart_rate_graph);
        heartRateBarView = findViewById(R.id.vi_heart_rate_bar_image);
        speedGraphContainer = findViewById(R.id.fl_speed_graph);

        mapSnapshotView = findViewById(R.id.iv_map_snapshot);
        mapSnapshotViewAlt = findViewById(R.id.iv_expanded_map_snapshot);

        // The details subtitle is always hidden on this screen, whichever binding path runs.
        findViewById(R.id.tv_details_sub_title).setVisibility(View.GONE);

        (findViewById(R.id.btn_close)).setOnClickListener(this);
    }

    @Override
	public void onClick(View v) {
		// Each case is selected by the id of the tapped view. The expanded-map close case only
		// fires after bindDetailInfo has registered this activity on that icon.
		switch (v.getId()) {
			case R.id.tv_like_btn:
				// The like button's text colour records its state: setLikeState(false) paints it
				// gray_4. So gray means the session has no heart rate data and its kind cannot be
				// changed; the colour comes from the inherited context field.
				if (ContextCompat.getColor(context, R.color.gray_4) == likeButton.getCurrentTextColor()) {
					Toast.makeText(activityContext, activityContext.getResources().getString(R.string.exercise_cannot_change_message), Toast.LENGTH_SHORT).show();
				} else {
					// Requests the list of exercise kinds with an empty search term.
					// searchListener then shows the list so the user can pick a new kind.
					requestManager.sendRequest(activityContext, new ActivityExerciseSearchModel(""), searchListener);
				}
				break;
			case R.id.tv_delete_btn:
				showDeleteDialog();
				break;
			case R.id.iv_expanded_map_close:
				scrollView.setVisibility(View.VISIBLE);
				mapFrame.setVisibility(View.GONE);
				break;
			case R.id.tv_exercise_hrm_comment_label:
				moveWebView("/web/heartrate/infoHeartrate.view");
				break;
			case R.id.ll_fitness_title:
				// Indoor sessions and sessions with hidden maps have no map to capture, so the
				// screen is shared as it is.
				if ("I".equals(ioType) || noShowMap) {
					CommonUtil.showShareDialog(this, getWindow().getDecorView(), null, null);
				} else {
					// Snapshots whichever map is on screen. The full-frame expanded map takes
					// priority over the small one.
					if (mapFrame.getVisibility() == View.VISIBLE) {
						expandedMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
							@Override
							public void onSnapshotReady(final Bitmap bitmap) {
								// If no bitmap comes back, the share dialog is not shown.
								if (bitmap == null) {
									return;
								}
                                // The previous snapshot's pixels are freed before the image view
                                // receives a new bitmap.
                                recycleDrawable(mapSnapshotViewAlt.getDrawable());
                                // The scroll offset is saved before the views are swapped, so it
                                // can be restored after the share dialog closes.
                                final int scrollY = scrollView.getScrollY();
                                // The live map is hidden and the snapshot image shown in its
                                // place, so the decor-view capture for sharing contains the route
                                // as a plain image.
                                expandedMapView.setVisibility(View.GONE);
                                mapSnapshotViewAlt.setVisibility(View.VISIBLE);
                                mapSnapshotViewAlt.setImageBitmap(bitmap);
                                CommonUtil.showShareDialog((Activity) context, getWindow().getDecorView(), null, new ShareDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Restores the live map, then restores the scroll offset.
                                        // scrollTo is posted so it runs after the layout pass
                                        // caused by the visibility changes.
                                        refreshMapVisibility();
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, scrollY);
                                            }
                                        });
                                    }
                                });
							}
						});
					} else {
                        // Same sequence as the expanded case, applied to the small route map and
                        // its snapshot view.
                        routeMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(final Bitmap bitmap) {
                                if (bitmap == null) {
                                    return;
                                }
                                recycleDrawable(mapSnapshotView.getDrawable());
                                final int scrollY = scrollView.getScrollY();
                                routeMapView.setVisibility(View.GONE);
                                mapSnapshotView.setVisibility(View.VISIBLE);
                                mapSnapshotView.setImageBitmap(bitmap);
                                CommonUtil.showShareDialog((Activity) context, getWindow().getDecorView(), null, new ShareDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        refreshMapVisibility();
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, scrollY);
                                            }
                                        });
                                    }
                                });
                            }
                        });
					}
				}
				break;
			case R.id.btn_close:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a confirmation dialog. Only the right (delete) button sends a request. The dialog is
	 * shown only while the activity is neither finishing nor destroyed, which avoids showing a
	 * window for a dead activity.
	 */
	private void showDeleteDialog() {
		CommonDialog deleteDialog = new CommonDialog(activityContext, activityContext.getString(R.string.exercise_title), activityContext.getString(R.string.exercise_confirm_delete), getString(R.string.exercise_delete), new IDialogButtonListener() {
			@Override
			public void onRightClick() {
				// Per-session types identify the record by start time plus exercise id. Other
				// types use only the start time.
				if ("realtime".equals(exerciseType) || "manual".equals(exerciseType)) {
					deleteRequestModel = new ActivityExerciseDeleteModel(exerciseType, detailInfo.dailyExerciseDetailInfo.startDateTime, detailInfo.dailyExerciseDetailInfo.exerciseId);
				} else {
					deleteRequestModel = new ActivityExerciseDeleteModel(exerciseType, detailInfo.dailyExerciseDetailInfo.startDateTime);
				}
				requestManager.sendRequest(activityContext, deleteRequestModel, deleteListener);
			}
		});

		if (!isFinishing() && !isDestroyed()) {
			deleteDialog.show();
		}
	}

    /**
     * Picks the header background from the label type. An empty, null or unrecognised label falls
     * back to the activity background.
     */
    private void updateHeaderBackground() {
		if (TextUtils.isEmpty(detailInfo.dailyExerciseDetailInfo.labelTyp)) {
			headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_activity_icon));
		} else {
			switch (detailInfo.dailyExerciseDetailInfo.labelTyp) {
				case "Activity":
					headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_activity_icon));
					break;
				case "Mobility":
					headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_mobility_icon));
					break;
				case "Strength":
					headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_strength_icon));
					break;
				case "Fitness":
					headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_fitness_icon));
					break;
				default:
					headerLayout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.sp_activity_icon));
			}
		}
	}

	/**
	 * Handles the kind-list response. On an inner retry it resends a fresh search request.
	 * Otherwise it shows the exercise names in a list dialog.
	 */
	private final IHTTPListener searchListener = new IHTTPListener() {
		@Override
		public void onSuccess(Object results, boolean isInnerRetry) {
			if (isInnerRetry) {
				requestManager.sendRequest(activityContext, new ActivityExerciseSearchModel(""), searchListener);
			} else {
				final ActivityExerciseSearchModel.RS rs = (ActivityExerciseSearchModel.RS) results;
				final ArrayList<String> exerciseList = new ArrayList<>();
				// Builds a list of names in the same order as rs.exerciseList, so a dialog
				// position indexes both lists.
				for (ActivityExerciseSearchModel.RS.ExerciseList obj : rs.exerciseList) {
					exerciseList.add(obj.exerciseName);
				}
				new CommonListDialog(activityContext,false, getString(R.string.exercise_title), getString(R.string.confirm), exerciseList, new IListClickCallback() {
					@Override
					public void onItemClicked(int position) {
						// The new kind's id is taken from the second entry (index 1) of the chosen
						// exercise's details list. The record is identified by the current
						// exerciseId and the dateTime extra.
						modifyRequestModel = new ModifyRealtimeItmModel(exerciseId, rs.exerciseList.get(position).exrcsDetails.get(1).exerciseId, dateTime, exerciseList.get(position));
						requestManager.sendRequest(activityContext, modifyRequestModel, modifyListener);
					}
				}).show();
			}
		}

		@Override
		public void onFail(String resultCode, String resultTitle, Object failData) {
			CommonUtil.showFailDialog(activityContext, resultCode, null);
		}
	};

	/**
	 * Applies a kind change. On an inner retry it resends the stored modify request. Otherwise it
	 * replaces the session part of detailInfo with the server's version.
	 */
	private final IHTTPListener modifyListener = new IHTTPListener() {
		@Override
		public void onSuccess(Object results, boolean isInnerRetry) {
			if (isInnerRetry) {
				requestManager.sendRequest(activityContext, modifyRequestModel, modifyListener);
			} else {
				final ModifyRealtimeItmModel.RS rs = (ModifyRealtimeItmModel.RS) results;
				detailInfo.dailyExerciseDetailInfo = rs.dailyExerciseDetailInfo;
				// If the response carries no session info, the screen keeps its current content.
				// The daily data is still returned to the caller.
				if (detailInfo.dailyExerciseDetailInfo != null) {
					exerciseId = detailInfo.dailyExerciseDetailInfo.exerciseId;
					bindDetailInfo();
					updateHeaderBackground();
				}
				// The updated daily data goes back on the launching intent with RESULT_OK. The
				// activity stays open, so the user sees the rebound detail.
				Intent intent = getIntent();
				intent.putExtra("ACTIVITY_DAILY_DATA", rs.dailyExerciseData);
				setResult(Activity.RESULT_OK, intent);
			}
		}

		@Override
		public void onFail(String resultCode, String resultTitle, Object failData) {
			CommonUtil.showFailDialog(activityContext, resultCode, null);
		}
	};

	/**
	 * Sends the detail request in one of two shapes. Per-session types pass the exercise id as
	 * well; other types pass only the type and date. The parameters shadow the fields of the same
	 * names, which hold the same values.
	 */
	private void requestDetail(String exerciseId, String dateTime) {
		if ("realtime".equals(exerciseType) || "manual".equals(exerciseType)) {
			detailRequestModel = new ActivityExerciseDetailInfoModel(exerciseType, dateTime, exerciseId);
			requestManager.sendRequest(activityContext, detailRequestModel, detailListener);
		} else {
			detailRequestModel = new ActivityExerciseDetailInfoModel(exerciseType, dateTime);
			requestManager.sendRequest(activityContext, detailRequestModel, detailListener);
		}
	}

	/**
	 * Receives the detail response. On an inner retry it resends the stored request. Otherwise it
	 * stores the result and binds it.
	 */
	private final IHTTPListener detailListener = new IHTTPListener() {
		@Override
		public void onSuccess(Object results, boolean isInnerRetry) {
			if (isInnerRetry) {
				requestManager.sendRequest(activityContext, detailRequestModel, detailListener);
			} else {
				detailInfo = (ActivityExerciseDetailInfoModel.RS) results;
				if (detailInfo != null) {
					// The start time arrives as yyyyMMddHHmmss and is reformatted with a fixed
					// display pattern.
					startTimeText.setText(
							CommonUtil.format(CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.startDateTime, "yyyyMMddHHmmss"), "yyyy년 MM월 dd일 HH시 mm분 시작")
					);
					if ("realtime".equals(exerciseType) || "manual".equals(exerciseType)) {
						bindDetailInfo();
					} else {
						bindDailySummary();
					}
					// Runs after either binding path, so the header always reflects the current
					// label type.
					updateHeaderBackground();
				}
			}
		}

		@Override
		public void onFail(String resultCode, String resultTitle, Object failData) {
			CommonUtil.showFailDialog(activityContext, resultCode, null);
		}
	};

	/**
	 * After a successful delete, removes the local copies of the session's data and returns the
	 * server's refreshed daily data to the caller.
	 */
	private final IHTTPListener deleteListener = new IHTTPListener() {
		@Override
		public void onSuccess(final Object results, final boolean isInnerRetry) {
			if (isInnerRetry) {
				requestManager.sendRequest(activityContext, deleteRequestModel, deleteListener);
			} else {
				if ("realtime".equals(exerciseType) || "manual".equals(exerciseType)) {
					// Deletes band records between the session's start and end, converted to epoch
					// milliseconds. This local cleanup runs only for "realtime" and "manual"
					// sessions.
					SHPApplication.getInstance().getDB().getBand().deleteFromMillSec(CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.startDateTime, "yyyyMMddHHmmss").getTime(), CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.endDateTime, "yyyyMMddHHmmss").getTime());
					// GPS points are only removed for outdoor sessions whose map is shown, which
					// are the only ones that draw a route from them.
					if ("O".equals(ioType) && !noShowMap) {
						SHPApplication.getInstance().getDB().deleteGPSInfo(CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.startDateTime, "yyyyMMddHHmmss").getTime(), CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.endDateTime, "yyyyMMddHHmmss").getTime());
					}
				}
				final ActivityExerciseDeleteModel.RS rs = (ActivityExerciseDeleteModel.RS) results;
				Intent intent = getIntent();
				intent.putExtra("ACTIVITY_DAILY_DATA", rs.dailyExerciseData);
				setResult(Activity.RESULT_OK, intent);
				// Finishes straight after setting the result, so the caller sees RESULT_OK
				// together with the new daily data.
				finish();
			}
		}

		@Override
		public void onFail(final String resultCode, final String resultTitle, final Object failData) {
			CommonUtil.showFailDialog(activityContext, resultCode, null);
		}
	};

	/**
	 * Fills the per-session view from detailInfo and sets up the maps when needed. It runs on the
	 * first load and again after a kind change. ioType and noShowMap are set here first, because
	 * the map branch, onClick and the delete listener all read them.
	 */
	private void bindDetailInfo() {

		// Scrolls to the top so a rebind after a kind change starts at the header.
		scrollView.smoothScrollTo(0, 0);

        ioType = detailInfo.dailyExerciseDetailInfo.ioType;
        noShowMap = CommonUtil.isNoShowGoogleMap(detailInfo.dailyExerciseDetailInfo.exerciseId);

		// Line breaks in the name are removed so the title stays on one line. A null or empty name
		// shows as empty text.
		titleText.setText(TextUtils.isEmpty(detailInfo.dailyExerciseDetailInfo.exerciseName) ? "" : detailInfo.dailyExerciseDetailInfo.exerciseName.replace("\n", ""));
		summaryLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);

		// Splits total minutes into hours and minutes. For example, 135 becomes 2 and 15. Below 60
		// only the minutes text is set, and the hour row keeps its current visibility. The
		// fat-burn and muscle-strength blocks below follow the same rule.
		int total = detailInfo.dailyExerciseDetailInfo.exerciseMinute;
		if (total >= 60) {
			exerciseHourLayout.setVisibility(View.VISIBLE);
			exerciseHoursText.setText(String.valueOf(total / 60));
			exerciseMinutesText.setText(String.valueOf(total % 60));
		} else {
			exerciseMinutesText.setText(String.valueOf(total));
		}
		caloriesText.setText(String.valueOf(detailInfo.dailyExerciseDetailInfo.calory));

		int hours = detailInfo.dailyExerciseDetailInfo.fatBurnMinute;
		if (hours >= 60) {
			fatBurnLayout.setVisibility(View.VISIBLE);
			fatBurnHoursText.setText(String.valueOf(hours / 60));
			fatBurnMinutesText.setText(String.valueOf(hours % 60));
		} else {
			fatBurnMinutesText.setText(String.valueOf(hours));
		}

		int muscle = detailInfo.dailyExerciseDetailInfo.muscleStrengthMinute;
		if (muscle >= 60) {
			muscleStrengthLayout.setVisibility(View.VISIBLE);
			muscleStrengthHoursText.setText(String.valueOf(muscle / 60));
			muscleStrengthMinutesText.setText(String.valueOf(muscle % 60));
		} else {
			muscleStrengthMinutesText.setText(String.valueOf(muscle));
		}

        // Indoor sessions and sessions with hidden maps have no speed, divider or map section.
        if ("I".equals(ioType) || noShowMap) {
            speedLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            fitnessLayout.setVisibility(View.GONE);
        } else {
			speedLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
            fitnessLayout.setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.iv_expander)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap creates the expanded map again and asks for it
							// asynchronously. The frame becomes visible straight away, before the
							// map is ready.
							expandedMapView.onCreate(null);
							expandedMapView.getMapAsync(new OnMapReadyCallback() {
								@Override
								public void onMapReady(GoogleMap googleMap) {
									expandedMap = googleMap;
									// Points the camera at a fixed start position at zoom 17.
									// expandedLastPosition is then cleared, so
									// createExpandedRouteLine starts an empty line rather than one
									// anchored there.
									expandedLastPosition = new LatLng(37.555107, 126.970691);
									expandedMap.moveCamera(CameraUpdateFactory.newLatLngZoom(expandedLastPosition, 17));
									expandedLastPosition = null;
									createExpandedRouteLine();
									// The worker thread only posts back to the UI thread. The
									// route is therefore drawn in a later main-thread message,
									// after onMapReady returns, and only for "realtime" sessions.
									new Thread(new Runnable() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if ("realtime".equals(exerciseType)) {
														drawExpandedRoute(detailInfo.dailyExerciseDetailInfo.startDateTime, detailInfo.dailyExerciseDetailInfo.endDateTime);
													}
												}
											});
										}
									}).start();
									// keep the small map in step with the expanded one
									expandedMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
										@Override
										public void onCameraIdle() {
											routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(expandedMap.getCameraPosition().target,expandedMap.getCameraPosition().zoom));
										}
									});
									// Opens the expanded map at the small map's current view. This
									// replaces the fixed start position set above.
									expandedMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routeMap.getCameraPosition().target, routeMap.getCameraPosition().zoom));
								}
							});
							// The MapView has to be resumed for its map to render, and the
							// activity's onResume does not resume it.
							expandedMapView.onResume();
							mapFrame.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
						}
					}
			);
            ((ImageView)findViewById(R.id.iv_expanded_map_close)).setOnClickListener(ActivityDetailExerciseActivity.this);
            // The small map is created with no saved state and resumed right away, because the
            // lifecycle methods of this activity do not forward state to it.
            routeMapView.onCreate(null);
            routeMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    routeMap = googleMap;
                    routeMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning false keeps the map's default marker-click behaviour.
                            return false;
                        }
                    });
                    // Same fixed initial camera as the expanded map. lastPosition is then cleared
                    // so the first route line starts empty.
                    lastPosition = new LatLng(37.555107, 126.970691);
                    routeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, 17));
                    lastPosition = null;
                    createRouteLine();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drawing is posted to the UI thread, so it runs after
                                    // onMapReady returns. drawRouteSummary also fills the speed
                                    // texts and graph for every type, but draws a route only for
                                    // "realtime" sessions.
                                    drawRouteSummary(detailInfo);
                                }
                            });
                        }
                    }).start();
                }
            });
            routeMapView.onResume();
            // Average speed and distance are shown with one decimal in the app locale. An exact
            // zero shows as "0.0".
            avgSpeedText.setText(
                        detailInfo.dailyExerciseDetailInfo.avgSpeed != 0 ?
                        String.format(CommonUtil.getLocale(), "%.1f", detailInfo.dailyExerciseDetailInfo.avgSpeed) : "0.0"
            );
            moveDistanceText.setText(
                        detailInfo.dailyExerciseDetailInfo.moveDistance != 0 ?
                        String.format(CommonUtil.getLocale(), "%.1f", detailInfo.dailyExerciseDetailInfo.moveDistance) : "0.0"
            );

            avgSpeedSummaryText.setText(
                        detailInfo.dailyExerciseDetailInfo.avgSpeed != 0 ?
                        String.format(CommonUtil.getLocale(), "%.1f", detailInfo.dailyExerciseDetailInfo.avgSpeed) : "0.0"
            );
        }

        bindHeartRate();
	}

	/**
	 * Sets the like button's colour and icon. The colour is what onClick checks to decide whether
	 * a kind change is allowed.
	 */
	private void setLikeState(boolean add) {
		if (add) {
			likeButton.setTextColor(ContextCompat.getColor(activityContext, R.color.sp_orange));
			likeButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activityContext, R.drawable.ic_common_like_on), null, null, null);
		} else {
			likeButton.setTextColor(ContextCompat.getColor(activityContext, R.color.gray_4));
			likeButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activityContext, R.drawable.ic_common_like_off), null, null, null);
		}
	}

	/**
	 * Fills the daily summary layout from the day's totals, which use exerciseTotalMinute and
	 * totalCalory rather than the per-session fields. Like is set off here, and the map and speed
	 * sections are hidden.
	 */
	private void bindDailySummary() {
		setLikeState(false);
		titleText.setText(getString(R.string.day_exercise_detail_title));
		summaryLayout.setVisibility(View.VISIBLE);
		speedLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		fitnessLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);

		if (detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute >= 60) {
			exerciseHourLayout.setVisibility(View.VISIBLE);
			exerciseHoursText.setText(String.valueOf(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute / 60));
			exerciseMinutesText.setText(String.valueOf(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute % 60));
		} else {
			exerciseMinutesText.setText(String.valueOf(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute));
		}
		caloriesText.setText(String.valueOf(detailInfo.dailyExerciseDetailInfo.totalCalory));
		int hours = detailInfo.dailyExerciseDetailInfo.fatBurnMinute;
		if (hours >= 60) {
			fatBurnLayout.setVisibility(View.VISIBLE);
			fatBurnHoursText.setText(String.valueOf(hours / 60));
			fatBurnMinutesText.setText(String.valueOf(hours % 60));
		} else {
			fatBurnMinutesText.setText(String.valueOf(hours));
		}
		int muscle = detailInfo.dailyExerciseDetailInfo.muscleStrengthMinute;
		if (muscle >= 60) {
			muscleStrengthLayout.setVisibility(View.VISIBLE);
			muscleStrengthHoursText.setText(String.valueOf(muscle / 60));
			muscleStrengthMinutesText.setText(String.valueOf(muscle % 60));
		} else {
			muscleStrengthMinutesText.setText(String.valueOf(muscle));
		}

        // Each exercise bar is configured only when its list is present. All bars share a scale
        // from 0 to the day's total minutes, so each value shows its share of the day.
        if (detailInfo.dailyExerciseFitnessDetailInfo.aerobicList != null) {
            aerobicSeekBar.setIvInfoVisible(false);
            aerobicSeekBar.setTitle(getString(R.string.daily_fitness_aerobic_exercise));
            aerobicSeekBar.setUnit(activityContext.getString(R.string.health_minutes));
            aerobicSeekBar.setValue(detailInfo.dailyExerciseDetailInfo.aerobicMinute);
            aerobicSeekBar.setMinValue(0);
            aerobicSeekBar.setMaxValue(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute);
            aerobicSeekBar.setIconImage(R.drawable.ic_activity_aerobics);
            aerobicSeekBar.setIsExpandable(true);
            aerobicSeekBar.setUnaExerciseList(detailInfo.dailyExerciseFitnessDetailInfo.aerobicList);
        }
        if (detailInfo.dailyExerciseFitnessDetailInfo.anaerobicList != null) {
            anaerobicSeekBar.setIvInfoVisible(false);
            anaerobicSeekBar.setTitle(getString(R.string.daily_fitness_anaerobic_exercise));
            anaerobicSeekBar.setUnit(activityContext.getString(R.string.health_minutes));
            anaerobicSeekBar.setValue(detailInfo.dailyExerciseDetailInfo.anaerobicMinute);
            anaerobicSeekBar.setMinValue(0);
            anaerobicSeekBar.setMaxValue(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute);
            anaerobicSeekBar.setIconImage(R.drawable.ic_activity_anaerobics);
            anaerobicSeekBar.setIsExpandable(true);
            anaerobicSeekBar.setUnaExerciseList(detailInfo.dailyExerciseFitnessDetailInfo.anaerobicList);
        }
        if (detailInfo.dailyExerciseFitnessDetailInfo.strechingList != null) {
            stretchingSeekBar.setIvInfoVisible(false);
            stretchingSeekBar.setTitle(getString(R.string.sp_stretching_title));
            stretchingSeekBar.setUnit(activityContext.getString(R.string.health_minutes));
            stretchingSeekBar.setValue(detailInfo.dailyExerciseDetailInfo.stretchingMinute);
            stretchingSeekBar.setMinValue(0);
            stretchingSeekBar.setMaxValue(detailInfo.dailyExerciseDetailInfo.exerciseTotalMinute);
            stretchingSeekBar.setIconImage(R.drawable.ic_activity_stretching);
            stretchingSeekBar.setIsExpandable(true);
            stretchingSeekBar.setUnaExerciseList(detailInfo.dailyExerciseFitnessDetailInfo.strechingList);
        }
	}

	/**
	 * Fills the heart rate numbers and comment, builds the chart's time-axis labels and data
	 * points, and sets the like state. For "realtime" sessions, like is on exactly when heart rate
	 * points exist.
	 */
	private void bindHeartRate() {
		heartRateAvgText.setText(CommonUtil.toNumFormatNull(detailInfo.dailyExerciseDetailInfo.heartrateAvg));
		heartRateMaxText.setText(CommonUtil.toNumFormatNull(detailInfo.dailyExerciseDetailInfo.heartrateMax));
		hrmCommentText.setText(
				CommonUtil.getExerciseHrmComment(activityContext, detailInfo.dailyExerciseDetailInfo.exrcsClsFn, (int) detailInfo.dailyExerciseDetailInfo.heartrateAvg)
		);
		heartRateMinText.setText(CommonUtil.toNumFormatNull(detailInfo.dailyExerciseDetailInfo.heartrateMin));
		heartRateAvgSummaryText.setText(CommonUtil.toNumFormatNull(detailInfo.dailyExerciseDetailInfo.heartrateAvg));
		heartRateMaxSummaryText.setText(CommonUtil.toNumFormatNull(detailInfo.dailyExerciseDetailInfo.heartrateMax));

		// time axis labels: quarters of the exercise, or 3-minute steps for short ones
		List<String> exHour = new ArrayList<>();
		// For 15 minutes or more, the session is cut into four equal parts. For example, 40
		// minutes gives 600-second steps labelled 10:00, 20:00, 30:00 and 40:00. From 60 minutes
		// on, hours are added: 90 minutes gives 00:22:30, 00:45:00, 01:07:30 and 01:30:00.
		if (detailInfo.dailyExerciseDetailInfo.exerciseMinute >= 15) {
			exHour.clear();
			for(int i = 1; i < 5 ; i++){
				// Integer division drops any remainder. For example, 17 minutes gives 1020 / 4 =
				// 255 seconds per part.
				int onePartSecond = detailInfo.dailyExerciseDetailInfo.exerciseMinute * 60 / (5 - 1);
				int second = onePartSecond * i;
				if (detailInfo.dailyExerciseDetailInfo.exerciseMinute >= 60) {
					exHour.add(
							String.format(CommonUtil.getLocale(), "%02d", (int) (second / 3600)) + ":" +
							String.format(CommonUtil.getLocale(),"%02d", (int) ((second % 3600) / 60)) + ":" +
							String.format(CommonUtil.getLocale(),"%02d", (int) (((second % 3600) % 60)))
					);
				} else {
					exHour.add(
							String.format(CommonUtil.getLocale(),"%02d", (int) ((second % 3600) / 60)) + ":" +
							String.format(CommonUtil.getLocale(),"%02d", (int) (((second % 3600) % 60)))
					);
				}
			}
		} else {
			// Shorter sessions get labels every three minutes that fit inside the session, plus
			// the session length. For example, 10 minutes gives 03:00, 06:00 and 10:00.
			if(6 <= detailInfo.dailyExerciseDetailInfo.exerciseMinute){
				exHour.add(String.format(CommonUtil.getLocale(),"%02d", 3) + ":" + String.format(CommonUtil.getLocale(),"%02d", 0));
			}
			if(9 <= detailInfo.dailyExerciseDetailInfo.exerciseMinute){
				exHour.add(String.format(CommonUtil.getLocale(),"%02d", 6) + ":" + String.format(CommonUtil.getLocale(),"%02d", 0));
			}
			if(12 <= detailInfo.dailyExerciseDetailInfo.exerciseMinute){
				exHour.add(String.format(CommonUtil.getLocale(),"%02d", 9) + ":" + String.format(CommonUtil.getLocale(),"%02d", 0));
			}
			exHour.add(String.format(CommonUtil.getLocale(),"%02d", detailInfo.dailyExerciseDetailInfo.exerciseMinute) + ":" + String.format(CommonUtil.getLocale(),"%02d", 0));
		}
		List<Map<String, Object>> bpm = new ArrayList<>();
		if ("realtime".equals(exerciseType)) {
			// Server heart rate points take priority. The local band database is read for the
			// session's time range only when the server list is null or empty.
			if (detailInfo.dailyExerciseDetailInfo.heartrateList == null || detailInfo.dailyExerciseDetailInfo.heartrateList.size() <= 0) {
				bpm.clear();
				bpm = SHPApplication.getInstance().getDB().getBand().getExerciseHrmList(
						CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.startDateTime, "yyyyMMddHHmmss").getTime(),
                        CommonUtil.parse(detailInfo.dailyExerciseDetailInfo.endDateTime, "yyyyMMddHHmmss").getTime()
				);
			}else{
				Map<String, Object> hr;
				// Converts each server point into the same map shape the database returns: "HRM"
				// for the value and "DATE_MILLISEC" for the parsed time. The chart reads only
				// these keys.
				for(DailyExerciseDetailInfoModel.HeartRateInfoList heartRate : detailInfo.dailyExerciseDetailInfo.heartrateList){
					hr = new HashMap<>();
					hr.put("HRM", heartRate.hrm);
                    hr.put("DATE_MILLISEC", CommonUtil.parse(heartRate.bdExrcsTm, "yyyyMMddHHmmss").getTime());
					bpm.add(hr);
				}
			}
			if (bpm.isEmpty()) {
				setLikeState(false);
			} else {
				setLikeState(true);
			}
		} else {
			// Non-realtime sessions get an empty data list and an off like state.
			bpm.clear();
			setLikeState(false);
		}

		// The chart's upper bound is 220 minus the profile age. For example, age 40 gives 180, and
		// the lower bound is fixed at 50.
		int maxBpm = (int) (220-CommonUtil.getProfile(activityContext).profile.age);
		heartRateChartView.setMaxValue(maxBpm);
		heartRateChartView.setMinValue(50);
		heartRateChartView.setInputMode("summary");
		heartRateChartView.setExerciseTime(exHour);
		heartRateChartView.setHeartRateGraphData(bpm);

		// Times spent in the five heart rate zones, ordered zone 1 to zone 5. They are handed to
		// the bar view together with the session length.
		int[] zoneTime = {
				detailInfo.dailyExerciseDetailInfo.hrmZone1Tm,
				detailInfo.dailyExerciseDetailInfo.hrmZone2Tm,
				detailInfo.dailyExerciseDetailInfo.hrmZone3Tm,
				detailInfo.dailyExerciseDetailInfo.hrmZone4Tm,
				detailInfo.dailyExerciseDetailInfo.hrmZone5Tm
		};
		heartRateBarView.setAdapter(detailInfo.dailyExerciseDetailInfo.exerciseMinute, zoneTime);
	}

	/**
	 * Rebuilds the small-map route and the speed statistics from local GPS points between the
	 * session's start and end. The route is walked in time order by pause flag: init sets the
	 * start, start extends the line and adds a speed sample, pause ends the current segment.
	 */
	private void drawRouteSummary(ActivityExerciseDetailInfoModel.RS rs) {
		double maxSpeed = 0.0;
		double minSpeed = 0.0;

		// Clearing the map removes every marker, so routeMarker is reset to match.
		routeMap.clear();
		routeMarker = null;

		long startTime = CommonUtil.parse(rs.dailyExerciseDetailInfo.startDateTime, "yyyyMMddHHmmss").getTime();
		long endTime = CommonUtil.parse(rs.dailyExerciseDetailInfo.endDateTime, "yyyyMMddHHmmss").getTime();

		List<RealExerciseGPSModel> gpsList = SHPApplication.getInstance().getDB().getGPSInfo(startTime, endTime);
		List<Long> dateMilli = new ArrayList<>();
		List<Double> speedList = new ArrayList<>();

		if ("realtime".equals(exerciseType)) {
			double time;
			double calcSpeed;
			double dist;

			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			Location current = null;
			Location before = null;
			RealExerciseGPSModel realModel = null;
			RealExerciseGPSModel realModelBefore = null;


			for (RealExerciseGPSModel model : gpsList) {
				realModel = model;
				current = new Location("location");
				// Every point's timestamp is kept, whatever its flag. The last one sets the
				// graph's end time.
				dateMilli.add(realModel.dateMillis);
				switch (realModel.pauseFlag) {
					case "play_type_init":
						current.setLatitude(realModel.latitude);
						current.setLongitude(realModel.longitude);
						// The start marker becomes routeMarker, so no end icon is added later in
						// this pass.
						addStartPoint(current);
						realModelBefore = realModel;
						before = current;
						break;
					case "play_type_start":
						current.setLatitude(realModel.latitude);
						current.setLongitude(realModel.longitude);

						LatLng latLng = new LatLng(realModel.latitude, realModel.longitude);
						bounds.include(latLng);

						dist = 0.0;
						if (before != null) {
							// Straight-line distance in metres from the previous init, start or
							// pause point.
							dist = before.distanceTo(current);
						}

						calcSpeed = 0.0;
						if (realModelBefore != null) {
							// km/h from metres and milliseconds
							time = ((realModel.dateMillis - realModelBefore.dateMillis) * 0.001) / 3600;
							calcSpeed = (dist * 0.001) / time;
							// A speed above the exercise's limit is replaced by the previous
							// accepted sample, or by 0 when none exists yet. A 0 is then dropped
							// below.
							if (CommonUtil.isOverMaxSpeed(rs.dailyExerciseDetailInfo.exerciseId, calcSpeed)) {
								if (speedList.isEmpty()) {
									calcSpeed = 0.0;
								} else {
									calcSpeed = speedList.get(speedList.size() - 1);
								}
							}

							// Points with equal timestamps give an infinite or NaN speed and are
							// skipped, as are zero speeds. speedList holds only usable samples.
							if (!Double.isNaN(calcSpeed) && !Double.isInfinite(calcSpeed) && calcSpeed != 0.0) {
								speedList.add(calcSpeed);
							}

							// Max and min are recomputed over all accepted samples after each
							// point.
							if (!speedList.isEmpty()) {
								maxSpeed = Collections.max(speedList);
								minSpeed = Collections.min(speedList);
							}

                            realModelBefore = realModel;
                            before = current;
                        }

                        // A line is created if none exists yet, for example when the track has no
                        // init point.
                        if (routeLine == null) {
                            createRouteLine();
                        }
                        addRoutePoint(current);
                        break;
                    case "play_type_pause":
                        current.setLatitude(realModel.latitude);
                        current.setLongitude(realModel.longitude);

                        // The pause position is stored in lastPosition and included in the bounds.
                        // The fresh line created next begins at that position, so the segment
                        // after the pause continues from there.
                        setPausePoint(current);
                        bounds.include(lastPosition);
                        createRouteLine();

                        realModelBefore = realModel;
                        before = current;
                        break;
                    default:
                        break;
                }
                // On the last point, the camera is fitted to every included position and a flag
                // marker is placed. The check compares references, so it fires on the last list
                // element.
                if (realModel == gpsList.get(gpsList.size() - 1)){
                    LatLng latLng = new LatLng(current.getLatitude(), current.getLongitude());
                    bounds.include(latLng);

                    float width = getResources().getDisplayMetrics().widthPixels;
                    float padding = getResources().getDimension(R.dimen.route_summary_map_padding);

                    routeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), CommonUtil.convertPixelToDp(width), CommonUtil.convertPixelToDp(padding), 0));

                    addMarker(latLng, R.drawable.ic_activity_icon_map_flag);
                }
            }
        }

		// Zero speeds, including the case with no samples, show as "0.0".
		maxSpeedText.setText(maxSpeed > 0.0 ? String.format(CommonUtil.getLocale(), "%.1f", maxSpeed) : "0.0");
		minSpeedText.setText(minSpeed > 0.0 ? String.format(CommonUtil.getLocale(), "%.1f", minSpeed) : "0.0");

		CustomSpeedCurveGraphView graph = new CustomSpeedCurveGraphView(activityContext);
		// The graph's end label is the time from session start to the last GPS point in minutes
		// and seconds. For example, 754000 ms gives 12:34.
		if ("realtime".equals(exerciseType) && !dateMilli.isEmpty()) {
			long diff = dateMilli.get(dateMilli.size() - 1) - startTime;
			graph.setEndTime(String.format(CommonUtil.getLocale(), "%02d", (diff / 1000) / 60) + ":" +
				String.format(CommonUtil.getLocale(), "%02d", (diff / 1000) % 60));
		}
		graph.setMaxSpeed(maxSpeed);
		graph.setSpeed(speedList);
		// Old graphs are removed first, so a rebind leaves exactly one graph in the container.
		speedGraphContainer.removeAllViews();
		speedGraphContainer.addView(graph);
	}

	/**
	 * Starts a new segment on the small map, with colour and width fixed for every segment. It
	 * does nothing before the map is ready. After a pause, the segment begins at lastPosition.
	 */
	private void createRouteLine() {
		if (routeMap == null) {
		    return;
		}
		routeLine = new PolylineOptions();
		routeLine.color(-16006184);

		routeLine.width(getResources().getDimensionPixelSize(R.dimen.route_line_width));

		if (lastPosition != null) {
			routeLine.add(lastPosition);
		}
	}

	/**
	 * Places a centred marker and records it as routeMarker. Every start, end and flag marker goes
	 * through this method, so routeMarker always holds the latest one.
	 */
	private void addMarker(LatLng position, int resourceId) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(position);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));

		routeMarker = routeMap.addMarker(markerOptions);
	}

	/**
	 * Puts the start marker down and seeds the current line with the first position. routeLine
	 * must already exist, which onMapReady ensures by calling createRouteLine first.
	 */
	private void addStartPoint(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		addMarker(latLng, R.drawable.ic_activity_icon_map_start);
		routeLine.add(new LatLng(location.getLatitude(), location.getLongitude()));
		routeMap.addPolyline(routeLine);
	}

	private void addRoutePoint(Location currentLocation) {
		LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		if (routeMarker == null) {
			addMarker(latLng, R.drawable.ic_running_map_end);
		}

		// Each call adds a new polyline holding every point of the segment collected so far.
		routeLine.add(latLng);
		routeMap.addPolyline(routeLine);
	}

	/**
	 * Records where the route paused. The end icon is placed only if no marker exists yet.
	 */
	private void setPausePoint(Location currentLocation) {
		LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		if (routeMarker == null) {
			addMarker(latLng, R.drawable.ic_running_map_end);
		}

		lastPosition = latLng;
	}

	/**
	 * Draws the expanded map's route from the same GPS range as the small map, using the same
	 * pause-flag rules but without speed calculations. It draws into expandedRouteLine and
	 * expandedRouteMarker.
	 */
	private void drawExpandedRoute(String startDateTime, String endDateTime) {
		long startTime = CommonUtil.parse(startDateTime, "yyyyMMddHHmmss").getTime();
		long endTime = CommonUtil.parse(endDateTime, "yyyyMMddHHmmss").getTime();

		List<RealExerciseGPSModel> gpsList = SHPApplication.getInstance().getDB().getGPSInfo(startTime, endTime);

		for (RealExerciseGPSModel model : gpsList) {
			Location before = new Location("location");
			switch (model.pauseFlag) {
				case "play_type_init":
					before.setLatitude(model.latitude);
					before.setLongitude(model.longitude);
					addExpandedStartPoint(before);
					break;
				case "play_type_start":
					before = new Location("location");
					before.setLatitude(model.latitude);
					before.setLongitude(model.longitude);

					if (expandedRouteLine == null) {
						createExpandedRouteLine();
					}

					addExpandedRoutePoint(before);
					break;
				case "play_type_pause":
					before = new Location("location");
					before.setLatitude(model.latitude);
					before.setLongitude(model.longitude);

					setExpandedPausePoint(before);
					createExpandedRouteLine();
					break;
				default:
					break;
				}
			// On the last point, a flag marker is placed at the location built from that point.
			if (model == gpsList.get(gpsList.size() - 1)) {
				addExpandedMarker(new LatLng(before.getLatitude(), before.getLongitude()), R.drawable.ic_activity_icon_map_flag);
			}
		}
	}

	/**
	 * Expanded-map counterpart of createRouteLine. It uses expandedLastPosition as the starting
	 * point after a pause.
	 */
	private void createExpandedRouteLine() {
		if (expandedMap == null) {
			return;
		}
		expandedRouteLine = new PolylineOptions();
		expandedRouteLine.color(-16006184);

		expandedRouteLine.width(getResources().getDimensionPixelSize(R.dimen.route_line_width));

		if (expandedLastPosition != null) {
			expandedRouteLine.add(expandedLastPosition);
		}
	}

	/**
	 * Every expanded-map marker goes through here, so expandedRouteMarker holds the latest one and
	 * blocks the end icon once any marker exists.
	 */
	private void addExpandedMarker(LatLng position, int resourceId) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(position);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));

		expandedRouteMarker = expandedMap.addMarker(markerOptions);
	}

	private void addExpandedStartPoint(Location location) {
		addExpandedMarker(new LatLng(location.getLatitude(), location.getLongitude()), R.drawable.ic_activity_icon_map_start);
		expandedRouteLine.add(new LatLng(location.getLatitude(), location.getLongitude()));
		expandedMap.addPolyline(expandedRouteLine);
	}
	private void addExpandedRoutePoint(Location currentLocation) {
		LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		if (expandedRouteMarker == null) {
			addExpandedMarker(latLng, R.drawable.ic_running_map_end);
		}
		expandedRouteLine.add(latLng);
		expandedMap.addPolyline(expandedRouteLine);
	}
	private void setExpandedPausePoint(Location currentLocation) {
		LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        if (expandedRouteMarker == null) {
			addExpandedMarker(latLng, R.drawable.ic_running_map_end);
		}
        expandedLastPosition = latLng;
	}

    /**
     * Undoes the snapshot swap made for sharing. It restores whichever live map belongs to the
     * current mode: the expanded map if its frame is visible, otherwise the small map. It also
     * hides that map's snapshot image.
     */
    private void refreshMapVisibility() {
        if (mapFrame.getVisibility() == View.VISIBLE) {
            if ((expandedMapView != null) && (View.GONE == expandedMapView.getVisibility())) {
                expandedMapView.setVisibility(View.VISIBLE);
                expandedMapView.setClickable(true);
                expandedMapView.setFocusable(true);
                expandedMapView.setFocusableInTouchMode(true);
                mapSnapshotViewAlt.setVisibility(View.GONE);
            }
        } else {
            if (routeMapView.getVisibility() == View.GONE) {
                routeMapView.setVisibility(View.VISIBLE);
                routeMapView.setClickable(true);
                routeMapView.setFocusable(true);
                routeMapView.setFocusableInTouchMode(true);
                mapSnapshotView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Frees the pixel memory of a bitmap-backed drawable. Other drawable types and null are
     * ignored. The owning image view must receive a new bitmap, or not be drawn again, after this
     * call.
     */
    private void recycleDrawable(Drawable drawable) {
        if (null == drawable) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.getBitmap().recycle();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// drop the read grant on the shared file
		if (requestCode == 17) {
			// When a result with request code 17 returns, the read permission on the file at
			// CommonUtil.getFilePath is withdrawn.
			revokeUriPermission(CommonUtil.getFilePath(activityContext), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

}
