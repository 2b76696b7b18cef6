/*
 * Shows a scrollable list of parent users that a presenter fetches, with pull-to-refresh, endless
 * scrolling, an optional filter screen and gates for guests and unverified users. onCreateView
 * builds the views and then asks the presenter to call setViews back with its keyword and its
 * list. The first fetch starts when the enter animation ends, or at once if there is none. A
 * filter chosen in FilterActivity comes back through onActivityResult and triggers a reload. Taps
 * on a row or its hi button pass the guest and verification checks before the presenter picks the
 * page to open.
 */
package com.dalterel.babydating.app.parent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.ParentRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

/**
 * Acts as the View side of the contract: it holds no list data of its own and only renders what
 * the presenter hands it or asks for.
 */
public class ParentListFragment extends BaseFragment<ParentListContract.Presenter>
        implements ParentListContract.View {

    // Member variable
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Built once, in the first setViews call, around the presenter's own list; later calls only
     * notify it, so the presenter must change that list in place.
     */
    private ParentRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Is given mLayoutEmpty as its empty view, so the empty title and detail texts set in setViews
     * are what shows when no parents load.
     */
    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle, mTextViewEmptyDetail;

    public ParentListFragment() {
        // Required empty public constructor
    }

    /**
     * The argument Bundle is left empty; all list settings live in the presenter.
     */
    public static ParentListFragment newInstance() {
        ParentListFragment fragment = new ParentListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A presenter that is already set is kept; otherwise one is made here, and its constructor
        // registers itself back through setPresenter.
        if (mPresenter == null) {
            mPresenter = new ParentListPresenter(this, getActivity());
        }
        // With a null bundle this leaves the presenter unchanged; with a saved bundle it rebuilds
        // an empty list and filter and resets paging to page 1.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parent_list, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.parent_list_title));
        // The title TextView is a child the Toolbar creates on setTitle, which is why the title is
        // set before this loop walks the children to apply the demibold font.
        for (int i = 0, count = mToolbar.getChildCount(); i < count; i++){
            final View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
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
        // Must come after the recycler view and its layout manager are set up, because the
        // callback attaches the adapter and a scroll listener that reads mLinearLayoutManager.
        mPresenter.setViews();
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 means no transition, so the list loads at once and null is returned to
        // keep the default behaviour.
        if (nextAnim != 0) {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment may have been detached while the animation ran, so the load is
                    // skipped then.
                    if (getActivity() != null && isAdded()) {
                        mPresenter.getParents();
                    }
                }
            });
            return animation;
        } else {
            if (getActivity() != null && isAdded()) {
                mPresenter.getParents();
            }
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Code 6 is the one gotoFilterPage uses; a result with no intent is ignored and the
            // current filter stays.
            if (requestCode == 6) {
                if (intent != null) {
                    FilterParent filter = intent.getParcelableExtra("filter");
                    mPresenter.updateFilter(filter);
                    mPresenter.getParents();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!mIsHidden) {
            // Clearing the menu drops items that other screens added; the filter action is shown
            // only when the presenter was set up as a filter list.
            menu.clear();
            if (mPresenter.isFilter())
                inflater.inflate(R.menu.parent_list, menu);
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(String keyword, List<User> parents) {
        // With an empty keyword only the detail text is set and the title keeps its layout text;
        // otherwise the keyword is formatted into the title.
        if (keyword.isEmpty()) {
            mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
        } else {
            mTextViewEmptyTitle.setText(String.format(getString(R.string.empty_search_title), keyword));
            mTextViewEmptyDetail.setText(getString(R.string.empty_search_detail));
        }
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // Pull-to-refresh reloads from page 1 and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getParents());

        if (mAdapter == null) {
            mAdapter = new ParentRecyclerViewAdapter(getContext(), parents, new ParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    // Both click paths apply the same gate: guests get the sign-up dialog, users
                    // whose isVerified is 0 get the verify dialog, and only the rest reach the
                    // presenter.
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
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLinearLayoutManager.getItemCount();
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last visible row is within four of the end; with 20
                // items, row 16 gives 20, which is not greater, while row 17 gives 21 and
                // triggers. The presenter's loading and stop flags stop repeated triggers from
                // firing extra requests.
                if (lastVisibleItem + 4 > totalItemCount) {
                    mPresenter.loadMoreParents();
                }
            }
        });
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        // Called from network callback threads, so the change is posted to the UI thread and
        // skipped when the fragment is no longer attached.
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
            // Runs on the UI thread so the adapter is told of changes on the thread that draws it.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void gotoFilterPage(Filter filter) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("filter", filter);
        // Request code 6 is matched in onActivityResult to read the chosen filter back.
        startActivityForResult(intent, 6);
    }

    @Override
    public void gotoParentPage(User user) {
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        // Only the parent's id is passed; ParentActivity works from that id.
        intent.putExtra("parent_id", user.id);
        startActivityForResult(intent, 12);
    }

    @Override
    public void gotoChatPage(User user) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("other", user);
        startActivity(intent);
    }

    @Override
    public void gotoLoginRegisterPage() {
        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
        // Started from the host activity, so the result is delivered to the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void popUpCheckEmailDialog(final String email) {
        if (getActivity() != null && isAdded()) {
            // Posted to the UI thread because the presenter calls this from the resend-email
            // network callback.
            getActivity().runOnUiThread(() -> {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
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
     * "Later" only closes the dialog; "Sign up" closes it and goes through the presenter to the
     * login and register screen.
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
     * "OK" only closes the dialog; the resend button closes it and asks the presenter to send the
     * verification email again.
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
