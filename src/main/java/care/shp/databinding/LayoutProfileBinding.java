/*
 * Binds the user profile layout, exposing sixteen child views below a LinearLayout root: two
 * images, four LinearLayout rows and ten text views. inflate builds the tree from
 * R.layout.layout_profile and passes it to bind, which looks up each child by ID in field order.
 * bind then hands the full set to the constructor. All fields are final and set once, so one
 * binding describes one inflated tree for its lifetime. A missing child makes bind throw a
 * NullPointerException naming the first absent ID, and nothing partial is returned.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class LayoutProfileBinding implements ViewBinding {
  /**
   * Root of the layout; bind gets it by casting the view passed in, not by ID lookup.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imageCamera;

  @NonNull
  public final ImageView imageUserProfile;

  @NonNull
  public final LinearLayout layoutFavoriteExercise;

  @NonNull
  public final LinearLayout layoutFitnessCenter;

  @NonNull
  public final LinearLayout layoutLogout;

  @NonNull
  public final LinearLayout layoutResetPassword;

  @NonNull
  public final TextView textBirth;

  @NonNull
  public final TextView textGender;

  @NonNull
  public final TextView textHeight;

  @NonNull
  public final TextView textSignout;

  @NonNull
  public final TextView textUserCompany;

  @NonNull
  public final TextView textUserEmail;

  @NonNull
  public final TextView textUserNick;

  @NonNull
  public final TextView textUserNumber;

  @NonNull
  public final TextView textUsingFitness;

  @NonNull
  public final TextView textWeightValue;

  public LayoutProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageCamera,
      @NonNull ImageView imageUserProfile, @NonNull LinearLayout layoutFavoriteExercise,
      @NonNull LinearLayout layoutFitnessCenter, @NonNull LinearLayout layoutLogout,
      @NonNull LinearLayout layoutResetPassword, @NonNull TextView textBirth,
      @NonNull TextView textGender, @NonNull TextView textHeight, @NonNull TextView textSignout,
      @NonNull TextView textUserCompany, @NonNull TextView textUserEmail,
      @NonNull TextView textUserNick, @NonNull TextView textUserNumber,
      @NonNull TextView textUsingFitness, @NonNull TextView textWeightValue) {
    this.rootView = rootView;
    this.imageCamera = imageCamera;
    this.imageUserProfile = imageUserProfile;
    this.layoutFavoriteExercise = layoutFavoriteExercise;
    this.layoutFitnessCenter = layoutFitnessCenter;
    this.layoutLogout = layoutLogout;
    this.layoutResetPassword = layoutResetPassword;
    this.textBirth = textBirth;
    this.textGender = textGender;
    this.textHeight = textHeight;
    this.textSignout = textSignout;
    this.textUserCompany = textUserCompany;
    this.textUserEmail = textUserEmail;
    this.textUserNick = textUserNick;
    this.textUserNumber = textUserNumber;
    this.textUsingFitness = textUsingFitness;
    this.textWeightValue = textWeightValue;
  }

  /**
   * The covariant return type lets callers use LinearLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with no parent, so the caller must add the root to a hierarchy itself.
   */
  @NonNull
  public static LayoutProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; attaching, when asked for, happens separately, so root is
    // the layout's own view and not parent.
    View root = inflater.inflate(R.layout.layout_profile, parent, false);
    // Requires parent to be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProfileBinding bind(@NonNull View rootView) {
    // The last ID assigned before a break identifies the missing view.
    int id;
    missingId: {
      id = R.id.image_camera;
      // Each lookup searches the children of rootView and their descendants; a null result jumps
      // to the error path.
      ImageView imageCamera = ViewBindings.findChildViewById(rootView, id);
      if (imageCamera == null) {
        break missingId;
      }

      id = R.id.image_user_profile;
      ImageView imageUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (imageUserProfile == null) {
        break missingId;
      }

      id = R.id.layout_favorite_exercise;
      LinearLayout layoutFavoriteExercise = ViewBindings.findChildViewById(rootView, id);
      if (layoutFavoriteExercise == null) {
        break missingId;
      }

      id = R.id.layout_fitness_center;
      LinearLayout layoutFitnessCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFitnessCenter == null) {
        break missingId;
      }

      id = R.id.layout_logout;
      LinearLayout layoutLogout = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogout == null) {
        break missingId;
      }

      id = R.id.layout_reset_password;
      LinearLayout layoutResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutResetPassword == null) {
        break missingId;
      }

      id = R.id.text_birth;
      TextView textBirth = ViewBindings.findChildViewById(rootView, id);
      if (textBirth == null) {
        break missingId;
      }

      id = R.id.text_gender;
      TextView textGender = ViewBindings.findChildViewById(rootView, id);
      if (textGender == null) {
        break missingId;
      }

      id = R.id.text_height;
      TextView textHeight = ViewBindings.findChildViewById(rootView, id);
      if (textHeight == null) {
        break missingId;
      }

      id = R.id.text_signout;
      TextView textSignout = ViewBindings.findChildViewById(rootView, id);
      if (textSignout == null) {
        break missingId;
      }

      id = R.id.text_user_company;
      TextView textUserCompany = ViewBindings.findChildViewById(rootView, id);
      if (textUserCompany == null) {
        break missingId;
      }

      id = R.id.text_user_email;
      TextView textUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textUserEmail == null) {
        break missingId;
      }

      id = R.id.text_user_nick;
      TextView textUserNick = ViewBindings.findChildViewById(rootView, id);
      if (textUserNick == null) {
        break missingId;
      }

      id = R.id.text_user_number;
      TextView textUserNumber = ViewBindings.findChildViewById(rootView, id);
      if (textUserNumber == null) {
        break missingId;
      }

      id = R.id.text_using_fitness;
      TextView textUsingFitness = ViewBindings.findChildViewById(rootView, id);
      if (textUsingFitness == null) {
        break missingId;
      }

      id = R.id.text_weight_value;
      TextView textWeightValue = ViewBindings.findChildViewById(rootView, id);
      if (textWeightValue == null) {
        break missingId;
      }

      // Reaching this line means all sixteen lookups found their views; a root that is not a
      // LinearLayout fails the cast with ClassCastException.
      return new LayoutProfileBinding((LinearLayout) rootView, imageCamera, imageUserProfile,
          layoutFavoriteExercise, layoutFitnessCenter, layoutLogout, layoutResetPassword, textBirth,
          textGender, textHeight, textSignout, textUserCompany, textUserEmail, textUserNick,
          textUserNumber, textUsingFitness, textWeightValue);
    }
    // Example: if text_user_nick is missing, twelve lookups succeed, the break leaves id as
    // R.id.text_user_nick, and getResourceName returns its full name for the message; an ID
    // unknown to the resources would make that call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named, even if several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
