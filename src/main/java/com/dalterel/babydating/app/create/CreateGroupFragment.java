/*
 * Builds the group-creation form as the passive view of a presenter. onCreateView binds the
 * widgets, then asks the presenter to call setViews with its Group and type, which fills the
 * fields and wires the listeners. Each typed character, switch toggle or picked cover goes to the
 * presenter, which stores it on the Group and calls updateViews to redraw the cover, switch,
 * member count and list. The create button checks name, then about, for emptiness, stopping at the
 * first empty one with an inline error and a scroll to it, and only asks the presenter to create
 * when both pass. It leaves for the photo picker, for a member-search fragment added over this
 * one, or for the new group's page.
 */
package com.dalterel.babydating.app.create;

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
import com.dalterel.babydating.app.group.GroupActivity;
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

public class CreateGroupFragment extends BaseFragment<CreateGroupContract.Presenter> implements CreateGroupContract.View {

    private NestedScrollView mScrollView;
    private CircleImageView mCircleImageViewCover;

    private LinearLayout mLinearLayoutName;
    private TextView mTextViewNameTitle;
    private TextInputEditText mTextInputEditTextName;
    private TextView mTextViewNameError;
    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextInputEditText mTextInputEditTextAbout;
    private TextView mTextViewAboutError;

    private RelativeLayout mLinearLayoutPublic;
    private TextView mTextViewAboutPublicTitle;
    private TextView mTextViewAboutPublicDetail;
    private Switch mASwitchPublic;

    private TextView mTextViewMembers;
    private Button mButtonAddMembers;
    private RecyclerView mRecyclerView;
    /**
     * Built on the first setViews or updateViews call around the Group's member list; later calls
     * only notify it, so list changes appear only when made to that same list instance.
     */
    private GroupParentRecyclerViewAdapter mAdapter;

    private Button mButtonCreate;



    public CreateGroupFragment() {

    }

    /**
     * Arguments are an empty Bundle; all screen state comes from the presenter.
     */
    public static CreateGroupFragment newInstance() {
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter attached before the view is created is kept. Otherwise one is built here
        // with the host activity as its context.
        if (mPresenter == null)
            mPresenter = new CreateGroupPresenter(this, getActivity());

        // Must run before the setViews call at the end of this method. With a saved bundle, the
        // presenter rebuilds a new Group holding only the current user. With a null bundle, it
        // keeps whatever Group it already had.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_create_group, container, false);

        //--------------Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title is set before the font loop below, so that the loop finds the toolbar's title
        // TextView among its children.
        mToolbar.setTitle(getString(R.string.create_title_group));

        // Applies the demibold asset font to every TextView child of the toolbar, which here is
        // the title.
        for (int i = 0, size = mToolbar.getChildCount(); i < size; i++) {
            View vg = mToolbar.getChildAt(i);
            if (vg instanceof TextView) {
                ((TextView) vg).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //--------------------------------------------

        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        mCircleImageViewCover = (CircleImageView) view.findViewById(R.id.image_view_cover);

        // The name, about and public sections reuse the same child ids (text_view_title, edit_text
        // and so on), so each lookup is scoped to its own container rather than to the whole view.
        mLinearLayoutName = (LinearLayout) view.findViewById(R.id.layout_name);
        mTextViewNameTitle = (TextView) mLinearLayoutName.findViewById(R.id.text_view_title);
        mTextInputEditTextName = (TextInputEditText) mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = (TextView) mLinearLayoutName.findViewById(R.id.text_view_error);

        mLinearLayoutAbout = (LinearLayout) view.findViewById(R.id.layout_about);
        mTextViewAboutTitle = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextInputEditTextAbout = (TextInputEditText) mLinearLayoutAbout.findViewById(R.id.edit_text);
        mTextViewAboutError = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_error);

        mLinearLayoutPublic = (RelativeLayout) view.findViewById(R.id.layout_public);
        mTextViewAboutPublicTitle = (TextView) mLinearLayoutPublic.findViewById(R.id.text_view_title);
        mTextViewAboutPublicDetail = (TextView) mLinearLayoutPublic.findViewById(R.id.text_view_detail);
        mASwitchPublic = (Switch) mLinearLayoutPublic.findViewById(R.id.i_switch);

        mTextViewMembers = (TextView) view.findViewById(R.id.text_view_members);
        mButtonAddMembers = (Button) view.findViewById(R.id.btn_add_members);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mButtonCreate = (Button) view.findViewById(R.id.btn_create);

        // Comes last because the presenter answers by calling setViews(Group, type), which uses
        // every field bound above.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code passed to the picker in selectCover. The picker is limited to one
        // photo, so only the first path is used.
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            if (data != null) {
                List<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                mPresenter.updateCover(photos.get(0));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, for example after the member-search fragment that hid
        // it is popped, it redraws from the presenter's current Group so that the member count and
        // list are current.
        if (!hidden) {
            mPresenter.updateViews();
        }
    }

    @Override
    public void setViews(Group group, final int type) {

        // Clears the activated state that the check methods set to mark a field as in error.
        mTextInputEditTextName.setActivated(false);
        mTextInputEditTextAbout.setActivated(false);

        // Values containing "http" are loaded as URLs. Any other non-empty value is treated as a
        // local file path, such as the one returned by the photo picker. A null or empty cover
        // leaves the image untouched.
        if (group.cover != null && !group.cover.isEmpty()) {
            if (group.cover.contains("http")) {
                Picasso.with(getContext())
                        .load(group.cover)
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            } else {
                Picasso.with(getContext())
                        .load(new File(group.cover))
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
        }
        mCircleImageViewCover.setOnClickListener(view -> mPresenter.clickCover());

        mTextViewNameTitle.setText(getString(R.string.create_group_name));
        mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_group, 0, 0, 0);
        mTextInputEditTextName.setHint(getString(R.string.hint_group_name));
        // The text is set before the watcher is added, so filling the field does not echo back
        // into the presenter.
        mTextInputEditTextName.setText(group.name);
        // Every change sends the full text to the presenter, which stores it and calls
        // updateViews. Because updateViews never sets this text, no loop arises.
        mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPresenter.updateName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTextViewAboutTitle.setText(getString(R.string.create_group_about));
        mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
        mTextInputEditTextAbout.setHint(getString(R.string.hint_group_about));
        mTextInputEditTextAbout.setText(group.about);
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

        mTextViewAboutPublicTitle.setText(getString(R.string.create_group_public));
        mTextViewAboutPublicDetail.setText(getString(R.string.create_group_public_detail));
        // Checked means isPrivate == 1. The state is set before the listener is attached, so the
        // initial value is not reported back. Toggling sends 1 when checked and 0 otherwise.
        mASwitchPublic.setChecked(group.isPrivate == 1);
        mASwitchPublic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPresenter.updateIsPrivate(isChecked ? 1 : 0);
        });

        // The format string receives the member count. A new group holding only its creator gives
        // 1.
        mTextViewMembers.setText(String.format(getString(R.string.create_group_members), group.members.size()));
        mButtonAddMembers.setOnClickListener(view -> mPresenter.clickAddMembers());

        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
            mAdapter = new GroupParentRecyclerViewAdapter(getContext(), group.members, type, new GroupParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClickConfirm(int position) {

                }

                @Override
                public void onClickDelete(int position) {

                }

                @Override
                public void onClickRemove(int position) {

                }

                @Override
                public void onClick(int position) {

                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mButtonCreate.setOnClickListener(view -> {
            // The && short-circuits: if the name is empty, about is not checked, so only the name
            // error shows and the view scrolls to it.
            if (checkNameIsNoError(true) && checkAboutIsNoError(true)) {
                mPresenter.create();
            }
        });
    }

    /**
     * Runs on every edit through the presenter. It does not touch the name and about fields,
     * because setting their text here would fire their watchers again.
     */
    @Override
    public void updateViews(Group group, final int type) {
        if (group.cover != null && !group.cover.isEmpty()) {
            if (group.cover.contains("http")) {
                Picasso.with(getContext())
                        .load(group.cover)
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            } else {
                Picasso.with(getContext())
                        .load(new File(group.cover))
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            }
        }

        // Setting the switch to the value it already has does not fire its change listener, so the
        // toggle does not bounce back into the presenter.
        mASwitchPublic.setChecked(group.isPrivate == 1);

        // The count is recomputed on each call, so members added in the search fragment are
        // reflected when this fragment is shown again.
        mTextViewMembers.setText(String.format(getString(R.string.create_group_members), group.members.size()));

        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
            mAdapter = new GroupParentRecyclerViewAdapter(getContext(), group.members, type, new GroupParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClickConfirm(int position) {

                }

                @Override
                public void onClickDelete(int position) {

                }

                @Override
                public void onClickRemove(int position) {

                }

                @Override
                public void onClick(int position) {

                }
            });
            mRecyclerView.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectCover() {
        // Asks for a single photo, with the camera option and without preview. The result comes
        // back to this fragment's onActivityResult with request code 17.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(getActivity(), CreateGroupFragment.this, 17);
    }

    @Override
    public void gotoSearchParentsPage(List<User> members) {
        // The tag lookup means repeated taps do not stack a second search fragment while one is
        // already present.
        SearchFollowingParentsFragment searchFollowingParentsFragment = (SearchFollowingParentsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("search_parents_fragment");
        if (searchFollowingParentsFragment == null) {
            searchFollowingParentsFragment = SearchFollowingParentsFragment.newInstance();
            // The search fragment is added over this one, which is hidden rather than removed. The
            // back stack entry makes Back pop it and show this fragment again, which triggers
            // onHiddenChanged(false).
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.fragment_container, searchFollowingParentsFragment, "search_parents_fragment")
                    .hide(this)
                    .addToBackStack(null).commit();

            // commit only schedules the transaction, so this presenter exists before the new
            // fragment's onCreateView runs. It receives the group's current member list and the
            // current user's id.
            SearchFollowingParentsPresenter presenter = new SearchFollowingParentsPresenter(searchFollowingParentsFragment, getContext());
            presenter.initData(members, "", MyApplication.getInstance().getUser_2().id);
        }
    }

    @Override
    public void gotoGroupPage(Group group) {
        // Opens the group screen for the new group's id with the is_share flag set. The host
        // activity then finishes, so Back does not return to this form.
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("is_share", true);
        intent.putExtra("group_id", group.id);
        startActivityForResult(intent, 13);
        getActivity().finish();
    }

    //----------------------------------------------------------------------------------------------
    private void resetNameError() {
        // Undoes what checkNameIsNoError sets on failure: the activated flag, the error text and
        // its visibility.
        mTextInputEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetAboutError() {
        // Undoes what checkAboutIsNoError sets on failure, mirroring resetNameError.
        mTextInputEditTextAbout.setActivated(false);
        mTextViewAboutError.setText(null);
        mTextViewAboutError.setVisibility(View.GONE);
    }

    /**
     * Returns true and clears the error when the name has any characters. A single space counts as
     * non-empty, since the text is not trimmed.
     */
    private boolean checkNameIsNoError(boolean needScroll) {
        if (mTextInputEditTextName.getText().toString().isEmpty()) {
            mTextInputEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_group_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            // The scroll is posted so that it runs after the error line's visibility change has
            // been laid out, giving the section's final offset.
            if (needScroll)
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
            return false;
        }
        resetNameError();
        return true;
    }

    private boolean checkAboutIsNoError(boolean needScroll) {
        // Same rule as the name check: only a zero-length about fails.
        if (mTextInputEditTextAbout.getText().toString().isEmpty()) {
            mTextInputEditTextAbout.setActivated(true);
            mTextViewAboutError.setText(getString(R.string.error_about_empty));
            mTextViewAboutError.setVisibility(View.VISIBLE);
            if (needScroll)
                mScrollView.post(() -> mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAbout, mScrollView)));
            return false;
        }
        resetAboutError();
        return true;
    }

    /**
     * Sums getTop up the parent chain until it reaches rootView, which must be an ancestor of
     * myView. For example, a section at top 40 inside a container at top 120 directly under the
     * scroll view gives 160.
     */
    private int getRelativeTop(View myView, View rootView) {
        if (myView.getParent() == rootView) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent(), rootView);
        }
    }
}
