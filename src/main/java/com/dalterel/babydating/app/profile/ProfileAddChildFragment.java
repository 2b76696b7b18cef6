/*
 * Shows a form for adding a child profile and relays every edit to a presenter, which keeps the
 * child being built. onCreateView creates or reuses the presenter, restores its state, binds all
 * views, and then calls the presenter's setViews. setViews(User, Child) fills the form and wires
 * its listeners, and updateViews(User, Child) refreshes only the parts that change. Results from
 * the crop screen and the interests screen come back through onActivityResult and are handed to
 * the presenter. The add button runs the name, gender and birthday checks before it asks the
 * presenter to add the child.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ProfileGenderRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.GridSpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * Implements the contract's view side; mPresenter and mToolbar are not declared here, so they come
 * from BaseFragment.
 */
public class ProfileAddChildFragment extends BaseFragment<ProfileAddChildContract.Presenter> implements ProfileAddChildContract.View {

  /**
   * Created lazily by whichever of setViews or updateViews runs first, and its null check decides
   * whether the gender grid still needs building; checkGenderIsNoError reads the selection from
   * it, so it must exist before the add button can be pressed.
   */
  private ProfileGenderRecyclerViewAdapter mAdapterGender;
  private NestedScrollView mScrollView;
  private ImageView mImageViewAvatar;
  private ImageView mImageViewCover;
  /**
   * Each section layout reuses the same child ids (text_view_title, edit_text, text_view_error and
   * so on), so every section keeps its own container in order to look up its children by scope.
   */
  private LinearLayout mLinearLayoutName;
  private TextView mTextViewNameTitle;
  private TextInputEditText mTextInputEditTextName;
  private TextView mTextViewNameError;
  private LinearLayout mLinearLayoutGender;
  private TextView mTextViewGenderTitle;
  private RecyclerView mRecyclerViewGender;
  private TextView mTextViewGenderError;
  private LinearLayout mLinearLayoutBirthday;
  private TextView mTextViewBirthdayTitle;
  private TextView mTextTextBirthdayDetail;
  private Button mButtonBirthday;
  private RelativeLayout mLayoutBirthdaySelect;
  private TextView mTextViewBirthdayError;
  private LinearLayout mLinearLayoutInterests;
  private TextView mTextViewInterestsTitle;
  private TextView mTextViewInterestsOptional;
  private TextView mTextTextInterestsDetail;
  private Button mButtonInterests;
  private RelativeLayout mLayoutInterestsSelect;
  private TextView mTextViewInterestsError;
  private LinearLayout mLinearLayoutAbout;
  private TextView mTextViewAboutTitle;
  private TextView mTextViewAboutOptional;
  private TextInputEditText mTextInputEditTextAbout;
  private TextView mTextViewAboutError;
  private Button mButtonAdd;

  public ProfileAddChildFragment() {
  }

  /**
   * The arguments bundle is empty; the fragment takes no parameters.
   */
  public static ProfileAddChildFragment newInstance() {
    ProfileAddChildFragment fragment = new ProfileAddChildFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps an existing presenter when the view is recreated on the same fragment instance, so the
    // child being edited is not lost.
    if (mPresenter == null) {
      mPresenter = new ProfileAddChildPresenter(this, getActivity());
    }
    // Runs before any view exists; savedInstanceState is null on first creation.
    mPresenter.restoreInstanceState(savedInstanceState);

    View rootView = inflater.inflate(R.layout.fragment_profile_add_child, container, false);

    mToolbar = rootView.findViewById(R.id.toolbar);
    mToolbar.setTitle(getString(R.string.profile_add_kid_title));
    // Sets the demibold asset font on each TextView among the toolbar's children, which includes
    // the title set just above; a Typeface is loaded from assets for each match.
    for (int i = 0, child = mToolbar.getChildCount(); i < child; i++) {
      View view = mToolbar.getChildAt(i);
      if (view instanceof TextView) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
      }
    }
    ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

    // Lookups inside a section go through that section's layout because the ids repeat across
    // sections; a lookup from rootView would return the first match only.
    mScrollView = rootView.findViewById(R.id.scroll_view);
    mImageViewAvatar = rootView.findViewById(R.id.image_view_avatar);
    mImageViewCover = rootView.findViewById(R.id.image_view_cover);
    mLinearLayoutName = rootView.findViewById(R.id.layout_name);
    mTextViewNameTitle = mLinearLayoutName.findViewById(R.id.text_view_title);
    mTextInputEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
    mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);
    mLinearLayoutGender = rootView.findViewById(R.id.layout_gender);
    mTextViewGenderTitle = mLinearLayoutGender.findViewById(R.id.text_view_title);
    mRecyclerViewGender = mLinearLayoutGender.findViewById(R.id.recycler_view);
    mTextViewGenderError = mLinearLayoutGender.findViewById(R.id.text_view_error);
    mLinearLayoutBirthday = rootView.findViewById(R.id.layout_birthday);
    mTextViewBirthdayTitle = mLinearLayoutBirthday.findViewById(R.id.text_view_title);
    mTextTextBirthdayDetail = mLinearLayoutBirthday.findViewById(R.id.text_view_detail);
    mButtonBirthday = mLinearLayoutBirthday.findViewById(R.id.button);
    mLayoutBirthdaySelect = mLinearLayoutBirthday.findViewById(R.id.layout_select);
    mTextViewBirthdayError = mLinearLayoutBirthday.findViewById(R.id.text_view_error);
    mLinearLayoutInterests = rootView.findViewById(R.id.layout_interests);
    mTextViewInterestsTitle = mLinearLayoutInterests.findViewById(R.id.text_view_title);
    mTextViewInterestsOptional = mLinearLayoutInterests.findViewById(R.id.text_view_optional);
    mTextTextInterestsDetail = mLinearLayoutInterests.findViewById(R.id.text_view_detail);
    mButtonInterests = mLinearLayoutInterests.findViewById(R.id.button);
    mLayoutInterestsSelect = mLinearLayoutInterests.findViewById(R.id.layout_select);
    mTextViewInterestsError = mLinearLayoutInterests.findViewById(R.id.text_view_error);
    mLinearLayoutAbout = rootView.findViewById(R.id.layout_about);
    mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
    mTextViewAboutOptional = mLinearLayoutAbout.findViewById(R.id.text_view_optional);
    mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
    mTextViewAboutError = mLinearLayoutAbout.findViewById(R.id.text_view_error);
    mButtonAdd = rootView.findViewById(R.id.btn_add);

    // Must come last, after every field is bound, because the view callbacks write to these
    // fields.
    mPresenter.setViews();

    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored, so the presenter keeps its previous avatar and
    // interests.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // The cropped image's content Uri is turned into a file path, and the presenter receives
        // that path.
        case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
          if (data != null) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri uri = result.getUri();
            String path = Utilities.getPath(getContext(), uri);

            mPresenter.updateAvatar(path);
          }
          break;
        // 18 is the request code that gotoInterestsPage uses, and "interests" is the same extra
        // key it sends, so the edited id list returns under the key it went out with.
        case 18:
          if (data != null) {
            ArrayList<Integer> interests = data.getIntegerArrayListExtra("interests");
            mPresenter.updateInterests(interests);
          }
          break;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The close icon in the toolbar is routed through the activity's back handling; the
        // superclass result is still returned.
        getActivity().onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setViews(User user, Child child) {
    // A pic string that contains "http" anywhere is loaded as a URL, and anything else is loaded
    // as a local file path; null or empty leaves the view as it is.
    if (child.pic != null && !child.pic.isEmpty()) {
      if (child.pic.contains("http")) {
        Picasso.with(getContext())
            .load(child.pic)
            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
            .transform(MyTransformation.getInstance())
            .into(mImageViewAvatar);
      } else {
        Picasso.with(getContext())
            .load(new File(child.pic))
            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
            .transform(MyTransformation.getInstance())
            .into(mImageViewAvatar);
      }
    }
    // The cover loads the same way as the avatar but without a placeholder.
    if (user.cover != null && !user.cover.isEmpty()) {
      if (user.cover.contains("http")) {
        Picasso.with(getContext())
            .load(user.cover)
            .transform(MyTransformation.getInstance())
            .into(mImageViewCover);
      } else {
        Picasso.with(getContext())
            .load(new File(user.cover))
            .transform(MyTransformation.getInstance())
            .into(mImageViewCover);
      }
    }

    // Passing this fragment to start() makes the crop result arrive in this fragment's
    // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    mImageViewAvatar.setOnClickListener(v -> CropImage.activity()
        .setFixAspectRatio(true)
        .setAllowFlipping(false)
        .setAllowRotation(false)
        .start(getContext(), this));

    mTextViewNameTitle.setText(getString(R.string.profile_name));
    mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_name, 0, 0, 0);
    mTextInputEditTextName.setHint(getString(R.string.hint_child_name));
    // The text is set before the watcher is attached, so filling the field here does not echo back
    // into updateName.
    mTextInputEditTextName.setText(child.name);
    mTextInputEditTextName.setSingleLine(true);
    mTextInputEditTextName.setImeOptions(EditorInfo.IME_ACTION_DONE);
    mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole current text on every change, including deletions down to an empty
        // string.
        mPresenter.updateName(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    mTextViewGenderTitle.setText(getString(R.string.profile_gender));
    mTextViewGenderTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_gender, 0, 0, 0);
    // A 3-column grid is built only once; later calls just redraw the existing adapter.
    if (mAdapterGender == null) {
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
      mRecyclerViewGender.setLayoutManager(new GridLayoutManager(getContext(), 3));
      mRecyclerViewGender.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<>()));

      // The adapter starts with the child's current gender, and each tap sends the chosen gender
      // id to the presenter.
      mAdapterGender = new ProfileGenderRecyclerViewAdapter(getContext(), child.gender, MyApplication.getInstance().getGenders(), genderId -> mPresenter.clickChild(genderId));
      mRecyclerViewGender.setAdapter(mAdapterGender);
    } else {
      mAdapterGender.notifyDataSetChanged();
    }

    mTextViewBirthdayTitle.setText(getString(R.string.profile_birthday));
    mTextViewBirthdayTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_birthday, 0, 0, 0);
    // Birthday is held in epoch seconds and 0 means unset; the empty text for 0 is what
    // checkBirthdayIsNoError treats as missing.
    mTextTextBirthdayDetail.setText(child.birthday == 0 ? "" : formatDate(child.birthday));
    mButtonBirthday.setOnClickListener(v -> mPresenter.clickBirthday());

    mTextViewInterestsTitle.setText(getString(R.string.profile_kid_interests));
    mTextViewInterestsTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_kids_interest, 0, 0, 0);
    mTextViewInterestsOptional.setText(getString(R.string.hint_optional));
    // Maps the child's interest ids to display names using the application's interest list.
    mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(child.interests, MyApplication.getInstance().getInterests()));
    mButtonInterests.setOnClickListener(v -> mPresenter.clickInterests());

    mTextViewAboutTitle.setText(getString(R.string.profile_child_about));
    mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
    mTextViewAboutOptional.setText(getString(R.string.hint_optional));
    mTextInputEditTextAbout.setText(child.about);
    mTextInputEditTextAbout.setHint(getString(R.string.hint_child_about));
    mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mPresenter.updateAbout(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    mButtonAdd.setOnClickListener(v -> {
      // The && stops at the first failing check, so only that field's error appears and is
      // scrolled to; with an empty name and no gender, only the name error is shown on this press.
      if (checkNameIsNoError(true) && checkGenderIsNoError(true) && checkBirthdayIsNoError(true)) {
        mPresenter.add();
      }
    });
  }

  @Override
  public void updateViews(User user, Child child) {
    if (child.pic != null && !child.pic.isEmpty()) {
      if (child.pic.contains("http")) {
        Picasso.with(getContext())
            .load(child.pic)
            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
            .transform(MyTransformation.getInstance())
            .into(mImageViewAvatar);
      } else {
        Picasso.with(getContext())
            .load(new File(child.pic))
            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
            .transform(MyTransformation.getInstance())
            .into(mImageViewAvatar);
      }
    }
    if (user.cover != null && !user.cover.isEmpty()) {
      if (user.cover.contains("http")) {
        Picasso.with(getContext())
            .load(user.cover)
            .transform(MyTransformation.getInstance())
            .into(mImageViewCover);
      } else {
        Picasso.with(getContext())
            .load(new File(user.cover))
            .transform(MyTransformation.getInstance())
            .into(mImageViewCover);
      }
    }

    if (mAdapterGender == null) {
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
      mRecyclerViewGender.setLayoutManager(new GridLayoutManager(getContext(), 3));
      mRecyclerViewGender.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<>()));

      mAdapterGender = new ProfileGenderRecyclerViewAdapter(getContext(), child.gender, MyApplication.getInstance().getGenders(), genderId -> mPresenter.clickChild(genderId));
      mRecyclerViewGender.setAdapter(mAdapterGender);
    } else {
      // Moves the existing adapter's selection to the presenter's current gender.
      mAdapterGender.setGender(child.gender);
    }

    mTextTextBirthdayDetail.setText(child.birthday == 0 ? "" : formatDate(child.birthday));
    mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(child.interests, MyApplication.getInstance().getInterests()));
  }

  @Override
  public void selectAvatar() {
    // Asks for one photo with camera capture allowed and no preview, under request code 16.
    PhotoPicker.builder()
        .setPhotoCount(1)
        .setShowCamera(true)
        .setPreviewEnabled(false)
        .start(getActivity(), this, 16);
  }

  @Override
  public void popUpSelectBirthdayDialog(Child child) {
    // The picker opens on the stored birthday or, when it is 0, on today; seconds are multiplied
    // by 1000 because Calendar works in milliseconds.
    Calendar calendar = Calendar.getInstance();
    if (child.birthday != 0) {
      calendar.setTimeInMillis(child.birthday * 1000);
    }
    int year = calendar.get(calendar.YEAR);
    int month = calendar.get(calendar.MONTH);
    int day = calendar.get(calendar.DAY_OF_MONTH);

    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view, year1, month1, dayOfMonth) -> {
      // The date is applied only while the picker view is shown. The reused calendar keeps its
      // time of day, and the result is divided by 1000 back into seconds; picking 2020-03-05 gives
      // that day's millis divided by 1000.
      if (view.isShown()) {
        calendar.set(Calendar.YEAR, year1);
        calendar.set(Calendar.MONTH, month1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        long birthday = calendar.getTimeInMillis() / 1000;
        mPresenter.updateBirthday(birthday);
      }
    }, year, month, day);
    // Both buttons use the dialog itself as their click listener, so the dialog's own handling
    // decides when the date callback fires.
    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
    datePickerDialog.show();
  }

  @Override
  public void gotoInterestsPage(List<Integer> interests) {
    Intent intent = new Intent(getActivity(), ProfileKidInterestsActivity.class);
    intent.putExtra("title", getString(R.string.profile_kid_interests_title));
    // The cast requires the caller to pass an ArrayList; any other List implementation throws
    // ClassCastException here.
    intent.putIntegerArrayListExtra("interests", (ArrayList<Integer>) interests);
    // The result comes back to onActivityResult under request code 18.
    startActivityForResult(intent, 18);
  }

  @Override
  public void destroy() {
    // Does nothing once the fragment is detached; finishing is posted to the UI thread, so the
    // method can be called from any thread.
    if (getActivity() != null && isAdded()) {
      getActivity().runOnUiThread(() -> getActivity().finish());
    }
  }

  /**
   * Converts epoch seconds to milliseconds and formats them as a localized date that includes the
   * year.
   */
  private String formatDate(long s) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(s * 1000);

    return DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR);
  }

  /**
   * Each reset helper undoes one field's error state in the same three steps: deactivate the
   * input, clear the message, and hide the error view.
   */
  private void resetNameError() {
    mTextInputEditTextName.setActivated(false);
    mTextViewNameError.setText(null);
    mTextViewNameError.setVisibility(View.GONE);
  }

  private void resetGenderError() {
    mRecyclerViewGender.setActivated(false);
    mTextViewGenderError.setText(null);
    mTextViewGenderError.setVisibility(View.GONE);
  }

  private void resetBirthdayError() {
    mLayoutBirthdaySelect.setActivated(false);
    mTextViewBirthdayError.setText(null);
    mTextViewBirthdayError.setVisibility(View.GONE);
  }

  private void resetInterestsError() {
    mLayoutInterestsSelect.setActivated(false);
    mTextViewInterestsError.setText(null);
    mTextViewInterestsError.setVisibility(View.GONE);
  }

  private void resetAboutError() {
    mTextInputEditTextAbout.setActivated(false);
    mTextViewAboutError.setText(null);
    mTextViewAboutError.setVisibility(View.GONE);
  }

  /**
   * Each check follows one pattern: an empty value marks the input activated, which is the state
   * the error styling keys on, shows the message and optionally scrolls to it, while a filled
   * value clears the error. A true return means the field is valid.
   */
  private boolean checkNameIsNoError(boolean focus) {
    if (mTextInputEditTextName.getText().toString().isEmpty()) {
      mTextInputEditTextName.setActivated(true);
      mTextViewNameError.setText(getString(R.string.error_name_empty));
      mTextViewNameError.setVisibility(View.VISIBLE);
      if (focus) {
        // Posting defers the scroll until the next layout pass, after the error view's new
        // visibility has been laid out.
        mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
      }
      return false;
    }

    resetNameError();
    return true;
  }

  private boolean checkGenderIsNoError(boolean focus) {
    // A gender of 0 counts as no selection.
    if (mAdapterGender.getGender() == 0) {
      mRecyclerViewGender.setActivated(true);
      mTextViewGenderError.setText(getString(R.string.error_gender_empty));
      mTextViewGenderError.setVisibility(View.VISIBLE);
      if (focus) {
        mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mRecyclerViewGender, mScrollView)));
      }
      return false;
    }

    resetGenderError();
    return true;
  }

  private boolean checkBirthdayIsNoError(boolean focus) {
    // Validates the displayed text rather than the stored value; the text is empty only when the
    // birthday is 0.
    if (mTextTextBirthdayDetail.getText().toString().isEmpty()) {
      mLayoutBirthdaySelect.setActivated(true);
      mTextViewBirthdayError.setText(getString(R.string.error_birthday_empty));
      mTextViewBirthdayError.setVisibility(View.VISIBLE);
      if (focus) {
        mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutBirthday, mScrollView)));
      }
      return false;
    }

    resetBirthdayError();
    return true;
  }

  /**
   * Uses the same pattern as the other checks, applied to the interests summary text.
   */
  private boolean checkInterestsIsNoError(boolean focus) {
    if (mTextTextInterestsDetail.getText().toString().isEmpty()) {
      mLayoutInterestsSelect.setActivated(true);
      mTextViewInterestsError.setText(getString(R.string.error_interests_empty));
      mTextViewInterestsError.setVisibility(View.VISIBLE);
      if (focus) {
        mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutInterests, mScrollView)));
      }
      return false;
    }

    resetInterestsError();
    return true;
  }

  /**
   * Uses the same pattern as the other checks, applied to the about text.
   */
  private boolean checkAboutIsNoError(boolean focus) {
    if (mTextInputEditTextAbout.getText().toString().isEmpty()) {
      mTextInputEditTextAbout.setActivated(true);
      mTextViewAboutError.setText(getString(R.string.error_about_empty));
      mTextViewAboutError.setVisibility(View.VISIBLE);
      if (focus) {
        mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView)));
      }
      return false;
    }

    resetAboutError();
    return true;
  }

  /**
   * Adds up getTop() while walking up the parent chain until the parent is rootView. For example,
   * a view at top 20 inside a section at top 300, whose parent is the scroll view, gives 320.
   * rootView must be an ancestor; otherwise the walk runs past the top of the hierarchy and fails.
   */
  private int getRelativeTop(View myView, View rootView) {
    if (myView.getParent() == rootView)
      return myView.getTop();
    else
      return myView.getTop() + getRelativeTop((View) myView.getParent(), rootView);
  }
}
