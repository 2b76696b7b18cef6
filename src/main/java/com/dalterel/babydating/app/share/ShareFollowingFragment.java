/*
 * Shows a scrollable, selectable list of followed parents inside the share screen, built the same
 * way as the chat list. It creates its presenter, lets it restore state, binds the parent and
 * selected-user lists to an adapter and fetches the first page. Row clicks go back to the
 * presenter by position, and scrolling near the end requests the next page. Each new selection is
 * turned into user ids for the parent ShareFragment's presenter.
 */
package com.dalterel.babydating.app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.SelectParentRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShareFollowingFragment extends BaseFragment<ShareFollowingContract.Presenter> implements ShareFollowingContract.View {

    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private SupportEmptyRecyclerView mRecyclerView;
    private SelectParentRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    public static ShareFollowingFragment newInstance() {
        ShareFollowingFragment fragment = new ShareFollowingFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is made only when none is set, with the hosting activity as its context.
        if (mPresenter == null) mPresenter = new ShareFollowingPresenter(this, getActivity());
        // Called before setViews and getParents with the saved bundle, which is null on a first
        // creation.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_share_category, container, false);
        mRecyclerView = (SupportEmptyRecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Uses the divider drawable with margins, unlike the chat list's plain divider.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        mRecyclerView.setEmptyView(mLayoutEmpty);
        mPresenter.setViews();
        mPresenter.getParents();
        return view;
    }

    @Override
    public void setViews(List<User> parent, List<User> select) {
        if (mAdapter == null) {
            // Clicks pass only the row position to clickParent.
            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parent, select, position -> mPresenter.clickParent(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the list is scrolled close to its end
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Requests more when fewer than four rows remain past the last visible one. With
                // 30 rows, last visible index 26 gives 30, not above 30, so nothing happens; index
                // 27 gives 31 and calls loadMoreParents on each such scroll event.
                if ((lastVisibleItem + 4) > totalItemCount) {
                    mPresenter.loadMoreParents();
                }
            }
        });
    }

    @Override
    public void updateViews(List<User> parent, List<User> select) {
        if (mAdapter == null) {
            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parent, select, position -> mPresenter.clickParent(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // Runs the refresh on the UI thread, and skips it when the fragment has no activity or is
        // not added.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void updateUserIds(List<User> selected) {
        // The selection arrives as User objects; only their ids go up, in the same order.
        List<Integer> userIds = new ArrayList<>();
        for (User user : selected) userIds.add(user.id);

        // Without a parent fragment the ids are dropped. Otherwise the parent is cast to
        // ShareFragment and its presenter to ShareContract.Presenter.
        if (getParentFragment() != null) {
            ShareFragment parentFragment = (ShareFragment) getParentFragment();
            ShareContract.Presenter presenter = (ShareContract.Presenter) parentFragment.mPresenter;
            presenter.updateUserIds(userIds);
        }
    }

}
