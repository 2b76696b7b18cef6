/*
 * Shows a scrollable, selectable list of chat groups inside the share screen. It creates its
 * presenter, lets it rebuild state, then asks it to bind the lists and fetch the first page. The
 * adapter reports row clicks back to the presenter, and a scroll listener asks for more pages near
 * the end. Each change in selection goes up to the parent ShareFragment's presenter as a list of
 * group ids.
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
import com.dalterel.babydating.app.adapters.SelectChatRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

public class ShareChatsFragment extends BaseFragment<ShareChatsContract.Presenter> implements ShareChatsContract.View {

    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private SupportEmptyRecyclerView mRecyclerView;
    private SelectChatRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    public static ShareChatsFragment newInstance() {
        ShareChatsFragment fragment = new ShareChatsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) mPresenter = new ShareChatsPresenter(this, getActivity());
        // Runs before setViews and getChats because, given a saved bundle, it rebuilds the lists
        // and paging state those calls use; with a null bundle it changes nothing.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_share_category, container, false);
        mRecyclerView = (SupportEmptyRecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, false));
        mRecyclerView.setEmptyView(mLayoutEmpty);
        mPresenter.setViews();
        mPresenter.getChats();
        return view;
    }

    @Override
    public void setViews(List<Group> groups, List<Integer> selects) {
        if (mAdapter == null) {
            // Row clicks come back only as a position, which clickChat uses to index the
            // presenter's own group list.
            mAdapter = new SelectChatRecyclerViewAdapter(getContext(), groups, selects, position -> mPresenter.clickChat(position));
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
                // Asks for more when fewer than four rows lie past the last visible one. With 20
                // rows, last visible index 16 gives 20, not above 20, so nothing happens; index 17
                // gives 21 and calls loadMoreChats. The presenter's loading and stop flags keep
                // repeated scroll events from sending further requests.
                if ((lastVisibleItem + 4) > totalItemCount) {
                    mPresenter.loadMoreChats();
                }
            }
        });
    }

    @Override
    public void updateViews(List<Group> groups, List<Integer> selects) {
        if (mAdapter == null) {
            mAdapter = new SelectChatRecyclerViewAdapter(getContext(), groups, selects, position -> mPresenter.clickChat(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        // The refresh runs on the UI thread and is skipped when the fragment has no activity or is
        // not added.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void updateGroupIds(List<Integer> groupIds) {
        // Nothing is sent without a parent fragment. Otherwise the parent is cast to ShareFragment
        // and its presenter to ShareContract.Presenter, which receives the whole current id list
        // after each change.
        if (getParentFragment() != null) {
            ShareFragment parentFragment = (ShareFragment) getParentFragment();
            ShareContract.Presenter presenter = (ShareContract.Presenter) parentFragment.mPresenter;
            presenter.updateGroupIds(groupIds);
        }
    }

}
