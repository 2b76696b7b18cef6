/*
 * Shows the districts of every region as tabs over one list, lets the user filter them by name and
 * pick one district for a request. The presenter is created and restored in onCreateView, then
 * calls back into setViews(request, regions), which builds the tabs and the list adapter. Search
 * input goes to filterDistricts, which refills each region's district list and calls
 * notifyRecyclerViewAdapter. A tap on a row goes to clickDistrict, which stores the choice through
 * updateViews and then closes the screen through destroy.
 */
package com.dalterel.babydating.app.create;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.CreateDistrictsRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.List;

public class CreateDistrictsFragment extends BaseFragment<CreateDistrictsContract.Presenter> implements CreateDistrictsContract.View {
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private CreateDistrictsRecyclerViewAdapter mAdapter;

    private SearchView mSearchView;

    public CreateDistrictsFragment() {
        super();
    }

    public static CreateDistrictsFragment newInstance() {
        CreateDistrictsFragment fragment = new CreateDistrictsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter is built only when none has been attached yet. Its constructor registers
        // itself with this view through setPresenter.
        if (mPresenter == null) {
            mPresenter = new CreateDistrictsPresenter(this, getActivity());
        }
        // Restoring must come before setViews below. With a null bundle the request set earlier
        // through initData is kept.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_filter_districts, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.filter_district));
        // Each TextView child of the toolbar gets the demibold asset font. The typeface is loaded
        // again for every such child.
        for (int i = 0, count = mToolbar.getChildCount(); i < count; i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mTabLayout = view.findViewById(R.id.tabs);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // This must come after the tab layout and recycler view are found, because the presenter
        // answers by calling setViews(request, regions), which uses both.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The search view is the action view of the search menu item. Its inner text field, close
        // button and edit frame are restyled below.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText editText = mSearchView.findViewById(R.id.search_src_text);
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        editText.setHint(getString(R.string.action_search));
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        editText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_regular)));
        // Non-empty text is filtered only on submit. This watcher reacts only when the field
        // becomes empty, for example after the user deletes the last character.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This fires on every change. When the field is emptied, for example when the last
                // remaining character is deleted, the full district list is then restored.
                if (charSequence.length() == 0) {
                    mPresenter.filterDistricts("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Integer.MAX_VALUE lifts the width cap, so the search field can fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // On submit the trimmed query is filtered and focus leaves the field. Returning true marks
        // the submit as handled. onQueryTextChange returns false, so typing keeps the default
        // handling.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                mPresenter.filterDistricts(text.trim());
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        ImageView searchCloseButton = mSearchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset is posted to the view's queue, so it runs after the current click has
                // finished. setQuery("", false) clears the text without submitting it, and
                // filterDistricts("") brings back every district.
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setQuery("", false);
                        mPresenter.filterDistricts("");
                    }
                });
            }
        });
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search field is open as soon as the menu is built. The listener is attached after
        // expandActionView, so that first expansion does not pass through it. Collapsing the field
        // leaves the screen through onBackPressed.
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
        LinearLayout searchEditFrame = mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
        // Sets the edit frame's left margin to zero on its existing layout params.
        params.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow leaves the screen. The item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(final Request request, final List<Region> regions) {
        // The first call sets the layout manager, the divider and an adapter for the first
        // region's districts. Tab 0 is shown first, so its click lambda passes region index 0.
        // Later calls only refresh the data. The regions list must not be empty, because
        // regions.get(0) is read.
        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapter = new CreateDistrictsRecyclerViewAdapter(getContext(), request.district, regions.get(0).districts, (position) ->
                    mPresenter.clickDistrict(0, position)
            );
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // One tab is added per region in list order, so a tab's position equals the index of its
        // region in regions.
        for (Region region : regions) {
            mTabLayout.addTab(mTabLayout.newTab().setText(region.name));
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selected tab gets a fresh adapter for that region's districts. The adapter
                // captures the tab position, so clicks map back to the right region. For example,
                // selecting the third tab gives position 2, and tapping its fifth row calls
                // clickDistrict(2, 4). mAdapter is replaced so that updateViews and
                // notifyRecyclerViewAdapter act on the list being shown.
                final int position = tab.getPosition();
                mAdapter = new CreateDistrictsRecyclerViewAdapter(getContext(), request.district, regions.get(position).districts, (itemPosition) ->
                        mPresenter.clickDistrict(position, itemPosition)
                );
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void updateViews(Request request) {
        // Passes the newly selected district id, which is 0 when the selection was cleared, to the
        // current adapter.
        mAdapter.updateDistrict(request.district);
    }

    @Override
    public void notifyRecyclerViewAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        // The guard keeps onBackPressed from being called when the fragment has no activity or is
        // no longer added.
        if (getActivity() != null && isAdded()) {
            getActivity().onBackPressed();
        }
    }
}
