/*
 * Shows one parent's profile screen as the view half of a presenter pair. onCreateView builds or
 * reuses a ParentPresenter, binds every widget and calls the presenter's setViews, then
 * onViewCreated starts loading. The presenter pushes data back through setViews and updateViews,
 * which fill the header images, role and district names, counters, the children and available-time
 * carousels, the chip rows for profiles, interests and languages, and the follow/following switch,
 * wiring each button back to a presenter call. The goto methods turn presenter decisions into
 * activity launches, and UserEvent posts received over EventBus between onCreate and onDestroy
 * pass updated users back to the presenter.
 */
package com.dalterel.babydating.app.parent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.UserAvailableTimeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.UserChildRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.request.RequestListActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.LinearSpacingItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mPresenter and mToolbar are not declared here but inherited from the base class; presenter
 * results come back only through the ParentContract.View methods below.
 */
public class ParentFragment extends BaseFragment<ParentContract.Presenter> implements ParentContract.View {

    private AppBarLayout mAppBarLayout;
    private ImageView mImageViewCover;
    private CircleImageView mCircleImageViewAvatar;
    private TextView mTextViewRole;
    private TextView mTextViewName;
    private TextView mTextViewDistrict;
    private LinearLayout mLinearLayoutProfiles;
    private TextView mTextViewFollowing;
    private TextView mTextViewRequests;
    private TextView mTextViewHosted;
    private Button mButtonFollowing;
    private Button mButtonRequests;
    private Button mButtonHosted;
    private LinearLayout mLinearLayoutChildren;
    private TextView mTextViewChildrenTitle;
    private RecyclerView mRecyclerViewChildren;
    private LinearLayout mLinearLayoutInterests;
    private LinearLayout mLinearLayoutLanguages;
    private LinearLayout mLinearLayoutAvailableTime;
    private TextView mTextViewAvailableTimeTitle;
    private RecyclerView mRecyclerViewAvailableTime;
    private LinearLayout mLinearLayoutAbout;
    private TextView mTextViewAboutTitle;
    private TextView mTextViewAboutDetail;
    private RelativeLayout mLayoutFollow;
    private RelativeLayout mLayoutFollowing;
    private Button mButtonUserFollow;
    private Button mButtonUserFollowing;
    private Button mButtonChat;

    /**
     * Built once, on the first updateViews call, around that call's children list; later calls
     * only notify it, so new data shows only if it is placed in that same list instance.
     */
    private UserChildRecyclerViewAdapter mAdapterChildren;
    private UserAvailableTimeRecyclerViewAdapter mAdapterAvailableTime;
    // Switches the toolbar icons to the dark variants once the app bar is mostly collapsed
    private AppBarLayout.OnOffsetChangedListener offsetListener = (AppBarLayout appBarLayout, int verticalOffset) ->
            mAppBarLayout.post(() -> {
                // Worked example: a minimum height of 112 px gives a threshold of 224. With a 600
                // px layout at verticalOffset -400, 200 px remain, 200 < 224, so the dark icons
                // are set. At offset -300, 300 px remain and the white ones come back. The work is
                // posted to the view's queue rather than run inside the offset callback.
                CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) appBarLayout.getChildAt(0);
                int minHeight = 2 * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout);
                if (mCollapsingToolbarLayout.getHeight() + verticalOffset < minHeight) {
                    mToolbar.setNavigationIcon(R.drawable.ic_back);
                    mToolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more));
                } else {
                    mToolbar.setNavigationIcon(R.drawable.ic_back_white);
                    mToolbar.setOverflowIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_more_white));
                }
            });

    /**
     * The argument Bundle is left empty; nothing about which parent to show is passed through it.
     */
    public static ParentFragment newInstance() {
        ParentFragment myFragment = new ParentFragment();
        Bundle args = new Bundle();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so UserEvent posts are received from creation
        // to destruction, including while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing presenter is kept when the view is rebuilt, so only the first onCreateView
        // constructs one; saved state is restored into it on every call, before any widget is
        // bound.
        if (mPresenter == null) {
            mPresenter = new ParentPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parent, container, false);
        // The toolbar becomes the activity's action bar with the white up arrow, which matches the
        // expanded app bar that offsetListener later switches from.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        mImageViewCover = (ImageView) view.findViewById(R.id.image_view_cover);
        mCircleImageViewAvatar = (CircleImageView) view.findViewById(R.id.image_view_avatar);
        mTextViewRole = (TextView) view.findViewById(R.id.text_view_role);
        mTextViewName = (TextView) view.findViewById(R.id.text_view_name);
        mTextViewDistrict = (TextView) view.findViewById(R.id.text_view_district);
        mLinearLayoutProfiles = (LinearLayout) view.findViewById(R.id.layout_profiles);
        mTextViewFollowing = (TextView) view.findViewById(R.id.text_view_following_number);
        mTextViewRequests = (TextView) view.findViewById(R.id.text_view_requests_number);
        mTextViewHosted = (TextView) view.findViewById(R.id.text_view_hosted_number);
        mButtonFollowing = (Button) view.findViewById(R.id.btn_following);
        mButtonRequests = (Button) view.findViewById(R.id.btn_requests);
        mButtonHosted = (Button) view.findViewById(R.id.btn_hosted);
        mLinearLayoutChildren = (LinearLayout) view.findViewById(R.id.layout_children);
        // The children, available-time and about sections reuse the same child ids
        // (text_view_title, recycler_view, text_view_detail), so these lookups are scoped to each
        // section's container instead of the whole view.
        mTextViewChildrenTitle = (TextView) mLinearLayoutChildren.findViewById(R.id.text_view_title);
        mRecyclerViewChildren = (RecyclerView) mLinearLayoutChildren.findViewById(R.id.recycler_view);
        mLinearLayoutInterests = (LinearLayout) view.findViewById(R.id.layout_interests);
        mLinearLayoutLanguages = (LinearLayout) view.findViewById(R.id.layout_languages);
        mLinearLayoutAvailableTime = (LinearLayout) view.findViewById(R.id.layout_available_time);
        mTextViewAvailableTimeTitle = (TextView) mLinearLayoutAvailableTime.findViewById(R.id.text_view_title);
        mRecyclerViewAvailableTime = (RecyclerView) mLinearLayoutAvailableTime.findViewById(R.id.recycler_view);
        mLinearLayoutAbout = (LinearLayout) view.findViewById(R.id.layout_about);
        mTextViewAboutTitle = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_title);
        mTextViewAboutDetail = (TextView) mLinearLayoutAbout.findViewById(R.id.text_view_detail);
        mLayoutFollow = (RelativeLayout) view.findViewById(R.id.layout_follow);
        mLayoutFollowing = (RelativeLayout) view.findViewById(R.id.layout_following);
        mButtonUserFollow = (Button) view.findViewById(R.id.btn_user_follow);
        mButtonUserFollowing = (Button) view.findViewById(R.id.btn_user_following);
        mButtonChat = (Button) view.findViewById(R.id.btn_chat);
        // Runs only after every widget field has been assigned, so any view callback the presenter
        // makes from here finds them bound.
        mPresenter.setViews();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts after the hierarchy has been returned and the presenter's setViews has
        // already run in onCreateView.
        mPresenter.beginLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        User user = event.user;
        // Only ACTION_UPDATE is forwarded to the presenter; every other action is ignored.
        // ThreadMode.MAIN delivers the event on the UI thread.
        if (event.action == Constants.ACTION_UPDATE) {
            mPresenter.update(user);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the action_report item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_report:
                mPresenter.report();
                break;
        }
        // The report item is handled by the presenter, but super's result is still returned for
        // every item, including report.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in setViews, so the old app bar stops driving the toolbar
        // icons; the next setViews call adds it again for the new view.
        mAppBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public void setViews(User parent) {
        // Only registers the collapse listener; the parent's data is drawn later by updateViews.
        mAppBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    @Override
    public void updateViews(User parent) {
        // The work is skipped when no activity is attached, and otherwise run on the UI thread, so
        // updateViews can be called from any thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {

                // Cover and avatar are loaded only for a non-empty URL, and an empty one leaves
                // the image as it was. The avatar's click handler is cleared in that case, so an
                // earlier photo can no longer be opened from it.
                if (parent.cover != null && !parent.cover.isEmpty()) {
                    Picasso.with(getContext())
                            .load(parent.cover)
                            .placeholder(R.color.colorBackgroundMain)
                            .transform(MyTransformation.getInstance())
                            .into(mImageViewCover);
                }

                if (parent.pic != null && !parent.pic.isEmpty()) {
                    Picasso.with(getContext())
                            .load(parent.pic)
                            .placeholder(R.drawable.placeholder_profile_pic)
                            .transform(MyTransformation.getInstance())
                            .into(mCircleImageViewAvatar);
                    mCircleImageViewAvatar.setOnClickListener(view -> {
                        showPhotoDetail(parent.pic);
                    });
                } else {
                    mCircleImageViewAvatar.setOnClickListener(null);
                }
                mTextViewName.setText(parent.name);
                // role and district are ids, resolved to their Option names through the lists
                // cached in MyApplication.
                mTextViewRole.setText(((Option) Utilities.getObjectById(parent.role, MyApplication.getInstance().getRoles())).name);
                mTextViewDistrict.setText(((Option) Utilities.getObjectById(parent.district, MyApplication.getInstance().getDistricts())).name);

                // profiles holds ids that updateLayout turns into wrapped chip rows, each id
                // looked up among the app's profile options.
                updateLayout(mLinearLayoutProfiles, MyApplication.getInstance().getProfiles(), parent.profiles, R.layout.item_user_profile);

                // The counts are wrapped in String.valueOf because setText with a bare int would
                // treat it as a string resource id.
                mTextViewFollowing.setText(String.valueOf(parent.following));
                mTextViewRequests.setText(String.valueOf(parent.request));
                mTextViewHosted.setText(String.valueOf(parent.event));
                // Click handlers are reassigned on every update; the presenter decides which
                // screen each counter opens.
                mButtonFollowing.setOnClickListener(view -> mPresenter.clickFollowing());
                mButtonRequests.setOnClickListener(view -> mPresenter.clickRequests());
                mButtonHosted.setOnClickListener(view -> mPresenter.clickHosted());

                // The title's format string takes the number of children; for example, two
                // children put 2 into its placeholder.
                mTextViewChildrenTitle.setText(String.format(getString(R.string.user_children_title), parent.children.size()));

                // The layout manager and spacing decoration are set only together with the
                // adapter, because addItemDecoration stacks another decoration on each call and
                // would widen the gaps with every update.
                if (mAdapterChildren == null) {
                    int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);

                    int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewChildren.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewChildren.addItemDecoration(new LinearSpacingItemDecoration(horizontalSpacing, 0, horizontalSpacing, 0, verticalSpacing, verticalSpacing, true, true));

                    // The click callback captures the parent from this first call, so tapping item
                    // N opens that object's children.get(N).pic through showPhotoDetail, which
                    // does nothing for an empty URL.
                    mAdapterChildren = new UserChildRecyclerViewAdapter(getContext(), parent.children, (int position) -> {
                        showPhotoDetail(parent.children.get(position).pic);
                    });
                    mRecyclerViewChildren.setAdapter(mAdapterChildren);
                } else {
                    mAdapterChildren.notifyDataSetChanged();
                }

                updateLayout(mLinearLayoutInterests, MyApplication.getInstance().getUserInterests(), parent.interests, R.layout.item_user_interest);

                updateLayout(mLinearLayoutLanguages, MyApplication.getInstance().getLanguageOfSpeakings(), parent.languages, R.layout.item_user_language);

                // The title is built from three pieces: the first fixed string, then the parent's
                // work name colored pink over its whole length, then the second fixed string. Only
                // the middle part is colored.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString str1 = new SpannableString(getString(R.string.user_available_time_title_first));
                builder.append(str1);
                SpannableString str2 = new SpannableString(((Option) Utilities.getObjectById(parent.work, MyApplication.getInstance().getWorks())).name);
                str2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorTextPink)), 0, str2.length(), 0);
                builder.append(str2);
                SpannableString str3 = new SpannableString(getString(R.string.user_available_time_title_second));
                builder.append(str3);
                mTextViewAvailableTimeTitle.setText(builder, TextView.BufferType.SPANNABLE);

                // Same create-once rule as the children adapter: the first availableTimes list is
                // kept (User.update refills it in place), and later updates rebuild its days.
                if (mAdapterAvailableTime == null) {
                    int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);

                    int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewAvailableTime.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewAvailableTime.addItemDecoration(new LinearSpacingItemDecoration(horizontalSpacing, 0, horizontalSpacing, 0, verticalSpacing, verticalSpacing, true, true));

                    mAdapterAvailableTime = new UserAvailableTimeRecyclerViewAdapter(getContext(), parent.availableTimes, (int position) -> {

                    });
                    mRecyclerViewAvailableTime.setAdapter(mAdapterAvailableTime);
                } else {
                    // The days are rebuilt from the refilled list, as the profile screen does.
                    mAdapterAvailableTime.notifyDays();
                }

                mTextViewAboutTitle.setText(getText(R.string.user_about_title));
                mTextViewAboutDetail.setText(parent.about);

                // An isFollowed of 1 shows the following layout and hides the follow one, and any
                // other value does the opposite, so exactly one of the two is visible.
                mLayoutFollow.setVisibility(parent.isFollowed == 1 ? View.GONE : View.VISIBLE);
                // For a guest, both the follow and the unfollow buttons open the sign-up dialog
                // instead of calling the presenter.
                mButtonUserFollow.setOnClickListener(view -> {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        mPresenter.clickFollow();
                    }
                });

                mLayoutFollowing.setVisibility(parent.isFollowed == 1 ? View.VISIBLE : View.GONE);
                mButtonUserFollowing.setOnClickListener(view -> {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        mPresenter.clickUnfollow();
                    }
                });

                mButtonChat.setOnClickListener(view -> {
                    mPresenter.clickChat();
                });
            });
        }
    }

    @Override
    public void gotoReportPage(int userId) {
        Intent intent = new Intent(getContext(), ReportActivity.class);
        // The type extra is the fixed value 4 for every report started from this screen, and id
        // carries the user id as given.
        intent.putExtra("type", 4);
        intent.putExtra("id", userId);
        startActivity(intent);
    }

    @Override
    public void gotoFollowingPage(String title, String keyword, int userId) {
        // The extra keys here must match the names the target activity reads, since a mismatch
        // silently yields null or the default values.
        Intent intent = new Intent(getActivity(), ParentFollowingListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    @Override
    public void gotoRequestsPage(String title, boolean isUser, boolean isFilter, String keyword, int userId) {
        Intent intent = new Intent(getActivity(), RequestListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", isUser);
        intent.putExtra("is_filter", isFilter);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    @Override
    public void gotoHostedPage(String title, boolean isUser, boolean isFilter, String keyword, int userId) {
        Intent intent = new Intent(getActivity(), EventListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", isUser);
        intent.putExtra("is_filter", isFilter);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    @Override
    public void gotoChatPage(User user) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The whole User goes into the intent, which putExtra accepts only if User is Parcelable
        // or Serializable.
        intent.putExtra("other", user);
        startActivity(intent);
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the activity rather than the fragment, so the result for request code 1
        // goes to the host activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void destroy() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // The check is repeated inside the runnable because the fragment can be detached
                // between posting and running. If it is still attached, a back press closes the
                // screen.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().onBackPressed();
            });
        }
    }

    /**
     * Rebuilds the chip rows from scratch and keeps the order of ids. It removes the old rows,
     * creates a first horizontal row when the container is empty, then appends each id's Option
     * name to the last row through addTextView, which may open a new row. An empty id list leaves
     * the container empty.
     */
    private void updateLayout(LinearLayout layout, List<Option> options, List<Integer> ids, int layoutId) {
        layout.removeAllViews();
        for (int id : ids) {
            if (layout.getChildCount() == 0) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.smaller_margin));
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(linearLayout);
            }
            // Always targets the newest row, since addTextView appends a fresh row to layout
            // whenever the current one would overflow.
            LinearLayout linearLayout = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
            Option option = (Option) Utilities.getObjectById(id, options);
            addTextView(layout, linearLayout, option.name, layoutId);
        }
    }

    private void addTextView(LinearLayout layout, LinearLayout linearLayout, String string, int layoutId) {
        // Inflated with no parent, so the item root's layout params are not applied; the chip's
        // width comes only from the unconstrained measure below.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.text_view)).setText(string);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new Point();
        display.getSize(size);
        // The usable row width is the screen width minus two normal margins, and the chip and the
        // current row are measured unconstrained for their natural widths. Example: a 1080 px
        // screen with 16 px margins gives 1048. A 900 px row plus a 200 px chip is 1100 > 1048, so
        // the chip starts a new row, while a 100 px chip (1000) joins the current one.
        int width = size.x - getResources().getDimensionPixelSize(R.dimen.normal_margin) * 2;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int viewWidth = view.getMeasuredWidth();
        int linearLayoutWidth = linearLayout.getMeasuredWidth();
        if (viewWidth + linearLayoutWidth > width) {
            linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.smaller_margin));
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(view);
            layout.addView(linearLayout);
        } else {
            linearLayout.addView(view);
        }
    }

    private void popUpRegisterDialog() {
        // Both buttons dismiss the dialog; only the sign-up button goes on to call the presenter's
        // clickRegister.
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                getString(R.string.map_register_dialog_title),
                getString(R.string.map_register_dialog_message),
                getString(R.string.later),
                getString(R.string.sign_up),
                view -> dialog.dismiss(),
                view -> {
                    dialog.dismiss();
                    mPresenter.clickRegister();
                });
    }

    /**
     * A null or empty URL does nothing. Otherwise a one-photo list opens at index 0 with request
     * code 2, so the result returns to this fragment.
     */
    private void showPhotoDetail(String url) {
        if (url != null && !url.isEmpty()) {
            Photo photo = new Photo();
            photo.pic = url;
            startActivityForResult(ViewPhotoActivity.makeIntent(getActivity(), Collections.singletonList(photo), 0, false), 2);
        }
    }
}
