/*
 * Shows the user's bookmarked events and bookmarked requests in one RecyclerView, switching
 * between them with two radio buttons, and leaves all data work to
 * ProfileCategoryBookmarksPresenter. onCreateView builds the presenter, restores its state, binds
 * the views and then calls the presenter's setViews, which calls back into this fragment's
 * setViews with the presenter's own lists. The adapters keep those list instances, so later
 * changes show once notifyRecyclerViewAdapter runs. onResume reloads page one of both lists,
 * scrolling near the bottom asks for the next page of the checked tab, and EventBus messages from
 * other screens add, update or remove items.
 */
package com.dalterel.babydating.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.EventRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.RequestRecyclerViewAdapter;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.MyLinearLayoutManager;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileCategoryBookmarksFragment extends BaseFragment<ProfileCategoryBookmarksContract.Presenter> implements ProfileCategoryBookmarksContract.View {

    private NestedScrollView mScrollView;
    private RadioButton mRadioButtonEvents;
    private RadioButton mRadioButtonRequests;
    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;

    /**
     * Kept as a field so the scroll listener can read the item count and the last visible
     * position.
     */
    private MyLinearLayoutManager mLinearLayoutManager;
    /**
     * Both adapters are built in setViews over the presenter's lists and swapped into the single
     * RecyclerView when the tab changes, so switching tabs reuses them instead of building new
     * ones.
     */
    private EventRecyclerViewAdapter mAdapterEvent;
    private RequestRecyclerViewAdapter mAdapterRequest;

    /**
     * The argument bundle is empty; nothing in this class reads from it.
     */
    public static ProfileCategoryBookmarksFragment newInstance() {
        ProfileCategoryBookmarksFragment fragment = new ProfileCategoryBookmarksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered from onCreate until onDestroy, so bookmark changes made while another screen
        // is on top still reach the presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built once and reused if the view is recreated. It must exist and be
        // restored before setViews below, because restoreInstanceState creates the lists that the
        // adapters will hold.
        if (mPresenter == null) {
            mPresenter = new ProfileCategoryBookmarksPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_profile_category_bookmarks, container, false);
        mScrollView = root.findViewById(R.id.scroll_view);
        mRadioButtonEvents = root.findViewById(R.id.btn_left);
        mRadioButtonRequests = root.findViewById(R.id.btn_right);
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mLayoutEmpty = root.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = root.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = root.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        // The RecyclerView shows mLayoutEmpty when the attached adapter has no items; the texts
        // inside it are set per tab.
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // Calls back into this fragment's setViews(List, List), so the view bindings above must
        // already be done.
        mPresenter.setViews();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page one of both lists and replaces what was shown, so items
        // changed on the event or request screen appear after returning.
        mPresenter.getEvents();
        mPresenter.getRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the presenter changes its lists on the thread the adapters
     * read them on. Delete and unbookmark both remove the event from this list, bookmark inserts
     * it at the top, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent event) {
        com.dalterel.babydating.models.Event eventModel = event.event;
        switch (event.action){
            case Constants.ACTION_DELETE:
                mPresenter.deleteEvent(eventModel);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateEvent(eventModel);
                break;
            case Constants.ACTION_BOOKMARK:
                mPresenter.addEvent(eventModel);
                break;
            case Constants.ACTION_UNBOOKMARK:
                mPresenter.deleteEvent(eventModel);
                break;
            default:
                break;
        }
    }

    /**
     * Same action mapping as onEventEvent, applied to the requests list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent event) {
        com.dalterel.babydating.models.Request requestModel = event.request;
        switch (event.action){
            case Constants.ACTION_DELETE:
                mPresenter.deleteRequest(requestModel);
                break;
            case Constants.ACTION_UPDATE:
                mPresenter.updateRequest(requestModel);
                break;
            case Constants.ACTION_BOOKMARK:
                mPresenter.addRequest(requestModel);
                break;
            case Constants.ACTION_UNBOOKMARK:
                mPresenter.deleteRequest(requestModel);
                break;
            default:
                break;
        }
    }

    @Override
    public void setViews(List<com.dalterel.babydating.models.Event> events, List<com.dalterel.babydating.models.Request> requests) {
        mRadioButtonEvents.setText(getString(R.string.profile_tab_segment_events));
        mRadioButtonRequests.setText(getString(R.string.profile_tab_segment_requests));
        // Both adapters take the presenter's lists themselves, so the presenter's clear, add and
        // remove calls change what they show; a click passes the adapter position back for the
        // presenter to look up the item.
        mAdapterEvent = new EventRecyclerViewAdapter(getContext(), events, position -> mPresenter.clickEvent(position));
        mAdapterRequest = new RequestRecyclerViewAdapter(getContext(), requests, position -> mPresenter.clickRequest(position));
        // Each tab's listener acts only on becoming checked: it sets that tab's empty-state texts
        // and attaches that tab's adapter.
        mRadioButtonEvents.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mTextViewEmptyTitle.setText(getString(R.string.empty_bookmark_event_title));
                mTextViewEmptyDetail.setText(getString(R.string.empty_bookmark_event_detail));

                if (mAdapterEvent == null) {
                    mAdapterEvent = new EventRecyclerViewAdapter(getContext(), events, position -> mPresenter.clickEvent(position));
                    mRecyclerView.setAdapter(mAdapterEvent);
                }
                else
                    mRecyclerView.setAdapter(mAdapterEvent);
            }
        });

        mRadioButtonRequests.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mTextViewEmptyTitle.setText(getString(R.string.empty_bookmark_request_title));
                mTextViewEmptyDetail.setText(getString(R.string.empty_bookmark_request_detail));

                if (mAdapterRequest == null) {
                    mAdapterRequest = new RequestRecyclerViewAdapter(getContext(), requests, position -> mPresenter.clickRequest(position));
                    mRecyclerView.setAdapter(mAdapterRequest);
                }
                else
                    mRecyclerView.setAdapter(mAdapterRequest);
            }
        });
        // When this changes the checked state, the events listener above runs and attaches the
        // events adapter, making events the starting tab.
        mRadioButtonEvents.setChecked(true);

        // Load the next page when scrolled down near the end of the list
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The last child of the scroll view is its content; if there is none, the check is
            // skipped.
            if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                // True when scrolled to the bottom while moving down: with content 3000 px tall
                // and a 1000 px scroll view, scrollY must reach 2000 and be larger than the
                // previous value.
                if (scrollY >= nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight() &&
                        scrollY > oldScrollY) {
                    int visibleItemCount = mLinearLayoutManager.getItemCount();
                    int pastVisibleItems = mLinearLayoutManager.findLastVisibleItemPosition();

                    // Loads when within four items of the end: with 20 items, a last visible
                    // position of 17 gives 21 > 20 and loads, while 15 gives 19 and does not. Only
                    // the checked tab loads more, and the presenter ignores the call while a page
                    // is loading or after an empty page.
                    if (pastVisibleItems + 4 > visibleItemCount) {
                        if (mRadioButtonEvents.isChecked())
                            mPresenter.loadMoreEvents();
                        if (mRadioButtonRequests.isChecked())
                            mPresenter.loadMoreRequests();
                    }
                }
            }
        });
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Skipped once the fragment is detached, when getActivity is null. Both adapters are
        // notified because either list may have changed.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mAdapterEvent != null) {
                    mAdapterEvent.notifyDataSetChanged();
                }
                if (mAdapterRequest != null) {
                    mAdapterRequest.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void gotoEventPage(int eventId) {
        Intent intent = new Intent(getActivity(), EventActivity.class);
        // Only the id travels in the intent, under the key eventId; the request page uses
        // request_id, and each key must match what its target activity reads.
        intent.putExtra("eventId", eventId);
        startActivityForResult(intent, 10);
    }

    @Override
    public void gotoRequestPage(com.dalterel.babydating.models.Request request) {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);
    }
}
