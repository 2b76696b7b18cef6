/*
 * Shows the paged list of followed parents in a RecyclerView, with a placeholder layout for an
 * empty list. onCreateView builds the toolbar and list, then asks the presenter to bind its list,
 * which comes back through setViews. The view holds the same List object the presenter fills. The
 * first page is requested only after the enter animation ends, or at once when there is none.
 * Scrolling near the bottom asks the presenter for more pages. Row taps go back to the presenter
 * as positions, and it calls gotoParentPage or gotoChatPage with the matching user.
 */
package com.dalterel.babydating.app.parent;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.FollowingParentRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

/**
 * Parent following list fragment (Parent following list page)
 */
public class ParentFollowingListFragment extends BaseFragment<ParentFollowingListContract.Presenter> implements ParentFollowingListContract.View {

    /**
     * Shared with the scroll listener, which reads the item count and last visible position from
     * it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private SupportEmptyRecyclerView mRecyclerView;
    private FollowingParentRecyclerViewAdapter mAdapter;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;

    /**
     * The arguments bundle stays empty; all list data reaches the fragment through its presenter.
     */
    public static ParentFollowingListFragment newInstance() {
        ParentFollowingListFragment fragment = new ParentFollowingListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the activity is recreated it adds no presenter, so the fragment makes one here and
        // the next line refills its title, keyword and user id from the saved state.
        if (mPresenter == null) {
            mPresenter = new ParentFollowingListPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parent_following_list, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.parent_list_title));
        // Every TextView child of the toolbar, which includes the title view, gets the demibold
        // font loaded from assets.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = (SupportEmptyRecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        // The empty view is given before any adapter is set.
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // Must run after the RecyclerView is set up, because the presenter answers by calling
        // setViews, which attaches the adapter and the scroll listener.
        mPresenter.setViews();

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // nextAnim is 0 when no animation resource is given, so the load runs at once. Otherwise
        // it waits for the animation to end, so the progress dialog and network work start after
        // the transition.
        if (nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment can be detached while the animation plays, so the presenter is
                    // called only while it is still added.
                    if (getActivity() != null && isAdded()) {
                        mPresenter.getParents();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return anim;
        } else {
            if (getActivity() != null && isAdded()) {
                mPresenter.getParents();
            }
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(String keyword, List<User> parents) {
        mTextViewEmptyTitle.setText(getString(R.string.empty_profile_following_title));
        // The adapter is built once around the presenter's list. Its two callbacks pass the tapped
        // position back, and the presenter turns it into a user.
        if (mAdapter == null) {
            mAdapter = new FollowingParentRecyclerViewAdapter(getContext(), parents, new FollowingParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    mPresenter.clickParent(position);
                }

                @Override
                public void onClickHi(int position) {
                    mPresenter.clickHiParent(position);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // On later calls the adapter already holds the same list object, so a redraw is
            // enough.
            mAdapter.notifyDataSetChanged();
        }

        // Each call adds one more listener. The presenter's loading and stop flags keep repeated
        // calls from firing parallel requests.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLinearLayoutManager.getItemCount();
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                // Load the next page when nearing the end of the list
                if ((lastVisibleItem + 4) > totalItemCount) {
                    // With 20 items, a last visible position of 16 gives 20 > 20, so nothing
                    // loads. At 17 it gives 21 > 20, so the next page is requested.
                    mPresenter.loadMoreParents();
                }
            }
        });
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()) {
            // The presenter already calls this from a main-thread Handler. Posting again through
            // runOnUiThread keeps the redraw on the UI thread whatever the caller's thread.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void gotoParentPage(User parent) {
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        // ParentActivity reads this key to load the chosen parent.
        intent.putExtra("parent_id", parent.id);
        startActivityForResult(intent, 12);
    }

    @Override
    public void gotoChatPage(User parent) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The whole User object goes as the extra, so User has to be Parcelable or Serializable
        // for this putExtra overload.
        intent.putExtra("other", parent);
        startActivity(intent);
    }

}
