/*
 * Place search screen. Each trimmed change to the toolbar's search text goes to presenter.filter.
 * Results appear in a recycler view that falls back to an empty-state layout. Tapping a row asks
 * the presenter for the place's coordinates, and gotoPreviousPage returns the place as the
 * activity result under "auto_complete_place". The adapter is built once from the presenter's list
 * and afterwards refreshed only with notifyDataSetChanged, which matches the presenter clearing
 * and refilling that same list object.
 */
package com.dalterel.babydating.app.place;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.AutoCompletePlaceRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

public class PlaceFragment extends BaseFragment<PlaceContract.Presenter> implements PlaceContract.View {

    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;

    private SearchView mSearchView;

    private AutoCompletePlaceRecyclerViewAdapter mAdapter;

    // newInstance constructor for creating fragment with arguments
    public static PlaceFragment newInstance() {
        PlaceFragment fragment = new PlaceFragment();
        // The arguments bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mPresenter is null here when no presenter has registered itself, as after recreation,
        // where the activity skips creating one. restoreInstanceState then calls initData only
        // when a saved state exists.
        if (mPresenter == null) {
            mPresenter = new PlacePresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_place, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitle(null);
        // Set Custom Font For Toolbar
        int childCount = mToolbar.getChildCount();
        // Applies the demibold asset font to every TextView child of the toolbar, such as the
        // title view. The typeface is loaded from assets once per matching child.
        for (int j = 0; j < childCount; j++) {
            View child = mToolbar.getChildAt(j);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = (SupportEmptyRecyclerView) view.findViewById(R.id.recycler_view);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = (TextView) view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = (TextView) view.findViewById(R.id.text_view_empty_detail);
        // The recycler view switches to mLayoutEmpty when it has no items.
        mRecyclerView.setEmptyView(mLayoutEmpty);

        // The presenter calls back into setViews(List) below with its current result list.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect and disconnect are paired with onStart and onStop.
        mPresenter.connect();
    }

    @Override
    public void onStop() {
        mPresenter.disconnect();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // SEARCH VIEW
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // search_src_text is the editable field inside the support SearchView. It is styled here
        // because SearchView exposes no direct setters for it.
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        searchEditText.setHint(getString(R.string.hint_location));
        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        searchEditText.setTextColor(ContextCompat.getColor(getContext() ,R.color.colorTextPrimary));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_regular)));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new query. Trimming makes "  park " and "park" the same
                // keyword.
                mPresenter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Without this the SearchView keeps its default width limit instead of filling the
        // toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        // Get The Searchable Information
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard; filtering already happened while typing.
                // Returning true marks the submit as handled.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves default handling, since the TextWatcher above does the
                // filtering.
                return false;
            }
        });

        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deferred through the view's message queue. setQuery clears the text without
                // submitting, so the TextWatcher also fires with an empty string, and filter("")
                // is called explicitly as well.
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setQuery("", false);

                        // FILTER PLACES
                        mPresenter.filter("");
                    }
                });
            }
        });
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The field opens expanded on arrival. Collapsing it leaves the page through
        // onBackPressed.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getActivity().onBackPressed();
                return false;
            }
        });
        // REMOVE EDITTEXT LEFT MARGIN
        LinearLayout searchEditFrame = (LinearLayout) mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams searchEditFrameParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        // Sets the left margin of the edit frame's existing layout params to 0.
        searchEditFrameParams.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<AutoCompletePlace> autoCompletePlaces) {
        // The empty state starts hidden, and its texts are filled in for when the list is empty.
        mLayoutEmpty.setVisibility(View.GONE);
        mTextViewEmptyTitle.setText(getString(R.string.empty_place_title));
        mTextViewEmptyDetail.setText(getString(R.string.empty_place_detail));

        // The first call builds the layout manager, divider and adapter. Later calls only refresh
        // the existing adapter.
        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapter = new AutoCompletePlaceRecyclerViewAdapter(getContext(), autoCompletePlaces, place -> {
                // The click callback's value goes to getPlaceById as an index into the presenter's
                // list.
                mPresenter.getPlaceById(place);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyRecyclerViewAdapter(String keyword) {
        // Results arrive asynchronously. The check skips the update once the fragment is no longer
        // attached, and the refresh itself runs on the UI thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
                // A blank keyword keeps the empty-state message hidden, so a cleared field does
                // not look like a search with no results.
                if (keyword.isEmpty()) {
                    mLayoutEmpty.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void gotoPreviousPage(AutoCompletePlace place) {
        Intent data = new Intent();
        // The caller reads the chosen place, now carrying coordinates, from this extra.
        data.putExtra("auto_complete_place", place);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
