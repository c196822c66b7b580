/*
 * Binds the fitness authentication layout: a RelativeLayout root holding three EditText inputs,
 * two buttons, a bottom container, two labels and two error text views. inflate creates the tree
 * from R.layout.layout_fitness_auth and delegates to bind. bind finds all ten children by ID in a
 * fixed order and passes them to the constructor, and the instance never changes after that. If
 * any child is absent, bind throws a NullPointerException naming the first missing ID instead of
 * returning a partly filled object.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class LayoutFitnessAuthBinding implements ViewBinding {
  /**
   * The layout's own root; unlike the other fields it is never looked up by ID, and bind only
   * casts it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnAuth;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtFitnessName;

  @NonNull
  public final EditText edtName;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvLabelEmail;

  @NonNull
  public final TextView tvLabelName;

  @NonNull
  public final TextView tvNameError;

  /**
   * Assigns arguments without checks, so the non-null guarantee holds only as far as the caller,
   * such as bind, ensures it.
   */
  public LayoutFitnessAuthBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnAuth, @NonNull Button btnBack,
      @NonNull EditText edtEmail, @NonNull EditText edtFitnessName, @NonNull EditText edtName,
      @NonNull TextView tvEmailError, @NonNull TextView tvLabelEmail,
      @NonNull TextView tvLabelName, @NonNull TextView tvNameError) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnAuth = btnAuth;
    this.btnBack = btnBack;
    this.edtEmail = edtEmail;
    this.edtFitnessName = edtFitnessName;
    this.edtName = edtName;
    this.tvEmailError = tvEmailError;
    this.tvLabelEmail = tvLabelEmail;
    this.tvLabelName = tvLabelName;
    this.tvNameError = tvNameError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no parent to be resolved against
   * and the result is not attached anywhere.
   */
  @NonNull
  public static LayoutFitnessAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFitnessAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the root handed to bind is the layout's RelativeLayout
    // and not parent; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_fitness_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFitnessAuthBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so the error path can report which view failed.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      // Lookups search beneath rootView, so an ID present only on rootView itself would not be
      // found.
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_auth;
      Button btnAuth = ViewBindings.findChildViewById(rootView, id);
      if (btnAuth == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtFitnessName;
      EditText edtFitnessName = ViewBindings.findChildViewById(rootView, id);
      if (edtFitnessName == null) {
        break missingId;
      }

      id = R.id.edtName;
      EditText edtName = ViewBindings.findChildViewById(rootView, id);
      if (edtName == null) {
        break missingId;
      }

      id = R.id.tv_email_error;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      id = R.id.tv_label_email;
      TextView tvLabelEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelEmail == null) {
        break missingId;
      }

      id = R.id.tv_label_name;
      TextView tvLabelName = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelName == null) {
        break missingId;
      }

      id = R.id.tv_name_error;
      TextView tvNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvNameError == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new LayoutFitnessAuthBinding((RelativeLayout) rootView, bottomLayout, btnAuth, btnBack,
          edtEmail, edtFitnessName, edtName, tvEmailError, tvLabelEmail, tvLabelName, tvNameError);
    }
    // Example: a layout lacking edtName gets through five lookups, breaks with id equal to
    // R.id.edtName, and the message shows that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
