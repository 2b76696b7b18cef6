/*
 * Shows the request filter screen as a two-column grid of type options, a district summary and an
 * apply button. The presenter owns the FilterRequest, and this fragment renders it and forwards
 * clicks. On view creation it attaches a presenter if none is set, restores saved state into it,
 * and asks it to call setViews. Each type click toggles through the presenter, which calls
 * setViews again. The districts page is stacked on top of this hidden fragment and refreshes the
 * summary when popped. Apply returns the filter to the host activity and finishes it.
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
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.OptionTypeRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilterRequestsFragment extends BaseFragment<FilterRequestsContract.Presenter> implements FilterRequestsContract.View {

  private RecyclerView mRecyclerViewType;
  private TextView mTextViewDistrictDetail;
  private Button mButtonDistrict;
  private Button mButtonApply;

  private OptionTypeRecyclerViewAdapter mAdapterType;

  private GridLayoutManager mGridLayoutManagerType;

  public static FilterRequestsFragment newInstance() {
    FilterRequestsFragment fragment = new FilterRequestsFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A presenter built with this view calls setPresenter in its constructor, so one is only
    // created here while mPresenter is still null.
    if (mPresenter == null) {
      mPresenter = new FilterRequestsPresenter(this, getActivity());
    }
    // Restoring before setViews lets a saved filter replace the presenter's current one. A null
    // bundle changes nothing.
    mPresenter.restoreInstanceState(savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_filter_requests, container, false);
    // set toolbar
    mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    // Setting the title first makes the toolbar add its title TextView, which the loop then gives
    // the demibold asset font.
    mToolbar.setTitle(getString(R.string.filter));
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
    mRecyclerViewType = (RecyclerView) view.findViewById(R.id.recycler_view_type);
    mTextViewDistrictDetail = (TextView) view.findViewById(R.id.text_view_district_detail);
    mButtonDistrict = (Button) view.findViewById(R.id.btn_district);
    mButtonApply = (Button) view.findViewById(R.id.btn_apply);


    // setViews
    mPresenter.setViews();


    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Runs when the districts page is popped and this fragment is shown again. Only the district
    // summary may have changed, so only that is refreshed.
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
    // Home goes through the activity's back handling, and clear resets and re-renders. The menu
    // result still comes from super in both cases.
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
   * The grid and its decoration are built once, while the adapter is null. Later calls only notify
   * the adapter, so updates show only through the types list passed the first time. The district
   * and apply listeners are set on every call, each replacing the one before.
   */
  @Override
  public void setViews(FilterRequest filter) {
    // set recycler view
    if (mAdapterType == null) {
      int spanCount = 2;
      int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
      boolean includeEdge = true;
      mGridLayoutManagerType = new GridLayoutManager(getContext(), spanCount);
      mRecyclerViewType.setLayoutManager(mGridLayoutManagerType);
      // Adding the decoration only here keeps spacing from stacking on each re-render.
      mRecyclerViewType.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, 0, includeEdge, includeEdge, new ArrayList<Integer>()));
      // Clicks send the adapter position to the presenter, which toggles the same index in
      // filter.types.
      mAdapterType = new OptionTypeRecyclerViewAdapter(getContext(), filter.types, position -> {
        mPresenter.clickType(position);
      });
      mRecyclerViewType.setAdapter(mAdapterType);
    } else {
      mAdapterType.notifyDataSetChanged();
    }

    // With no district selected, the summary is an empty string.
    mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
    mButtonDistrict.setOnClickListener(v -> {
      mPresenter.clickDistrict();
    });

    // set apply button
    mButtonApply.setOnClickListener(v -> {
      mPresenter.applyFilter();
    });

  }

  @Override
  public void updateViews(FilterRequest filter) {
    mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
  }

  @Override
  public void gotoDistrictPage(FilterRequest filter) {
    // The tag check means repeated taps add at most one districts page; if it exists, nothing
    // happens.
    FilterDistrictsFragment fragment = (FilterDistrictsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("filter_district_fragment");
    if (fragment == null) {
      fragment = FilterDistrictsFragment.newInstance();
      // This fragment is hidden, not removed, and the step is put on the back stack. Back then
      // reveals it again through onHiddenChanged.
      getActivity().getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
              .add(R.id.fragment_container, fragment, "filter_district_fragment")
              .hide(this)
              .addToBackStack(null)
              .commit();
      // Commit is scheduled rather than run at once, so the presenter attaches and loads the
      // filter before the districts fragment builds its view.
      new FilterDistrictsPresenter(fragment, getContext()).initData(filter);
    }
  }

  @Override
  public void gotoPreviousPage(FilterRequest filter) {
    // Returns the filter under "filter" with RESULT_OK, then finishes the activity.
    Intent intent = new Intent();
    intent.putExtra("filter", filter);
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  /**
   * Keeps only the selected option names and joins them with ", ", removing the last two
   * characters. With X and Z selected the result is "X, Z"; with none selected it is "".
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
