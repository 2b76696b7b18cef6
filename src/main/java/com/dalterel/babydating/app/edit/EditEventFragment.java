/*
 * Drives the screen for editing an existing event: it binds the form fields, fills them from an
 * Event, and forwards every edit, click and picker result to the EditEventContract presenter. The
 * presenter is created or restored in onCreateView, which then asks it to populate the form;
 * setViews(Event) does the first full binding, and updateViews(Event) later refreshes only the
 * fields that pickers and other screens change. Results from the photo picker, the photo viewer
 * and the place screen arrive in onActivityResult and go back to the presenter. On save, the
 * check* helpers validate the fields in form order and stop at the first failure, marking it and
 * scrolling to it. The scroll container's focusability is blocked while another screen is open and
 * restored when the form is shown again.
 */
package com.dalterel.babydating.app.edit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.EventAgeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.PhotoRecyclerViewAdapter;
import com.dalterel.babydating.app.create.CreateInterestsFragment;
import com.dalterel.babydating.app.create.CreateInterestsPresenter;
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
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPicker;

/**
 * Passive view half of the edit-event contract: it keeps no event data of its own, reads values
 * back only from its widgets for validation, and reaches the presenter through the inherited
 * mPresenter field.
 */
public class EditEventFragment extends BaseFragment<EditEventContract.Presenter> implements EditEventContract.View {

    /**
     * Outer scroller; the validation helpers scroll it so the first field that fails sits at its
     * top.
     */
    private NestedScrollView mScrollView;

    /**
     * Direct content of the scroller; its descendant focusability is set to blocked before leaving
     * for the venue or interest screen and set back to before-descendants whenever the form is
     * shown or refreshed.
     */
    private LinearLayout mLinearLayoutScroll;
    private LinearLayout mLinearLayoutName, mLinearLayoutStartDatetime, mLinearLayoutEndDatetime,
            mLinearLayoutVenue, mLinearLayoutAddress, mLinearLayoutInterest, mLinearLayoutAge,
            mLinearLayoutPrice, mLinearLayoutPriceAdult, mLinearLayoutPriceKid, mLinearLayoutLanguage,
            mLinearLayoutAbout, mLinearLayoutPrepare;

    private TextView mTextViewNameTitle, mTextViewStartDatetimeTitle, mTextViewEndDatetimeTitle,
            mTextViewVenueTitle, mTextViewAddressTitle, mTextViewInterestTitle, mTextViewAgeTitle,
            mTextViewPriceTitle, mTextViewPriceAdultTitle, mTextViewPriceKidTitle, mTextViewLanguageTitle,
            mTextViewAboutTitle, mTextViewPrepareTitle;
    private TextView mTextViewAddressOptional, mTextViewPrepareOptional;
    /**
     * Error lines under each field; validation fills and shows them on failure, and the reset*
     * helpers clear and hide them on success. The venue and address lines also show grey helper
     * text until the first successful check.
     */
    private TextView mTextViewNameError, mTextViewStartDatetimeError, mTextViewEndDatetimeError,
            mTextViewVenueError, mTextViewAddressError, mTextViewInterestError, mTextViewAgeError,
            mTextViewPriceAdultError, mTextViewPriceKidError, mTextViewLanguageError, mTextViewAboutError;

    /**
     * Shown in place of the whole price block when the presenter reports that the event starts
     * within four hours.
     */
    private TextView mPriceDisabledHint;

    private TextInputEditText mTextInputEditTextName, mTextInputEditTextAddress, mTextInputEditTextPriceAdult, mTextInputEditTextPriceKid,
            mTextInputEditTextAbout, mTextInputEditTextPrepare;

    private TextView mTextTextStartDatetimeDetail, mTextTextEndDatetimeDetail, mTextTextVenueDetail, mTextTextInterestDetail,
            mTextTextLanguageDetail;

    private RelativeLayout mLayoutStartDatetimeSelect, mLayoutEndDatetimeSelect, mLayoutVenueSelect,
            mLayoutInterestSelect, mLayoutLanguageSelect;

    private Button mButtonStartDatetime, mButtonEndDatetime, mButtonVenue, mButtonInterest, mButtonLanguage, mButtonSave;

    private TextView mTextViewPeopleTitle;
    /**
     * Chooses between an unlimited head count and a typed limit; the number field is only enabled
     * in the limited case.
     */
    private RadioGroup mRadioGroupPeople;
    private TextInputEditText mTextInputEditTextPeople;
    private RadioButton mRadioPeopleNoLimit, mRadioPeopleLimited;
    private TextView mTextViewPeopleError;

    /**
     * Created lazily by the first of setViews or updateViews to run; later calls only ask it to
     * redraw.
     */
    private EventAgeRecyclerViewAdapter mAdapterAge;
    private RecyclerView mRecyclerViewAge;

    /**
     * Same lazy creation as the age adapter; it also owns the drag-to-reorder touch helper
     * attached to mRecyclerViewPhoto.
     */
    private PhotoRecyclerViewAdapter mPhotoRecyclerViewAdapter;
    private RecyclerView mRecyclerViewPhoto;
    /**
     * Hint icon that slides back and forth forever, started once from onCreateView.
     */
    private ImageView mImageViewHoldMove;

    /**
     * Creates the fragment with an empty argument bundle; all event data comes from the presenter,
     * not from arguments.
     */
    public static EditEventFragment newInstance(){
        EditEventFragment fragment = new EditEventFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* ========== Lifecycle Methods ========== */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init Presenter
        if(mPresenter == null){
            // The presenter is kept across view recreation, so only the first onCreateView builds
            // one; it is given this view and the activity.
            mPresenter = new EditEventPresenter(this, getActivity());
        }
        // State is restored before any view is bound so the later setViews call fills the form
        // from the restored event. A null bundle on a fresh start is passed straight through.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_edit_event, container, false);

        // Init Views
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title is set first so the toolbar creates its title TextView; the loop then gives
        // each TextView child the demibold font loaded from the app's assets.
        mToolbar.setTitle(getString(R.string.edit_title_event));
        for(int i = 0; i < mToolbar.getChildCount(); i++){
            View child = mToolbar.getChildAt(i);
            if(child instanceof TextView){
                ((TextView) child).setTypeface(Typeface.createFromAsset(
                        getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        mLinearLayoutScroll = (LinearLayout) view.findViewById(R.id.layout_scroll);

        // Each form row is an included layout with the same child ids, so every lookup below is
        // scoped to its row container; looking them up on the root would return the first row's
        // children every time.
        mLinearLayoutName = (LinearLayout) view.findViewById(R.id.layout_name);
        mTextViewNameTitle = (TextView) mLinearLayoutName.findViewById(R.id.text_view_title);
        mTextInputEditTextName = (TextInputEditText) mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = (TextView) mLinearLayoutName.findViewById(R.id.text_view_error);

        mLinearLayoutStartDatetime = (LinearLayout) view.findViewById(R.id.layout_start_datetime);
        mTextViewStartDatetimeTitle = (TextView) mLinearLayoutStartDatetime.findViewById(R.id.text_view_title);
        mTextTextStartDatetimeDetail = (TextView) mLinearLayoutStartDatetime.findViewById(R.id.text_view_detail);
        mButtonStartDatetime = (Button) mLinearLayoutStartDatetime.findViewById(R.id.button);
        mLayoutStartDatetimeSelect = (RelativeLayout) mLinearLayoutStartDatetime.findViewById(R.id.layout_select);
        mTextViewStartDatetimeError = (TextView) mLinearLayoutStartDatetime.findViewById(R.id.text_view_error);

        mLinearLayoutEndDatetime = (LinearLayout) view.findViewById(R.id.layout_end_datetime);
        mTextViewEndDatetimeTitle = (TextView) mLinearLayoutEndDatetime.findViewById(R.id.text_view_title);
        mTextTextEndDatetimeDetail = (TextView) mLinearLayoutEndDatetime.findViewById(R.id.text_view_detail);
        mButtonEndDatetime = (Button) mLinearLayoutEndDatetime.findViewById(R.id.button);
        mLayoutEndDatetimeSelect = (RelativeLayout) mLinearLayoutEndDatetime.findViewById(R.id.layout_select);
        mTextViewEndDatetimeError = (TextView) mLinearLayoutEndDatetime.findViewById(R.id.text_view_error);

        mLinearLayoutVenue = (LinearLayout) view.findViewById(R.id.layout_venue);
        mTextViewVenueTitle = (TextView) mLinearLayoutVenue.findViewById(R.id.text_view_title);
        mTextTextVenueDetail = (TextView) mLinearLayoutVenue.findViewById(R.id.text_view_detail);
        mButtonVenue = (Button) mLinearLayoutVenue.findViewById(R.id.button);
        mLayoutVenueSelect = (RelativeLayout) mLinearLayoutVenue.findViewById(R.id.layout_select);
        mTextViewVenueError = (TextView) mLinearLayoutVenue.findViewById(R.id.text_view_error);

        mLinearLayoutAddress = (LinearLayout) view.findViewById(R.id.layout_address);
        mTextViewAddressTitle = (TextView) mLinearLayoutAddress.findViewById(R.id.text_view_title);
        mTextViewAddressOptional = (TextView) mLinearLayoutAddress.findViewById(R.id.text_view_optional);
        mTextInputEditTextAddress = (TextInputEditText) mLinearLayoutAddress.findViewById(R.id.edit_text);
        mTextViewAddressError = (TextView) mLinearLayoutAddress.findViewById(R.id.text_view_error);

        mLinearLayoutInterest = (LinearLayout) view.findViewById(R.id.layout_interest);
        mTextViewInterestTitle = (TextView) mLinearLayoutInterest.findViewById(R.id.text_view_title);
        mTextTextInterestDetail = (TextView) mLinearLayoutInterest.findViewById(R.id.text_view_detail);
        mButtonInterest = (Button) mLinearLayoutInterest.findViewById(R.id.button);
        mLayoutInterestSelect = (RelativeLayout) mLinearLayoutInterest.findViewById(R.id.layout_select);
        mTextViewInterestError = (TextView) mLinearLayoutInterest.findViewById(R.id.text_view_error);

        mLinearLayoutAge = (LinearLayout) view.findViewById(R.id.layout_age);
        mTextViewAgeTitle = (TextView) mLinearLayoutAge.findViewById(R.id.text_view_title);
        mRecyclerViewAge = (RecyclerView) mLinearLayoutAge.findViewById(R.id.recycler_view);
        mTextViewAgeError = (TextView) mLinearLayoutAge.findViewById(R.id.text_view_error);

        // The price block holds a shared title plus two nested rows, adult and kid, each with its
        // own title, input and error line.
        mLinearLayoutPrice = (LinearLayout) view.findViewById(R.id.layout_price);
        mTextViewPriceTitle = (TextView) mLinearLayoutPrice.findViewById(R.id.text_view_title_price);

        mLinearLayoutPriceAdult = (LinearLayout) view.findViewById(R.id.layout_price_adult);
        mTextViewPriceAdultTitle = (TextView) mLinearLayoutPriceAdult.findViewById(R.id.text_view_title);
        mTextInputEditTextPriceAdult = (TextInputEditText) mLinearLayoutPriceAdult.findViewById(R.id.edit_text);
        mTextViewPriceAdultError = (TextView) mLinearLayoutPriceAdult.findViewById(R.id.text_view_error);

        mLinearLayoutPriceKid = (LinearLayout) view.findViewById(R.id.layout_price_kid);
        mTextViewPriceKidTitle = (TextView) mLinearLayoutPriceKid.findViewById(R.id.text_view_title);
        mTextInputEditTextPriceKid = (TextInputEditText) mLinearLayoutPriceKid.findViewById(R.id.edit_text);
        mTextViewPriceKidError = (TextView) mLinearLayoutPriceKid.findViewById(R.id.text_view_error);

        mPriceDisabledHint = (TextView) view.findViewById(R.id.price_disabled_hint);

        mLinearLayoutLanguage = (LinearLayout) view.findViewById(R.id.layout_language);
        mTextViewLanguageTitle = (TextView) mLinearLayoutLanguage.findViewById(R.id.text_view_title);
        mTextTextLanguageDetail = (TextView) mLinearLayoutLanguage.findViewById(R.id.text_view_detail);
        mButtonLanguage = (Button) mLinearLayoutLanguage.findViewById(R.id.button);
        mLayoutLanguageSelect = (RelativeLayout) mLinearLayoutLanguage.findViewById(R.id.layout_select);
        mTextViewLanguageError = (TextView) mLinearLayoutLanguage.findViewById(R.id.text_view_error);

        // The people controls are looked up on the root view, not inside a row container.
        mTextViewPeopleTitle = (TextView) view.findViewById(R.id.people_title);
        mRadioGroupPeople = (RadioGroup) view.findViewById(R.id.people_radio_group);
        mTextInputEditTextPeople = (TextInputEditText) view.findViewById(R.id.people_edit_text);
        mRadioPeopleNoLimit = (RadioButton) view.findViewById(R.id.radio_people_no_limit);
        mRadioPeopleLimited = (RadioButton) view.findViewById(R.id.radio_people_limited);
        mTextViewPeopleError = (TextView) view.findViewById(R.id.people_text_view_error);

        mLinearLayoutAbout = (LinearLayout) view.findViewById(R.id.layout_about);
        mTextViewAboutTitle = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextInputEditTextAbout = (TextInputEditText) mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_error);

        mLinearLayoutPrepare = (LinearLayout) view.findViewById(R.id.layout_prepare);
        mTextViewPrepareTitle = (TextView) mLinearLayoutPrepare.findViewById(R.id.text_view_title);
        mTextViewPrepareOptional = (TextView) mLinearLayoutPrepare.findViewById(R.id.text_view_optional);
        mTextInputEditTextPrepare = (TextInputEditText) mLinearLayoutPrepare.findViewById(R.id.edit_text);

        mRecyclerViewPhoto = (RecyclerView) view.findViewById(R.id.recycler_view_photo);
        mImageViewHoldMove = (ImageView) view.findViewById(R.id.image_view_hold_move);

        mButtonSave = (Button) view.findViewById(R.id.btn_save);

        // Runs before the presenter populates the form so the hint icon moves from the first
        // frame.
        setHoldMoveAnimation();

        // Runs last so that any call back into setViews(Event) or updateViews finds every field
        // above already bound.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the focus block set by gotoVenuePage or gotoInterestPage when the user returns to
        // this screen.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // gotoInterestPage hides this fragment instead of removing it; when it is shown again the
        // form is rebuilt from the presenter so choices made on the interest screen appear.
        if(!hidden){
            mPresenter.setViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the presenter's event unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Code 233 matches the request passed to PhotoPicker; the list holds the chosen
                // photo paths as strings, which the presenter adds to the event.
                case 233:
                    if(data != null){
                        ArrayList<String> photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS");
                        ((EditEventContract.Presenter) mPresenter).addPhotos(photos);
                    }
                    break;
                // Code 2 matches gotoViewPhotoPage; the viewer returns the full photo list, which
                // replaces the presenter's list so deletions or reordering there take effect.
                case 2:
                    if (data != null){
                        ArrayList<Photo> photos = data.getParcelableArrayListExtra("photos");
                        ((EditEventContract.Presenter) mPresenter).updatePhotos(photos);
                    }
                    break;
                // Code 15 matches gotoVenuePage; the chosen place's full text and coordinates are
                // handed to the presenter, longitude before latitude.
                case 15:
                    if(data != null) {
                        AutoCompletePlace autoCompletePlace = data.getParcelableExtra("auto_complete_place");
                        String venue = autoCompletePlace.fullText;
                        double longitude = autoCompletePlace.longitude;
                        double latitude = autoCompletePlace.latitude;
                        mPresenter.updateVenue(venue, longitude, latitude);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read; any denial or an empty result array leaves the
        // picker closed.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch (requestCode){
                case 2:
                    // After permission request 2 is granted the photo picker opens with room
                    // computed from the current adapter size, for example 5 - 3 + 1 = 3 with three
                    // items, and reports back under code 233.
                    PhotoPicker.builder()
                            .setPhotoCount(5 - mPhotoRecyclerViewAdapter.getItemCount() + 1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), this, 233);
                    break;
            }
        }
    }

    /* ========== [START] Contract Methods ========== */
    @Override
    public void setViews(Event event) {
        // Every full rebind starts by allowing focus again and clearing each field's error
        // highlight, so a refreshed form shows no stale red state.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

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
        // Each keystroke pushes the whole current name to the presenter, so the presenter's event
        // always matches the field.
        mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((EditEventContract.Presenter) mPresenter).updateName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mTextViewStartDatetimeTitle.setText(getString(R.string.create_event_start_datetime));
        mTextViewStartDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_start, 0, 0, 0);
        // A zero timestamp means no time has been chosen yet, so the detail stays empty;
        // checkStartDatetimeIsNoError relies on that empty text to report the missing value.
        mTextTextStartDatetimeDetail.setText(event.startDatetime == 0 ? "" : formatDate(event.startDatetime));
        mButtonStartDatetime.setOnClickListener(v -> { ((EditEventContract.Presenter) mPresenter).clickStartDatetime(); });

        mTextViewEndDatetimeTitle.setText(getString(R.string.create_event_end_datetime));
        mTextViewEndDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_end, 0, 0, 0);
        mTextTextEndDatetimeDetail.setText(event.endDatetime == 0 ? "" : formatDate(event.endDatetime));
        mButtonEndDatetime.setOnClickListener(v -> { ((EditEventContract.Presenter) mPresenter).clickEndDatetime(); });

        mTextViewVenueTitle.setText(getString(R.string.create_event_venue));
        mTextViewVenueTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_district, 0, 0, 0);
        mTextTextVenueDetail.setHint(getString(R.string.hint_select_venue));
        mTextTextVenueDetail.setText(event.venue);
        // The error line doubles as disabled grey helper text until a successful venue check hides
        // it through resetVenueError.
        mTextViewVenueError.setEnabled(false);
        mTextViewVenueError.setText(getString(R.string.hint_venue));
        mTextViewVenueError.setVisibility(View.VISIBLE);
        mButtonVenue.setOnClickListener(v -> ((EditEventContract.Presenter) mPresenter).clickVenue() );

        mTextViewAddressTitle.setText(getString(R.string.create_event_address));
        mTextViewAddressTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_location, 0, 0, 0);
        mTextInputEditTextAddress.setHint(getString(R.string.hint_enter_address));
        mTextInputEditTextAddress.setText(event.address);
        mTextInputEditTextAddress.setMaxLines(Integer.MAX_VALUE);
        mTextViewAddressOptional.setText(getString(R.string.hint_optional));
        mTextViewAddressError.setEnabled(false);
        mTextViewAddressError.setText(getString(R.string.hint_address));
        mTextViewAddressError.setVisibility(View.VISIBLE);
        mTextInputEditTextAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((EditEventContract.Presenter) mPresenter).updateAddress(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mTextViewInterestTitle.setText(getString(R.string.create_event_interest));
        mTextViewInterestTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_kids_interest, 0, 0, 0);
        // The event stores the interest as an id; its display name is looked up in the
        // application's interest options list.
        mTextTextInterestDetail.setText(((Option) Utilities.getObjectById(event.interest, MyApplication.getInstance().getInterests())).name);
        mButtonInterest.setOnClickListener(v -> { ((EditEventContract.Presenter) mPresenter).clickInterest(); });

        mTextViewAgeTitle.setText(getString(R.string.create_event_age));
        mTextViewAgeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_age, 0, 0, 0);
        // The age grid has two columns with equal spacing; the adapter receives the event itself
        // and reports taps to the presenter by position.
        if(mAdapterAge == null){
            int offset = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mRecyclerViewAge.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(2, offset, 0, true, true, new ArrayList<>()));
            mAdapterAge = new EventAgeRecyclerViewAdapter(
                    getContext(),
                    event,
                    MyApplication.getInstance().getAges(),
                    position -> ((EditEventContract.Presenter) mPresenter).clickAge(position));
            mRecyclerViewAge.setAdapter(mAdapterAge);
        }else{
            mAdapterAge.notifyDataSetChanged();
        }

        mTextViewPriceTitle.setText(getString(R.string.create_event_price));
        mTextViewPriceTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_price, 0, 0, 0);

        mTextViewPriceAdultTitle.setText(getString(R.string.create_event_price_adult));
        mTextInputEditTextPriceAdult.setText(String.valueOf(event.priceAdult));
        mTextInputEditTextPriceAdult.setSingleLine(true);
        mTextInputEditTextPriceAdult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The filter rebuilds the text that would result from the edit and rejects the edit by
        // returning an empty replacement when that text does not match; returning null keeps the
        // edit as typed.
        mTextInputEditTextPriceAdult.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // Accepts an empty field, a lone 0, or one to three digits with no leading
                    // zero, so the largest price is 999; with 12 in the field, typing 3 gives 123
                    // and is kept, while typing a fourth digit is dropped.
                    Pattern ps = Pattern.compile("(([1-9][0-9]{0,2})?|0)");
                    // First removes the replaced range dest[dstart, dend] from the old text, then
                    // inserts the whole source at dstart; for dest 45, a selection over 5 and
                    // source 6, the candidate is 46.
                    String regString = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                    if (ps.matcher(regString.substring(0, dstart) + source.toString() + regString.substring(dstart, regString.length())).matches()) {
                        return null;
                    }
                    return "";
                }
        });
        mTextInputEditTextPriceAdult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is sent as price 0; otherwise the text parses safely because the
                // filter allows only digits up to three places.
                if(s.toString().isEmpty()){
                    ((EditEventContract.Presenter) mPresenter).updatePriceAdult(0);
                }else{
                    ((EditEventContract.Presenter) mPresenter).updatePriceAdult(Integer.valueOf(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mTextViewPriceKidTitle.setText(getString(R.string.create_event_price_kid));
        mTextInputEditTextPriceKid.setText(String.valueOf(event.priceKid));
        mTextInputEditTextPriceKid.setSingleLine(true);
        mTextInputEditTextPriceKid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Kid price uses the same 0 to 999 filter and the same empty-as-zero handling as the adult
        // price above.
        mTextInputEditTextPriceKid.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    Pattern ps = Pattern.compile("(([1-9][0-9]{0,2})?|0)");
                    String regString = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                    if (ps.matcher(regString.substring(0, dstart) + source.toString() + regString.substring(dstart, regString.length())).matches()) {
                        return null;
                    }
                    return "";
                }
        });
        mTextInputEditTextPriceKid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().isEmpty()){
                    ((EditEventContract.Presenter) mPresenter).updatePriceKid(0);
                }else{
                    ((EditEventContract.Presenter) mPresenter).updatePriceKid(Integer.valueOf(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Price visibility is re-evaluated here and in updateViews because it depends on the start
        // time, which can change after the form is first bound.
        syncPriceInputState();

        mTextViewLanguageTitle.setText(getString(R.string.create_event_language));
        mTextViewLanguageTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_language, 0, 0, 0);
        mTextTextLanguageDetail.setText(((Option) Utilities.getObjectById(event.language, MyApplication.getInstance().getLanguageOfSpeakings())).name);
        mButtonLanguage.setOnClickListener((view) -> { ((EditEventContract.Presenter) mPresenter).clickLanguage(); });

        mTextViewPeopleTitle.setText(getString(R.string.create_event_people));
        mTextViewPeopleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_role, 0, 0, 0);
        // Zero people is shown as an empty field; the hint explains the field's meaning for the
        // current limit mode.
        mTextInputEditTextPeople.setText(event.people == 0 ? "" : String.valueOf(event.people));
        mTextInputEditTextPeople.setHint(getString(event.noLimit ? R.string.event_detail_people_nolimit : R.string.hint_enter_people));
        mTextInputEditTextPeople.setSingleLine(true);
        mTextInputEditTextPeople.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mTextInputEditTextPeople.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // Unlike the price filters this pattern does not accept 0 alone, so the field
                    // holds either nothing or a whole number from 1 to 999.
                    Pattern ps = Pattern.compile("(([1-9][0-9]{0,2})?)");
                    String regString = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                    if (ps.matcher(regString.substring(0, dstart) + source.toString() + regString.substring(dstart, regString.length())).matches()) {
                        return null;
                    }
                    return "";
                }
        });
        mTextInputEditTextPeople.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field sends nothing, so clearing the box leaves the presenter with the
                // last number typed.
                if (!s.toString().isEmpty()) {
                    ((EditEventContract.Presenter) mPresenter).updatePeople(Integer.valueOf(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The field is disabled while the event has no limit, so the user can only type a count
        // after choosing the limited option.
        mTextInputEditTextPeople.setEnabled(!event.noLimit);
        // Clearing first lets both buttons be set from the event; exactly one ends up checked
        // because the two values are opposites.
        mRadioGroupPeople.clearCheck();
        mRadioPeopleNoLimit.setChecked(event.noLimit);
        mRadioPeopleLimited.setChecked(!event.noLimit);
        // When neither button has a listener yet, the checks set just above do not reach the
        // presenter. Switching to limited fires both listeners with the same value: this one sends
        // !false as false... it sends false directly, since no-limit became unchecked.
        mRadioPeopleNoLimit.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ((EditEventContract.Presenter) mPresenter).updatePeopleNoLimit(isChecked);
        });
        // Mirrors the no-limit listener: checking limited sends false and unchecking it sends
        // true, matching what the other button reports for the same switch.
        mRadioPeopleLimited.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ((EditEventContract.Presenter) mPresenter).updatePeopleNoLimit(!isChecked);
        });

        mTextViewAboutTitle.setText(getString(R.string.create_event_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setText(event.about);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_event_about));
        mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((EditEventContract.Presenter) mPresenter).updateAbout(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mTextViewPrepareTitle.setText(getString(R.string.create_event_prepare));
        mTextViewPrepareTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_info, 0, 0, 0);
        mTextInputEditTextPrepare.setText(event.notes);
        mTextInputEditTextPrepare.setHint(getString(R.string.hint_event_prepare));
        mTextInputEditTextPrepare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((EditEventContract.Presenter) mPresenter).updatePrepare(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The photo strip is horizontal with fixed spacing; the adapter shares the event's photo
        // list, and taps open the viewer at the tapped position.
        if(mPhotoRecyclerViewAdapter == null){
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(
                    getContext(),
                    event.photos,
                    new PhotoRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            gotoViewPhotoPage(event.photos, position);
                        }

                        @Override
                        public void addPhoto(int itemCount) {
                            // The picker gets room for 5 minus the current photo count, for
                            // example 2 slots with 3 photos, and its result is delivered to the
                            // fragment tagged edit_event_fragment under code 233.
                            PhotoPicker.builder()
                                    .setPhotoCount(5 - itemCount)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("edit_event_fragment"), 233);
                        }
                    });
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);

            // Connects drag gestures on the photo strip to the adapter through the shared touch
            // helper callback so photos can be reordered in place.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        }else{
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }

        mButtonSave.setOnClickListener(v -> {
            // The checks are joined with && so they run in form order and stop at the first
            // failure; only that field is marked and scrolled to, and the presenter saves only
            // when all eleven pass.
            if(checkNameIsNoError(true) &&
                    checkStartDatetimeIsNoError(true) &&
                    checkEndDatetimeIsNoError(true) &&
                    checkVenueIsNoError(true) &&
                    checkInterestIsNoError(true) &&
                    checkAgeIsNoError(true) &&
                    checkPriceAdultIsNoError(true) &&
                    checkPriceKidIsNoError(true) &&
                    checkLanguageIsNoError(true) &&
                    checkPeopleIsNoError(true) &&
                    checkAboutIsNoError(true)){
                ((EditEventContract.Presenter) mPresenter).save();
            }
        });
    }

    @Override
    public void updateViews(Event event) {
        // Partial refresh after a picker or another screen changes the event; listeners and text
        // typed in the free-text fields are left as they are.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Unlike setViews, there is no zero check here, so a zero timestamp is formatted as a real
        // time.
        mTextTextStartDatetimeDetail.setText(formatDate(event.startDatetime));
        mTextTextEndDatetimeDetail.setText(formatDate(event.endDatetime));
        mTextTextVenueDetail.setText(event.venue);
        mTextTextInterestDetail.setText(((Option) Utilities.getObjectById(event.interest, MyApplication.getInstance().getInterests())).name);
        // Keeps the people field in step with the no-limit choice: no limit disables and clears
        // the field, while limited enables it and shows the stored count.
        if (event.noLimit) {
            mTextInputEditTextPeople.setEnabled(false);
            mTextInputEditTextPeople.setText(null);
            mTextInputEditTextPeople.setHint(R.string.event_detail_people_nolimit);
        } else {
            mTextInputEditTextPeople.setEnabled(true);
            mTextInputEditTextPeople.setText(String.valueOf(event.people));
            mTextInputEditTextPeople.setHint(R.string.hint_enter_people);
        }

        // A new start time can move the event into or out of the four-hour window, so the price
        // block visibility is checked again.
        syncPriceInputState();

        if(mAdapterAge == null){
            int offset = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mRecyclerViewAge.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(2, offset, 0, true, true, new ArrayList<>()));
            mAdapterAge = new EventAgeRecyclerViewAdapter(
                    getContext(),
                    event,
                    MyApplication.getInstance().getAges(),
                    position -> ((EditEventContract.Presenter) mPresenter).clickAge(position));
            mRecyclerViewAge.setAdapter(mAdapterAge);
        }else{
            mAdapterAge.notifyDataSetChanged();
        }

        mTextTextLanguageDetail.setText(((Option) Utilities.getObjectById(event.language, MyApplication.getInstance().getLanguageOfSpeakings())).name);

        if(mPhotoRecyclerViewAdapter == null){
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(
                    getContext(),
                    event.photos,
                    new PhotoRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            gotoViewPhotoPage(event.photos, position);
                        }

                        @Override
                        public void addPhoto(int itemCount) {
                            PhotoPicker.builder()
                                    .setPhotoCount(5 - itemCount)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("edit_event_fragment"), 233);
                        }
                    });
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);

            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        }else{
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyPhotoRecyclerViewAdapter() {
        if(getActivity() != null && isAdded()) {
            // Posting to the UI thread lets the presenter call this from any thread; the outer
            // check skips the post when the fragment has no activity or is detached.
            getActivity().runOnUiThread(() -> {
                mPhotoRecyclerViewAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void popUpSelectStartDatetimeDialog(Event event) {
        Calendar calendar = Calendar.getInstance();
        // Event times are stored in seconds, so they are multiplied by 1000 for Calendar; the same
        // calendar object then collects the chosen date and time.
        calendar.setTimeInMillis(event.startDatetime * 1000);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme,
                (datePicker, year1, month1, dayOfMonth) -> {
                    // The follow-up time picker opens only while the date picker view is still
                    // shown, so a date callback that arrives after the dialog has closed does
                    // nothing.
                    if(datePicker.isShown()){
                        calendar.set(Calendar.YEAR, year1);
                        calendar.set(Calendar.MONTH, month1);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Opens in 24-hour mode at the event's old hour and minute; the result is
                        // divided by 1000 back to seconds, and the seconds and milliseconds
                        // carried over from the old timestamp stay in it.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme,
                                (timePicker, hourOfDay, minute1) -> {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute1);
                                    ((EditEventContract.Presenter) mPresenter).updateStartDatetime(calendar.getTimeInMillis() / 1000);

                                }, hour, minute, true);
                        // The dialog is its own listener for both buttons, so the positive button
                        // follows the standard picker path that reports the chosen value and the
                        // negative one only closes it.
                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                        timePickerDialog.show();
                    }
                }, year, month, day);
        // Button labels are replaced with the app's cancel and OK strings while the dialog keeps
        // handling the clicks itself.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public void popUpSelectEndDatetimeDialog(Event event) {
        Calendar calendar = Calendar.getInstance();
        // Same date-then-time flow as the start picker, but seeded from the end time and reported
        // through updateEndDatetime.
        calendar.setTimeInMillis(event.endDatetime * 1000);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme,
                (datePicker, year1, month1, dayOfMonth) -> {
                    if(datePicker.isShown()){
                        calendar.set(Calendar.YEAR, year1);
                        calendar.set(Calendar.MONTH, month1);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme,
                                (timePicker, hourOfDay, minute1) -> {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute1);
                                    ((EditEventContract.Presenter) mPresenter).updateEndDatetime(calendar.getTimeInMillis() / 1000);

                                }, hour, minute, true);
                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                        timePickerDialog.show();
                    }
                }, year, month, day);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public void gotoVenuePage() {
        // Focus inside the form is blocked while the place screen is open; onResume lifts the
        // block on return.
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The chosen place comes back under request code 15 and is handled in onActivityResult.
        startActivityForResult(new Intent(getActivity(), PlaceActivity.class), 15);
    }

    @Override
    public void gotoInterestPage(Event event) {
        mLinearLayoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The interest screen is added at most once: if a fragment with its tag already exists
        // nothing new is added.
        CreateInterestsFragment fragment = (CreateInterestsFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("create_interests_fragment");
        // The new fragment is added over this one, which is hidden, not removed, and the back
        // stack entry lets back navigation show this form again through onHiddenChanged.
        if(fragment == null){
            fragment = CreateInterestsFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right)
                    .add(R.id.fragment_container, fragment, "create_interests_fragment")
                    .hide(this)
                    .addToBackStack(null)
                    .commit();
            // Its presenter is built after the transaction is queued and seeded with the current
            // event, so the interest screen starts from the choices already made.
            new CreateInterestsPresenter(fragment, getContext()).initData(event);
        }
    }

    @Override
    public void popUpSelectAgeDialog() {
        // The list shows option names in the order of the application's age options, and the
        // tapped index maps straight back to that option's id.
        List<Option> options = MyApplication.getInstance().getAges();
        new AlertDialog.Builder(getActivity())
                .setItems(Utilities.getStringArrayFromArrayList(options),
                        (dialog, which) -> {
                            Option option = options.get(which);
                            ((EditEventContract.Presenter) mPresenter).updateAge(option.id);
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void popUpSelectPriceDialog() {
        // Same pattern as the age dialog, using the application's price options and sending the
        // chosen id to the presenter.
        List<Option> options = MyApplication.getInstance().getPrices();
        new AlertDialog.Builder(getActivity())
                .setItems(Utilities.getStringArrayFromArrayList(options),
                        (dialog, which) -> {
                            Option option = options.get(which);
                            ((EditEventContract.Presenter) mPresenter).updatePrice(option.id);
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void popUpSelectLanguageDialog() {
        // Same pattern, using the spoken-language options; the chosen id is shown later through
        // the language detail lookup.
        List<Option> options = MyApplication.getInstance().getLanguageOfSpeakings();
        new AlertDialog.Builder(getActivity())
                .setItems(Utilities.getStringArrayFromArrayList(options),
                        (dialog, which) -> {
                            Option option = options.get(which);
                            ((EditEventContract.Presenter) mPresenter).updateLanguage(option.id);
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /* ========== [END] Contract Methods ========== */

    @Override
    public void destroy(){
        // Checked both before posting and again inside the posted task because the fragment can
        // detach between the post and the run; finishing the activity only happens while still
        // attached.
        if(getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().finish();
            });
        }

    }

    /* ========== [START] Helper Methods ========== */
    private void setHoldMoveAnimation(){
        // Moves the icon 20 pixels right and back over 1000 ms each way, repeating without end;
        // fillAfter keeps the last transformed position when the animation stops.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 20, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setFillAfter(true);
        mImageViewHoldMove.startAnimation(translateAnimation);
    }

    private void gotoViewPhotoPage(List<Photo> photos, int position) {
        Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
        // The list is passed as an ArrayList because intent extras need that type; the viewer
        // returns its edited list under request code 2.
        intent.putParcelableArrayListExtra("photos", (ArrayList<Photo>) photos);
        intent.putExtra("position", position);
        startActivityForResult(intent, 2);
    }

    private String formatDate(long timestamp){
        Calendar calendar = Calendar.getInstance();
        // Stored seconds become milliseconds; the result joins an abbreviated weekday and date
        // with the locale's short time, separated by a middle dot.
        calendar.setTimeInMillis(timestamp * 1000);
        return DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL) + " · " +
                DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    /**
     * Each reset helper clears one field's red highlight and hides its error line; the check
     * helpers call them when the matching field passes.
     */
    private void resetNameError(){
        mTextInputEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetStartDatetimeError(){
        mLayoutStartDatetimeSelect.setActivated(false);
        mTextViewStartDatetimeError.setText(null);
        mTextViewStartDatetimeError.setVisibility(View.GONE);
    }

    private void resetEndDatetimeError(){
        mLayoutEndDatetimeSelect.setActivated(false);
        mTextViewEndDatetimeError.setText(null);
        mTextViewEndDatetimeError.setVisibility(View.GONE);
    }

    private void resetVenueError(){
        mLayoutVenueSelect.setActivated(false);
        mTextViewVenueError.setText(null);
        mTextViewVenueError.setVisibility(View.GONE);
    }

    private void resetInterestError(){
        mLayoutInterestSelect.setActivated(false);
        mTextViewInterestError.setText(null);
        mTextViewInterestError.setVisibility(View.GONE);
    }

    private void resetAgeError(){
        mRecyclerViewAge.setActivated(false);
        mTextViewAgeError.setText(null);
        mTextViewAgeError.setVisibility(View.GONE);
    }

    private void resetPriceAdultError(){
        mTextInputEditTextPriceAdult.setActivated(false);
        mTextViewPriceAdultError.setText(null);
        mTextViewPriceAdultError.setVisibility(View.GONE);
    }

    private void resetPriceKidError(){
        mTextInputEditTextPriceKid.setActivated(false);
        mTextViewPriceKidError.setText(null);
        mTextViewPriceKidError.setVisibility(View.GONE);
    }

    private void resetLanguageError(){
        mLayoutLanguageSelect.setActivated(false);
        mTextViewLanguageError.setText(null);
        mTextViewLanguageError.setVisibility(View.GONE);
    }

    private void resetPeopleError(){
        mTextInputEditTextPeople.setActivated(false);
        mTextViewPeopleError.setText(null);
        mTextViewPeopleError.setVisibility(View.GONE);
    }

    private void resetAboutError(){
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * Each check returns true when the field is valid; when false it marks the field, shows the
     * message, and optionally scrolls so the field's row is at the top of the scroller.
     */
    private boolean checkNameIsNoError(boolean needScroll){
        if(mTextInputEditTextName.getText().toString().isEmpty()){
            mTextInputEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_event_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);

            if(needScroll) {
                // Scrolling is posted so it runs after the error line's visibility change has been
                // laid out and the row's position is current.
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView));
                });
            }
            return false;
        }else{
            resetNameError();
            return true;
        }
    }

    private boolean checkStartDatetimeIsNoError(boolean needScroll){
        if(mTextTextStartDatetimeDetail.getText().toString().isEmpty()){
            mLayoutStartDatetimeSelect.setActivated(true);
            mTextViewStartDatetimeError.setText(getString(R.string.error_start_datetime_empty));
            mTextViewStartDatetimeError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutStartDatetime, mScrollView));
                });
            }
            return false;
        }else{
            resetStartDatetimeError();
            return true;
        }
    }

    private boolean checkEndDatetimeIsNoError(boolean needScroll){
        if(mTextTextEndDatetimeDetail.getText().toString().isEmpty()){
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime_empty));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView));
                });
            }
            return false;
        }else if(mPresenter.isEndDatetimeBeforeNow() || mPresenter.isEndDatetimeBeforeStartDatetime()){
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView));
                });
            }
            return false;
        }else{
            resetEndDatetimeError();
            return true;
        }
    }

    private boolean checkVenueIsNoError(boolean needScroll){
        if(mTextTextVenueDetail.getText().toString().isEmpty()){
            mLayoutVenueSelect.setActivated(true);
            mTextViewVenueError.setText(getString(R.string.error_venue_empty));
            mTextViewVenueError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutVenue, mScrollView));
                });
            }
            return false;
        }else{
            resetVenueError();
            return true;
        }
    }

    private boolean checkInterestIsNoError(boolean needScroll){
        if(mTextTextInterestDetail.getText().toString().isEmpty()){
            mLayoutInterestSelect.setActivated(true);
            mTextViewInterestError.setText(getString(R.string.error_interest_empty));
            mTextViewInterestError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutInterest, mScrollView));
                });
            }
            return false;
        }else{
            resetInterestError();
            return true;
        }
    }

    private boolean checkAgeIsNoError(boolean needScroll){
        // Age is judged by the adapter's selected ages, not by any text field, so an empty
        // selection list fails.
        if (mAdapterAge.getAges().isEmpty()) {
            mRecyclerViewAge.setActivated(true);
            mTextViewAgeError.setText(getString(R.string.error_age_empty));
            mTextViewAgeError.setVisibility(View.VISIBLE);

            if (needScroll) {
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

    private boolean checkPriceAdultIsNoError(boolean needScroll){
        // Both price checks scroll to the shared price block, not their own rows; the checks read
        // the inputs even while the block is hidden.
        if(mTextInputEditTextPriceAdult.getText().toString().isEmpty()){
            mTextInputEditTextPriceAdult.setActivated(true);
            mTextViewPriceAdultError.setText(getString(R.string.error_price_adult_empty));
            mTextViewPriceAdultError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutPrice, mScrollView));
                });
            }
            return false;
        }else{
            resetPriceAdultError();
            return true;
        }
    }

    private boolean checkPriceKidIsNoError(boolean needScroll){
        if(mTextInputEditTextPriceKid.getText().toString().isEmpty()){
            mTextInputEditTextPriceKid.setActivated(true);
            mTextViewPriceKidError.setText(getString(R.string.error_price_kid_empty));
            mTextViewPriceKidError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutPrice, mScrollView));
                });
            }
            return false;
        }else{
            resetPriceKidError();
            return true;
        }
    }

    private boolean checkLanguageIsNoError(boolean needScroll){
        if(mTextTextLanguageDetail.getText().toString().isEmpty()){
            mLayoutLanguageSelect.setActivated(true);
            mTextViewLanguageError.setText(getString(R.string.error_language_empty));
            mTextViewLanguageError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutLanguage, mScrollView));
                });
            }
            return false;
        }else{
            resetLanguageError();
            return true;
        }
    }

    private boolean checkPeopleIsNoError(boolean needScroll) {
        String people = mTextInputEditTextPeople.getText().toString();
        // An empty count fails only when no-limit is unchecked; scrolling targets the people title
        // because these controls have no row container.
        if (!mRadioPeopleNoLimit.isChecked() && people.isEmpty()) {
            mTextInputEditTextPeople.setActivated(true);
            mTextViewPeopleError.setText(getString(R.string.error_people_empty));
            mTextViewPeopleError.setVisibility(View.VISIBLE);

            if (needScroll) {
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

    private boolean checkAboutIsNoError(boolean needScroll){
        if(mTextInputEditTextAbout.getText().toString().isEmpty()){
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);

            if(needScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView));
                });
            }
            return false;
        }else{
            resetAboutError();
            return true;
        }
    }

    /**
     * Adds up each view's top offset while walking parents until topView; with a view at 40 inside
     * a row at 300 that sits directly in the scroller, the result is 340. myView must lie inside
     * topView.
     */
    private int getRelativeTop(View myView, View topView) {
        if (myView.getParent() == topView)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent(), topView);
    }

    private void syncPriceInputState() {
        // Only the presenter decides the four-hour rule; this method just swaps visibility between
        // the price block and the hint explaining why prices are disabled.
        if (mPresenter.eventStartsWithin4Hours()) {
            mLinearLayoutPrice.setVisibility(View.GONE);
            mPriceDisabledHint.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutPrice.setVisibility(View.VISIBLE);
            mPriceDisabledHint.setVisibility(View.GONE);
        }
    }
    /* ========== [END] Helper Methods ========== */
}
