/*
 * Binds a fitness info row made of a body text and a title text inside a RelativeLayout root. Both
 * inflate overloads route through bind, which looks up the two views and throws on the first one
 * missing.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ViewHolderFitnessInfoBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView viewHolderText;

  @NonNull
  public final TextView viewHolderTitle;

  public ViewHolderFitnessInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView viewHolderText, @NonNull TextView viewHolderTitle) {
    this.rootView = rootView;
    this.viewHolderText = viewHolderText;
    this.viewHolderTitle = viewHolderTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderFitnessInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderFitnessInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params. A true attachToParent
    // then needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.view_holder_fitness_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderFitnessInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so a break leaves it naming the absent view.
    missingId: {
      id = R.id.view_holder_text;
      TextView viewHolderText = ViewBindings.findChildViewById(rootView, id);
      if (viewHolderText == null) {
        break missingId;
      }

      // The title is checked after the body text, so if both are absent, the reported id is
      // view_holder_text.
      id = R.id.view_holder_title;
      TextView viewHolderTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewHolderTitle == null) {
        break missingId;
      }

      // The constructor order is text first, then title, matching its parameter list rather than
      // how the views appear on screen.
      return new ViewHolderFitnessInfoBinding((RelativeLayout) rootView, viewHolderText,
          viewHolderTitle);
    }
    // The message uses the package-qualified resource name of whichever id was last assigned
    // before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
