/*
 * Holds one process-wide Volley RequestQueue, created on the first getInstance through the holder
 * idiom. The queue has no cache, a HurlStack using SelfSignedSocketFactory's TLS socket factory,
 * and six network threads. APIManager submits requests through addRequestQueue. After stop the
 * field is null, so requests added later are dropped without error.
 */
package com.valtarel.sdk.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.valtarel.sdk.push.mqtt.SelfSignedSocketFactory;

public class QueueManager {

	private final int poolSize = 6; // API 요청 스레드 풀 크기

	private RequestQueue requestQueue = null;

	private QueueManager() {
		if (this.requestQueue == null) {
			BasicNetwork network = new BasicNetwork(new HurlStack(null, SelfSignedSocketFactory.ApiSSLSocketFactory("TLS")));

			this.requestQueue = new RequestQueue(new NoCache(), network,poolSize);
			this.requestQueue.start();
		}
	}

	private static class QueueManagerHolder {
		private static final QueueManager instance = new QueueManager();
	}

	public static QueueManager getInstance() {
		return QueueManagerHolder.instance;
	}

	public void addRequestQueue(StringRequest req) {
		if (this.requestQueue != null) {
			requestQueue.add(req);
		}
	}

	public RequestQueue getRequestQueue() {
		return this.requestQueue;
	}
	
	@Deprecated
	public void stop() {
		if (this.requestQueue != null) {
			this.requestQueue.stop();
			this.requestQueue = null;
		}
	}
}
