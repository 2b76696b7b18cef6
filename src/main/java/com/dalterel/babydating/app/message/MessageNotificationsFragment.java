/*
 * Shows the notification list of the message screen, with paging and pull-to-refresh, and leaves
 * loading, paging and click handling to a presenter. onCreateView creates the presenter if there
 * is none, binds the views, then asks the presenter to push its list through setViews and to fetch
 * the first page. The adapter is built once, with the list the presenter hands over; later changes
 * only call notifyDataSetChanged on it. The refresh-indicator and notify methods may be called
 * from network callbacks, so they switch to the UI thread and do nothing once the fragment is
 * detached. The goto methods open other screens with ids or a group as extras.
 */
package com.dalterel.babydating.app.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.NotificationRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Notification;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

public class MessageNotificationsFragment extends BaseFragment<MessageNotificationsContract.Presenter> implements MessageNotificationsContract.View {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private LinearLayoutManager mLinearLayoutManager;
    private NotificationRecyclerViewAdapter mAdapter;

    /**
     * The arguments bundle is empty; callers get a fragment with arguments set but nothing in
     * them.
     */
    public static MessageNotificationsFragment newInstance(){
        MessageNotificationsFragment fragment = new MessageNotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter set earlier is kept, and so is its list and paging state; only a fresh
        // fragment builds a new one.
        if (mPresenter == null){
            mPresenter = new MessageNotificationsPresenter(this, getActivity());
        }
        // Called before the views exist; with a null bundle the presenter keeps its current state.
        mPresenter.restoreInstanceState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_message_category, container, false);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mLayoutEmpty = rootView.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = rootView.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = rootView.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
        // Registers the empty-state layout with the list, so the texts set in setViews have a
        // place to show when there are no notifications.
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // Order matters: setViews must attach the adapter before getNotifications starts a request
        // whose result triggers notifyRecyclerViewAdapter.
        mPresenter.setViews();
        mPresenter.getNotifications();

        return rootView;
    }

    @Override
    public void setViews(List<Notification> notifications) {
        mTextViewEmptyTitle.setText(getString(R.string.empty_notification_title));
        mTextViewEmptyDetail.setText(getString(R.string.empty_notification_detail));

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // Pull-to-refresh restarts from page one rather than loading the next page.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getNotifications());

        // The adapter's click callback passes only a position, which the presenter resolves
        // against its own list.
        if (mAdapter == null){
            mAdapter = new NotificationRecyclerViewAdapter(getContext(), notifications, (position -> mPresenter.clickNotification(position)));
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
        // Each call adds another listener; they all call loadMoreNotifications, and the
        // presenter's loading flag lets only one request run at a time.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLinearLayoutManager.getItemCount();

                // Load the next page when close to the end of the list
                if(mLinearLayoutManager.findLastVisibleItemPosition() + 4 > totalItemCount) {
                    mPresenter.loadMoreNotifications();
                }
            }
        });

    }

    @Override
    public void updateViews(List<Notification> notifications) {
        // Same adapter handling as setViews, without resetting the empty texts or the refresh
        // listener.
        if (mAdapter == null){
            mAdapter = new NotificationRecyclerViewAdapter(getContext(), notifications, (position -> mPresenter.clickNotification(position)));
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLinearLayoutManager.getItemCount();

                if(mLinearLayoutManager.findLastVisibleItemPosition() + 4 > totalItemCount) {
                    mPresenter.loadMoreNotifications();
                }
            }
        });
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        // isAdded and the activity check keep a late network callback from touching a fragment
        // that has left its activity.
        if (getActivity() != null && isAdded()){
            getActivity().runOnUiThread(() -> {
                // The view may not have been inflated yet, or may already be gone, when this runs.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(true);
            });
        }
    }

    @Override
    public void stopRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()){
            getActivity().runOnUiThread(() -> {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()){
            getActivity().runOnUiThread(() -> {
                // Called after the presenter has changed the list, so the adapter redraws all
                // rows.
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void gotoEventPage(int eventId) {
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("eventId", eventId);
        // Started for a result with its own request code, which is also used for the request and
        // group screens; the chat screen is started without one.
        startActivityForResult(intent, 10);
    }

    @Override
    public void gotoRequestPage(Request request) {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);
    }

    @Override
    public void gotoChatPage(Group group) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The whole group object is passed as an extra, while the other screens receive only an
        // id.
        intent.putExtra("group", group);
        startActivity(intent);
    }

    @Override
    public void gotoGroupPage(Group group) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("group_id", group.id);
        startActivityForResult(intent, 13);
    }
}
