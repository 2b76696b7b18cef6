/*
 * Shows search results in four sections (events, requests, parents and groups) under a toolbar
 * that holds an always-expanded search field, and turns user actions into calls on a
 * SearchContract presenter. onCreateView creates or reuses the presenter, restores its state,
 * binds every view and then asks the presenter to populate them. After that, data comes back
 * through the contract methods: setViews builds the adapters, and updateViews, the refresh methods
 * and notifyRecyclerViewAdapter refresh them from any thread. Typing in the search field calls
 * presenter filter or clear, taps call presenter click methods, and the goto methods open the
 * matching screens. Adapters are created once and keep the lists they were first given, so later
 * result lists only show up if they are those same list objects, changed in place.
 */
package com.dalterel.babydating.app.search;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.SearchEventRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SearchGroupRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SearchParentRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SearchRequestRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.group.GroupListActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.parent.ParentListActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.request.RequestListActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyLinearLayoutManager;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.List;

public class SearchFragment extends BaseFragment<SearchContract.Presenter> implements SearchContract.View {

    /**
     * Assigned only in onCreateOptionsMenu, so it stays null until the options menu has been
     * built.
     */
    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextViewEventsTitle;
    private TextView mTextViewRequestsTitle;
    private TextView mTextViewParentsTitle;
    private TextView mTextViewGroupsTitle;
    private RecyclerView mRecyclerViewEvents;
    private RecyclerView mRecyclerViewRequests;
    private RecyclerView mRecyclerViewParents;
    private RecyclerView mRecyclerViewGroups;
    /**
     * The four adapters are created lazily by whichever of setViews or updateViews runs first,
     * then reused. Later calls only notify them and ignore the lists passed in.
     */
    private SearchEventRecyclerViewAdapter mAdapterEvents;
    private SearchRequestRecyclerViewAdapter mAdapterRequests;
    private SearchParentRecyclerViewAdapter mAdapterParents;
    private SearchGroupRecyclerViewAdapter mAdapterGroups;
    /**
     * Holds the "no results" message. It is shown only when all four sections are empty and the
     * keyword is not empty.
     */
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private LinearLayout mLinearLayoutEvents;
    private LinearLayout mLinearLayoutRequests;
    private LinearLayout mLinearLayoutParents;
    private LinearLayout mLinearLayoutGroups;
    private Button mButtonEventsSeeAll;
    private Button mButtonRequestsSeeAll;
    private Button mButtonParentsSeeAll;
    private Button mButtonGroupsSeeAll;

    /**
     * Attaches an empty argument bundle. No argument is read anywhere in this class.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // Fragment Life Cycle
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated on the same fragment instance, the existing presenter is kept
        // instead of being replaced.
        if (mPresenter == null) {
            mPresenter = new SearchPresenter(this, getActivity());
        }

        // Restored before any view exists, so state such as the last keyword is in place when
        // setViews populates the screen. On first creation the bundle is null.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Clears the toolbar title so the expanded search field takes the toolbar's space.
        mToolbar.setTitle(null);
        // Applies the demibold asset font to every TextView that is a child of the toolbar at this
        // moment. Views added to the toolbar later are not restyled.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(
                        Typeface.createFromAsset(getActivity().getAssets(),
                                "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_back);

        // Swipe Refresh Layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Layout Events
        mLinearLayoutEvents = (LinearLayout) view.findViewById(R.id.layout_events);
        // Every section layout uses the same child ids, so each lookup is scoped to its own
        // section. Searching from the root view would return the events section's views each time.
        mTextViewEventsTitle = (TextView) mLinearLayoutEvents.findViewById(R.id.text_view_title);
        mRecyclerViewEvents = (RecyclerView) mLinearLayoutEvents.findViewById(R.id.recycler_view);
        mButtonEventsSeeAll = (Button) mLinearLayoutEvents.findViewById(R.id.btn_see_all);

        // Layout Requests
        mLinearLayoutRequests = (LinearLayout) view.findViewById(R.id.layout_requests);
        mTextViewRequestsTitle = (TextView) mLinearLayoutRequests.findViewById(R.id.text_view_title);
        mRecyclerViewRequests = (RecyclerView) mLinearLayoutRequests.findViewById(R.id.recycler_view);
        mButtonRequestsSeeAll = (Button) mLinearLayoutRequests.findViewById(R.id.btn_see_all);

        // Layout Parents
        mLinearLayoutParents = (LinearLayout) view.findViewById(R.id.layout_parents);
        mTextViewParentsTitle = (TextView) mLinearLayoutParents.findViewById(R.id.text_view_title);
        mRecyclerViewParents = (RecyclerView) mLinearLayoutParents.findViewById(R.id.recycler_view);
        mButtonParentsSeeAll = (Button) mLinearLayoutParents.findViewById(R.id.btn_see_all);

        // Layout Groups
        mLinearLayoutGroups = (LinearLayout) view.findViewById(R.id.layout_groups);
        mTextViewGroupsTitle = (TextView) mLinearLayoutGroups.findViewById(R.id.text_view_title);
        mRecyclerViewGroups = (RecyclerView) mLinearLayoutGroups.findViewById(R.id.recycler_view);
        mButtonGroupsSeeAll = (Button) mLinearLayoutGroups.findViewById(R.id.btn_see_all);

        // Layout Empty
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        // These two views are looked up from the root, so their ids must be unique in the layout.
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);

        // Called last because populating the screen needs every field above to be bound already.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Both the search view and the menu item below come from the action_search item of the
        // search menu.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // search_src_text is the text field inside the support SearchView. It is restyled here
        // with the app's background, hint, colours, size and font.
        EditText searchPlate = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        searchPlate.setHint(getString(R.string.action_search));
        searchPlate.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        searchPlate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX. Passing
        // the same number as sp would scale it a second time.
        searchPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        searchPlate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_regular)));

        // The live search runs from this watcher on every edit, not from the query listener below.
        searchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty field lands here. Erasing all of "cat" leaves no text, so the
                // presenter clears instead of filtering on an empty string.
                if (s.length() == 0) {
                    mPresenter.clear();
                } else {
                    // Trimming means "  cat " filters on "cat". A field holding only spaces is not
                    // length 0, so it reaches filter with an empty string rather than clear.
                    mPresenter.filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without this the SearchView keeps its default maximum width and does not fill the
        // toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the field to the host activity's searchable configuration through the system
        // SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard by dropping focus, because the watcher has
                // already filtered. Returning true marks the submit as handled so SearchView does
                // not run its default submit action.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves text changes to SearchView's default handling. The actual
                // filtering is done by the TextWatcher.
                return false;
            }
        });

        // Replaces the close button's icon and its click behaviour.
        ImageView mImageView = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

        mImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset is posted so it runs after the current click event. setQuery with
                // false clears the text without submitting it. Clearing the text also passes
                // through the TextWatcher above, which calls clear too.
                mSearchView.post(() -> {
                    mSearchView.setQuery("",false);
                    mPresenter.clear();
                });
            }
        });

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Expands the search field as soon as the menu is built, so the screen opens ready for
        // typing.
        myActionMenuItem.expandActionView();
        // The listener is attached after the expansion above, so that first expansion is not
        // refused. Returning false from either callback vetoes any later expand or collapse, so
        // the item stays open.
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // A collapse request, such as the action view's back arrow, leaves the screen
                // through the activity's back handling instead of folding up the search field.
                getActivity().onBackPressed();
                return false;
            }
        });

        LinearLayout searchEditFrame = (LinearLayout) mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        // Changes the left margin on the edit frame's existing layout params so the search field
        // starts at the toolbar's content edge.
        params.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in onCreateView acts like the system back button. The item is still
        // passed on to the superclass.
        if (item.getItemId() == android.R.id.home){
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // Contract Override
    @Override
    public void setViews(String keyword, List<Event> events, List<Request> requests, List<User> parents, List<Group> groups) {
        // Pull-to-refresh is handed to the presenter. The spinner is started and stopped through
        // the two refresh methods below.
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mPresenter.refresh();
        });

        // The empty message is prepared with the keyword but hidden. For example, keyword "cat" is
        // put into the empty_search_title format string.
        mLayoutEmpty.setVisibility(View.GONE);
        mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), keyword));
        mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));

        // All sections start hidden. updateViews later shows each one only if its adapter has
        // items.
        mLinearLayoutEvents.setVisibility(View.GONE);
        mLinearLayoutRequests.setVisibility(View.GONE);
        mLinearLayoutParents.setVisibility(View.GONE);
        mLinearLayoutGroups.setVisibility(View.GONE);

        mTextViewEventsTitle.setText(getString(R.string.search_title_events));
        mTextViewRequestsTitle.setText(getString(R.string.search_title_requests));
        mTextViewParentsTitle.setText(getString(R.string.search_title_parents));
        mTextViewGroupsTitle.setText(getString(R.string.search_title_groups));

        // Layout manager and divider are added only when the adapter is created, so repeated calls
        // do not stack dividers. The events list given here becomes the adapter's data for the
        // rest of the fragment's life.
        if (mAdapterEvents == null) {
            mRecyclerViewEvents.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewEvents.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapterEvents = new SearchEventRecyclerViewAdapter(getContext(), events, position -> {
                mPresenter.clickEvent(position);
            });
            mRecyclerViewEvents.setAdapter(mAdapterEvents);
        } else {
            mAdapterEvents.notifyDataSetChanged();
        }

        if (mAdapterRequests == null) {
            mRecyclerViewRequests.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewRequests.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapterRequests = new SearchRequestRecyclerViewAdapter(getContext(), requests, position -> {
                mPresenter.clickRequest(position);
            });
            mRecyclerViewRequests.setAdapter(mAdapterRequests);
        } else {
            mAdapterRequests.notifyDataSetChanged();
        }

        if (mAdapterParents == null) {
            mRecyclerViewParents.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewParents.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapterParents = new SearchParentRecyclerViewAdapter(getContext(), parents, new SearchParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    // Parent taps are gated in three steps: guests get the sign-up dialog;
                    // signed-in users whose isVerified is 0 get the verify dialog; only verified
                    // users reach the presenter.
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                            popUpVerifyDialog();
                        } else {
                            mPresenter.clickParent(position);
                        }
                    }
                }

                @Override
                public void onClickHi(int position) {
                    if (MyApplication.getInstance().getIsGuest()) {
                        popUpRegisterDialog();
                    } else {
                        if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                            popUpVerifyDialog();
                        } else {
                            mPresenter.clickHiParent(position);
                        }
                    }
                }
            });
            mRecyclerViewParents.setAdapter(mAdapterParents);
        } else {
            mAdapterParents.notifyDataSetChanged();
        }

        if (mAdapterGroups == null) {
            mRecyclerViewGroups.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerViewGroups.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapterGroups = new SearchGroupRecyclerViewAdapter(getContext(), groups, position -> {
                mPresenter.clickGroup(position);
            });
            mRecyclerViewGroups.setAdapter(mAdapterGroups);
        } else {
            mAdapterGroups.notifyDataSetChanged();
        }

        // Calling setOnClickListener again replaces the earlier listener, so repeated setViews
        // calls leave one handler per button.
        mButtonEventsSeeAll.setOnClickListener(view -> {
            mPresenter.clickAllEvents();
        });

        mButtonRequestsSeeAll.setOnClickListener(view -> {
            mPresenter.clickAllRequests();
        });

        mButtonParentsSeeAll.setOnClickListener(view -> {
            mPresenter.clickAllParents();
        });

        mButtonGroupsSeeAll.setOnClickListener(view -> {
            mPresenter.clickAllGroups();
        });
    }

    @Override
    public void updateViews(String keyword, List<Event> events, List<Request> requests, List<User> parents, List<Group> groups) {
        // Skips the update when the fragment is detached. runOnUiThread lets the presenter call
        // this from a background thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {

                // Reads all four adapters before the null checks below, so setViews must have run
                // first. Counts of 0,0,0,0 show the empty message; counts of 2,0,0,0 hide it.
                mLayoutEmpty.setVisibility(mAdapterEvents.getItemCount() == 0 && mAdapterRequests.getItemCount() == 0 && mAdapterParents.getItemCount() == 0 && mAdapterGroups.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // An empty keyword always hides the empty message, even with no results. After
                // clearing the field the screen stays blank instead of showing a "no results"
                // message for "".
                if (keyword.isEmpty()) {
                    mLayoutEmpty.setVisibility(View.GONE);
                }
                mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), keyword));
                mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));

                // This creation branch repeats setViews. It runs only if this method is the first
                // to build the adapter.
                if (mAdapterEvents == null) {
                    mRecyclerViewEvents.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerViewEvents.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
                    mAdapterEvents = new SearchEventRecyclerViewAdapter(getContext(), events, position -> {
                        mPresenter.clickEvent(position);
                    });
                    mRecyclerViewEvents.setAdapter(mAdapterEvents);
                } else {
                    mAdapterEvents.notifyDataSetChanged();
                }

                if (mAdapterRequests == null) {
                    mRecyclerViewRequests.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerViewRequests.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
                    mAdapterRequests = new SearchRequestRecyclerViewAdapter(getContext(), requests, position -> {
                        mPresenter.clickRequest(position);
                    });
                    mRecyclerViewRequests.setAdapter(mAdapterRequests);
                } else {
                    mAdapterRequests.notifyDataSetChanged();
                }

                if (mAdapterParents == null) {
                    mRecyclerViewParents.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerViewParents.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
                    // Uses the same guest and verification gate for both taps as the parent
                    // adapter built in setViews.
                    mAdapterParents = new SearchParentRecyclerViewAdapter(getContext(), parents, new SearchParentRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClick(int position) {
                            if (MyApplication.getInstance().getIsGuest()) {
                                popUpRegisterDialog();
                            } else {
                                if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                    popUpVerifyDialog();
                                } else {
                                    mPresenter.clickParent(position);
                                }
                            }
                        }

                        @Override
                        public void onClickHi(int position) {
                            if (MyApplication.getInstance().getIsGuest()) {
                                popUpRegisterDialog();
                            } else {
                                if (MyApplication.getInstance().getUser_2().isVerified == 0) {
                                    popUpVerifyDialog();
                                } else {
                                    mPresenter.clickHiParent(position);
                                }
                            }
                        }
                    });
                    mRecyclerViewParents.setAdapter(mAdapterParents);
                } else {
                    mAdapterParents.notifyDataSetChanged();
                }

                if (mAdapterGroups == null) {
                    mRecyclerViewGroups.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    mRecyclerViewGroups.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
                    mAdapterGroups = new SearchGroupRecyclerViewAdapter(getContext(), groups, position -> {
                        mPresenter.clickGroup(position);
                    });
                    mRecyclerViewGroups.setAdapter(mAdapterGroups);
                } else {
                    mAdapterGroups.notifyDataSetChanged();
                }

                // Each section is shown on its own count. For example, 3 events and 0 requests
                // show the events block and hide the requests block.
                mLinearLayoutEvents.setVisibility(mAdapterEvents.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLinearLayoutRequests.setVisibility(mAdapterRequests.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLinearLayoutParents.setVisibility(mAdapterParents.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLinearLayoutGroups.setVisibility(mAdapterGroups.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            });
        }
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // The null check covers calls that arrive before onCreateView has bound the
                // layout.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void stopRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mSwipeRefreshLayout != null) {
                    // Same null guard as above, for a stop call that arrives before the layout
                    // exists.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Refreshes all four lists from the data they already hold. This assumes setViews or
        // updateViews has created every adapter.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAdapterEvents.notifyDataSetChanged();
                mAdapterRequests.notifyDataSetChanged();
                mAdapterParents.notifyDataSetChanged();
                mAdapterGroups.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void gotoEventsPage(String title, String keyword) {
        // Opens the full event list for the current keyword. The is_user, is_filter and user_id
        // extras are fixed values for this entry point.
        Intent intent = new Intent(getActivity(), EventListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", 0);
        startActivity(intent);
    }

    @Override
    public void gotoRequestsPage(String title, String keyword) {
        Intent intent = new Intent(getActivity(), RequestListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", 0);
        startActivity(intent);
    }

    @Override
    public void gotoParentsPage(String title, String keyword) {
        // Uses the same fixed extras as the events and requests pages, with ParentListActivity as
        // the target.
        Intent intent = new Intent(getActivity(), ParentListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", false);
        intent.putExtra("is_filter", true);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", 0);
        startActivity(intent);
    }

    @Override
    public void gotoGroupsPage(String title, String keyword) {
        // Unlike the other three list pages, this sends only title, keyword and user_id, with no
        // is_user or is_filter extras.
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", 0);
        startActivity(intent);
    }

    @Override
    public void gotoEventPage(int eventId) {
        // Receives the id directly under the key "eventId". The request, parent and group pages
        // take a model object and send its id under their own keys.
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("eventId", eventId);
        startActivity(intent);
    }

    @Override
    public void gotoRequestPage(Request request) {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivity(intent);
    }

    @Override
    public void gotoParentPage(User user) {
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        intent.putExtra("parent_id", user.id);
        startActivity(intent);
    }

    @Override
    public void gotoChatPage(User user) {
        // Go to Chat Page
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Passes the whole User as an extra, so User must be Serializable or Parcelable for this
        // putExtra overload to compile.
        intent.putExtra("other", user);
        startActivity(intent);
    }

    @Override
    public void gotoGroupPage(Group group) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("group_id", group.id);
        startActivity(intent);
    }

    // Public Function
    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started through the activity with request code 1, so the result is delivered to the host
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    // Pop up dialog
    @Override
    public void popUpCheckEmailDialog(String email) {
        // Safe to call from any thread. The dialog is built on the UI thread, and only if the
        // fragment is still attached.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                // The email address is put into the register_dialog_message format string. The
                // single OK button just closes the dialog.
                Utilities.popUpAlertDialog(dialog,
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                        getString(R.string.register_dialog_title),
                        String.format(getString(R.string.register_dialog_message), email),
                        getString(R.string.ok),
                        view -> dialog.dismiss());
            });
        }
    }

    /**
     * Called only from the parent-row click handlers. The "later" button closes the dialog; "sign
     * up" closes it and then asks the presenter to start registration.
     */
    private void popUpRegisterDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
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
     * Shown to signed-in users whose isVerified is 0. OK only closes the dialog; the resend button
     * closes it and asks the presenter to send the verification email again.
     */
    private void popUpVerifyDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                getString(R.string.map_verify_dialog_title),
                getString(R.string.map_verify_dialog_message),
                getString(R.string.ok),
                getString(R.string.action_resend_email),
                view -> dialog.dismiss(),
                view -> {
                    dialog.dismiss();
                    mPresenter.resendVerifyEmail();
                });
    }
}
