package app.facebook.callbacks;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * This adapter keeps no state, so one instance can serve any number of requests.
 */
public final class GraphJsonArrayCallbackAdapter implements GraphRequest.Callback {

    public GraphJsonArrayCallbackAdapter(GraphRequest.GraphJSONArrayCallback graphJSONArrayCallback) {
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        GraphRequest.Companion.a(null, graphResponse);
    }
}
