/*
 * Binds the views of the activity_media_picker layout to typed fields. inflate builds the tree,
 * then bind looks up the eight children by id in a fixed order and passes them, with the root, to
 * the constructor. A missing child stops bind with a NullPointerException naming that child's
 * resource, so no partly filled binding is returned. The root is a ConstraintLayout, and
 * mediaPickerRoot is a separate LinearLayout child, not the root.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ActivityMediaPickerBinding implements ViewBinding {
  /**
   * Root ConstraintLayout returned by getRoot; it is distinct from mediaPickerRoot, which is a
   * descendant found by id.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Looked up under the id action_bar; the field name is its camel-case form.
   */
  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final AutoCompleteTextView autocompleteTextDirectory;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final TextView buttonSend;

  @NonNull
  public final LinearLayout layoutDirectoryDropdown;

  @NonNull
  public final LinearLayout mediaPickerRoot;

  @NonNull
  public final RecyclerView recyclerSelectedMedia;

  @NonNull
  public final TextView textDirectoryCount;

  /**
   * Performs no checks; only bind guarantees that every argument was actually found.
   */
  public ActivityMediaPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull AutoCompleteTextView autocompleteTextDirectory,
      @NonNull ImageButton buttonBack, @NonNull TextView buttonSend,
      @NonNull LinearLayout layoutDirectoryDropdown, @NonNull LinearLayout mediaPickerRoot,
      @NonNull RecyclerView recyclerSelectedMedia, @NonNull TextView textDirectoryCount) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.autocompleteTextDirectory = autocompleteTextDirectory;
    this.buttonBack = buttonBack;
    this.buttonSend = buttonSend;
    this.layoutDirectoryDropdown = layoutDirectoryDropdown;
    this.mediaPickerRoot = mediaPickerRoot;
    this.recyclerSelectedMedia = recyclerSelectedMedia;
    this.textDirectoryCount = textDirectoryCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no container-specific layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that attaching happens only through the addView below.
    View root = inflater.inflate(R.layout.activity_media_picker, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaPickerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // The lookups run in this order, so only the first missing view is reported. For example, if
    // action_bar and autocompleteTextDirectory exist but buttonBack does not, the break leaves id
    // at R.id.buttonBack.
    missingId: {
      id = R.id.action_bar;
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.autocompleteTextDirectory;
      AutoCompleteTextView autocompleteTextDirectory = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteTextDirectory == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      // findChildViewById is generic, so the declared type decides the expected class: a widget
      // under buttonSend that is not a TextView fails with ClassCastException at this assignment.
      TextView buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.layoutDirectoryDropdown;
      LinearLayout layoutDirectoryDropdown = ViewBindings.findChildViewById(rootView, id);
      if (layoutDirectoryDropdown == null) {
        break missingId;
      }

      // The id media_picker_root maps to the field mediaPickerRoot; this is a child view, not the
      // object getRoot returns.
      id = R.id.media_picker_root;
      LinearLayout mediaPickerRoot = ViewBindings.findChildViewById(rootView, id);
      if (mediaPickerRoot == null) {
        break missingId;
      }

      id = R.id.recyclerSelectedMedia;
      RecyclerView recyclerSelectedMedia = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSelectedMedia == null) {
        break missingId;
      }

      id = R.id.textDirectoryCount;
      TextView textDirectoryCount = ViewBindings.findChildViewById(rootView, id);
      if (textDirectoryCount == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new ActivityMediaPickerBinding((ConstraintLayout) rootView, actionBar,
          autocompleteTextDirectory, buttonBack, buttonSend, layoutDirectoryDropdown,
          mediaPickerRoot, recyclerSelectedMedia, textDirectoryCount);
    }
    // The readable resource name, of the form package:id/entry, is built only on failure and ends
    // up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
