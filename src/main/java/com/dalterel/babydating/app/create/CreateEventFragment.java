/*
 * Builds and runs the event-creation form: it binds a long scrolling layout of titled field
 * blocks, fills them from an Event the presenter supplies, and passes each edit, tap and picker
 * result on to that presenter. The presenter drives the screen by calling setViews for a full fill
 * and updateViews to refresh the values it has changed. Pickers, dialogs and child screens report
 * back through onActivityResult or the presenter's update methods. Tapping create runs the field
 * checks in form order, calls create only when all of them pass, and scrolls to the first block
 * that fails. Times travel as Unix seconds and are turned into milliseconds only for Calendar and
 * for formatting.
 */
package com.dalterel.babydating.app.create;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.EventAgeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.PhotoRecyclerViewAdapter;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.SimpleItemTouchHelperCallback;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.GridSpacingItemDecoration;
import com.dalterel.babydating.views.LinearSpacingItemDecoration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPicker;

/**
 * Passive view in the contract: it holds no event state of its own, reads the Event handed in by
 * the presenter, and reports user input back through mPresenter, which BaseFragment supplies.
 */
public class CreateEventFragment extends BaseFragment<CreateEventContract.Presenter> implements CreateEventContract.View {
    /**
     * Scroll container that every check method scrolls to bring the first invalid block into
     * sight; getRelativeTop measures offsets against it.
     */
    private NestedScrollView mScrollView;
    /**
     * Direct child of the scroll view whose descendant focusability is toggled: blocked before
     * leaving for another screen and restored when the form is shown again.
     */
    private LinearLayout mLinearLayoutScroll;
    /**
     * Each field block below is one included layout, and its parts are found by the shared ids
     * text_view_title, edit_text, text_view_detail, button, layout_select and text_view_error
     * inside that block.
     */
    private LinearLayout mLinearLayoutName;
    private TextView mTextViewNameTitle;
    private TextInputEditText mTextInputEditTextName;
    private TextView mTextViewNameError;
    private LinearLayout mLinearLayoutStartDatetime;
    private TextView mTextViewStartDatetimeTitle;
    private TextView mTextTextStartDatetimeDetail;
    private Button mButtonStartDatetime;
    private RelativeLayout mLayoutStartDatetimeSelect;
    private TextView mTextViewStartDatetimeError;
    private LinearLayout mLinearLayoutEndDatetime;
    private TextView mTextViewEndDatetimeTitle;
    private TextView mTextTextEndDatetimeDetail;
    private Button mButtonEndDatetime;
    private RelativeLayout mLayoutEndDatetimeSelect;
    private TextView mTextViewEndDatetimeError;
    private LinearLayout mLinearLayoutVenue;
    private TextView mTextViewVenueTitle;
    private TextView mTextTextVenueDetail;
    private Button mButtonVenue;
    private RelativeLayout mLayoutVenueSelect;
    private TextView mTextViewVenueError;
    private LinearLayout mLinearLayoutAddress;
    private TextView mTextViewAddressTitle;
    private TextView mTextViewAddressOptional;
    private TextInputEditText mTextInputEditTextAddress;
    private TextView mTextViewAddressError;
    private LinearLayout mLinearLayoutInterest;
    private TextView mTextViewInterestTitle;
    private TextView mTextTextInterestDetail;
    private Button mButtonInterest;
    private RelativeLayout mLayoutInterestSelect;
    private TextView mTextViewInterestError;
    private LinearLayout mLinearLayoutAge;
    private TextView mTextViewAgeTitle;
    /**
     * Grid of age options; its activated state is what the age check toggles to mark the block as
     * invalid.
     */
    private RecyclerView mRecyclerViewAge;
    private TextView mTextViewAgeError;
    private LinearLayout mLinearLayoutPrice;
    private TextView mTextViewPriceTitle;
    /**
     * The price title sits in its own layout, while the adult and kid price blocks are looked up
     * from the root view as separate includes.
     */
    private LinearLayout mLinearLayoutLanguage;
    private TextView mTextViewLanguageTitle;
    private TextView mTextTextLanguageDetail;
    private Button mButtonLanguage;
    private RelativeLayout mLayoutLanguageSelect;
    private LinearLayout mLinearLayoutPriceAdult;
    private TextView mTextViewPriceAdultTitle;
    private TextInputEditText mTextInputEditTextPriceAdult;
    private TextView mTextViewPriceAdultError;
    private LinearLayout mLinearLayoutPriceKid;
    private TextView mTextViewPriceKidTitle;
    private TextInputEditText mTextInputEditTextPriceKid;
    private TextView mTextViewPriceKidError;
    private TextView mTextViewLanguageError;
    /**
     * The people field is not an include: its title, input, radios and error text have their own
     * ids in the root layout, so the people check scrolls to the title view instead of a block
     * layout.
     */
    private TextView mTextViewPeopleTitle;
    private TextInputEditText mTextInputEditTextPeople;
    private RadioButton mRadioPeopleNoLimit;
    private RadioButton mRadioPeopleLimited;
    private TextView mTextViewPeopleError;
    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextInputEditText mTextInputEditTextAbout;
    private TextView mTextViewAboutError;
    private LinearLayout mLinearLayoutPrepare;
    private TextView mTextViewPrepareTitle;
    private TextView mTextViewPrepareOptional;
    private TextInputEditText mTextInputEditTextPrepare;
    /**
     * Horizontal strip of chosen photos; items can be moved by touch through an ItemTouchHelper
     * attached in setViews or updateViews.
     */
    private RecyclerView mRecyclerViewPhoto;
    /**
     * Hint icon that setHoldMoveAnimation keeps sliding back and forth for as long as the view
     * lives.
     */
    private ImageView mImageViewHoldMove;
    private Button mButtonCreate;
    /**
     * Created once by whichever of setViews or updateViews runs first; later calls only ask it to
     * redraw, so the Event it was built with stays its data source.
     */
    private EventAgeRecyclerViewAdapter mAdapterAge;
    /**
     * Built around event.photos, so the presenter's add, update and reorder changes to that list
     * show up after a redraw, which notifyPhotoRecyclerViewAdapter triggers.
     */
    private PhotoRecyclerViewAdapter mPhotoRecyclerViewAdapter;

    /**
     * Factory that attaches an empty argument bundle; the fragment reads nothing from its
     * arguments, and all state comes from the presenter.
     */
    public static CreateEventFragment newInstance() {
        CreateEventFragment fragment = new CreateEventFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created only when none is set yet, so one that was assigned earlier is
        // kept across view recreation.
        if (mPresenter == null) {
            mPresenter = new CreateEventPresenter(this, getActivity());
        }
        // State is restored before the layout is inflated and before setViews runs at the end, so
        // the first fill already sees the restored event.
        mPresenter.restoreInstanceState(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_create_event, container, false);
        // Toolbar
        mToolbar = rootView.findViewById(R.id.toolbar);
        // The title is set before the child loop because the toolbar only holds a title TextView
        // once it has a title; the loop then gives that text view the demibold font from assets.
        mToolbar.setTitle(getString(R.string.create_title_event));
        final int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) (getActivity())).setSupportActionBar(mToolbar);
        ((AppCompatActivity) (getActivity())).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) (getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Layouts
        mScrollView = rootView.findViewById(R.id.scroll_view);
        // The lookups that follow need the layout ids to match the includes; findViewById on a
        // block layout searches only that block, which is why the same child ids can repeat across
        // blocks.
        mLinearLayoutScroll = rootView.findViewById(R.id.layout_scroll);
        mLinearLayoutName = rootView.findViewById(R.id.layout_name);
        mTextViewNameTitle = mLinearLayoutName.findViewById(R.id.text_view_title);
        mTextInputEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);
        mLinearLayoutStartDatetime = rootView.findViewById(R.id.layout_start_datetime);
        mTextViewStartDatetimeTitle = mLinearLayoutStartDatetime.findViewById(R.id.text_view_title);
        mTextTextStartDatetimeDetail = mLinearLayoutStartDatetime.findViewById(R.id.text_view_detail);
        mButtonStartDatetime = mLinearLayoutStartDatetime.findViewById(R.id.button);
        mLayoutStartDatetimeSelect = mLinearLayoutStartDatetime.findViewById(R.id.layout_select);
        mTextViewStartDatetimeError = mLinearLayoutStartDatetime.findViewById(R.id.text_view_error);
        mLinearLayoutEndDatetime = rootView.findViewById(R.id.layout_end_datetime);
        mTextViewEndDatetimeTitle = mLinearLayoutEndDatetime.findViewById(R.id.text_view_title);
        mTextTextEndDatetimeDetail = mLinearLayoutEndDatetime.findViewById(R.id.text_view_detail);
        mButtonEndDatetime = mLinearLayoutEndDatetime.findViewById(R.id.button);
        mLayoutEndDatetimeSelect = mLinearLayoutEndDatetime.findViewById(R.id.layout_select);
        mTextViewEndDatetimeError = mLinearLayoutEndDatetime.findViewById(R.id.text_view_error);
        mLinearLayoutVenue = rootView.findViewById(R.id.layout_venue);
        mTextViewVenueTitle = mLinearLayoutVenue.findViewById(R.id.text_view_title);
        mTextTextVenueDetail = mLinearLayoutVenue.findViewById(R.id.text_view_detail);
        mButtonVenue = mLinearLayoutVenue.findViewById(R.id.button);
        mLayoutVenueSelect = mLinearLayoutVenue.findViewById(R.id.layout_select);
        mTextViewVenueError = mLinearLayoutVenue.findViewById(R.id.text_view_error);
        mLinearLayoutAddress = rootView.findViewById(R.id.layout_address);
        mTextViewAddressTitle = mLinearLayoutAddress.findViewById(R.id.text_view_title);
        mTextViewAddressOptional = mLinearLayoutAddress.findViewById(R.id.text_view_optional);
        mTextInputEditTextAddress = mLinearLayoutAddress.findViewById(R.id.edit_text);
        mTextViewAddressError = mLinearLayoutAddress.findViewById(R.id.text_view_error);
        mLinearLayoutInterest = rootView.findViewById(R.id.layout_interest);
        mTextViewInterestTitle = mLinearLayoutInterest.findViewById(R.id.text_view_title);
        mTextTextInterestDetail = mLinearLayoutInterest.findViewById(R.id.text_view_detail);
        mButtonInterest = mLinearLayoutInterest.findViewById(R.id.button);
        mLayoutInterestSelect = mLinearLayoutInterest.findViewById(R.id.layout_select);
        mTextViewInterestError = mLinearLayoutInterest.findViewById(R.id.text_view_error);
        mLinearLayoutAge = rootView.findViewById(R.id.layout_age);
        mTextViewAgeTitle = mLinearLayoutAge.findViewById(R.id.text_view_title);
        mRecyclerViewAge = mLinearLayoutAge.findViewById(R.id.recycler_view);
        mTextViewAgeError = mLinearLayoutAge.findViewById(R.id.text_view_error);
        mLinearLayoutPrice = rootView.findViewById(R.id.layout_price);
        mTextViewPriceTitle = mLinearLayoutPrice.findViewById(R.id.text_view_title_price);
        mLinearLayoutPriceAdult = rootView.findViewById(R.id.layout_price_adult);
        mTextViewPriceAdultTitle = mLinearLayoutPriceAdult.findViewById(R.id.text_view_title);
        mTextInputEditTextPriceAdult = mLinearLayoutPriceAdult.findViewById(R.id.edit_text);
        mTextViewPriceAdultError = mLinearLayoutPriceAdult.findViewById(R.id.text_view_error);
        mLinearLayoutPriceKid = rootView.findViewById(R.id.layout_price_kid);
        mTextViewPriceKidTitle = mLinearLayoutPriceKid.findViewById(R.id.text_view_title);
        mTextInputEditTextPriceKid = mLinearLayoutPriceKid.findViewById(R.id.edit_text);
        mTextViewPriceKidError = mLinearLayoutPriceKid.findViewById(R.id.text_view_error);
        mLinearLayoutLanguage = rootView.findViewById(R.id.layout_language);
        mTextViewLanguageTitle = mLinearLayoutLanguage.findViewById(R.id.text_view_title);
        mTextTextLanguageDetail = mLinearLayoutLanguage.findViewById(R.id.text_view_detail);
        mButtonLanguage = mLinearLayoutLanguage.findViewById(R.id.button);
        mLayoutLanguageSelect = mLinearLayoutLanguage.findViewById(R.id.layout_select);
        mTextViewLanguageError = mLinearLayoutLanguage.findViewById(R.id.text_view_error);
        mTextViewPeopleTitle = rootView.findViewById(R.id.people_title);
        mTextInputEditTextPeople = rootView.findViewById(R.id.people_edit_text);
        mRadioPeopleNoLimit = rootView.findViewById(R.id.radio_people_no_limit);
        mRadioPeopleLimited = rootView.findViewById(R.id.radio_people_limited);
        mTextViewPeopleError = rootView.findViewById(R.id.people_text_view_error);
        mLinearLayoutAbout = rootView.findViewById(R.id.layout_about);
        mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = mLinearLayoutAbout.findViewById(R.id.text_view_error);
        mLinearLayoutPrepare = rootView.findViewById(R.id.layout_prepare);
        mTextViewPrepareTitle = mLinearLayoutPrepare.findViewById(R.id.text_view_title);
        mTextViewPrepareOptional = mLinearLayoutPrepare.findViewById(R.id.text_view_optional);
        mTextInputEditTextPrepare = mLinearLayoutPrepare.findViewById(R.id.edit_text);
        // Recycler View
        mRecyclerViewPhoto = rootView.findViewById(R.id.recycler_view_photo);
        mImageViewHoldMove = rootView.findViewById(R.id.image_view_hold_move);
        // Button
        mButtonCreate = rootView.findViewById(R.id.btn_create);
        // The animation and the first fill run after every view reference is assigned, because
        // setViews writes into all of them.
        setHoldMoveAnimation();
        mPresenter.setViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is restored here because gotoVenuePage and gotoInterestPage block descendant focus
        // before leaving, and without this the form fields could not take focus again on return.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment is shown again when the interest screen is popped off the back stack,
        // so the form is refilled from the presenter at that point.
        if (!hidden) {
            mPresenter.setViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or not OK are dropped, so an abandoned picker leaves the
        // event unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 233 is the code passed to PhotoPicker in both launch paths; the chosen
                // file paths arrive as strings under SELECTED_PHOTOS and are appended by the
                // presenter.
                case 233:
                    if (data != null) {
                        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        ((CreateEventContract.Presenter) mPresenter).addPhotos(photos);
                    }
                    break;
                // Request 2 comes from gotoViewPhotoPage, and the viewer sends back the whole
                // photo list under the same photos key it was given, so the presenter replaces the
                // list instead of appending.
                case 2:
                    if (data != null) {
                        ArrayList<Photo> photos = data.getParcelableArrayListExtra("photos");
                        ((CreateEventContract.Presenter) mPresenter).updatePhotos(photos);
                    }
                    break;
                // Request 15 comes from gotoVenuePage; the place's full text becomes the venue and
                // its coordinates are passed along with it.
                case 15:
                    if (data != null) {
                        AutoCompletePlace autoCompletePlace = data.getParcelableExtra("auto_complete_place");
                        String venue = autoCompletePlace.fullText;
                        double longitude = autoCompletePlace.longitude;
                        double latitude = autoCompletePlace.latitude;
                        ((CreateEventContract.Presenter) mPresenter).updateVenue(venue, longitude, latitude);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, so a request for several permissions counts as
        // granted when the first one is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2:
                    // The count allowed here is 5 minus the adapter item count plus 1; with 3
                    // items shown the picker allows 3. Because the fragment itself is the target
                    // with request 233, the picked paths come back to the 233 branch of
                    // onActivityResult.
                    PhotoPicker.builder()
                            .setPhotoCount(5 - mPhotoRecyclerViewAdapter.getItemCount() + 1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), this, 233);
                    break;
            }
        }
    }

    /**
     * Full fill of the form from the event: it clears every error highlight, sets titles, icons,
     * hints and values, adds a text watcher or click listener per field, builds the two adapters
     * on first use and wires the create button.
     */
    @Override
    public void setViews(Event event) {
        // Same focus restore as in onResume, for when the presenter refills the form while the
        // fragment is already resumed.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Every field's activated state is cleared first so that no red error look carries over
        // from an earlier validation.
        mTextInputEditTextName.setActivated(false);
        mLayoutStartDatetimeSelect.setActivated(false);
        mLayoutEndDatetimeSelect.setActivated(false);
        mLayoutVenueSelect.setActivated(false);
        mLayoutInterestSelect.setActivated(false);
        mRecyclerViewAge.setActivated(false);
        mTextInputEditTextPriceAdult.setActivated(false);
        mTextInputEditTextPriceKid.setActivated(false);
        mLayoutLanguageSelect.setActivated(false);
        mTextInputEditTextPeople.setActivated(false);
        mTextInputEditTextAbout.setActivated(false);
        mTextInputEditTextPrepare.setActivated(false);
        mTextViewNameTitle.setText(getString(R.string.create_event_name));
        mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_event, 0, 0, 0);
        mTextInputEditTextName.setText(event.name);
        mTextInputEditTextName.setHint(getString(R.string.hint_name_event));
        mTextInputEditTextName.setSingleLine(true);
        mTextInputEditTextName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Each keystroke goes straight to the presenter, so the event's name always matches the
        // field text, including the empty string.
        mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mPresenter.updateName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mTextViewStartDatetimeTitle.setText(getString(R.string.create_event_start_datetime));
        mTextViewStartDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_start, 0, 0, 0);
        // A start time of 0 means none has been chosen and is shown as empty text, which
        // checkStartDatetimeIsNoError then treats as missing.
        mTextTextStartDatetimeDetail.setText(event.startDatetime == 0 ? "" : formatDate(event.startDatetime));
        mButtonStartDatetime.setOnClickListener(v -> mPresenter.clickStartDatetime());
        mTextViewEndDatetimeTitle.setText(getString(R.string.create_event_end_datetime));
        mTextViewEndDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_end, 0, 0, 0);
        mTextTextEndDatetimeDetail.setText(event.endDatetime == 0 ? "" : formatDate(event.endDatetime));
        mButtonEndDatetime.setOnClickListener(v -> mPresenter.clickEndDatetime());
        mTextViewVenueTitle.setText(getString(R.string.create_event_venue));
        mTextViewVenueTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_district, 0, 0, 0);
        mTextTextVenueDetail.setHint(getString(R.string.hint_select_venue));
        mTextTextVenueDetail.setText(event.venue);
        // The venue error line doubles as a helper line: disabled and showing the hint text while
        // valid, enabled and showing the error text when invalid, and always visible.
        mTextViewVenueError.setEnabled(false);
        mTextViewVenueError.setText(getString(R.string.hint_venue));
        mTextViewVenueError.setVisibility(View.VISIBLE);
        mButtonVenue.setOnClickListener(v -> mPresenter.clickVenue());
        mTextViewAddressTitle.setText(getString(R.string.create_event_address));
        mTextViewAddressTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_location, 0, 0, 0);
        mTextInputEditTextAddress.setHint(getString(R.string.hint_enter_address));
        mTextInputEditTextAddress.setText(event.address);
        mTextInputEditTextAddress.setMaxLines(Integer.MAX_VALUE);
        mTextViewAddressOptional.setText(getString(R.string.hint_optional));
        // Address uses the same helper-line style as venue, but no check method ever switches it
        // into an error state.
        mTextViewAddressError.setEnabled(false);
        mTextViewAddressError.setText(getString(R.string.hint_address));
        mTextViewAddressError.setVisibility(View.VISIBLE);
        mTextInputEditTextAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mPresenter.updateAddress(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mTextViewInterestTitle.setText(getString(R.string.create_event_interest));
        mTextViewInterestTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_kids_interest, 0, 0, 0);
        // The detail text is the name of the interest option whose id matches event.interest; the
        // cast assumes the helper returns an Option from the interests list.
        mTextTextInterestDetail.setText(((Option) Utilities.getObjectById(event.interest, MyApplication.getInstance().getInterests())).name);
        mButtonInterest.setOnClickListener(v -> mPresenter.clickInterest());
        mTextViewAgeTitle.setText(getString(R.string.create_event_age));
        mTextViewAgeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_age, 0, 0, 0);
        // On a refill only a redraw is requested, so the grid's decoration is not added twice.
        if (mAdapterAge == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            // Two-column grid; the decoration is given the same column count so the spacing lines
            // up with the columns.
            mRecyclerViewAge.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
            // Taps in the age grid report only the position, and the presenter resolves which age
            // was toggled.
            mAdapterAge = new EventAgeRecyclerViewAdapter(getContext(), event, MyApplication.getInstance().getAges(), position -> mPresenter.clickAge(position));
            mRecyclerViewAge.setAdapter(mAdapterAge);
        } else {
            mAdapterAge.notifyDataSetChanged();
        }
        mTextViewPriceTitle.setText(getString(R.string.create_event_price));
        mTextViewPriceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_price, 0, 0, 0);
        mTextViewPriceAdultTitle.setText(getString(R.string.create_event_price_adult));
        // A price of 0 is shown as empty, so a saved zero price looks unset until it is typed in
        // again.
        mTextInputEditTextPriceAdult.setText(event.priceAdult == 0 ? "" : String.valueOf(event.priceAdult));
        mTextInputEditTextPriceAdult.setSingleLine(true);
        mTextInputEditTextPriceAdult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Filter that builds the text as it would look after the edit and accepts it (null) only
        // if the result matches, or rejects it ("") otherwise. It removes dest between dstart and
        // dend, then inserts source at dstart.
        mTextInputEditTextPriceAdult.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // Allows empty, a single 0, or 1 to 3 digits without a leading zero, that is 0 to 999.
            // Typing 3 after 12 gives 123 and is kept; a fourth digit, or 5 after 0 giving 05,
            // fails the match and is dropped.
            Pattern pattern = Pattern.compile("(([1-9][0-9]{0,2})?|0)");
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            Matcher matcher = pattern.matcher(newVal);
            if (matcher.matches())
                return null;
            return "";
        }});
        mTextInputEditTextPriceAdult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field sends no update, so clearing the adult price leaves the presenter
                // with its previous number; Integer.valueOf cannot overflow because the filter
                // stops at three digits.
                if (!charSequence.toString().isEmpty()) {
                    mPresenter.updatePriceAdult(Integer.valueOf(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mTextViewPriceKidTitle.setText(getString(R.string.create_event_price_kid));
        mTextInputEditTextPriceKid.setText(event.priceKid == 0 ? "" : String.valueOf(event.priceKid));
        mTextInputEditTextPriceKid.setSingleLine(true);
        mTextInputEditTextPriceKid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mTextInputEditTextPriceKid.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            Pattern pattern = Pattern.compile("(([1-9][0-9]{0,2})?|0)");
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            Matcher matcher = pattern.matcher(newVal);
            if (matcher.matches())
                return null;
            return "";
        }});
        mTextInputEditTextPriceKid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Unlike the adult price, clearing the kid price sends 0 to the presenter.
                if (charSequence.toString().isEmpty()) {
                    mPresenter.updatePriceKid(0);
                } else {
                    mPresenter.updatePriceKid(Integer.valueOf(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mTextViewLanguageTitle.setText(getString(R.string.create_event_language));
        mTextViewLanguageTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_language, 0, 0, 0);
        // The language detail is looked up by id the same way as the interest, from the list of
        // spoken-language options.
        mTextTextLanguageDetail.setText(((Option) Utilities.getObjectById(event.language, MyApplication.getInstance().getLanguageOfSpeakings())).name);
        mButtonLanguage.setOnClickListener(v -> mPresenter.clickLanguage());
        mTextViewPeopleTitle.setText(getString(R.string.create_event_people));
        mTextViewPeopleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_role, 0, 0, 0);
        // A people count of 0 shows as empty; updateViews later rewrites this field according to
        // the no-limit flag.
        mTextInputEditTextPeople.setText(event.people == 0 ? "" : String.valueOf(event.people));
        mTextInputEditTextPeople.setHint(getString(R.string.hint_enter_people));
        mTextInputEditTextPeople.setSingleLine(true);
        mTextInputEditTextPeople.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mTextInputEditTextPeople.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // The people pattern has no lone 0 branch, so it takes only empty or 1 to 999; typing
            // 0 into an empty field is rejected.
            Pattern pattern = Pattern.compile("(([1-9][0-9]{0,2})?)");
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            Matcher matcher = pattern.matcher(newVal);
            if (matcher.matches())
                return null;
            return "";
        }});
        mTextInputEditTextPeople.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text sends nothing, which also covers updateViews clearing the field with
                // setText(null) when no limit is chosen.
                if (!charSequence.toString().isEmpty()) {
                    mPresenter.updatePeople(Integer.valueOf(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Both radios report the same flag: no-limit passes its checked state and limited passes
        // the inverse, so either one being checked gives the same result.
        mRadioPeopleNoLimit.setOnCheckedChangeListener((buttonView, isChecked) -> mPresenter.updatePeopleNoLimit(isChecked));
        mRadioPeopleLimited.setOnCheckedChangeListener((buttonView, isChecked) -> mPresenter.updatePeopleNoLimit(!isChecked));
        mTextViewAboutTitle.setText(getString(R.string.create_event_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setText(event.about);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_event_about));
        mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mPresenter.updateAbout(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mTextViewPrepareTitle.setText(getString(R.string.create_event_prepare));
        mTextViewPrepareTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_info, 0, 0, 0);
        mTextViewPrepareOptional.setText(getString(R.string.hint_optional));
        mTextInputEditTextPrepare.setText(event.notes);
        mTextInputEditTextPrepare.setHint(getString(R.string.hint_event_prepare));
        mTextInputEditTextPrepare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mPresenter.updatePrepare(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The photo adapter and touch helper are attached only once; adding the helper again on a
        // refill would attach it to the list a second time.
        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(spacing, false, false));
            // The click listener captures this call's event, so the viewer is opened with that
            // event's photo list.
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), event.photos,
                    new PhotoRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            gotoViewPhotoPage(event.photos, position);
                        }

                        @Override
                        public void addPhoto(int size) {
                            // Picks at most 5 minus the current size; with 2 photos the picker
                            // allows 3. The result goes to the fragment found under the
                            // create_event_fragment tag with request 233, so this fragment has to
                            // be registered under that tag.
                            PhotoPicker.builder()
                                    .setPhotoCount(5 - size)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("create_event_fragment"), 233);
                        }
                    }
            );
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        } else {
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }
        mButtonCreate.setOnClickListener(view -> {
            // The checks are chained with &&, so they stop at the first failure: only that field
            // shows its error and gets scrolled to, and later fields are not checked on this tap.
            if (checkNameIsNoError(true) && checkStartDatetimeIsNoError(true) && checkEndDatetimeIsNoError(true) &&
                    checkVenueIsNoError(true) && checkInterestIsNoError(true) && checkAgeIsNoError(true) &&
                    checkPriceAdultIsNoError(true) && checkPriceKidIsNoError(true) && checkLanguageIsNoError(true) &&
                    checkPeopleIsNoError(true) && checkAboutIsNoError(true)) {
                mPresenter.create();
            }
        });
    }

    /**
     * Partial refresh after the presenter changes values from pickers or toggles; it rewrites
     * detail texts, the people field and the lists without adding listeners again.
     */
    @Override
    public void updateViews(Event event) {
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mTextTextStartDatetimeDetail.setText(event.startDatetime == 0 ? "" : formatDate(event.startDatetime));
        mTextTextEndDatetimeDetail.setText(event.endDatetime == 0 ? "" : formatDate(event.endDatetime));
        mTextTextVenueDetail.setText(event.venue);
        mTextTextInterestDetail.setText(((Option) Utilities.getObjectById(event.interest, MyApplication.getInstance().getInterests())).name);
        // No limit disables the people input and shows a no-limit hint in place of a number;
        // turning it off enables the field and writes the stored count back in.
        if (event.noLimit) {
            mTextInputEditTextPeople.setEnabled(false);
            mTextInputEditTextPeople.setText(null);
            mTextInputEditTextPeople.setHint(R.string.event_detail_people_nolimit);
        } else {
            mTextInputEditTextPeople.setEnabled(true);
            mTextInputEditTextPeople.setText(String.valueOf(event.people));
            mTextInputEditTextPeople.setHint(R.string.hint_enter_people);
        }
        // Same lazy setup as in setViews, for when updateViews runs before setViews has built the
        // adapters.
        if (mAdapterAge == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mRecyclerViewAge.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
            mAdapterAge = new EventAgeRecyclerViewAdapter(getContext(), event, MyApplication.getInstance().getAges(), position -> mPresenter.clickAge(position));
            mRecyclerViewAge.setAdapter(mAdapterAge);
        } else {
            mAdapterAge.notifyDataSetChanged();
        }
        mTextTextLanguageDetail.setText(((Option) Utilities.getObjectById(event.language, MyApplication.getInstance().getLanguageOfSpeakings())).name);
        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(spacing, false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), event.photos,
                    new PhotoRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            gotoViewPhotoPage(event.photos, position);
                        }

                        @Override
                        public void addPhoto(int size) {
                            PhotoPicker.builder()
                                    .setPhotoCount(5 - size)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("create_event_fragment"), 233);
                        }
                    }
            );
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        } else {
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyPhotoRecyclerViewAdapter() {
        // The redraw is posted to the UI thread, so the presenter may call this from another
        // thread; it is skipped once the fragment is detached, when getActivity would be null.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> mPhotoRecyclerViewAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void popUpSelectStartDatetimeDialog(Event event) {
        // The calendar starts at now, or at the stored start converted from seconds to
        // milliseconds, for example 90 seconds becomes 90000 ms.
        final Calendar calendarSelected = Calendar.getInstance();
        if (event.startDatetime != 0) {
            calendarSelected.setTimeInMillis(event.startDatetime * 1000);
        }
        int year = calendarSelected.get(Calendar.YEAR);
        int month = calendarSelected.get(Calendar.MONTH);
        int day = calendarSelected.get(Calendar.DAY_OF_MONTH);
        // Hour and minute are read before the date dialog opens, so the time dialog starts at the
        // original time even after a new day is picked.
        int hour = calendarSelected.get(Calendar.HOUR_OF_DAY);
        int minute = calendarSelected.get(Calendar.MINUTE);
        DatePickerDialog dialogDate = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view, year1, month1, dayOfMonth) -> {
            // The time dialog opens only while the date picker view is still shown, so a date
            // callback that fires after the dialog is gone does not open a second dialog.
            if (view.isShown()) {
                calendarSelected.set(Calendar.YEAR, year1);
                calendarSelected.set(Calendar.MONTH, month1);
                calendarSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                TimePickerDialog dialogTime = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view1, hourOfDay, minute1) -> {
                    calendarSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendarSelected.set(Calendar.MINUTE, minute1);
                    // Milliseconds are divided back down to whole seconds, the unit the event
                    // stores, and the seconds and milliseconds already in the calendar are
                    // dropped.
                    mPresenter.updateStartDatetime(calendarSelected.getTimeInMillis() / 1000);
                }, hour, minute, true);
                // The dialog is passed as its own button listener, so OK runs its normal set-time
                // path and cancel just closes it.
                dialogTime.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialogTime);
                dialogTime.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialogTime);
                dialogTime.show();
            }
        }, year, month, day);
        dialogDate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialogDate);
        dialogDate.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialogDate);
        dialogDate.show();
    }

    @Override
    public void popUpSelectEndDatetimeDialog(Event event) {
        // Same two-step date-then-time flow as for the start, but it reads and writes endDatetime.
        final Calendar calendarSelected = Calendar.getInstance();
        if (event.endDatetime != 0) {
            calendarSelected.setTimeInMillis(event.endDatetime * 1000);
        }
        int year = calendarSelected.get(Calendar.YEAR);
        int month = calendarSelected.get(Calendar.MONTH);
        int day = calendarSelected.get(Calendar.DAY_OF_MONTH);
        int hour = calendarSelected.get(Calendar.HOUR_OF_DAY);
        int minute = calendarSelected.get(Calendar.MINUTE);
        DatePickerDialog dialogDate = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view, year1, month1, dayOfMonth) -> {
            if (view.isShown()) {
                calendarSelected.set(Calendar.YEAR, year1);
                calendarSelected.set(Calendar.MONTH, month1);
                calendarSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                TimePickerDialog dialogTime = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view1, hourOfDay, minute1) -> {
                    calendarSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendarSelected.set(Calendar.MINUTE, minute1);
                    mPresenter.updateEndDatetime(calendarSelected.getTimeInMillis() / 1000);
                }, hour, minute, true);
                dialogTime.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialogTime);
                dialogTime.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialogTime);
                dialogTime.show();
            }
        }, year, month, day);
        dialogDate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialogDate);
        dialogDate.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialogDate);
        dialogDate.show();
    }

    @Override
    public void gotoVenuePage() {
        // Focus is blocked before the venue screen opens so that no field grabs focus while this
        // screen is in the background; onResume and the view fills turn it back on.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        startActivityForResult(new Intent(getActivity(), PlaceActivity.class), 15);
    }

    @Override
    public void gotoInterestPage(Event event) {
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // An interest fragment that already exists under its tag is reused, and in that case this
        // method does nothing more.
        CreateInterestsFragment createInterestsFragment = (CreateInterestsFragment) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag("create_interests_fragment");
        if (createInterestsFragment == null) {
            createInterestsFragment = CreateInterestsFragment.newInstance();
            // The new fragment is added over this one, which is hidden rather than replaced and
            // put on the back stack, so back shows the form again and onHiddenChanged refills it.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, createInterestsFragment, "create_interests_fragment")
                    .hide(this).addToBackStack(null).commit();
            // The presenter is created after the commit call and seeded with the current event;
            // the commit is asynchronous, so the fragment may not be attached yet at this point.
            new CreateInterestsPresenter(createInterestsFragment, getContext()).initData(event);
        }
    }

    @Override
    public void popUpSelectAgeDialog() {
        List<Option> list = MyApplication.getInstance().getAges();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog rows come from the same list that is indexed in the click handler, so which
        // always matches the option picked.
        builder.setItems(Utilities.getStringArrayFromArrayList(list), (dialog, which) -> {
            Option option = list.get(which);
            mPresenter.updateAge(option.id);
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void popUpSelectPriceDialog() {
        // Same dialog pattern for prices; the chosen option id goes to updatePrice.
        List<Option> list = MyApplication.getInstance().getPrices();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(Utilities.getStringArrayFromArrayList(list), (dialog, which) -> {
            Option option = list.get(which);
            mPresenter.updatePrice(option.id);
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void popUpSelectLanguageDialog() {
        // Same dialog pattern for spoken languages, and the form's language detail is read from
        // this same list.
        List<Option> list = MyApplication.getInstance().getLanguageOfSpeakings();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(Utilities.getStringArrayFromArrayList(list), (dialog, which) -> {
            Option option = list.get(which);
            mPresenter.updateLanguage(option.id);
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void gotoEventPage(int eventId) {
        // Opens the created event with is_share set, then finishes the host activity so back does
        // not return to the filled form.
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("is_share", true);
        intent.putExtra("eventId", eventId);
        startActivityForResult(intent, 10);
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    private void setHoldMoveAnimation() {
        // Moves the icon 20 pixels to the right over one second and back again without end;
        // fillAfter keeps the last frame applied.
        TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setFillAfter(true);
        mImageViewHoldMove.startAnimation(animation);
    }

    private void gotoViewPhotoPage(List<Photo> photos, int position) {
        Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
        // The cast assumes the presenter's list is an ArrayList; the same photos key is read back
        // in the request 2 branch of onActivityResult.
        intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("position", position);
        startActivityForResult(intent, 2);
    }

    /**
     * Turns Unix seconds into a local weekday and date with abbreviated names, then appends a
     * middle dot and the locale's short time.
     */
    private String formatDate(long timestamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp * 1000);
        String s = DateUtils.formatDateTime(getActivity(), date.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        s += " · " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime());
        return s;
    }

    /**
     * The reset methods undo a check method's error state: they clear the activated highlight and
     * hide the error line.
     */
    private void resetNameError() {
        mTextInputEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetStartDatetimeError() {
        mLayoutStartDatetimeSelect.setActivated(false);
        mTextViewStartDatetimeError.setText(null);
        mTextViewStartDatetimeError.setVisibility(View.GONE);
    }

    private void resetEndDatetimeError() {
        mLayoutEndDatetimeSelect.setActivated(false);
        mTextViewEndDatetimeError.setText(null);
        mTextViewEndDatetimeError.setVisibility(View.GONE);
    }

    /**
     * Venue resets to its helper line instead of hiding it, matching how setViews first shows it.
     */
    private void resetVenueError() {
        mLayoutVenueSelect.setActivated(false);
        mTextViewVenueError.setEnabled(false);
        mTextViewVenueError.setText(getString(R.string.hint_venue));
        mTextViewVenueError.setVisibility(View.VISIBLE);
    }

    private void resetInterestError() {
        mLayoutInterestSelect.setActivated(false);
        mTextViewInterestError.setText(null);
        mTextViewInterestError.setVisibility(View.GONE);
    }

    private void resetAgeError() {
        mRecyclerViewAge.setActivated(false);
        mTextViewAgeError.setText(null);
        mTextViewAgeError.setVisibility(View.GONE);
    }

    private void resetPriceAdultError() {
        mTextInputEditTextPriceAdult.setActivated(false);
        mTextViewPriceAdultError.setText(null);
        mTextViewPriceAdultError.setVisibility(View.GONE);
    }

    private void resetPriceKidError() {
        mTextInputEditTextPriceKid.setActivated(false);
        mTextViewPriceKidError.setText(null);
        mTextViewPriceKidError.setVisibility(View.GONE);
    }

    private void resetLanguageError() {
        mLayoutLanguageSelect.setActivated(false);
        mTextViewLanguageError.setText(null);
        mTextViewLanguageError.setVisibility(View.GONE);
    }

    private void resetPeopleError() {
        mTextInputEditTextPeople.setActivated(false);
        mTextViewPeopleError.setText(null);
        mTextViewPeopleError.setVisibility(View.GONE);
    }

    private void resetAboutError() {
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * The check methods share one pattern: on failure they highlight the field, show the error
     * text, optionally scroll to the block and return false; on success they reset the error and
     * return true.
     */
    private boolean checkNameIsNoError(boolean scrollToIfHasError) {
        if (mTextInputEditTextName.getText().toString().isEmpty()) {
            mTextInputEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_event_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                // The scroll is posted so it runs after the new error text has been laid out, when
                // the block's position is final.
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView));
                });
            }
            return false;
        } else {
            resetNameError();
            return true;
        }
    }

    /**
     * The start time is read from the detail text, so it is empty exactly when startDatetime is 0.
     * When set, the presenter's eventStartsWith4Hours decides it: true shows the hours error.
     */
    private boolean checkStartDatetimeIsNoError(boolean scrollToIfHasError) {
        if (mTextTextStartDatetimeDetail.getText().toString().isEmpty()) {
            mLayoutStartDatetimeSelect.setActivated(true);
            mTextViewStartDatetimeError.setText(getString(R.string.error_start_datetime_empty));
            mTextViewStartDatetimeError.setVisibility(View.VISIBLE);
        } else {
            // Both failing branches fall through to the shared scroll below and return false; only
            // the valid branch returns early.
            if (!mPresenter.eventStartsWith4Hours()) {
                resetStartDatetimeError();
                return true;
            } else {
                mLayoutStartDatetimeSelect.setActivated(true);
                mTextViewStartDatetimeError.setText(getString(R.string.error_start_datetime_hours));
                mTextViewStartDatetimeError.setVisibility(View.VISIBLE);
            }
        }
        if (scrollToIfHasError) {
            mScrollView.post(() -> {
                mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutStartDatetime, mScrollView));
            });
        }
        return false;
    }

    private boolean checkEndDatetimeIsNoError(boolean scrollToIfHasError) {
        if (mTextTextEndDatetimeDetail.getText().toString().isEmpty()) {
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime_empty));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
        } else {
            // The end time passes only when it is neither before now nor before the start; either
            // failure shows one shared error message.
            if (!mPresenter.isEndDatetimeBeforeNow() && !mPresenter.isEndDatetimeBeforeStartDatetime()) {
                resetEndDatetimeError();
                return true;
            } else {
                mLayoutEndDatetimeSelect.setActivated(true);
                mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime));
                mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
            }
        }
        if (scrollToIfHasError) {
            mScrollView.post(() -> {
                mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView));
            });
        }
        return false;
    }

    private boolean checkVenueIsNoError(boolean scrollToIfHasError) {
        if (mTextTextVenueDetail.getText().toString().isEmpty()) {
            mLayoutVenueSelect.setActivated(true);
            mTextViewVenueError.setEnabled(true);
            mTextViewVenueError.setText(getString(R.string.error_venue_empty));
            mTextViewVenueError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutVenue, mScrollView));
                });
            }
            return false;
        } else {
            resetVenueError();
            return true;
        }
    }

    private boolean checkInterestIsNoError(boolean scrollToIfHasError) {
        if (mTextTextInterestDetail.getText().toString().isEmpty()) {
            mLayoutInterestSelect.setActivated(true);
            mTextViewInterestError.setText(getString(R.string.error_interest_empty));
            mTextViewInterestError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutInterest, mScrollView));
                });
            }
            return false;
        } else {
            resetInterestError();
            return true;
        }
    }

    private boolean checkAgeIsNoError(boolean scrollToIfHasError) {
        // The age check asks the adapter for the selected ages, because the grid has no text to
        // test, so it depends on mAdapterAge having been built by a view fill.
        if (mAdapterAge.getAges().isEmpty()) {
            mRecyclerViewAge.setActivated(true);
            mTextViewAgeError.setText(getString(R.string.error_age_empty));
            mTextViewAgeError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAge, mScrollView));
                });
            }
            return false;
        } else {
            resetAgeError();
            return true;
        }
    }

    private boolean checkPriceAdultIsNoError(boolean scrollToIfHasError) {
        if (mTextInputEditTextPriceAdult.getText().toString().isEmpty()) {
            mTextInputEditTextPriceAdult.setActivated(true);
            mTextViewPriceAdultError.setText(getString(R.string.error_price_adult_empty));
            mTextViewPriceAdultError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    // Both price checks scroll to the shared price block, not to the adult or kid
                    // row on its own.
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutPrice, mScrollView));
                });
            }
            return false;
        } else {
            resetPriceAdultError();
            return true;
        }
    }

    private boolean checkPriceKidIsNoError(boolean scrollToIfHasError) {
        if (mTextInputEditTextPriceKid.getText().toString().isEmpty()) {
            mTextInputEditTextPriceKid.setActivated(true);
            mTextViewPriceKidError.setText(getString(R.string.error_price_kid_empty));
            mTextViewPriceKidError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutPrice, mScrollView));
                });
            }
            return false;
        } else {
            resetPriceKidError();
            return true;
        }
    }

    private boolean checkLanguageIsNoError(boolean scrollToIfHasError) {
        if (mTextTextLanguageDetail.getText().toString().isEmpty()) {
            mLayoutLanguageSelect.setActivated(true);
            mTextViewLanguageError.setText(getString(R.string.error_language_empty));
            mTextViewLanguageError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutLanguage, mScrollView));
                });
            }
            return false;
        } else {
            resetLanguageError();
            return true;
        }
    }

    private boolean checkPeopleIsNoError(boolean scrollToIfHasError) {
        String text = mTextInputEditTextPeople.getText().toString();
        // A missing count is an error only when no-limit is unchecked; with no limit an empty
        // field passes.
        if (!mRadioPeopleNoLimit.isChecked() && text.isEmpty()) {
            mTextInputEditTextPeople.setActivated(true);
            mTextViewPeopleError.setText(getString(R.string.error_people_empty));
            mTextViewPeopleError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mTextViewPeopleTitle, mScrollView));
                });
            }
            return false;
        } else {
            resetPeopleError();
            return true;
        }
    }

    private boolean checkAboutIsNoError(boolean scrollToIfHasError) {
        if (mTextInputEditTextAbout.getText().toString().isEmpty()) {
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if (scrollToIfHasError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView));
                });
            }
            return false;
        } else {
            resetAboutError();
            return true;
        }
    }

    // Sums view tops up the parent chain until rootView is reached
    private int getRelativeTop(View myView, View rootView) {
        // Adds each view's top to its parent's until the parent is rootView, so myView must sit
        // inside rootView. A view at top 40 in a block at top 200 directly in the scroll view
        // gives 240.
        if (myView.getParent() == rootView)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent(), rootView);
    }
}
