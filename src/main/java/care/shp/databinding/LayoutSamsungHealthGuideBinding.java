/*
 * Wraps a layout whose root is a ScrollView and which exposes no child views by id. Binding
 * therefore needs no lookups: inflate creates the view, and bind only checks it and casts it.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import care.shp.R;

public final class LayoutSamsungHealthGuideBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  public LayoutSamsungHealthGuideBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSamsungHealthGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSamsungHealthGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, but the inflater never attaches the view. It returns the
    // ScrollView itself, which the cast in bind requires.
    View root = inflater.inflate(R.layout.layout_samsung_health_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSamsungHealthGuideBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime. This check makes a null root fail with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a ScrollView.
    return new LayoutSamsungHealthGuideBinding((ScrollView) rootView);
  }
}
