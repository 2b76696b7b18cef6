/*
 * Drives the form screen for creating a request, as the view half of a pairing with
 * CreateRequestPresenter. onCreateView binds every widget and then asks the presenter to fill
 * them. From then on, text edits, type taps, the end-time button and the district button are
 * forwarded to the presenter, which calls back into this fragment to show pickers, open the
 * district screen or open the finished request. Photos come in through two activity results:
 * request code 233 from PhotoPicker and code 2 from the photo viewer. Both are handed to the
 * presenter, and the photo adapter shares the request's photo list. The create button validates
 * type, title, end time and about in that order, marks the first field that fails and scrolls to
 * it, and calls create only when all four pass.
 */
package com.dalterel.babydating.app.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.CreateTypeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.PhotoRecyclerViewAdapter;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.SimpleItemTouchHelperCallback;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.GridSpacingItemDecoration;
import com.dalterel.babydating.views.LinearSpacingItemDecoration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class CreateRequestFragment extends BaseFragment<CreateRequestContract.Presenter> implements CreateRequestContract.View {
    /**
     * Scroll container that the validation methods move to bring the first invalid section into
     * view.
     */
    private NestedScrollView mScrollView;
    private LinearLayout mLinearLayoutTitle;
    private TextView mTextViewTitleTitle;
    private TextInputEditText mTextInputEditTextTitle;
    private TextView mTextViewTitleError;
    private LinearLayout mLinearLayoutEndDatetime;
    private TextView mTextViewEndDatetimeTitle;
    private TextView mTextTextEndDatetimeDetail;
    private Button mButtonEndDatetime;
    private RelativeLayout mLayoutEndDatetimeSelect;
    private TextView mTextViewEndDatetimeError;
    private LinearLayout mLinearLayoutDistrict;
    private TextView mTextViewDistrictTitle;
    private TextView mTextViewDistrictOptional;
    private TextView mTextTextDistrictDetail;
    private Button mButtonDistrict;
    private RelativeLayout mLayoutDistrictSelect;
    private RecyclerView mRecyclerViewType;
    /**
     * Adapters stay null until the first setViews or updateViews call builds them; both methods
     * test for null so the RecyclerViews are configured only once.
     */
    private GridLayoutManager mGridLayoutManagerType;
    private CreateTypeRecyclerViewAdapter mAdapterType;
    private TextView mTextViewTypeError;
    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextInputEditText mTextInputEditTextAbout;
    private TextView mTextViewAboutError;
    private RecyclerView mRecyclerViewPhoto;
    private PhotoRecyclerViewAdapter mPhotoRecyclerViewAdapter;
    private ImageView mImageViewHoldMove;
    private Button mButtonCreate;

    /**
     * Attaches an empty arguments bundle, so the fragment gets no construction data this way; the
     * request is supplied through the presenter.
     */
    public static CreateRequestFragment newInstance() {
        CreateRequestFragment fragmentRequestCreate = new CreateRequestFragment();
        Bundle args = new Bundle();
        fragmentRequestCreate.setArguments(args);
        return fragmentRequestCreate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created only when none exists, so an instance kept across view
        // recreation is reused. State restore runs on every view creation, including the first,
        // when the bundle is null.
        if (mPresenter == null) {
            mPresenter = new CreateRequestPresenter(this, getActivity());
        }

        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_create_request, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.create_title_request));
        // Set font of toolbar title
        for (int i = 0, size = mToolbar.getChildCount(); i < size; i++) {
            View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each section layout reuses the same child ids (text_view_title, edit_text,
        // text_view_error, button, layout_select). Lookups are therefore scoped to the section
        // container to get that section's own child.
        mScrollView = view.findViewById(R.id.scroll_view);
        mLinearLayoutTitle = view.findViewById(R.id.layout_title);
        mTextViewTitleTitle = mLinearLayoutTitle.findViewById(R.id.text_view_title);
        mTextInputEditTextTitle = mLinearLayoutTitle.findViewById(R.id.edit_text);
        mTextViewTitleError = mLinearLayoutTitle.findViewById(R.id.text_view_error);
        mLinearLayoutEndDatetime = view.findViewById(R.id.layout_end_datetime);
        mTextViewEndDatetimeTitle = mLinearLayoutEndDatetime.findViewById(R.id.text_view_title);
        mTextTextEndDatetimeDetail = mLinearLayoutEndDatetime.findViewById(R.id.text_view_detail);
        mButtonEndDatetime = mLinearLayoutEndDatetime.findViewById(R.id.button);
        mLayoutEndDatetimeSelect = mLinearLayoutEndDatetime.findViewById(R.id.layout_select);
        mTextViewEndDatetimeError = mLinearLayoutEndDatetime.findViewById(R.id.text_view_error);
        mLinearLayoutDistrict = view.findViewById(R.id.layout_district);
        mTextViewDistrictTitle = mLinearLayoutDistrict.findViewById(R.id.text_view_title);
        mTextViewDistrictOptional = mLinearLayoutDistrict.findViewById(R.id.text_view_optional);
        mTextTextDistrictDetail = mLinearLayoutDistrict.findViewById(R.id.text_view_detail);
        mButtonDistrict = mLinearLayoutDistrict.findViewById(R.id.button);
        mLayoutDistrictSelect = mLinearLayoutDistrict.findViewById(R.id.layout_select);
        mRecyclerViewType = view.findViewById(R.id.recycler_view_type);
        mTextViewTypeError = view.findViewById(R.id.text_view_type_error);
        mLinearLayoutAbout = view.findViewById(R.id.layout_about);
        mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = mLinearLayoutAbout.findViewById(R.id.text_view_error);
        mRecyclerViewPhoto = view.findViewById(R.id.recycler_view_photo);
        mImageViewHoldMove = view.findViewById(R.id.image_view_hold_move);
        mButtonCreate = view.findViewById(R.id.btn_create);

        setHoldMoveAnimation();

        // Runs after every field above is bound, so any callback into this view finds the widgets
        // set.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // gotoDistrictPage hides this fragment behind the district screen. When it is shown again,
        // for example after back is pressed, the presenter refreshes the fields so a newly chosen
        // district appears.
        if (!hidden) {
            mPresenter.updateViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Code 2 returns the photo list from the viewer, which may
        // have been changed, under "photos". Code 233 returns paths from PhotoPicker under
        // "SELECTED_PHOTOS".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        ArrayList<Photo> photos = data.getParcelableArrayListExtra("photos");
                        mPresenter.updatePhotos(photos);
                    }
                    break;
                case 233:
                    if (data != null) {
                        ArrayList<String> photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        mPresenter.addPhotos(photoPaths);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. The picker limit is 5 minus the adapter's item
        // count plus one, so with 3 items it allows 3 picks. mPhotoRecyclerViewAdapter must
        // already have been built by setViews.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2:
                    PhotoPicker.builder()
                            .setPhotoCount(5 - mPhotoRecyclerViewAdapter.getItemCount() + 1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), this, 233);
                    break;
            }
        }
    }

    @Override
    public void setViews(Request request) {
        // Clears the activated (error) state of every validated input before the fields are
        // refilled.
        mTextInputEditTextTitle.setActivated(false);
        mLayoutEndDatetimeSelect.setActivated(false);
        mLayoutDistrictSelect.setActivated(false);
        mRecyclerViewType.setActivated(false);
        mTextInputEditTextAbout.setActivated(false);

        mTextViewTitleTitle.setText(getString(R.string.create_request_title));
        mTextViewTitleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_event, 0, 0, 0);
        // The text is set before the watcher below is attached, so filling the field does not send
        // the initial value back to the presenter.
        mTextInputEditTextTitle.setText(request.name);
        mTextInputEditTextTitle.setHint(getString(R.string.hint_name_request));
        mTextInputEditTextTitle.setSingleLine(true);
        mTextInputEditTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Each keystroke passes the full current title to the presenter, keeping its request in
        // step with the field.
        mTextInputEditTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mPresenter.updateTitle(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Type 3 gets the plain date-time label; every other type gets the end-date-time label.
        // updateViews repeats this choice so switching type changes the label.
        if (request.type == 3) {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_datetime));
        } else {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_end_datetime));
        }
        mTextViewEndDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_end, 0, 0, 0);
        // endDatetime is held in seconds, and 0 means unset, which is shown as empty text.
        // checkEndDatetimeIsNoError relies on that empty text to detect an unset time.
        mTextTextEndDatetimeDetail.setText(request.endDatetime == 0 ? "" : formatDate(request.endDatetime));
        mButtonEndDatetime.setOnClickListener(v -> {
            mPresenter.clickEndDatetime();
        });

        mTextViewDistrictTitle.setText(getString(R.string.create_request_district));
        mTextViewDistrictTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_location, 0, 0, 0);
        mTextViewDistrictOptional.setText(getString(R.string.hint_optional));
        mTextViewDistrictOptional.setVisibility(View.VISIBLE);
        // Finds the district Option whose id matches request.district in the application's
        // district list and shows its name. The cast assumes the lookup returns an Option.
        mTextTextDistrictDetail.setText(((Option) Utilities.getObjectById(request.district, MyApplication.getInstance().getDistricts())).name);
        mButtonDistrict.setOnClickListener(v -> {
            mPresenter.clickDistrict();
        });

        // On the first call this builds a two-column grid with spacing and an adapter that starts
        // at request.type and reports taps to the presenter. Later calls only redraw.
        if (mAdapterType == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mGridLayoutManagerType = new GridLayoutManager(getContext(), 2);
            mRecyclerViewType.setLayoutManager(mGridLayoutManagerType);
            mRecyclerViewType.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
            mAdapterType = new CreateTypeRecyclerViewAdapter(getContext(), request.type, MyApplication.getInstance().getTypes(),
                    (type) -> {
                        mPresenter.clickType(type);
                    });
            mRecyclerViewType.setAdapter(mAdapterType);
        } else {
            mAdapterType.notifyDataSetChanged();
        }

        mTextViewAboutTitle.setText(getString(R.string.create_request_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_request_about));
        mTextInputEditTextAbout.setText(request.about);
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

        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            // The adapter is given request.photos itself, so taps open the viewer on that same
            // list. addPhoto limits the picker to 5 minus remainCount, so a remainCount of 2
            // allows 3. Results reach the fragment registered under "create_request_fragment".
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), request.photos, new PhotoRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    gotoViewPhotoPage(request.photos, position);
                }

                @Override
                public void addPhoto(int remainCount) {
                    PhotoPicker.builder()
                            .setPhotoCount(5 - remainCount)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("create_request_fragment"), 233);
                }
            });
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);
            // Attaches touch gestures on the photo row, handled by SimpleItemTouchHelperCallback
            // over the photo adapter.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        } else {
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }

        mButtonCreate.setOnClickListener(v -> {
            // && short-circuits, so only the first failing check in the order type, title, end
            // time, about shows its error and scrolls. For example, with no type and an empty
            // title, only the type error appears on that tap.
            if (checkTypeIsNoError(true) && checkTitleIsNoError(true) && checkEndDatetimeIsNoError(true) && checkAboutIsNoError(true)) {
                mPresenter.create();
            }
        });
    }

    /**
     * Refreshes only the values the presenter can change from elsewhere (end-time label and text,
     * district name, selected type, photos). It leaves the edit texts and their watchers alone.
     */
    @Override
    public void updateViews(Request request) {
        if (request.type == 3) {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_datetime));
        } else {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_end_datetime));
        }
        mTextTextEndDatetimeDetail.setText(request.endDatetime == 0 ? "" : formatDate(request.endDatetime));
        mTextTextDistrictDetail.setText(((Option) Utilities.getObjectById(request.district, MyApplication.getInstance().getDistricts())).name);

        if (mAdapterType == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mGridLayoutManagerType = new GridLayoutManager(getContext(), 2);
            mRecyclerViewType.setLayoutManager(mGridLayoutManagerType);
            mRecyclerViewType.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
            mAdapterType = new CreateTypeRecyclerViewAdapter(getContext(), request.type, MyApplication.getInstance().getTypes(),
                    (type) -> {
                        mPresenter.clickType(type);
                    });
            mRecyclerViewType.setAdapter(mAdapterType);
        } else {
            // An existing type adapter is told the new selection instead of being rebuilt.
            mAdapterType.updateType(request.type);
        }

        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), request.photos, new PhotoRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    gotoViewPhotoPage(request.photos, position);
                }

                @Override
                public void addPhoto(int remainCount) {
                    PhotoPicker.builder()
                            .setPhotoCount(5 - remainCount)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("create_request_fragment"), 233);
                }
            });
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
        // Skips the refresh once the fragment is detached. It posts to the UI thread so the
        // presenter may call this from a background thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mPhotoRecyclerViewAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void popUpSelectEndDatetimeDialog(Request request) {
        // The pickers start at the current moment when no end time is set. Otherwise they start at
        // the stored time, converted from seconds to milliseconds.
        final Calendar calendar = Calendar.getInstance();
        if (request.endDatetime != 0) {
            calendar.setTimeInMillis(request.endDatetime * 1000L);
        }
        final int mYear = calendar.get(Calendar.YEAR);
        final int mMonth = calendar.get(Calendar.MONTH);
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int mMinute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), R.style.MyPickerDialogTheme,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The date is applied only while the picker view is shown, and only then does
                    // the time picker open. It runs in 24-hour mode and starts from the original
                    // hour and minute.
                    if (view.isShown()) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                getActivity(), R.style.MyPickerDialogTheme,
                                (view1, hourOfDay, minute) -> {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    // Combines the chosen date and time in the same Calendar and
                                    // stores them in seconds, dropping milliseconds through
                                    // integer division. Seconds are not reset by the pickers.
                                    mPresenter.updateEndDatetime(calendar.getTimeInMillis() / 1000);
                                }, mHour, mMinute, true);
                        // Replaces both button labels with app strings and keeps the dialog itself
                        // as the click listener, so its normal set and cancel handling still runs.
                        timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                        timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                        timePickerDialog.show();
                    }
                }, mYear, mMonth, mDay);
        // Same label replacement for the date dialog; the positive button delivers the date to the
        // lambda above.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public void gotoDistrictPage(Request request) {
        // A district fragment is added only when none is registered under the tag, so repeated
        // taps do not stack copies.
        CreateDistrictsFragment createDistrictsFragment = (CreateDistrictsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("create_district_fragment");
        if (createDistrictsFragment == null) {
            CreateDistrictsFragment fragment = CreateDistrictsFragment.newInstance();
            // Adds the district screen on top and hides this one. The back stack entry lets back
            // reverse it, which triggers onHiddenChanged here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, fragment, "create_district_fragment")
                    .hide(this)
                    .addToBackStack(null)
                    .commit();
            // A presenter is built for the new fragment and seeded with the current request.
            new CreateDistrictsPresenter(fragment, getContext()).initData(request);
        }
    }

    @Override
    public void gotoRequestPage(Request request) {
        // Opens the created request by id with the share flag set, then finishes the hosting
        // activity, so this form is not returned to.
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("is_share", true);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);
        getActivity().finish();
    }

    private void setHoldMoveAnimation() {
        // Moves the hint image 20 pixels right and back, one second each way, without end.
        TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);
        mImageViewHoldMove.startAnimation(anim);
    }

    private void gotoViewPhotoPage(List<Photo> photos, int position) {
        Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
        // The cast requires the list to be an ArrayList at runtime. The viewer sends its result
        // back under request code 2.
        intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("position", position);
        startActivityForResult(intent, 2);
    }

    /**
     * Converts seconds to milliseconds and joins a locale-formatted abbreviated weekday and date
     * with the short time, separated by a middle dot.
     */
    private String formatDate(long endDatetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endDatetime * 1000L);
        String dateString = DateUtils.formatDateTime(
                getActivity(),
                cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        dateString += " \u00b7 ";
        String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
        return dateString + timeString;
    }

    /**
     * Clears the title error: removes the activated highlight, empties the message and collapses
     * it with GONE so it takes no space.
     */
    private void resetTitleError() {
        mTextInputEditTextTitle.setActivated(false);
        mTextViewTitleError.setText(null);
        mTextViewTitleError.setVisibility(View.GONE);
    }

    /**
     * Clears the end-time error highlight on the select layout and hides its message.
     */
    private void resetEndDatetimeError() {
        mLayoutEndDatetimeSelect.setActivated(false);
        mTextViewEndDatetimeError.setText(null);
        mTextViewEndDatetimeError.setVisibility(View.GONE);
    }

    /**
     * Clears the type error highlight on the grid and hides its message.
     */
    private void resetTypeError() {
        mRecyclerViewType.setActivated(false);
        mTextViewTypeError.setText(null);
        mTextViewTypeError.setVisibility(View.GONE);
    }

    /**
     * Clears the about error highlight and hides its message.
     */
    private void resetAboutError() {
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    private boolean checkTitleIsNoError(boolean isScroll) {
        // Only a zero-length title fails; whitespace-only text passes because nothing is trimmed.
        if (mTextInputEditTextTitle.getText().toString().isEmpty()) {
            mTextInputEditTextTitle.setActivated(true);
            mTextViewTitleError.setText(getString(R.string.error_title_empty));
            mTextViewTitleError.setVisibility(View.VISIBLE);
            if (isScroll) {
                // The scroll is posted so it runs after the newly visible error message has been
                // laid out, giving a correct offset.
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutTitle, mScrollView)));
            }
            return false;
        } else {
            resetTitleError();
        }
        return true;
    }

    private boolean checkEndDatetimeIsNoError(boolean isScroll) {
        // An empty detail text means no time was ever chosen. A chosen time that the presenter
        // reports as earlier than now fails with a separate message.
        if (mTextTextEndDatetimeDetail.getText().toString().isEmpty()) {
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime_empty));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
            if (isScroll) {
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView)));
            }
            return false;
        } else if (mPresenter.isEndDatetimeBeforeNow()) {
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
            if (isScroll) {
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView)));
            }
            return false;
        } else {
            resetEndDatetimeError();
        }
        return true;
    }

    private boolean checkTypeIsNoError(boolean isScroll) {
        // A type of 0 from the adapter means nothing is selected.
        if (mAdapterType.getType() == 0) {
            mRecyclerViewType.setActivated(true);
            mTextViewTypeError.setText(getString(R.string.error_type_empty));
            mTextViewTypeError.setVisibility(View.VISIBLE);
            if (isScroll) {
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop((View) mRecyclerViewType, mScrollView)));
            }
            return false;
        } else {
            resetTypeError();
        }
        return true;
    }

    private boolean checkAboutIsNoError(boolean isScroll) {
        // Same zero-length rule as the title; the field's whole text is checked.
        if (mTextInputEditTextAbout.getText().toString().isEmpty()) {
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if (isScroll) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView));
                });
            }
            return false;
        } else {
            resetAboutError();
        }
        return true;
    }

    /**
     * Adds each view's top to its parent's, recursively, until the parent is the container. For
     * example, a view at 40 inside a section at 200 inside content at 0 gives 240. The view must
     * be a descendant of the container.
     */
    private int getRelativeTop(View view, View layoutContainer) {
        if (view.getParent() == layoutContainer)
            return view.getTop();
        else
            return view.getTop() + getRelativeTop((View) view.getParent(), layoutContainer);
    }
}
