package app.facebook.callbacks;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * This adapter holds only the caller's callback, so one instance can serve any number of requests.
 */
public final class GraphJsonArrayCallbackAdapter implements GraphRequest.Callback {

    private final GraphRequest.GraphJSONArrayCallback graphJSONArrayCallback;

    public GraphJsonArrayCallbackAdapter(GraphRequest.GraphJSONArrayCallback graphJSONArrayCallback) {
        this.graphJSONArrayCallback = graphJSONArrayCallback;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        GraphRequest.Companion.a(this.graphJSONArrayCallback, graphResponse);
    }
}
