/*
 * Shows a scrolling list of requests with pull-to-refresh, an empty-state panel, a toolbar with
 * back and optional filter actions, and paging as the user nears the end. The fragment acts as a
 * passive view. onCreateView builds or reuses the presenter, restores its state and has it call
 * back into setViews. The first fetch starts from onCreateAnimation. The presenter owns the
 * request list, and the adapter is built on that same list, so later changes show through
 * notifyRecyclerViewAdapter. Request events on the default EventBus are passed to the presenter,
 * and a result from the filter screen stores the new filter and reloads.
 */
package com.dalterel.babydating.app.request;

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
import com.dalterel.babydating.app.adapters.RequestRecyclerViewAdapter;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type parameter ties the inherited mPresenter field to the list contract; mToolbar and
 * mIsHidden used below are also inherited from BaseFragment.
 */
public class RequestListFragment extends BaseFragment<RequestListContract.Presenter> implements RequestListContract.View {
    /**
     * Always attaches an empty arguments bundle, so the fragment has arguments even though none
     * are read here.
     */
    public static RequestListFragment newInstance() {
        RequestListFragment fragment = new RequestListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private LinearLayoutManager mLinearLayoutManager;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;

    private RequestRecyclerViewAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // life, including while its view is torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter kept from before is reused; a new one registers itself on this view through
        // setPresenter inside its constructor.
        if (mPresenter == null) mPresenter = new RequestListPresenter(this, getActivity());
        // With a null bundle nothing is restored, and the presenter keeps whatever initData or
        // earlier state set up.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_request_list, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.request_list_title));
        // Looks only at direct children of the toolbar for the title TextView, which setTitle
        // above has just created, and gives it the demibold asset font.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (SupportEmptyRecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // Must run after the views above are bound, because the presenter calls straight back into
        // setViews, which writes to the empty texts, the refresh layout and the recycler view.
        mPresenter.setViews();

        return view;
    }

    // Loads the requests once the enter animation has finished, or right away without one
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment may have been removed while the animation ran; the check keeps
                    // a detached fragment from starting a load.
                    if (getActivity() != null && isAdded()) {
                        mPresenter.getRequests();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return animation;
        } else {
            if (getActivity() != null && isAdded()) {
                mPresenter.getRequests();
            }
        }

        // Returning null leaves the transition to the framework default.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the presenter edits its list on the same
     * thread that the adapter reads it on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent event) {
        Request request = event.request;
        switch (event.action) {
            case Constants.ACTION_ADD:
                mPresenter.addRequest(request);
                break;
            case Constants.ACTION_DELETE:
                mPresenter.deleteRequest(request);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateRequest(request);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5 is the request code that gotoFilterPage uses; a cancelled result or missing data
        // leaves the current filter and list as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            if (data != null) {
                FilterRequest filter = (FilterRequest) data.getParcelableExtra("filter");
                // The filter is stored before getRequests so that the reload starts again from
                // page 1 with the new filter.
                mPresenter.updateFilter(filter);
                mPresenter.getRequests();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While hidden, the menu is left untouched; otherwise it is cleared of other screens'
        // items and the filter menu is added only when the presenter is in filter mode.
        if (mIsHidden == false) {
            menu.clear();
            if (mPresenter.isFilter()) {
                inflater.inflate(R.menu.request_list, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow enabled in onCreateView acts as back.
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
    public void setViews(String key, boolean isUser, List<Request> requests) {
        // For a user's own list only the empty title is set. For a search with an empty key, only
        // the detail is set and the title keeps its layout text. A non-empty key is formatted into
        // the empty_search_title string.
        if (isUser) {
            mTextViewEmptyTitle.setText(getString(R.string.empty_profile_requests_title));
        } else {
            if (key.isEmpty()) {
                mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
            } else {
                mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), key));
                mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
            }
        }

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // Pull to refresh reloads from page 1 through the presenter.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getRequests());

        // The adapter is built once on the presenter's list and keeps that reference; a later
        // setViews call only refreshes it.
        if (mAdapter == null) {
            mAdapter = new RequestRecyclerViewAdapter(getContext(), requests, (position) -> {
                mPresenter.clickRequest(position);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int count = mLinearLayoutManager.getItemCount();

                // Asks for the next page when the last visible position plus 4 exceeds the item
                // count. With 20 items, position 17 triggers it (21 > 20) and 16 does not (20). It
                // fires on every scroll event, and repeats are dropped by the presenter's
                // mIsLoading and mIsStop checks.
                if (mLinearLayoutManager.findLastVisibleItemPosition() + 4 > count) {
                    mPresenter.loadMoreRequests();
                }
            }
        });
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        // The presenter calls this from network callbacks, so the change is posted to the UI
        // thread and skipped once the fragment has no activity.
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
                // Redraws every row; used both after a full reload and after an appended page.
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void gotoFilterPage(Filter filter) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        // The presenter's current filter goes under "filter", the same key onActivityResult reads
        // back.
        intent.putExtra("filter", filter);
        startActivityForResult(intent, 5);
    }

    @Override
    public void gotoRequestPage(Request request) {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        // Only the request id is passed; result code 11 is not checked in onActivityResult here.
        startActivityForResult(intent, 11);
    }
}
