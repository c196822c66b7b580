/*
 * Sends SDK API calls through the shared Volley queue and reports results through an APICallback.
 * call checks license, deny, network and device-certificate state, and runs deviceCert first when
 * certification is not complete. It then encrypts the JSON parameters into a single form field and
 * posts them. handleResponse decrypts the reply, optionally logs it, enforces a 30-minute session
 * window and maps the result code; a session expiry runs deviceCert again and replays the request
 * with lastParams. callGET builds a plain query string and retries a failed GET up to two more
 * times.
 */
package com.valtarel.sdk.api;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.bean.Logs;
import com.valtarel.sdk.common.security.SA2Dec;
import com.valtarel.sdk.common.security.SA2Enc;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.APMSDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per Context. Both public call methods are synchronized on it, and it keeps per-call
 * state (logs, logEnabled, lastParams, lastGetParams) in fields that later responses read.
 */
public class APIManager implements IAPMSConsts {
	private final Context context;
	private final Prefs prefs; // Preference Wrapper
	private final Logs logs;
	private final APMSDB db; // SQLite Wrapper

	private final QueueManager queueManager;
	private Boolean logEnabled = false; // API 로그 기록 여부
	/**
	 * Holds the certification status read during the latest call. It is only used for the
	 * deviceCert-first decision and the debug log.
	 */
	private String deviceCertStatus;

	public APIManager(Context context) {
		this.context = context;
		this.prefs = new Prefs(this.context);
		this.logs = new Logs();
		this.db = APMSDB.getInstance(this.context);
		this.queueManager = QueueManager.getInstance();
	}

	/**
	 * Parameters of the latest POST that got past the checks. handleResponse replays them after a
	 * session-expiry recertification, so they belong to whichever call set them last.
	 */
	private JSONObject lastParams;

	/**
	 * API를 호출하며 결과는 response로 받음
	 */
	public synchronized void call(final String api, final JSONObject params, final APICallback callback)
			throws JSONException {
		CLog.i("API:request=" + api);

		try {
			if ("Y".equals(APMSUtil.getSDKLockFlag(context))) {
				throw new APIException("907", "SDK License Expired");
			}
			// App deny blocks every API except setConfig.m, and only while the stored noti_flag or
			// mkt_flag is N.
			if ("Y".equals(APMSUtil.getAppDenyFlag(context))
					&& !api.equals("setConfig.m")
					&& (("N".equals(DataKeyUtil.getDBKey(context, "noti_flag"))
					|| "N".equals(DataKeyUtil.getDBKey(context, "mkt_flag"))))) {
				throw new APIException("908", "APP Deny");
			}
			if ("E".equals(APMSUtil.getLicenseFlag(context))) {
				throw new APIException("907", "SDK License Expired");
			}
			// A pending license lets only deviceCert.m through, and only when
			// DateUtil.isDateAfter(license_yesterday, today) returns true; a parse failure counts
			// as false. Passing stores today as the new license_yesterday.
			if ("P".equals(APMSUtil.getLicenseFlag(context))) {
				String yesterday_date = DataKeyUtil.getDBKey(context, "license_yesterday");
				String today_date = DateUtil.getNowDateMo();
				boolean is_after_date = false;
				try {
					is_after_date = DateUtil.isDateAfter(yesterday_date, today_date);
				} catch (Exception e) {
					is_after_date = false;
				}
				if (!api.equals("deviceCert.m") || !is_after_date) {
					throw new APIException("906", "SDK License Pending");
				} else {
					DataKeyUtil.setDBKey(context, "license_yesterday", today_date);
				}
			}

			// collectLog.m calls are not logged. handleResponse reads this field again when the
			// reply arrives.
			if (api.equals("collectLog.m")) {
				logEnabled = false;
			} else {
				logEnabled = true;
			}

			// LOG 기록
			if (logEnabled) {
				logs.date = DateUtil.getNowDateMo();
				logs.time = DateUtil.getNowTime();
				logs.logFlag = "A";
				// Drops the two-character suffix, e.g. deviceCert.m becomes deviceCert.
				logs.api = api.substring(0, api.length() - 2);
				logs.param = params.toString();
			}

			// 네트워크 상태 확인
			if (!PhoneState.getWifiState(context) && !PhoneState.get3GState(context)) {
				throw new APIException("902", "network not available");
			}

			// null 체크
			if (api == null || "".equals(api)) {
				throw new APIException("904", "url is null");
			}

			// SERVER_URL 생성
			String SERVER_URL = APMSUtil.getServerUrl(context);
			CLog.d(" SERVER_URL + url = " + SERVER_URL + api);

			deviceCertStatus = APMSUtil.getDeviceCertStatus(context);
			CLog.d(" DeviceCert Status -> " + deviceCertStatus);

			// deviceCert 먼저 수행
			if (!"deviceCert.m".equals(api) && !"collectLog.m".equals(api) && !"devicecert_complete".equals(deviceCertStatus)) {
				APMSUtil.setDeviceCertStatus(context, "devicecert_progress");
				new DeviceCert(context).request(null, new APICallback() {
					@Override
					public void response(String code, JSONObject result) {
						try {
							if ("000".equals(code)) {
								APMSUtil.setDeviceCertStatus(context, "devicecert_complete");
								call(api, params, callback); // 새로운 인증키로 재시도
							} else {
								APMSUtil.setDeviceCertStatus(context, "devicecert_fail");
								if (callback != null) {
									callback.response(code, result);
								}
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				});
				return;
			}

			// params check
			if (params == null || "".equals(params.toString())) {
				throw new APIException("905", "params are null");
			}
			CLog.d(" params(json) = " + params.toString());

			// Computed before the request object so the anonymous getParams can capture it as a
			// final local.
			final String encryptedParam = encryptParams(api, params.toString());

			CLog.d(" encryptedParam:" + encryptedParam);

			this.lastParams = params;
			// Posts to the server URL with the api name appended, e.g. base plus getConfig.m.
			StringRequest req = new StringRequest(Request.Method.POST, SERVER_URL + api, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					handleResponse(api, response, callback);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					try {
						// HTTP errors are turned into a JSON string with code 902 and fed through
						// handleResponse like a body. That string is valid JSON, so it skips
						// decryption, passes the session check, then fails the 000 check and
						// reaches the callback as code 902.
						JSONObject errorResult = new JSONObject();
						errorResult.put("code", "902");
						errorResult.put("msg", "[http] status code(" + e.networkResponse.statusCode + ")");
						handleResponse(api, errorResult.toString(), callback);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("d", encryptedParam);
					CLog.d(" params(map):" + paramMap.toString());
					return paramMap;
				}
			};
			req.setShouldCache(false);
			this.queueManager.addRequestQueue(req);
		} catch (Exception e) {
			// Failures other than APIException, such as a JSONException, are reported as code 902
			// with the exception's own message.
			String errCode = (e instanceof APIException) ? ((APIException) e).getCode() : "902";
			String errMsg = (e instanceof APIException) ? ((APIException) e).getMsg() : e.getMessage();

			JSONObject json = new JSONObject();
			json.put("code", errCode);
			json.put("msg", errMsg);

			CLog.e(errMsg);
			if (callback != null) {
				callback.response(errCode, json);
			}
		}
	}

	/**
	 * Returns true only when the reply parses as JSON with code 000 inside the session window.
	 * Every other path ends in the catch block and returns false.
	 */
	private boolean handleResponse(String api, String response, APICallback callback) {
		JSONObject json = null;
		String retCode = null;

		try {
			// http result check
			if (response == null || "".equals(response)) {
				throw new APIException("903", "not response");
			}

			// LOG 기록
			CLog.d(" result:" + response);

			// Returns the reply unchanged when it is already JSON or cannot be decrypted.
			response = decryptResponse(api, response);
			CLog.d(" result decrypted String:" + response);

			// logs was filled in by call. The result is attached, and the entry is written to the
			// DB only when api_log_flag is Y.
			if (logEnabled) {
				logs.result = response;
				if ("Y".equals(DataKeyUtil.getDBKey(context, "api_log_flag"))) {
					db.insertLog(logs);
				}
			}

			long now = SystemClock.currentThreadTimeMillis();
			// deviceCert 가 아닌 API의 경우 => last_api_time 관리
			if (api.indexOf("deviceCert.m") < 0) {
				// Long.parseLong throws if the stored time is not numeric, and that lands in the
				// catch as a non-105 error.
				long lastApiTime = Long.parseLong(prefs.getString("pref_last_api_time"));

				CLog.i(" diffTime:" + (now - lastApiTime)); // 세션 길이 확인
															// LOG

				if ((lastApiTime + 30 * 60 * 1000) < now) {
					throw new APIException("105", "expired session"); // 세션 만료
				}
			}

			// 각 요청에 대한 last_api_time 관리
			prefs.putString("pref_last_api_time", "" + now);

			json = new JSONObject(response);

			// If code or msg is missing, getString throws. The callback then gets whatever retCode
			// and json were set before that point.
			retCode = json.getString("code");
			String retMsg = json.getString("msg");

			// 결과 코드 처리
			if (!"000".equals(retCode)) {
				throw new APIException(retCode, retMsg);
			}

			CLog.i("API:success");

			if (callback != null) {
				callback.response(retCode, json);
			}

			return true;
		} catch (Exception e) {
			CLog.e(e.getMessage());

			// 세션 만료
			if ((e instanceof APIException && "105".equals(((APIException) e).getCode()))) {
				APMSUtil.setDeviceCertStatus(context, "devicecert_pending");
				new DeviceCert(context).request(null, new APICallback() {
					@Override
					public void response(String code, JSONObject result) {
						try {
							if ("000".equals(code)) {
								APMSUtil.setDeviceCertStatus(context, "devicecert_complete");
								call(api, lastParams, callback); // 새로운 인증키로 재시도
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				}); // deviceCert 요청
			} else {
				// retCode and json are passed as they were when the exception was thrown. Both are
				// null when it came before parsing, e.g. an empty response (903).
				if (callback != null) {
					callback.response(retCode, json); // 다른경우 기존 ERROR를 응답
				}
			}
		}
		return false;
	}

	/**
	 * Static, so one counter is shared by every APIManager instance and every GET in flight.
	 */
	private static int retryCount = 0;
	private JSONObject lastGetParams = null;
	/**
	 * GET API 호출
	 */
	public synchronized void callGET(final String api, final JSONObject params, final APICallback callback)
			throws JSONException {
		CLog.i("API:request=" + api);

		try {
			// Unlike call, there is no app-deny or deviceCert step and no parameter encryption.
			if ("E".equals(APMSUtil.getLicenseFlag(context)) || "Y".equals(APMSUtil.getSDKLockFlag(context))) {
				throw new APIException("907", "SDK License Expired");
			}

			if ("P".equals(APMSUtil.getLicenseFlag(context))) {
				String yesterday_date = DataKeyUtil.getDBKey(context, "license_yesterday");
				String today_date = DateUtil.getNowDateMo();
				boolean is_after_date = false;
				try {
					is_after_date = DateUtil.isDateAfter(yesterday_date, today_date);
				} catch (Exception e) {
					is_after_date = false;
				}
				if (!api.equals("deviceCert.m") || !is_after_date) {
					throw new APIException("906", "SDK License Pending");
				} else {
					DataKeyUtil.setDBKey(context, "license_yesterday", today_date);
				}
			}

			// 네트워크 상태 확인
			if (!PhoneState.getWifiState(context) && !PhoneState.get3GState(context)) {
				throw new APIException("902", "network not available");
			}
			// null 체크
			if (api == null || "".equals(api)) {
				throw new APIException("904", "url is null");
			}

			// Here the api argument itself is the base of the URL, not a suffix to the server URL.
			String SERVER_URL = getUrl(params, api);

			CLog.d("SERVER_URL + Params = " + SERVER_URL);

			this.lastGetParams = params;

			// The response body is ignored: success always reports code 000 with an empty
			// JSONObject.
			StringRequest req = new StringRequest(Request.Method.GET, SERVER_URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CLog.i("API:success");
					retryCount = 0;
					if (callback != null) {
						callback.response("000", new JSONObject());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// Starting from 0, the first failure retries and sets 1, the second
						// retries and sets 2, and the third reports 902 and resets to 0, so at
						// most three attempts are made.
						if (retryCount < 2) {
							CLog.e("Re Call");
							callGET(api, lastGetParams, callback);
							retryCount += 1;
						} else {
							CLog.e("Call Fail");
							JSONObject errorResult = new JSONObject();
							errorResult.put("code", "902");
							errorResult.put("msg", error.getMessage());
							if (callback != null) {
								callback.response("902", errorResult);
							}
							retryCount = 0;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}) {
			};
			req.setShouldCache(false);
			// A fixed tag and marker that Volley's cancelAll and request logging can match.
			req.setTag("APMS-Base-Msg-api");
			req.addMarker("APMS-Base-Msg-api");
			this.queueManager.addRequestQueue(req);
		} catch (Exception e) {
			String errCode = (e instanceof APIException) ? ((APIException) e).getCode() : "902";
			String errMsg = (e instanceof APIException) ? ((APIException) e).getMsg() : e.getMessage();

			JSONObject json = new JSONObject();
			json.put("code", errCode);
			json.put("msg", errMsg);

			CLog.e(errMsg);

			if (callback != null) {
				callback.response(errCode, json);
			}
		}
	}

	/**
	 * Appends params as a UTF-8 URL-encoded query in the JSONObject's key order; keys themselves
	 * are not encoded. For example, a="1 2" and b="x" give base?a=1+2&b=x. Empty params still add
	 * a trailing ?. On a JSON or encoding error the bare base is returned, and params must not be
	 * null.
	 */
	public String getUrl(JSONObject params, String SERVER_URL) {

		StringBuilder query = new StringBuilder();

		Iterator<?> paramKey = params.keys();

		int count = 1;

		try {

			while (paramKey.hasNext()) {
				String key = paramKey.next().toString();

				String value = URLEncoder.encode(params.getString(key), "UTF-8");

				if (count == 1)
					query.append(key + "=" + value);
				else
					query.append("&" + key + "=" + value);

				count++;
			}

			CLog.i("params(GET) = " + query.toString());

			return SERVER_URL + "?" + query.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return SERVER_URL;
	}

	/**
	 * Parameter 암호화
	 */
	private String encryptParams(String api, String paramJson) throws APIException, JSONException {
		if (isDeviceCertRequest(api)) {
			// 디바이스 인증 요청은 고정키로 암호화
			return SA2Enc.encode(paramJson, "PLACEHOLDER_SALT_KEY");
		} else {
			// 아이디, 암호화 키 가져오기
			String appUserId = APMSUtil.getAppUserId(context);
			String key = APMSUtil.getEncKey(context);

			if (StringUtil.isEmptyArr(new String[] { appUserId, key })) {
				// 디바이스 인증을 안했을때 발생
				throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
			}

			JSONObject jobj = new JSONObject();
			jobj.put("id", appUserId); // 발급받은 아이디 입력
			jobj.put("data", SA2Enc.encode(paramJson, key)); // 원문을 발급받은 키로 암화화하여
																// 입력

			return SA2Enc.encode(jobj.toString(), "PLACEHOLDER_SALT_KEY"); // 최종적으로 고정키로 2차
																	// 암호화
		}
	}

	/**
	 * Response 복호화
	 */
	private String decryptResponse(String api, String response) {
		try {
			// 결과가 JSONFormat 이면 아무것도 하지 않고 그대로 반환
			if (StringUtil.isJSONValid(response)) {
				return response;
			}

			String decKey = getEncryptionKey(api); // 복호화 Key
			String decryptedString = SA2Dec.decrypt(response, decKey);

			if (decryptedString != null) {
				response = decryptedString;
			}
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * 암/복호화를 위한 KEY 얻기
	 */
	private String getEncryptionKey(String api) {
		if (isDeviceCertRequest(api)) {
			// 디바이스 인증 요청은 고정키로 암호화
			return "PLACEHOLDER_SALT_KEY";
		} else {
			// 암호화 키 가져오기
			return APMSUtil.getEncKey(context);
		}
	}

	/**
	 * DeviceCert 요청여부 확인
	 */
	private boolean isDeviceCertRequest(String api) {
		// A substring match, so any api name containing deviceCert.m counts.
		return api.indexOf("deviceCert.m") > -1;
	}

	/**
	 * Receives the result code and a JSON result. For API failures the code mirrors the JSON's
	 * code field, and in some handleResponse error paths the result is null.
	 */
	public interface APICallback {
		public void response(String code, JSONObject result);
	}
}
