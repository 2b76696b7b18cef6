/*
 * Shows the current user's profile in a collapsing app bar: cover, avatar, name, role, district,
 * wrapped rows of profile tags, counts for following, requests and hosted events, and a tabbed
 * pager. onCreateView creates a ProfilePresenter if none was set, restores its state, binds every
 * view and then asks the presenter to set them up. Each onResume calls getMe, and the refreshed
 * user arrives through updateViews, which hops to the UI thread. Taps go to the presenter, which
 * calls one of the goto methods to start an activity or push the about fragment. The settings icon
 * switches as the app bar collapses.
 */
package com.dalterel.babydating.app.profile;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ProfilePagerAdapter;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.parent.ParentFollowingListActivity;
import com.dalterel.babydating.app.request.RequestListActivity;
import com.dalterel.babydating.app.setting.SettingActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileFragment extends BaseFragment<ProfileContract.Presenter> implements ProfileContract.View {

    /**
     * Kept as a field so the offset listener can be attached in setViews and detached in
     * onDestroyView.
     */
    private AppBarLayout mAppBarLayout;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Created on the first setViews; later calls only notify it of changed data.
     */
    private ProfilePagerAdapter mPagerAdapter;

    private ImageView mImageViewCover;
    private CircleImageView mCircleImageViewAvatar;
    private TextView mTextViewRole;
    private Button mButtonName;
    private TextView mTextViewDistrict;
    private LinearLayout mLinearLayoutProfiles;
    private TextView mTextViewFollowing;
    private TextView mTextViewRequests;
    private TextView mTextViewHosted;

    private Button mButtonFollowing;
    private Button mButtonRequests;
    private Button mButtonHosted;

    // The settings icon last set on the menu; 0 after the menu is inflated with its own.
    private int mSettingIcon;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A presenter assigned from outside is kept; only a fragment without one builds its own,
        // with the hosting activity as context.
        if (mPresenter == null) mPresenter = new ProfilePresenter(this, getActivity());

        // Called on every creation, with a null bundle on a first start; the presenter decides
        // what to restore.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // mToolbar is inherited and becomes the activity's action bar, so the options menu below
        // is drawn on it.
        mToolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // A screen with a back toolbar shows a white back arrow; onCreateOptionsMenu then leaves
        // out the settings item.
        if (mPresenter.isToolbar()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        }

        mAppBarLayout = view.findViewById(R.id.app_bar_layout);

        mImageViewCover = view.findViewById(R.id.image_view_cover);
        mCircleImageViewAvatar = view.findViewById(R.id.image_view_avatar);
        mTextViewRole = view.findViewById(R.id.text_view_role);
        mButtonName = view.findViewById(R.id.btn_name);
        mTextViewDistrict = view.findViewById(R.id.text_view_district);
        mLinearLayoutProfiles = view.findViewById(R.id.layout_profiles);
        mTextViewFollowing = view.findViewById(R.id.text_view_following_number);
        mTextViewRequests = view.findViewById(R.id.text_view_requests_number);
        mTextViewHosted = view.findViewById(R.id.text_view_hosted_number);
        mButtonFollowing = view.findViewById(R.id.btn_following);
        mButtonRequests = view.findViewById(R.id.btn_requests);
        mButtonHosted = view.findViewById(R.id.btn_hosted);

        mTabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.view_pager);

        // Must follow all the findViewById calls above, since the view's setViews writes to these
        // fields.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the details and counts are fetched again each time the screen
        // comes back.
        mPresenter.getMe();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only a profile without a back toolbar that is not hidden gets the settings menu;
        // mIsHidden is inherited. The menu is cleared first so items already on it don't pile up.
        if (!mPresenter.isToolbar() && !mIsHidden) {
            menu.clear();
            inflater.inflate(R.menu.profile, menu);
            // The freshly inflated item shows the menu resource's own icon, so the tracked value
            // is reset and the listener applies the right icon again on its next run.
            mSettingIcon = 0;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_setting) {
            mPresenter.clickSetting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on each app bar offset change, where i is zero when fully expanded and grows more
     * negative as the bar collapses. The icon work is posted to the app bar's queue, so it runs
     * after the callback returns.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = (appBarLayout, i) ->
            mAppBarLayout.post(() -> {
                // Expects the app bar's first child to be the CollapsingToolbarLayout.
                CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) appBarLayout.getChildAt(0);
                // Treated as collapsed when the visible height falls below twice the minimum
                // height. For example, a 600px layout with a 112px minimum at offset -400 gives
                // 200 < 224, so ic_setting is used; at offset -300 it gives 300, so the white icon
                // is used.
                if (mCollapsingToolbarLayout.getHeight() + i < 2 * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout)) {
                    // The menu can still be empty at this point, so the size check guards
                    // getItem(0). The icon is set only when it changes: setting it lays the
                    // toolbar out again, and each layout of the app bar calls this listener.
                    if(mToolbar.getMenu().size() > 0 && mSettingIcon != R.drawable.ic_setting) mToolbar.getMenu().getItem(0).setIcon(mSettingIcon = R.drawable.ic_setting);
                } else {
                    if(mToolbar.getMenu().size() > 0 && mSettingIcon != R.drawable.ic_setting_white) mToolbar.getMenu().getItem(0).setIcon(mSettingIcon = R.drawable.ic_setting_white);
                }
            });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener added in setViews so that it no longer refers to this fragment's
        // destroyed views.
        mAppBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
    }

    @Override
    public void setViews(User user) {

        mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        // Cover and avatar load only when a URL is present; otherwise the layout's own image stays
        // in place.
        if (user.cover != null && !user.cover.isEmpty()) {
            Picasso.with(getContext())
                    .load(user.cover)
                    .placeholder(R.color.colorBackgroundMain)
                    .transform(MyTransformation.getInstance()).into(mImageViewCover);
        }

        if (user.pic != null && !user.pic.isEmpty()) {
            Picasso.with(getContext())
                    .load(user.pic)
                    .placeholder(R.drawable.placeholder_profile_pic)
                    .transform(MyTransformation.getInstance()).into(mCircleImageViewAvatar);
        }

        mButtonName.setText(user.name);

        // Role and district ids are looked up in the app's cached option lists, and their names
        // are shown; the cast and the .name access expect a match.
        mTextViewRole.setText(((Option) Utilities.getObjectById(user.role, MyApplication.getInstance().getRoles())).name);
        mTextViewDistrict.setText(((Option) Utilities.getObjectById(user.district, MyApplication.getInstance().getDistricts())).name);

        mImageViewCover.setOnClickListener(view -> mPresenter.clickProfile());
        mButtonName.setOnClickListener(view -> mPresenter.clickProfile());

        mButtonFollowing.setOnClickListener(view -> mPresenter.clickFollowing());
        mButtonRequests.setOnClickListener(view -> mPresenter.clickRequests());
        mButtonHosted.setOnClickListener(view -> mPresenter.clickHosted());

        // The pager uses the child fragment manager because its pages live inside this fragment;
        // after the first call the adapter is only told that its data changed.
        if (mPagerAdapter == null) {
            mPagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getContext());
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void updateViews(User user) {
        // The outer check skips a detached fragment. The inner check repeats it because the
        // fragment can be removed before the posted block runs.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (!isAdded()) {
                    return;
                }
                if (user.cover != null && !user.cover.isEmpty()) {
                    Picasso.with(getContext())
                            .load(user.cover)
                            .placeholder(R.color.colorBackgroundMain)
                            .transform(MyTransformation.getInstance()).into(mImageViewCover);
                }

                if (user.pic != null && !user.pic.isEmpty()) {
                    Picasso.with(getContext())
                            .load(user.pic)
                            .placeholder(R.drawable.placeholder_profile_pic)
                            .transform(MyTransformation.getInstance()).into(mCircleImageViewAvatar);
                }

                mButtonName.setText(user.name);

                mTextViewRole.setText(((Option) Utilities.getObjectById(user.role, MyApplication.getInstance().getRoles())).name);
                mTextViewDistrict.setText(((Option) Utilities.getObjectById(user.district, MyApplication.getInstance().getDistricts())).name);

                // Rebuilds the wrapped tag rows from the user's profile ids, looked up in the
                // app's profile option list.
                updateLayout(mLinearLayoutProfiles, MyApplication.getInstance().getProfiles(),
                        user.profiles, R.layout.item_user_profile);

                // The count goes through String.valueOf because an int passed to setText is read
                // as a string resource id.
                mTextViewFollowing.setText(String.valueOf(user.following));
                mTextViewRequests.setText(String.valueOf(user.request));
                mTextViewHosted.setText(String.valueOf(user.event));
            });
        }
    }

    @Override
    public void gotoSettingPage() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void gotoProfileAboutPage() {
        Intent settingIntent = new Intent(getActivity(), ProfileAboutActivity.class);
        startActivity(settingIntent);
    }

    @Override
    public void gotoProfileAboutPage(User user) {
        // The about page is added only when none is already present. This fragment is hidden, not
        // removed, and the back stack entry shows it again on back, with the reverse slide
        // animations.
        ProfileAboutFragment profileAboutFragment = (ProfileAboutFragment) getActivity().getSupportFragmentManager().findFragmentByTag("profile_about_fragment");
        if (profileAboutFragment == null) {
            profileAboutFragment = ProfileAboutFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.profile_fragment_container, profileAboutFragment, "profile_about_fragment")
                    .hide(ProfileFragment.this)
                    .addToBackStack(null)
                    .commit();

            // Create the presenter
            new ProfileAboutPresenter(profileAboutFragment, getContext()).initData();
        }
    }

    @Override
    public void gotoFollowingPage(String title, String parentsFollowed, int parentIdViewed) {
        Intent intent = new Intent(getActivity(), ParentFollowingListActivity.class);
        // The followed-parents string travels under the generic keyword key, and the viewed
        // parent's id under user_id.
        intent.putExtra("title", title);
        intent.putExtra("keyword", parentsFollowed);
        intent.putExtra("user_id", parentIdViewed);
        startActivity(intent);
    }

    @Override
    public void gotoRequestsPage(String title, boolean requestToMe, boolean requestStatus, String requestSort, int parentId) {
        Intent intent = new Intent(getActivity(), RequestListActivity.class);
        intent.putExtra("title", title);
        // The request flags and sort map onto the generic is_user, is_filter and keyword keys, the
        // same keys gotoHostedPage uses for events.
        intent.putExtra("is_user", requestToMe);
        intent.putExtra("is_filter", requestStatus);
        intent.putExtra("keyword", requestSort);
        intent.putExtra("user_id", parentId);
        startActivity(intent);
    }

    @Override
    public void gotoHostedPage(String title, boolean eventFromMe, boolean eventStatus, String eventSort, int parentId) {
        Intent intent = new Intent(getActivity(), EventListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", eventFromMe);
        intent.putExtra("is_filter", eventStatus);
        intent.putExtra("keyword", eventSort);
        intent.putExtra("user_id", parentId);
        startActivity(intent);
    }

    /**
     * Lays out option names as wrapped rows. The container holds horizontal row layouts, and
     * addTextView puts each name in the last row or in a new one. An empty id list leaves the
     * container empty.
     */
    private void updateLayout(LinearLayout linearLayout, List<Option> options, List<Integer> ids, int layoutId) {

        linearLayout.removeAllViews();

        for (int id : ids) {

            // The first row is made here only while the container has no rows, that is, for the
            // first id.
            if (linearLayout.getChildCount() == 0) {
                LinearLayout linear = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The bottom margin spaces the rows apart; addTextView gives new rows the same
                // margin.
                params.setMargins(
                        0,
                        0,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.smaller_margin));
                linear.setLayoutParams(params);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(linear);
            }

            // Always passes the last row, since it is the only row that can still take more items.
            addTextView(linearLayout, (LinearLayout) linearLayout.getChildAt(linearLayout.getChildCount() - 1),
                    ((Option) Utilities.getObjectById(id, options)).name, layoutId);
        }

    }

    // Add text view by checking the current layout is not over the total width size
    private void addTextView(LinearLayout base, LinearLayout current, String t, int layoutId) {
        // Inflated without a parent and measured below with unspecified specs, which gives its
        // natural width.
        final View newView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        TextView textView = newView.findViewById(R.id.text_view);
        textView.setText(t);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // The available width is the screen width minus a normal margin on each side; for example,
        // 1080px with 16px margins leaves 1048px.
        int totalWidth = size.x - getResources().getDimensionPixelSize(R.dimen.normal_margin) * 2;

        newView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The current row is measured the same way, which gives the width of the items it already
        // holds.
        current.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Add new view to a new row when it does not fit in the current row
        if (newView.getMeasuredWidth() + current.getMeasuredWidth() > totalWidth) {
            // Example: with 1048px available, a 900px row plus a 200px item makes 1100, so the
            // item starts a new row; a 100px item would join the current row.
            LinearLayout linear = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(
                    0,
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.smaller_margin));
            linear.setLayoutParams(params);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.addView(newView);
            base.addView(linear);
        } else {
            current.addView(newView);
        }
    }
}
