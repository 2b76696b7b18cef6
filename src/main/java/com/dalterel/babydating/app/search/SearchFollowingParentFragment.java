/*
 * Shows a page where the user searches the parents they follow, picks one and opens a chat with
 * that person. The fragment builds the toolbar and a SearchView that is expanded on creation, and
 * passes every user action to the presenter: submitting or clearing a query calls filter,
 * scrolling near the end calls loadMoreParents, tapping a row calls clickParent and the confirm
 * button calls clickConfirm. The presenter owns the two lists and calls back into setViews,
 * updateViews, notifyRecyclerViewAdapter and gotoChatPage. The first fetch waits until the enter
 * transition has finished, and confirming replaces this activity with the chat screen.
 */
package com.dalterel.babydating.app.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.SelectParentRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.List;

public class SearchFollowingParentFragment extends BaseFragment<SearchFollowingParentContract.Presenter>
        implements SearchFollowingParentContract.View {

    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private Button mButtonConfirm;
    /**
     * Kept as a field so the scroll listener can read the item count and the last visible
     * position.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Created on the first binding only; later bindings just notify it.
     */
    private SelectParentRecyclerViewAdapter mAdapter;

    public SearchFollowingParentFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty, and nothing in this fragment reads getArguments.
     */
    public static SearchFollowingParentFragment newInstance() {
        SearchFollowingParentFragment fragment = new SearchFollowingParentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built only when the field is still empty; its constructor registers it
        // with this view through setPresenter.
        if (mPresenter == null) {
            mPresenter = new SearchFollowingParentPresenter(this, getActivity());
        }

        // Restoring must come before setViews, because it swaps in new list objects and setViews
        // hands the presenter's current lists to the adapter. With a null bundle the presenter
        // keeps its existing state.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_following_parent, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.filter_district));
        // apply the custom font to the toolbar title
        int childCount = mToolbar.getChildCount();
        // setTitle must run first so the title TextView already exists as a child when this loop
        // looks for it; every TextView child gets the demibold asset font.
        for (int i = 0; i < childCount; i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mButtonConfirm = (Button) view.findViewById(R.id.btn_confirm);

        // The layout views must be found before this call, since the presenter calls straight back
        // into setViews, which uses mRecyclerView and mButtonConfirm.
        mPresenter.setViews();

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;

        // nextAnim is 0 when no transition animation is set, so the fetch starts at once;
        // otherwise it waits until the animation has ended.
        if (nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // retrieve the followed parents from server
                    if (getActivity() != null && isAdded()) {
                        // The fragment may have been removed while the animation ran, hence the
                        // check before fetching.
                        mPresenter.getParents();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            if (getActivity() != null && isAdded()) {
                mPresenter.getParents();
            }
        }

        // Returning null when there is no animation leaves the transition to the framework's
        // default handling.
        return animation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Associate searchable configuration with the SearchView
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // search_src_text is the support library's id for the SearchView's text field, so this
        // EditText is the box the user types in.
        EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        editText.setHint(getString(R.string.action_search));
        editText.setHintTextColor(ContextCompat.getColor (getContext(), R.color.colorTextPlaceholder));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX; giving
        // it as sp would scale it a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/" + getString(R.string.font_family_regular));
        editText.setTypeface(typeface);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires when the last remaining character is removed, such as backspacing "a"
                // to empty, and reloads the unfiltered list. Typing alone never filters.
                if (start == 0 && before == 1 && count == 0 && s.length() == 0) {
                    mPresenter.filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without this the SearchView keeps its default maximum width and does not stretch across
        // the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        // Assumes current activity is the searchable activity
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves each keystroke to the SearchView's default handling; the
                // presenter is not called here.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                String newText = query.trim();
                // Trimming sends a query of "  ab " as "ab", and a query of only spaces becomes
                // the same empty keyword as clearing the field.
                mPresenter.filter(newText);
                // Removing focus takes the cursor out of the field once the search has run.
                mSearchView.clearFocus();

                // Returning true marks the submit as handled, so the SearchView does not also fire
                // its own search intent at the searchable activity.
                return true;
            }
        });

        // The close button's default listener is replaced here, so clearing the field is done by
        // hand.
        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        closeButton.setOnClickListener(v -> {
            // Posting defers the reset until the click has been handled; setQuery with false
            // empties the field without submitting, and the empty keyword reloads page 1 with no
            // filter.
            mSearchView.post(() -> {
                mSearchView.setQuery("", false);
                mPresenter.filter("");
            });
        });

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Expanding happens before the expand listener is set, because that listener returns false
        // and would otherwise block this expansion.
        searchMenuItem.expandActionView();

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // When the action view is collapsed, leave the page
                getActivity().onBackPressed();
                // Returning false keeps the action view from collapsing; the back press above
                // closes the page instead.
                return false;
            }
        });

        // search_edit_frame is the support SearchView's container around the text field; setting
        // its left margin to 0 removes the gap on its left.
        LinearLayout searchEditFrame = (LinearLayout) mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        layoutParams.leftMargin = 0;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow set in onCreateView acts as a back press.
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set recyclerView when the activity is created
     */
    @Override
    public void setViews(List<User> selectedParents, List<User> parents) {
        // The adapter receives the presenter's list objects, which the presenter later clears and
        // refills in place, so calls after the first only notify.
        if (mAdapter == null) {
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // set decoration
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));

            // A row click reports only a position, which the presenter uses as an index into its
            // list of parents.
            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parents, selectedParents, position -> {
                mPresenter.clickParent(position);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // add recyclerView listener
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The next page is requested once the last visible row is within the final three
                // positions: with 20 items, position 16 gives 20 > 20, false, while position 17
                // gives 21 > 20, true.
                int totalItems = mLinearLayoutManager.getItemCount();

                if (mLinearLayoutManager.findLastVisibleItemPosition() + 4 > totalItems) {
                    // This fires on every scroll event past the threshold; the presenter's
                    // mIsLoading and mIsStop flags drop repeated calls while a page is loading or
                    // after an empty page.
                    mPresenter.loadMoreParents();
                }
            }
        });

        mButtonConfirm.setOnClickListener(v -> {
            mPresenter.clickConfirm();
        });
    }

    @Override
    public void updateViews(List<User> selectedParents, List<User> parents) {
        // Reached after each selection change; it repeats the first-time setup of setViews,
        // without the scroll and button listeners, in case the adapter does not exist yet.
        if (mAdapter == null) {
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // set decoration
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));

            mAdapter = new SelectParentRecyclerViewAdapter(getContext(), parents, selectedParents, position -> {
                mPresenter.clickParent(position);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()) {
            // The presenter's network callbacks can call this off the UI thread, so the notify
            // runs there; the isAdded check skips it once the fragment is gone and getActivity
            // would be null.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void gotoChatPage(User otherUser) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // putExtra with a User compiles only because User is Parcelable or Serializable.
        intent.putExtra("other", otherUser);
        startActivity(intent);

        // Finishing removes this activity, so backing out of the chat does not return to the
        // search.
        getActivity().finish();
    }
}
