/*
 * Shows the parent filter screen as four option grids (day, time, age, profile), a friends
 * checkbox, a district summary and an apply button. The presenter owns the FilterParent, and this
 * fragment renders it and forwards clicks. On view creation the fragment attaches a presenter if
 * none is set, restores any saved filter into it, then asks it to call setViews. Each toggle goes
 * through the presenter, which calls setViews again. Choosing districts hides this fragment under
 * a districts fragment, and showing it again refreshes the district text. Apply hands the filter
 * back to the host activity as its result.
 */
package com.dalterel.babydating.app.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.OptionAgeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionDayRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionParentRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionTimeRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilterParentsFragment extends BaseFragment<FilterParentsContract.Presenter> implements FilterParentsContract.View {

  private RecyclerView mRecyclerViewDay;
  private RecyclerView mRecyclerViewTime;
  private CheckBox mCheckBoxFriends;
  private RecyclerView mRecyclerViewAge;
  private TextView mTextViewDistrictDetail;
  private Button mButtonDistrict;
  private RecyclerView mRecyclerViewParent;
  private Button mButtonApply;

  private OptionDayRecyclerViewAdapter mAdapterDay;
  private OptionTimeRecyclerViewAdapter mAdapterTime;
  private OptionAgeRecyclerViewAdapter mAdapterAge;
  private OptionParentRecyclerViewAdapter mAdapterParent;

  private GridLayoutManager mGridLayoutManagerDay;
  private GridLayoutManager mGridLayoutManagerTime;
  private GridLayoutManager mGridLayoutManagerAge;
  private GridLayoutManager mGridLayoutManagerParent;

  public static FilterParentsFragment newInstance() {
    FilterParentsFragment fragment = new FilterParentsFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A presenter built with this view calls setPresenter in its constructor, so a new one is only
    // made here when mPresenter is still null.
    if (mPresenter == null) {
      mPresenter = new FilterParentsPresenter(this, getActivity());
    }
    // Runs before setViews so a filter saved in the bundle replaces the presenter's one; with a
    // null bundle the presenter keeps the filter it already holds.
    mPresenter.restoreInstanceState(savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_filter_parents, container, false);
    // set toolbar
    mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    // Set the title first: the toolbar adds its title TextView when a title is set, and the loop
    // below looks for that view among the children.
    mToolbar.setTitle(getString(R.string.filter));
    // Gives each TextView child of the toolbar the demibold font loaded from assets. In practice
    // this is the title view.
    for (int i = 0; i < mToolbar.getChildCount(); i++) {
      View childView = mToolbar.getChildAt(i);
      if (childView instanceof TextView) {
        TextView tv = (TextView) childView;
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/" + getString(R.string.font_family_demibold));
        tv.setTypeface(tf);
      }
    }
    ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // init views
    mRecyclerViewDay = (RecyclerView) view.findViewById(R.id.recycler_view_day);
    mRecyclerViewTime = (RecyclerView) view.findViewById(R.id.recycler_view_time);
    mCheckBoxFriends = (CheckBox) view.findViewById(R.id.checkbox_friends);
    mRecyclerViewAge = (RecyclerView) view.findViewById(R.id.recycler_view_age);
    mTextViewDistrictDetail = (TextView) view.findViewById(R.id.text_view_district_detail);
    mButtonDistrict = (Button) view.findViewById(R.id.btn_district);
    mRecyclerViewParent = (RecyclerView) view.findViewById(R.id.recycler_view_parent);
    mButtonApply = (Button) view.findViewById(R.id.btn_apply);


    // setViews
    mPresenter.setViews();


    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only runs when the fragment becomes visible again, as when the districts page is popped off
    // the back stack. Only the district summary is refreshed, because the grids were not rebuilt
    // while hidden.
    if (!hidden) {
      mPresenter.updateViews();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.filter, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home closes the screen through the activity's back handling, and clear resets the filter and
    // re-renders. Both cases still return whatever super returns.
    switch (item.getItemId()) {
      case android.R.id.home: {
        getActivity().onBackPressed();
        break;
      }
      case R.id.action_clear:{
        mPresenter.clearFilter();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Called on first render and again after every toggle or clear. Each grid is built once, on the
   * call where its adapter is still null. Later calls only notify the adapter, so updates show
   * only through the list objects passed in on the first call. Listeners are attached again on
   * every call, and each one replaces the previous listener.
   */
  @Override
  public void setViews(FilterParent filter) {
    // set recycler view
    if (mAdapterDay == null) {
      // Day options are laid out in 5 columns; the time grid below uses 3, and the age and profile
      // grids use 2.
      int spanCount = 5;
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
      boolean includeEdge = true;
      mGridLayoutManagerDay = new GridLayoutManager(getContext(), spanCount);
      mRecyclerViewDay.setLayoutManager(mGridLayoutManagerDay);
      // The spacing decoration is added only inside this null branch. Adding it on every call
      // would stack the spacing again each time.
      mRecyclerViewDay.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, includeEdge, includeEdge, new ArrayList<Integer>()));
      // Clicks pass the adapter position to the presenter, which toggles the same index in
      // filter.days.
      mAdapterDay = new OptionDayRecyclerViewAdapter(getContext(), filter.days, position -> {
        mPresenter.clickDay(position);
      });
      mRecyclerViewDay.setAdapter(mAdapterDay);
    } else {
      // Redraws every cell so the isSelected changes the presenter made on the list show up.
      mAdapterDay.notifyDataSetChanged();
    }

    if (mAdapterTime == null) {
      int spanCount = 3;
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
      boolean includeEdge = true;
      mGridLayoutManagerTime = new GridLayoutManager(getContext(), spanCount);
      mRecyclerViewTime.setLayoutManager(mGridLayoutManagerTime);
      mRecyclerViewTime.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, includeEdge, includeEdge, new ArrayList<Integer>()));
      mAdapterTime = new OptionTimeRecyclerViewAdapter(getContext(), filter.times, position -> {
        mPresenter.clickTime(position);
      });
      mRecyclerViewTime.setAdapter(mAdapterTime);
    } else {
      mAdapterTime.notifyDataSetChanged();
    }

    if (mAdapterAge == null) {
      int spanCount = 2;
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
      boolean includeEdge = true;
      mGridLayoutManagerAge = new GridLayoutManager(getContext(), spanCount);
      mRecyclerViewAge.setLayoutManager(mGridLayoutManagerAge);
      mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, includeEdge, includeEdge, new ArrayList<Integer>()));
      mAdapterAge = new OptionAgeRecyclerViewAdapter(getContext(), filter.ages, position -> {
        mPresenter.clickAge(position);
      });
      mRecyclerViewAge.setAdapter(mAdapterAge);
    } else {
      mAdapterAge.notifyDataSetChanged();
    }

    // Rebuilt on every call so the summary reflects the current district selections, or shows
    // empty text when none is selected.
    mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
    mButtonDistrict.setOnClickListener(v -> {
      mPresenter.clickDistrict();
    });

    if (mAdapterParent == null) {
      int spanCount = 2;
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
      boolean includeEdge = true;
      mGridLayoutManagerParent = new GridLayoutManager(getContext(), spanCount);
      mRecyclerViewParent.setLayoutManager(mGridLayoutManagerParent);
      mRecyclerViewParent.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, includeEdge, includeEdge, new ArrayList<Integer>()));
      mAdapterParent = new OptionParentRecyclerViewAdapter(getContext(), filter.profiles, position -> {
        mPresenter.clickProfile(position);
      });
      mRecyclerViewParent.setAdapter(mAdapterParent);
    } else {
      mAdapterParent.notifyDataSetChanged();
    }

    // setChecked runs while the previous call's listener is still attached. A changed value, for
    // example after clearFilter, is therefore reported back through clickIsShow, which renders
    // once more. An unchanged value fires nothing.
    mCheckBoxFriends.setChecked(filter.isShow);
    mCheckBoxFriends.setOnCheckedChangeListener((compoundButton, isChecked) -> {
      mPresenter.clickIsShow(isChecked);
    });

    // set apply button
    mButtonApply.setOnClickListener(v -> {
      mPresenter.applyFilter();
    });

  }

  @Override
  public void updateViews(FilterParent filter) {
    mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
  }

  @Override
  public void gotoDistrictPage(FilterParent filter) {
    // The tag lookup keeps a second districts page from being added. If one is already present,
    // this method does nothing.
    FilterDistrictsFragment fragment = (FilterDistrictsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("filter_district_fragment");
    if (fragment == null) {
      fragment = FilterDistrictsFragment.newInstance();
      // The districts fragment is added on top and this one is hidden rather than removed, with
      // the step on the back stack. Going back pops it and shows this fragment again, which
      // triggers onHiddenChanged.
      getActivity().getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
              .add(R.id.fragment_container, fragment, "filter_district_fragment")
              .hide(this)
              .addToBackStack(null)
              .commit();
      // The commit above is scheduled, not run at once. The presenter therefore attaches itself
      // and receives the filter before the new fragment creates its view.
      new FilterDistrictsPresenter(fragment, getContext()).initData(filter);
    }
  }

  @Override
  public void gotoPreviousPage(FilterParent filter) {
    // The filter travels under the key "filter" with RESULT_OK, and the activity finishes so its
    // caller can read it.
    Intent intent = new Intent();
    intent.putExtra("filter", filter);
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  /**
   * Joins the names of selected options with ", " and then cuts the trailing separator. With A and
   * C selected and B not, the string grows to "A, C, " and comes out as "A, C". With nothing
   * selected, or an empty list, it returns "".
   */
  private String generateOptionArray(List<Option> list) {
    String str = "";
    for (Option o: list) {
      if (o.isSelected) {
        str += (o.name + ", ");
      }
    }
    if (!str.isEmpty()) {
      str = str.substring(0, str.length()-2);
    }
    return str;
  }



}
