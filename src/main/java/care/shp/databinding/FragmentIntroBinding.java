/*
 * Binds the fragment_intro layout, whose only bound view is its FrameLayout root. Nothing is
 * looked up by ID, so bind cannot fail for a missing child. It rejects only a null root or,
 * through the cast, a root that is not a FrameLayout.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import care.shp.R;

public final class FragmentIntroBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameIcon;

  private FragmentIntroBinding(@NonNull final FrameLayout rootView,
      @NonNull final FrameLayout frameIcon) {
    this.rootView = rootView;
    this.frameIcon = frameIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.fragment_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroBinding bind(@NonNull final View rootView) {
    // Needed because no lookup below touches rootView, and casting null succeeds, so a null root
    // would otherwise be stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // frameIcon is the root itself, so frameIcon and getRoot() return the same object.
    final FrameLayout frameIcon = (FrameLayout) rootView;
    return new FragmentIntroBinding((FrameLayout) rootView, frameIcon);
  }
}
