/*
 * Shows a pull-to-refresh list of groups and passes user actions and bus events to its presenter,
 * which owns the list data. onCreateView creates or reuses the presenter and restores its state.
 * It then wires the toolbar and RecyclerView and asks the presenter to push its keyword and list
 * back through setViews. The first fetch starts only once the enter animation has ended, or at
 * once when there is none. The adapter wraps the presenter's own list, so presenter changes show
 * up through notifyRecyclerViewAdapter, which presenter callbacks may call off the main thread.
 */
package com.dalterel.babydating.app.group;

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
import com.dalterel.babydating.app.adapters.GroupRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupListFragment extends BaseFragment<GroupListContract.Presenter> implements GroupListContract.View {

    //Variable
    private GroupRecyclerViewAdapter mAdapter;

    //UI
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SupportEmptyRecyclerView mRecyclerView;
    /**
     * Kept as a field because the scroll listener added in setViews reads the item count and the
     * last visible position from it to decide when to page.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle, mTextViewEmptyDetail;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static GroupListFragment newInstance() {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy bracket the whole fragment lifetime, so
        // onGroupEvent can run while no view exists; it only edits the presenter's list, and the
        // notify call it triggers checks getActivity and isAdded first.
        super.onCreate(savedInstanceState);

        //Register EventBus
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The presenter is built once per fragment instance, so a recreated view keeps the same
        // presenter and list unless restoreInstanceState resets them.
        if (mPresenter == null) {
            mPresenter = new GroupListPresenter(this, getActivity());
        }
        // A non-null Bundle replaces the list with a new empty one and resets paging; a null one
        // leaves the presenter as it is.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        //Init Views
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.group_list_title));
        //Set font

        int childCount = mToolbar.getChildCount();
        // Gives each TextView child of the toolbar, such as the title view created by setTitle,
        // the demibold font from assets; it must run after setTitle, or the title view does not
        // exist yet.
        for (int i = 0; i < childCount; i++) {
            View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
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
        // Must come after the views above are found, because the presenter calls straight back
        // into setViews, which uses them.
        mPresenter.setViews();

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // nextAnim is the transaction's animation resource, or 0 when there is none; with an
        // animation, the first getGroups waits for onAnimationEnd, so the fetch starts after the
        // transition finishes.
        if (nextAnim != 0){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation can end after the fragment has been detached; this check keeps
                    // getGroups from running then.
                    if (getActivity() != null && isAdded()){
                        mPresenter.getGroups();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return animation;
        } else {
            if (getActivity() != null && isAdded()){
                mPresenter.getGroups();
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so presenter list edits made here do not overlap a layout
     * pass; actions other than the three constants are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event){
        Group group = event.group;

        switch (event.action) {

            case Constants.ACTION_ADD: // add
                mPresenter.addGroup(group);
                break;

            case Constants.ACTION_DELETE: // delete
                // The presenter finds the item with List.indexOf, so the match depends on
                // Group.equals.
                mPresenter.deleteGroup(group);
                break;

            case Constants.ACTION_UPDATE: // update
                mPresenter.updateGroup(group);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // mIsHidden is inherited; while it is true the menu is left alone, otherwise every item
        // already in it is cleared before the base class runs.
        if (mIsHidden) {
            // Do nothing, fragment is currently hidden
        } else {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts as a back press; the item is still passed to the base
            // class, whose result is returned.
            case android.R.id.home: // this R here is the generic android lib resource, i.e. android.R.id
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the presenter's own list; the adapter keeps that reference, so later presenter
     * edits only need a notify. With keyword "cat" the empty title becomes the format string
     * filled with "cat"; an empty keyword keeps the layout's title.
     */
    @Override
    public void setViews(String keyword, List<Group> groups) {

        if (keyword.isEmpty()) {
            mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
        } else {
            mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), keyword));
            mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
        }

        //SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeColors(
                Color.RED, Color.BLUE, Color.YELLOW
        );
        // A pull restarts the list from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getGroups());

        // The adapter is built on the first call only; later calls refresh the adapter that
        // already holds the list.
        if (mAdapter == null) {
            // Row clicks pass the adapter position, which the presenter uses as an index into the
            // same list.
            mAdapter = new GroupRecyclerViewAdapter(getContext(), groups, position -> mPresenter.clickGroup(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalVisibleItemCount = mLinearLayoutManager.getItemCount();

                // Pages when the last visible row is within 4 of the end: with 20 items, position
                // 16 gives 20, not above 20, but position 17 gives 21 and calls loadMoreGroups,
                // which itself ignores calls while loading or after an empty page.
                if (mLinearLayoutManager.findLastVisibleItemPosition() + 4 > totalVisibleItemCount) {
                    mPresenter.loadMoreGroups();
                }
            }
        });
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        // May be called from a network callback, so the change is posted to the UI thread; the
        // null check covers a call made before onCreateView has run.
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
            // Notifies the whole data set, since presenter edits (refill, append, add, delete,
            // update) are not reported by position.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void gotoGroupPage(Group group) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        // Opens the group screen with the group id under "group_id", using request code 13.
        intent.putExtra("group_id", group.id);
        startActivityForResult(intent, 13);
    }
}
