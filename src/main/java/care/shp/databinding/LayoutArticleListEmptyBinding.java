/*
 * Binds the empty-state layout for an article list, giving typed access to a wrapper, the root
 * container and two text views. inflate builds the tree from R.layout.layout_article_list_empty,
 * and bind looks up the three child views by ID. bind fails with a NullPointerException that names
 * the first one absent.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class LayoutArticleListEmptyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llContainerWrapper;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by ID lookup, since the
   * child search would not find the root itself.
   */
  @NonNull
  public final LinearLayout llEmptyContainer;

  @NonNull
  public final TextView textEmptyDescription;

  @NonNull
  public final TextView tvEmptyText;

  public LayoutArticleListEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llContainerWrapper, @NonNull LinearLayout llEmptyContainer,
      @NonNull TextView textEmptyDescription, @NonNull TextView tvEmptyText) {
    this.rootView = rootView;
    this.llContainerWrapper = llContainerWrapper;
    this.llEmptyContainer = llEmptyContainer;
    this.textEmptyDescription = textEmptyDescription;
    this.tvEmptyText = tvEmptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutArticleListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutArticleListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout's own root; if attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_article_list_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutArticleListEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_container_wrapper;
      LinearLayout llContainerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llContainerWrapper == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      LinearLayout llEmptyContainer = (LinearLayout) rootView;

      id = R.id.textEmptyDescription;
      TextView textEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyDescription == null) {
        break missingId;
      }

      id = R.id.tv_empty_text;
      TextView tvEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyText == null) {
        break missingId;
      }

      return new LayoutArticleListEmptyBinding((LinearLayout) rootView, llContainerWrapper,
          llEmptyContainer, textEmptyDescription, tvEmptyText);
    }
    // Example: if tv_empty_text is absent, the two earlier lookups pass, id is left as
    // R.id.tv_empty_text, and the message shows that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
