/*
 * Builds the Discover tab, which shows four horizontally scrolling sections (events, requests,
 * parents, groups) and hands every user action to a DiscoverPresenter. Control starts in
 * onCreateView, which creates the presenter, looks up the views, then asks the presenter to bind
 * them and load data. The presenter calls back through the DiscoverContract.View methods here:
 * first setViews, and later updateViews, notifyRecyclerViewAdapter and the refresh-indicator
 * methods, which may run off the main thread. Changes made on other screens come back through
 * EventBus subscribers that forward deletes and updates to the presenter. Navigation either stacks
 * a list fragment over this one or starts an activity; only the address picker's result is read
 * back.
 */
package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.dalterel.babydating.app.adapters.DiscoverEventRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.DiscoverGroupRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.DiscoverParentRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.DiscoverRequestRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.event.EventListFragment;
import com.dalterel.babydating.app.event.EventListPresenter;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.group.GroupListActivity;
import com.dalterel.babydating.app.group.GroupListFragment;
import com.dalterel.babydating.app.group.GroupListPresenter;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.parent.ParentListActivity;
import com.dalterel.babydating.app.parent.ParentListFragment;
import com.dalterel.babydating.app.parent.ParentListPresenter;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.request.RequestListActivity;
import com.dalterel.babydating.app.request.RequestListFragment;
import com.dalterel.babydating.app.request.RequestListPresenter;
import com.dalterel.babydating.app.search.SearchActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.LinearSpacingItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passive view in a presenter/view pair: it holds widgets and adapters only, and list data lives
 * in the presenter. mPresenter, mToolbar and mIsHidden are not declared in this class, so they
 * come from BaseFragment.
 */
public class DiscoverFragment extends BaseFragment<DiscoverContract.Presenter> implements DiscoverContract.View {

    /**
     * Pull-to-refresh container; its listener is set in setViews and runs presenter.getData again.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Banner asking a registered user to add an address; setViews and updateViews show it only
     * when the user is not a guest and has no address.
     */
    private LinearLayout mLayoutEditProfile;
    private TextView mTextViewEditProfile;

    /**
     * The four section groups below share one pattern: a container layout, its title, its "see
     * all" button, its list and the adapter built lazily for that list.
     */
    private LinearLayout mLinearLayoutEvents;
    private TextView mTextViewEventsTitle;
    private Button mButtonEventsSeeAll;
    private RecyclerView mRecyclerViewEvents;
    /**
     * Null until the first setViews or updateViews call; that null check decides whether the list
     * is set up or only refreshed.
     */
    private DiscoverEventRecyclerViewAdapter mAdapterEvents;

    private LinearLayout mLinearLayoutRequests;
    private TextView mTextViewRequestsTitle;
    private Button mButtonRequestsSeeAll;
    private RecyclerView mRecyclerViewRequests;
    private DiscoverRequestRecyclerViewAdapter mAdapterRequests;

    private LinearLayout mLinearLayoutParents;
    private TextView mTextViewParentsTitle;
    private Button mButtonParentsSeeAll;
    private RecyclerView mRecyclerViewParents;
    private DiscoverParentRecyclerViewAdapter mAdapterParents;

    private LinearLayout mLinearLayoutGroups;
    private TextView mTextViewGroupsTitle;
    private Button mButtonGroupsSeeAll;
    private RecyclerView mRecyclerViewGroups;
    private DiscoverGroupRecyclerViewAdapter mAdapterGroups;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment by reflection.
     */
    public DiscoverFragment() {
    }

    /**
     * Factory that attaches an empty argument Bundle; the fragment reads no arguments.
     */
    public static DiscoverFragment newInstance() {

        Bundle args = new Bundle();

        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subscribes to the default EventBus for the whole fragment lifetime, from onCreate until
     * onDestroy, not just while the view exists, so events posted while the fragment is hidden
     * behind a list page are still handled.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the view hierarchy and starts loading. Order matters: the presenter must exist and
     * have its saved state restored before setViews and getData run, and every view field must be
     * found before setViews, because the presenter calls straight back into this fragment to bind
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter survives view recreation, for example when the fragment comes back from
        // the back stack, so it is only created the first time.
        if (mPresenter == null) {
            mPresenter = new DiscoverPresenter(DiscoverFragment.this, getActivity());
        }

        // savedInstanceState is null on a fresh start; what restoreInstanceState does with null is
        // up to the presenter.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.tab_discover));
        // setTitle runs first so the toolbar's title TextView exists as a child by the time this
        // loop looks for it. Each TextView child gets the demibold font loaded from the assets
        // folder, the file name coming from a string resource. A font is created from the asset
        // again for each match.
        int count = mToolbar.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        mLayoutEditProfile = view.findViewById(R.id.layout_edit_profile);
        mTextViewEditProfile = view.findViewById(R.id.text_view_edit_profile);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // Each section layout holds child views with the same ids (text_view_title, btn_see_all,
        // recycler_view), so the lookup is scoped to that section's container; a lookup from the
        // root view would return the first section's child for all four.
        mLinearLayoutEvents = view.findViewById(R.id.layout_events);
        mTextViewEventsTitle = mLinearLayoutEvents.findViewById(R.id.text_view_title);
        mButtonEventsSeeAll = mLinearLayoutEvents.findViewById(R.id.btn_see_all);
        mRecyclerViewEvents = mLinearLayoutEvents.findViewById(R.id.recycler_view);

        mLinearLayoutRequests = view.findViewById(R.id.layout_requests);
        mTextViewRequestsTitle = mLinearLayoutRequests.findViewById(R.id.text_view_title);
        mButtonRequestsSeeAll = mLinearLayoutRequests.findViewById(R.id.btn_see_all);
        mRecyclerViewRequests = mLinearLayoutRequests.findViewById(R.id.recycler_view);

        mLinearLayoutParents = view.findViewById(R.id.layout_parents);
        mTextViewParentsTitle = mLinearLayoutParents.findViewById(R.id.text_view_title);
        mButtonParentsSeeAll = mLinearLayoutParents.findViewById(R.id.btn_see_all);
        mRecyclerViewParents = mLinearLayoutParents.findViewById(R.id.recycler_view);

        mLinearLayoutGroups = view.findViewById(R.id.layout_groups);
        mTextViewGroupsTitle = mLinearLayoutGroups.findViewById(R.id.text_view_title);
        mButtonGroupsSeeAll = mLinearLayoutGroups.findViewById(R.id.btn_see_all);
        mRecyclerViewGroups = mLinearLayoutGroups.findViewById(R.id.recycler_view);

        // setViews on the presenter is expected to call back into setViews(User, ...) below with
        // the current data; getData then fetches fresh data, which arrives through updateViews.
        mPresenter.setViews();
        mPresenter.getData();

        return view;
    }

    /**
     * Unregisters in onDestroy to match the registration in onCreate; leaving the fragment
     * registered would keep it reachable from the bus after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread whichever thread posted the event. Only ACTION_DELETE and
     * ACTION_UPDATE are handled; any other action is ignored. The presenter is expected to change
     * its list and then ask this view to refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent eventEvent) {
        Event event = eventEvent.event;
        switch (eventEvent.action) {
            case Constants.ACTION_DELETE:
                mPresenter.removeEvent(event);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateEvent(event);
                break;
            default:
                break;
        }
    }

    /**
     * Same dispatch as onEventEvent for requests: delete removes the request, update replaces it,
     * anything else is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent requestEvent) {
        Request request = requestEvent.request;
        switch (requestEvent.action) {
            case Constants.ACTION_DELETE:
                mPresenter.removeRequest(request);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateRequest(request);
                break;
            default:
                break;
        }
    }

    /**
     * Same dispatch for groups. There is no subscriber for parent (user) changes, so the parents
     * section only changes on a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent groupEvent) {
        Group group = groupEvent.group;
        switch (groupEvent.action) {
            case Constants.ACTION_DELETE:
                mPresenter.removeGroup(group);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateGroup(group);
                break;
            default:
                break;
        }
    }

    /**
     * While this fragment is hidden behind a stacked list page, mIsHidden is expected to be true
     * and the menu is left to that page. Otherwise the menu is cleared first so items from another
     * fragment do not stay next to the Discover search action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mIsHidden) {
            menu.clear();
            inflater.inflate(R.menu.discover, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search action opens SearchActivity; the item is still passed to the superclass, so its
     * handling runs for every item, including search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the address picker started by gotoAddressPage is read. Results for the detail pages
     * (codes 10 to 13) fall into the default branch and are ignored here, and the login page's
     * result goes to the activity, not to this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 15 is the request code used in gotoAddressPage.
                case 15:
                    // A cancelled pick gives a result code other than RESULT_OK and never gets
                    // here; a null Intent is skipped too.
                    if (data != null) {
                        // The picker returns the chosen place as a Parcelable under
                        // "auto_complete_place"; its primary text becomes the address, and
                        // latitude and longitude are passed in that order to updateAddress.
                        AutoCompletePlace autoCompletePlace = data.getParcelableExtra("auto_complete_place");
                        String address = autoCompletePlace.primaryText;
                        double longitude = autoCompletePlace.longitude;
                        double latitude = autoCompletePlace.latitude;
                        mPresenter.updateAddress(address, latitude, longitude);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First binding of the screen, called by the presenter from onCreateView on the calling
     * thread. Unlike updateViews it also sets up the refresh listener, the section titles and the
     * see-all buttons. Each adapter is built once from the lists given on the first call; on later
     * calls the lists passed in are not handed to the adapter, and only notifyDataSetChanged runs,
     * so the presenter has to keep changing the same list objects it passed the first time.
     */
    @Override
    public void setViews(User user, List<Event> events, List<Request> requests, List<User> parents, List<Group> groups) {
        // Guests never see the banner. Because the guest test comes first, user is not
        // dereferenced for a guest, so user may be null only in that case. Example: a logged-in
        // user with address "" sees the banner; one with "Main St" does not.
        if (!MyApplication.getInstance().getIsGuest() && (user.address == null || user.address.isEmpty())) {
            mLayoutEditProfile.setVisibility(View.VISIBLE);
        } else {
            mLayoutEditProfile.setVisibility(View.GONE);
        }
        // The click listener is set whether or not the banner is visible; tapping it asks the
        // presenter to start address editing, which ends in gotoAddressPage.
        mTextViewEditProfile.setOnClickListener(v -> mPresenter.editAddress());

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // A pull to refresh runs the same load as the initial one; the presenter is expected to
        // stop the indicator through stopRefreshingSwipeRefreshLayout.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getData());

        mTextViewEventsTitle.setText(getString(R.string.discover_title_events));
        mTextViewRequestsTitle.setText(getString(R.string.discover_title_requests));
        mTextViewParentsTitle.setText(getString(R.string.discover_title_parents));
        mTextViewGroupsTitle.setText(getString(R.string.discover_title_groups));

        // The see-all buttons are made visible here because the shared section layout may hide
        // them by default.
        mButtonEventsSeeAll.setVisibility(View.VISIBLE);
        mButtonRequestsSeeAll.setVisibility(View.VISIBLE);
        mButtonParentsSeeAll.setVisibility(View.VISIBLE);
        mButtonGroupsSeeAll.setVisibility(View.VISIBLE);

        mButtonEventsSeeAll.setOnClickListener(v -> mPresenter.clickAllEvents());
        mButtonRequestsSeeAll.setOnClickListener(v -> mPresenter.clickAllRequests());
        mButtonParentsSeeAll.setOnClickListener(v -> mPresenter.clickAllParents());
        mButtonGroupsSeeAll.setOnClickListener(v -> mPresenter.clickAllGroups());

        // Adding the item decoration only inside this first-time branch keeps the spacing from
        // being added again on each call, since decorations on a RecyclerView stack.
        if (mAdapterEvents == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            // Horizontal, not reversed: items scroll left to right.
            mRecyclerViewEvents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewEvents.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
            // The adapter reports list positions only; the presenter turns a position into an item
            // using its own list, which is why both must refer to the same list object.
            mAdapterEvents = new DiscoverEventRecyclerViewAdapter(getContext(), events, new DiscoverEventRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    mPresenter.clickEvent(position);
                }

                @Override
                public void onClickBookmark(int position) {
                    // Bookmarking is gated in three steps: a guest is asked to register, a
                    // logged-in user whose isVerified is 0 is asked to verify their email, and
                    // only then does the presenter bookmark. Opening an event (onClick) has no
                    // such gate.
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.bookmarkEvent(position);
                    }
                }
            });
            mRecyclerViewEvents.setAdapter(mAdapterEvents);
        } else {
            mAdapterEvents.notifyDataSetChanged();
        }

        if (mAdapterRequests == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            mRecyclerViewRequests.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewRequests.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
            // Requests have a single click action and no gate, so a guest can open them.
            mAdapterRequests = new DiscoverRequestRecyclerViewAdapter(getContext(), requests, position -> mPresenter.clickRequest(position));
            mRecyclerViewRequests.setAdapter(mAdapterRequests);
        } else {
            mAdapterRequests.notifyDataSetChanged();
        }

        if (mAdapterParents == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            mRecyclerViewParents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewParents.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
            // Both parent actions, opening a profile and saying hi, go through the same guest and
            // verification checks as event bookmarks.
            mAdapterParents = new DiscoverParentRecyclerViewAdapter(getContext(), parents, new DiscoverParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.clickParent(position);
                    }
                }

                // A permitted "hi" goes to the presenter, which is expected to end in gotoChatPage
                // with the chosen parent.
                @Override
                public void onClickHi(int position) {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                        popUpVerifyDialog();
                    } else {
                        mPresenter.clickHiParent(position);
                    }
                }
            });
            mRecyclerViewParents.setAdapter(mAdapterParents);
        } else {
            mAdapterParents.notifyDataSetChanged();
        }

        if (mAdapterGroups == null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
            mRecyclerViewGroups.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewGroups.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
            // Groups, like requests, can be opened by anyone, guests included.
            mAdapterGroups = new DiscoverGroupRecyclerViewAdapter(getContext(), groups, position -> mPresenter.clickGroup(position));
            mRecyclerViewGroups.setAdapter(mAdapterGroups);
        } else {
            mAdapterGroups.notifyDataSetChanged();
        }
    }

    /**
     * Rebinding after a load. It can be called from a background thread, so the work is posted to
     * the UI thread, and it is skipped when the fragment is no longer attached to an activity,
     * where getResources and getString would fail. Titles, see-all buttons and the refresh
     * listener are left as setViews set them.
     */
    @Override
    public void updateViews(User user, List<Event> events, List<Request> requests, List<User> parents, List<Group> groups) {
        // Checked once on the calling thread; the fragment could be detached again before the
        // posted work runs.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Same banner rule as in setViews: shown only for a non-guest whose address is
                // null or empty.
                if (!MyApplication.getInstance().getIsGuest() && (user.address == null || user.address.isEmpty())) {
                    mLayoutEditProfile.setVisibility(View.VISIBLE);
                } else {
                    mLayoutEditProfile.setVisibility(View.GONE);
                }
                mTextViewEditProfile.setOnClickListener(v -> mPresenter.editAddress());

                // If setViews already ran, this and the three branches below only call
                // notifyDataSetChanged, so the lists passed to this call are not used; the
                // adapters keep showing the lists they were built with.
                if (mAdapterEvents == null) {
                    int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewEvents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewEvents.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
                    mAdapterEvents = new DiscoverEventRecyclerViewAdapter(getContext(), events, new DiscoverEventRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            mPresenter.clickEvent(position);
                        }

                        @Override
                        public void onClickBookmark(int position) {
                            if (MyApplication.getInstance().getIsGuest()) {
                                popUpRegisterDialog();
                            } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                popUpVerifyDialog();
                            } else {
                                mPresenter.bookmarkEvent(position);
                            }
                        }
                    });
                    mRecyclerViewEvents.setAdapter(mAdapterEvents);
                } else {
                    mAdapterEvents.notifyDataSetChanged();
                }

                if (mAdapterRequests == null) {
                    int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewRequests.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewRequests.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
                    mAdapterRequests = new DiscoverRequestRecyclerViewAdapter(getContext(), requests, position -> mPresenter.clickRequest(position));
                    mRecyclerViewRequests.setAdapter(mAdapterRequests);
                } else {
                    mAdapterRequests.notifyDataSetChanged();
                }

                if (mAdapterParents == null) {
                    int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewParents.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewParents.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
                    mAdapterParents = new DiscoverParentRecyclerViewAdapter(getContext(), parents, new DiscoverParentRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            if (MyApplication.getInstance().getIsGuest()) {
                                popUpRegisterDialog();
                            } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                popUpVerifyDialog();
                            } else {
                                mPresenter.clickParent(position);
                            }
                        }

                        @Override
                        public void onClickHi(int position) {
                            if (MyApplication.getInstance().getIsGuest()) {
                                popUpRegisterDialog();
                            } else if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                popUpVerifyDialog();
                            } else {
                                mPresenter.clickHiParent(position);
                            }
                        }
                    });
                    mRecyclerViewParents.setAdapter(mAdapterParents);
                } else {
                    mAdapterParents.notifyDataSetChanged();
                }

                if (mAdapterGroups == null) {
                    int spacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    int halfSpacing = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    mRecyclerViewGroups.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerViewGroups.addItemDecoration(new LinearSpacingItemDecoration(halfSpacing, 0, halfSpacing, 0, spacing, spacing, true, true));
                    mAdapterGroups = new DiscoverGroupRecyclerViewAdapter(getContext(), groups, position -> mPresenter.clickGroup(position));
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);
                } else {
                    mAdapterGroups.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Redraws all four lists from their current contents, from any thread. It expects all four
     * adapters to exist already, built by setViews or updateViews, so it must not be called before
     * one of them has run.
     */
    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAdapterEvents.notifyDataSetChanged();
                mAdapterRequests.notifyDataSetChanged();
                mAdapterParents.notifyDataSetChanged();
                mAdapterGroups.notifyDataSetChanged();
            });
        }
    }

    /**
     * Shows the pull-to-refresh spinner from any thread; the null check covers a call made before
     * onCreateView has found the layout.
     */
    @Override
    public void startRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Hides the spinner; the same thread posting and null check as
     * startRefreshingSwipeRefreshLayout apply.
     */
    @Override
    public void stopRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Opens the full event list inside this screen rather than as a new activity. The tag lookup
     * stops a second copy from being stacked when "see all" is tapped twice; if a copy exists,
     * nothing happens.
     */
    @Override
    public void gotoEventsPage() {
        EventListFragment eventListFragment = (EventListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("discover_events_fragment");
        if (eventListFragment == null) {
            eventListFragment = EventListFragment.newInstance();
            // The list fragment is added to discover_fragment_container and this fragment is
            // hidden, not replaced, so its views and adapters survive. addToBackStack lets Back
            // undo the transaction, which removes the list and shows Discover again with the
            // reverse slide animations.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).add(R.id.discover_fragment_container, eventListFragment, "discover_events_fragment").hide(DiscoverFragment.this).addToBackStack(null).commit();
            // The presenter binds itself to the new fragment and is configured right after commit;
            // commit is asynchronous, so this runs before the fragment's own views are created.
            EventListPresenter eventListPresenter = new EventListPresenter(eventListFragment, getContext());
            // Arguments after the title: false, true, an empty keyword and 0, the same values
            // gotoEventsPage(String) puts under is_user, is_filter, keyword and user_id.
            eventListPresenter.initData(getString(R.string.event_list_title), false, true, "", 0);
        }
    }

    /**
     * Search variant: opens the event list as a separate activity, and the search text travels as
     * the page title, not as the keyword, which stays empty.
     */
    @Override
    public void gotoEventsPage(String search) {
        Intent intent = new Intent(getActivity(), EventListActivity.class);
        intent.putExtra("title", search);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", "");
        intent.putExtra("user_id", 0);

        startActivity(intent);
    }

    /**
     * Same stack-over-Discover pattern as gotoEventsPage, under the tag
     * "discover_requests_fragment", with the request list title.
     */
    @Override
    public void gotoRequestsPage() {
        RequestListFragment requestListFragment = (RequestListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("discover_requests_fragment");
        if (requestListFragment == null) {
            requestListFragment = RequestListFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).add(R.id.discover_fragment_container, requestListFragment, "discover_requests_fragment").hide(DiscoverFragment.this).addToBackStack(null).commit();
            RequestListPresenter requestListPresenter = new RequestListPresenter(requestListFragment, getContext());
            requestListPresenter.initData(getString(R.string.request_list_title), false, true, "", 0);
        }
    }

    @Override
    public void gotoRequestsPage(String search) {
        Intent intent = new Intent(getActivity(), RequestListActivity.class);
        intent.putExtra("title", search);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", "");
        intent.putExtra("user_id", 0);

        startActivity(intent);
    }

    /**
     * Same pattern under "discover_parents_fragment"; the parent presenter's initData takes one
     * flag fewer than the event and request ones.
     */
    @Override
    public void gotoParentsPage() {
        ParentListFragment parentListFragment = (ParentListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("discover_parents_fragment");
        if (parentListFragment == null) {
            parentListFragment = ParentListFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).add(R.id.discover_fragment_container, parentListFragment, "discover_parents_fragment").hide(DiscoverFragment.this).addToBackStack(null).commit();
            ParentListPresenter parentListPresenter = new ParentListPresenter(parentListFragment, getContext());
            parentListPresenter.initData(getString(R.string.parent_list_title), true, "", 0);
        }
    }

    @Override
    public void gotoParentsPage(String search) {
        Intent intent = new Intent(getActivity(), ParentListActivity.class);
        intent.putExtra("title", search);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", "");
        intent.putExtra("user_id", 0);

        startActivity(intent);
    }

    /**
     * Same pattern under "discover_groups_fragment"; the group presenter's initData takes only a
     * title, an empty keyword and 0.
     */
    @Override
    public void gotoGroupsPage() {
        GroupListFragment groupListFragment = (GroupListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("discover_groups_fragment");
        if (groupListFragment == null) {
            groupListFragment = GroupListFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).add(R.id.discover_fragment_container, groupListFragment, "discover_groups_fragment").hide(DiscoverFragment.this).addToBackStack(null).commit();
            GroupListPresenter groupListPresenter = new GroupListPresenter(groupListFragment, getContext());
            groupListPresenter.initData(getString(R.string.group_list_title), "", 0);
        }
    }

    /**
     * Unlike the other search variants, the group list activity gets no is_user or is_filter
     * extras.
     */
    @Override
    public void gotoGroupsPage(String search) {
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        intent.putExtra("title", search);
        intent.putExtra("keyword", "");
        intent.putExtra("user_id", 0);

        startActivity(intent);
    }

    /**
     * Detail pages are opened for a result with codes 10 to 13, but onActivityResult handles none
     * of these codes, so any result they return is dropped here.
     */
    @Override
    public void gotoEventPage(int eventId) {
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("eventId", eventId);
        startActivityForResult(intent, 10);
    }

    /**
     * Only the request's id is passed; the detail page gets everything else from the id.
     */
    @Override
    public void gotoRequestPage(Request request) {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);
    }

    /**
     * Passes the parent's id under "parent_id".
     */
    @Override
    public void gotoParentPage(User parent) {
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        intent.putExtra("parent_id", parent.id);
        startActivityForResult(intent, 12);
    }

    /**
     * Passes the group's id under "group_id".
     */
    @Override
    public void gotoGroupPage(Group group) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("group_id", group.id);
        startActivityForResult(intent, 13);
    }

    /**
     * The whole User object is put in the Intent as "other", so User must be Parcelable or
     * Serializable; no result is expected.
     */
    @Override
    public void gotoChatPage(User other) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("other", other);
        startActivity(intent);
    }

    /**
     * Started on the hosting activity with request code 1, so the login result is delivered to
     * that activity's onActivityResult, not to this fragment's.
     */
    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Confirms that a verification email went to the given address. It may be called off the main
     * thread, so it is posted to the UI thread and skipped when detached.
     */
    @Override
    public void popUpCheckEmailDialog(String email) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                // Single-button dialog: the message string is a format with one placeholder filled
                // with the email, and OK only dismisses.
                Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.register_dialog_title), String.format(getString(R.string.register_dialog_message), email), getString(R.string.ok), view -> {
                    dialog.dismiss();
                });
            });
        }
    }

    /**
     * Opens the place picker; its result is handled in onActivityResult under code 15 and passed
     * to presenter.updateAddress.
     */
    @Override
    public void gotoAddressPage() {
        Intent addressIntent = new Intent(getActivity(), PlaceActivity.class);
        startActivityForResult(addressIntent, 15);
    }

    /**
     * Shown when a guest tries a gated action. It is only called from adapter click listeners,
     * which run on the main thread, so unlike the contract dialogs it posts nothing and does not
     * check that the fragment is attached.
     */
    private void popUpRegisterDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        // Two choices: "later" only closes the dialog, "sign up" closes it and then lets the
        // presenter start registration, which can lead to gotoLoginRegisterPage.
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.map_register_dialog_title), getString(R.string.map_register_dialog_message), getString(R.string.later), getString(R.string.sign_up), view -> {
            dialog.dismiss();
        }, view -> {
            dialog.dismiss();
            mPresenter.clickRegister();
        });
    }

    /**
     * Shown when a logged-in user whose isVerified is 0 tries a gated action; like
     * popUpRegisterDialog it is called only from click listeners on the main thread.
     */
    private void popUpVerifyDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        // OK only closes; the resend choice closes the dialog before asking the presenter to send
        // the verification email again, which can then lead to popUpCheckEmailDialog.
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.map_verify_dialog_title), getString(R.string.map_verify_dialog_message), getString(R.string.ok), getString(R.string.action_resend_email), view -> {
            dialog.dismiss();
        }, view -> {
            dialog.dismiss();
            mPresenter.resendVerifyEmail();
        });
    }
}
