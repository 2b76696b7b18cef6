/*
 * Builds the group-editing screen and passes every user action to an EditGroupContract presenter,
 * which holds the Group being edited. onCreateView restores the presenter's state, binds the views
 * and asks the presenter to send the group back through setViews. After each field edit or cover
 * change the presenter calls updateViews, which refreshes the cover, switch, member count and list
 * but leaves the two text fields alone. Save checks the fields locally first, and the presenter
 * later calls destroy to finish the host activity once the server accepts the edit. Adding members
 * hides this fragment behind a search screen, and showing it again triggers a refresh.
 */
package com.dalterel.babydating.app.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.GroupParentRecyclerViewAdapter;
import com.dalterel.babydating.app.search.SearchFollowingParentsFragment;
import com.dalterel.babydating.app.search.SearchFollowingParentsPresenter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class EditGroupFragment extends BaseFragment<EditGroupContract.Presenter> implements EditGroupContract.View{

    /**
     * Scrolled so the first empty required field comes into view when a check fails.
     */
    private NestedScrollView mScrollView;

    private CircleImageView mCircleImageViewCover;

    private LinearLayout mLinearLayoutName;
    private TextView mTextViewNameTitle, mTextViewNameError;
    private TextInputEditText mTextInputEditTextName;

    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle, mTextViewAboutError;
    private TextInputEditText mTextInputEditTextAbout;

    /**
     * Holds the title, the detail text and the switch for the privacy setting.
     */
    private RelativeLayout mLinearLayoutPublic;
    private TextView mTextViewAboutPublicTitle, mTextViewAboutPublicDetail;
    private Switch mASwitchPublic;

    private TextView mTextViewMembers;
    private Button mButtonAddMembers;
    private RecyclerView mRecyclerView;
    /**
     * Null until the first setViews or updateViews call builds it; after that it is reused and
     * only notified.
     */
    private GroupParentRecyclerViewAdapter mAdapter;

    private Button mButtonSave;

    /**
     * The arguments are an empty Bundle, so the group to edit does not arrive through them.
     */
    public static EditGroupFragment newInstance(){
        EditGroupFragment fragment = new EditGroupFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter that survives view recreation is reused; one is created only when none is
        // set.
        if (mPresenter == null){
            mPresenter = new EditGroupPresenter(this, getActivity());
        }

        // Runs before setViews so a group saved in the Bundle replaces the presenter's data; with
        // a null Bundle the presenter keeps what it already holds.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_edit_group, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.edit_title_group));

        //set font style for title
        final int childCount = mToolbar.getChildCount();
        // Runs after setTitle, so the title's TextView is among the toolbar children and gets the
        // demibold typeface loaded from the assets fonts folder.
        for (int i = 0; i < childCount; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = view.findViewById(R.id.scroll_view);

        mCircleImageViewCover = view.findViewById(R.id.image_view_cover);

        mLinearLayoutName = view.findViewById(R.id.layout_name);
        // The name, about and public blocks reuse one row layout, so their children share ids and
        // must be looked up inside each row rather than from the root view.
        mTextViewNameTitle = mLinearLayoutName.findViewById(R.id.text_view_title);
        mTextInputEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);

        mLinearLayoutAbout = view.findViewById(R.id.layout_about);
        mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = mLinearLayoutAbout.findViewById(R.id.text_view_error);

        mLinearLayoutPublic = view.findViewById(R.id.layout_public);
        mTextViewAboutPublicTitle = mLinearLayoutPublic.findViewById(R.id.text_view_title);
        mTextViewAboutPublicDetail = mLinearLayoutPublic.findViewById(R.id.text_view_detail);
        mASwitchPublic = mLinearLayoutPublic.findViewById(R.id.i_switch);

        mTextViewMembers = view.findViewById(R.id.text_view_members);
        mButtonAddMembers = view.findViewById(R.id.btn_add_members);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        mButtonSave = view.findViewById(R.id.btn_save);

        // Must come last: the presenter answers by calling setViews(Group, int), which uses every
        // view found above.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the search screen is popped off the back stack this fragment is shown again, so the
        // views are refreshed with any members added there.
        if (!hidden){
            mPresenter.updateViews();
        }
    }

    @Override
    public void setViews(Group group, int type) {
        // A null or empty cover leaves the current image; a value containing "http" is loaded as a
        // URL, and anything else is loaded as a local file path, such as one returned by the photo
        // picker.
        if (group.cover != null && !group.cover.isEmpty()){
            if (group.cover.contains("http")){
                Picasso.with(getContext())
                        .load(group.cover)
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
            else {
                Picasso.with(getContext())
                        .load(new File(group.cover))
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
        }
        mCircleImageViewCover.setOnClickListener(v -> {
            mPresenter.clickCover();
        });

        mTextViewNameTitle.setText(getString(R.string.create_group_name));
        mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_group, 0, 0, 0);
        mTextInputEditTextName.setHint(getString(R.string.hint_group_name));
        // The text is set before the watcher is attached, so the starting value is not sent back
        // to the presenter as an edit.
        mTextInputEditTextName.setText(group.name);
        mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Each keystroke stores the whole current text in the group; the presenter's
                // following updateViews does not touch this field, so the cursor is not reset.
                mPresenter.updateName(sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mTextViewAboutTitle.setText(getString(R.string.create_group_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_group_about));
        mTextInputEditTextAbout.setText(group.about);
        mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                mPresenter.updateAbout(sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mTextViewAboutPublicTitle.setText(getString(R.string.create_group_public));
        mTextViewAboutPublicDetail.setText(getString(R.string.create_group_public_detail));
        // The switch is checked exactly when isPrivate is 1, and a toggle writes 1 or 0 back; it
        // is set before the listener is attached, so the starting state is not reported as a
        // change.
        mASwitchPublic.setChecked(group.isPrivate == 1);
        mASwitchPublic.setOnCheckedChangeListener((compoundButton, checked) ->  mPresenter.updateIsPrivate(checked ? 1 : 0));

        mTextViewMembers.setText(String.format(getString(R.string.create_group_members), group.members.size()));
        mButtonAddMembers.setOnClickListener(v -> {
            mPresenter.clickAddMembers();
        });

        // The layout manager and divider are attached only when the adapter is first built, so
        // repeated calls do not stack extra dividers.
        if (mAdapter == null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
            // The adapter gets the group's member list and the type from the presenter; all four
            // row callbacks do nothing on this screen.
            mAdapter = new GroupParentRecyclerViewAdapter(getContext(), group.members, type, new GroupParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {

                }

                @Override
                public void onClickRemove(int position) {

                }

                @Override
                public void onClickConfirm(int position) {

                }

                @Override
                public void onClickDelete(int position) {

                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }

        mButtonSave.setOnClickListener(v -> {
            // The && stops at the first failing check, so with both fields empty only the name
            // error is shown and the scroll goes to the name row; save runs only when both fields
            // are non-empty.
            if (checkNameIsNoError(true) && checkAboutIsNoError(true)){
                mPresenter.save();
            }
        });
    }

    /**
     * Called by the presenter after every edit; unlike setViews it sets no text, hints or
     * listeners, so the name and about fields stay as typed.
     */
    @Override
    public void updateViews(Group group, int type) {
        if (group.cover != null && !group.cover.isEmpty()){
            if (group.cover.contains("http")){
                Picasso.with(getContext())
                        .load(group.cover)
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
            else {
                Picasso.with(getContext())
                        .load(new File(group.cover))
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
        }

        // After a toggle the group already holds the new value, so this setChecked matches the
        // switch and, since the checked state does not change, the listener is not called again.
        mASwitchPublic.setChecked(group.isPrivate == 1);

        mTextViewMembers.setText(String.format(getString(R.string.create_group_members), group.members.size()));

        if (mAdapter == null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
            mAdapter = new GroupParentRecyclerViewAdapter(getContext(), group.members, type, new GroupParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {

                }

                @Override
                public void onClickRemove(int position) {

                }

                @Override
                public void onClickConfirm(int position) {

                }

                @Override
                public void onClickDelete(int position) {

                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used when starting the photo picker in selectCover()
        if (resultCode == Activity.RESULT_OK && requestCode == 17){
            if (data != null){
                // selectCover limits the picker to one photo, so the first path is the chosen
                // image; the presenter stores it as the cover and calls updateViews to show it.
                List<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                mPresenter.updateCover(paths.get(0));
            }
        }
    }

    @Override
    public void selectCover() {
        // This fragment is passed as the result target so its onActivityResult receives the
        // selection; the camera is offered and preview is turned off.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(getActivity(), EditGroupFragment.this, 17);
    }

    @Override
    public void gotoSearchParentsPage(List<User> members) {
        // The lookup by tag keeps a second search screen from being added while one exists; in
        // that case the method does nothing.
        SearchFollowingParentsFragment fragment = (SearchFollowingParentsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("search_parents_fragment");
        if (fragment == null) {
            fragment = SearchFollowingParentsFragment.newInstance();
            // The transaction hides this fragment instead of replacing it and records a back-stack
            // entry, so Back pops the search screen and onHiddenChanged refreshes this one.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, fragment, "search_parents_fragment")
                    .hide(this)
                    .addToBackStack(null)
                    .commit();

            // The presenter is created after the commit call and gets the current member list, an
            // empty string and the id of the user from getUser_2, cast to User.
            SearchFollowingParentsPresenter presenter = new SearchFollowingParentsPresenter(fragment, getContext());
            presenter.initData(members, "", ((User) MyApplication.getInstance().getUser_2()).id);
        }
    }

    @Override
    public void destroy() {
        // The presenter calls this from its network callback, so finish is posted to the UI
        // thread; the check is repeated inside because the fragment can be detached before the
        // posted code runs.
        if (getActivity() != null && isAdded()){
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().finish();
            });
        }
    }

    /**
     * Clears the activated state that marks the field as wrong and hides the error text.
     */
    private void resetNameError(){
        mTextInputEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetAboutError(){
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * Returns true and clears any earlier error when the name is non-empty; otherwise it marks the
     * field, shows the error and, if scroll is true, scrolls to the row. Text made only of spaces
     * counts as non-empty.
     */
    private boolean checkNameIsNoError(boolean scroll){
        if (mTextInputEditTextName.getText().toString().isEmpty()){
            mTextInputEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_group_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the newly visible error text has been laid
            // out, and it targets the row's offset inside the scroll view.
            if (scroll)
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
            return false;
        }
        else {
            resetNameError();
            return true;
        }
    }

    /**
     * Same rule as checkNameIsNoError, applied to the about field with its own error string.
     */
    private boolean checkAboutIsNoError(boolean scroll){
        if (mTextInputEditTextAbout.getText().toString().isEmpty()){
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if (scroll)
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView)));
            return false;
        }
        else {
            resetAboutError();
            return true;
        }
    }

    /**
     * Adds up getTop along the parent chain until the parent is view2, which gives view's vertical
     * offset inside it; view2 must be an ancestor of view. Example: a row at top 40 in a container
     * at top 120 directly inside the scroll view gives 160.
     */
    private int getRelativeTop(View view, View view2){
        if(view.getParent() == view2)
            return view.getTop();
        else
            return view.getTop() + getRelativeTop((View) view.getParent(), view2);
    }
}
