/*
 * Shows the district picker: a toolbar with a search field, one tab per region, and a list of that
 * region's districts where a tap toggles a district's selection. User actions go to a
 * FilterDistrictsContract.Presenter, which owns the lists; the fragment redraws only when the
 * presenter calls setViews or notifyRecyclerViewAdapter. The search field filters districts on
 * submit and resets the filter when it is cleared. The save menu item commits the choice through
 * the presenter, and both home and collapsing the search go back.
 */
package com.dalterel.babydating.app.filter;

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
import com.dalterel.babydating.app.adapters.DistrictsRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.List;

public class FilterDistrictsFragment extends BaseFragment<FilterDistrictsContract.Presenter> implements FilterDistrictsContract.View
{
    /**
     * Adapter for the region currently shown; a new one replaces it each time a tab is selected.
     */
    private DistrictsRecyclerViewAdapter mAdapter;

    private SearchView mSearchView;
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;

    public static FilterDistrictsFragment newInstance() {
        FilterDistrictsFragment fragment = new FilterDistrictsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates a presenter when none has been set; its constructor registers itself on this
        // view through setPresenter.
        if (mPresenter == null) {
            mPresenter = new FilterDistrictsPresenter(this, getActivity());
        }
        // With a null bundle this does nothing. With a saved bundle the presenter rebuilds its
        // lists from the saved filter, before setViews below reads them.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_filter_districts, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.filter_district));
        // Applies the demibold asset font to each TextView child of the toolbar, which includes
        // the one showing the title set above.
        for (int i = 0, count = mToolbar.getChildCount(); i < count; i++) {
            View v = mToolbar.getChildAt(i);
            if(v instanceof TextView) {
                TextView toolbarTextView = (TextView) v;
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/" + getString(R.string.font_family_demibold));
                toolbarTextView.setTypeface(typeface);
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mTabLayout = view.findViewById(R.id.tabs);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Asks the presenter to hand its district and region lists back through setViews, which
        // builds the list and the tabs, so the views above must be found first.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.district, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Restyles the EditText inside the support SearchView, found by its internal id, with the
        // app's background, hint, colours, text size and regular font.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText etSearch = mSearchView.findViewById(R.id.search_src_text);
        etSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.searchview_background));
        etSearch.setHint(getString(R.string.action_search));
        etSearch.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPlaceholder));
        etSearch.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/" + getString(R.string.font_family_regular));
        etSearch.setTypeface(typeface);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change. When the field is emptied, all districts are then
                // restored.
                if (s.length() == 0) {
                    mPresenter.filterDistricts("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lets the search field take the full toolbar width instead of the SearchView's default
        // maximum width.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit, with surrounding spaces trimmed.
                // onQueryTextChange returns false, so typing alone triggers no filtering here.
                mPresenter.filterDistricts(query.trim());
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        ImageView closeButtonImage = mSearchView.findViewById(R.id.search_close_btn);
        closeButtonImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close));
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset is posted to run after the current click handling. The query is
                // emptied without submitting, and the presenter restores every district because an
                // empty filter matches all names.
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setQuery("", false);
                        mPresenter.filterDistricts("");
                    }
                });
            }
        });
        MenuItem item = menu.findItem(R.id.action_search);
        // Opens the search field as soon as the menu is created.
        item.expandActionView();
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search view leaves the page through onBackPressed; returning
                // false stops the action view from collapsing.
                getActivity().onBackPressed();
                return false;
            }
        });
        LinearLayout searchFrame = mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();
        // Removes the left margin that the SearchView puts before its edit frame.
        params.leftMargin = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // Save makes the presenter write the selection into the filter and then go back.
            case R.id.action_save:
                mPresenter.save();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<Option> districts, List<Region> regions)
    {
        // The first call creates the layout manager, the divider and an adapter for the first
        // region, so regions must not be empty. Later calls only refresh the existing adapter.
        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            // The adapter gets both the selected districts and the region's own district list.
            // Clicks report region 0 because the first tab is the one shown at the start.
            mAdapter = new DistrictsRecyclerViewAdapter(getContext(), districts, regions.get(0).districts,
                districtPosition -> mPresenter.clickDistrict(0, districtPosition));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // One tab is added per region, in list order, so a tab's position matches its index in
        // regions.
        for (Region region : regions) {
            mTabLayout.addTab(mTabLayout.newTab().setText(region.name));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Switching tabs builds a new adapter for that region, and the lambda captures its
                // position. In tab 2, tapping the third row calls clickDistrict(2, 2).
                mAdapter = new DistrictsRecyclerViewAdapter(getContext(),
                    districts, regions.get(position).districts, districtPosition -> mPresenter.clickDistrict(position, districtPosition));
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
    public void notifyRecyclerViewAdapter()
    {
        // The presenter calls this after a toggle or a new search, so the current adapter rebinds
        // its rows.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void gotoPreviousPage()
    {
        getActivity().onBackPressed();
    }
}
