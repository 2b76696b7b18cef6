/*
 * Shows one group's detail screen and works as the passive view of a GroupContract.Presenter,
 * which calls back into the view methods here. onCreateView binds the views, creates a presenter
 * if none is set, restores its state and then asks it to set up and load the group. The presenter
 * answers through updateViews, which posts its work to the UI thread, so it can be called from any
 * thread. Whether the user owns or has joined the group, as the presenter reports, decides the
 * menu items, the visible sections and the toolbar height. Guests and unverified users get a
 * dialog instead of sharing or joining.
 */
package com.dalterel.babydating.app.group;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.GroupPagerAdapter;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupFragment extends BaseFragment<GroupContract.Presenter> implements GroupContract.View {

    /**
     * Pixel height of the theme's action bar, resolved once in onCreate. It stays 0 if the
     * attribute does not resolve, and it is used as the toolbar height only for the user's own
     * group.
     */
    private int actionBarSize = 0;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;

    private ViewGroup mContainer;
    private CircleImageView mCircleImageViewCover;
    private TextView mTextViewName, mTextViewPublic, mTextViewAbout, mTextViewMembers;
    private Button mButtonJoinGroup, mButtonWaiting;
    /**
     * Label the join button has in the layout. updateViews restores it after it has shown the exit
     * label for a joined group.
     */
    private CharSequence mJoinText;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private GroupPagerAdapter mPagerAdapter;
    private LinearLayout mLayoutBottom;

    /**
     * The argument bundle is empty, so nothing about which group to show travels through the
     * fragment arguments.
     */
    public static GroupFragment newInstance() {
        GroupFragment groupFragment = new GroupFragment();
        Bundle args = new Bundle();
        groupFragment.setArguments(args);
        return groupFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving while only
        // the view is destroyed and recreated; onGroupEvent just hands them to the presenter.
        EventBus.getDefault().register(this);

        TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            // Converts the resolved dimension, such as a dp value, into pixels for the current
            // display metrics.
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter that has already been assigned is kept, and a GroupPresenter is built from
        // the hosting activity only when none is set.
        if (mPresenter == null) {
            mPresenter = new GroupPresenter(this, getActivity());
        }
        // savedInstanceState is null on first creation. The presenter receives it before it loads
        // any data further down.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_group, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        // Clearing the title leaves no title text. The loop then gives every TextView child of the
        // toolbar the demibold font from assets.
        mToolbar.setTitle(null);
        for (int i = 0, count = mToolbar.getChildCount(); i < count; i++) {
            final View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold));
                ((TextView) child).setTypeface(typeface);
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        mContainer = view.findViewById(R.id.group_container);
        mCollapsingToolbarLayout = view.findViewById(R.id.group_collapsing_toolbar);
        mAppBarLayout = view.findViewById(R.id.app_bar_layout);
        mCircleImageViewCover = view.findViewById(R.id.image_view_cover);
        mTextViewName = view.findViewById(R.id.text_view_name);
        mTextViewPublic = view.findViewById(R.id.text_view_public);
        mTextViewAbout = view.findViewById(R.id.text_view_about);
        mTextViewMembers = view.findViewById(R.id.text_view_members);
        mTabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.view_pager);
        mLayoutBottom = view.findViewById(R.id.layout_bottom);
        mButtonJoinGroup = view.findViewById(R.id.btn_join_group);
        mButtonWaiting = view.findViewById(R.id.btn_waiting);
        // Read before the presenter runs, because updateViews may later overwrite the button text.
        mJoinText = mButtonJoinGroup.getText();

        // All views must be bound before these calls, since the presenter answers through setViews
        // and updateViews, which use the fields above.
        mPresenter.setViews();
        mPresenter.getGroup();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only ACTION_UPDATE is acted on, by passing the event's group
     * to the presenter; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent groupEvent) {
        Group group = groupEvent.group;
        switch (groupEvent.action) {
            case Constants.ACTION_UPDATE: {
                mPresenter.update(group);
            }
            break;
        }
    }

    /**
     * Three cases: the owner sees delete and edit, a joined member sees only exit, and anyone else
     * sees none of the three. Other items keep their inflated state. updateViews invalidates the
     * menu, so this runs again once the group has loaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group, menu);
        if (mPresenter.isMine()) {
            menu.findItem(R.id.action_exit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else if (mPresenter.isJoined()) {
            menu.findItem(R.id.action_exit).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
        } else {
            menu.findItem(R.id.action_exit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete: {
                popUpDeleteDialog();
            }
            break;
            case R.id.action_share: {
                // Guests are sent to the register dialog and unverified users (isVerified 0) to
                // the verify dialog. Everyone else shares inside the app directly, without the
                // share choice dialog.
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                    popUpVerifyDialog();
                } else {
                    mPresenter.shareInApp();
                }
            }
            break;
            case R.id.action_edit: {
                mPresenter.edit();
            }
            break;
            case R.id.action_exit: {
                mPresenter.exit();
            }
            break;
            case android.R.id.home: {
                // The close icon set as the up indicator in onCreateView is routed here and acts
                // as a back press.
                getActivity().onBackPressed();
            }
            break;
            default:
                break;
        }
        // Every branch falls through to here, so the returned value always comes from the base
        // class, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty; all drawing of the group happens in updateViews.
     */
    @Override
    public void setViews(Group group) {

    }

    @Override
    public void updateViews(Group group) {
        // The same check runs again inside the posted runnable, because the fragment can detach
        // between posting and running.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // Rebuilds the menu through onCreateOptionsMenu so it matches the owner or joined
            // state of this group.
            getActivity().invalidateOptionsMenu();

            // A null or empty cover shows the group placeholder. A URL is loaded by Picasso with
            // the same placeholder shown meanwhile.
            if (group.cover != null && !group.cover.isEmpty()) {
                Picasso.with(getContext())
                        .load(group.cover)
                        .placeholder(R.drawable.placeholder_profile_pic_group)
                        .transform(MyTransformation.getInstance())
                        .into(mCircleImageViewCover);
            } else {
                mCircleImageViewCover.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic_group));
            }
            mTextViewName.setText(group.name);
            mTextViewPublic.setText(group.isPrivate == 0 ? R.string.group_detail_public : R.string.group_detail_private);
            mTextViewAbout.setText(group.about);
            // group.members is read for its size, so it must not be null. Its count is formatted
            // into the members string.
            mTextViewMembers.setText(String.format(getString(R.string.group_detail_members), group.members.size()));

            // A fresh adapter is built on every update and rebound to the pager and tabs.
            mPagerAdapter = new GroupPagerAdapter(getChildFragmentManager(), getContext(), group);
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

            // The listener captures this group, so the isJoined it tests comes from the latest
            // update. A joined user gets the exit confirmation, a user who has not joined calls
            // join, and guests and unverified users get their dialogs first.
            mButtonJoinGroup.setOnClickListener(v -> {
                if (MyApplication.getInstance().getIsGuest()) {
                    popUpRegisterDialog();
                } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                    popUpVerifyDialog();
                } else if (group.isJoined == 1) {
                    popupExitDialog(group.name);
                } else {
                    mPresenter.join();
                }
            });

            // The owner sees the members count, tabs and pager. Everyone else sees only the bottom
            // layout that holds the join and waiting buttons.
            mTextViewMembers.setVisibility(mPresenter.isMine() ? View.VISIBLE : View.GONE);
            mTabLayout.setVisibility(mPresenter.isMine() ? View.VISIBLE : View.GONE);
            mViewPager.setVisibility(mPresenter.isMine() ? View.VISIBLE : View.GONE);
            mLayoutBottom.setVisibility(mPresenter.isMine() ? View.GONE : View.VISIBLE);

            // While a join request is pending (isPendingToJoin 1), the waiting button replaces the
            // join button.
            mButtonJoinGroup.setVisibility(group.isPendingToJoin == 1 ? View.GONE : View.VISIBLE);
            mButtonWaiting.setVisibility(group.isPendingToJoin == 1 ? View.VISIBLE : View.GONE);

            // The owner's toolbar is one action bar high with a primary-color scrim. For other
            // users it takes the container's full measured height, which is 0 if the container has
            // not been measured yet, with a transparent scrim and no app bar elevation on API 21
            // and above.
            ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
            if (mPresenter.isMine()) {
                layoutParams.height = actionBarSize;
                mCollapsingToolbarLayout.setContentScrimResource(R.color.colorPrimary);
            } else {
                layoutParams.height = mContainer.getMeasuredHeight();
                mCollapsingToolbarLayout.setContentScrimResource(android.R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAppBarLayout.setElevation(0f);
                }
                if (group.isJoined == 1) {
                    mButtonJoinGroup.setText(R.string.group_exit);
                } else {
                    mButtonJoinGroup.setText(mJoinText);
                }
            }
            mToolbar.setLayoutParams(layoutParams);
            // The new toolbar height only takes effect after this layout pass.
            mContainer.requestLayout();
            mContainer.invalidate();
        });
    }

    /**
     * Later only dismisses the dialog; Share dismisses it and then shares inside the app.
     */
    @Override
    public void popUpShareDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success)
                , getString(R.string.create_group_share_dialog_title), getString(R.string.create_group_share_dialog_message)
                , getString(R.string.later), getString(R.string.action_share)
                , view -> dialog.dismiss()
                , view -> {
                    dialog.dismiss();
                    mPresenter.shareInApp();
                });
    }

    @Override
    public void popUpSelectShareDialog() {
        CharSequence[] items = {getString(R.string.share_within_app), getString(R.string.share_outside_app)};
        new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, which) -> {
                    // which is the index into items, so 0 shares within the app and 1 shares
                    // outside it.
                    switch (which) {
                        case 0:
                            mPresenter.shareInApp();
                            break;
                        case 1:
                            mPresenter.shareOutApp();
                            break;
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Sends the URL as plain text with the app name as subject, through a chooser that has no
     * title.
     */
    @Override
    public void share(String url) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareMessage = url;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, null));
    }

    @Override
    public void gotoSharePage(int id) {
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        // Type 3 is also what gotoEditGroupPage sends. Any result comes back under request code
        // 22.
        shareIntent.putExtra("type", 3);
        shareIntent.putExtra("id", id);
        startActivityForResult(shareIntent, 22);
    }

    @Override
    public void gotoEditGroupPage(Group group) {
        Intent editIntent = new Intent(getActivity(), EditActivity.class);
        editIntent.putExtra("type", 3);
        editIntent.putExtra("group", group);
        startActivity(editIntent);
    }

    @Override
    public void destroy() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Closes the screen by a back press on the UI thread, once the fragment is confirmed
        // attached.
        getActivity().runOnUiThread(() -> getActivity().onBackPressed());
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the activity, so the result for request code 1 goes to the activity's
        // onActivityResult, not the fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void popUpCheckEmailDialog(String email) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // A single OK dialog whose message has the given email formatted in.
        getActivity().runOnUiThread(() -> {
            Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
            Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success)
                    , getString(R.string.register_dialog_title), String.format(getString(R.string.register_dialog_message), email)
                    , getString(R.string.ok)
                    , view -> dialog.dismiss());
        });
    }

    /**
     * Asks the user to confirm before leaving the named group; only the exit button calls the
     * presenter. The menu's exit item calls exit without this step.
     */
    private void popupExitDialog(String name) {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning)
                , getString(R.string.group_exit), getString(R.string.group_exit_confirm, name)
                , getString(R.string.cancel), getString(R.string.action_exit)
                , view -> dialog.dismiss()
                , view -> {
                    dialog.dismiss();
                    mPresenter.exit();
                });
    }

    /**
     * Delete is carried out only after the user confirms in this dialog.
     */
    private void popUpDeleteDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning)
                , getString(R.string.delete_group_dialog_title), getString(R.string.delete_group_dialog_message)
                , getString(R.string.cancel), getString(R.string.action_delete)
                , view -> dialog.dismiss()
                , view -> {
                    dialog.dismiss();
                    mPresenter.delete();
                });
    }

    /**
     * Sign up dismisses the dialog and lets the presenter handle registration.
     */
    private void popUpRegisterDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success)
                , getString(R.string.map_register_dialog_title), getString(R.string.map_register_dialog_message)
                , getString(R.string.later), getString(R.string.sign_up)
                , view -> dialog.dismiss()
                , view -> {
                    dialog.dismiss();
                    mPresenter.clickRegister();
                });
    }

    /**
     * OK only dismisses; the resend button asks the presenter to send the verification email
     * again.
     */
    private void popUpVerifyDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success)
                , getString(R.string.map_verify_dialog_title), getString(R.string.map_verify_dialog_message)
                , getString(R.string.ok), getString(R.string.action_resend_email)
                , view -> dialog.dismiss()
                , view -> {
                    dialog.dismiss();
                    mPresenter.resendVerifyEmail();
                });
    }
}
