/*
 * Holds references to the views of the R.layout.layout_profile_update layout, so callers can reach
 * them without looking them up again. A caller either inflates the layout through one of the two
 * inflate overloads, which both end in bind, or passes an already inflated root to bind. bind
 * looks up twenty-three child views by id in a fixed order. Only if all of them are found does it
 * pass them, with the root, to the constructor. The first missing view stops the lookups and
 * raises a NullPointerException that names its resource. Every field is final, so the references
 * never change after construction.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

/**
 * Instances built through bind have every field non-null. The public constructor checks nothing
 * itself, so a caller using it directly must supply all twenty-four views.
 */
public final class LayoutProfileUpdateBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout only after all child lookups succeed. A root of
   * another type therefore fails with ClassCastException at that last step.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText editHeight;

  @NonNull
  public final EditText editNickName;

  @NonNull
  public final EditText editWeight;

  /**
   * Both layout fields are typed LinearLayout. If the layout puts a different view class under
   * these ids, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutFitnessCenter;

  @NonNull
  public final LinearLayout layoutRestaurantInfo;

  @NonNull
  public final RadioButton radioButtonMan;

  @NonNull
  public final RadioButton radioButtonWoman;

  /**
   * The group and its two RadioButtons are looked up as separate views. Nothing here checks that
   * the buttons actually sit inside this group.
   */
  @NonNull
  public final RadioGroup radioGroupGender;

  @NonNull
  public final TextView textAdditionalInfoLabel;

  @NonNull
  public final TextView textBasicInfoLabel;

  @NonNull
  public final TextView textBirth;

  @NonNull
  public final TextView textBirthLabel;

  @NonNull
  public final TextView textFitnessName;

  @NonNull
  public final TextView textGenderLabel;

  @NonNull
  public final TextView textHeightLabel;

  @NonNull
  public final TextView textNickNameLabel;

  @NonNull
  public final TextView textRestaurantInfoLabel;

  @NonNull
  public final TextView textRestaurantName;

  @NonNull
  public final TextView textWeightLabel;

  /**
   * The four buttons are exposed as plain Button references. No listeners are attached here, so
   * click handling belongs to whatever code owns this binding.
   */
  @NonNull
  public final Button viewAddFitness;

  @NonNull
  public final Button viewAddRestaurant;

  @NonNull
  public final Button viewDeleteFitness;

  @NonNull
  public final Button viewDeleteRestaurant;

  /**
   * Stores each argument as given. It does no null or type checks and relies on bind having
   * already found every view.
   */
  public LayoutProfileUpdateBinding(@NonNull LinearLayout rootView, @NonNull EditText editHeight,
      @NonNull EditText editNickName, @NonNull EditText editWeight,
      @NonNull LinearLayout layoutFitnessCenter, @NonNull LinearLayout layoutRestaurantInfo,
      @NonNull RadioButton radioButtonMan, @NonNull RadioButton radioButtonWoman,
      @NonNull RadioGroup radioGroupGender, @NonNull TextView textAdditionalInfoLabel,
      @NonNull TextView textBasicInfoLabel, @NonNull TextView textBirth,
      @NonNull TextView textBirthLabel, @NonNull TextView textFitnessName,
      @NonNull TextView textGenderLabel, @NonNull TextView textHeightLabel,
      @NonNull TextView textNickNameLabel, @NonNull TextView textRestaurantInfoLabel,
      @NonNull TextView textRestaurantName, @NonNull TextView textWeightLabel,
      @NonNull Button viewAddFitness, @NonNull Button viewAddRestaurant,
      @NonNull Button viewDeleteFitness, @NonNull Button viewDeleteRestaurant) {
    this.rootView = rootView;
    this.editHeight = editHeight;
    this.editNickName = editNickName;
    this.editWeight = editWeight;
    this.layoutFitnessCenter = layoutFitnessCenter;
    this.layoutRestaurantInfo = layoutRestaurantInfo;
    this.radioButtonMan = radioButtonMan;
    this.radioButtonWoman = radioButtonWoman;
    this.radioGroupGender = radioGroupGender;
    this.textAdditionalInfoLabel = textAdditionalInfoLabel;
    this.textBasicInfoLabel = textBasicInfoLabel;
    this.textBirth = textBirth;
    this.textBirthLabel = textBirthLabel;
    this.textFitnessName = textFitnessName;
    this.textGenderLabel = textGenderLabel;
    this.textHeightLabel = textHeightLabel;
    this.textNickNameLabel = textNickNameLabel;
    this.textRestaurantInfoLabel = textRestaurantInfoLabel;
    this.textRestaurantName = textRestaurantName;
    this.textWeightLabel = textWeightLabel;
    this.viewAddFitness = viewAddFitness;
    this.viewAddRestaurant = viewAddRestaurant;
    this.viewDeleteFitness = viewDeleteFitness;
    this.viewDeleteRestaurant = viewDeleteRestaurant;
  }

  /**
   * Returns the same LinearLayout passed to the constructor, typed narrower than View so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root's layout attributes are then not resolved against any
   * container, and the view is left detached.
   */
  @NonNull
  public static LayoutProfileUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is dereferenced only when attachToParent is true. A null parent works only together
   * with false.
   */
  @NonNull
  public static LayoutProfileUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so its layout parameters are applied to the root, but always passes false. The
    // inflater then returns the layout root itself rather than parent, which bind needs for its
    // lookups and cast.
    View root = inflater.inflate(R.layout.layout_profile_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView. A missing view therefore throws with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Example: if edit_height and edit_nick_name resolve but edit_weight does not, the third check
   * breaks out with id holding R.id.edit_weight. The message then names that resource, and the
   * later twenty ids are never looked up.
   */
  @NonNull
  public static LayoutProfileUpdateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the shared error code after it,
    // while id still holds the id that failed. The block cannot complete normally, because its
    // last statement is a return.
    missingId: {
      // id is reassigned before every lookup. On a break it therefore always identifies the lookup
      // that just returned null.
      id = R.id.edit_height;
      EditText editHeight = ViewBindings.findChildViewById(rootView, id);
      if (editHeight == null) {
        break missingId;
      }

      id = R.id.edit_nick_name;
      EditText editNickName = ViewBindings.findChildViewById(rootView, id);
      if (editNickName == null) {
        break missingId;
      }

      id = R.id.edit_weight;
      EditText editWeight = ViewBindings.findChildViewById(rootView, id);
      if (editWeight == null) {
        break missingId;
      }

      id = R.id.layout_fitness_center;
      LinearLayout layoutFitnessCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFitnessCenter == null) {
        break missingId;
      }

      id = R.id.layout_restaurant_info;
      LinearLayout layoutRestaurantInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRestaurantInfo == null) {
        break missingId;
      }

      id = R.id.radio_button_man;
      RadioButton radioButtonMan = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMan == null) {
        break missingId;
      }

      id = R.id.radio_button_woman;
      RadioButton radioButtonWoman = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonWoman == null) {
        break missingId;
      }

      id = R.id.radio_group_gender;
      RadioGroup radioGroupGender = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupGender == null) {
        break missingId;
      }

      id = R.id.text_additional_info_label;
      TextView textAdditionalInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (textAdditionalInfoLabel == null) {
        break missingId;
      }

      id = R.id.text_basic_info_label;
      TextView textBasicInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (textBasicInfoLabel == null) {
        break missingId;
      }

      id = R.id.text_birth;
      TextView textBirth = ViewBindings.findChildViewById(rootView, id);
      if (textBirth == null) {
        break missingId;
      }

      id = R.id.text_birth_label;
      TextView textBirthLabel = ViewBindings.findChildViewById(rootView, id);
      if (textBirthLabel == null) {
        break missingId;
      }

      id = R.id.text_fitness_name;
      TextView textFitnessName = ViewBindings.findChildViewById(rootView, id);
      if (textFitnessName == null) {
        break missingId;
      }

      id = R.id.text_gender_label;
      TextView textGenderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textGenderLabel == null) {
        break missingId;
      }

      id = R.id.text_height_label;
      TextView textHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (textHeightLabel == null) {
        break missingId;
      }

      id = R.id.text_nick_name_label;
      TextView textNickNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textNickNameLabel == null) {
        break missingId;
      }

      id = R.id.text_restaurant_info_label;
      TextView textRestaurantInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurantInfoLabel == null) {
        break missingId;
      }

      id = R.id.text_restaurant_name;
      TextView textRestaurantName = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurantName == null) {
        break missingId;
      }

      id = R.id.text_weight_label;
      TextView textWeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (textWeightLabel == null) {
        break missingId;
      }

      id = R.id.view_add_fitness;
      Button viewAddFitness = ViewBindings.findChildViewById(rootView, id);
      if (viewAddFitness == null) {
        break missingId;
      }

      id = R.id.view_add_restaurant;
      Button viewAddRestaurant = ViewBindings.findChildViewById(rootView, id);
      if (viewAddRestaurant == null) {
        break missingId;
      }

      id = R.id.view_delete_fitness;
      Button viewDeleteFitness = ViewBindings.findChildViewById(rootView, id);
      if (viewDeleteFitness == null) {
        break missingId;
      }

      id = R.id.view_delete_restaurant;
      Button viewDeleteRestaurant = ViewBindings.findChildViewById(rootView, id);
      if (viewDeleteRestaurant == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned non-null. The root cast here is where
      // a root that is not a LinearLayout is detected.
      return new LayoutProfileUpdateBinding((LinearLayout) rootView, editHeight, editNickName,
          editWeight, layoutFitnessCenter, layoutRestaurantInfo, radioButtonMan, radioButtonWoman,
          radioGroupGender, textAdditionalInfoLabel, textBasicInfoLabel, textBirth, textBirthLabel,
          textFitnessName, textGenderLabel, textHeightLabel, textNickNameLabel,
          textRestaurantInfoLabel, textRestaurantName, textWeightLabel, viewAddFitness,
          viewAddRestaurant, viewDeleteFitness, viewDeleteRestaurant);
    }
    // getResourceName turns the numeric id into its package:type/entry name for a readable
    // message. It throws Resources.NotFoundException if the id has no name in rootView's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces here as a NullPointerException carrying that name, instead of as a
    // later null dereference in caller code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
