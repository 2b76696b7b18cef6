/*
 * Shows a list of events in a recycler view with pull-to-refresh and an empty-state layout, as the
 * view side of the contract. On view creation it builds the presenter if none is set, restores the
 * presenter's state and wires up the widgets, then has the presenter call back into setViews with
 * the shared event list. The first load starts when the enter animation ends, or at once when
 * there is none. Event changes from the EventBus and results from the filter screen go to the
 * presenter, and presenter callbacks that may arrive off the main thread are posted to the UI
 * thread.
 */
package com.dalterel.babydating.app.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.EventRecyclerViewAdapter;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventListFragment extends BaseFragment<EventListContract.Presenter> implements EventListContract.View {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private SupportEmptyRecyclerView mRecyclerView;
    /**
     * Kept so the scroll listener added in setViews can read the item count and the last visible
     * position.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Created on the first setViews call around the presenter's list and null until then, so
     * notifyRecyclerViewAdapter relies on setViews having run first.
     */
    private EventRecyclerViewAdapter mAdapter;

    public static EventListFragment newInstance() {
        EventListFragment instance = new EventListFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    public EventListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so the subscription follows the
        // fragment's life rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The presenter's constructor also hands itself to this view through setPresenter, and an
        // existing presenter is kept when the view is recreated.
        if (mPresenter == null)
            mPresenter = new EventListPresenter(this, getActivity());

        // With a null bundle the presenter keeps its current state; with a saved one it resets the
        // list, the filter and paging.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_event_list, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.event_list_title));
        // Applies the demibold font asset to each TextView child of the toolbar.
        int number = mToolbar.getChildCount();
        for (int i = 0; i < number; i++) {
            View v = mToolbar.getChildAt(i);

            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" +getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        mLayoutEmpty = view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = view.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // Must come after the recycler view, layout manager and empty texts are set up, since the
        // presenter calls back into setViews, which uses all of them.
        mPresenter.setViews();

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // A nextAnim of 0 means there is no animation resource, so the first load starts right
        // away; otherwise it waits for the animation to finish.
        if (nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only an entering animation triggers the load, and only if the fragment is
                    // still attached when the animation ends.
                    if (enter && getActivity() != null && isAdded())
                        mPresenter.getEvents();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return anim;
        } else {
            if (getActivity() != null && isAdded())
                mPresenter.getEvents();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the presenter edits the list on the same thread the adapter
     * reads it from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent eventEvent) {

        Event e = eventEvent.event;

        // 1 = created, 2 = deleted, 3 = updated
        switch (eventEvent.action) {
            case Constants.ACTION_ADD:
                mPresenter.addEvent(e);
                break;
            case Constants.ACTION_DELETE:
                mPresenter.deleteEvent(e);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateEvent(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // Request codes match the ones used below: 10 from gotoEventPage needs no action here,
            // and 4 from gotoFilterPage carries the chosen filter.
            switch (requestCode) {
                case 10:
                    break;
                case 4:
                    if (data != null) {
                        FilterEvent filter = data.getParcelableExtra("filter");
                        mPresenter.updateFilter(filter);

                        // The stored filter only takes effect on the next request, so the list is
                        // reloaded from page 1 right after storing it.
                        mPresenter.getEvents();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // While the fragment is not hidden, any existing menu items are removed, and the filter
        // action is added only when the presenter's isFilter flag is set.
        if (!mIsHidden) {
            menu.clear();

            if (mPresenter.isFilter()) {
                inflater.inflate(R.menu.event_list, menu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_filter:
                mPresenter.clickFilter();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(String keyword, boolean isUser, List<Event> events) {

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // Pulling down reloads the list from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getEvents());

        // In user mode only the empty title is set; in search mode with an empty keyword only the
        // detail is set, so the layout's own title text stays.
        if (isUser) {
            mTextViewEmptyTitle.setText(getString(R.string.empty_profile_hosted_title));
        } else {
            if (keyword.isEmpty()) {
                mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
            } else {
                mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), keyword));
                mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
            }
        }

        // The adapter is built once around the presenter's list, and later calls only notify it,
        // because the presenter edits that same list in place.
        if (mAdapter == null) {
            mAdapter = new EventRecyclerViewAdapter(getContext(), events, position -> mPresenter.clickEvent(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int itemCount = mLinearLayoutManager.getItemCount();

                // Asks for the next page once the last visible position plus 4 exceeds the item
                // count. For example, with 20 items and position 17 visible, 17 + 4 = 21 > 20
                // triggers a load. The presenter ignores these calls while a load is running or
                // after an empty page.
                if (mLinearLayoutManager.findLastVisibleItemPosition() + 4 > itemCount) {
                    mPresenter.loadMoreEvents();
                }
            }
        });
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {

        // Called from network callbacks, so the change is posted to the UI thread and skipped when
        // the fragment is detached; the layout may still be null if the view was never created.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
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
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // The presenter finishes changing the list on the main thread before calling this,
                // so the adapter only ever sees a complete list.
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void gotoFilterPage(Filter filter) {

        Intent i = new Intent(getActivity(), FilterActivity.class);
        i.putExtra("filter", filter);
        startActivityForResult(i, 4);
    }

    @Override
    public void gotoEventPage(int id) {

        Intent i = new Intent(getActivity(), EventActivity.class);
        i.putExtra("eventId", id);
        // Only the id is passed, because the presenter caches the full event before calling this.
        startActivityForResult(i, 10);
    }
}
