/*
 * Shows and edits one child's profile as the view half of a presenter pair. onCreateView finds the
 * widgets, builds or reuses a ProfileChildPresenter and calls its setViews; setViews fills the
 * widgets and wires their listeners, while updateViews refreshes only the data-bound parts. Edits
 * from the text fields, gender grid, date picker, interests screen and avatar cropper go to the
 * presenter one at a time, and the add/save button first checks name, gender and birthday, in that
 * order. Results from started screens come back through onActivityResult keyed by request code,
 * and user updates arrive over EventBus from onCreate until onDestroy. A row of circular avatars,
 * one per child of the user, marks the shown child and, when tapped, moves the parent fragment's
 * ViewPager to that child.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ProfileGenderRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.GridSpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mPresenter is inherited from BaseFragment and is assigned only in onCreateView, so view
 * callbacks that reach it must run after the view has been created.
 */
public class ProfileChildFragment extends BaseFragment<ProfileChildContract.Presenter> implements ProfileChildContract.View{

    /**
     * Hidden while the shown child has id 0, that is, before it has been added.
     */
    private ImageButton mButtonAddChild;
    private NestedScrollView mScrollView;
    /**
     * Holds one generated avatar per child and is cleared and refilled by setLayoutChildren on
     * every setViews and updateViews call.
     */
    private LinearLayout mLayoutChildren;
    private ImageView mImageViewAvatar;
    private ImageView mImageViewCover;

    private LinearLayout mLinearLayoutName;
    private TextView mTextViewNameTitle;
    private TextView mTextViewNameError;
    private TextInputEditText mTextInputEditTextName;

    private LinearLayout mLinearLayoutGender;
    private TextView mTextViewGenderTitle;
    private TextView mTextViewGenderError;
    private RecyclerView mRecyclerViewGender;
    /**
     * Created on the first setViews or updateViews call and reused after that; it keeps the
     * selected gender id that checkGenderIsNoError reads, so it must exist before the add/save
     * button can be pressed.
     */
    private ProfileGenderRecyclerViewAdapter mAdapterGender;

    private LinearLayout mLinearLayoutBirthday;
    private TextView mTextViewBirthdayTitle;
    private TextView mTextViewBirthdayError;
    /**
     * Besides showing the formatted birthday, its text is the value that checkBirthdayIsNoError
     * tests: an empty string means no birthday was chosen.
     */
    private TextView mTextTextBirthdayDetail;
    private Button mButtonBirthday;
    /**
     * Its activated state is switched on to mark a missing birthday and off again by
     * resetBirthdayError.
     */
    private RelativeLayout mLayoutBirthdaySelect;

    private LinearLayout mLinearLayoutInterests;
    private TextView mTextViewInterestsTitle;
    private TextView mTextViewInterestsOptional;
    private TextView mTextViewInterestsError;
    private TextView mTextTextInterestsDetail;
    private Button mButtonInterests;
    private RelativeLayout mLayoutInterestsSelect;

    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextView mTextViewAboutOptional;
    private TextView mTextViewAboutError;
    private TextInputEditText mTextInputEditTextAbout;

    private Button mButtonDelete;
    /**
     * Its label and action both depend on the child's id: "add" for id 0, "save" otherwise.
     */
    private Button mButtonAddSave;

    /**
     * Attaches an empty argument Bundle; the fragment reads nothing from it, and its data comes
     * from the presenter instead.
     */
    public static ProfileChildFragment newInstance() {
        ProfileChildFragment fragment = new ProfileChildFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process death.
     */
    public ProfileChildFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanteState) {
        super.onCreate(savedInstanteState);
        // Registration is tied to the fragment's lifetime rather than its view's, so onUserEvent
        // can arrive while the view is being rebuilt; onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a fragment that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanteState) {
        // The presenter is created only once; if the view is rebuilt while the fragment instance
        // survives, the existing presenter and its state are kept.
        if(mPresenter == null){
            mPresenter = new ProfileChildPresenter(this, getActivity());
        }

        // Called on every view creation, including the first one, when the Bundle is null; the
        // presenter decides what to restore from it.
        mPresenter.restoreInstanceState(savedInstanteState);

        View root = inflater.inflate(R.layout.fragment_profile_child, container, false);

        mScrollView = root.findViewById(R.id.scroll_view);
        mLayoutChildren = root.findViewById(R.id.layout_children);

        mButtonAddChild = root.findViewById(R.id.btn_add_child);

        mImageViewAvatar = root.findViewById(R.id.image_view_avatar);
        mImageViewCover = root.findViewById(R.id.image_view_cover);

        mLinearLayoutName = root.findViewById(R.id.layout_name);
        // Each section layout contains the same child ids (title, edit text, error), so lookups
        // must be scoped to the section; searching from root would always return the first
        // section's widgets.
        mTextViewNameTitle = mLinearLayoutName.findViewById(R.id.text_view_title);
        mTextInputEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);


        mLinearLayoutGender = root.findViewById(R.id.layout_gender);
        mTextViewGenderTitle = mLinearLayoutGender.findViewById(R.id.text_view_title);
        mRecyclerViewGender = mLinearLayoutGender.findViewById(R.id.recycler_view);
        mTextViewGenderError = mLinearLayoutGender.findViewById(R.id.text_view_error);

        mLinearLayoutBirthday = root.findViewById(R.id.layout_birthday);
        mTextViewBirthdayTitle = mLinearLayoutBirthday.findViewById(R.id.text_view_title);
        mTextTextBirthdayDetail = mLinearLayoutBirthday.findViewById(R.id.text_view_detail);
        mButtonBirthday = mLinearLayoutBirthday.findViewById(R.id.button);
        mLayoutBirthdaySelect = mLinearLayoutBirthday.findViewById(R.id.layout_select);
        mTextViewBirthdayError = mLinearLayoutBirthday.findViewById(R.id.text_view_error);

        mLinearLayoutInterests = root.findViewById(R.id.layout_interests);
        mTextViewInterestsTitle = mLinearLayoutInterests.findViewById(R.id.text_view_title);
        mTextViewInterestsOptional = mLinearLayoutInterests.findViewById(R.id.text_view_optional);
        mTextTextInterestsDetail = mLinearLayoutInterests.findViewById(R.id.text_view_detail);
        mButtonInterests = mLinearLayoutInterests.findViewById(R.id.button);
        mLayoutInterestsSelect = mLinearLayoutInterests.findViewById(R.id.layout_select);
        mTextViewInterestsError = mLinearLayoutInterests.findViewById(R.id.text_view_error);

        mLinearLayoutAbout = root.findViewById(R.id.layout_about);
        mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextViewAboutOptional = mLinearLayoutAbout.findViewById(R.id.text_view_optional);
        mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = mLinearLayoutAbout.findViewById(R.id.text_view_error);

        mButtonDelete = root.findViewById(R.id.btn_delete);

        mButtonAddSave = root.findViewById(R.id.btn_add_save);

        // Called only after every field above is assigned, so any call the presenter makes back
        // into setViews or updateViews finds the widgets in place.
        mPresenter.setViews();

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with codes other than 18 and 203, or with any result code besides RESULT_OK, are
        // ignored.
        switch (requestCode) {
            // Kid interests list
            case 18: {
                // Answers gotoInterestsPage: the chosen ids come back in the same "interests"
                // extra that was sent out, and a cancelled screen or a null intent leaves the
                // interests unchanged.
                if(resultCode == Activity.RESULT_OK){
                    if(intent != null){
                        ArrayList<Integer> kidInterestIds = intent.getIntegerArrayListExtra("interests");
                        mPresenter.updateInterests(kidInterestIds);
                    }
                }
            }
            break;
            // Cropped avatar
            case 203:
            {
                if(resultCode == Activity.RESULT_OK){
                    if(intent != null){
                        // Answers the crop activity started from the avatar click; that activity
                        // was started with this fragment as target, so its result arrives here.
                        CropImage.ActivityResult activityResult = CropImage.getActivityResult(intent);
                        Uri resultUri = activityResult.getUri();
                        // The cropped image's Uri becomes a path string; because such a path has
                        // no "http" in it, later avatar loads treat it as a local File.
                        String filePathFromUri = Utilities.getPath(getContext(), resultUri);
                        mPresenter.updateAvatar(filePathFromUri);
                    }
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent userEvent) {
        User user = userEvent.user;
        // Only ACTION_UPDATE is handled; events with any other action are dropped.
        switch (userEvent.action){
            case Constants.ACTION_UPDATE:
                mPresenter.updateParent(user);
                break;
        }
    }

    @Override
    public void setViews(User user, Child child) {

        // The children profile pic.
        setLayoutChildren(user, child);
        // A child with id 0 is still being created, so offering to add another one is hidden until
        // it is saved.
        mButtonAddChild.setVisibility(child.id == 0 ? View.GONE : View.VISIBLE);
        mButtonAddChild.setOnClickListener(v -> mPresenter.addChild());

        // The avatar.
        if(child.pic != null && !child.pic.isEmpty()){
            // Any pic string containing "http" is loaded as a URL; anything else is treated as a
            // local file path. A null or empty pic leaves the avatar image as it was.
            if(child.pic.contains("http")){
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
        // The cover.
        if(user.cover != null && !user.cover.isEmpty()){
            if(user.cover.contains("http")){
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

        // Passing this fragment to start() sends the cropped result to this fragment's
        // onActivityResult under code 203 instead of the activity's. Flipping and rotation are
        // turned off in the crop screen.
        mImageViewAvatar.setOnClickListener(v -> CropImage.activity()
                .setFixAspectRatio(true)
                .setAllowFlipping(false)
                .setAllowRotation(false)
                .start(getContext(), this));

        // The name
        mTextViewNameTitle.setText(getString(R.string.profile_name));
        mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_name, 0, 0, 0);
        mTextInputEditTextName.setHint(getString(R.string.hint_child_name));
        // The text is set before the watcher is added, so filling in the stored name does not call
        // updateName.
        mTextInputEditTextName.setText(child.name);
        mTextInputEditTextName.setSingleLine(true);
        mTextInputEditTextName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Every change to the text is sent to the presenter right away, so the presenter's
                // copy of the name is always up to date when add or save runs.
                mPresenter.updateName(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s){}
        });

        // The gender
        mTextViewGenderTitle.setText(getString(R.string.profile_gender));
        mTextViewGenderTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_gender, 0, 0, 0);
        // Layout manager, decoration and adapter are set up only once; adding the decoration again
        // on a later call would stack extra spacing.
        if(mAdapterGender == null){
            // Three columns; the spacing comes from a dimension resource and is applied between
            // the cells by GridSpacingItemDecoration.
            int spanCount = 3;
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
            mRecyclerViewGender.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            mRecyclerViewGender.addItemDecoration(
                    new GridSpacingItemDecoration(spanCount, spacingInPixels, 0, true, true, new ArrayList<>()));

            mAdapterGender = new ProfileGenderRecyclerViewAdapter(getContext(),
                    child.gender,
                    MyApplication.getInstance().getGenders(),
                    (genderId) -> mPresenter.clickChild(genderId));

            mRecyclerViewGender.setAdapter(mAdapterGender);
        } else {
            // In this path the adapter is only redrawn and keeps the gender it already holds,
            // whereas updateViews pushes child.gender into it with setGender.
            mAdapterGender.notifyDataSetChanged();
        }

        // The birthday
        mTextViewBirthdayTitle.setText(getString(R.string.profile_birthday));
        mTextViewBirthdayTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_birthday, 0, 0, 0);
        // A birthday of 0 means none is set and shows as empty text, which checkBirthdayIsNoError
        // then reports as missing.
        mTextTextBirthdayDetail.setText(child.birthday == 0 ? "" : formatDate(child.birthday));
        mButtonBirthday.setOnClickListener(v -> mPresenter.clickBirthday());

        // The kid's interests
        mTextViewInterestsTitle.setText(getString(R.string.profile_kid_interests));
        mTextViewInterestsTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_kids_interest, 0, 0, 0);
        mTextViewInterestsOptional.setText(getString(R.string.hint_optional));
        // Turns the child's interest ids into their names using the app-wide interest list, and
        // shows the result as the detail text.
        mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(child.interests, MyApplication.getInstance().getInterests()));
        mButtonInterests.setOnClickListener(v -> mPresenter.clickInterests());

        // About me
        mTextViewAboutTitle.setText(getString(R.string.profile_child_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextViewAboutOptional.setText(getString(R.string.hint_optional));
        mTextInputEditTextAbout.setText(child.about);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_child_about));
        mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                mPresenter.updateAbout(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s){}
        });

        // Delete and Add & Save
        mButtonDelete.setVisibility(child.id == 0 ? View.GONE : View.VISIBLE);
        mButtonDelete.setOnClickListener(v -> popUpDeleteDialog());
        // Both the label here and the click branch below use id 0 to tell a new child from a saved
        // one.
        mButtonAddSave.setText(getString(child.id == 0 ? R.string.action_add : R.string.action_save));
        mButtonAddSave.setOnClickListener(v -> {
            // The && chain stops at the first failing check, so only that field shows its error
            // and gets scrolled to; fields after it keep whatever error state they had. Interests
            // and about are optional and are not checked here.
            if(checkNameIsNoError(true)
                    && checkGenderIsNoError(true)
                    && checkBirthdayIsNoError(true)){

                // Read from the child captured when setViews ran, so a child shown with id 0 keeps
                // calling add until setViews runs again with a new child.
                if(child.id == 0){
                    mPresenter.add();
                } else {
                    mPresenter.save();
                }
            }
        });
    }

    /**
     * Unlike setViews, this leaves titles, listeners, button states and the name and about text
     * untouched; it only refreshes the avatar row, images, gender, birthday and interests.
     */
    @Override
    public void updateViews(User user, Child child) {

        // The children profile pic.
        setLayoutChildren(user, child);

        // The avatar.
        if(child.pic != null && !child.pic.isEmpty()){
            // Same rule as in setViews: a pic with "http" in it is a URL, otherwise it is a local
            // path.
            if(child.pic.contains("http")){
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
        // The cover.
        if(user.cover != null && !user.cover.isEmpty()){
            if(user.cover.contains("http")){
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


        // The gender
        if(mAdapterGender == null){
            int spanCount = 3;
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
            mRecyclerViewGender.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            mRecyclerViewGender.addItemDecoration(
                    new GridSpacingItemDecoration(spanCount, spacingInPixels, 0, true, true, new ArrayList<>()));

            mAdapterGender = new ProfileGenderRecyclerViewAdapter(getContext(),
                    child.gender,
                    MyApplication.getInstance().getGenders(),
                    (genderId) -> mPresenter.clickChild(genderId));

            mRecyclerViewGender.setAdapter(mAdapterGender);
        } else {
            // Pushes the child's current gender into the existing adapter, so the grid shows the
            // right selection when the data changes.
            mAdapterGender.setGender(child.gender);
        }

        // The birthday
        mTextTextBirthdayDetail.setText(child.birthday == 0 ? "" : formatDate(child.birthday));

        // The kid's interests
        mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(child.interests, MyApplication.getInstance().getInterests()));

    }

    @Override
    public void gotoAddChildPage(User parent) {
        // The parent user goes to the add-child screen as an intent extra; the result comes back
        // under request code 20.
        Intent intent = new Intent(getActivity(), ProfileAddChildActivity.class);
        intent.putExtra("parent", parent);
        startActivityForResult(intent, 20);
    }

    @Override
    public void selectAvatar(){
        // Asks for a single photo, offers the camera, skips the preview, and targets this fragment
        // with request code 16.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(getActivity(), ProfileChildFragment.this, 16);
    }

    @Override
    public void popUpSelectBirthdayDialog(Child child) {
        // With no birthday set, the picker opens on the current date; otherwise it opens on the
        // stored one.
        Calendar calendarSelected = Calendar.getInstance();
        if(child.birthday != 0){
            // The birthday is stored in seconds and Calendar works in milliseconds, so for example
            // 86400 becomes 86,400,000 ms.
            calendarSelected.setTimeInMillis(child.birthday * 1000L);
        }

        int year;
        int month;
        int day;

        year = calendarSelected.get(Calendar.YEAR);
        month = calendarSelected.get(Calendar.MONTH);
        day = calendarSelected.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),R.style.MyPickerDialogTheme,
                (view, year1, month1, day1) -> {
                    // The date is used only while the picker's view is on screen; a callback that
                    // arrives when it is not showing is ignored.
                    if(view.isShown()){
                        calendarSelected.set(Calendar.YEAR, year1);
                        calendarSelected.set(Calendar.MONTH, month1);
                        calendarSelected.set(Calendar.DAY_OF_MONTH, day1);
                        // Only year, month and day are replaced, so the time of day from the
                        // starting calendar is kept; dividing by 1000 drops the milliseconds, for
                        // example 86,400,500 ms becomes 86400 seconds.
                        mPresenter.updateBirthday(calendarSelected.getTimeInMillis() / 1000L);
                    }
                },year,month,day);
        // The dialog itself is passed as the click listener for both buttons, so its own handling
        // decides whether the date-set callback above runs.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public void gotoInterestsPage(List<Integer> interestIds) {
        Intent intent = new Intent(getActivity(), ProfileKidInterestsActivity.class);
        intent.putExtra("title", getString(R.string.profile_kid_interests_title));
        // The cast requires interestIds to be an ArrayList at runtime; any other List type throws
        // ClassCastException here.
        intent.putIntegerArrayListExtra("interests", (ArrayList<Integer>) interestIds);
        startActivityForResult(intent, 18);
    }

    @Override
    public void destroy(){
        // After the fragment has been detached there is no activity to finish, so the call does
        // nothing.
        if(getActivity() == null || !isAdded()){
            return;
        }
        getActivity().finish();
    }

    /*
    * Privates
    * */
    private void setLayoutChildren(User user, Child selectedChild){
        // Clearing first keeps the row at exactly one avatar per child, no matter how often it is
        // rebuilt.
        mLayoutChildren.removeAllViews();
        for(Child item : user.children){
            CircleImageView imageView = new CircleImageView(getContext());
            // Each avatar is a fixed square whose side comes from a dimension resource.
            int imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.profile_child_avatar_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
            imageView.setLayoutParams(params);
            if(item.pic != null && !item.pic.isEmpty()){
                if(item.pic.contains("http")){
                    Picasso.with(getContext())
                            .load(item.pic)
                            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
                            .transform(MyTransformation.getInstance())
                            .into(imageView);
                } else {
                    Picasso.with(getContext())
                            .load(new File(item.pic))
                            .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
                            .transform(MyTransformation.getInstance())
                            .into(imageView);
                }
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic));
            }
            // Children are matched by id, so the shown child gets the highlight border and every
            // other child a white one; a new child with id 0 matches any listed child that also
            // has id 0.
            imageView.setBorderColor(ContextCompat.getColor(getContext(), item.id == selectedChild.id ?
                    R.color.colorBorderChild : android.R.color.white));
            imageView.setBorderWidth(2);
            // The child's position in user.children is used as the pager page, so the pages must
            // follow the same order; indexOf returns -1 if the child is no longer in that list.
            imageView.setOnClickListener(v -> ((ViewPager) getParentFragment().getView().findViewById(R.id.view_pager))
                    .setCurrentItem(user.children.indexOf(item), true));

            mLayoutChildren.addView(imageView);
        }
    }

    /**
     * Despite its name, the argument is in seconds and is multiplied by 1000 before formatting,
     * for example 86400 becomes 86,400,000 ms. The result shows the date with the year and no
     * time.
     */
    private String formatDate(long millisecond){
        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.setTimeInMillis(millisecond * 1000L);
        return DateUtils.formatDateTime(getActivity(), calendarSelected.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR);
    }

    private void popUpDeleteDialog() {
        // Uses the shared alert layout with a warning icon; "no" only closes the dialog.
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.delete_child_dialog_title), getString(R.string.delete_child_dialog_message),
                getString(R.string.no), getString(R.string.yes),
                (v) -> dialog.dismiss(),
                (v) -> {
                    // The dialog is closed before delete runs, so it does not stay on screen while
                    // the presenter works.
                    dialog.dismiss();
                    mPresenter.delete();
                });
    }

    /**
     * Clears the error look and hides the message, the reverse of the failing branch in
     * checkNameIsNoError.
     */
    private void resetNameError(){
        mTextInputEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    /**
     * The activated flag on the grid drives its error look, the same way the edit texts use it.
     */
    private void resetGenderError(){
        mRecyclerViewGender.setActivated(false);
        mTextViewGenderError.setText(null);
        mTextViewGenderError.setVisibility(View.GONE);
    }

    /**
     * The reverse of the failing branch in checkBirthdayIsNoError.
     */
    private void resetBirthdayError(){
        mLayoutBirthdaySelect.setActivated(false);
        mTextViewBirthdayError.setText(null);
        mTextViewBirthdayError.setVisibility(View.GONE);
    }

    private void resetInterestsError(){
        mLayoutInterestsSelect.setActivated(false);
        mTextViewInterestsError.setText(null);
        mTextViewInterestsError.setVisibility(View.GONE);
    }

    private void resetAboutError(){
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * Reads the text shown in the field rather than the presenter's copy. fromButton controls
     * whether a failure also scrolls the field into view.
     */
    private boolean checkNameIsNoError(boolean fromButton){
        if(mTextInputEditTextName.getText().toString().isEmpty()){

            mTextInputEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            if(fromButton){
                // The scroll is posted so it runs after the current click handling; the target
                // offset is the name section's top measured relative to the scroll view.
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
            }

            return false;
        } else {

            resetNameError();
            return true;
        }
    }

    private boolean checkGenderIsNoError(boolean fromButton){
        // A gender id of 0 in the adapter counts as no gender chosen.
        if(mAdapterGender.getGender() == 0){

            mRecyclerViewGender.setActivated(true);
            mTextViewGenderError.setText(getString(R.string.error_gender_empty));
            mTextViewGenderError.setVisibility(View.VISIBLE);
            if(fromButton){
                // Scrolls to the grid itself rather than its section, so the gender title may end
                // up just above the visible area.
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mRecyclerViewGender, mScrollView)));
            }

            return false;
        } else {

            resetGenderError();
            return true;
        }
    }

    private boolean checkBirthdayIsNoError(boolean fromButton){
        // The check relies on the shown text: formatDate fills it once a birthday exists, and a
        // zero birthday leaves it empty.
        if(mTextTextBirthdayDetail.getText().toString().isEmpty()){

            mLayoutBirthdaySelect.setActivated(true);
            mTextViewBirthdayError.setText(getString(R.string.error_birthday_empty));
            mTextViewBirthdayError.setVisibility(View.VISIBLE);
            if(fromButton){
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutBirthday, mScrollView)));
            }

            return false;
        } else {

            resetBirthdayError();
            return true;
        }
    }

    private boolean checkInterestsIsNoError(boolean fromButton){
        if(mTextTextInterestsDetail.getText().toString().isEmpty()){

            mLayoutInterestsSelect.setActivated(true);
            mTextViewInterestsError.setText(getString(R.string.error_interests_empty));
            mTextViewInterestsError.setVisibility(View.VISIBLE);
            if(fromButton){
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutInterests, mScrollView)));
            }

            return false;
        } else {

            resetInterestsError();
            return true;
        }
    }

    private boolean checkAboutIsNoError(boolean fromButton){
        if(mTextInputEditTextAbout.getText().toString().isEmpty()){

            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if(fromButton){
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView)));
            }

            return false;
        } else {

            resetAboutError();
            return true;
        }
    }

    /**
     * Adds up each view's getTop while walking up the parents until it reaches viewTo; for
     * example, a view at top 40 inside a layout at top 300 that sits directly in the scroll view
     * gives 340.
     */
    private int getRelativeTop(View myView, View viewTo) {
        // viewTo must be an ancestor of myView; otherwise the walk climbs past the top of the view
        // tree.
        if(myView.getParent() == viewTo)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent(), viewTo);
    }
}
