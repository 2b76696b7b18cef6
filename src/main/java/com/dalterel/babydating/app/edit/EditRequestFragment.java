/*
 * Shows a form for editing a Request: title, end datetime, district, type, about text and photos.
 * The fragment is the passive view of an EditRequestContract presenter. onCreateView binds the
 * widgets and asks the presenter to call setViews with the request. Text watchers, pickers and
 * clicks then push each change back to the presenter, and the presenter re-pushes the request
 * through updateViews when the fragment is shown again. Photo picker and photo viewer results
 * arrive in onActivityResult and are handed to the presenter. Save runs four field checks in a
 * fixed order and calls the presenter's save only when all of them pass.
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
import com.dalterel.babydating.app.create.CreateDistrictsFragment;
import com.dalterel.babydating.app.create.CreateDistrictsPresenter;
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

/**
 * Every widget reference below is bound once in onCreateView and then reused by setViews,
 * updateViews and the check methods, so those methods must run only after the view has been
 * created.
 */
public class EditRequestFragment extends BaseFragment<EditRequestContract.Presenter> implements EditRequestContract.View {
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
    private TextView mTextViewTypeError;
    private GridLayoutManager mGridLayoutManagerType;
    /**
     * Stays null until the first setViews or updateViews call. That null test decides whether the
     * grid is built or only refreshed, which also keeps the spacing decoration from being added
     * twice.
     */
    private CreateTypeRecyclerViewAdapter mAdapterType;

    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextInputEditText mTextInputEditTextAbout;
    private TextView mTextViewAboutError;

    private RecyclerView mRecyclerViewPhoto;
    private ImageView mImageViewHoldMove;
    /**
     * Built lazily in the same way as mAdapterType, and given the request's photo list, so
     * notifyDataSetChanged is how later changes are redrawn.
     */
    private PhotoRecyclerViewAdapter mPhotoRecyclerViewAdapter;
    private Button mButtonSave;

    /**
     * Passes an empty argument bundle; the request to edit reaches this fragment through the
     * presenter, not through arguments.
     */
    public static EditRequestFragment newInstance() {
        EditRequestFragment fragment = new EditRequestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter is built only when none exists yet. Its saved state is restored before
        // setViews, at the end of this method, reads the request.
        if (mPresenter == null) mPresenter = new EditRequestPresenter(this, getActivity());
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_edit_request, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.edit_title_request));
        // setTitle has already created the toolbar's title TextView, so this loop finds it among
        // the children and applies the demibold asset font. A font asset is loaded once for each
        // TextView child found.
        for (int i = 0, size = mToolbar.getChildCount(); i < size; i++) {
            final View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = view.findViewById(R.id.scroll_view);

        // Each form section reuses the same row layout, so child ids such as text_view_title
        // repeat across sections. They must therefore be looked up inside each section's container
        // rather than in the whole view.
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
        mButtonSave = view.findViewById(R.id.btn_save);

        // setViews is called last because it needs every field bound above to be non-null.
        setHoldMoveAnimation();
        mPresenter.setViews();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When a screen that hid this fragment, such as the district page added in
        // gotoDistrictPage, is popped, the presenter re-pushes the possibly changed request
        // through updateViews.
        if (!hidden) {
            mPresenter.updateViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so is a null Intent under either code.
        if (resultCode == Activity.RESULT_OK) {
            // 233: photo picker result, 2: photo viewer result
            if (requestCode == 233) {
                if (data != null) {
                    // The picker returns file paths as strings, and they are passed to the
                    // presenter unchanged.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    mPresenter.addPhotos(photos);
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    // The viewer returns the whole photo list under the same "photos" key that
                    // gotoViewPhotoPage sent, so the presenter receives the list as edited in the
                    // viewer.
                    List<Photo> photos = data.getParcelableArrayListExtra("photos");
                    mPresenter.updatePhotos(photos);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial, or an empty result array, leaves the
        // picker closed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 2) {
                // With an adapter item count of 3, 5 - 3 + 1 lets the picker return up to 3
                // photos. The selection comes back to onActivityResult under request code 233.
                PhotoPicker.builder()
                        .setPhotoCount(5 - mPhotoRecyclerViewAdapter.getItemCount() + 1)
                        .setShowCamera(true)
                        .setPreviewEnabled(false)
                        .start(getActivity(), EditRequestFragment.this, 233);
            }
        }
    }

    @Override
    public void setViews(final Request request) {
        // The activated state is the error highlight that the check methods set. Clearing it on
        // every bind starts each section unmarked.
        mTextInputEditTextTitle.setActivated(false);
        mLayoutEndDatetimeSelect.setActivated(false);
        mLayoutDistrictSelect.setActivated(false);
        mRecyclerViewType.setActivated(false);
        mTextInputEditTextAbout.setActivated(false);

        mTextViewTitleTitle.setText(getString(R.string.create_request_title));
        mTextViewTitleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_event, 0, 0, 0);
        // The text is set before the watcher is added, so the initial value is not echoed to the
        // presenter as an edit.
        mTextInputEditTextTitle.setText(request.name);
        mTextInputEditTextTitle.setHint(getString(R.string.hint_name_request));
        mTextInputEditTextTitle.setSingleLine(true);
        mTextInputEditTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTextInputEditTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change pushes the whole current title, so the presenter holds the latest
                // text without waiting for save.
                mPresenter.updateTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A request type equal to 3 gets a different label for the same date field. updateViews
        // repeats this test, so the label is recomputed whenever the presenter re-pushes the
        // request.
        if (request.type == 3) {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_datetime));
        } else {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_end_datetime));
        }
        mTextViewEndDatetimeTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_end, 0, 0, 0);
        // endDatetime is stored in seconds, and 0 means unset, which is shown as empty text.
        // checkEndDatetimeIsNoError relies on that empty text to report a missing value.
        mTextTextEndDatetimeDetail.setText(request.endDatetime == 0 ? "" : formatDate(request.endDatetime));
        mButtonEndDatetime.setOnClickListener(v -> mPresenter.clickEndDatetime());

        mTextViewDistrictTitle.setText(getString(R.string.create_request_district));
        mTextViewDistrictTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_location, 0, 0, 0);
        mTextViewDistrictOptional.setText(getString(R.string.hint_optional));
        mTextViewDistrictOptional.setVisibility(View.VISIBLE);
        // Resolves the stored district id against the application's district list. district.name
        // is read directly, so the id must match an entry in that list.
        final Option district = (Option) Utilities.getObjectById(request.district, MyApplication.getInstance().getDistricts());
        mTextTextDistrictDetail.setText(district.name);
        mButtonDistrict.setOnClickListener(v -> mPresenter.clickDistrict());

        // The first bind builds a two-column grid; a later bind only redraws it.
        if (mAdapterType == null) {
            final int spanCount = 2;
            final int resId = R.dimen.item_grid_normal_padding;
            final int spacing = getResources().getDimensionPixelSize(resId);
            mGridLayoutManagerType = new GridLayoutManager(getContext(), spanCount);
            mRecyclerViewType.setLayoutManager(mGridLayoutManagerType);
            mRecyclerViewType.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, true, true, new ArrayList<>()));
            // The adapter keeps the selected type itself, which checkTypeIsNoError reads back with
            // getType. Each tap also reports the chosen type to the presenter.
            mAdapterType = new CreateTypeRecyclerViewAdapter(getContext(), request.type, MyApplication.getInstance().getTypes(), type -> {
                mPresenter.clickType(type);
            });
            mRecyclerViewType.setAdapter(mAdapterType);
        } else {
            mAdapterType.notifyDataSetChanged();
        }

        mTextViewAboutTitle.setText(getString(R.string.create_request_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_request_about));
        // As with the title, the text is set before the watcher is attached, so the initial value
        // is not reported as an edit.
        mTextInputEditTextAbout.setText(request.about);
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

        // The horizontal photo strip is built once. The adapter receives request.photos, and both
        // click handlers below capture that same list.
        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), request.photos, new PhotoRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    // Opens the viewer on the tapped photo; any changes made there come back
                    // through onActivityResult under code 2.
                    gotoViewPhotoPage(request.photos, position);
                }

                @Override
                public void addPhoto(int size) {

                    // Caps the selection at 5 minus the current size; for example, a size of 2
                    // leaves room for 3. The result goes to the fragment found by the tag
                    // "edit_request_fragment", so this fragment must be added under that tag to
                    // receive it.
                    PhotoPicker.builder()
                            .setPhotoCount(5 - size)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("edit_request_fragment"), 233);
                }
            });
            mRecyclerViewPhoto.setAdapter(mPhotoRecyclerViewAdapter);

            // Attaches touch handling from SimpleItemTouchHelperCallback to the photo strip. This
            // happens only alongside the first adapter, so just one helper is attached.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mPhotoRecyclerViewAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerViewPhoto);
        } else {
            mPhotoRecyclerViewAdapter.notifyDataSetChanged();
        }

        // The checks run in the order type, title, end datetime, about, and && stops at the first
        // failure, so only that section is flagged and scrolled to. For example, with a type
        // chosen and an empty title, the type check passes and the title check fails. The date and
        // about checks then never run, and their error views keep whatever they showed before.
        mButtonSave.setOnClickListener(v -> {
            if (checkTypeIsNoError(true) && checkTitleIsNoError(true) && checkEndDatetimeIsNoError(true) && checkAboutIsNoError(true)) {
                mPresenter.save();
            }
        });
    }

    @Override
    public void updateViews(Request request) {
        if (request.type == 3) {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_datetime));
        } else {
            mTextViewEndDatetimeTitle.setText(getString(R.string.create_request_end_datetime));
        }
        // As in setViews, a value of 0L means unset and is shown as empty text.
        mTextTextEndDatetimeDetail.setText(request.endDatetime == 0L ? "" : formatDate(request.endDatetime));

        final Option district = (Option) Utilities.getObjectById(request.district, MyApplication.getInstance().getDistricts());
        mTextTextDistrictDetail.setText(district.name);

        if (mAdapterType == null) {
            final int spanCount = 2;
            final int resId = R.dimen.item_grid_normal_padding;
            final int spacing = getResources().getDimensionPixelSize(resId);
            mGridLayoutManagerType = new GridLayoutManager(getContext(), spanCount);
            mRecyclerViewType.setLayoutManager(mGridLayoutManagerType);
            mRecyclerViewType.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, true, true, new ArrayList<>()));
            mAdapterType = new CreateTypeRecyclerViewAdapter(getContext(), request.type, MyApplication.getInstance().getTypes(), type -> {
                mPresenter.clickType(type);
            });
            mRecyclerViewType.setAdapter(mAdapterType);
        } else {
            // Unlike setViews, this pushes the request's type into the existing adapter, so the
            // grid's selection matches the presenter's value.
            mAdapterType.updateType(request.type);
        }

        // Same photo strip setup as in setViews; when the adapter already exists, it is only
        // redrawn.
        if (mPhotoRecyclerViewAdapter == null) {
            mRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPhoto.addItemDecoration(new LinearSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.normal_padding), false, false));
            mPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(getContext(), request.photos, new PhotoRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    gotoViewPhotoPage(request.photos, position);
                }

                @Override
                public void addPhoto(int size) {

                    PhotoPicker.builder()
                            .setPhotoCount(5 - size)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("edit_request_fragment"), 233);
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
        // Posting through runOnUiThread lets callers on any thread trigger the redraw. Nothing
        // happens once the fragment is detached from its activity.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> mPhotoRecyclerViewAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void popUpSelectEndDatetimeDialog(Request request) {
        // endDatetime is in seconds and Calendar works in milliseconds, so 1,500,000,000 s becomes
        // 1,500,000,000,000 ms. The pickers open on that value's local date and time.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(request.endDatetime * 1000L);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        // The date and time pickers are chained: confirming a date opens the time picker, and only
        // the time picker's callback reports a value. Cancelling the time picker therefore leaves
        // the presenter's value unchanged, even though c already holds the new date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (view, year1, month1, day1) -> {
            // Proceeds only while the picker view is on screen, so a date callback delivered when
            // the picker is not shown opens no time dialog.
            if (view.isShown()) {
                c.set(Calendar.YEAR, year1);
                c.set(Calendar.MONTH, month1);
                c.set(Calendar.DAY_OF_MONTH, day1);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.MyPickerDialogTheme, (timePicker, hourOfDay, minute1) -> {
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute1);

                    // Only hour and minute are set, so the seconds of the starting value stay in
                    // c. Dividing by 1000 then truncates the leftover milliseconds to whole
                    // seconds.
                    mPresenter.updateEndDatetime(c.getTimeInMillis() / 1000L);
                }, hour, minute, true);
                // Passing the dialog as its own click listener keeps the platform's handling of
                // each button while using the app's labels. The true argument above selects the
                // 24-hour time layout.
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                timePickerDialog.show();
            }
        }, year, month, day);
        // Same relabelling of the two buttons, applied to the date picker.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public void gotoDistrictPage(Request request) {
        // Looking up the tag first means that a second call while the district page is already
        // added does nothing.
        CreateDistrictsFragment createDistrictsFragment = (CreateDistrictsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("create_district_fragment");
        if (createDistrictsFragment == null) {
            createDistrictsFragment = CreateDistrictsFragment.newInstance();
            // The district page is added over this fragment, which is hidden rather than removed,
            // and the transaction goes on the back stack. Pressing back pops it, shows this
            // fragment again and fires onHiddenChanged.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, createDistrictsFragment, "create_district_fragment")
                    .hide(this)
                    .addToBackStack(null)
                    .commit();
            // commit only schedules the transaction, so this presenter is wired and given the
            // request before the district fragment has created its view.
            CreateDistrictsPresenter presenter = new CreateDistrictsPresenter(createDistrictsFragment, getContext());
            presenter.initData(request);
        }
    }

    @Override
    public void destroy() {
        // Closes the whole host activity, not just this fragment, using the same guard and
        // UI-thread post as notifyPhotoRecyclerViewAdapter.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> getActivity().finish());
        }
    }

    private void setHoldMoveAnimation() {
        // Slides the image 20 pixels to the right over 1000 ms and reverses on every repeat,
        // indefinitely, so one full back-and-forth takes 2 seconds.
        TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
        anim.setDuration(1000);
        anim.setRepeatCount(TranslateAnimation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);
        mImageViewHoldMove.startAnimation(anim);
    }

    private void gotoViewPhotoPage(List<Photo> photos, int position) {
        final Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
        // The raw cast requires the list to be an ArrayList. The viewer's result comes back to
        // onActivityResult under request code 2.
        intent.putParcelableArrayListExtra("photos", (ArrayList) photos);
        intent.putExtra("position", position);
        startActivityForResult(intent, 2);
    }

    private String formatDate(long timestamp) {
        // Takes seconds, as stored on the request. The result is the weekday, abbreviated month
        // and day, then a spaced middle dot, then the short time for the default locale.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp * 1000L);
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtils.formatDateTime(getActivity(), date.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        sb.append(" ");
        sb.append("·");
        sb.append(" ");
        sb.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime()));
        return sb.toString();
    }

    /**
     * Each reset helper undoes what its matching check sets: it clears the activated highlight,
     * empties the message and uses GONE so the message takes no space.
     */
    private void resetTitleError() {
        mTextInputEditTextTitle.setActivated(false);
        mTextViewTitleError.setText(null);
        mTextViewTitleError.setVisibility(View.GONE);
    }

    private void resetEndDatetimeError() {
        mLayoutEndDatetimeSelect.setActivated(false);
        mTextViewEndDatetimeError.setText(null);
        mTextViewEndDatetimeError.setVisibility(View.GONE);
    }

    private void resetTypeError() {
        mRecyclerViewType.setActivated(false);
        mTextViewTypeError.setText(null);
        mTextViewTypeError.setVisibility(View.GONE);
    }

    private void resetAboutError() {
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * isShowError controls only the scroll; the highlight and message are set either way. Each
     * call in this class passes true.
     */
    private boolean checkTitleIsNoError(boolean isShowError) {
        if (mTextInputEditTextTitle.getText().toString().isEmpty()) {
            mTextInputEditTextTitle.setActivated(true);
            mTextViewTitleError.setText(getString(R.string.error_title_empty));
            mTextViewTitleError.setVisibility(View.VISIBLE);
            if (isShowError) {
                // Posting delays the scroll until after the next layout, when the newly shown
                // error text has been measured and the offsets are current.
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutTitle, mScrollView));
                });
            }
            return false;
        } else {
            resetTitleError();
            return true;
        }
    }

    private boolean checkEndDatetimeIsNoError(boolean isShowError) {
        // Empty detail text stands for an unset value, because setViews and updateViews show 0 as
        // empty text. A set value is then checked against the current time by the presenter.
        if (mTextTextEndDatetimeDetail.getText().toString().isEmpty()) {
            mLayoutEndDatetimeSelect.setActivated(true);
            mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime_empty));
            mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
        } else {
            if (mPresenter.isEndDatetimeBeforeNow()) {
                mLayoutEndDatetimeSelect.setActivated(true);
                mTextViewEndDatetimeError.setText(getString(R.string.error_end_datetime));
                mTextViewEndDatetimeError.setVisibility(View.VISIBLE);
            } else {
                resetEndDatetimeError();
                return true;
            }
        }
        // Both failure branches fall through to here, so either error scrolls to the date section
        // before returning false.
        if (isShowError) {
            mScrollView.post(() -> {
                mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutEndDatetime, mScrollView));
            });
        }
        return false;
    }

    private boolean checkTypeIsNoError(boolean isShowError) {
        // A type of 0 from the adapter means nothing is selected, and the error highlight is drawn
        // on the grid itself.
        if (mAdapterType.getType() == 0) {
            mRecyclerViewType.setActivated(true);
            mTextViewTypeError.setText(getString(R.string.error_type_empty));
            mTextViewTypeError.setVisibility(View.VISIBLE);
            if (isShowError) {
                mScrollView.post(() -> {
                    mScrollView.scrollTo(0, getRelativeTop(mRecyclerViewType, mScrollView));
                });
            }
            return false;
        } else {
            resetTypeError();
            return true;
        }
    }

    private boolean checkAboutIsNoError(boolean isShowError) {
        // Only emptiness is tested, so text made up of spaces counts as filled in.
        if (mTextInputEditTextAbout.getText().toString().isEmpty()) {
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if (isShowError) {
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

    // Top offset of the view measured from the given ancestor
    private int getRelativeTop(View view, View root) {
        // Sums getTop up the parent chain until the parent is root. For a view 40 px inside a
        // section whose top sits 300 px into the scroll view's content, the result is 340. root
        // must be an ancestor of view, because the walk has no other stopping point.
        if (view.getParent() == root) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeTop((View) view.getParent(), root);
        }
    }
}
