package care.shp.host;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity, whose focused view is its window's, as the platform's: getCurrentFocus() answers the view that
 * has the focus in the activity's window (Robolectric's answers only a view a test set, else null).
 */
@Implements(Activity.class)
public class ShadowActivityFocus extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        Window window = activity.getWindow();
        return window == null ? null : window.getCurrentFocus();
    }
}
